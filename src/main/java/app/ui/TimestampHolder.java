/*
 * A mutable holder for one long timestamp; the field is 0 until it is assigned.
 */
package app.ui;

public final class TimestampHolder {
    public long timestamp;
}
