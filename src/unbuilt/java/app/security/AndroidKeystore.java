/*
 * Wraps the platform AndroidKeyStore: the constructor loads it, hasKey looks up an alias,
 * generateKeyIfMissing creates a 256-bit AES-GCM key when its alias is absent, and getAead returns
 * a KeystoreAead only after a round-trip self-test. Every public method maps the caller's name
 * through KeyNames.toAlias first. The static lock makes check-then-generate atomic across
 * instances, while instance methods lock the instance because hasKey may replace the keyStore
 * field.
 */
package app.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import errors.ErrorLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import keyutil.Bytes;
import keyutil.KeyNames;

/** Wrapper for Android Keystore. */
public final class AndroidKeystore {
  /**
   * Shared by all instances, because generateKeyIfMissing builds a fresh keystore on each call and
   * locking that instance would not stop two callers from both finding the alias absent.
   */
  public static final Object lock = new Object();

  public KeyStore keyStore;

  public AndroidKeystore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore;
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      // load(null) opens the platform keystore with no stream or password; on failure the error is
      // logged and throw null raises a NullPointerException.
      keyStore.load(null);
    } catch (GeneralSecurityException | IOException e) {
      ErrorLogger.log(e);
      throw null;
    }
    this.keyStore = keyStore;
  }

  /**
   * Returns true only when this call generated the key. Any exception, including a checked one
   * from the constructor, is rethrown unchanged through sneakyThrow.
   */
  public static boolean generateKeyIfMissing(String keysetName)
      throws GeneralSecurityException {
    try {
      AndroidKeystore keystore = new AndroidKeystore();
      synchronized (lock) {
        if (keystore.hasKey(keysetName)) {
          // Do not overwrite an existing key.
          return false;
        } else {
          // The key does not exist yet, so it is safe to generate it.
          generateAesKey(keysetName);
          return true;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The name is mapped through toAlias here, as in hasKey, so both refer to the same keystore
   * entry.
   */
  public static void generateAesKey(String keyAlias)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    keyAlias = KeyNames.toAlias(keyAlias);
    KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
    keyGen.init(
            new KeyGenParameterSpec.Builder(
                    keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(256)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
    keyGen.generateKey();
  }

  public synchronized KeystoreAead getAead(String keyAlias)
      throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
          UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException,
          NoSuchPaddingException, ShortBufferException {
    keyAlias = KeyNames.toAlias(keyAlias);
    // The alias is mapped before the AEAD is built, so KeystoreAead receives the keystore alias
    // rather than the caller's keyset name.
    KeystoreAead aead = new KeystoreAead(keyAlias, keyStore);
    // Check that encrypting and then decrypting a non-empty plaintext with empty aad
    // returns the plaintext; otherwise the Keystore is not usable.
    byte[] randomBytes = Bytes.randomBytes(10);
    byte[] emptyAad = new byte[0];
    if (!Arrays.equals(
        randomBytes,
        aead.decrypt(aead.encrypt(randomBytes, emptyAad), emptyAad))) {
      throw new KeyStoreException(
          "cannot use Android Keystore: encryption/decryption of non-empty message and empty aad"
              + " returns an incorrect result");
    }
    return aead;
  }

  /**
   * Synchronized on the instance because the retry path assigns a new KeyStore to the shared
   * field.
   */
  public synchronized boolean hasKey(String keyAlias) throws GeneralSecurityException {
    String alias = KeyNames.toAlias(keyAlias);
    try {
      return keyStore.containsAlias(alias);
    } catch (NullPointerException e) {
      // The Keystore may be temporarily unavailable: wait a short random time,
      // reload it and try once more.
      Log.w("c", "Keystore is temporarily unavailable, wait, reinitialize Keystore and try again.");
      try {
        // Math.random() lies in [0, 1), so the wait is 0 to 39 ms; for example 0.73 times 40 is
        // 29.2, cast down to 29.
        long duration = (int) (Math.random() * 40);
        try {
          // An interrupt only cuts the wait short; the reload still happens.
          Thread.sleep(duration);
        } catch (InterruptedException interruptedException) {
        }
        // reinitialize Keystore
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
      } catch (IOException ioException) {
        throw new GeneralSecurityException(ioException);
      }
      // If the reloaded keystore throws NullPointerException again, it now reaches the caller;
      // only one retry is made.
      return keyStore.containsAlias(alias);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
