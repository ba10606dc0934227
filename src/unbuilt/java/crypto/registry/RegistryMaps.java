/*
 * Holds copies of a RegistryBuilder's four maps (managers, factories, key parsers and key
 * derivers) taken at construction, so later builder changes are not seen here.
 */
package crypto.registry;

import crypto.builders.RegistryBuilder;

import java.util.HashMap;

public final class RegistryMaps {
    public final HashMap factories;
    public final HashMap keyDerivers;
    public final HashMap keyParsers;
    public final HashMap managers;

    public RegistryMaps(RegistryBuilder builder) {
        this.managers = new HashMap((HashMap) builder.managers);
        this.factories = new HashMap((HashMap) builder.factories);
        this.keyParsers = new HashMap((HashMap) builder.keyParsers);
        this.keyDerivers = new HashMap((HashMap) builder.keyDerivers);
    }
}
