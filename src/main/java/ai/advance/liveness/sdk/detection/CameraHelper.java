/*
 * Opens the front camera, picks the preview size whose pixel count is nearest 640x480, and turns
 * the display to match the current screen rotation. openCamera must succeed before
 * getPreviewLayoutParams or getPreviewSize is used, because both read the size it stores.
 * releaseCamera hands the camera back through the inherited release.
 */
package ai.advance.liveness.sdk.detection;

import ai.advance.pq.capture.CameraController;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.util.List;

/**
 * Opens the front camera for detection and sizes its preview to the screen width.
 */
public class CameraHelper extends CameraController {

    private Camera.Size previewSize;

    private int screenWidth;

    /**
     * Opens the front camera in portrait with the supported preview size closest to 640x480.
     * Returns null when no camera can be opened.
     */
    public Camera openCamera(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // cameraId and camera are inherited fields, also used by release and
        // calcDisplayOrientation.
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            previewSize = closestSize(parameters.getSupportedPreviewSizes(), 640 * 480);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(calcDisplayOrientation(activity));
        } catch (Exception e) {
            // Releases a camera that opened but could not be set up, and clears the field.
            release();
        }
        return camera;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int area) {
        // An empty list throws here, and openCamera's catch then releases the camera. When two
        // sizes tie, the earlier one is kept.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // For 1280x720 and 320x240, the differences from 307200 are 614400 and 230400, so
            // 320x240 wins.
            if (Math.abs(size.width * size.height - area) < Math.abs(best.width * best.height - area)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The portrait preview fills the screen width; its height keeps the frame's aspect ratio.
     */
    public ViewGroup.LayoutParams getPreviewLayoutParams() {
        // Width and height swap because the frame is landscape and the view is portrait. A 1080 px
        // screen and a 640x480 preview give 1080*640/480 = 1440 px tall.
        int height = (int) ((float) screenWidth * previewSize.width / previewSize.height);
        return new ViewGroup.LayoutParams(screenWidth, height);
    }

    @Override
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void releaseCamera() {
        release();
    }
}
