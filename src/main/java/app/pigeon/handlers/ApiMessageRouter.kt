/*
 * Dispatches host-side calls on a message type fixed at construction, and treats the untyped
 * delegate as whichever API or object that type expects. In onMessage each numbered branch casts
 * the delegate and pulls its arguments out of the incoming list. It then runs one platform
 * operation inside a try and sends a reply list holding either the result at index 0 or the output
 * of the matching wrapError. The other overrides, for task success, the inverse transfer curve and
 * camera errors, each cast the delegate to a different type, so an instance only works for the
 * callbacks its delegate fits.
 */
package app.pigeon.handlers

import android.content.Intent
import android.net.http.SslCertificate
import android.os.Build
import android.webkit.WebView
import android.webkit.WebViewClient

import camera.CameraApiImpl
import camera.CameraMessages
import camera.CameraSession
import camera.ErrorCallback
import camera.SdkInfo

import channel.MessageChannel
import channel.Reply

import color.TransferCurve
import color.TransferFunction

import com.google.firebase.messaging.FirebaseMessaging

import coreplugin.CoreMessages
import coreplugin.CorePluginImpl

import errors.PreferencesErrors

import helpers.Lists

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import launcher.LauncherImpl
import launcher.LauncherMessages

import media.PlayerImpl

import messagingsupport.SubscriptionSync
import messagingsupport.TaskRunnable

import preferences.PreferencesApi
import preferences.SharedPreferencesPigeonOptions

import support.WebViewErrors

import tasks.SuccessListener
import tasks.TaskSource

import video.VideoMessages
import video.VideoPlayerApiImpl

import webview.CallbackApiBase
import webview.CallbackProxyApi
import webview.ClientApiBase
import webview.ClientProxyApi
import webview.ProxyApiRegistrar

import java.util.ArrayList

import kotlin.math.pow

/**
 * Implements four unrelated callback interfaces so that one small object can be handed to any of
 * them; a mismatch between messageType, delegate and the callback invoked fails with a
 * ClassCastException at call time.
 */
class ApiMessageRouter(val messageType: Int, val delegate: Any) : ErrorCallback, MessageChannel.MessageHandler, TransferFunction, SuccessListener<Any?> {

    override fun onMessage(message: Any?, reply: Reply) {
        // Message types 0 through 7 and 11 have their own branches; every other value, including 8
        // to 10, falls to the Firebase branch.
        when (messageType) {
            11 -> {
            val api = delegate as CameraMessages.CameraApi
            var list: ArrayList<Any?>
            try {
                // The cast to CameraApiImpl sits inside the try, so a CameraApi of another class
                // comes back as a wrapped error reply rather than escaping onMessage.
                val session = (api as CameraApiImpl).session
                // When no recording is in progress nothing is paused, and the reply is still a
                // success with a null entry.
                if (session.recordingVideo) {
                    try {
                        // This CameraError is not an IllegalStateException, so it skips the inner
                        // catch and reaches the outer one, which wraps it like any other failure.
                        if (SdkInfo.sdkInt < Build.VERSION_CODES.N) throw CameraMessages.CameraError(
                            "videoRecordingFailed",
                            "pauseVideoRecording requires Android API +24.",
                            null
                        )
                        session.mediaRecorder.pause()
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException from pausing the recorder becomes a
                        // videoRecordingFailed CameraError that carries its message.
                        throw CameraMessages.CameraError("videoRecordingFailed", e.message, null)
                    }
                }
                list = ArrayList<Any?>().also { it.add(0, null) }
            } catch(t: Throwable) {
                list = CameraMessages.wrapError(t)
            }
            reply.send(list)
            }
            5 -> {
            // The certificate cast happens before the try, so a message that is not a list holding
            // an SslCertificate throws out of onMessage instead of producing an error reply.
            val certificate = (message as List<Any?>)[0] as SslCertificate
            var list: List<Any?>
            try {
                val validNotAfterDate = certificate.validNotAfterDate
                // A missing expiry date replies with a null entry; otherwise Date.time gives the
                // expiry as milliseconds since the Unix epoch.
                list = Lists.singleton(validNotAfterDate?.time)
            } catch(t: Throwable) {
                list = WebViewErrors.wrapError(t)
            }
            reply.send(list)
            }
            0 -> {
            val api = delegate as PathMessages.PathApi
            var list: ArrayList<Any?>
            try {
                // getExternalFilesDir can return null when shared storage is unavailable, and in
                // that case a null path is sent back as the result.
                val externalFilesDir = (api as PathProviderImpl).context.getExternalFilesDir(null)
                list = ArrayList<Any?>().also { it.add(0, externalFilesDir?.absolutePath) }
            } catch(t: Throwable) {
                list = PathMessages.wrapError(t)
            }
            reply.send(list)
            }
            1 -> {
            val api = delegate as PreferencesApi
            // Arguments arrive as a two-element list, with the key first and then the options;
            // both casts run before the try.
            val args = message as List<Any?>
            val key = args[0] as String
            val options = args[1] as SharedPreferencesPigeonOptions
            var list: List<Any?>
            try {
                list = Lists.singleton(api.getValue(key, options))
            } catch(t: Throwable) {
                list = PreferencesErrors.wrapError(t)
            }
            reply.send(list)
            }
            2 -> {
            val api = delegate as LauncherMessages.LauncherApi
            var list: ArrayList<Any?>
            try {
                val launcher = api as LauncherImpl
                // The reply does not wait for any receiver of this broadcast, because
                // sendBroadcast only queues it.
                val intent = Intent("close action")
                launcher.context.sendBroadcast(intent)
                list = ArrayList()
                list.add(0, null)
            } catch(t: Throwable) {
                list = LauncherMessages.wrapError(t)
            }
            reply.send(list)
            }
            3 -> {
                val api = delegate as VideoMessages.VideoPlayerApi
                var list: ArrayList<Any?>
                val args = message as ArrayList<Any?>
                // Both arguments are cast before the try and may be null; textureId is passed
                // unchanged to getPlayer.
                val textureId = args[0] as Long?
                val looping = args[1] as Boolean?
                try {
                    val player = (api as VideoPlayerApiImpl).getPlayer(textureId)
                    // A null looping flag throws here, inside the try, so it becomes an error
                    // reply. Repeat mode 2 while looping, 0 otherwise
                    val repeatMode = if (looping!!) 2 else 0
                    (player.player as PlayerImpl).setRepeatMode(repeatMode)
                    list = ArrayList()
                    list.add(0, null)
                } catch(t: Throwable) {
                    list = VideoMessages.wrapError(t)
                }
                reply.send(list)
            }
            4 -> {
            val api = delegate as CallbackApiBase
            // The identifier from the message becomes the key under which a new CallbackImpl
            // wrapping this proxy API is stored in the registrar's instance manager.
            val identifier = (message as List<Any?>)[0] as Long
            var list: List<Any?>
            try {
                val proxyApi = api as CallbackProxyApi
                val instanceManager = (proxyApi.registrar as ProxyApiRegistrar).instanceManager
                instanceManager.addInstance(identifier, CallbackProxyApi.CallbackImpl(proxyApi))
                list = Lists.singleton(null)
            } catch(t: Throwable) {
                list = WebViewErrors.wrapError(t)
            }
            reply.send(list)
            }
            6 -> {
            val args = message as List<Any?>
            val view = args[0] as WebView
            // A null client is passed straight to setWebViewClient.
            val client = args[1] as WebViewClient?
            var list: List<Any?>
            try {
                view.setWebViewClient(client)
                list = Lists.singleton(null)
            } catch(t: Throwable) {
                list = WebViewErrors.wrapError(t)
            }
            reply.send(list)
            }
            7 -> {
                val api = delegate as ClientApiBase
                val identifier = (message as List<Any?>)[0] as Long
                var list: List<Any?>
                try {
                    val proxyApi = api as ClientProxyApi
                    val instanceManager = (proxyApi.registrar as ProxyApiRegistrar).instanceManager
                    // Same registration as type 4, but it stores a ClientImpl; if the registrar is
                    // not a ProxyApiRegistrar, the failed cast becomes an error reply.
                    instanceManager.addInstance(identifier, ClientProxyApi.ClientImpl(proxyApi))
                    list = Lists.singleton(null)
                } catch(t: Throwable) {
                    list = WebViewErrors.wrapError(t)
                }
                reply.send(list)
            }
            else -> { // Handle Firebase
                // Nothing is sent from this method directly; the empty list and the reply are
                // handed to ListResult instead.
                val list = ArrayList<Any?>()
                val result = CoreMessages.CoreHostApi.ListResult(list, reply)
                val plugin = delegate as CorePluginImpl
                val taskSource = TaskSource<Any?>()
                // The TaskRunnable is queued on the shared cached thread pool rather than run
                // inline, and the same task source is given to forwardResult to connect its
                // completion with the result.
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(plugin, 6, taskSource))
                CorePluginImpl.forwardResult(taskSource, result)
            }
        }
    }

    /**
     * The result is cast to a nullable SubscriptionSync; syncIfNeeded runs only when the
     * delegate's f.b() check is true, and the !! means a null result at that point throws a
     * NullPointerException.
     */
    override fun onSuccess(result: Any?) {
        val sync = result as SubscriptionSync?
        if ((delegate as FirebaseMessaging).f.b()) {
            sync!!.syncIfNeeded()
        }
    }

    // Inverse of the curve: maps an encoded value back to a linear one
    override fun transfer(value: Double): Double = with(delegate as TransferCurve) {
        // Inputs at or above threshold * linearSlope take the power branch and the rest take the
        // linear one. With threshold 0.5 and linearSlope 2, an input of 0.6 is below 1.0, so with
        // linearOffset 0 it maps to 0.6 / 2 = 0.3. With gamma 2, scale 1 and both offsets 0, an
        // input of 4 maps to 4^(1/2) = 2.
        if (value >= threshold * linearSlope) ((value - powerOffset).pow(1.0 / gamma) - offset) / scale
        else (value - linearOffset) / linearSlope
    }

    override fun onError(message: String?) {
        val session = delegate as CameraSession
        // Reports to the session's pending result under the cameraAccess code, using the
        // callback's message, which may be null, as the description.
        session.messenger.reportError(session.pendingResult, "cameraAccess", message)
    }
}
