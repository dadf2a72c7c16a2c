/*
 * Other modules reach this through ComboInternal.uaInternal, and the outcome arrives either as an
 * agree or as a refusal with a code and message.
 */
package com.landaren.combo.interf

/** The user agreement module's internal interface (key `user_agreement`). */
interface IUAInternal {
    /** Shows the agreement to the signed-in user ([json]: token, uid, guest). */
    fun showWithToken(json: String, callback: IShowCallback)

    interface IShowCallback {
        fun onAgree()
        fun onRefuse(code: Int, msg: String)
    }
}
