/*
 * Names the kinds of verification failure as plain enum constants, with no messages or codes
 * attached.
 */
package app.config;

public enum VerificationError {
    InvalidProduct,
    InvalidPlatform,
    InvalidResponse,
    SignatureInvalid,
    Revoked,
    RegionBlocked,
    UnsupportedMarket,
    LimitedUnknownMarket,
    DecryptionFailed,
    EncryptionRequired,
    IntegrityFailed,
    SigningCertInvalid,
    Unavailable
}
