/*
 * Sends the Firebase app names back through a reply. forwardResult waits for a TaskSource to
 * complete, then passes its value or failure to a ListResult, which builds the reply list.
 */
package coreplugin

import channel.Reply
import helpers.Lists
import tasks.TaskSource
import java.util.ArrayList

object CoreMessages {
    interface CoreHostApi {
        class ListResult(val list: ArrayList<Any?>, val reply: Reply) {
            fun success(value: Any?) {
                // The value goes in front of anything already in the list, so an empty list gives
                // [value].
                list.add(0, value)
                reply.send(list)
            }

            /**
             * A failure sends [class name, message, null] and not the list.
             */
            fun error(t: Throwable) = reply.send(Lists.wrapError(t))
        }
    }
}

/** The core plugin, set up with the Firebase apps by name. */
class CorePluginImpl(private val apps: List<String>) : CoreMessages.CoreHostApi {
    fun initializeCore() = apps

    companion object {
        fun forwardResult(source: TaskSource<Any?>, result: CoreMessages.CoreHostApi.ListResult) {
            // The callback runs on the future's default async executor once the source completes,
            // so the reply never arrives on the completing thread.
            source.whenCompleteAsync { value, t -> if (t == null) result.success(value) else result.error(t) }
        }
    }
}
