// Stand-in for the player's event relay: g receives each event.
package c2

class d_2(val g: EventReceiver) {
    fun interface EventReceiver {
        fun a(event: z0.b1_2)
    }
}
