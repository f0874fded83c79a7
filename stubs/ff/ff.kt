// Stand-in for a service whose work h() is the runnable it is given.
package ff

class e_2(private val work: Runnable) {
    fun h() = work.run()
}
