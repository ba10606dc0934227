/*
 * Runs a connectivity probe through a core object reached only by reflection and turns its reply
 * into a SuccessWithBody. It calls the core's run method with the config and URL, then reads
 * delay, status code and body from the result by getter name, in that order. The first missing or
 * mistyped value ends the call with an exception naming it.
 */
package app.xray;

import kotlin.collections.CollectionsKt;

public final class ConnectivityProbe {
    public final Object core;

    public ConnectivityProbe(XrayController xrayController, Object coreController) {
        this.core = coreController;
    }

    public final SuccessWithBody probe(String config, String url) {
        Object core = this.core;
        // The core's type isn't known here, so run is looked up by name and given the config and
        // URL as its two arguments.
        Object obj = XrayController.invokeByNames(core, CollectionsKt.listOf("run"), new Object[]{config, url});
        if (obj != null) {
            Object delay = XrayController.invokeNoArgMethod(obj, "getDelayMs");
            // A getter returning anything other than a Number is handled the same as one returning
            // null.
            Number delayNum = delay instanceof Number ? (Number) delay : null;
            if (delayNum != null) {
                long delayMs = delayNum.longValue();
                Object statusObj = XrayController.invokeNoArgMethod(obj, "getStatusCode");
                Number statusNum = statusObj instanceof Number ? (Number) statusObj : null;
                if (statusNum != null) {
                    int statusCode = statusNum.intValue();
                    Object bodyObj = XrayController.invokeNoArgMethod(obj, "getBody");
                    String body = bodyObj instanceof String ? (String) bodyObj : null;
                    if (body != null) {
                        // Only 2xx codes count as success: 200 and 299 pass, while 199 and 300
                        // throw even though a body came back.
                        if (200 <= statusCode && statusCode < 300) {
                            return new SuccessWithBody(delayMs, body);
                        }
                        throw new IllegalArgumentException("Invalid state HTTP status");
                    }
                    throw new IllegalStateException("State probe returned no body");
                }
                throw new IllegalStateException("State probe returned no status");
            }
            throw new IllegalStateException("State probe returned no delay");
        }
        // Reached when run itself returned null.
        throw new IllegalArgumentException("Required value was null.");
    }
}
