/*
 * Tests the router callbacks directly, without channels. Each test builds a router with a job
 * number and a target, calls one listener method on it, then checks a log count or a shared
 * record. ShadowLog counts the log lines written under a tag, and the messaging records live in
 * global objects.
 */
package app.pigeon.handlers

import android.content.Intent
import android.graphics.ColorSpace
import android.media.MediaRecorder
import camera.CameraSession
import channel.Reply
import color.TransferCurve
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.stripe.android.view.StripeEditText
import com.stripe.android.view.n_2
import messagingsupport.IntentTracker
import messagingsupport.SubscriptionSync
import messagingsupport.ValueConsumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import results.ResultHolder

@RunWith(RobolectricTestRunner::class)
class ListenerJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).size

    @Test
    fun postalCodeRunsOnlyWhileEnabled() {
        // d() on the StripeEditText logs under "StripeEditText", so the log count shows whether
        // the router called it.
        val form = n_2(StripeEditText(app))
        WebMessageRouter(0, form).a("12345")
        assertEquals(1, logs("StripeEditText"))
        // Once the field is disabled, the second call must leave the count at 1.
        form.k.isEnabled = false
        WebMessageRouter(0, form).a("12345")
        assertEquals(1, logs("StripeEditText"))
    }

    @Test
    fun transferCurveAndItsInverse() {
        // Gamma 2, threshold 0.5, slope 1 and every offset 0.
        val curve = TransferCurve(1.0, 0.0, 1.0, 0.5, 0.0, 0.0, 2.0)
        // 0.9 is above the threshold, so squaring is expected: 0.9 × 0.9 = 0.81. 0.2 lies below it
        // and stays 0.2 on the slope-1 line.
        assertEquals(0.81, WebMessageRouter(0, curve).transfer(0.9), 1e-9)
        assertEquals(0.2, WebMessageRouter(0, curve).transfer(0.2), 1e-9)
        // The Api router is checked as the inverse: 0.81 gives back its square root 0.9, and 0.2
        // is unchanged.
        assertEquals(0.9, ApiMessageRouter(0, curve).transfer(0.81), 1e-9)
        assertEquals(0.2, ApiMessageRouter(0, curve).transfer(0.2), 1e-9)
    }

    @Test
    fun rgbTransferUsesItsOwnOetf() {
        val srgb = ColorSpace.get(ColorSpace.Named.SRGB) as ColorSpace.Rgb
        // 0.735357 is sRGB's encoding of 0.5: 1.055 × 0.5^(1/2.4) − 0.055.
        assertEquals(0.735357, WebMessageRouter(7, srgb).transfer(0.5), 1e-6)
    }

    @Test
    fun webOnSuccessConsumesTheHoldersValue() {
        val router = WebMessageRouter(0, FirebaseMessaging(true))
        router.onSuccess(ResultHolder("token"))
        assertEquals("token", ValueConsumer.value)
        assertEquals(1, logs("FirebaseMessaging"))
        // ValueConsumer is global, so it is set to a known value to show that a null result leaves
        // it alone and calls no h().
        ValueConsumer.accept("before")
        router.onSuccess(null)
        assertEquals("before", ValueConsumer.value)
        assertEquals(1, logs("FirebaseMessaging"))
    }

    @Test
    fun onCompleteFinishesTheIntent() {
        val intent = Intent("done")
        WebMessageRouter(0, intent).onComplete(object : Task<Any?>() {})
        // IntentTracker is global and keeps every intent from earlier tests, so the check uses the
        // last entry.
        assertSame(intent, IntentTracker.finished.last())
    }

    @Test
    fun apiOnSuccessSyncsOnlyWithAutoInit() {
        val on = SubscriptionSync(mutableListOf("news"))
        ApiMessageRouter(0, FirebaseMessaging(true)).onSuccess(on)
        assertEquals(listOf("news"), on.synced)
        val off = SubscriptionSync(mutableListOf("news"))
        // With auto-init off, the pending topic must stay unsynced.
        ApiMessageRouter(0, FirebaseMessaging(false)).onSuccess(off)
        assertEquals(listOf<String>(), off.synced)
    }

    @Test
    fun onErrorReportsCameraAccessToThePendingResult() {
        val session = CameraSession(MediaRecorder(app))
        var answer: Any? = null
        session.pendingResult = Reply { answer = it }
        ApiMessageRouter(0, session).onError("denied")
        // The reply has the [code, message, details] shape from Lists.error, with null details.
        assertEquals(listOf("cameraAccess", "denied", null), answer)
    }
}
