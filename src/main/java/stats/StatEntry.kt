/*
 * A named value holder; each subclass defines how a change is handled.
 */
package stats

/** A named stat; [onChanged] hears each new value. */
abstract class StatEntry(@JvmField val name: String) {
    @JvmField var current: Any? = null
    abstract fun onChanged(name: String, value: Any?)
}
