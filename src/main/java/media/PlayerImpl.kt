/*
 * Records the playback settings and repeat mode last set; the setters are the only way to change
 * them.
 */
package media

import playback.PlaybackSettings

class PlayerImpl {
    var playbackSettings: PlaybackSettings? = null
        private set
    var repeatMode = 0
        private set

    fun setPlaybackSettings(settings: PlaybackSettings) {
        playbackSettings = settings
    }

    fun setRepeatMode(mode: Int) {
        repeatMode = mode
    }
}
