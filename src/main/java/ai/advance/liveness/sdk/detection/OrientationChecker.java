/*
 * Listens to the accelerometer from construction until release and keeps the latest x and y
 * readings, which isVertical tests on demand. release must be called to stop the listener.
 */
package ai.advance.liveness.sdk.detection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the accelerometer whether the phone is held upright.
 */
public class OrientationChecker implements SensorEventListener {

    private SensorManager sensorManager;

    private float x;

    private float y;

    public OrientationChecker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Upright means gravity pulls mostly along the screen's long axis, top up. Before the first
     * reading the phone does not count as upright.
     */
    public boolean isVertical() {
        // With 9.0 on y and 2.0 on x, 9.0 exceeds about 4.9 and 2.0 is less than 9.0, so it
        // counts. A negative y, with the phone upside down, never does.
        return y > SensorManager.GRAVITY_EARTH / 2 && Math.abs(x) < y;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        x = event.values[0];
        y = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        sensorManager.unregisterListener(this);
    }
}
