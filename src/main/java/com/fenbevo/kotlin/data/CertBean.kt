package com.fenbevo.kotlin.data

/**
 * One certification step and whether the user has completed it.
 */
class CertBean(var type: String = "", var isComplete: Boolean = false)
