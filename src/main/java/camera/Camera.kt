/*
 * Holds the camera delegate, its session state and error replies. A CameraError keeps its own code
 * and details. Any other throwable is reported with its class name as the code.
 */
package camera

import android.media.MediaRecorder
import android.os.Build
import channel.Reply
import helpers.Lists

object CameraMessages {
    interface CameraApi

    /**
     * details travels unchanged as the third entry of the error reply.
     */
    class CameraError(val code: String, override val message: String?, val details: Any?) : Exception(message)

    fun wrapError(t: Throwable) =
        if (t is CameraError) Lists.error(t.code, t.message, t.details) else Lists.wrapError(t)
}

class CameraApiImpl(val session: CameraSession) : CameraMessages.CameraApi

class CameraMessenger {
    /**
     * A null result sends nothing, so an error with no pending reply is dropped.
     */
    fun reportError(result: Reply?, code: String, message: String?) {
        result?.send(Lists.error(code, message))
    }
}

class CameraSession(val mediaRecorder: MediaRecorder) {
    var recordingVideo = false
    /**
     * Where a later error is sent; null means nobody is waiting.
     */
    var pendingResult: Reply? = null
    val messenger = CameraMessenger()
}

fun interface ErrorCallback {
    fun onError(message: String?)
}

object SdkInfo {
    /**
     * A getter rather than a stored value, so each read sees the current SDK_INT, including one a
     * test has changed.
     */
    val sdkInt get() = Build.VERSION.SDK_INT
}
