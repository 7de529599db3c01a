/*
 * Finds video players by texture id for the video messages.
 */
package video

import helpers.Lists

object VideoMessages {
    interface VideoPlayerApi

    fun wrapError(t: Throwable) = Lists.wrapError(t)
}

class VideoPlayer(val player: Any)

class VideoPlayerApiImpl : VideoMessages.VideoPlayerApi {
    val players = HashMap<Long, VideoPlayer>()

    /**
     * A null or unknown id throws IllegalStateException whose message contains the id.
     */
    fun getPlayer(textureId: Long?) =
        players[textureId] ?: throw IllegalStateException("No player found with textureId <$textureId>")
}
