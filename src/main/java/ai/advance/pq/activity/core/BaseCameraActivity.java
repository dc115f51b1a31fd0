/*
 * Runs a full-screen camera screen. Subclasses supply the layout ids, design ratio, orientation,
 * camera facing and crop logic in collectBitmaps. onCreate sizes the mask from the design ratio,
 * opens the camera through CameraController, sizes the TextureView to the chosen preview, and
 * wires the buttons. Preview starts once the surface texture is available, and every frame is kept
 * in previewFrame. The shutter runs collectBitmaps on a worker thread. Confirm scales each result,
 * stores it as PNG bytes in BitmapCache and finishes with RESULT_OK.
 */
package ai.advance.pq.activity.core;

import ai.advance.pq.R;
import ai.advance.pq.capture.BitmapCache;
import ai.advance.pq.capture.CameraController;
import ai.advance.pq.capture.ScreenSize;
import ai.advance.pqlib.entity.BitmapEntity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BaseCameraActivity.java
 * <p>
 * 摄像头采集页面基类
 */

public abstract class BaseCameraActivity extends AppCompatActivity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    /**
     * One controller is reused across opens and switches. The camera field below holds whatever
     * instance it last returned.
     */
    protected CameraController cameraController;

    protected Camera camera;

    private ProgressDialog progressDialog;

    private ExecutorService executor;

    /**
     * The latest raw preview buffer, replaced on every preview callback. It is null until the
     * first frame, and subclasses check for that before cropping.
     */
    public byte[] previewFrame;

    protected TextureView textureView;

    /**
     * Holds the results of the last capture. It is created lazily on the worker thread and emptied
     * by back. A non-empty list is what makes the confirm view appear.
     */
    private ArrayList<Bitmap> capturedBitmaps;

    protected View cancelView;

    protected View switchCameraView;

    protected View takePhotoView;

    protected ImageView maskView;

    protected TextView tipView;

    protected ImageView confirmView;

    protected ViewGroup bottomBarView;

    /**
     * Message 1001 triggers one autofocus. Together with autoFocusCallback it forms a loop: each
     * focus result schedules the next attempt 1300 ms later, until onDestroy removes the pending
     * message. The loop skips while camera is null.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001 && camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            scheduleAutoFocus();
        }
    };

    /**
     * The factor by which crop regions are enlarged around their centre. The default 1.2 widens a
     * region by 20%, which is 10% on each side.
     */
    public float getScaleFactor() {
        return 1.2f;
    }

    /**
     * 自动对焦
     */
    private void scheduleAutoFocus() {
        if (focusHandler != null) {
            // Removing the message first keeps at most one focus request pending. Calls from
            // openCamera, restartPreview and the focus callback therefore don't stack up.
            focusHandler.removeMessages(1001);
            focusHandler.sendEmptyMessageDelayed(1001, 1300);
        }
    }

    public boolean isFrontCamera() {
        return cameraController.isFrontCamera();
    }

    public abstract float getDesignWidth();

    public abstract float getDesignHeight();

    public abstract boolean isPortrait();

    public abstract int getCameraFacing();

    public abstract int getLayoutRes();

    public void initViews() {
        textureView = findViewById(getTextureViewRes());
        cancelView = findViewById(getCancelViewRes());
        switchCameraView = findViewById(getSwitchCameraViewRes());
        takePhotoView = findViewById(getTakePhotoViewRes());
        maskView = findViewById(getMaskViewRes());
        tipView = findViewById(getTipViewRes());
        confirmView = findViewById(getConfirmViewRes());
        bottomBarView = findViewById(getBottomBarLayoutRes());

        // This listener is what later starts the preview. Requires setContentView and
        // ScreenSize.init to have run already.
        textureView.setSurfaceTextureListener(this);
        tipView.setText(getTipTextRes());
        updateLayoutParams();
    }

    /**
     * 判断横竖屏，控制预览效果
     */
    public void updateLayoutParams() {
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // In landscape the mask height fills the screen and the width follows the design ratio: a
        // 1080 px tall screen with a 1640x1080 design gives 1640 px. In portrait the width fills
        // and the height follows: 1080 px wide with 720x864 gives 1296 px.
        maskParams.width = isPortrait() ? ScreenSize.width : (int) (ScreenSize.height * getDesignWidth() / getDesignHeight());
        maskParams.height = isPortrait() ? (int) (ScreenSize.width * getDesignHeight() / getDesignWidth()) : ScreenSize.height;
        maskView.setLayoutParams(maskParams);
        maskView.setImageResource(getMaskImageRes());
        if (!isPortrait()) {
            ViewGroup.LayoutParams params = tipView.getLayoutParams();
            params.width = maskParams.width;
            tipView.setLayoutParams(params);
            // The horizontal space the mask leaves is given to the bottom bar only when it exceeds
            // the bar's current width.
            int deltaWidth = ScreenSize.width - maskParams.width;
            ViewGroup.LayoutParams bottomLp = bottomBarView.getLayoutParams();
            if (deltaWidth > bottomLp.width) {
                bottomLp.width = ScreenSize.width - maskParams.width;
                bottomBarView.setLayoutParams(bottomLp);
                ViewGroup.LayoutParams cv = cancelView.getLayoutParams();
                cv.height = bottomLp.width;
            }
        }
    }

    public void initCamera() {
        // The worker pool exists before any capture. updatePreviewLayout reads the camera, so it
        // must come after openCamera.
        executor = Executors.newCachedThreadPool();
        openCamera();
        updatePreviewLayout();
    }

    public ExecutorService getExecutor() {
        // Recreates the pool on demand, so takePicture never sees a null executor.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public void openCamera() {
        if (cameraController == null) {
            cameraController = new CameraController();
        }
        // The facing constant from getCameraFacing is passed as the camera id. The result is null
        // if opening failed.
        camera = cameraController.openCamera(this, getCameraFacing(), isPortrait());
        scheduleAutoFocus();
    }

    /**
     * 更新预览控件的layout参数
     */
    public void updatePreviewLayout() {
        // Skipped when the camera failed to open, which leaves the TextureView at its layout size.
        // Only width and height are copied into the view's existing params.
        if (camera != null) {
            ViewGroup.LayoutParams params = cameraController.buildLayoutParams(isPortrait());
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            lp.width = params.width;
            lp.height = params.height;
            textureView.setLayoutParams(lp);
        }
    }

    public void bindListeners() {
        switchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreview();
            }
        });

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCameraActivity.this.onBackPressed();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将bitmap转成字节数据，通过Entity返还结果
                BitmapCache.clear();
                // convertToEntity recycles each captured bitmap, so after this loop the list holds
                // only recycled bitmaps. The activity finishes right after.
                for (int i = 0; i < capturedBitmaps.size(); i++) {
                    BitmapCache.add(convertToEntity(capturedBitmaps.get(i)));
                }
                // 设置返回值，并finish
                BaseCameraActivity.this.setResult(RESULT_OK);
                BaseCameraActivity.this.finish();
            }
        });
    }

    private void takePicture() {
        // Hides the shutter while a capture runs. The UI callback shows it again only when nothing
        // was captured.
        takePhotoView.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.advance_loading));
        }
        progressDialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. collectBitmaps reads previewFrame, which the camera
                // callback keeps replacing, so the crop uses whichever frame was latest at that
                // moment.
                if (capturedBitmaps == null) {
                    capturedBitmaps = new ArrayList<>();
                }
                collectBitmaps(capturedBitmaps);
                // View changes are posted back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (capturedBitmaps.size() > 0) {
                            confirmView.setVisibility(View.VISIBLE);
                        } else {
                            takePhotoView.setVisibility(View.VISIBLE);
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        };
        getExecutor().execute(runnable);
    }

    /**
     * 将bitmap缩放后转成PNG字节数组Entity
     */
    private BitmapEntity convertToEntity(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        float scale;
        // Scales so the shorter side becomes 150 px while keeping the aspect ratio: 600x400 gives
        // scale 0.375 and a 225x150 result. A square bitmap takes the else branch with the same
        // outcome.
        if (srcWidth > srcHeight) {
            scale = 150 / srcHeight;
        } else {
            scale = 150 / srcWidth;
        }
        matrix.setScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
        // The source bitmap is unusable after this line.
        bitmap.recycle();

        BitmapEntity entity = new BitmapEntity();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        entity.bitmapBytes = byteArrayOutputStream.toByteArray();
        entity.width = scaledBitmap.getWidth();
        entity.height = scaledBitmap.getHeight();
        scaledBitmap.recycle();

        return entity;
    }

    public abstract int getBottomBarLayoutRes();

    public abstract int getMaskViewRes();

    public abstract int getTextureViewRes();

    public abstract int getCancelViewRes();

    public abstract int getSwitchCameraViewRes();

    public abstract int getTakePhotoViewRes();

    public abstract int getConfirmViewRes();

    public abstract int getTipViewRes();

    public abstract int getTipTextRes();

    public abstract int getMaskImageRes();

    public abstract void collectBitmaps(ArrayList<Bitmap> bitmaps);

    @Override
    public void onBackPressed() {
        // With no capture, back cancels and leaves. With a capture shown, it discards it and
        // returns to shooting mode instead.
        if (capturedBitmaps == null || capturedBitmaps.size() == 0) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            capturedBitmaps.clear();
            takePhotoView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and flags are set before super.onCreate and setContentView, because a
        // feature request after content has been added throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // 更新屏幕尺寸
        ScreenSize.init(BaseCameraActivity.this);

        setContentView(getLayoutRes());

        // The order matters. initViews sizes the mask from ScreenSize, initCamera sizes the
        // textureView found here, and bindListeners uses the found views.
        initViews();
        initCamera();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        if (focusHandler != null) {
            focusHandler.removeMessages(1001);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The controller stops preview and detaches the callback before releasing. Clearing camera
        // makes the focus handler skip any late message.
        if (cameraController != null) {
            cameraController.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the screen, so the camera is never held across pause and
        // resume. It is released in onDestroy.
        finish();
    }

    //===================================== 摄像头事件 =====================================

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the reference is kept. Collectors read whatever buffer was stored last.
        previewFrame = data;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Preview can start only once the texture exists, so it starts here rather than in
        // openCamera. If opening failed, both controller calls do nothing because their camera is
        // null.
        cameraController.startPreview(textureView.getSurfaceTexture());
        cameraController.setPreviewCallback(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    //===================================== 切换摄像头 =====================================

    private void restartPreview() {
        // The current camera, if any, is released here because openCamera does not release it.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }

        // Toggles between the front and back ids and reopens. previewSize changes with it, so
        // later crops use the new size.
        camera = cameraController.switchCamera(this, isPortrait());
        updatePreviewLayout();

        // The same surface texture is reused for the new camera.
        cameraController.startPreview(textureView.getSurfaceTexture());
        cameraController.setPreviewCallback(this);
        scheduleAutoFocus();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // An id of 0 yields null without a lookup.
        if (id == 0) {
            return null;
        }
        return super.findViewById(id);
    }
}
