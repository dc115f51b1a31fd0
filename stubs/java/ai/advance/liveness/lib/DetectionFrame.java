/*
 * Stand-in for the vendor's liveness engine frame (ai.advance.liveness.lib), which no package
 * serves: one analysed preview frame and the face warning the engine gives for it.
 */
package ai.advance.liveness.lib;

public class DetectionFrame {

    private final Detector.WarnCode faceWarning;

    final int brightness;

    DetectionFrame(Detector.WarnCode faceWarning, int brightness) {
        this.faceWarning = faceWarning;
        this.brightness = brightness;
    }

    public Detector.WarnCode getFaceWarning() {
        return faceWarning;
    }
}
