/*
 * Not-configured validation outcome, exposed as one shared INSTANCE.
 */
package app.config;

public final class NotConfiguredResult extends ValidationResult {
    public static final NotConfiguredResult INSTANCE = new NotConfiguredResult();
}
