/*
 * Maps detection types to their prompt animations and tip strings, and holds the list of types a
 * session will request. chooseTypes fills detectionTypes, which callers then read by index.
 * getAnimation loads each animation resource once and afterwards serves it from a per-instance
 * cache keyed by resource id, so repeated calls return the same drawable object.
 */
package ai.advance.liveness.sdk.detection;

import ai.advance.liveness.lib.Detector.DetectionType;
import ai.advance.liveness.sdk.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Defines the detection type flow.
 */
public class DetectionFlow {
    /**
     * Keyed by drawable resource id; entries live as long as this object.
     */
    private HashMap<Integer, AnimationDrawable> animationCache;
    /**
     * Number of types chooseTypes copies from the shuffled pool; a value above the pool size makes
     * types.get(i) throw.
     */
    private int detectionCount = 1;
    private Context context;
    /**
     * Null until chooseTypes runs.
     */
    public ArrayList<DetectionType> detectionTypes;

    public DetectionFlow(Context context) {
        this.context = context;
        animationCache = new HashMap<>();
    }

    /**
     * Give drawable resource from retrieving DetectionType
     *
     * @return the drawable related to the detection type.
     */
    public AnimationDrawable getAnimation(DetectionType detectionType) {
        int resId = -1;

        switch (detectionType) {
            case POS_YAW:
                resId = R.drawable.anim_frame_turn_head;
                break;
            case MOUTH:
                resId = R.drawable.anim_frame_open_mouse;
                break;
            case BLINK:
                resId = R.drawable.anim_frame_blink;
                break;
        }

        AnimationDrawable animationDrawable = animationCache.get(resId);

        // The first request for a resource id loads and stores the drawable. Later requests get
        // the same instance, so starting or stopping it affects every view showing it.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) context.getResources().getDrawable(resId);
            animationCache.put(resId, animationDrawable);
        }

        return animationDrawable;
    }

    /**
     * Randomly choose detection type.
     */
    public void chooseTypes() {
        ArrayList<DetectionType> types = new ArrayList<>();
        types.add(DetectionType.BLINK);

        // The pool holds only BLINK, so the shuffle leaves it as is, and with detectionCount 1
        // detectionTypes becomes [BLINK].
        Collections.shuffle(types);

        detectionTypes = new ArrayList<>(detectionCount);

        for (int i = 0; i < detectionCount; i++) {
            detectionTypes.add(types.get(i));
        }
    }

    /**
     * Give the tip text from retrieving DetectionType
     *
     * @return text
     */
    public String getTipText(DetectionType detectionType) {
        // Stays null for any type other than the three handled cases.
        String text = null;
        Resources resources = context.getResources();

        switch (detectionType) {
            case POS_YAW:
                text = resources.getString(R.string.liveness_pos_raw);
                break;
            case MOUTH:
                text = resources.getString(R.string.liveness_mouse);
                break;
            case BLINK:
                text = resources.getString(R.string.liveness_blink);
                break;
        }

        return text;
    }
}
