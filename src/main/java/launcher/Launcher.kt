/*
 * Holds the launcher delegate, which keeps a Context, and its error shape.
 */
package launcher

import android.content.Context
import helpers.Lists

object LauncherMessages {
    interface LauncherApi

    fun wrapError(t: Throwable) = Lists.wrapError(t)
}

class LauncherImpl(val context: Context) : LauncherMessages.LauncherApi
