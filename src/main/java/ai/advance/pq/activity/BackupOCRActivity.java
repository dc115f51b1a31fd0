/*
 * Runs the OCR capture and also writes the first captured bitmap, at its full cropped size, as a
 * PNG to a file path given in the launch intent.
 */
package ai.advance.pq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackupOCRActivity extends OCRActivity {

    private String backupFilePath;

    /**
     * The extra key must match the one read in onResume, or the path is never picked up.
     */
    public static Intent createIntent(Context context, String backupFilePath) {
        Intent intent = new Intent(context, BackupOCRActivity.class);
        intent.putExtra("extra_backup_file_path", backupFilePath);
        return intent;
    }

    @Override
    public void collectBitmaps(ArrayList<Bitmap> bitmaps) {
        // Runs on the capture worker thread. The super call fills the list first, so the file
        // receives the same crop that later goes through convertToEntity.
        super.collectBitmaps(bitmaps);
        if (bitmaps.size() > 0) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(new File(backupFilePath));
                bitmaps.get(0).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                // Write failures are only printed, and the capture still proceeds normally.
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // A missing or empty extra leaves the path at its previous value.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("extra_backup_file_path"))) {
            backupFilePath = intent.getStringExtra("extra_backup_file_path");
        }
    }
}
