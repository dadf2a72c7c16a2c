/*
 * A plain Exception subclass that takes only a message.
 */
package com.dalvivex.sdk.platform.common

class OSException(message: String) : Exception(message)
