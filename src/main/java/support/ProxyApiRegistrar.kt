/*
 * Exposes one messenger and one codec under two sets of names, so either naming reaches the same
 * objects; ProxyApi only keeps the registrar it was given.
 */
package support

/** Gives the proxy API's channels their messenger ([first]), instance manager ([second]) and codec. */
class ProxyApiRegistrar(@JvmField val first: Any?, @JvmField val second: Any?, private val codec: Any?) {
    fun codec() = codec

    // The console client's names for the same messenger and codec.
    val messenger get() = first
    fun getCodec() = codec
}

/** A proxy API's hold on its registrar. */
class ProxyApi(@JvmField val registrar: ProxyApiRegistrar) {
    fun api() = registrar
}
