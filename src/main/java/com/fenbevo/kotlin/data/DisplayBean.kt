package com.fenbevo.kotlin.data

import java.io.Serializable

/**
 * Display data from the server: the hotline number and the picture-quality SDK keys, each
 * ThreeDes-encrypted and Base64-encoded.
 */
class DisplayBean(
        var customerMobile: String = "",
        var advancePictureQualityAccessKey: String? = null,
        var advancePictureQualitySecretKey: String? = null
) : Serializable
