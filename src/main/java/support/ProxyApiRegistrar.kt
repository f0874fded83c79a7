package support

/** Gives the proxy API's channels their messenger ([first]), instance manager ([second]) and codec. */
class ProxyApiRegistrar(@JvmField val first: Any?, @JvmField val second: Any?, private val codec: Any?) {
    fun codec() = codec
}
