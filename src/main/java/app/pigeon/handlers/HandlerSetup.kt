/*
 * Builds the app's delegates and registers them on named channels. Each name gets a
 * WebMessageRouter or ApiMessageRouter, which takes a job number and a delegate, so one delegate
 * can serve several names through different numbers. Registration writes into the handler map that
 * all MessageChannel instances share, so building a second HandlerSetup replaces the first one's
 * handlers for every name. The video, camera and registrar fields are public so that callers can
 * add players, change the recording state and read created instances.
 */
package app.pigeon.handlers

import android.content.Context
import android.media.MediaRecorder
import camera.CameraApiImpl
import camera.CameraSession
import channel.MessageChannel
import coreplugin.CorePluginImpl
import launcher.LauncherImpl
import preferences.PreferencesApiImpl
import video.VideoPlayerApiImpl
import webview.CallbackProxyApi
import webview.ClientProxyApi
import webview.ProxyApiRegistrar

/** The start: creates the real objects and sets each message job on its own channel. */
class HandlerSetup(context: Context, firebaseApps: List<String>) {
    /**
     * Starts with no players, so callers must add a player under its texture id before sending
     * video messages.
     */
    val video = VideoPlayerApiImpl()
    /**
     * This session is the one the camera channel uses, so changing its recordingVideo flag changes
     * what pauseVideoRecording answers.
     */
    val camera = CameraApiImpl(CameraSession(MediaRecorder(context)))
    /**
     * Shared by the Callback and Client proxies, so instances they create can be found later
     * through its instanceManager.
     */
    val registrar = ProxyApiRegistrar()

    /**
     * Delegates built here are created once per HandlerSetup, and every name that uses one gets
     * the same instance.
     */
    init {
        val path = PathProviderImpl(context)
        val preferences = PreferencesApiImpl(context)
        mapOf(
            "path.getExternalStoragePaths" to WebMessageRouter(0, path),
            "path.getExternalFilesDir" to ApiMessageRouter(0, path),
            "preferences.readValue" to WebMessageRouter(1, preferences),
            "preferences.getValue" to ApiMessageRouter(1, preferences),
            "video.setPlaybackSpeed" to WebMessageRouter(2, video),
            "video.setLooping" to ApiMessageRouter(3, video),
            "camera.pauseVideoRecording" to ApiMessageRouter(11, camera),
            "launcher.closeWebView" to ApiMessageRouter(2, LauncherImpl(context)),
            // The web view branches read no delegate.
            "webview.SslCertificate.getX509Certificate" to WebMessageRouter(3, Unit),
            "webview.SslCertificate.getValidNotAfterDate" to ApiMessageRouter(5, Unit),
            "webview.WebSettings.setUserAgentString" to WebMessageRouter(4, Unit),
            "webview.WebView.setWebViewClient" to ApiMessageRouter(6, Unit),
            "webview.Callback.create" to ApiMessageRouter(4, CallbackProxyApi(registrar)),
            "webview.Client.create" to ApiMessageRouter(7, ClientProxyApi(registrar)),
            "firebase.core.initializeCore" to ApiMessageRouter(8, CorePluginImpl(firebaseApps)),
        ).forEach { (name, handler) -> MessageChannel(name).setMessageHandler(handler) }
    }
}
