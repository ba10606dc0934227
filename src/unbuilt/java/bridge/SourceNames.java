/*
 * Holds a service callback and a growable list of names, seeded with one name at construction.
 */
package bridge;

import java.util.ArrayList;

import callbacks.ServiceCallback;

public final class SourceNames {
    public final ArrayList<String> names = new ArrayList<>();
    public final ServiceCallback owner;

    public SourceNames(ServiceCallback owner, String initialName) {
        this.owner = owner;
        // The list starts with exactly the initial name, even when that name is null.
        this.names.add(initialName);
    }
}
