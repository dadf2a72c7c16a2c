// Stand-in for Timber (served only as an AAR): debug lines go to the Android log.
package timber.log

import android.util.Log

object Timber {
    fun d(message: String) {
        // Always logs under a fixed tag, unlike Timber, which drops messages until a tree is
        // planted.
        Log.d("Timber", message)
    }
}
