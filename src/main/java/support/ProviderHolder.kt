package support

/** Holds what a provider made. */
class ProviderHolder(@JvmField val content: Any?)
