/*
 * Tests the identity screen's KTP photo flow under Robolectric, using Launcher's device and
 * LoanServer. Before each test the static BitmapCache is cleared, camera and storage permissions
 * are granted, and a settled IdentityActivity is built. Taking a photo opens a dialog whose choice
 * starts the capture activity for a result. The tests either follow that capture and feed its
 * result back, call the upload callback directly, or hand the fragment chosen request and result
 * codes.
 */
package com.fenbevo;

import ai.advance.pq.activity.BackupOCRActivity;
import ai.advance.pq.capture.BitmapCache;
import ai.advance.pqlib.entity.BitmapEntity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.fbilqwih.ukahipfq.Launcher;
import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.cache.CacheStore;
import com.fenbevo.indo.java.common.SessionManager;
import com.fenbevo.indo.java.common.network.ApiClient;
import com.fenbevo.kotlin.activity.IdentityActivity;
import com.fenbevo.kotlin.data.CertBean;
import com.fenbevo.kotlin.data.DisplayBean;
import com.fenbevo.kotlin.fragment.certfication.OcrCallback;
import com.fenbevo.server.LoanServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * Rebuilt for every test by start.
     */
    private IdentityActivity activity;

    @Before
    public void start() throws Exception {
        LoanServer.start();
        Launcher.addDevice();
        // BitmapCache is reached through static calls, so entries would otherwise carry over
        // between tests, and the assertions count them.
        BitmapCache.clear();
        // Permissions are granted before the activity is built so that it sees them from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(IdentityActivity.class).setup().get();
        Launcher.settle();
    }

    /**
     * Clicks the photo view, then the take-photo button in the dialog just opened, and returns the
     * Intent started for a result.
     */
    private Intent takePhotoKtp() {
        activity.findViewById(R.id.ktp_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_ktp).performClick();
        Launcher.settle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * The land qualifier matches the capture screen's landscape views that this test clicks.
     */
    @Test
    @Config(qualifiers = "land")
    public void ktpPhotoIsCapturedCheckedAndRefusedByTheLicence() throws Exception {
        Intent capture = takePhotoKtp();
        assertEquals(BackupOCRActivity.class.getName(), capture.getComponent().getClassName());
        BackupOCRActivity ocr = Robolectric.buildActivity(BackupOCRActivity.class, capture).setup().get();
        // Gives the capture screen a surface and one preview frame to photograph.
        Launcher.deliverCameraHost(ocr.getWindow().getDecorView());
        View confirm = ocr.findViewById(ai.advance.pq.R.id.landscape_confirm_view);
        ocr.findViewById(ai.advance.pq.R.id.landscap_take_photo_view).performClick();
        // Up to 100 settles, about 50 s of worker time, wait for the confirm view to appear; it is
        // clicked either way.
        for (int i = 0; i < 100 && confirm.getVisibility() != View.VISIBLE; i++) {
            Launcher.settle();
        }
        confirm.performClick();
        assertTrue(new File(activity.getCacheDir(), "ocr.png").exists());

        // The capture's result code goes back without a data Intent.
        shadowOf(activity).receiveResult(capture, shadowOf(ocr).getResultCode(), null);
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Launcher.settle();
        }
        assertEquals(activity.getString(R.string.ocr_check_failed), ShadowToast.getTextOfLatestToast());
        // A failed check leaves no cached entities behind.
        assertTrue(BitmapCache.getEntities().isEmpty());
    }

    @Test
    public void behindTheLicenceThePhotoIsUploadedAndShown() throws Exception {
        LoanAppTest.loginAs("0816");
        // A blank 20x10 PNG is written where the capture puts its file, so the callback has
        // something to upload without using the camera.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "ocr.png"))) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new OcrCallback(activity).onBatchComplete(true);
        Launcher.settle();
        assertNotNull(((ImageView) activity.findViewById(R.id.ktp_photo)).getDrawable());
        // Reads back the server's first certificate for this token to show the upload marked
        // KTP_PHOTO complete.
        CertBean ktp = ApiClient.get().certs(SessionManager.getInstance().getToken()).toBlocking().first().get(0);
        assertEquals("KTP_PHOTO", ktp.getType());
        assertTrue(ktp.isComplete());
    }

    @Test
    public void aCachedBeanWithoutKeysIsReplacedByTheServers() {
        // Seeds the cache with a bean whose access key is empty; once the flow starts, the entry
        // is expected to hold a key from the server.
        CacheStore.get(activity).put("acache_display_bean", new DisplayBean("0800", "", ""));
        assertNotNull(takePhotoKtp());
        DisplayBean fresh = (DisplayBean) CacheStore.get(activity).getObject("acache_display_bean");
        assertTrue(!fresh.getAdvancePictureQualityAccessKey().isEmpty());
    }

    @Test
    public void onlyAnOkCaptureForRequest256IsChecked() {
        // One cached entity must survive both a cancelled result for 256 and an OK result for
        // another code, with no toast shown.
        BitmapCache.add(new BitmapEntity());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.onActivityResult(256, Activity.RESULT_CANCELED, null);
        fragment.onActivityResult(255, Activity.RESULT_OK, null);
        Launcher.settle();
        assertEquals(1, BitmapCache.getEntities().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
