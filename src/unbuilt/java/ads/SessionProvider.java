package ads;

import android.app.Application;
import android.content.Context;

import core.ComponentFactory;
import app.core.ComponentHolder;
import functions.Action;

public final class SessionProvider implements Action {
    public final int kind;
    public final AdManager owner;

    public SessionProvider(AdManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Kind 0 builds a component, kinds 2 to 5 each query one manip type, and any other kind
        // schedules kind 1 on the main thread.
        switch (this.kind) {
            case 0:
                Context context = this.owner.appContext;
                ComponentHolder holder;
                // Lazily creates the shared holder once for the whole application.
                synchronized (ComponentHolder.class) {
                    // The class lock makes the null check and the creation atomic, so only one
                    // holder is ever created.
                    if (ComponentHolder.instance == null) {
                        Application application = (Application) context.getApplicationContext();
                        ComponentHolder.instance = new ComponentHolder(application);
                    }
                    holder = ComponentHolder.instance;
                }
                return ((ComponentFactory) holder.factory).create();
            case 1:
                return na.v_2.a;
            case 2:
                return this.owner.isManipActive("YandexMobileAdsManip");
            case 3:
                return this.owner.isManipActive("AdMobManip");
            case 4:
                return this.owner.isManipActive("LiftoffManip");
            case 5:
                return this.owner.isManipActive("BigoAdsManip");
            default:
                AdManager manager = this.owner;
                // Posts a kind 1 provider to the main thread and returns at once without waiting
                // for it.
                manager.runOnMainThread(new SessionProvider(manager, 1));
                return na.v_2.a;
        }
    }
}
