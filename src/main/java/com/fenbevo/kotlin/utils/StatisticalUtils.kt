/*
 * Logs user events at info level.
 */
package com.fenbevo.kotlin.utils

import android.util.Log

/**
 * Records a user action for the statistics; here the record is the log line.
 */
object StatisticalUtils {

    fun onEvent(event: String, params: Map<String, String>?) {
        // Null params are logged as an empty map, {}.
        Log.i("StatisticalUtils", "event $event ${params ?: emptyMap<String, String>()}")
    }
}
