/*
 * Pairs a load id with a mode; the one-argument constructor draws a random UUID id.
 */
package app.ads

import java.util.UUID

data class AdLoadIdentity(
    @JvmField val id: String,
    @JvmField val mode: String
) {
    constructor(mode: String) : this(UUID.randomUUID().toString(), mode)
}
