/*
 * Builds reply lists: a one-item success list, or an error list of three entries.
 */
package helpers

import java.util.ArrayList

object Lists {
    fun singleton(value: Any?): List<Any?> = listOf(value)

    /** The error reply: [code, message, details]. */
    fun error(code: String?, message: String?, details: Any? = null): ArrayList<Any?> =
        arrayListOf(code, message, details)

    /**
     * The code is the simple class name, for example "IllegalStateException". The details are
     * always null.
     */
    fun wrapError(t: Throwable) = error(t.javaClass.simpleName, t.message)
}
