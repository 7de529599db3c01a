/*
 * Routes a message to the handler registered under the channel's name. A message runs on the
 * sender's thread, and the reply goes wherever the handler sends it.
 */
package channel

fun interface Reply {
    fun send(reply: Any?)
}

/** A named channel; the handlers by name are shared by every MessageChannel. */
class MessageChannel(val name: String) {
    interface MessageHandler {
        fun onMessage(message: Any?, reply: Reply)
    }

    fun setMessageHandler(handler: MessageHandler) {
        // A second registration under the same name replaces the first.
        handlers[name] = handler
    }

    /**
     * getValue throws NoSuchElementException when the name has no handler.
     */
    fun send(message: Any?, reply: Reply) = handlers.getValue(name).onMessage(message, reply)

    companion object {
        // Static and concurrent, so every instance with the same name reaches the same handler
        // from any thread.
        private val handlers = java.util.concurrent.ConcurrentHashMap<String, MessageHandler>()
    }
}
