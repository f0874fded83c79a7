/*
 * Declares the queries that a segment index answers for one representation, with segment numbers
 * and microsecond times passed as Long values. getSegmentUri gives a numbered segment's location.
 */
package dash

import manifest.SegmentUri

/** The segments of one representation, by segment number and time in microseconds. */
interface SegmentIndex {
    fun getMaxLength(l1: Long): Long
    fun computeRetryDelay(l1: Long, l2: Long): Long
    fun getOffset(l1: Long): Long
    fun clampValue(l1: Long, l2: Long): Long
    fun getPadding(l1: Long, l2: Long): Long
    fun getMinimum(l1: Long, l2: Long): Long
    fun getDuration(): Long
    fun getSkipped(l1: Long, l2: Long): Long
    fun isReady(): Boolean
    fun getSegmentUri(l1: Long): SegmentUri
}
