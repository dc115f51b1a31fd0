/*
 * Plays short raw audio prompts through one MediaPlayer and can repeat a prompt after each time it
 * completes. playRawResource resets the player, loads the resource and starts it once asynchronous
 * preparation finishes. When repeating, the completion listener posts a delayed message to a
 * main-looper Handler, which calls playRawResource again, forming a loop. Each new playRawResource
 * call cancels any pending repeat. release cancels it too and frees the player, after which every
 * play call returns at once.
 */
package ai.advance.liveness.sdk.detection;

import ai.advance.liveness.lib.Detector.DetectionType;
import ai.advance.liveness.sdk.R;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Plays sound of detection status.
 */
public class SoundPlayer {
    private Context context;
    /**
     * A message code marking queued repeat messages, used by removeMessages to cancel them; it is
     * not a duration.
     */
    private final int playDelayWhat = 1500;
    private Handler handler;
    public MediaPlayer mediaPlayer;
    /**
     * Gap between the end of a prompt and its next repeat. Each playRawResource call overwrites
     * it, and the handler reads it for the next loop step.
     */
    private long delayMillis;

    public SoundPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == playDelayWhat && handler != null) {
                    // Passing true keeps the loop going: with delayMillis 1500, a prompt replays
                    // 1.5 s after each finish until it is cancelled.
                    playRawResource((int) msg.obj, true, delayMillis);
                }
            }
        };
    }

    /**
     * Retrieves sound resource from DetectionType.
     *
     * @param detectionType detection type.
     * @return sound resource id
     */
    public static int getActionResId(DetectionType detectionType) {
        // -1 is returned for types without a sound, and playRawResource ignores -1.
        int resId = -1;

        switch (detectionType) {
            case POS_YAW:
                resId = R.raw.action_turn_head;
                break;
            case MOUTH:
                resId = R.raw.action_open_mouth;
                break;
            case BLINK:
                resId = R.raw.action_blink;
                break;
        }

        return resId;
    }

    private void playDelayed(int resId) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = playDelayWhat;
            message.obj = resId;

            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * Release sound resources.
     */
    public void release() {

        if (handler != null) {
            handler.removeMessages(playDelayWhat);
        }

        // After release, play calls stop at the null mediaPlayer check before context would be
        // used.
        context = null;

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Play raw resource
     */
    public void playRawResource(final int rawResId, final boolean playDelayed, final long delayMillis) {
        // Returns silently after release or when the resource is unmapped.
        if (mediaPlayer == null || rawResId == -1) {
            return;
        }

        if (handler != null) {
            // Drops a queued repeat so an older prompt cannot restart over the new one.
            handler.removeMessages(playDelayWhat);
        }

        this.delayMillis = delayMillis;
        // reset stops current playback and returns the player to the idle state that setDataSource
        // requires.
        mediaPlayer.reset();

        try {
            AssetFileDescriptor assetFileDescriptor = context.getResources()
                    .openRawResourceFd(rawResId);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            // The descriptor is closed as soon as the data source has been set from it.
            assetFileDescriptor.close();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            if (playDelayed) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playDelayed(rawResId);
                    }
                });
            }

            // Playback starts in onPrepared once preparation completes. Any exception while
            // loading is swallowed, leaving the player silent.
            mediaPlayer.prepareAsync();
        } catch (Exception ignored) {
        }
    }
}
