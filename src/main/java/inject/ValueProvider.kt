/*
 * Supplies one value on demand; InstanceProvider only carries a fixed instance.
 */
package inject

/** Provides one value. */
interface ValueProvider {
    fun get(): Any?
}

/** Holds an instance handed to providers. */
class InstanceProvider(@JvmField val instance: Any?)
