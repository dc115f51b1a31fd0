/*
 * Stand-in for Anko's View.onClick (org.jetbrains.anko.sdk25.coroutines), which no registry here
 * serves: the handler runs on the main thread for each click.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/**
 * Unlike Anko, whose onClick also takes a coroutine context (UI by default) and launches the
 * handler there as a suspending lambda, this stub takes a plain lambda and calls it directly from
 * the click listener.
 */
fun View.onClick(handler: (View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
