/*
 * Completes a future with a value or an error; once it is completed, later calls have no effect.
 */
package callbacks

import java.util.concurrent.CompletableFuture

/** Hands a lookup's result, or its error, to whoever waits on it. */
class ResultCallbackWrapper<T> : CompletableFuture<T>() {
    fun setResult(value: T) { complete(value) }
    fun setError(error: Exception) { completeExceptionally(error) }
}
