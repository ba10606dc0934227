package app.config;

/**
 * Result of decoding an obfuscated Remote Config value: SuccessResult or FailureResult.
 */
public abstract class EnvelopeResult {
}
