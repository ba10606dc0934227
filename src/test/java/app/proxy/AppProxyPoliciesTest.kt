/*
 * Tests package-name validation in AppProxyPolicies, how ProxyConfig.resolve turns a mode, a
 * selected set, the app's own package and an excluded set into allowed and disallowed package
 * sets, and the PolicyException reasons it raises. The last test runs ProxyHandler under
 * Robolectric against real SharedPreferences to check that a rejected save writes nothing and that
 * revisions count only successful saves.
 */
package app.proxy

import android.content.Context
import app.codec.ProxyHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppProxyPoliciesTest {
    /**
     * Passed to resolve as the app's own package; ALL and BYPASS_SELECTED add it to the disallowed
     * set, ONLY_SELECTED does not.
     */
    private val own = "com.zero.ping.vpn"

    @Test
    fun packageNamesMustBeDottedSegmentsStartingWithALetter() {
        // Underscores and digits are accepted after a segment's leading letter; an empty segment,
        // a leading digit, an empty string and a 256-character name are all refused.
        assertTrue(AppProxyPolicies.isValidPackageName("a.b_1"))
        assertFalse(AppProxyPolicies.isValidPackageName("a..b"))
        assertFalse(AppProxyPolicies.isValidPackageName("1a"))
        assertFalse(AppProxyPolicies.isValidPackageName(""))
        assertFalse(AppProxyPolicies.isValidPackageName("a".repeat(256)))
    }

    @Test
    fun eachModeDisallowsItsOwnSet() {
        val selected = setOf("com.example.mail", "com.example.games")
        val excluded = setOf("com.example.games")

        // ALL ignores the selected set: disallowed is the excluded set plus own, and nothing is
        // allowed.
        val all = ProxyConfig(ProxyMode.ALL, selected).resolve(own, excluded)
        assertEquals(setOf("com.example.games", own), all.disallowedPackages)
        assertTrue(all.allowedPackages.isEmpty())

        val bypass = ProxyConfig(ProxyMode.BYPASS_SELECTED, selected).resolve(own, excluded)
        // BYPASS_SELECTED disallows excluded, own and selected together; games is in two of them,
        // but the set holds it once.
        assertEquals(setOf("com.example.games", own, "com.example.mail"), bypass.disallowedPackages)

        // ONLY_SELECTED allows the selection minus the excluded set, so games drops out while
        // selectedCount still counts both raw selections.
        val only = ProxyConfig(ProxyMode.ONLY_SELECTED, selected).resolve(own, excluded)
        assertEquals(setOf("com.example.mail"), only.allowedPackages)
        assertTrue(only.disallowedPackages.isEmpty())
        assertEquals(2, only.selectedCount)
    }

    @Test
    fun invalidPoliciesAreRejectedWithTheirReason() {
        // Fails the test if block throws nothing, else returns the exception's reason code.
        fun reason(block: () -> Unit) = assertThrows(PolicyException::class.java, block).reason

        // Every selected package is excluded, which leaves the allow list empty.
        assertEquals("empty_allowed_list", reason {
            ProxyConfig(ProxyMode.ONLY_SELECTED, setOf("com.example.games")).resolve(own, setOf("com.example.games"))
        })
        assertEquals("invalid_package_list", reason {
            ProxyConfig(ProxyMode.BYPASS_SELECTED, setOf("not a package")).resolve(own, emptySet())
        })
        // The own package is validated too, even with a default config.
        assertEquals("invalid_package_list", reason { ProxyConfig().resolve("1bad", emptySet()) })
        // A config whose last flag is false is refused as a bad saved policy, even in ALL mode.
        assertEquals("invalid_saved_policy", reason {
            ProxyConfig(ProxyMode.ALL, emptySet(), 0, false).resolve(own, emptySet())
        })
    }

    @Test
    fun theStoreRejectsBadSavesAndCountsRevisions() {
        val context = RuntimeEnvironment.getApplication()
        val store = ProxyHandler(context)
        // With nothing saved, the store reads back a default ProxyConfig.
        assertEquals(ProxyConfig(), store.readPolicy())

        assertThrows(IllegalArgumentException::class.java) {
            store.savePolicy(ProxyMode.BYPASS_SELECTED, setOf("bad name"))
        }
        // The refused save left no "policy" key behind.
        assertFalse(context.getSharedPreferences("zeroping_app_proxy", Context.MODE_PRIVATE).contains("policy"))

        // Revisions start at 1, and the refused save above did not use one up.
        assertEquals(1, store.savePolicy(ProxyMode.BYPASS_SELECTED, setOf("com.example.mail")).revision)
        assertEquals(2, store.savePolicy(ProxyMode.ALL, emptySet<String>()).revision)
    }
}
