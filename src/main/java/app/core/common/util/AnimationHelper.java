package app.core.common.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Animations of the record tab.
 */
public class AnimationHelper {
    /** The start wave swells and fades out as the recording starts. */
    public static Animation getWaveAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Grows to 1.3 times about the view's centre. true shares one interpolator between scale
        // and fade.
        set.addAnimation(new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(500);
        return set;
    }
}
