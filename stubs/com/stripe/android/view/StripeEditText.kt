// Stand-in for the payment SDK's text field and card form.
package com.stripe.android.view

import android.content.Context
import android.util.Log
import android.widget.EditText

class StripeEditText(context: Context) : EditText(context) {
    interface a_2 {
        fun a(text: String)
    }

    fun d() {
        Log.d("StripeEditText", "d() ran")
    }
}

/** The card form; k is its postal code field. */
class n_2(val k: StripeEditText)
