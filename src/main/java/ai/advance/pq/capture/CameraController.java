/*
 * Opens one Android camera at a time and picks a preview size that fits the screen area beside the
 * bar. It sets the display orientation and exposes the chosen size, so activities can size their
 * TextureView and map crop rectangles. Callers open or switch, size the view with
 * buildLayoutParams, start preview on a surface texture, and attach a frame callback. The activity
 * and id from the last open are kept for later scale and orientation calculations.
 */
package ai.advance.pq.capture;

import ai.advance.pq.R;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理Controller
 */

public class CameraController {

    /**
     * Set at each successful open. It keeps its previous value, possibly null, when an open fails
     * before it is assigned.
     */
    private Camera.Size previewSize;

    /**
     * Set by openCamera. The scale calculations read resources through it, so they need a prior
     * open.
     */
    private Activity activity;

    public int previewWidth;

    public int previewHeight;

    /**
     * Holds the value last passed to openCamera, which callers give as a CameraInfo facing
     * constant. isFrontCamera and switchCamera compare against those constants.
     */
    public int cameraId = 0;

    public Camera camera;

    /**
     * 选择预览尺寸。宽高缩放比尽量一致，且均小于2
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters, int width, int height,
                                  boolean portrait) {
        Camera.Size size = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The first size is taken as the default, and any qualifying size with a smaller delta
        // replaces it. If no size has both scales below 2, the first listed size is returned.
        float minDelta = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (size == null) {
                size = s;
            }
            float widthScale = calcWidthScale(s, portrait);
            float heightScale = calcHeightScale(s, portrait);
            // Example: an available landscape area of 1600x900 with a 1280x720 size gives scales
            // 1.25 and 1.25, delta 0, so it is taken. 640x480 gives 2.5 and 1.875 and is excluded.
            float delta = Math.abs(heightScale - widthScale);
            if (delta < minDelta && widthScale < 2.0F && heightScale < 2.0F) {
                minDelta = delta;
                size = s;
            }
        }
        return size;
    }

    /**
     * 计算相机预览尺寸相对于屏幕可用尺寸的缩放比
     */
    private float calcScale(Camera.Size size, boolean portrait) {
        float widthScale = calcWidthScale(size, portrait);
        float heightScale = calcHeightScale(size, portrait);
        // The larger scale makes the preview cover the whole area, with the other side
        // overflowing. For example, 1280x720 into 1600x1000 gives max(1.25, 1.39) = 1.39.
        return Math.max(widthScale, heightScale);
    }

    /**
     * 计算宽缩放比
     */
    private float calcWidthScale(Camera.Size size, boolean portrait) {
        float barHeight = activity.getResources().getDimension(R.dimen.advance_bar_height);
        // The bar takes width in landscape and height in portrait. In portrait the preview size is
        // compared rotated, its height against the screen width.
        float width = portrait ? ScreenSize.width : ScreenSize.width - barHeight;
        float sizeWidth = portrait ? size.height : size.width;
        return width / sizeWidth;
    }

    /**
     * 计算高缩放比
     */
    private float calcHeightScale(Camera.Size size, boolean portrait) {
        float barHeight = activity.getResources().getDimension(R.dimen.advance_bar_height);
        float height = portrait ? ScreenSize.height - barHeight : ScreenSize.height;
        float sizeHeight = portrait ? size.width : size.height;
        return height / sizeHeight;
    }

    public int calcDisplayOrientation(Activity activity) {
        int degrees = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        // Front camera: add the rotation, then mirror by subtracting from 360. A sensor at 270
        // with rotation 0 gives 270, then 90. Back camera: a sensor at 90 with rotation 90 gives
        // 0. Adding 360 keeps the back result non-negative.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Returns null on any exception, and then releases and clears this.camera. Otherwise this
     * method never releases a camera that is already open.
     */
    public Camera openCamera(Activity activity, int cameraId, boolean portrait) {
        this.activity = activity;
        this.cameraId = cameraId;
        try {
            // Any failure from here on, including Camera.open throwing when the camera is
            // unavailable, ends in the catch.
            this.camera = Camera.open(cameraId);
            Camera.Parameters parameters = this.camera.getParameters();
            previewSize = choosePreviewSize(this.camera.getParameters(),
                    640, 480, portrait);
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            parameters.setPreviewSize(previewWidth, previewHeight);

            // Orientation is applied directly on the camera, and the chosen preview size is
            // committed afterwards through setParameters.
            int displayOrientation = calcDisplayOrientation(activity);
            this.camera.setDisplayOrientation(displayOrientation);
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
        }
        return this.camera;
    }

    public Camera switchCamera(Activity activity,boolean portrait) {
        // Flips between the two facing constants and reopens, returning null if the open fails.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        camera = openCamera(activity, cameraId,portrait);
        return camera;
    }

    public ViewGroup.LayoutParams buildLayoutParams(boolean portrait) {
        // Requires an open camera, and reads the size actually set on it. Example: 1280x720 into a
        // 1600x1000 landscape area gives 1777x1000.
        Camera.Size size = camera.getParameters().getPreviewSize();
        float scale = calcScale(size, portrait);
        int width;
        int height;
        if (portrait) {
            // Portrait swaps the preview dimensions so the view matches the rotated image.
            width = (int) (size.height * scale);
            height = (int) (size.width * scale);
        } else {
            width = (int) (size.width * scale);
            height = (int) (size.height * scale);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        Logger.log("选定尺寸的信息:" + size.width + "*" + size.height + ",scale="+scale+",params:" + params.width + "," + params.height);
        return params;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        // Does nothing without an open camera. An IOException from binding the texture is printed,
        // and preview is not started.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public boolean isFrontCamera() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void release() {
        if (camera != null) {
            // Stops preview and detaches the callback before releasing. Clearing the field makes
            // later startPreview and setPreviewCallback calls no-ops.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

}
