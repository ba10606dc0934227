/*
 * Chooses the app's locale from a saved language code or, when none is saved, from the system's
 * first locale, and returns a context configured with it. resolveLocale maps each supported code
 * to a Locale. applyLocale also sets the JVM default, which becomes the fallback for saved codes
 * that resolveLocale does not recognise.
 */
package app.dispatch3

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /**
     * These are the codes resolveLocale maps explicitly, and LANGUAGE_NAMES gives each one a
     * display name written in that language.
     */
    val SUPPORTED_LANGUAGES = listOf("en", "ru", "ar", "my", "zh-Hant")

    val LANGUAGE_NAMES = mapOf(
        "en" to "English",
        "ru" to "Русский",
        "ar" to "العربية",
        "my" to "မြန်မာ",
        "zh-Hant" to "繁體中文"
    )

    /**
     * Wraps the context with the saved locale.
     */
    fun applyLocale(context: Context): Context {
        val locale = resolveLocale(context)
        // This also sets the process-wide default, so Locale.getDefault() anywhere returns this
        // locale after the call.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // The passed context is unchanged, so callers must use the returned context to get
        // resources in the new locale.
        return context.createConfigurationContext(config)
    }

    /**
     * Returns the saved language code, or "system" when none is saved.
     */
    fun getSavedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("zeroping_locale", Context.MODE_PRIVATE)
        return prefs.getString("language", "system") ?: "system"
    }

    fun resolveLocale(context: Context): Locale {
        val saved = getSavedLanguage(context)
        if (saved == "system") {
            // Only the first system locale is considered. "zh" with any region maps to Traditional
            // Chinese, and any unlisted language maps to English.
            val sysLang = context.resources.configuration.locales[0].language
            // Map system locale to one of our supported languages
            return when {
                sysLang == "ru" -> java.util.Locale("ru")
                sysLang == "ar" -> java.util.Locale("ar")
                sysLang == "my" -> java.util.Locale("my", "MM")
                sysLang.startsWith("zh") -> Locale.TRADITIONAL_CHINESE
                else -> java.util.Locale.ENGLISH
            }
        }
        // An unrecognised saved code keeps the current default, which after an earlier applyLocale
        // is the locale applied last.
        return when (saved) {
            "ru" -> java.util.Locale("ru")
            "ar" -> java.util.Locale("ar")
            "my" -> java.util.Locale("my", "MM")
            "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            "en" -> java.util.Locale.ENGLISH
            else -> java.util.Locale.getDefault()
        }
    }

}
