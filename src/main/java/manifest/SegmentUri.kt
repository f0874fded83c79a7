package manifest

/** The location of one segment. */
class SegmentUri(@JvmField val uri: String)
