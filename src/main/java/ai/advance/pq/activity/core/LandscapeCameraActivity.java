package ai.advance.pq.activity.core;

import ai.advance.pq.R;

import android.hardware.Camera;

/**
 * LandscapeCameraActivity.java
 * <p>
 * 横屏拍摄页面基类
 * 子类只需要特化UI，传入相关参数（比例与摄像头方向）
 */

public abstract class LandscapeCameraActivity extends BaseCameraActivity {

    @Override
    public int getBottomBarLayoutRes() {
        return R.id.landscape_bottom_bar_layout;
    }

    @Override
    public int getMaskViewRes() {
        return R.id.landscap_mask_view;
    }

    @Override
    public int getTextureViewRes() {
        return R.id.landscap_texture_view;
    }

    @Override
    public int getCancelViewRes() {
        return R.id.landscap_cancel_view;
    }

    @Override
    public int getSwitchCameraViewRes() {
        return R.id.landscap_transform_camera_view;
    }

    @Override
    public int getTakePhotoViewRes() {
        return R.id.landscap_take_photo_view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.advance_activity_landscape;
    }

    @Override
    public abstract float getDesignWidth();

    @Override
    public abstract float getDesignHeight();

    @Override
    public boolean isPortrait() {
        return false;
    }

    @Override
    public int getConfirmViewRes() {
        return R.id.landscape_confirm_view;
    }

    @Override
    public int getTipViewRes() {
        return R.id.landscape_tip_view;
    }

    /**
     * Maps design units to mask pixels. With a 1640 design width and an 820 px mask, x=320 gives
     * 160.
     */
    public final int scaleX(int originX) {
        return (int) (originX / getDesignWidth() * maskView.getLayoutParams().width);
    }

    public final int scaleY(int originY) {
        return (int) (originY / getDesignHeight() * maskView.getLayoutParams().height);
    }

    /**
     * 根据设计稿的参照，计算正确的预览图中的截屏区域
     * 考虑按比例缩放的扩展以及前置摄像头翻转的因素
     * @param x 设计稿参照
     * @param y 设计稿参照
     * @param width 设计稿参照
     * @param height 设计稿参照
     * @param scaleFactor 缩放系数
     */
    public int[] calcCropRect(int x, int y, int width, int height, float scaleFactor) {
        // The region grows by scaleFactor before it is mapped to mask pixels.
        int scaleWidth = (int) (width * scaleFactor);
        int scaleHeight = (int) (height * scaleFactor);

        Camera.Size size = cameraController.getPreviewSize();
        // Before layout these are 0, and the float division below yields Infinity or NaN.
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();

        // [横坐标]在前置摄像头下，减去MaskView宽度与TextureView宽度之差
        float deltaX = scaleX(x) - (!cameraController.isFrontCamera() ? 0 : (maskView.getLayoutParams().width - textureView.getLayoutParams().width));
        float deltaY = scaleY(y);
        float deltaWidth = scaleX(scaleWidth);
        float deltaHeight = scaleY(scaleHeight);

        // Result layout: x, y, width, height, previewWidth, previewHeight. View pixels are
        // converted to preview pixels by the ratio of preview size to textureView size. The origin
        // moves left and up by (f-1)/2 of the original size. For f=1.2 that is 0.1 of the original
        // width, while the width grows by 0.2, so the region stays centred.
        float previewWidth = size.width;
        float previewHeight = size.height;
        // 缩放系数用于扩展识别区域，向四边均匀扩展
        return new int[]{
                (int) ((deltaX + scaleX(width) * (1 - scaleFactor) / 2) / textureViewWidth * previewWidth),
                (int) ((deltaY + scaleY(height) * (1 - scaleFactor) / 2) / textureViewHeight * previewHeight),
                (int) (deltaWidth / textureViewWidth * previewWidth),
                (int) (deltaHeight / textureViewHeight * previewHeight),
                (int) previewWidth,
                (int) previewHeight,
        };
    }
}
