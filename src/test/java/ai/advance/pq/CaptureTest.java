/*
 * Robolectric tests for the capture screens: OCR, backup OCR, ID holding and face comparison. Each
 * test starts an activity, hands its window to Launcher, takes a photo by clicking, and checks
 * what lands in BitmapCache, the activity result or a written file. Two tests check the crop and
 * display-orientation arithmetic. Tests run in landscape unless they say otherwise.
 */
package ai.advance.pq;

import ai.advance.pq.activity.BackupOCRActivity;
import ai.advance.pq.activity.FaceComparisonActivity;
import ai.advance.pq.activity.IDHoldingActivity;
import ai.advance.pq.activity.OCRActivity;
import ai.advance.pq.activity.core.BaseCameraActivity;
import ai.advance.pq.capture.BitmapCache;
import ai.advance.pq.capture.CameraController;
import ai.advance.pqlib.entity.BitmapEntity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.fbilqwih.ukahipfq.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CaptureTest {

    @Before
    public void device() {
        // The cache is emptied before each test, so counts such as 1 and 2 include only that
        // test's captures.
        Launcher.addDevice();
        BitmapCache.clear();
    }

    /**
     * Builds and sets up the activity (a null intent is allowed), then passes its decor view to
     * Launcher before any click.
     */
    private static <T extends BaseCameraActivity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.deliverCameraHost(activity.getWindow().getDecorView());
        return activity;
    }

    private static void takePhoto(BaseCameraActivity activity, View takePhoto, View confirm) {
        takePhoto.performClick();
        // Settles at most 100 times, stopping once confirm is visible. It does not fail when the
        // limit is reached, so callers that care assert visibility themselves.
        for (int i = 0; i < 100 && confirm.getVisibility() != View.VISIBLE; i++) {
            Launcher.settle();
        }
    }

    private static void takeAndConfirm(BaseCameraActivity activity, int takePhoto, int confirm) {
        takePhoto(activity, activity.findViewById(takePhoto), activity.findViewById(confirm));
        // Confirm is clicked without checking that it became visible.
        activity.findViewById(confirm).performClick();
    }

    private static boolean isPng(byte[] bytes) {
        // Checks the first four bytes of the PNG signature: 0x89 followed by P, N and G.
        return bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    @Test
    public void ocrConfirmCachesOneScaledPngAndReturnsOk() throws Exception {
        // In landscape OCR, confirming must cache exactly one landscape PNG with a short side of
        // 150, set RESULT_OK and finish.
        OCRActivity activity = start(OCRActivity.class, null);
        View confirm = activity.findViewById(R.id.landscape_confirm_view);
        takePhoto(activity, activity.findViewById(R.id.landscap_take_photo_view), confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();

        assertEquals(1, BitmapCache.getEntities().size());
        BitmapEntity entity = BitmapCache.getEntities().get(0);
        assertEquals(150, Math.min(entity.width, entity.height));
        assertTrue(entity.width > entity.height);
        assertTrue(isPng(entity.bitmapBytes));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDiscardsThePhotoThenCancels() throws Exception {
        OCRActivity activity = start(OCRActivity.class, null);
        View takePhoto = activity.findViewById(R.id.landscap_take_photo_view);
        View confirm = activity.findViewById(R.id.landscape_confirm_view);
        takePhoto(activity, takePhoto, confirm);

        // The first back only drops the taken photo, showing take-photo again and hiding confirm.
        // The second back, with no photo left, cancels and finishes.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, takePhoto.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropRectMapsTheMaskOntoThePreviewAndShiftsForTheFrontCamera() throws Exception {
        OCRActivity activity = start(OCRActivity.class, null);
        // Uses the same mask rectangle and a scale of 1 before and after switching to the front
        // camera. After the switch only element 0 is checked, and it must be negative.
        int[] back = activity.calcCropRect(0, 0, 1640, 1080, 1f);
        assertEquals(0, back[0]);
        assertEquals(480, back[3]);
        // The mask is wider than the preview, so the mapped width passes the frame's 640.
        assertTrue(back[2] > 640);
        assertEquals(640, back[4]);
        activity.findViewById(R.id.landscap_transform_camera_view).performClick();
        assertTrue(activity.calcCropRect(0, 0, 1640, 1080, 1f)[0] < 0);
    }

    @Test
    public void switchingCameraKeepsOneFocusLoopAndSurvivesAMissingCamera() throws Exception {
        OCRActivity activity = start(OCRActivity.class, null);
        View switchCamera = activity.findViewById(R.id.landscap_transform_camera_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        switchCamera.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The focus planned before the switch is dropped; the new camera focuses 1300 ms after it.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // After 400 + 900 = 1300 ms from the switch, the new camera must have asked for focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // With the cameras gone the switch opens none, and a second switch tries again.
        ShadowCamera.clearCameraInfo();
        switchCamera.performClick();
        switchCamera.performClick();
        // Passing means both switches returned without finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backupOcrWritesTheFirstCropAsPng() throws Exception {
        // The target file lives in the app cache dir and is passed in through createIntent.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ocr.png");
        BackupOCRActivity activity = start(BackupOCRActivity.class,
                BackupOCRActivity.createIntent(RuntimeEnvironment.getApplication(), file.getPath()));
        // There is no confirm click, so the file must already hold a PNG once confirm shows or 100
        // settles have passed.
        takePhoto(activity, activity.findViewById(R.id.landscap_take_photo_view), activity.findViewById(R.id.landscape_confirm_view));
        assertTrue(isPng(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void idHoldingCachesFaceThenCard() throws Exception {
        IDHoldingActivity activity = start(IDHoldingActivity.class, null);
        assertTrue(activity.isFrontCamera());
        // One take and confirm must cache two entities, the face first and the card second.
        takeAndConfirm(activity, R.id.landscap_take_photo_view, R.id.landscape_confirm_view);

        ArrayList<BitmapEntity> entities = BitmapCache.getEntities();
        assertEquals(2, entities.size());
        // The face region is taller than wide, the card region wider than tall.
        assertTrue(entities.get(0).height > entities.get(0).width);
        assertTrue(entities.get(1).width > entities.get(1).height);
    }

    @Test
    @Config(qualifiers = "port")
    public void faceComparisonCropsTheCentreUpright() throws Exception {
        // Overrides the class's landscape qualifier with portrait and uses the portrait views. The
        // centre crop must come out upright at exactly 150 × 200.
        FaceComparisonActivity activity = start(FaceComparisonActivity.class, null);
        assertTrue(activity.isFrontCamera());
        takeAndConfirm(activity, R.id.portrait_take_photo_view, R.id.portrait_confirm_view);

        assertEquals(1, BitmapCache.getEntities().size());
        BitmapEntity entity = BitmapCache.getEntities().get(0);
        assertEquals(150, entity.width);
        assertEquals(200, entity.height);
    }

    @Test
    public void displayOrientationFollowsFacingAndRotation() {
        CameraController controller = new CameraController();
        controller.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Each check builds a fresh activity so the current qualifiers apply. The back camera
        // gives 0 in landscape and 90 after the switch to portrait, and the front camera also
        // gives 90 in portrait.
        assertEquals(0, controller.calcDisplayOrientation(Robolectric.buildActivity(Activity.class).setup().get()));
        RuntimeEnvironment.setQualifiers("port");
        assertEquals(90, controller.calcDisplayOrientation(Robolectric.buildActivity(Activity.class).setup().get()));
        controller.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        assertEquals(90, controller.calcDisplayOrientation(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}
