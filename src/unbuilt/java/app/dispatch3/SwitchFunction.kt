/*
 * Maps one argument to a result chosen by id, holding no other state. Ids 0 to 20 forward the
 * argument to static helpers, and 21 to 25 do small conversions inline. 26 calls the ads
 * initialize provider with a Context, 27 rewrites day-stamped preference sets, 28 returns false,
 * and any other id wraps an ad config's groups in a sequence.
 */
package app.dispatch3

import ads.AdActionConfig
import ads.InterstitialController
import android.content.Context
import com.yandex.mobile.ads.core.initializer.YandexAdsInitializeProvider
import context.ContextElement
import daily.DayStamps
import errors.Branches
import functions.Function
import prefs.MutablePreferences
import prefs.PreferenceKey
import reflect.TypeProjection
import reflect.Variance
import scope.ScopeElement
import seq.IterableSequence
import session.ConfigRefreshSession
import java.util.HashSet
import java.util.Collections
import java.util.Objects
import yads.xs1
import yads.yc0
import yads.yf1
import yads.yo1
import yads.ze1
import yads.zf

// Stateless one-argument function; id selects the behaviour.
class SwitchFunction : Function<Any?, Any?> {
    val id: Int

    constructor(id: Int) {
        this.id = id
    }

    /**
     * owner is dropped, so an instance built here behaves like one built from id alone.
     */
    constructor(id: Int, owner: Any?) {
        this.id = id
    }

    override fun invoke(p0: Any?): Any? {
        when (id) {
            0 -> {
                return yc0.a(p0)
            }

            1 -> {
                return yf1.a(p0)
            }

            2 -> {
                return yf1.b(p0)
            }

            3 -> {
                return yf1.c(p0)
            }

            4 -> {
                return yf1.d(p0)
            }

            5 -> {
                return yf1.e(p0)
            }

            6 -> {
                return yf1.f(p0)
            }

            7 -> {
                return yf1.g(p0)
            }

            8 -> {
                return yf1.h(p0)
            }

            9 -> {
                return yf1.i(p0)
            }

            10 -> {
                return yf1.j(p0)
            }

            11 -> {
                // Case 11 is the only forwarding case that casts the argument first, to xs1.
                return yo1.a(p0 as xs1)
            }

            12 -> {
                return ze1.a(p0)
            }

            13 -> {
                return ze1.b(p0)
            }

            14 -> {
                return ze1.c(p0)
            }

            15 -> {
                return ze1.d(p0)
            }

            16 -> {
                return zf.c(p0)
            }

            17 -> {
                return zf.f(p0)
            }

            18 -> {
                return zf.e(p0)
            }

            19 -> {
                return zf.a(p0)
            }

            20 -> {
                return zf.b(p0)
            }

            21 -> {
                return (p0 as ConfigRefreshSession).iterator()
            }

            22 -> {
                return p0
            }

            23 -> {
                // Returns a Boolean that is true only for a null argument.
                return p0 == null
            }

            24 -> {
                // Renders a projection as "*", "T", "in T" or "out T".
                val projection = p0 as TypeProjection
                val variance = projection.variance
                var string: String? = null
                // A null variance is the star projection, so no type is read.
                if (variance == null) {
                    string = "*"
                } else {
                    val type = projection.type
                    // A type that is an a0_2 is rendered by its b(true), and any other type by
                    // toString, so OUT over a type whose toString is "Foo" gives "out Foo".
                    val reference = if (type is kotlin.jvm.internal.a0_2) type else null
                    val typeRep = if (reference != null) reference.b(true) else type.toString()
                    when (variance) {
                        Variance.INVARIANT -> string = typeRep
                        Variance.IN -> string = "in " + typeRep
                        Variance.OUT -> string = "out " + typeRep
                        else -> Branches.unmatched()
                    }
                }
                return string
            }

            25 -> {
                // A null argument passes the nullable cast and, not being a ScopeElement, also
                // yields null.
                val element = p0 as ContextElement?
                return if (element is ScopeElement) element else null
            }

            26 -> {
                return YandexAdsInitializeProvider.b(p0 as Context)
            }

            27 -> {
                // Trims set entries to today's stamp, drops those without it, and stores how many were kept.
                val mutable = p0 as MutablePreferences
                val totalKey = DayStamps.totalKey
                val prefs = mutable.snapshot()
                val backing = mutable.backingMap
                var pieces = 0L
                for ((entryKey, value) in prefs) {
                    // Entries whose value is not a set are left untouched and not counted.
                    if (value !is Set<*>) {
                        continue
                    }
                    val key = entryKey as PreferenceKey
                    val stamp = DayStamps.format(System.currentTimeMillis())
                    // An entry is kept only if its set holds today's stamp; otherwise the change
                    // is reported and the key is removed from the backing map.
                    if (!value.contains(stamp)) {
                        mutable.reportStaleMutation()
                        backing.remove(key)
                        continue
                    }
                    val single = HashSet<Any?>(1)
                    Objects.requireNonNull(stamp)
                    if (!single.add(stamp)) {
                        androidx.recyclerview.widget.y0_2.l(stamp, "duplicate element: ")
                        return null
                    }
                    // A kept entry is replaced by an unmodifiable set holding just the stamp:
                    // entries {today, yesterday}, {today} and {yesterday} end as {today}, {today}
                    // and removed, giving a count of 2.
                    mutable.set(key, Collections.unmodifiableSet(single))
                    pieces += 1L
                }
                // The count is stored under totalKey, or totalKey itself is removed when no entry
                // kept today's stamp.
                if (pieces == 0L) {
                    mutable.reportStaleMutation()
                    backing.remove(totalKey)
                } else {
                    mutable.set(totalKey, pieces)
                }
                return null
            }

            28 -> {
                val set = InterstitialController.adSet
                // Case 28 returns false whatever the argument.
                return false
            }

            else -> {
                // The argument must be an AdActionConfig whose groups are iterable, and they are
                // passed with 4 into IterableSequence.
                val config = p0 as AdActionConfig
                val groups = config.groups as Iterable<*>
                return IterableSequence(4, groups)
            }
        }
    }
}
