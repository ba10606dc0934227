/*
 * Stateless success outcome; the private constructor makes INSTANCE the only instance.
 */
package app.config;

public final class SignatureSuccess extends OutcomeBase {
    public static final SignatureSuccess INSTANCE = new SignatureSuccess();

    private SignatureSuccess() {
    }
}
