/*
 * Fills the whole content area with one AdvanceIdentityFragment.
 */
package com.fenbevo.kotlin.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.fenbevo.kotlin.fragment.certfication.AdvanceIdentityFragment

/**
 * Hosts the identity step (KTP photo).
 */
class IdentityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only runs on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, AdvanceIdentityFragment())
                    .commit()
        }
    }
}
