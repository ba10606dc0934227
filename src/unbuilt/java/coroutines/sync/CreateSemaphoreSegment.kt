/*
 * Creates a SemaphoreSegment from the given id and previous segment, passing 0 as the third
 * argument.
 */
package coroutines.sync

import bb.SelectionPredicate

object CreateSemaphoreSegment : SelectionPredicate<Long, SemaphoreSegment?, SemaphoreSegment> {
    override operator fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prev, 0)
}
