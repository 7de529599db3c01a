/*
 * Listener interfaces and TaskSource, a CompletableFuture completed once with either a value or a
 * failure.
 */
package tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.CompletableFuture

interface SuccessListener<T> {
    fun onSuccess(result: T)
}

interface CompleteListener<T> {
    fun onComplete(task: Task<T>)
}

/** A result to come, completed once with a value or a failure. */
class TaskSource<T> : CompletableFuture<T>()
