/*
 * Acts as a dynamic-proxy InvocationHandler standing in for the core library's callback interface,
 * and only logs what it receives. Each call on the proxy reaches invoke, which matches on the
 * method name alone. Startup and shutdown log a fixed line. onEmitStatus logs its code and message
 * after passing the message through the controller's redactSecrets. Any other name is ignored.
 */
package app.xray;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

public final class XrayCoreCallbackHandler implements InvocationHandler {
    public final XrayController core;

    public XrayCoreCallbackHandler(XrayController xrayController) {
        this.core = xrayController;
    }

    // Logs callbacks coming from the core library; always answers 0.
    @Override
    public Object invoke(Object obj, Method method, Object[] objArr) {
        String string = method.getName();
        if (string != null) {
            switch (string) {
                case "startup":
                    Log.i("XrayCoreAdapter", "libv2ray startup");
                    break;
                case "shutdown":
                    Log.i("XrayCoreAdapter", "libv2ray shutdown");
                    break;
                case "onEmitStatus":
                    // getOrNull yields null instead of throwing when fewer than two arguments
                    // arrive, so a short or null array logs code=null and an empty message.
                    Object codeArg = objArr != null ? ArraysKt.getOrNull(objArr, 0) : null;
                    Object messageArg = objArr != null ? ArraysKt.getOrNull(objArr, 1) : null;
                    String message = messageArg != null ? messageArg.toString() : null;
                    if (message == null) {
                        message = "";
                    }
                    Log.i("XrayCoreAdapter", "libv2ray status code=" + codeArg + " message=" + this.core.redactSecrets(message));
                    break;
            }
        }
        return 0L;
    }
}
