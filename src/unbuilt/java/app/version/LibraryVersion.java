/*
 * Immutable value pairing a library name that may be null with a version string that may not,
 * where equality, hashing and printing all use both fields.
 */
package app.version;

import app.cache.Intrinsics;

import app.dispatch3.DispatchHelper;

import java.util.Objects;

public final class LibraryVersion {

    public final String libraryName;

    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // A null version is rejected here, so equals and hashCode can call methods on version
        // without checks, while libraryName may stay null.
        if (version != null) {
            this.version = version;
        } else {
            DispatchHelper.throwNullPointer("Null version");
            throw null;
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersion = (LibraryVersion) obj;
        return Objects.equals(this.libraryName, libraryVersion.libraryName) && this.version.equals(libraryVersion.version);
    }

    public final int hashCode() {
        // The name's hash is 0 when the name is null, and both hashes are mixed in, so any two
        // objects that equals accepts produce the same hash.
        return this.version.hashCode() ^ ((Objects.hashCode(this.libraryName) ^ 1000003) * 1000003);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return Intrinsics.appendAndBuild(builder, this.version, "}");
    }
}
