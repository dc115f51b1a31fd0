/*
 * Landscape back-camera capture that crops one region from the latest preview frame. The region is
 * 1030x670 at 320,220 in 1640x1080 design coordinates.
 */
package ai.advance.pq.activity;

import ai.advance.pq.R;
import ai.advance.pq.activity.core.LandscapeCameraActivity;
import ai.advance.pq.capture.BitmapUtils;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;

public class OCRActivity extends LandscapeCameraActivity {

    @Override
    public void collectBitmaps(ArrayList<Bitmap> bitmaps) {
        if (previewFrame != null) {
            // With scale factor 1.2 the region grows to 1236x804 design units, 103 and 67 units on
            // each side, before it is mapped to preview pixels.
            int[] rect = calcCropRect(320, 220, 1030, 670, getScaleFactor());
            bitmaps.add(BitmapUtils.cropFrameByRect(previewFrame, rect, isFrontCamera(), isPortrait()));
        }
    }

    @Override
    public int getMaskImageRes() {
        return R.drawable.advance_ic_ocr;
    }

    @Override
    public float getDesignWidth() {
        return 1640f;
    }

    @Override
    public float getDesignHeight() {
        return 1080f;
    }

    @Override
    public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public int getTipTextRes() {
        return R.string.advance_tip_ocr;
    }
}
