// Stand-in for Google's User Messaging Platform (consent SDK): only the member the app calls.
package com.google.android.ump

import android.content.Context

class ConsentInformation internal constructor()

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information
}
