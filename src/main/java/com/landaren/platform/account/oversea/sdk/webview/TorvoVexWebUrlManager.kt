package com.landaren.platform.account.oversea.sdk.webview

class TorvoVexWebUrlManager {
    companion object {
        /**
         * Builds a new instance reflectively on every call, so the class needs an accessible
         * no-argument constructor.
         */
        fun <T> get(webUrl: Class<T>): T {
            return webUrl.newInstance()
        }
    }
}
