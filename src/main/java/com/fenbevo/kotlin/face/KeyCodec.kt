/*
 * Turns Base64 key text into bytes; one shared instance is kept in the companion.
 */
package com.fenbevo.kotlin.face

import android.util.Base64

/**
 * Decodes the Base64 text the server sends keys in.
 */
class KeyCodec {

    fun decode(text: String?): ByteArray = Base64.decode(text, Base64.DEFAULT)

    companion object {
        val instance = KeyCodec()
    }
}
