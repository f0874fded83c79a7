/*
 * The subclass a state belongs to decides whether an update may replace it. InitialStatus has a
 * private constructor and one shared instance, so every cell starts in the same object and
 * identity checks work. StepHandler closes a process after a given Step.
 */
package status

/** A state of a status cell; [rank] orders ranked states. */
abstract class Status(@JvmField val rank: Int)

/** Replaced by any update. */
open class ReplaceableStatus(rank: Int = 0) : Status(rank)

/** Replaced only by a higher rank. */
open class RankedStatus(rank: Int) : Status(rank)

/** Never replaced. */
open class FinalStatus(rank: Int = 0) : Status(rank)

/** The state a cell starts in; replaced by any update. */
class InitialStatus private constructor() : Status(0) {
    companion object {
        @JvmField
        val instance = InitialStatus()
    }
}

/** One step of a process. */
class Step

/** Closes a process after one of its steps. */
interface StepHandler {
    fun closeAfterStep(step: Step): Any?
}
