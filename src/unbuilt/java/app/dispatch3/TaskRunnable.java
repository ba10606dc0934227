// TaskRunnable kinds 0-26 and default (SDK internals), cut from the built class of the same path (src/main/java); not compiled.
import android.app.Activity;
import android.graphics.Bitmap;
import com.vungle.ads.internal.persistence.FilePreferences;
import io.appmetrica.analytics.billinginterface.internal.ProductInfo;
import io.appmetrica.analytics.idsync.impl.G;
import io.appmetrica.analytics.idsync.impl.q_2;
import io.appmetrica.analytics.impl.Ag;
import io.appmetrica.analytics.impl.M9;
import io.appmetrica.analytics.impl.O0;
import io.appmetrica.analytics.impl.Pa;
import io.appmetrica.analytics.impl.Ub;
import io.appmetrica.analytics.impl.Y;
import io.appmetrica.analytics.impl.qd;
import io.appmetrica.analytics.impl.sg_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import inject.Provider;
import inject.ProviderHandler;
import listeners.PlatformListener;
import priority.Priority;
import providers.DeferredProvider;
import runtime.DeliveryContext;
import runtime.DeliveryRuntime;
import sending.PrioritySender;
import transport.TransportHolder;
import yads.ej;
import yads.hx4;
import yads.nf2;
import yads.vo4;
import yads.vt;
import yads.vw;
import yads.wo4;
import yads.xo4;
import yads.yo4;
import yads.z83;
import yads.zo4;
            /**
             * Each case casts target and argument to the types its routine takes and then calls
             * it. A selector paired with the wrong objects therefore throws ClassCastException
             * before the routine runs.
             */
            case 0:
                vo4.a((vo4) this.target, (ej) this.argument);
                break;
            case 1:
                /**
                 * Cases 1, 7 and 12 share the v4_2 type: 1 and 7 pass it as the argument, while 12
                 * passes it as the target.
                 */
                vo4.a((vo4) this.target, (yads.v4_2) this.argument);
                break;
            case 2:
                vt.a((vt) this.target, (nf2) this.argument);
                break;
            case 3:
                vw.a((vw) this.target, (Bitmap) this.argument);
                break;
            case 4:
                wo4.a((wo4) this.target, (yads.y5_2) this.argument);
                break;
            case 5:
                /**
                 * The roles are swapped here: the target is the n7_2 value and the argument is the
                 * wo4, following the parameter order of wo4.a. Case 9 does the same with yo4.
                 */
                wo4.a((yads.n7_2) this.target, (wo4) this.argument);
                break;
            case 6:
                xo4.a((xo4) this.target, (z83) this.argument);
                break;
            case 7:
                xo4.a((xo4) this.target, (yads.v4_2) this.argument);
                break;
            case 8:
                yo4.a((yo4) this.target, (yads.y5_2) this.argument);
                break;
            case 9:
                yo4.a((yads.n7_2) this.target, (yo4) this.argument);
                break;
            case 10:
                /**
                 * Unlike its neighbours, this case receives an Activity as its argument, so it
                 * needs the Activity object itself.
                 */
                z83.a((z83) this.target, (Activity) this.argument);
                break;
            case 11:
                zo4.a((zo4) this.target, (hx4) this.argument);
                break;
            case 12:
                zo4.a((yads.v4_2) this.target, (zo4) this.argument);
                break;
            case 13:
                io.appmetrica.analytics.billing.impl.j_2.a((io.appmetrica.analytics.billing.impl.j_2) this.target,
                        (ProductInfo) this.argument);
                break;
            case 14:
                {
                    PrioritySender sender = (PrioritySender) this.target;
                    CountDownLatch latch = (CountDownLatch) this.argument;
                    try {
                        TransportHolder holder = sender.transport;
                        Priority priority = Priority.HIGHEST;
                        DeliveryContext context = ((DeliveryContext) holder.context).withPriority(priority);
                        // Takes the context held by the sender's transport, gets from it a context
                        // with priority HIGHEST, and hands that context and the value 1 to the
                        // dispatcher of the runtime returned by getInstance.
                        DeliveryRuntime.getInstance().dispatcher.dispatch(context, 1);
                    } catch (Exception e) {
                        // failures are ignored so that the latch is always released
                    }
                    latch.countDown();
                    break;
                }
            case 15:
                /**
                 * The target here is a File and the argument a HashMap, so neither is an instance
                 * of the class whose static routine runs.
                 */
                FilePreferences.a((File) this.target, (HashMap) this.argument);
                break;
            case 16:
                com.vungle.ads.internal.platform.c_2.a((com.vungle.ads.internal.platform.c_2) this.target, (PlatformListener) this.argument);
                break;
            case 17:
                q_2.a((q_2) this.target, (G) this.argument);
                break;
            case 18:
                /**
                 * Cases 18 and 19 both call M9.a, and the casts pick the overload: sg_2 with Ag
                 * here, and M9 with sg_2 next.
                 */
                M9.a((sg_2) this.target, (Ag) this.argument);
                break;
            case 19:
                M9.a((M9) this.target, (sg_2) this.argument);
                break;
            case 20:
                O0.a((O0) this.target, (PluginErrorDetails) this.argument);
                break;
            case 21:
                Pa.a((sg_2) this.target, (Pa) this.argument);
                break;
            case 22:
                Ub.a((Ub) this.target, (Y) this.argument);
                break;
            case 23:
                qd.a((qd) this.target, (List) this.argument);
                break;
            case 24:
                /**
                 * The target is a File and the argument a String, both passed unchanged to the
                 * static routine.
                 */
                com.vungle.ads.internal.session.b_2.a((File) this.target, (String) this.argument);
                break;
            case 25:
                com.vungle.ads.internal.ui.x_2.a((com.vungle.ads.internal.ui.view.n_2) this.target, (String) this.argument);
                break;
            case 26:
                /**
                 * The target is a String and the argument a function, and both reach the routine
                 * as they are.
                 */
                com.vungle.ads.internal.util.p_2.a((String) this.target, (functions.Function) this.argument);
                break;
            default:
                {
                    // Installs the provider into a DeferredProvider: while its delegate is still
                    // EMPTY, the provider becomes the delegate and the saved handler receives it.
                    DeferredProvider deferred = (DeferredProvider) this.target;
                    Provider provider = (Provider) this.argument;
                    if (deferred.delegate == DeferredProvider.EMPTY) {
                        ProviderHandler handler;
                        // Reading and clearing the handler and setting the delegate happen
                        // together under the object's monitor, so the handler reference is taken
                        // once and the delegate changes at the same moment.
                        synchronized (deferred) {
                            handler = deferred.handler;
                            deferred.handler = null;
                            deferred.delegate = provider;
                        }
                        // The handler is called after the monitor is released, so its work runs
                        // without holding the lock. It is used with no null check, so a handler
                        // that is already null throws NullPointerException here.
                        handler.handle(provider);
                    } else {
                        // Once the delegate is no longer EMPTY, a further call reaches
                        // Failures.fail with this message and does not replace the provider.
                        Failures.fail("provide() can be called only once.");
                    }
                    break;
                }
