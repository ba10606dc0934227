/*
 * Chooses the app locale from a saved preference and wraps a Context in it. withLocale resolves
 * the locale, makes it the process-wide default and returns a configuration context using it. The
 * saved value comes from a private preferences file and defaults to "system", which follows the
 * device language.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    val SUPPORTED_LANGUAGES = listOf("en", "ru", "ar", "my", "zh-Hant")

    val LANGUAGE_NAMES = mapOf(
        "en" to "English",
        "ru" to "Русский",
        "ar" to "العربية",
        "my" to "မြန်မာ",
        "zh-Hant" to "繁體中文",
    )

    fun withLocale(context: Context): Context {
        val locale = resolveLocale(context)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    fun getSavedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("zeroping_locale", Context.MODE_PRIVATE)
        return prefs.getString("language", "system") ?: "system"
    }

    fun resolveLocale(context: Context): Locale {
        val saved = getSavedLanguage(context)
        if (saved == "system") {
            // Only ru, ar, my and any language starting with zh map to app locales; "de" gives
            // English and every zh variant gives Traditional Chinese.
            val sysLang = context.resources.configuration.locales[0].language
            return when {
                sysLang == "ru" -> Locale("ru")
                sysLang == "ar" -> Locale("ar")
                sysLang == "my" -> Locale("my", "MM")
                sysLang.startsWith("zh") -> Locale.TRADITIONAL_CHINESE
                else -> Locale.ENGLISH
            }
        }
        return when (saved) {
            "ru" -> Locale("ru")
            "ar" -> Locale("ar")
            "my" -> Locale("my", "MM")
            "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            "en" -> Locale.ENGLISH
            else -> Locale.getDefault()
        }
    }
}
