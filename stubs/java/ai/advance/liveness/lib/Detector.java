/*
 * Stand-in for the vendor's liveness engine (ai.advance.liveness.lib), which no package serves.
 * init() is the vendor's licence check: with no licence server here it always refuses, and no
 * detection result counts as a success without a licence. Behind
 * that check the engine still works on the frames it is given, without any face model: the
 * centre of an NV21 frame gives its brightness (too dark or too bright is a light warning), a
 * flat frame has no face, any other frame is a face in action, and a jump in brightness between
 * two frames (a blink) completes the current action. The countdown runs on SystemClock.
 */
package ai.advance.liveness.lib;

import ai.advance.liveness.lib.http.entity.ResultEntity;

import android.hardware.Camera;
import android.os.SystemClock;

public class Detector {

    public enum DetectionType { POS_YAW, MOUTH, BLINK, DONE }

    public enum DetectionFailedType { WEAKLIGHT, STRONGLIGHT, TIMEOUT, FACEMISSING }

    public enum WarnCode {
        FACEMISSING, FACESMALL, FACELARGE, FACENOTCENTER, FACENOTFRONTAL, FACENOTSTILL,
        FACECAPTURE, FACEINACTION
    }

    public interface InitCallback {
        void onInitStart();

        void onInitResult(boolean success, String title, String message);
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame result);

        void onActionReminder();

        void onCountdownTick(long countdownTime);

        void onDetectionFailed(DetectionFailedType failedType);

        void onFrameDetected(DetectionFrame result);
    }

    static final long ACTION_MILLIS = 10000;

    private DetectionListener listener;

    private DetectionType currentType;

    private long actionStart;

    private DetectionFrame lastFrame;

    private boolean done;

    private boolean licensed;

    public void init(InitCallback callback) {
        callback.onInitStart();
        licensed = false;
        callback.onInitResult(false, "Licence", "The liveness licence could not be verified.");
    }

    public void startDetection(DetectionType type, DetectionListener listener) {
        this.listener = listener;
        currentType = type;
        actionStart = SystemClock.elapsedRealtime();
        lastFrame = null;
        done = false;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void processFrame(byte[] data, Camera.Size size) {
        if (listener == null || done) {
            return;
        }
        long left = ACTION_MILLIS - (SystemClock.elapsedRealtime() - actionStart);
        listener.onCountdownTick(Math.max(0, left));
        if (left <= 0) {
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return;
        }
        int min = 255;
        int max = 0;
        long sum = 0;
        int count = 0;
        for (int y = size.height / 4; y < size.height * 3 / 4; y++) {
            for (int x = size.width / 4; x < size.width * 3 / 4; x++) {
                int luma = data[y * size.width + x] & 0xff;
                min = Math.min(min, luma);
                max = Math.max(max, luma);
                sum += luma;
                count++;
            }
        }
        int brightness = (int) (sum / Math.max(1, count));
        if (brightness < 40) {
            listener.onDetectionFailed(DetectionFailedType.WEAKLIGHT);
            return;
        }
        if (brightness > 220) {
            listener.onDetectionFailed(DetectionFailedType.STRONGLIGHT);
            return;
        }
        DetectionFrame frame = new DetectionFrame(max - min < 8 ? WarnCode.FACEMISSING : WarnCode.FACEINACTION, brightness);
        listener.onFrameDetected(frame);
        if (listener != null && frame.getFaceWarning() == WarnCode.FACEINACTION && lastFrame != null
                && lastFrame.getFaceWarning() == WarnCode.FACEINACTION
                && Math.abs(lastFrame.brightness - brightness) > 20) {
            currentType = listener.onDetectionSuccess(frame);
            actionStart = SystemClock.elapsedRealtime();
            done = currentType == DetectionType.DONE;
        }
        lastFrame = frame;
    }

    /** Succeeds only with a licence, once every action was completed. */
    public ResultEntity getDetectionResult() {
        ResultEntity result = new ResultEntity();
        result.success = licensed && done;
        return result;
    }

    public void release() {
        listener = null;
    }
}
