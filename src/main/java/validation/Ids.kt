package validation

import ads2.AppIdValidatingAdSdk
import java.util.Locale

/**
 * An app or unit id as the Bigo adapter accepts it: 1 to 128 letters, digits, '_' or '-', and no
 * placeholder such as "demo" or "test".
 */
fun isValidId(id: String): Boolean =
    AppIdValidatingAdSdk.appIdPattern.matches(id) && id.lowercase(Locale.ROOT) !in AppIdValidatingAdSdk.reservedIds
