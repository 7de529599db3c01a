// Stand-in for Firebase Cloud Messaging's client, whose service can't be reached from here.
package com.google.firebase.messaging

import android.util.Log

/**
 * The library's client has no public constructor and is obtained through getInstance().
 */
class FirebaseMessaging(autoInitEnabled: Boolean) {
    class AutoInit(private val enabled: Boolean) {
        fun b() = enabled
    }

    val f = AutoInit(autoInitEnabled)

    fun h() {
        Log.d("FirebaseMessaging", "h() ran")
    }
}
