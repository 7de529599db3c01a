/*
 * Routes host-side calls, a text callback, task callbacks and a color transfer function through
 * one object whose message type is fixed at construction and whose delegate is cast to whatever
 * each path expects. onMessage picks a branch by that type, reads arguments from the incoming list
 * and performs one video, path, preferences, certificate or web settings operation inside a try.
 * It replies with the result at index 0 or with a wrapped error. The same message type also
 * selects the transfer behaviour, so a type 7 instance uses the color space OETF in transfer and
 * the user agent branch in onMessage.
 */
package app.pigeon.handlers

import android.content.Intent
import android.graphics.ColorSpace
import android.net.http.SslCertificate
import android.os.Build
import android.util.Log
import android.webkit.WebSettings

import channel.MessageChannel
import channel.Reply

import color.TransferCurve
import color.TransferFunction

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.stripe.android.view.StripeEditText
import com.stripe.android.view.n_2

import errors.PreferencesErrors

import helpers.Lists

import media.PlayerImpl

import messagingsupport.IntentTracker
import messagingsupport.ValueConsumer

import playback.PlaybackSettings

import preferences.PreferencesApi
import preferences.SharedPreferencesPigeonOptions

import results.ResultHolder

import support.WebViewErrors

import tasks.CompleteListener
import tasks.SuccessListener

import video.VideoMessages
import video.VideoPlayerApiImpl

import java.security.cert.X509Certificate
import java.util.ArrayList

import kotlin.math.pow

class WebMessageRouter(val messageType: Int, val delegate: Any) :
    StripeEditText.a_2, SuccessListener<Any?>, MessageChannel.MessageHandler, TransferFunction, CompleteListener<Any?> {

    override fun a(text: String) {
        // The incoming text is ignored; d() is called on the delegate's k only while k is enabled.
        val view = delegate as n_2
        val postalCode = view.k
        if (postalCode.isEnabled) postalCode.d()
    }

    override fun onMessage(message: Any?, reply: Reply) {
        // Types 0 to 3 have their own branches; every other value sets the user agent.
        when (messageType) {
            2-> {
            val api = delegate as VideoMessages.VideoPlayerApi
            var list: ArrayList<Any?>
            val args = message as ArrayList<*>
            // Both arguments are nullable. The speed !! and its toFloat sit inside the try, so a
            // missing speed becomes an error reply; a speed of 1.5 becomes PlaybackSettings(1.5f).
            val textureId = args[0] as Long?
            val speed = args[1] as Double?
            try {
                val player = (api as VideoPlayerApiImpl).getPlayer(textureId)
                val playbackSettings = PlaybackSettings(speed!!.toFloat())
                (player.player as PlayerImpl).setPlaybackSettings(playbackSettings)
                list = ArrayList<Any?>().also { it.add(0, null) }
            } catch(t: Throwable) {
                list = VideoMessages.wrapError(t)
            }

            reply.send(list)
            }
            0 -> {
            val api = delegate as PathMessages.PathApi
            var list: ArrayList<Any?>
            val args = message as ArrayList<*>
            // A null directory type is passed unchanged to getExternalStoragePaths, whose returned
            // value is the single reply entry.
            val directory = args[0] as PathMessages.DirectoryType?
            try {
                list = ArrayList<Any?>().also { it.add(0, (api as PathProviderImpl).getExternalStoragePaths(directory)) }
            } catch(t: Throwable) {
                list = PathMessages.wrapError(t)
            }
            reply.send(list)
            }
            1 -> {
            val api = delegate as PreferencesApi
            val args = message as List<Any?>
            val key = args[0] as String
            val options = args[1] as SharedPreferencesPigeonOptions
            var list: List<Any?>
            try {
                // Uses the same two-argument layout as a preference lookup, but the value comes
                // from readValue.
                list = Lists.singleton(api.readValue(key, options))
            } catch(t: Throwable) {
                list = PreferencesErrors.wrapError(t)
            }
            reply.send(list)
            }
            3 -> {
            val certificate = (message as List<Any?>)[0] as SslCertificate
            var list: List<Any?>
            try {
                val x509Certificate: X509Certificate?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    x509Certificate = certificate.x509Certificate
                } else {
                    Log.d("SslCertificateProxyApi",
                     "SslCertificate.getX509Certificate requires Build.VERSION_CODES.Q."
                    )
                    x509Certificate = null
                }
                list = Lists.singleton(x509Certificate)
            } catch (t: Throwable) {
                list = WebViewErrors.wrapError(t)
            }
            reply.send(list)
            }
            else -> {
                val args = message as List<Any?>
                val settings = args[0] as WebSettings
                // A null user agent is passed straight to the setter.
                val userAgent = args[1] as String?
                var list: List<Any?>
                try {
                    settings.userAgentString = userAgent
                    list = Lists.singleton(null)
                } catch(t: Throwable) {
                    list = WebViewErrors.wrapError(t)
                }
                reply.send(list)
            }
        }
    }

    // Type 7 wraps an RGB color space and uses its own OETF
    override fun transfer(value: Double): Double = when (messageType) {
        // ColorSpace.Rgb exists only from API level 26, so this branch relies on that level.
        7 -> (delegate as ColorSpace.Rgb).oetf.applyAsDouble(value)
        else -> with(delegate as TransferCurve) {
            // Inputs at or above threshold take the power branch. With threshold 0.5, linearSlope
            // 2 and linearOffset 0, an input of 0.25 gives 0.5. With scale 1, offset 0, gamma 2
            // and powerOffset 0, an input of 2 gives 4.
            if (value >= threshold) (scale * value + offset).pow(gamma) + powerOffset
            else linearSlope * value + linearOffset
        }
    }

    override fun onSuccess(result: Any?) {
        val holder = result as ResultHolder?
        val messaging = delegate as FirebaseMessaging
        // A null holder skips both steps; otherwise its value goes to ValueConsumer.accept before
        // h() is called on the messaging delegate.
        if (holder != null) {
            ValueConsumer.accept(holder.value)
            messaging.h()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // The task is never inspected, so the delegate Intent is passed to IntentTracker.finish on
        // every completion, whatever the outcome.
        IntentTracker.finish(delegate as Intent)
    }
}
