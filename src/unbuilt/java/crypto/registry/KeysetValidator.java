/*
 * Converts every KeyEntry in the entry set's map values into a KeyInfoEntry, then checks that the
 * primary key's ID is among them. Status ordinals 1, 2 and 3 map to ENABLED, DISABLED and
 * DESTROYED. Any other ordinal goes to MultiTypeHandler.throwError and ends validation before the
 * primary check. A missing primary ID raises GeneralSecurityException, which is passed to
 * AssertionHelper.rethrow.
 */
package crypto.registry;

import app.dispatch3.AssertionHelper;
import app.dispatch3.MultiTypeHandler;
import app.session.Schema;

import crypto.core.KeyEntry;
import crypto.core.KeyStatus;
import crypto.info.Annotations;
import crypto.info.KeyInfoEntry;
import crypto.sets.EntrySet;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public abstract class KeysetValidator {
    public static final Schema schema = new Schema(3);

    public static void validateKeyset(EntrySet entrySet) {
        ArrayList infos = new ArrayList();
        Annotations annotations = Annotations.DEFAULT;
        for (Object entries : ((ConcurrentMap) entrySet.entries).values()) {
            for (KeyEntry entry : (List<KeyEntry>) entries) {
                int ordinal = entry.status.ordinal();
                KeyStatus status;
                if (ordinal == 1) {
                    status = KeyStatus.ENABLED;
                } else if (ordinal == 2) {
                    status = KeyStatus.DISABLED;
                } else if (ordinal != 3) {
                    MultiTypeHandler.throwError("Unknown key status");
                    return;
                } else {
                    status = KeyStatus.DESTROYED;
                }
                String prefix = entry.prefixType.name();
                int keyId = entry.keyId;
                String typeUrl = entry.typeUrl;
                // The prefix is exactly 34 characters long. For example,
                // "type.googleapis.com/google.crypto.tink.AesGcmKey" becomes "tink.AesGcmKey", and
                // type URLs without the prefix are kept unchanged.
                if (typeUrl.startsWith("type.googleapis.com/google.crypto.")) {
                    typeUrl = typeUrl.substring(34);
                }
                infos.add(new KeyInfoEntry(status, keyId, typeUrl, prefix));
            }
        }
        KeyEntry primary = (KeyEntry) entrySet.primary;
        // With no primary entry the membership check is skipped entirely.
        Integer primaryId = primary != null ? Integer.valueOf(primary.keyId) : null;
        try {
            if (primaryId != null) {
                int intValue = primaryId.intValue();
                int size = infos.size();
                int index = 0;
                // Linear scan that stops at the first entry with the primary's ID. Reaching the
                // end of the list means the primary is absent, so duplicate IDs do not matter
                // here.
                while (true) {
                    if (index >= size) {
                        throw new GeneralSecurityException("primary key ID is not present in entries");
                    }
                    if (((KeyInfoEntry) infos.get(index)).keyId == intValue) {
                        break;
                    } else {
                        index++;
                    }
                }
            }
            Collections.unmodifiableList(infos);
        } catch (GeneralSecurityException e) {
            AssertionHelper.rethrow(e);
        }
    }
}
