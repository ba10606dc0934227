/*
 * Origin tag of a fetched config, carried by FetchSuccess: Network or Cache.
 */
package app.config;

public enum ConfigSource {
    Network,
    Cache
}
