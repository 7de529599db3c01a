/*
 * Helpers for the messaging jobs. TaskRunnable finishes a TaskSource, while the global
 * ValueConsumer and IntentTracker, and SubscriptionSync, record what a job did.
 */
package messagingsupport

import android.content.Intent
import coreplugin.CorePluginImpl
import tasks.TaskSource

/** Does on target the work that kind picks and completes source with its answer or its failure. */
class TaskRunnable(val target: Any, val kind: Int, val source: TaskSource<Any?>) : Runnable {
    override fun run() {
        try {
            // Only kind 6 is handled. Any other kind throws, and that throwable completes the
            // source exceptionally through the catch.
            source.complete(when (kind) {
                6 -> (target as CorePluginImpl).initializeCore()
                else -> throw IllegalArgumentException("Unknown task kind $kind")
            })
        } catch (t: Throwable) {
            source.completeExceptionally(t)
        }
    }
}

object ValueConsumer {
    /**
     * A single global value that persists between callers, so readers should set a known value
     * first.
     */
    var value: Any? = null
        private set

    fun accept(value: Any?) {
        this.value = value
    }
}

object IntentTracker {
    /**
     * Global and never cleared, so it grows with every finish.
     */
    val finished = mutableListOf<Intent>()

    fun finish(intent: Intent) {
        finished.add(intent)
    }
}

/** Topic subscriptions not yet synced. */
class SubscriptionSync(private val pending: MutableList<String>) {
    val synced = mutableListOf<String>()

    fun syncIfNeeded() {
        // Moves every pending topic to synced and clears pending, so a second call adds nothing.
        synced.addAll(pending)
        pending.clear()
    }
}
