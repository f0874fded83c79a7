/*
 * Numbers threads from 1 with an atomic counter, so callers running at the same time never get the
 * same name: "worker" yields worker-1, then worker-2.
 */
package threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Makes threads named "<name>-<n>". */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable) = Thread(r, "$name-${count.incrementAndGet()}")
}
