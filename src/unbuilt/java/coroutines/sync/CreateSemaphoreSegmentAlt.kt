/*
 * Builds a segment the same way as CreateSemaphoreSegment: a SemaphoreSegment from id and prev,
 * with 0 as the third argument.
 */
package coroutines.sync

import bb.SelectionPredicate

object CreateSemaphoreSegmentAlt : SelectionPredicate<Long, SemaphoreSegment?, SemaphoreSegment> {
    override operator fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prev, 0)
}
