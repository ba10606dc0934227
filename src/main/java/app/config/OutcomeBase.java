package app.config;

/**
 * Result of a signature check: SignatureSuccess or an ErrorResult with its reason.
 */
public abstract class OutcomeBase {
}
