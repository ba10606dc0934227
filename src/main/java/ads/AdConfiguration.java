/*
 * Holds one parsed ad configuration in final fields: revision and version strings, the set of
 * enabled type numbers, actions keyed by name and per-type policies keyed by type number.
 * hasEnabledAction walks each action's groups and each group's sources to decide whether type 1
 * can be requested at all. getTypePolicy hands back a default policy for any type with no entry.
 * equals, hashCode and toString all cover the five fields in the same order, so two configurations
 * built from equal parts compare equal.
 */
package ads;

import app.ads.AdActionConfig;
import app.ads.AdSlotConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdConfiguration {
    public final Map<String, AdActionConfig> actions;
    public final Set<Integer> enabledTypes;
    public final String revision;
    public final String version;
    public final Map<Integer, AdTypePolicy> typePolicies;

    public AdConfiguration(String revision, Set<Integer> enabledTypes, Map<String, AdActionConfig> actions, Map<Integer, AdTypePolicy> typePolicies, String version) {
        this.revision = revision;
        this.enabledTypes = enabledTypes;
        this.actions = actions;
        this.typePolicies = typePolicies;
        this.version = version;
    }

    /**
     * Returns true only when type 1 is in enabledTypes and some source, in any group of any
     * action, has a slot of type 1 that is requestable; a missing type 1, no actions or only empty
     * groups all give false. For example, enabledTypes {1} with one action whose only source slot
     * is type 1 but not requestable returns false.
     */
    public final boolean hasEnabledAction() {
        if (this.enabledTypes.contains(1)) {
            Iterable<AdActionConfig> actionConfigs = (Iterable) this.actions.values();
            // The Collection checks only short-cut empty containers; iterating an empty one would
            // reach the same false.
            if ((actionConfigs instanceof Collection) && ((Collection) actionConfigs).isEmpty()) {
                return false;
            }
            for (AdActionConfig adActionConfig : actionConfigs) {
                Iterable<List> groups = (Iterable) adActionConfig.groups;
                if (!(groups instanceof Collection) || !((Collection) groups).isEmpty()) {
                    for (List group : groups) {
                        Iterable sources = (Iterable) group;
                        if (!(sources instanceof Collection) || !((Collection) sources).isEmpty()) {
                            Iterator it = sources.iterator();
                            while (it.hasNext()) {
                                // Each group element is cast to AdSourceConfig, so a group holding
                                // any other type throws ClassCastException here.
                                AdSlotConfig adSlotConfig = ((AdSourceConfig) it.next()).slot;
                                if (adSlotConfig.type == 1 && adSlotConfig.requestable) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Never returns null: a type with no entry or a null entry, such as 7 when only 1 is mapped,
     * gets a new default AdTypePolicy on each call.
     */
    public final AdTypePolicy getTypePolicy(int adType) {
        AdTypePolicy adTypePolicy = this.typePolicies.get(adType);
        return adTypePolicy == null ? new AdTypePolicy() : adTypePolicy;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdConfiguration)) {
            return false;
        }
        AdConfiguration adConfiguration = (AdConfiguration) obj;
        // Each comparison calls equals on this object's field, so a null field here throws
        // NullPointerException.
        return this.revision.equals(adConfiguration.revision) && this.enabledTypes.equals(adConfiguration.enabledTypes) && this.actions.equals(adConfiguration.actions) && this.typePolicies.equals(adConfiguration.typePolicies) && this.version.equals(adConfiguration.version);
    }

    public final int hashCode() {
        // Folds the fields as (((revision*31 + enabledTypes)*31 + actions)*31 + typePolicies)*31 +
        // version, the same order equals uses; int overflow simply wraps.
        return this.version.hashCode() + ((this.typePolicies.hashCode() + ((this.actions.hashCode() + ((this.enabledTypes.hashCode() + (this.revision.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AdConfiguration(revision=");
        sb.append(this.revision);
        sb.append(", enabledTypes=");
        sb.append(this.enabledTypes);
        sb.append(", actions=");
        sb.append(this.actions);
        sb.append(", typePolicies=");
        sb.append(this.typePolicies);
        sb.append(", version=");
        return sb.append(this.version).append(")").toString();
    }
}
