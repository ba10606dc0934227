// TypefaceCompat: everything but the companion queryLaunchableApps (androidx font, Play Billing, AppMetrica internals), cut from support/font/TypefaceCompat.kt; not compiled.
import android.adservices.topics.GetTopicsResponse
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import app.dispatch3.AssertionHelper
import app.dispatch3.DispatchHelper
import app.dispatch3.ErrorReporter
import app.dispatch3.MultiTypeAdapter
import app.dispatch3.MultiTypeHandler
import app.schema.FieldAccessor
import app.schema.ValueBuilder
import app.util.Base64Table
import com.google.android.gms.internal.play_billing.c4_2
import com.google.android.gms.internal.play_billing.p1_2
import com.google.common.util.concurrent.ListenableFuture
import io.appmetrica.analytics.impl.np
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
    /**
     * Declares the font-loading hooks that concrete subclasses implement, plus a default path that
     * builds a Typeface from a font resource through a temporary file, and a companion of shared
     * helpers. The helpers cover argument, state, index and null checks that build messages only
     * on failure, guarded logging, JSON coder casts, and a few converters. The converters pick the
     * closest font variation for a style, pack bytes through a lookup table, format nanosecond
     * durations and map a topics response.
     */
    abstract fun createFromFontInfo(
        context: Context,
        entries: Array<a0.i>,
        i: Int,
    ): Typeface?

    abstract fun createFromFontFamilyFilesResourceEntry(
        context: Context,
        entry: w.f_2,
        res: Resources,
        style: Int,
    ): Typeface?

    open fun createFromFontFile(
        context: Context,
        res: Resources,
        id: Int,
        tmpPath: String,
        style: Int,
    ): Typeface? {
        // With no temporary file, the method returns null before the try block, so there is
        // nothing to delete.
        val tmpFile = p1_2.r(context) ?: return null
        return try {
            if (!p1_2.b(tmpFile, res, id)) {
                return null
            }
            Typeface.createFromFile(tmpFile.path)
        } catch (e: RuntimeException) {
            null
        } finally {
            // The finally block removes the temporary file on every path after it was made: after
            // a successful load, after the early null return when p1_2.b reports false, and after
            // a swallowed RuntimeException.
            tmpFile.delete()
        }
    }

    init {
        ConcurrentHashMap<Any, Any>()
    }

    abstract fun initialize()


        fun logWarning(
            message: String,
        ) {
            // The message is logged only when the tag is enabled at WARN or above.
            if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
                Log.w("InstallReferrerClient", message)
            }
        }

        // Retries the CAS as long as the field still holds the expected value.
        fun compareAndSetValue(
            updater: AtomicReferenceFieldUpdater<c4_2, Any?>,
            owner: c4_2,
            expected: Any?,
            update: Any?,
        ): Boolean {
            // A false result from compareAndSet is retried only while the field still holds
            // expected, so a spurious failure loops again. Once another value is seen, the method
            // returns false without writing.
            while (!updater.compareAndSet(owner, expected, update)) {
                if (updater.get(owner) !== expected) {
                    return false
                }
            }
            return true
        }

        fun logFine(
            request: ic.a_2,
            response: ic.b_2,
            message: String,
        ) {
            // The message is left-justified to 22 characters so the fields line up between
            // response.b and request.a.
            ic.c_2.i.fine("${response.b} ${String.format("%-22s", message)}: ${request.a}")
        }

        fun appendTo(
            sb: StringBuilder,
            value: Any?,
            transform: Function1<Any?, CharSequence>?,
        ) {
            // The branch order matters: a non-null transform wins for every value, and a Char is
            // appended as a character, not as its numeric code.
            when {
                transform != null -> sb.append(transform(value))
                // Passing a null CharSequence makes StringBuilder append the text "null".
                value == null -> sb.append(null as CharSequence?)
                value is CharSequence -> sb.append(value)
                value is Char -> sb.append(value)
                else -> sb.append(value.toString())
            }
        }

        /**
         * On a failed cast, the decoder's class and the message go to np.e and null is returned.
         */
        fun asJsonDecoder(decoder: FieldAccessor): cc.l_2? {
            val jsonDecoder = decoder as? cc.l_2
            if (jsonDecoder != null) {
                return jsonDecoder
            }
            np.e(
                decoder::class,
                "This serializer can be used only with Json format."
                        + "Expected Decoder to be JsonDecoder, got ",
            )
            return null
        }

        fun asJsonEncoder(encoder: ValueBuilder): cc.s_2? {
            val jsonEncoder = encoder as? cc.s_2
            if (jsonEncoder != null) {
                return jsonEncoder
            }
            np.e(
                encoder::class,
                "This serializer can be used only with Json format."
                        + "Expected Encoder to be JsonEncoder, got ",
            )
            return null
        }

        fun badPositionIndex(
            index: Int,
            size: Int,
            desc: String,
        ): String =
            when {
                // Only builds the message text. A negative size throws here instead, but only
                // after a non-negative index was checked.
                index < 0 -> p1_2.t("%s (%s) must not be negative", desc, index)
                size < 0 -> throw IllegalArgumentException(
                    StringBuilder(26)
                        .append("negative size: ")
                        .append(size)
                        .toString(),
                )

                else -> p1_2.t("%s (%s) must not be greater than size (%s)", desc, index, size)
            }

        fun checkState(
            expression: Boolean,
        ) {
            if (!expression) {
                AssertionHelper.c()
            }
        }

        fun checkArgument(
            expression: Boolean,
            errorMessageTemplate: String,
            errorMessageArg: Any?,
        ) {
            if (!expression) {
                ErrorReporter.e(p1_2.t(errorMessageTemplate, errorMessageArg))
            }
        }

        fun checkElementIndex(
            index: Int,
            size: Int,
        ) {
            // The size check can only be reached when the index is non-negative and not below
            // size, for example index 0 with size -1.
            if (index < 0 || index >= size) {
                when {
                    index < 0 -> throw IndexOutOfBoundsException(
                        p1_2.t("%s (%s) must not be negative", "index", index),
                    )

                    size < 0 -> throw IllegalArgumentException(
                        StringBuilder(26)
                            .append("negative size: ")
                            .append(size)
                            .toString(),
                    )

                    else -> throw IndexOutOfBoundsException(
                        p1_2.t("%s (%s) must be less than size (%s)", "index", index, size)
                    )
                }
            }
        }

        /**
         * Only the first count slots are checked. A count larger than the array throws an index
         * exception from the array access.
         */
        fun checkContentsNotNull(count: Int, array: Array<Any?>) {
            for (index in 0 until count) {
                if (array[index] == null) {
                    throw NullPointerException("at index $index")
                }
            }
        }

        fun expectHyphenAt(
            pos: Int,
            str: String,
        ) {
            // A pos outside the string throws a string index exception before the hyphen
            // comparison.
            if (str[pos] != '-') {
                throw IllegalArgumentException(
                    StringBuilder("Expected '-' (hyphen) at index ")
                        .append(pos)
                        .append(", but was '")
                        .append(str[pos])
                        .append('\'').toString(),
                )
            }
        }

        fun requireFuture(
            t: ListenableFuture<*>?,
            p: Any?,
            message: String,
        ) {
            // The argument p is formatted into the message only when the future is null.
            if (t == null) {
                DispatchHelper.throwNullPointer(p1_2.t(message, p))
            }
        }

        fun checkNonNull(
            f: Any?,
            message: String,
        ) {
            if (f == null) {
                DispatchHelper.throwNullPointer(message)
            }
        }

        fun checkNonNullWithMessage(
            f: Any?,
            message: String,
        ) {
            if (f == null) {
                DispatchHelper.throwNullPointer(message)
            }
        }

        fun checkPositionIndex(
            index: Int,
            size: Int,
        ) {
            // Unlike checkElementIndex, index equal to size passes, since a position may point
            // just past the last element.
            if (index < 0 || index > size) {
                MultiTypeAdapter.f(badPositionIndex(index, size, "index"))
            }
        }

        fun checkPositionIndexes(
            index: Int,
            end: Int,
            size: Int,
        ) {
            // The first failing rule picks the message. For index 2, end 1 and size 5, both bounds
            // are inside size, so the "less than start index" text is used.
            if (index < 0 || end < index || end > size) {
                throw IndexOutOfBoundsException(
                    when {
                        index < 0 || index > size -> badPositionIndex(index, size, "start index")
                        end < 0 || end > size -> badPositionIndex(end, size, "end index")
                        else -> p1_2.t("end index (%s) must not be less than start index (%s)", end, index)
                    }
                )
            }
        }

        fun ensure(
            message: String,
            condition: Boolean,
        ) {
            if (!condition) {
                MultiTypeHandler.c(message)
            }
        }

        fun convertTopicsResponse(response: GetTopicsResponse): g1.c_2 {
            val topics = response.topics.map { topic ->
                g1.d_2(topic.topicId, topic.taxonomyVersion, topic.modelVersion)
            }
            val encryptedTopics = response.encryptedTopics.map {
                g1.a_2(it.keyIdentifier, it.encryptedTopic, it.encapsulatedKey)
            }
            return g1.c_2(topics, encryptedTopics)
        }

        fun logVerbose(context: String, format: String, arg: Any?) {
            if (Log.isLoggable(makeLogTag(context), Log.DEBUG)) {
                Log.d(makeLogTag(context), String.format(format, arg))
            }
        }

        fun logError(context: String, message: String, exception: Exception) {
            if (Log.isLoggable(makeLogTag(context), Log.ERROR)) {
                Log.e(makeLogTag(context), message, exception)
            }
        }

        fun selectBestMatch(variations: Array<a0.i>, style: Int): a0.i? {
            // Style bit 1 selects weight 700 instead of 400, and bit 2 asks for italic, so style 3
            // targets 700 italic.
            val targetWeight = if (style and 1 == 0) 400 else 700
            val targetItalic = (style and 2) != 0
            var best: a0.i? = null
            var bestScore = Int.MAX_VALUE
            for (variation in variations) {
                // Weight distance counts double, plus 1 for an italic mismatch. For target 700
                // italic, field c 600 with d false scores 201, and 700 with d true scores 0.
                val score = Math.abs(variation.c - targetWeight) * 2 +
                    (if (variation.d == targetItalic) 0 else 1)
                // The strict comparison keeps the earliest variation on ties. An empty array
                // returns null.
                if (best == null || bestScore > score) {
                    best = variation
                    bestScore = score
                }
            }
            return best
        }

        /**
         * Writes two output bytes per input byte, taking bytes of scaledShl from index 7 - byteNum
         * down to 8 - scale. With byteNum 0 and scale 6, bytes 7 to 2 are written, giving twelve
         * output bytes from startIndex.
         */
        fun packLongBytes(scaledShl: Long, dstBytes: ByteArray, startIndex: Int, byteNum: Int, scale: Int) {
            var index = startIndex
            var scaledIdx = 7 - byteNum
            val packedByteCount = 8 - scale
            // When 8 - scale is above 7 - byteNum, nothing is written.
            if (packedByteCount <= scaledIdx) {
                while (true) {
                    // Shifting by scaledIdx * 8 bits brings byte scaledIdx to the bottom, with
                    // index 7 as the most significant byte.
                    val byteIdx = ((scaledShl shr (scaledIdx shl 3)) and 0xFFL).toInt()
                    val base64BigTableValue = Base64Table.a[byteIdx]
                    val next = index + 1
                    // Each table entry supplies its high byte first, then its low byte.
                    dstBytes[index] = (base64BigTableValue shr 8).toByte()
                    index = next + 1
                    dstBytes[next] = base64BigTableValue.toByte()
                    if (scaledIdx == packedByteCount) {
                        return
                    }
                    scaledIdx -= 1
                }
            }
        }

        fun formatDuration(rtt: Long): String {
            val value: String
            val unit: String
            when {
                // Inputs are nanoseconds. Negative values subtract half a unit so integer division
                // rounds away from zero, and positive ones add half a unit.
                rtt <= -999_500_000 -> {
                    value = ((rtt - 500_000_000) / 1_000_000_000).toString()
                    unit = " s "
                }

                rtt <= -999_500 -> {
                    value = ((rtt - 500_000) / 1_000_000).toString()
                    unit = " ms"
                }

                rtt <= 0 -> {
                    value = ((rtt - 500) / 1_000).toString()
                    unit = " \u00b5s"
                }

                // The thresholds move to the next unit where rounding would reach 1000: 999_499
                // gives 999 µs, while 999_500 goes to the millisecond branch as (999_500 +
                // 500_000) / 1_000_000 = 1 ms.
                rtt < 999_500 -> {
                    value = ((rtt + 500) / 1_000).toString()
                    unit = " \u00b5s"
                }

                rtt < 999_500_000 -> {
                    value = ((rtt + 500_000) / 1_000_000).toString()
                    unit = " ms"
                }

                else -> {
                    value = ((rtt + 500_000_000) / 1_000_000_000).toString()
                    unit = " s "
                }
            }
            // The text is right-justified to six characters, so 1_500_000 becomes "  2 ms".
            return String.format("%6s", "$value$unit")
        }

        /**
         * Below API 26 the tag is cut to 23 characters, so with the 9-character prefix any name
         * over 14 characters is truncated. From API 26 the full string is used.
         */
        fun makeLogTag(originalClass: String): String =
            if (Build.VERSION.SDK_INT < 26) {
                "TRuntime.".plus(originalClass).let { if (it.length > 23) it.substring(0, 23) else it }
            } else {
                "TRuntime.".plus(originalClass)
            }
