/*
 * Callback that receives an integer event code and an untyped payload object.
 */
package app.nodepool;

public interface EventListener {
    void onEvent(int what, Object msg);
}
