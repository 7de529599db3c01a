/*
 * Shapes a preferences failure as [class name, message, null].
 */
package errors

import helpers.Lists

object PreferencesErrors {
    fun wrapError(t: Throwable) = Lists.wrapError(t)
}
