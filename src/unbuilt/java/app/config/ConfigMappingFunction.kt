/*
 * Maps one argument to one result, with unrelated conversions chosen by the kind fixed at
 * construction. The conversions are iterators, null tests, type-projection text, byte-to-hex,
 * map-entry and JSON rendering, daily pruning of a store, choosing config API endpoints from
 * remote config, and adapter lookup. Most branches cast the argument to the type they expect, so a
 * wrong type throws ClassCastException. The instance holds no state besides kind, so calls may
 * come in any order. Kinds 9, 11 and 19 change the object passed in rather than returning a new
 * one.
 */
package app.config

import android.content.Context
import android.util.Log
import app.ads.AdActionConfig
import app.ads.AdFrequencyState
import app.ads.InterstitialAdManager
import app.config2.ApiEndpoint
import app.config2.AppEventHandler
import app.config2.RemotePolicyProvider
import app.config2.DecodeFailure
import app.config2.DecodeSuccess
import app.types.TypeProjection
import app.types.Variance
import ads.loader.ErrorReporter
import ads.loader.ErrorThrowingParser
import com.yandex.mobile.ads.core.initializer.YandexAdsInitializeProvider
import strings.Strings
import text.StringUtils
import reflection.ClassMapping
import kotlin.jvm.internal.a0_2
import kotlin.jvm.internal.e_2
import common.UnitResult
import elements.TargetElement
import bridge.NativeBridge
import collections.ArrayUtils
import collections.BillingStatus
import collections.CollectionHelper
import org.json.JSONObject
import context.ContextElement
import function.ParamAction
import store.MutableStore
import store.StoreKey
import daily.DayKeys
import adapters.TypeAdapter
import adapters.InterfaceAdapter
import java.util.Collections
import java.util.Objects

/**
 * kind alone decides the branch invoke takes, and any kind not listed falls to the byte-to-hex
 * branch.
 */
class ConfigMappingFunction(@JvmField val kind: Int) : ParamAction {
    /**
     * The extra argument is dropped, so both constructors behave the same for a given kind.
     */
    constructor(kind: Int, extra: Any?) : this(kind)

    override fun invoke(p1: Any?): Any? = when (kind) {
                    0 -> {
                        val it = p1 as ValueSequence
                        it.iterator()
                    }
                    // Returns the argument unchanged, null included.
                    1 -> p1
                    2 -> {
                        // Yields a Boolean that is true only for a null argument.
                        p1 == null
                    }
                    3 -> {
                        val it = p1 as TypeProjection
                        // A null variance stands for a star projection, so the result is just "*"
                        // and the type is never read.
                        val variance = it.variance ?: return@invoke "*"
                        val type = it.type as? a0_2
                    // A type that is an a0_2 is rendered by its own a(true) call, and any other
                    // type falls back to toString.
                    val typeText = if (type != null) type.a(true) else it.type.toString()
                        // Example: variance OUT with type text String gives "out String", while
                        // INVARIANT gives "String" with no prefix.
                        when (variance) {
                            Variance.INVARIANT -> typeText
                            Variance.IN -> "in $typeText"
                            Variance.OUT -> "out $typeText"
                            else -> {
                                ErrorReporter.unexpected()
                                null
                            }
                        }
                    }
                    // An argument that is not a ContextElement throws on the first cast, and a
                    // ContextElement that is not a TargetElement yields null.
                    4 -> (p1 as ContextElement) as? TargetElement
                    5 -> YandexAdsInitializeProvider.b(p1 as Context)
                    // Accepts only a Boolean, since anything else throws, and returns false
                    // whatever its value.
                    6 -> {
                        p1 as Boolean
                        val set = InterstitialAdManager.activeSet
                        false
                    }
                    // Kinds 7 and 8 build the same adapter, one from a config's groups and the
                    // other straight from a list.
                    7 -> SequenceAdapter(3, (p1 as AdActionConfig).groups as Iterable<*>)
                    8 -> SequenceAdapter(3, p1 as List<*>)
                    9 -> {
                        // Marks the frequency state consumed in place and returns the shared unit
                        // result.
                        p1 as AdFrequencyState
                        p1.consumed = true
                        UnitResult.INSTANCE
                    }
                    // Formats one byte as two lowercase hex digits, taking a negative byte as
                    // unsigned: 10 gives "0a" and -1 gives "ff". The else branch does the same for
                    // every unlisted kind.
                    10, 17, 14, 12, 20, 15 -> "%02x".format(p1 as Byte)
                    11 -> {
                        // Set-valued keys keep only today's entry or are removed; the number kept is stored under the count key.
                        val store = p1 as MutableStore
                        val countKey = DayKeys.countKey
                        val map: Map<*, *> = store.asMap()
                        val data = store.data
                        var count = 0L
                        for (entry in map.entries) {
                            // Entries whose value is not a Set are left untouched and are not
                            // counted.
                            if (entry.value !is Set<*>) {
                                continue
                            }
                            val key = entry.key as StoreKey
                            val value = entry.value as Set<*>
                            val today = DayKeys.formatDay(System.currentTimeMillis())
                            // A set that lacks today's day string drops its whole key.
                            // ensureMutable comes first because the removal goes straight to data
                            // rather than through put.
                            if (!value.contains(today)) {
                                store.ensureMutable()
                                data.remove(key)
                                continue
                            }
                            // A set that holds today is cut down to that one element and stored
                            // read-only, so {yesterday, today} becomes {today}.
                            val todaySet = HashSet<Any>(1)
                            val element: Any = Objects.requireNonNull(today)
                            if (!todaySet.add(element)) {
                                ErrorThrowingParser.fail(element, "duplicate element: ")
                                return null
                            }
                            store.put(key, Collections.unmodifiableSet(todaySet))
                            count += 1L
                        }
                        // Example: with three set keys, two of which hold today, count 2 is stored
                        // under the count key. When no key is kept, the count key is removed
                        // instead of being stored as 0.
                        if (count == 0L) {
                            store.ensureMutable()
                            data.remove(countKey)
                        } else {
                            store.put(countKey, count)
                        }
                        null
                    }
                    13 -> {
                        val context = p1 as Context
                        var endpointTarget = ""
                        val fallbackEndpoint = (ArrayUtils.asList(arrayOf("", "")) as Iterable<*>)
                            .filterNot { StringUtils.isBlank(it as String) }
                        val fallbackDomains = AppEventHandler.splitDomains(CollectionHelper.joinToString(fallbackEndpoint, ",", null, null, null, 62))
                        // A blank remote value skips decoding, and BillingStatus.EMPTY is used as
                        // the remote domain list.
                        val remoteConfig = RemotePolicyProvider.getValueOrDefault(context, RemotePolicyProvider.getRemoteConfig(), "config_api_domains_obf")
                        val remoteDomains = if (StringUtils.isBlank(remoteConfig)) {
                            BillingStatus.EMPTY
                        } else {
                            // Only DecodeSuccess sets endpointTarget. On DecodeFailure the error
                            // is logged and endpointTarget keeps its initial value. Any other
                            // result reports an unexpected state and ends the call with null.
                            when (val result = AppEventHandler.decodeConfig(context, remoteConfig, "config_api_domains")) {
                                is DecodeSuccess -> {
                                    Log.i("RemotePolicyProvider", "Loaded Config API endpoint target version=${result.version}")
                                    endpointTarget = result.value
                                }
                                is DecodeFailure -> {
                                    Log.w("RemotePolicyProvider", "Failed to decode Config API endpoint target: ${result.error}")
                                }
                                else -> {
                                    ErrorReporter.unexpected()
                                    return null
                                }
                            }
                            // The decoded target is split into domains, and their count is logged
                            // only when at least one is found.
                            AppEventHandler.splitDomains(endpointTarget).also { parsed ->
                                if (parsed.isNotEmpty()) {
                                    Log.i("RemotePolicyProvider", "Loaded Config API domains from Remote Config count=${parsed.size}")
                                }
                            }
                        }

                        // The cleaned fallback list is built but does not take part in the result.
                        val fallbackVariants = (fallbackDomains as Iterable<String>)
                            .map { StringUtils.trim(it).toString() }
                            .filterNot { StringUtils.isBlank(it) }
                        CollectionHelper.toList(CollectionHelper.toSet(fallbackVariants))
                        // Remote domains are trimmed, blank ones are dropped and duplicates are
                        // removed through a set. Example: "a.com", " a.com" and "  " become
                        // "a.com", "a.com" and a blank, the blank is dropped, and one endpoint
                        // remains.
                        val remoteVariants = (remoteDomains as Iterable<String>)
                            .map { StringUtils.trim(it).toString() }
                            .filterNot { StringUtils.isBlank(it) }
                        val endpointVariants = (CollectionHelper.toList(CollectionHelper.toSet(remoteVariants)) as Iterable<String>)
                            .map { raw -> ApiEndpoint(raw, "remote_config_target") }
                        // The first endpoint is used only for the log line, which reports "none"
                        // when the list is empty. The whole list is returned.
                        val selected = CollectionHelper.firstOrNull(endpointVariants) as ApiEndpoint?
                        val selectedSource = if (selected != null) selected.source else "none"
                        Log.i("ConfigRepositoryProvider", "Selected Config API endpoints source=$selectedSource count=${endpointVariants.size}")
                        endpointVariants
                    }
                    16 -> {
                        val it = p1 as Map.Entry<*, *>
                        // Renders an entry as the escaped key, a colon and the encoded value.
                        Strings.concat(AppEventHandler.escapeKey(it.key as String), ":", AppEventHandler.encodeValue(it.value))
                    }
                    18 -> {
                        // Uses each side's toString, so a null key or value shows up as null.
                        val it = p1 as Map.Entry<*, *>
                        "${it.key}=${it.value}"
                    }
                    19 -> {
                        (p1 as MutableMap<*, *>).clear()
                        UnitResult.INSTANCE
                    }
                    21 -> AppEventHandler.toJson(p1)
                    22 -> {
                        val it = p1 as Map.Entry<*, *>
                        // Renders an entry as a JSON member: JSONObject.quote wraps the key's
                        // string in escaped double quotes, then a colon and the value's JSON
                        // follow.
                        Strings.concat(JSONObject.quote(it.key.toString()), ":", AppEventHandler.toJson(it.value))
                    }
                    23 -> {
                        val klass = p1 as e_2
                        // A registered adapter wins. Failing that, a class whose Java class is an
                        // interface gets a new InterfaceAdapter, and any other class yields null.
                        NativeBridge.findAdapter(klass) ?: if (ClassMapping.javaClassOf(klass).isInterface) InterfaceAdapter(klass) else null
                    }
                    24 -> {
                        val klass = p1 as e_2
                    val literal: TypeAdapter? = NativeBridge.findAdapter(klass) ?: if (ClassMapping.javaClassOf(klass).isInterface) InterfaceAdapter(klass) else null
                        // Does the same lookup as kind 23, but a found adapter is passed through
                        // wrapAdapter, and null stays null.
                        literal?.let(NativeBridge::wrapAdapter)
                    }
                    else -> "%02x".format(p1 as Byte)
                }
}
