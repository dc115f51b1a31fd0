/*
 * Decrypts bytes sent by the server with 3DES under a fixed built-in key.
 */
package com.fenbevo.kotlin.face

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the SDK keys the server sends, 3DES (ECB, PKCS5 padding) under the app's key.
 */
object ThreeDes {

    private val KEY = "fenbevo-display-keys-3de".toByteArray(Charsets.UTF_8)

    fun decrypt(data: ByteArray): ByteArray {
        // A new Cipher on each call shares no state between callers. Input of the wrong length or
        // with bad padding makes doFinal throw.
        val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY, "DESede"))
        return cipher.doFinal(data)
    }
}
