/*
 * Runs a camera-based liveness session and sends the user to ResultActivity. onActivityCreated
 * binds views from the host activity, creates the detector, flow and sound player, and opens the
 * camera. When the preview surface becomes available, preview starts, the detector is initialised
 * and each preview frame is passed to processFrame. Detection starts on the first surface update
 * while the phone is upright. The detector then calls back with face warnings, countdown ticks,
 * step successes and failures; those updates are applied to the UI through handler. The handler is
 * set to null in onDetach, and callbacks treat that as a sign the fragment is gone.
 */
package ai.advance.liveness.sdk.fragment;

import ai.advance.liveness.lib.DetectionFrame;
import ai.advance.liveness.lib.Detector;
import ai.advance.liveness.lib.Detector.DetectionType;
import ai.advance.liveness.lib.http.entity.ResultEntity;
import ai.advance.liveness.sdk.R;
import ai.advance.liveness.sdk.detection.CameraHelper;
import ai.advance.liveness.sdk.detection.DetectionFlow;
import ai.advance.liveness.sdk.detection.OrientationChecker;
import ai.advance.liveness.sdk.detection.SoundPlayer;
import ai.advance.liveness.sdk.activity.ResultActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the camera view and drives detection flow.
 */
public class LivenessFragment extends Fragment implements Detector.DetectionListener,
        Detector.InitCallback, Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    protected ImageView maskView;
    private Detector detector;
    private CameraHelper cameraHelper;
    private DetectionType currentType;
    /**
     * Created on the thread that constructs the fragment and used to move detector and
     * worker-thread results onto it; null after onDetach.
     */
    private Handler handler = new Handler();
    private ImageView tipImageView;
    private SoundPlayer soundPlayer;
    /**
     * Index into detectionFlow.detectionTypes used by onDetectionSuccess to choose the next type,
     * or to finish once it reaches the list size.
     */
    private int detectionIndex = 0;
    /**
     * onSurfaceTextureUpdated fires on every preview frame; this flag lets startDetection run only
     * once.
     */
    private boolean detectionStarted;

    private OrientationChecker orientationChecker;
    private TextureView cameraTextureView;
    private Camera camera;
    private TextView timerTextView;
    private View maskLayout;
    private View detectionLayout;
    private View tipImageLayout;
    private View progressLayout;
    private View backView;
    private View barLayout;
    private DetectionFlow detectionFlow;
    private TextView tipTextView;

    private void setTipText(String text) {
        tipTextView.setText(text);
    }

    private void setTipRes(int textResId) {
        tipTextView.setText(textResId);
    }

    private void onResultReceived(final ResultEntity result) {
        if (result != null) {
            navigateToResult(result);
        }
    }

    public static LivenessFragment newInstance() {
        return new LivenessFragment();
    }

    private void updateTipForFace(DetectionFrame result) {
        if (handler != null) {

            // The timer's background shape is shown only while it has text, so the empty timer
            // shows no outline.
            if (TextUtils.isEmpty(timerTextView.getText())) {
                timerTextView.setBackgroundResource(0);
            } else {
                timerTextView.setBackgroundResource(R.drawable.liveness_shape_right_timer);
            }

            // A phone that is not upright takes priority over any face warning; with a null
            // result, only this orientation tip can be set.
            if (!orientationChecker.isVertical()) {
                setTipRes(R.string.liveness_hold_phone_vertical);
            } else if (result != null) {
                switch (result
                        .getFaceWarning()) {
                    case FACEMISSING:
                        setTipRes(R.string.liveness_no_people_face);
                        break;
                    case FACESMALL:
                        setTipRes(R.string.liveness_tip_move_closer);
                        break;
                    case FACELARGE:
                        setTipRes(R.string.liveness_tip_move_furthre);
                        break;
                    case FACENOTCENTER:
                        setTipRes(R.string.liveness_move_face_center);
                        break;
                    case FACENOTFRONTAL:
                        setTipRes(R.string.liveness_frontal);
                        break;
                    case FACENOTSTILL:
                    // Both a moving face and a face being captured ask the user to hold still.
                    case FACECAPTURE:
                        setTipRes(R.string.liveness_still);
                        break;
                    case FACEINACTION:
                        // Sets the current type's tip text and animation drawable without starting
                        // the animation.
                        showCurrentAnimation();
                        break;
                }
            }
        }
    }

    private void initComponents() {
        orientationChecker = new OrientationChecker(getActivity());
        detector = new Detector();
        cameraTextureView.setSurfaceTextureListener(this);
        detectionFlow = new DetectionFlow(getActivity());
        // Must run before startDetection, which reads detectionTypes by index.
        detectionFlow.chooseTypes();
        // Registering the listener leads to onSurfaceTextureAvailable, which starts the preview
        // and initialises the detector.
        soundPlayer = new SoundPlayer(getActivity());
    }

    private void startDetection() {
        // Does nothing if the camera failed to open; otherwise restarts at the first chosen type.
        if (cameraHelper.camera != null) {
            detectionIndex = 0;

            currentType = detectionFlow.detectionTypes.get(detectionIndex);
            detector.startDetection(currentType, this);
        }
    }

    private void setupCamera() {
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper();
        }

        // If openCamera returns null, the views keep their layout sizes.
        camera = cameraHelper.openCamera(getActivity());

        if (camera != null) {
            ViewGroup.LayoutParams size = cameraHelper.getPreviewLayoutParams();

            ViewGroup.LayoutParams maskViewLayoutParams = maskView.getLayoutParams();
            maskViewLayoutParams.width = size.width;
            // The mask is a square sized by the preview width, while the texture uses both preview
            // dimensions: for a 720×960 preview, the mask is 720×720 and the texture is 720×960.
            maskViewLayoutParams.height = size.width;
            maskView.setLayoutParams(maskViewLayoutParams);

            ViewGroup.LayoutParams textureViewLayoutParams = cameraTextureView.getLayoutParams();
            textureViewLayoutParams.width = size.width;
            textureViewLayoutParams.height = size.height;
            cameraTextureView.setLayoutParams(textureViewLayoutParams);

            maskLayout.setMinimumHeight(size.height);
        }
    }

    private void showCurrentAnimation() {
        if (currentType != null) {
            setTipText(detectionFlow.getTipText(currentType));

            AnimationDrawable animationDrawable = detectionFlow.getAnimation(currentType);
            tipImageView.setImageDrawable(animationDrawable);
        }
    }

    private void finishDetection() {
        if (soundPlayer != null) {
            // Released first so no repeating prompt keeps playing over the progress screen.
            soundPlayer.release();
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tipImageLayout.setVisibility(View.GONE);
                    detectionLayout.setVisibility(View.GONE);
                    timerTextView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // getDetectionResult runs on a new thread so the main thread does not wait on it; the
        // result is posted back through handler if the fragment is still attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultEntity result = detector.getDetectionResult();

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onResultReceived(result);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public DetectionType onDetectionSuccess(final DetectionFrame result) {
        DetectionType detectionType = null;

        // The fragment may already be detached.
        if (!isAdded()) {
            // Returning DONE tells the detector to stop asking for further steps from a detached
            // fragment.
            return DetectionType.DONE;
        }

        if (detectionIndex >= detectionFlow.detectionTypes.size()) {
            finishDetection();
        } else {
            showDetectionAnimation(detectionFlow.detectionTypes.get(detectionIndex));
            // currentType has just been set by showDetectionAnimation, so the sound matches the
            // animation shown.
            playSound(SoundPlayer.getActionResId(currentType));
        }

        if (detectionIndex >= detectionFlow.detectionTypes.size()) {
            detectionType = DetectionType.DONE;
        } else {
            detectionType = detectionFlow.detectionTypes.get(detectionIndex);
        }

        detectionIndex++;

        return detectionType;
    }

    @Override
    public void onActionReminder() {
        if (!isAdded()) {
            return;
        }

        playSound(SoundPlayer.getActionResId(currentType));
    }

    /**
     * Play the sound action
     */
    protected void playSound(int rawId) {
        // Repeats the prompt 1.5 s after each completion until another sound replaces it or the
        // player is released.
        soundPlayer.playRawResource(rawId, true, 1500);
    }

    @Override
    public void onCountdownTick(long countdownTime) {
        if (handler != null && isAdded()) {
            // Integer division truncates: 9800 ms becomes 9 and shows "9s".
            int timeLeft = (int) (countdownTime / 1000);
            timerTextView.setText(timeLeft + "s");
        }
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType failedType) {
        if (!isAdded()) {
            return;
        }

        switch (failedType) {
            case WEAKLIGHT:
                setTipRes(R.string.liveness_weak_light);
                break;
            case STRONGLIGHT:
                setTipRes(R.string.liveness_too_light);
                break;
            default:
                // Any failure other than light level detaches the listener, so no later callback
                // reaches this fragment, and goes to the failure result.
                detector.setDetectionListener(null);

                navigateToResult(null);
        }
    }

    public void showDetectionAnimation(DetectionType detectionType) {
        this.currentType = detectionType;

        if (handler != null) {
            AnimationDrawable animationDrawable = detectionFlow.getAnimation(currentType);
            tipImageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    public void navigateToResult(ResultEntity result) {
        Intent intent = new Intent(getActivity(), ResultActivity.class);
        // Reports success only when a result exists and its success flag is set; null means
        // failure.
        intent.putExtra("success", result != null && result.success);
        startActivity(intent);
        getActivity().finish();
    }

    ProgressDialog progressDialog;

    @Override
    public void onInitResult(final boolean success, final String title, final String msg) {
        // The result may arrive after onDetach has released the handler.
        if (handler == null) {
            return;
        }
        // The detector's result is handled on the handler's thread, where the dialog and views can
        // be touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (success) {
                    // startDetection resets the index to 0 when it runs, so this increment only
                    // affects onDetectionSuccess if it happens after that reset.
                    detectionIndex++;
                    updateTipForFace(null);
                } else {
                    // On a failed initialisation, the dialog's only button leads to a failure
                    // result carrying the detector's message.
                    new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(
                            R.string.liveness_perform, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    navigateToResult(null);
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }

    @Override
    public void onInitStart() {
        // Shows a non-dismissable progress dialog, which onInitResult or onDetach closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.liveness_auth_check));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onFrameDetected(DetectionFrame result) {
        if (handler != null && isAdded()) {
            updateTipForFace(result);
        }
    }

    protected void bindViews() {
        // Views are looked up through the host activity, so the fragment layout must already be
        // attached, which holds by onActivityCreated.
        maskView = getActivity().findViewById(R.id.mask_view);
        cameraTextureView = getActivity().findViewById(R.id.camera_texture_view);
        tipImageView = getActivity().findViewById(R.id.tip_image_view);
        backView = getActivity().findViewById(R.id.back_view_camera_activity);
        tipTextView = getActivity().findViewById(R.id.tip_text_view);
        maskLayout = getActivity().findViewById(R.id.mask_layout);
        timerTextView = getActivity().findViewById(R.id.timer_text_view_camera_activity);
        barLayout = getActivity().findViewById(R.id.bar_layout);
        progressLayout = getActivity().findViewById(R.id.progress_layout);
        detectionLayout = getActivity().findViewById(R.id.detection_layout);
        tipImageLayout = getActivity().findViewById(R.id.tip_image_layout);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initComponents uses the bound texture view, and setupCamera resizes views
        // bound here.
        bindViews();
        initComponents();
        setupCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_liveness, container, false);
    }

    @Override
    public void onDetach() {
        // Sound stops first, then pending posts are removed before handler is nulled, so queued UI
        // updates do not run on a detached fragment.
        if (soundPlayer != null) {
            soundPlayer.release();
        }

        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // cameraHelper is created in setupCamera, which onActivityCreated always calls before
        // detach.
        cameraHelper.releaseCamera();
        camera = null;

        if (detector != null) {
            detector.release();
        }

        if (orientationChecker != null) {
            orientationChecker.release();
        }

        super.onDetach();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = cameraHelper.getPreviewSize();
        // Each raw preview frame is handed to the detector together with the preview size.
        detector.processFrame(data, size);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The preview must be running before frames arrive; the preview callback is set last,
        // after the detector has been initialised.
        cameraHelper.startPreview(cameraTextureView.getSurfaceTexture());
        detector.init(this);
        cameraHelper.setPreviewCallback(this);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the system release the SurfaceTexture; nothing renders to it
        // afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Detection starts only once the phone is upright; frames that arrive earlier only update
        // the preview.
        if (orientationChecker.isVertical()) {
            if (!detectionStarted) {
                detectionStarted = true;
                startDetection();
            }
        }
    }
}
