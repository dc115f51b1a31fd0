/*
 * Drives the app as a user would, under Robolectric. The launch test builds the first Intent from
 * system properties, can log in through the login screen first, replays a comma-separated list of
 * steps, then prints what the final screen shows. start opens each activity in the orientation its
 * manifest entry declares, then feeds it an upright accelerometer reading and a camera surface
 * with one preview frame, settling the main looper before and after. run applies each step to the
 * top window, which is a showing dialog if there is one and the activity otherwise, and settles
 * after every step. The device helpers are public so other tests reuse the same device.
 */
package com.fbilqwih.ukahipfq;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevo.indo.java.bean.DepositResponseBean;
import com.fenbevo.indo.java.common.SessionManager;
import com.fenbevo.indo.java.view.BankPaymentActivity;
import com.fenbevo.indo.java.view.login.LoginActivity;
import com.fenbevo.server.LoanServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user would, on Robolectric as its host:
 * mvn test -Dtest=Launcher -Dactivity=CLASS [-Dextras=key=value,...] [-Ddeposit=METHOD:PRICE:CODE]
 * [-Dpermissions=granted] [-Dlogin=PHONE] [-Dclicks=step,...]
 * It plays the device's part: two cameras, the preview surface and one preview frame. The screens
 * SMS retry screen is instrumented so that its wall clock follows Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.fenbevo.indo.java.view.ExAccountKitActivity")
public class Launcher {

    /**
     * Order matters: the server and device exist before any activity is built, a deposit replaces
     * the Intent built from -Dactivity and -Dextras, and permissions are granted before login and
     * the main launch so both screens see them when they are created.
     */
    @Test
    public void launch() throws Exception {
        LoanServer.start();
        addDevice();
        // Without -Dactivity the main screen is launched; an unknown class name throws
        // ClassNotFoundException before anything is shown.
        Class<?> activityClass = Class.forName(System.getProperty("activity", "com.fenbevo.indo.java.view.MainActivity"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        String extras = System.getProperty("extras", "");
        // An empty -Dextras splits into one empty string, which the contains check skips; pairs
        // without '=' are ignored the same way.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                // A limit of 2 keeps any later '=' in the value, so a=b=c puts extra a with the
                // value b=c.
                String[] kv = pair.split("=", 2);
                // Only the exact strings true and false become boolean extras; anything else,
                // numbers included, is put as a String.
                if ("true".equals(kv[1]) || "false".equals(kv[1])) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // The property must split into exactly three parts; the empty default or any other count
        // leaves the Intent alone. For M:150000:C the bean gets 150000.0 and M, and C is passed as
        // the third argument; a price that is not a number throws NumberFormatException.
        String[] deposit = System.getProperty("deposit", "").split(":");
        if (deposit.length == 3) {
            // A plain Activity gives BankPaymentActivity.start something to start from; the Intent
            // it starts is taken and launched in place of the one built above.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            BankPaymentActivity.start(caller, new DepositResponseBean(Double.parseDouble(deposit[1]), deposit[0]), deposit[2]);
            intent = shadowOf(caller).getNextStartedActivity();
        }
        if ("granted".equals(System.getProperty("permissions"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A non-empty -Dlogin runs four steps on the login screen: type the phone, ask for a code,
        // type the code the server texted to that phone, and submit.
        String phone = System.getProperty("login", "");
        if (!phone.isEmpty()) {
            run(start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)),
                    "login_phone=" + phone + ",login_send_code,login_code=@sms:" + phone + ",login_submit");
            System.out.println("== logged in as " + phone + ": " + SessionManager.getInstance().isLoggedIn());
        }
        // The main screen starts only after any login, so it opens with the session already set;
        // -Dclicks supplies its steps, and report describes the activity the steps end on.
        report(run(start(intent), System.getProperty("clicks", "")));
    }

    /** Starts the activity in the orientation it asks for and plays the device's part. */
    private static Activity start(Intent intent) throws Exception {
        // getActivityInfo throws NameNotFoundException for a component missing from the manifest.
        // Only SCREEN_ORIENTATION_LANDSCAPE gives land; sensorLandscape, reverse landscape and
        // unspecified all run as port.
        int orientation = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).screenOrientation;
        // The qualifiers are set before the activity is built so its resources load for that
        // orientation.
        RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land" : "port");
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The first settle lets work posted during creation finish so the views exist before
        // sensor and camera events arrive; the second lets the activity react to those events.
        settle();
        holdUpright();
        deliverCameraHost(activity.getWindow().getDecorView());
        settle();
        return activity;
    }

    /**
     * What the user does, step by step: "id" clicks the view, "=Text" clicks the view showing
     * that text, "menu:id" picks the menu item, "id=value" types into the view ("@sms:PHONE" is
     * the code texted to that phone), "back" presses back, "wait:S" lets S seconds pass, "deny"
     * refuses the permissions asked for, "follow" goes into the activity last started for a result
     * and "return" hands its result back. Answers the activity the user ends on.
     */
    private static Activity run(Activity activity, String steps) throws Exception {
        // follow records the screen it leaves and its Intent here so that return can deliver the
        // result back; return therefore needs an earlier follow.
        Activity caller = null;
        Intent followed = null;
        // Empty steps, from an empty string or doubled commas, are skipped. Prefixes are tested in
        // a fixed order: back, wait:, deny, follow, return, menu:, =Text, then any step containing
        // '=', then a bare id, so =Text is recognised before the id=value rule can claim it.
        for (String step : steps.split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("step " + step);
            if ("back".equals(step)) {
                activity.onBackPressed();
            } else if (step.startsWith("wait:")) {
                // idleFor moves the looper clock forward and runs everything that falls due, so
                // wait:60 carries a 60-second countdown through to its end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
            } else if ("deny".equals(step)) {
                // Every permission in the last request is answered with PERMISSION_DENIED under
                // that request's code; the step needs an earlier request.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            } else if ("follow".equals(step)) {
                caller = activity;
                // Taking the next started-for-result Intent removes it from the queue, so each
                // follow uses up one; the new screen goes through start with its own orientation
                // and device events.
                followed = shadowOf(activity).getNextStartedActivityForResult().intent;
                activity = start(followed);
            } else if ("return".equals(step)) {
                // The followed screen's result code and data reach the caller under the Intent
                // that started it, so the caller's onActivityResult sees its own request code.
                shadowOf(caller).receiveResult(followed, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = caller;
            } else if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(id(activity, step.substring(5)));
            } else if (step.startsWith("=")) {
                // Clicks the first view, in depth-first order, whose text matches exactly; if none
                // matches, the step does nothing, unlike an id step.
                View view = findText(root(activity), step.substring(1));
                if (view != null) {
                    view.performClick();
                }
            } else if (step.contains("=")) {
                // Splitting at the first '=' lets the typed value contain '='; the named view has
                // to be a TextView or the cast throws.
                String[] kv = step.split("=", 2);
                // @sms:0811 asks the server for the code it texted to 0811.
                String value = kv[1].startsWith("@sms:") ? LoanServer.start().smsCode(kv[1].substring(5)) : kv[1];
                ((TextView) findView(activity, kv[0])).setText(value);
            } else {
                // A bare step names an id, optionally as package:name, which is looked up and
                // clicked; if no view has that id, performClick on null ends the run with an
                // exception.
                findView(activity, step).performClick();
            }
            // Settling after each step lets replies from worker threads and posted UI updates land
            // before the next step looks for views.
            settle();
        }
        return activity;
    }

    /**
     * Steps go to the latest dialog while it is showing, so its buttons can be reached. A
     * dismissed dialog is ignored, and only the latest dialog is checked, so an older dialog still
     * showing beneath it is not searched.
     */
    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Parents are tested before children, so the outermost matching TextView wins. Buttons extend
     * TextView, so their labels match too. The match is exact and case-sensitive.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device: a speaker (each sound lasts 300 ms), an accelerometer, a back and a front camera. */
    public static void addDevice() {
        // Every media source reports 300 ms and no preparation delay, so a sound's completion
        // arrives once the looper has idled past 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Registers the accelerometer so that getDefaultSensor in holdUpright, and any screen
        // asking for it, finds one.
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Code that rotates previews or photos by CameraInfo.orientation sees 90 for the back
        // camera and 270 for the front.
        back.orientation = 90;
        // Each camera is registered under the id equal to its facing constant, 0 for back and 1
        // for front, giving two cameras.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The accelerometer reads the phone held upright. */
    public static void holdUpright() {
        SensorManager manager = sensorManager();
        // Gravity along y alone, 0, 9.80665, 0, is the reading of a phone held upright in
        // portrait. Only listeners registered by then receive it, which is why start sends it
        // after setup.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, SensorManager.GRAVITY_EARTH, 0f}).build());
    }

    /** Runs the main looper until background work has had time to post back. */
    public static void settle() {
        // Twenty rounds of idle followed by a 25 ms sleep give worker threads about 500 ms in all
        // to post back; each idle runs whatever they have posted so far.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once, skipping the final idle.
                return;
            }
        }
        // One last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the host does for each TextureView: the surface becomes available, and the camera
     * then delivers one NV21 preview frame (a grey gradient) to the preview callback.
     */
    public static void deliverCameraHost(View view) throws Exception {
        // Recursion reaches every TextureView in the tree; a TextureView is not a ViewGroup, so
        // nothing beneath it is searched.
        if (view instanceof TextureView) {
            TextureView.SurfaceTextureListener listener = ((TextureView) view).getSurfaceTextureListener();
            // Without a listener the view gets no surface and no frame.
            if (listener != null) {
                // Width and height are the view's laid-out size, 0 if layout has not happened yet.
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
                listener.onSurfaceTextureUpdated(null);
                // The lookup happens after onSurfaceTextureAvailable, so a camera opened in that
                // callback is found.
                Camera camera = findCamera(listener);
                // A frame goes out only when the listener is itself the preview callback and holds
                // a Camera. Its size follows the preview size: 640x480 gives 640*480*3/2 = 460800
                // bytes.
                if (listener instanceof Camera.PreviewCallback && camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    ((Camera.PreviewCallback) listener).onPreviewFrame(frame(size.width, size.height), camera);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                deliverCameraHost(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Fills an NV21 buffer: width*height luma bytes, then half as many chroma bytes. Luma rises
     * from 40 to under 220 across each row, the same on every row; for width 4 a row reads 40, 85,
     * 130 and 175. Chroma is all 128, the neutral value, so the image is grey. Levels above 127
     * read as negative Java bytes but keep the same unsigned bits.
     */
    public static byte[] frame(int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = (byte) (40 + 180 * x / width);
            }
        }
        Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }

    /**
     * Walks the class and its superclasses and returns the first declared field whose type is
     * exactly Camera, even if that field is still null. Fields of a Camera subclass type, or held
     * inside other objects, are not seen. setAccessible lets private fields be read.
     */
    private static Camera findCamera(Object owner) throws IllegalAccessException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    return (Camera) field.get(owner);
                }
            }
        }
        return null;
    }

    /**
     * A bare name resolves in the activity's package, and package:name resolves in that package,
     * so android:content finds the platform's content id. With more parts the first is the package
     * and the last is the name. Unknown names give 0.
     */
    private static int id(Activity activity, String name) {
        String[] parts = name.split(":");
        return activity.getResources().getIdentifier(parts[parts.length - 1], "id",
                parts.length > 1 ? parts[0] : activity.getPackageName());
    }

    private static View findView(Activity activity, String name) {
        // The top window is searched first, then the activity, so when both hold an id the
        // dialog's view is used.
        View view = root(activity).findViewById(id(activity, name));
        return view != null ? view : activity.findViewById(id(activity, name));
    }

    private static void report(Activity activity) throws Exception {
        // Prints the activity and, if it is finishing, its result code; then the visible texts of
        // its window, those of any showing dialog, the latest toast and the activities it started;
        // last, a screenshot.
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished, result " + shadowOf(activity).getResultCode() + ")" : ""));
        printTexts(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next;
        // Draining the queue lists every start that follow has not already consumed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + next.getComponent() + " " + next.getExtras());
        }
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size and is not drawn, since createBitmap
        // rejects zero dimensions.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and each run overwrites the previous
            // screenshot of the same class, for example target/screen-MainActivity.png.
            File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with no id print as -; the indent is passed down unchanged, so the output
            // stays flat.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
