package app.config;

/**
 * Result of the local signing-certificate check: DisabledResult (valid), NotConfiguredResult (skipped) or InvalidResult.
 */
public abstract class ValidationResult {
}
