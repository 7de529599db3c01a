/*
 * Answers the path messages. PathProviderImpl turns a DirectoryType into the app's own folders of
 * that kind, one per storage volume. wrapError shapes a failure as [class name, message, null].
 */
package app.pigeon.handlers

import android.content.Context
import android.os.Environment
import helpers.Lists

object PathMessages {
    interface PathApi

    /** Android's standard public folders, each holding its folder's name. */
    enum class DirectoryType(val folder: String) {
        MUSIC(Environment.DIRECTORY_MUSIC),
        PODCASTS(Environment.DIRECTORY_PODCASTS),
        RINGTONES(Environment.DIRECTORY_RINGTONES),
        ALARMS(Environment.DIRECTORY_ALARMS),
        NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
        PICTURES(Environment.DIRECTORY_PICTURES),
        MOVIES(Environment.DIRECTORY_MOVIES),
        DOWNLOADS(Environment.DIRECTORY_DOWNLOADS),
        DCIM(Environment.DIRECTORY_DCIM),
        DOCUMENTS(Environment.DIRECTORY_DOCUMENTS),
    }

    fun wrapError(t: Throwable) = Lists.wrapError(t)
}

class PathProviderImpl(val context: Context) : PathMessages.PathApi {
    /**
     * A null directory passes null, which gives the root files folders. Android may return null
     * for a volume that is not available, and mapNotNull drops those entries, so the list can be
     * shorter than the number of volumes.
     */
    fun getExternalStoragePaths(directory: PathMessages.DirectoryType?) =
        context.getExternalFilesDirs(directory?.folder).mapNotNull { it?.absolutePath }
}
