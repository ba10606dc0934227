package app.config;

/**
 * Result of a GitHub catalog fetch: FetchSuccess or FetchFailure.
 */
public abstract class FetchResult {
}
