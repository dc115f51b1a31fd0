/*
 * Converts a rectangle of an NV21 camera frame into an ARGB bitmap pixel by pixel, then mirrors
 * and rotates it for front-camera and portrait use. cropFrameByRect only unpacks a six-int array
 * into cropFrame's arguments.
 */
package ai.advance.pq.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 预览帧裁剪工具
 */
public class BitmapUtils {

    /**
     * Crops by a rect laid out as calcCropRect returns it: x, y, width, height, previewWidth,
     * previewHeight.
     */
    public static Bitmap cropFrameByRect(byte[] frame, int[] rect, boolean frontCamera, boolean portrait) {
        return cropFrame(frame, rect[0], rect[1], rect[2], rect[3], rect[4], rect[5], frontCamera, portrait);
    }

    /**
     * Decodes the region of an NV21 preview frame into a bitmap. The region is kept inside the
     * frame. The front camera's picture is mirrored, and a portrait picture is turned upright.
     */
    public static Bitmap cropFrame(byte[] frame, int x, int y, int width, int height,
                                   int frameWidth, int frameHeight, boolean frontCamera, boolean portrait) {
        // A rect reaching past the frame is trimmed: with x = -10 and width 700 on a 640-wide
        // frame, left becomes 0 and cropWidth becomes 640. Each side is at least one pixel.
        int left = Math.max(0, Math.min(x, frameWidth - 1));
        int top = Math.max(0, Math.min(y, frameHeight - 1));
        int cropWidth = Math.max(1, Math.min(width, frameWidth - left));
        int cropHeight = Math.max(1, Math.min(height, frameHeight - top));

        int[] pixels = new int[cropWidth * cropHeight];
        int frameSize = frameWidth * frameHeight;
        for (int row = 0; row < cropHeight; row++) {
            int py = top + row;
            for (int col = 0; col < cropWidth; col++) {
                int px = left + col;
                int luma = (frame[py * frameWidth + px] & 0xff) - 16;
                // NV21 stores the full Y plane, then one interleaved V,U pair per 2x2 block, so
                // row py>>1 and the even column px & ~1 locate this pixel's pair.
                int uvIndex = frameSize + (py >> 1) * frameWidth + (px & ~1);
                int v = (frame[uvIndex] & 0xff) - 128;
                int u = (frame[uvIndex + 1] & 0xff) - 128;
                // These are BT.601 video-range coefficients, and clamp keeps each channel within 0
                // to 255.
                float c = 1.164f * Math.max(0, luma);
                int r = clamp(c + 1.596f * v);
                int g = clamp(c - 0.813f * v - 0.391f * u);
                int b = clamp(c + 2.018f * u);
                pixels[row * cropWidth + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);

        if (!frontCamera && !portrait) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (frontCamera) {
            // postRotate appends to this scale, so the picture is mirrored first and then turned.
            matrix.postScale(-1, 1);
        }
        if (portrait) {
            matrix.postRotate(frontCamera ? 270 : 90);
        }
        Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight, matrix, true);
        bitmap.recycle();
        return transformed;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
