/*
 * Front-camera portrait capture of one centred region of the preview frame. It uses the portrait
 * layout ids and a 720x864 design ratio for the mask.
 */
package ai.advance.pq.activity;

import ai.advance.pq.R;
import ai.advance.pq.activity.core.BaseCameraActivity;
import ai.advance.pq.capture.BitmapUtils;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;

/**
 * 人脸比对
 */

public class FaceComparisonActivity extends BaseCameraActivity {

    @Override
    public float getDesignWidth() {
        return 720f;
    }

    @Override
    public float getDesignHeight() {
        return 864f;
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getConfirmViewRes() {
        return R.id.portrait_confirm_view;
    }

    @Override
    public int getTipViewRes() {
        return R.id.portrait_tip_view;
    }

    @Override
    public int getTipTextRes() {
        return R.string.advance_tip_face_comparison;
    }

    @Override
    public int getBottomBarLayoutRes() {
        return R.id.portrait_bottom_bar_layout;
    }

    @Override
    public int getMaskViewRes() {
        return R.id.portrait_mask_view;
    }

    @Override
    public int getTextureViewRes() {
        return R.id.portrait_texture_view;
    }

    @Override
    public int getCancelViewRes() {
        return R.id.portrait_cancel_view;
    }

    @Override
    public int getSwitchCameraViewRes() {
        return R.id.portrait_transform_camera_view;
    }

    @Override
    public int getTakePhotoViewRes() {
        return R.id.portrait_take_photo_view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.advance_activity_portrait;
    }

    @Override
    public int getMaskImageRes() {
        return R.drawable.advance_mask_face_comparison;
    }

    @Override
    public void collectBitmaps(ArrayList<Bitmap> bitmaps) {
        // No bitmap is added before the first preview frame arrives, so the screen then shows the
        // shutter again instead of the confirm view.
        if (previewFrame != null) {
            bitmaps.add(cropFaceBitmap());
        }
    }

    public Bitmap cropFaceBitmap() {
        Camera.Size size = cameraController.getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        float scaleFactor = getScaleFactor() - 1f;
        // The region is centred: half the preview in each direction, enlarged by the scale factor
        // minus 1. With the default 1.2 that is 0.2, so the crop starts at about 0.15 of the width
        // and spans about 0.7. A 640x480 preview gives roughly 96,72 with a size of 448x336.
        int cropX = (int) (width * (0.25 - scaleFactor / 2));
        int cropY = (int) (height * (0.25 - scaleFactor / 2));
        int cropWidth = (int) (width * (0.5 + scaleFactor));
        int cropHeight = (int) (height * (0.5 + scaleFactor));
        // Coordinates are in preview pixels, not view pixels. The facing and orientation flags are
        // passed along to cropFrame.
        return BitmapUtils.cropFrame(previewFrame, cropX, cropY, cropWidth, cropHeight,
                width, height, isFrontCamera(), isPortrait());
    }
}
