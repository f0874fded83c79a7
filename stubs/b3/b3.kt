// Stand-in for the player's counters event: event time a, counters b, index c.
package b3

class g_2(val a: Any?, val b: g1.f_2, val c: Int)
