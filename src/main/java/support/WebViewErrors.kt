/*
 * Shapes a web view failure as [class name, message, null].
 */
package support

import helpers.Lists

object WebViewErrors {
    fun wrapError(t: Throwable) = Lists.wrapError(t)
}
