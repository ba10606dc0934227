/*
 * Contract for deriving a Key from KeyMaterial, failing with GeneralSecurityException.
 */
package crypto.registry;

import crypto.core.Key;

import java.security.GeneralSecurityException;

public interface KeyDeriver {
    Key derive(KeyMaterial input) throws GeneralSecurityException;
}
