/*
 * Sends image buffers to a native face-quality check and reports each result to a listener.
 * `checkBatch` starts one worker thread, which passes every entity through `checkBitmap`.
 * `checkBitmap` Base64-encodes the bytes and calls `checkFaceWithRetry`. That method builds an
 * AES-encrypted JSON payload, calls the native method with the license key, package name and
 * locale, and parses the JSON reply into a `CheckResult`. Every check reads the static key and
 * application fields, so `init` must run first.
 */
package ai.advance.pqlib;

import ai.advance.pqlib.callback.FaceCheckListener;
import ai.advance.pqlib.entity.BitmapEntity;
import ai.advance.pqlib.entity.CheckResult;
import ai.advance.pqlib.util.AesCipher;
import ai.advance.pqlib.util.ResponseParser;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardianPictureQualitySDK
{
    /**
     * Static state written by `init` and read from the worker thread on every check; a null
     * application makes `getPackageName` throw, which ends in a failed result.
     */
    private static Application application;

    private static String licenseKey;
    private static String secretKey;

    /**
     * Runs once when the class is initialized, so the library is loaded before `nativeFaceCheck`
     * can be called.
     */
    static
    {
        // 加载native库
        try
        {
            System.loadLibrary("aaipicquality_v1.0.0");
        }
        catch (Exception e)
        {
            // 忽略加载失败
        }
    }

    /**
     * `checkBitmap` passes 2, so one image gets at most three native calls with two 2-second
     * sleeps between them. Anything thrown along the way is caught and returned as a result with
     * `success` false and the exception set.
     */
    private static CheckResult checkFaceWithRetry(String base64, int width, int height, int remainingRetries)
    {
        CheckResult failedResult = new CheckResult();
        try
        {
            String paramsStr = buildEncryptedPayload(base64, width, height);
            String responseJsonStr = nativeFaceCheck(licenseKey, application.getPackageName(), paramsStr, getLocaleTag());

            CheckResult checkResult = ResponseParser.parse(responseJsonStr);

            // `ResponseParser` sets `exception` only on a `JSONException`, so a well-formed
            // failure reply returns at once. A retry happens only for a malformed JSON reply.
            if (checkResult.success
                    || !shouldRetry(checkResult.exception)
                    || remainingRetries <= 0)
            {
                return checkResult;
            }

            // 等待2s后重试，返回重试的结果
            SystemClock.sleep(2000);
            // Recursion depth is bounded by `remainingRetries`, which drops by one each call until
            // it reaches 0.
            return checkFaceWithRetry(base64, width, height, remainingRetries - 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            failedResult.exception = e;
        }
        return failedResult;
    }

    /**
     * A null exception means no retry; connection and timeout failures are also returned without
     * retrying.
     */
    private static boolean shouldRetry(Exception e)
    {
        return e != null
                && !(e instanceof ConnectException)
                && !(e instanceof SocketTimeoutException)
                && !(e instanceof ConnectTimeoutException);
    }

    /**
     * Blocks the calling thread, including any retry sleeps, and hands the result to the listener
     * before returning it.
     */
    private static CheckResult checkBitmap(byte[] buffer, int width, int height, FaceCheckListener listener)
    {
        String base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
        CheckResult checkResult = checkFaceWithRetry(base64,
                width,
                height,
                2);

        if (listener != null)
        {
            listener.onResult(checkResult);
        }

        return checkResult;
    }

    /**
     * Produces the Base64 ciphertext of a JSON object with keys `faceCheckImg`, `imgHeight` and
     * `imgWidth`; returns null if the JSON step throws or `AesCipher` fails.
     */
    private static String buildEncryptedPayload(String base64, int width, int height)
    {
        String encryptedParamsStr = null;

        JSONObject params = new JSONObject();
        try
        {
            params.put("faceCheckImg", base64);
            params.put("imgHeight", height);
            params.put("imgWidth", width);

            String paramsStr = params.toString();
            encryptedParamsStr = AesCipher.encrypt(secretKey, paramsStr.getBytes());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return encryptedParamsStr;
    }

    private static boolean isReady()
    {
        if (TextUtils.isEmpty(licenseKey))
        {
            //not initialized
        }
        return true;
    }

    /**
     * Returns at once; all checks and callbacks run on the new thread. The caller must not modify
     * `entities` until `onBatchComplete`, since the thread iterates it and then clears it. An
     * empty list yields `onBatchComplete(true)`.
     */
    public static void checkBatch(final ArrayList<BitmapEntity> entities, final FaceCheckListener listener)
    {
        if (!isReady())
        {
            return;
        }
        Thread t = new Thread()
        {
            // Starts true and only ever flips to false, so one failed image makes the whole batch
            // report false.
            boolean isAllSuccessful = true;
            @Override
            public void run()
            {
                for (BitmapEntity e : entities)
                {
                    CheckResult result = GuardianPictureQualitySDK.checkBitmap(e.bitmapBytes, e.width, e.height, listener);
                    if (!result.success)
                    {
                        isAllSuccessful = false;
                    }
                }

                if (listener != null)
                {
                    entities.clear();
                    listener.onBatchComplete(isAllSuccessful);
                }
            }
        };
        t.start();
    }

    /**
     * Only stores the values, without validation, for later checks.
     */
    public static void init(String licenseKey, String secretKey, Application application)
    {
        GuardianPictureQualitySDK.licenseKey = licenseKey;
        GuardianPictureQualitySDK.secretKey = secretKey;
        GuardianPictureQualitySDK.application = application;
    }

    private static String getLocaleTag()
    {
        // `Locale.toString` gives forms such as "en_US".
        return Locale.getDefault().toString();
    }
    native private static String nativeFaceCheck(String licenseKey, String bundleId, String authenticationdata, String localeTag);
}
