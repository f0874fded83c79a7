/*
 * Volatile, so a value written on one thread is seen by readers on any other.
 */
package values

/** Holds the latest value of something measured. */
class ValueSource {
    @Volatile @JvmField var current: Any? = null
}
