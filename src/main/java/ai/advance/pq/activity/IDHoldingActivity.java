/*
 * Landscape front-camera capture that crops two regions from the same preview frame. The regions
 * are given in 1641x1080 design coordinates and are always added in the same order.
 */
package ai.advance.pq.activity;

import ai.advance.pq.R;
import ai.advance.pq.activity.core.LandscapeCameraActivity;
import ai.advance.pq.capture.BitmapUtils;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;

public class IDHoldingActivity extends LandscapeCameraActivity {

    @Override
    public void collectBitmaps(ArrayList<Bitmap> bitmaps) {
        if (previewFrame != null) {
            // The design x origin depends on the current facing, which the switch button can
            // change. Both crops read the same frame reference.
            int[] rect1 = calcCropRect(cameraController.isFrontCamera() ? 490 : 713, 202, 436, 541, getScaleFactor());
            Bitmap bitmap1 = BitmapUtils.cropFrameByRect(previewFrame, rect1, isFrontCamera(), isPortrait());
            int[] rect2 = calcCropRect(cameraController.isFrontCamera() ? 932 : 344, 592, 328, 260, getScaleFactor());
            Bitmap bitmap2 = BitmapUtils.cropFrameByRect(previewFrame, rect2, isFrontCamera(), isPortrait());
            bitmaps.add(bitmap1);
            bitmaps.add(bitmap2);
        }
    }

    @Override
    public int getMaskImageRes() {
        return R.drawable.advance_ic_id_holding;
    }

    @Override
    public float getDesignWidth() {
        return 1641f;
    }

    @Override
    public float getDesignHeight() {
        return 1080f;
    }

    @Override
    public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getTipTextRes() {
        return R.string.advance_tip_id_holding;
    }
}
