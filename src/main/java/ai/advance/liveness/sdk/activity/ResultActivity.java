/*
 * Displays the outcome of a liveness check, read from the launching Intent's boolean "success"
 * extra, which counts as failure when absent. onCreate inflates the layout and binds the views.
 * showResult then fills the views in, wires the retry button and plays a success or failure sound
 * once. The SoundPlayer created there is the only resource held, and onDestroy releases it.
 */
package ai.advance.liveness.sdk.activity;

import ai.advance.liveness.sdk.R;
import ai.advance.liveness.sdk.detection.SoundPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows result success or fail.
 */
public class ResultActivity extends AppCompatActivity {
    private ImageView resultImageView;
    private TextView resultTextView;
    private View tryAgainView;
    private View rootView;
    /**
     * Created only in showResult; onDestroy null-checks it in case the activity is destroyed
     * before that runs.
     */
    private SoundPlayer soundPlayer;
    private TextView failedTipTextView;

    private void bindViews() {
        resultImageView = findViewById(R.id.detection_result_image_view);
        resultTextView = findViewById(R.id.detection_result_text_view);
        tryAgainView = findViewById(R.id.try_again_view);
        rootView = findViewById(R.id.root_view_activity_result);
        failedTipTextView = findViewById(R.id.detection_failed_tip_text_view);
    }

    @SuppressWarnings("all")
    private void showResult() {

        int lightColor = getResources().getColor(R.color.liveness_color_light);
        int accentColor = getResources().getColor(R.color.liveness_accent);

        // If the light and accent colour resources resolve to the same value, the lighter camera
        // background is used; otherwise the normal one.
        rootView.setBackgroundColor(getResources().getColor(
                lightColor == accentColor ? R.color.liveness_camera_bg_light
                        : R.color.liveness_camera_bg));

        boolean success = getIntent().getBooleanExtra("success", false);

        // The extra tip is set only on failure; on success the view keeps the text the layout
        // gives it.
        if (!success) {
            failedTipTextView.setText(R.string.liveness_tip_detection_failed);
        }

        resultImageView.setImageResource(success ? R.drawable.icon_liveness_success
                : R.drawable.icon_liveness_fail);
        resultTextView.setText(success ? R.string.liveness_detection_success
                : R.string.liveness_detection_fail);

        // Retrying opens a fresh LivenessActivity and finishes this one, so back navigation cannot
        // return to this result.
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultActivity.this, LivenessActivity.class);
                startActivity(intent);
                finish();
            }
        });

        soundPlayer = new SoundPlayer(this);
        // Plays once: playDelayed is false, so no repeat is scheduled and the delay of 0 is
        // unused.
        soundPlayer.playRawResource(success ? R.raw.detection_success
                : R.raw.detection_failed, false, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        bindViews();
        showResult();
    }

    @Override
    protected void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }

        super.onDestroy();
    }
}
