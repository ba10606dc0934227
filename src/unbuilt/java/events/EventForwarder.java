/*
 * Event listener that forwards analytics events to a MultiHandler in one of two shapes chosen by
 * kind, with target holding either an EventFilter or a ServiceHolder. Kind 0 sends a bundle
 * carrying only the event name, renamed where a mapping exists. Every other kind sends the name,
 * the timestamp and the original params.
 */
package events;

import android.os.Bundle;

import app.events.MultiHandler;
import services.ServiceHolder;
import session.EventFilter;
import session.EventListener;
import session.EventNames;
import sets.EventSet;

import java.util.HashSet;

public final class EventForwarder implements EventListener {
    public final int kind;
    public final Object target;

    public EventForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onEvent(long timestampInMillis, Bundle params, String ns, String name) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Forwards only the event names the filter is registered for, translated to their mapped name.
                EventFilter eventFilter = (EventFilter) obj;
                // The filter's name set is cast to HashSet, so a set of any other type throws
                // ClassCastException.
                if (((HashSet) eventFilter.names).contains(name)) {
                    Bundle bundle = new Bundle();
                    EventSet excludedEvents = ProxyConfig.excludedEvents;
                    // translate gets the name and two name tables; a null result keeps the
                    // original name, so an unmapped event still goes out.
                    String mapped = EventNames.translate(name, EventNames.fromNames, EventNames.toNames);
                    bundle.putString("events", mapped == null ? name : mapped);
                    ((MultiHandler) eventFilter.handler).onAnalyticsEvent(bundle);
                }
                return;
            default:
                // Forwards every event with an origin unless its name is excluded.
                if (ns != null) {
                    if (!ProxyConfig.excludedEvents.contains(name)) {
                        Bundle bundle2 = new Bundle();
                        // The keys name, timestampInMillis and params make up the bundle the
                        // handler receives from this branch.
                        bundle2.putString("name", name);
                        bundle2.putLong("timestampInMillis", timestampInMillis);
                        bundle2.putBundle("params", params);
                        ((MultiHandler) ((ServiceHolder) obj).handler).onAnalyticsEvent(bundle2);
                    }
                }
                return;
        }
    }
}
