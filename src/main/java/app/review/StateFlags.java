/*
 * Plain mutable holder of two public boolean flags, both false until set.
 */
package app.review;

public final class StateFlags {
    public boolean pending;
    public boolean sessionActive;
}
