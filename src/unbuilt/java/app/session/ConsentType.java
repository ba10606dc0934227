/*
 * Groups ErrorLog values: STORAGE carries two in its types array, DMA one.
 */
package app.session;

public enum ConsentType {
    STORAGE(ErrorLog.AD_STORAGE, ErrorLog.ANALYTICS_STORAGE),
    DMA(ErrorLog.AD_USER_DATA);

    public final ErrorLog[] types;

    private ConsentType(final ErrorLog... consents) {
        this.types = consents;
    }
}
