/*
 * A mutable holder of one long total, starting at 0 and changed directly through the public field.
 */
package app.dispatch3;

public final class TrafficTotals
{
    public long total;
}
