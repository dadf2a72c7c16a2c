/*
 * Each constant carries the lowercase text handed to the game.
 */
package com.torvinor.module.headset.bluetooth

/** The audio output types sent to the game. */
enum class HeadSetType(val type: String) {
    SPEAKER("speaker"),
    HEAD_PHONES("headphones")
}
