/*
 * Robolectric tests for the liveness flow. They cover LivenessActivity's fragment, the licence
 * alert, tip texts driven by synthetic camera frames, the DetectionFlow and SoundPlayer mappings,
 * and ResultActivity. Each test starts from the activity set up in startDetection, with every
 * MediaPlayer created along the way collected in players. Outcomes are read from the success extra
 * of the next started activity.
 */
package ai.advance.liveness;

import ai.advance.liveness.lib.Detector.DetectionType;
import ai.advance.liveness.sdk.R;
import ai.advance.liveness.sdk.activity.LivenessActivity;
import ai.advance.liveness.sdk.activity.ResultActivity;
import ai.advance.liveness.sdk.detection.DetectionFlow;
import ai.advance.liveness.sdk.detection.SoundPlayer;
import ai.advance.liveness.sdk.fragment.LivenessFragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.fbilqwih.ukahipfq.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {

    private LivenessActivity activity;
    /**
     * Filled by the create listener with each MediaPlayer, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private LivenessFragment fragment;

    @Before
    public void startDetection() throws Exception {
        Launcher.addDevice();
        // Set before the activity is built, so players created during setup are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Robolectric.buildActivity(LivenessActivity.class).setup().get();
        // The fragment sits in android.R.id.content, and later tests call its callbacks directly.
        fragment = (LivenessFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Launcher.holdUpright();
        Launcher.deliverCameraHost(activity.getWindow().getDecorView());
        Launcher.settle();
    }

    private String tip() {
        return ((TextView) activity.findViewById(R.id.tip_text_view)).getText().toString();
    }

    /**
     * Overwrites only the first 640 × 480 bytes. When flat, every byte gets brightness. Otherwise
     * each row ramps from brightness − 10 to brightness + 9: for 128, column 0 gets 118 and column
     * 639 gets 118 + 639·20/640 = 137. Values above 127 wrap when cast to byte but keep their low
     * eight bits.
     */
    private void frame(int brightness, boolean flat) {
        byte[] frame = Launcher.frame(640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (flat ? brightness : brightness - 10 + (i % 640) * 20 / 640);
        }
        fragment.onPreviewFrame(frame, null);
        Launcher.settle();
    }

    /**
     * Fails unless the next started activity is ResultActivity. If nothing was started,
     * getComponent is called on null and throws.
     */
    private Intent nextResult() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void licenceRefusalAlertLeadsToFailedResult() {
        // With no licence answer yet, the fragment shows an alert, and its positive button must
        // lead to a failed result and finish the activity. getBooleanExtra defaults to true, so a
        // missing extra also fails the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertFalse(nextResult().getBooleanExtra("success", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLicenceAnswerAfterLeavingIsIgnored() {
        // The fragment is removed first and a refusal arrives afterwards. The test has no assert
        // and passes as long as handling the late answer throws nothing.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        fragment.onInitResult(false, "Licence", "late");
        Launcher.settle();
    }

    @Test
    public void behindTheLicenceTipsFollowTheFramesUntilTheActionEnds() {
        // A successful licence answer lets frames drive the tips: a flat frame shows no face, a
        // dim ramp shows weak light, a bright ramp shows too much light, and a mid ramp starts the
        // blink action.
        fragment.onInitResult(true, null, null);
        Launcher.settle();
        frame(128, true);
        assertEquals(activity.getString(R.string.liveness_no_people_face), tip());
        frame(20, false);
        assertEquals(activity.getString(R.string.liveness_weak_light), tip());
        frame(240, false);
        assertEquals(activity.getString(R.string.liveness_too_light), tip());
        frame(100, false);
        assertEquals(activity.getString(R.string.liveness_blink), tip());
        assertTrue(((ImageView) activity.findViewById(R.id.tip_image_view)).getDrawable() instanceof AnimationDrawable);
        // The regex accepts 9s or 10s, allowing one tick of the countdown.
        assertTrue(((TextView) activity.findViewById(R.id.timer_text_view_camera_activity)).getText().toString().matches("(9|10)s"));

        frame(160, false);
        // Without a licence the engine's result is never a success.
        assertFalse(nextResult().getBooleanExtra("success", true));
    }

    @Test
    public void firstSuccessStartsTheActionAndTheNextIsDone() {
        // onDetectionSuccess returns the next action. The first call returns BLINK, with its
        // animation running and, after settling, the first collected player playing; the second
        // call returns DONE.
        assertEquals(DetectionType.BLINK, fragment.onDetectionSuccess(null));
        ImageView tipImage = activity.findViewById(R.id.tip_image_view);
        assertTrue(((AnimationDrawable) tipImage.getDrawable()).isRunning());
        Launcher.settle();
        assertTrue(players.get(0).isPlaying());
        assertEquals(DetectionType.DONE, fragment.onDetectionSuccess(null));
    }

    @Test
    public void everyTypeHasItsTipAnimationAndSound() {
        // chooseTypes picks only BLINK here. getAnimation returns the same object each time for a
        // given type and a different object for each type, and SoundPlayer maps DONE to −1.
        DetectionFlow flow = new DetectionFlow(activity);
        flow.chooseTypes();
        assertEquals(Arrays.asList(DetectionType.BLINK), flow.detectionTypes);
        assertEquals(activity.getString(R.string.liveness_pos_raw), flow.getTipText(DetectionType.POS_YAW));
        assertEquals(activity.getString(R.string.liveness_mouse), flow.getTipText(DetectionType.MOUTH));
        assertTrue(flow.getAnimation(DetectionType.MOUTH) == flow.getAnimation(DetectionType.MOUTH));
        assertTrue(flow.getAnimation(DetectionType.MOUTH) != flow.getAnimation(DetectionType.POS_YAW));
        assertEquals(R.raw.action_turn_head, SoundPlayer.getActionResId(DetectionType.POS_YAW));
        assertEquals(R.raw.action_open_mouth, SoundPlayer.getActionResId(DetectionType.MOUTH));
        assertEquals(R.raw.action_blink, SoundPlayer.getActionResId(DetectionType.BLINK));
        assertEquals(-1, SoundPlayer.getActionResId(DetectionType.DONE));
    }

    @Test
    public void resultScreenShowsSuccessOrFailureAndTriesAgain() {
        // Runs the same checks on separate ResultActivity instances for a success extra and a
        // failure extra. Try again must start LivenessActivity and finish the result screen.
        for (boolean success : new boolean[]{true, false}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("success", success);
            ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
            ImageView icon = result.findViewById(R.id.detection_result_image_view);
            assertEquals(success ? R.drawable.icon_liveness_success : R.drawable.icon_liveness_fail,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(result.getString(success ? R.string.liveness_detection_success : R.string.liveness_detection_fail),
                    ((TextView) result.findViewById(R.id.detection_result_text_view)).getText().toString());
            result.findViewById(R.id.try_again_view).performClick();
            assertEquals(LivenessActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
            assertTrue(result.isFinishing());
        }
    }
}
