/*
 * Tests each channel job end to end. A new HandlerSetup before every test registers fresh handlers
 * in the shared channel map, and send captures the reply synchronously. The expected replies are
 * one-entry lists such as [value] or [null] for success, and [code, message, details] lists for
 * errors. Jobs that depend on the Android version run inside withSdk, which changes SDK_INT only
 * for its block. The Firebase job replies on another thread, so that test waits on a latch instead
 * of using send.
 */
package app.pigeon.handlers

import android.content.Context
import android.media.MediaRecorder
import android.net.http.SslCertificate
import android.os.Build
import android.os.Environment
import android.webkit.WebView
import camera.CameraApiImpl
import camera.CameraSession
import channel.MessageChannel
import media.PlayerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import preferences.SharedPreferencesPigeonOptions
import video.VideoPlayer
import webview.CallbackProxyApi
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var setup: HandlerSetup
    private val player = PlayerImpl()

    @Before
    fun start() {
        // Replaces the handlers left by the previous test, so no camera state or player carries
        // over.
        setup = HandlerSetup(app, listOf("[DEFAULT]", "second"))
        setup.video.players[1L] = VideoPlayer(player)
    }

    private fun send(name: String, message: Any?): List<*> {
        var answer: Any? = null
        // Works only for handlers that reply before send returns. An asynchronous reply leaves
        // answer null, and the cast below then throws.
        MessageChannel(name).send(message) { answer = it }
        return answer as List<*>
    }

    private fun withSdk(sdk: Int, block: () -> Unit) {
        val saved = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        // The finally restores the real value even if an assertion fails, so later tests see the
        // real SDK_INT.
        try { block() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved) }
    }

    @Test
    fun pathsAnswerTheAppsExternalFolders() {
        val music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath
        // The path list is wrapped once more as the single success entry: [[musicPath]].
        assertEquals(listOf(listOf(music)), send("path.getExternalStoragePaths", arrayListOf(PathMessages.DirectoryType.MUSIC)))
        // A null message gives the root folder from getExternalFilesDir(null).
        assertEquals(listOf(app.getExternalFilesDir(null)!!.absolutePath), send("path.getExternalFilesDir", null))
    }

    @Test
    fun preferencesAnswerTheStoredValueOrNull() {
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putLong("count", 3L).commit()
        val options = SharedPreferencesPigeonOptions("prefs")
        for (name in listOf("preferences.readValue", "preferences.getValue")) {
            // The Long 3 comes back unchanged, and a missing key gives [null]; both names are
            // checked because both are registered.
            assertEquals(listOf(3L), send(name, listOf("count", options)))
            assertEquals(listOf(null), send(name, listOf("missing", options)))
        }
    }

    @Test
    fun videoSetsSpeedAndRepeatMode() {
        assertEquals(listOf(null), send("video.setPlaybackSpeed", arrayListOf(1L, 1.5)))
        // The 1.5 sent as a Double arrives as the Float 1.5f in PlaybackSettings.
        assertEquals(1.5f, player.playbackSettings!!.speed)
        send("video.setLooping", arrayListOf(1L, true))
        // true is expected to set repeat mode 2 and false to set 0.
        assertEquals(2, player.repeatMode)
        send("video.setLooping", arrayListOf(1L, false))
        assertEquals(0, player.repeatMode)
    }

    @Test
    fun videoErrorsAnswerErrorReplies() {
        // A null speed is expected to fail with NullPointerException as the error code.
        assertEquals("NullPointerException", send("video.setPlaybackSpeed", arrayListOf(1L, null))[0])
        val unknown = send("video.setPlaybackSpeed", arrayListOf(7L, 1.0))
        // Id 7 has no player, so getPlayer's IllegalStateException becomes the reply, and its
        // message names the id.
        assertEquals("IllegalStateException", unknown[0])
        assertTrue((unknown[1] as String).contains("7"))
    }

    @Test
    fun pauseAnswersSuccessWhenNotRecording() {
        // With recordingVideo false, the pause succeeds without touching the recorder.
        assertEquals(listOf(null), send("camera.pauseVideoRecording", null))
    }

    @Test
    fun pauseFailuresAnswerVideoRecordingFailed() {
        setup.camera.session.recordingVideo = true
        // MediaRecorder.pause exists from API 24, and at 23 the job is expected to answer
        // videoRecordingFailed.
        withSdk(23) { assertEquals("videoRecordingFailed", send("camera.pauseVideoRecording", null)[0]) }
        // A recorder whose pause throws. It is used through its own router, because the registered
        // camera channel holds the setup's session.
        val session = CameraSession(object : MediaRecorder(app) {
            override fun pause() = throw IllegalStateException("not started")
        })
        session.recordingVideo = true
        var answer: Any? = null
        ApiMessageRouter(11, CameraApiImpl(session)).onMessage(null) { answer = it }
        // The exception's message becomes the error message, with null details.
        assertEquals(listOf("videoRecordingFailed", "not started", null), answer)
    }

    @Test
    fun closeWebViewSendsTheCloseBroadcast() {
        send("launcher.closeWebView", null)
        // Robolectric records sent broadcasts, and the last one must have this action.
        assertEquals("close action", shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
    }

    @Test
    fun sslCertificateAnswersItsCertificateAndEndDate() {
        val x509 = CertificateFactory.getInstance("X.509").generateCertificate(PEM.byteInputStream()) as X509Certificate
        val certificate = SslCertificate(x509)
        // The certificate comes back as the same X509Certificate object.
        assertEquals(listOf(x509), send("webview.SslCertificate.getX509Certificate", listOf(certificate)))
        // The end date is sent as epoch milliseconds from notAfter.time.
        assertEquals(listOf(x509.notAfter.time), send("webview.SslCertificate.getValidNotAfterDate", listOf(certificate)))
        // SslCertificate.getX509Certificate exists from API 29, and at 28 the reply is expected to
        // be [null].
        withSdk(28) { assertEquals(listOf(null), send("webview.SslCertificate.getX509Certificate", listOf(certificate))) }
    }

    @Test
    fun webViewJobsSetAgentClientAndCallback() {
        val view = WebView(app)
        send("webview.WebSettings.setUserAgentString", listOf(view.settings, "agent"))
        assertEquals("agent", view.settings.userAgentString)
        send("webview.Client.create", listOf(5L))
        // Creating a client under identifier 5 stores it in the shared registrar, where the next
        // message finds it.
        val client = setup.registrar.instanceManager.getInstance(5L)
        send("webview.WebView.setWebViewClient", listOf(view, client))
        // The Robolectric shadow reports the client set on the view, which must be the same
        // instance.
        assertSame(client, shadowOf(view).webViewClient)
        send("webview.Callback.create", listOf(6L))
        assertTrue(setup.registrar.instanceManager.getInstance(6L) is CallbackProxyApi.CallbackImpl)
    }

    @Test
    fun initializeCoreRepliesLaterWithTheApps() {
        val done = CountDownLatch(1)
        var answer: Any? = null
        var thread: Thread? = null
        // The reply runs on another thread; CountDownLatch ensures that answer and thread written
        // there are visible after await.
        MessageChannel("firebase.core.initializeCore").send(null) { answer = it; thread = Thread.currentThread(); done.countDown() }
        done.await()
        // The app names are wrapped as the single success entry.
        assertEquals(listOf(listOf("[DEFAULT]", "second")), answer)
        assertNotEquals(Thread.currentThread(), thread)
    }

    companion object {
        /**
         * A certificate in PEM form, parsed by CertificateFactory; the tests compare the parsed
         * object and its end date, not its contents.
         */
        const val PEM = """-----BEGIN CERTIFICATE-----
MIIBbTCCAROgAwIBAgIUNBGN+v2EiZ/zTSGJgh5jW2bbBZIwCgYIKoZIzj0EAwIw
DDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYwMzI3NDBaFw0zNjEyMTMwMzI3NDBaMAwx
CjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQzulJGoE1eF9jJ
C0+u8lI+KoystL8y2UcSve3BCRUz/vbY+/hEOLiogzDBzipsSs3FjCyp9lj1K1Sy
0AX24GE6o1MwUTAdBgNVHQ4EFgQUTQoXPnVZ3GaUvPoEWUy20MIzWx0wHwYDVR0j
BBgwFoAUTQoXPnVZ3GaUvPoEWUy20MIzWx0wDwYDVR0TAQH/BAUwAwEB/zAKBggq
hkjOPQQDAgNIADBFAiBHpcAa+E4/YnAmHC7alCUu1thO10r5ueql24SimSvfCAIh
AKtKEfCvX+RocdnsoYWWyx80ZeaNrsN5Agl1D65a+KA7
-----END CERTIFICATE-----"""
    }
}
