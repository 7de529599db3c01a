/*
 * Runs the handlers as the app would. HandlerSetup registers one handler per channel name; the
 * test puts a player under texture id 1 and stores a theme, then sends four messages by name and
 * prints each reply. The Firebase reply arrives later on another thread, so a latch keeps the test
 * alive until it comes.
 */
import android.content.Context
import app.pigeon.handlers.HandlerSetup
import app.pigeon.handlers.PathMessages.DirectoryType
import channel.MessageChannel
import media.PlayerImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.SharedPreferencesPigeonOptions
import video.VideoPlayer
import java.util.concurrent.CountDownLatch

/** Plays the app's part: starts the handlers and sends a few messages by channel name. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val setup = HandlerSetup(context, listOf("[DEFAULT]", "secondary"))
        val player = PlayerImpl()
        // Texture id 1 is the id the video message below names; any other id makes getPlayer
        // throw.
        setup.video.players[1L] = VideoPlayer(player)
        // commit writes synchronously, so the readValue message that follows finds "dark".
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("theme", "dark").commit()
        val done = CountDownLatch(1)
        for ((name, message) in listOf(
            "path.getExternalStoragePaths" to arrayListOf(DirectoryType.MUSIC),
            "preferences.readValue" to listOf("theme", SharedPreferencesPigeonOptions("settings")),
            "video.setPlaybackSpeed" to arrayListOf(1L, 1.5),
            "firebase.core.initializeCore" to null,
        )) MessageChannel(name).send(message) { println("$name -> $it"); if (name.startsWith("firebase")) done.countDown() }
        // Shows 1.5 because the video handler runs inside send, before this line.
        println("player speed now ${player.playbackSettings?.speed}")
        // Only the Firebase reply counts down; without this wait the test could end before that
        // reply prints.
        done.await()
    }
}
