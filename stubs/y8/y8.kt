// Stand-in for the event bus's event (a_2) and subscriber (b_2).
package y8

class a_2<T>

fun interface b_2<T> {
    fun a(event: a_2<T>)
}
