// SessionProvider kind 0 (consent-info singleton, SDK internals), cut from the built class of the same path (src/main/java); not compiled.
import android.app.Application;
import android.content.Context;
import core.ComponentFactory;
import app.core.ComponentHolder;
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
