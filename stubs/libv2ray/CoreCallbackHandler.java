// Stand-in for the Xray core binding's callback interface (libv2ray.CoreCallbackHandler): the core
// reports its start, its stop and status lines through it.
package libv2ray;

public interface CoreCallbackHandler {
    long startup();

    long shutdown();

    long onEmitStatus(long code, String message);
}
