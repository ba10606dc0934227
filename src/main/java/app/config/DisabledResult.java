/*
 * Disabled validation outcome, exposed as one shared INSTANCE.
 */
package app.config;

public final class DisabledResult extends ValidationResult {
    public static final DisabledResult INSTANCE = new DisabledResult();
}
