/*
 * Lets an evaluation's string result complete normally or fail with an exception.
 */
package completion

import java.util.concurrent.CompletableFuture

/** Completes an evaluation with its result text, or fails it. */
class ResultCompleter : CompletableFuture<String>() {
    fun fail(error: Exception) { completeExceptionally(error) }
}
