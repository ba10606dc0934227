/*
 * Kotlin no-argument function whose kind picks what it does with its AdController: report whether
 * one named manip type is active, or post a follow-up task to the main thread.
 */
package ads;

import app.ads.AdController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SessionProvider implements Function0 {
    public final int kind;
    public final AdController owner;

    public SessionProvider(AdController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Kinds 2 to 5 each query one manip type, and any other kind
        // schedules kind 1 on the main thread.
        switch (this.kind) {
            // Kind 1 does nothing and returns Unit; it is the task the default branch posts, so
            // the posted work ends there.
            case 1:
                return Unit.INSTANCE;
            case 2:
                return this.owner.isManipActive("YandexMobileAdsManip");
            case 3:
                return this.owner.isManipActive("AdMobManip");
            case 4:
                return this.owner.isManipActive("LiftoffManip");
            case 5:
                return this.owner.isManipActive("BigoAdsManip");
            default:
                AdController manager = this.owner;
                // A new provider of kind 1 is posted rather than this one, so the default branch
                // does not run again on the main thread.
                manager.runOnMainThread(new SessionProvider(manager, 1));
                return Unit.INSTANCE;
        }
    }
}
