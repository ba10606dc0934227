// DispatchRunnable cases 1, 2 and default (yads, androidx.profileinstaller, Vungle internals), cut from app/tasks2/DispatchRunnable.java; not compiled.
import android.graphics.Bitmap;
import java.util.concurrent.CopyOnWriteArraySet;
import app.nodepool.EventListener;
import app.nodepool.NodeStateStore;
import yads.ue3;
import yads.xe3;
            /**
             * Case 1 needs target to be a CopyOnWriteArraySet and payload a ue3; argument goes
             * through uncast.
             */
            case 1:
                xe3.a((CopyOnWriteArraySet) target, argument, (ue3) payload);
                break;
            /**
             * Case 2 forwards argument and payload to the listener held by a NodeStateStore
             * target; a null listener throws NullPointerException.
             */
            case 2:
                ((EventListener) ((NodeStateStore) target).listener).onEvent(argument, payload);
                break;
            default:
                com.vungle.ads.internal.util.i.a((com.vungle.ads.internal.util.j_2) target, (Bitmap) payload, argument);
                break;
