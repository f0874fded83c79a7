package sending

import transport.TransportTarget

/** Sends crash reports over [transport]: the target first, then the report's encoder. */
class ReportSender(@JvmField val transport: Pair<TransportTarget, Any?>)
