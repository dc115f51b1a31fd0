/*
 * Shows LivenessFragment as the whole window content of this activity.
 */
package ai.advance.liveness.sdk.activity;

import ai.advance.liveness.sdk.fragment.LivenessFragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the liveness detection screen.
 */
public class LivenessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, LivenessFragment.newInstance())
                    .commit();
        }
    }
}
