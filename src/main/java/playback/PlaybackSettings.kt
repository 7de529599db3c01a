/*
 * Holds the speed as a Float, so a Double speed must be converted to Float first.
 */
package playback

class PlaybackSettings(val speed: Float)
