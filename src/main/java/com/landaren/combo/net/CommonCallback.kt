package com.landaren.combo.net

/**
 * One shared, stateless instance, so any number of requests can pass it; errors are dropped too.
 */
object CommonCallback {
    /** Ignores the answer. */
    @JvmField
    val EMPTY = object : ICallback<String> {
        override fun onSuccess(response: String) {}

        override fun onError(e: Exception) {}
    }
}
