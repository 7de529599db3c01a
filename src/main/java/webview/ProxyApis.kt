/*
 * Keeps web view proxy instances by numeric identifier. Both proxy APIs receive the same
 * registrar, so instances they create are found through its single InstanceManager.
 */
package webview

import android.webkit.WebViewClient

class InstanceManager {
    private val instances = HashMap<Long, Any>()

    fun addInstance(identifier: Long, instance: Any) {
        // Adding again under the same identifier replaces the earlier instance.
        instances[identifier] = instance
    }

    /**
     * Gives null for an identifier never added.
     */
    fun getInstance(identifier: Long) = instances[identifier]
}

class ProxyApiRegistrar {
    val instanceManager = InstanceManager()
}

abstract class CallbackApiBase(val registrar: Any)

abstract class ClientApiBase(val registrar: Any)

class CallbackProxyApi(registrar: ProxyApiRegistrar) : CallbackApiBase(registrar) {
    class CallbackImpl(val api: CallbackProxyApi)
}

class ClientProxyApi(registrar: ProxyApiRegistrar) : ClientApiBase(registrar) {
    class ClientImpl(val api: ClientProxyApi) : WebViewClient()
}
