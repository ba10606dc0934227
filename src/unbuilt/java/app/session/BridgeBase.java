package app.session;

public abstract class BridgeBase extends SettingsBase {
    public BridgeBase(SessionHolder sessionHolder) {
        super(sessionHolder);
    }

    @Override // app.session.SettingsBase
    public final void verifyState() {
        SessionWorker worker = ((SessionHolder) this.owner).worker;
        SessionHolder.requireInitialized(worker);
        worker.verifyState();
    }
}
