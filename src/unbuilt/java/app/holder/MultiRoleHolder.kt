// SDK-only cases and members cut from app.holder.MultiRoleHolder; its GitHub catalog part is built as src/main/java/app/catalog/GithubNodeCatalog.kt and its kind 5 (the Yandex show listener) is built at src/main/java/app/holder/MultiRoleHolder.kt; not compiled.
import aead.Aead
import aes.AesEaxKey
import aes.AesEaxParameters
import aes.AesGcmKey
import aes.AesGcmParameters
import aes.AesGcmSivKey
import aes.AesGcmSivParameters
import aes.Variant
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import annotations.KeyAnnotations
import batch.LogBatch
import bytes.Bytes
import clock.ClockSource
import com.google.android.gms.internal.ads.fd
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import common.IndexedTable
import common.NullErrors
import common.StateErrors
import core.CoreApp
import crashlytics.EventLogger
import crashlytics.EventReceiver
import dispatch.KindedExecutor
import encoding.EncodingException
import encoding.ObjectEncoder
import encodingcontext.ObjectEncoderContext
import inject.Provider
import installs.InstallationsApi
import io.appmetrica.analytics.impl.np
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import keyset.BinaryKeysetReader
import keyset.KeyHolder
import keyset.KeysetInfos
import keyset.KeysetRegistry
import keyset.PrefixKey
import keyset.PrimitiveEntry
import keyset.PrimitiveWrapper
import proto.EncryptedKeyset
import proto.KeyMaterialType
import proto.KeyStatusType
import proto.Keyset
import proto.KeysetKey
import proto.OutputPrefixType
import realtime.ConfigCache
import realtime.ConfigMetadata
import realtime.FetchHandler
import realtime.RealtimeClient
import crypto.registry.PrimitiveRegistry
import registry.PrimitiveRegistryHolder
import registry.ProtoKeySerialization
import registry.SerializationRegistry
import runtime.TransportContext
import runtime.TransportRuntime
import sched.SchedulerProvider
import scheduling.Scheduler
import serial.SerialExecutor
import setup.BuildToken
import app.task2.CallbackTask
import text.ValueHolder
import timing.TickSource
import transport.Priority
import upload.Uploader
import uploadsupply.UploaderProvider
import material.KeyMaterial
import worksupply.InitializerProvider
    /**
     * Kind 4 puts a deque of CallbackTask in secondary and a one-thread ThreadPoolExecutor in
     * primary (core and max 1, 1 s keep-alive, unbounded queue). Tertiary holds the task most
     * recently taken by runNext. Any other kind gets three empty ArrayLists, which insertSorted
     * uses as parallel lists of labels, secondary scores and primary scores.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                secondary = ArrayDeque<CallbackTask>()
                tertiary = null
                val queue = LinkedBlockingQueue<Runnable>()
                primary = ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue)
            }
            else -> {
                primary = ArrayList<Any?>()
                secondary = ArrayList<Any?>()
                tertiary = ArrayList<Any?>()
            }
        }
    }

    /**
     * Only kind is set, so all three slots stay null until a caller assigns them.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }
    /**
     * Kind 15 starts with three empty HashMaps. clearAll empties them, locking each map in turn.
     */
    constructor(token: BuildToken?) {
        kind = 15
        primary = HashMap<Any?, Any?>()
        secondary = HashMap<Any?, Any?>()
        tertiary = HashMap<Any?, Any?>()
    }

    /**
     * Kind 14 keeps the label in primary, the relay in secondary and an IndexedTable(16) in
     * tertiary.
     */
    constructor(label: String?, relay: EventRelay?) {
        kind = 14
        val table = IndexedTable(16)
        primary = label
        secondary = relay
        tertiary = table
    }

    /**
     * Kind 0 wraps the executor in a SerialExecutor in primary, which runInBackground feeds.
     * Secondary holds a Handler on the main looper. KindedExecutor receives this holder before
     * primary has been assigned.
     */
    constructor(executor: ExecutorService?) {
        kind = 0
        secondary = Handler(Looper.getMainLooper())
        tertiary = KindedExecutor(3, this)
        primary = SerialExecutor(executor)
    }

    /**
     * Kind 13 uses the plain Object in secondary only as the monitor for logEvent. Tertiary stays
     * null except while logEvent is waiting on its latch.
     */
    constructor(relay: EventRelay?) {
        kind = 13
        secondary = Any()
        primary = relay
    }

    /**
     * Kind 19 passes the LinkedHashSet in primary into the RealtimeClient itself, so the client
     * and this holder share the same set instance.
     */
    constructor(
        app: CoreApp?,
        installations: InstallationsApi?,
        fetchHandler: FetchHandler?,
        cache: ConfigCache?,
        context: Context?,
        metadata: ConfigMetadata?,
        scheduler: ScheduledExecutorService?
    ) {
        kind = 19
        val set = LinkedHashSet<Any?>()
        primary = set
        secondary = RealtimeClient(app, installations, fetchHandler, cache, context, set, metadata, scheduler)
        tertiary = scheduler
    }

    /**
     * Kind 3 starts secondary and tertiary at the same empty head ValueHolder. toString begins at
     * the head's next, so the head's own value is never printed.
     */
    constructor(name: String?) {
        kind = 3
        val head = ValueHolder()
        secondary = head
        tertiary = head
        primary = name
    }

    /**
     * Kind 12 maps PrefixKey to entry lists for entriesFor and keeps the primary entry and
     * annotations. wrapClass is accepted but not stored.
     */
    constructor(map: ConcurrentMap<*, *>?, primaryEntry: PrimitiveEntry?, annotations: KeyAnnotations?, wrapClass: Class<*>?) {
        kind = 12
        primary = map
        secondary = primaryEntry
        tertiary = annotations
    }

    /**
     * Kind 11 pairs a keyset with holders, where index i corresponds to keyset key i, as
     * fromKeyset builds it. Annotations start as KeyAnnotations.EMPTY.
     */
    constructor(keyset: Keyset?, holders: List<*>?) {
        kind = 11
        primary = keyset
        secondary = holders
        tertiary = KeyAnnotations.EMPTY
    }
    /**
     * Takes the next queued task and records it in tertiary before running it on the executor.
     * With an empty deque, tertiary becomes null and nothing is started.
     */
    fun runNext() {
        val task = (secondary as ArrayDeque<*>).poll() as CallbackTask?
        tertiary = task
        task?.executeOnExecutor(primary as ThreadPoolExecutor)
    }

    fun build(): TransportContext? {
        // Names of missing required properties are collected first, so one message lists them all.
        // With both missing it reads "Missing required properties: backendName priority".
        // Secondary, the byte array, may be null.
        var missing = if (primary as String? == null) " backendName" else ""
        if (tertiary as Priority? == null) {
            missing = missing + " priority"
        }
        if (missing.isEmpty()) {
            return TransportContext(primary as String, secondary as ByteArray?, tertiary as Priority)
        }
        // Reached only when something is missing; after StateErrors.raise the method returns null.
        StateErrors.raise("Missing required properties:" + missing)
        return null
    }

    /**
     * Checks run in order: parameters and key material present, then the key size equal to the
     * secret's length (16-byte parameters with a 32-byte secret fail), then the ID requirement
     * matching the variant. NO_PREFIX must have a null ID and every other variant needs one.
     */
    fun buildEaxKey(): AesEaxKey? {
        val parameters = primary as AesEaxParameters?
        if (parameters != null) {
            val material = secondary as KeyMaterial?
            if (material != null) {
                if (parameters.keySize == (material.secret as Bytes).array.size) {
                    val variant = parameters.variant
                    val noPrefix = Variant.EAX_NO_PREFIX
                    // The variant needs an ID, but tertiary holds none.
                    if (variant != noPrefix && tertiary as Int? == null) {
                        np.g("Cannot create key without ID requirement with parameters with ID requirement")
                        return null
                    }
                    // True when the variant has a prefix (the ID is known to be non-null here) or
                    // when no ID was given. Falling through means NO_PREFIX with an ID.
                    if (variant != noPrefix || tertiary as Int? == null) {
                        if (variant == noPrefix) {
                            Bytes.copyOf(ByteArray(0))
                        } else if (variant == Variant.EAX_CRUNCHY) {
                            // The prefix is five bytes: a marker byte, then the ID in ByteBuffer's
                            // default big-endian order. With ID 258, CRUNCHY gives 00 00 00 01 02
                            // and TINK below gives 01 00 00 01 02.
                            Bytes.copyOf(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                        } else {
                            // Any variant other than the three listed returns null here.
                            if (variant != Variant.EAX_TINK) {
                                np.e((primary as AesEaxParameters).variant, "Unknown AesEaxParameters.Variant: ")
                                return null
                            }
                            Bytes.copyOf(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                        }
                        return AesEaxKey()
                    }
                    np.g("Cannot create key with ID requirement with parameters without ID requirement")
                    return null
                }
                np.g("Key size mismatch")
                return null
            }
        }
        np.g("Cannot build without parameters and/or key material")
        return null
    }

    /**
     * Same checks, order and five-byte prefix layout as buildEaxKey, using the GCM variants.
     */
    fun buildGcmKey(): AesGcmKey? {
        val parameters = primary as AesGcmParameters?
        if (parameters != null) {
            val material = secondary as KeyMaterial?
            if (material != null) {
                if (parameters.keySize == (material.secret as Bytes).array.size) {
                    val variant = parameters.variant
                    val noPrefix = Variant.GCM_NO_PREFIX
                    if (variant != noPrefix && tertiary as Int? == null) {
                        np.g("Cannot create key without ID requirement with parameters with ID requirement")
                        return null
                    }
                    if (variant != noPrefix || tertiary as Int? == null) {
                        if (variant == noPrefix) {
                            Bytes.copyOf(ByteArray(0))
                        } else if (variant == Variant.GCM_CRUNCHY) {
                            Bytes.copyOf(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                        } else {
                            if (variant != Variant.GCM_TINK) {
                                np.e((primary as AesGcmParameters).variant, "Unknown AesGcmParameters.Variant: ")
                                return null
                            }
                            Bytes.copyOf(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                        }
                        return AesGcmKey()
                    }
                    np.g("Cannot create key with ID requirement with parameters without ID requirement")
                    return null
                }
                np.g("Key size mismatch")
                return null
            }
        }
        np.g("Cannot build without parameters and/or key material")
        return null
    }

    /**
     * Same checks, order and five-byte prefix layout as buildEaxKey, using the GCM-SIV variants.
     */
    fun buildGcmSivKey(): AesGcmSivKey? {
        val parameters = primary as AesGcmSivParameters?
        if (parameters != null) {
            val material = secondary as KeyMaterial?
            if (material != null) {
                if (parameters.keySize == (material.secret as Bytes).array.size) {
                    val variant = parameters.variant
                    val noPrefix = Variant.GCM_SIV_NO_PREFIX
                    if (variant != noPrefix && tertiary as Int? == null) {
                        np.g("Cannot create key without ID requirement with parameters with ID requirement")
                        return null
                    }
                    if (variant != noPrefix || tertiary as Int? == null) {
                        if (variant == noPrefix) {
                            Bytes.copyOf(ByteArray(0))
                        } else if (variant == Variant.GCM_SIV_CRUNCHY) {
                            Bytes.copyOf(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                        } else {
                            if (variant != Variant.GCM_SIV_TINK) {
                                np.e((primary as AesGcmSivParameters).variant, "Unknown AesGcmSivParameters.Variant: ")
                                return null
                            }
                            Bytes.copyOf(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                        }
                        return AesGcmSivKey()
                    }
                    np.g("Cannot create key with ID requirement with parameters without ID requirement")
                    return null
                }
                np.g("Key size mismatch")
                return null
            }
        }
        np.g("Cannot build without parameters and/or key material")
        return null
    }

    /**
     * Counts down only for events named "_ae", and only while logEvent has a latch in tertiary.
     * Any other name, or an event with no latch waiting, is ignored.
     */
    override fun onEvent(bundle: Bundle?, name: String?) {
        val latch = tertiary as CountDownLatch?
        if (latch != null && "_ae" == name) {
            latch.countDown()
        }
    }

    @Throws(IOException::class)
    fun encode(batch: LogBatch, stream: ByteArrayOutputStream) {
        // Primary maps classes to encoders. The one registered for LogBatch encodes the whole
        // batch, and a missing one throws EncodingException before anything is written to the
        // stream.
        val encoders = primary as HashMap<*, *>
        val context = ObjectEncoderContext(stream, encoders, secondary as HashMap<*, *>?, tertiary as ObjectEncoder?)
        val encoder = encoders[LogBatch::class.java] as ObjectEncoder?
            ?: throw EncodingException("No encoder for " + LogBatch::class.java.toString())
        encoder.encode(batch, context)
    }

    /**
     * Each call builds a new TransportRuntime from a fresh ClockSource(4) and TickSource(3), plus
     * whatever the three providers in the slots return.
     */
    override fun get(): Any {
        val clock = ClockSource(4)
        val uptime = TickSource(3)
        val scheduler = (primary as SchedulerProvider).get() as Scheduler?
        val uploader = (secondary as UploaderProvider).get() as Uploader?
        val initializer = (tertiary as InitializerProvider).get() as CompositeRole?
        return TransportRuntime(clock, uptime, scheduler, uploader, initializer)
    }

    override fun logEvent(bundle: Bundle?) {
        // Locking secondary lets only one event wait at a time, so tertiary holds at most one
        // latch.
        synchronized(secondary!!) {
            Objects.toString(bundle)
            Log.isLoggable("FirebaseCrashlytics", 2)
            // The latch is installed before the relay is called. A callback that arrives before
            // await starts still counts it down, and await then returns at once.
            tertiary = CountDownLatch(1)
            (primary as EventRelay).logEvent(bundle)
            Log.isLoggable("FirebaseCrashlytics", 2)
            try {
                // Waits at most 500 ms. A timeout or an interrupt is only logged, and the method
                // returns normally either way.
                if ((tertiary as CountDownLatch).await(500, TimeUnit.MILLISECONDS)) {
                    Log.isLoggable("FirebaseCrashlytics", 2)
                } else {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Timeout exceeded while awaiting app exception callback from Analytics listener.",
                        null
                    )
                }
            } catch (e: InterruptedException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.",
                    null
                )
            }
            // Clearing the latch makes a callback that arrives after a timeout a no-op in onEvent.
            tertiary = null
        }
    }

    /**
     * Runs through the SerialExecutor set up by the kind 0 constructor.
     */
    override fun runInBackground(runnable: Runnable) {
        (primary as SerialExecutor).execute(runnable)
    }

    /**
     * Resolves the wrapper's input primitive class, throwing GeneralSecurityException if there is
     * no wrapper. Next it validates the keyset's ENABLED keys, builds one entry per enabled key,
     * and hands the resulting kind 12 holder to the wrapper.
     */
    @Throws(GeneralSecurityException::class)
    fun primitive(primitiveClass: Class<*>): Any? {
        // Reading the registry reference makes sure the registry is initialized.
        KeysetRegistry.ref
        var inputClass: Class<*>? = null
        try {
            val wrappers = (PrimitiveRegistryHolder.instance.ref.get() as PrimitiveRegistry).wrappers
            if (wrappers.containsKey(primitiveClass)) {
                inputClass = (wrappers[primitiveClass] as PrimitiveWrapper).inputPrimitiveClass()
            } else {
                np.l(primitiveClass, " available", "No input primitive class for ")
                inputClass = null
            }
        } catch (e: GeneralSecurityException) {
        }
        // A failed registry lookup also leaves inputClass null, so it ends in the same exception.
        if (inputClass == null) {
            throw GeneralSecurityException("No wrapper found for " + primitiveClass.name)
        }
        val holders = secondary as List<*>
        val keyset = primary as Keyset
        KeysetInfos.marker
        val primaryKeyId = keyset.primaryKeyId()
        val iterator = keyset.keyList().iterator()
        var enabledCount = 0
        var hasPrimary = false
        var allPublic = true
        var enabled: KeyStatusType
        // Enabled is reassigned on every pass, so after the loop it is always ENABLED. The second
        // loop below compares against it.
        while (true) {
            val hasNext = iterator.hasNext()
            enabled = KeyStatusType.ENABLED
            if (!hasNext) {
                break
            }
            val key = iterator.next() as KeysetKey
            // Keys that are not ENABLED are skipped without validation and are not counted.
            if (key.status() != enabled) {
                continue
            }
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", key.keyId()))
            }
            if (key.outputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", key.keyId()))
            }
            if (key.status() == KeyStatusType.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", key.keyId()))
            }
            if (key.keyId() == primaryKeyId) {
                // A second enabled key carrying the primary ID makes the keyset invalid, and null
                // is returned.
                if (hasPrimary) {
                    np.g("keyset contains multiple primary keys")
                    return null
                }
                hasPrimary = true
            }
            // allPublic stays true only if every enabled key is ASYMMETRIC_PUBLIC. In that case a
            // keyset without an enabled primary key is still accepted.
            if (key.keyData().keyMaterialType() != KeyMaterialType.ASYMMETRIC_PUBLIC) {
                allPublic = false
            }
            enabledCount++
        }
        // Zero enabled keys, including a keyset where every key is disabled, returns null.
        if (enabledCount != 0) {
            if (!hasPrimary && !allPublic) {
                np.g("keyset doesn't contain a valid primary key")
                return null
            }
            val builder = CompositeRole()
            builder.entries = ConcurrentHashMap<Any?, Any?>()
            builder.primitiveClass = inputClass
            builder.annotations = KeyAnnotations.EMPTY
            val annotations = tertiary as KeyAnnotations?
            if (builder.entries as ConcurrentHashMap<*, *>? != null) {
                builder.annotations = annotations
                // Iterating by index keeps holders[index] aligned with keyset.key(index).
                for (index in 0 until keyset.keyCount()) {
                    val key = keyset.key(index)
                    if (key.status().equals(enabled)) {
                        val legacy: Any? = try {
                            val keyData = key.keyData()
                            KeysetRegistry.ref
                            KeysetRegistry.getPrimitive(keyData.typeUrl(), keyData.value(), inputClass)
                        } catch (e: GeneralSecurityException) {
                            // Only "no key manager" and "not supported" errors are swallowed,
                            // leaving the legacy primitive null; any other failure propagates.
                            if (!e.message!!.contains("No key manager found for key type ")
                                && !e.message!!.contains(" not supported by key manager of type ")
                            ) {
                                throw e
                            }
                            null
                        }
                        // A null holder, meaning the key failed to parse in fromKeyset, or a
                        // failing full-primitive lookup both leave full null. An entry can
                        // therefore carry only the legacy primitive.
                        val full: Any? = if (holders[index] != null) {
                            val parsedKey = (holders[index] as KeyHolder).key
                            try {
                                KeysetRegistry.getFullPrimitive(parsedKey, inputClass)
                            } catch (e: GeneralSecurityException) {
                                null
                            }
                        } else {
                            null
                        }
                        // The last argument marks the entry whose key ID equals the keyset's
                        // primary ID.
                        if (key.keyId() == keyset.primaryKeyId()) {
                            builder.addEntry(full, legacy, key, true)
                        } else {
                            builder.addEntry(full, legacy, key, false)
                        }
                    }
                }
                val entries = builder.entries as ConcurrentHashMap<*, *>?
                if (entries != null) {
                    val setClass = builder.primitiveClass as Class<*>
                    // The collected entries become a kind 12 holder, the set the wrapper receives.
                    val set = MultiRoleHolder(
                        entries,
                        builder.primaryEntry as PrimitiveEntry?,
                        builder.annotations as KeyAnnotations?,
                        setClass
                    )
                    // Clearing entries means a second build would reach "build cannot be called
                    // twice".
                    builder.entries = null
                    KeysetRegistry.ref
                    val wrappers = (PrimitiveRegistryHolder.instance.ref.get() as PrimitiveRegistry).wrappers
                    if (wrappers.containsKey(primitiveClass)) {
                        val wrapper = wrappers[primitiveClass] as PrimitiveWrapper
                        // The set is wrapped only when the wrapper's input class matches the class
                        // its primitives were built for.
                        if (setClass == wrapper.inputPrimitiveClass() && wrapper.inputPrimitiveClass() == setClass) {
                            return wrapper.wrap(set)
                        }
                        np.g("Input primitive type of the wrapper doesn't match the type of primitives in the provided PrimitiveSet")
                        return null
                    }
                    np.n(primitiveClass, "No wrapper found for ")
                    return null
                }
                StateErrors.raise("build cannot be called twice")
                return null
            }
            StateErrors.raise("setAnnotations cannot be called after build")
            return null
        }
        np.g("keyset must contain at least one ENABLED key")
        return null
    }

    fun entriesFor(prefix: ByteArray): List<*> {
        // Keys are the prefix bytes wrapped in PrefixKey. An unknown prefix gets the shared
        // immutable empty list, so callers never see null.
        val list = (primary as ConcurrentMap<*, *>)[PrefixKey(prefix)] as List<*>?
        if (list != null) {
            return list
        }
        return Collections.EMPTY_LIST
    }
    fun setBackendName(backendName: String?) {
        // Null leaves primary unchanged and goes to NullErrors.raise.
        if (backendName != null) {
            primary = backendName
            return
        }
        NullErrors.raise("Null backendName")
    }

    /**
     * Keeps the three parallel lists sorted ascending by primaryScore, then by secondaryScore.
     * Tertiary holds the primary scores and secondary the secondary scores.
     */
    fun insertSorted(label: String, primaryScore: Double, secondaryScore: Double) {
        val secondaryScores = secondary as ArrayList<Any?>
        val primaryScores = tertiary as ArrayList<Any?>
        var index = 0
        var labels: ArrayList<Any?>
        while (true) {
            labels = primary as ArrayList<Any?>
            if (index >= labels.size) {
                break
            }
            val first = primaryScores[index] as Double
            val second = secondaryScores[index] as Double
            // Stops at the first entry that sorts after the new one, so equal pairs go after
            // existing ones. With primary [1.0, 2.0] and secondary [5.0, 1.0], inserting (2.0,
            // 0.5) stops at index 1.
            if (primaryScore < first || first == primaryScore && secondaryScore < second) {
                break
            }
            index++
        }
        // All three lists are inserted at the same index, which keeps position i describing one
        // item in each.
        labels.add(index, label)
        primaryScores.add(index, primaryScore)
        secondaryScores.add(index, secondaryScore)
    }

    fun clearAll() {
        // The maps are handled in the order primary, tertiary, secondary, each under its own lock.
        // A non-null value throws before its map is cleared, and the maps after it are left
        // untouched.
        synchronized(primary as HashMap<*, *>) {
            for (value in (primary as HashMap<*, *>).values) {
                if (value != null) {
                    throw ClassCastException()
                }
            }
            (primary as HashMap<*, *>).clear()
        }
        synchronized(tertiary as HashMap<*, *>) {
            for (value in (tertiary as HashMap<*, *>).values) {
                if (value != null) {
                    throw ClassCastException()
                }
            }
            (tertiary as HashMap<*, *>).clear()
        }
        synchronized(secondary as HashMap<*, *>) {
            for (value in (secondary as HashMap<*, *>).values) {
                if (value != null) {
                    throw ClassCastException()
                }
            }
            (secondary as HashMap<*, *>).clear()
        }
    }

    override fun toString(): String {
        when (kind) {
            3 -> {
                // Prints the name, then each value after the head in braces separated by ", ".
                // Array values go through deepToString with the outer brackets trimmed. With
                // values 5 and intArrayOf(1, 2), name p prints as p{5, [1, 2]}.
                val builder = StringBuilder(32)
                builder.append(primary as String?)
                builder.append('{')
                var holder = (secondary as ValueHolder).next as ValueHolder?
                var separator = ""
                while (holder != null) {
                    val value = holder.value
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.next as ValueHolder?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            // Kind 11 prints the keyset's info summary instead of raw key data.
            11 -> return KeysetInfos.infoOf(primary as Keyset).toString()
            else -> return super.toString()
        }
    }
        @JvmStatic
        fun fromKeyset(keyset: Keyset): MultiRoleHolder? {
            // An empty keyset returns null. Otherwise the result holds one list slot per key, in
            // key order.
            if (keyset.keyCount() > 0) {
                val list = ArrayList<KeyHolder?>(keyset.keyCount())
                for (key in keyset.keyList() as List<KeysetKey>) {
                    val keyId = key.keyId()
                    // RAW keys carry no ID requirement; every other prefix type uses the key's ID.
                    val idRequirement: Int? = if (key.outputPrefixType() == OutputPrefixType.RAW) null else keyId
                    val serialization = try {
                        ProtoKeySerialization.create(
                            key.keyData().typeUrl(),
                            key.keyData().value(),
                            key.keyData().keyMaterialType(),
                            key.outputPrefixType(),
                            idRequirement
                        )
                    } catch (e: GeneralSecurityException) {
                        // A failure to create the serialization aborts the whole keyset, unlike a
                        // parse failure below.
                        throw fd(7, "Creating a protokey serialization failed", e)
                    }
                    try {
                        val parsed = SerializationRegistry.instance.parseKey(serialization)
                        val ordinal = key.status().ordinal
                        // Only status ordinals 1 to 3 are accepted. Any other ordinal, like a
                        // parse failure, stores null in that key's slot rather than failing.
                        if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                            throw GeneralSecurityException("Unknown key status")
                        }
                        list.add(KeyHolder(parsed))
                    } catch (e: GeneralSecurityException) {
                        list.add(null)
                    }
                }
                // The list is unmodifiable, so the index alignment that primitive relies on cannot
                // change later.
                val holders = Collections.unmodifiableList(list)
                return MultiRoleHolder(keyset, holders)
            }
            np.g("empty keyset")
            return null
        }

        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun read(reader: BinaryKeysetReader, aead: Aead): MultiRoleHolder? {
            val associatedData = ByteArray(0)
            val input = reader.input as ByteArrayInputStream
            // The reader's stream is closed in finally, even when parsing throws.
            val encrypted = try {
                EncryptedKeyset.parseFrom(input, ExtensionRegistryLite.getEmptyRegistry())
            } finally {
                input.close()
            }
            // An empty ciphertext returns null without calling decrypt.
            if (encrypted.encryptedKeyset().size() != 0) {
                val keyset = try {
                    // Decryption uses empty associated data. Decryption failures propagate to the
                    // caller.
                    val parsed = Keyset.parseFrom(
                        aead.decrypt(encrypted.encryptedKeyset().toByteArray(), associatedData),
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                    // This GeneralSecurityException is not caught by the catch below, so a
                    // decrypted keyset with no keys propagates to the caller.
                    if (parsed.keyCount() <= 0) {
                        throw GeneralSecurityException("empty keyset")
                    }
                    parsed
                } catch (e: InvalidProtocolBufferException) {
                    // Only a malformed decrypted keyset returns null here.
                    np.g("invalid keyset, corrupted key material")
                    return null
                }
                return fromKeyset(keyset)
            }
            np.g("empty keyset")
            return null
        }
