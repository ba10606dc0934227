/*
 * Abstract task base that hands BaseTask its config's service and keeps the config.
 */
package app.session;

public abstract class SettingsBase2 extends BaseTask {
    public final FlagConfig settings;

    public SettingsBase2(final FlagConfig settings) {
        super(settings.service);
        this.settings = settings;
    }
}
