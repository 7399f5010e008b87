/*
 * Maps animation progress to a sine-shaped value, returning 0 for any input outside [0, 1).
 */
package com.valdanor.animation;

import android.animation.TimeInterpolator;

/**
 * Sine-shaped pulse over the input range, 0 outside [0, 1).
 */
public class SinePulseInterpolator implements TimeInterpolator {

    /**
     * Input is scaled by 3 and both ranges use one formula; e.g. 0.25 gives scale 0.75, sin(0), so
     * 0.5. NaN fails both checks and returns 0.
     */
    @Override
    public float getInterpolation(float input) {
        float scale = input * 3.0f;
        float outSine = 0.0f;
        if (scale >= 0 && scale < 1.5f){
            outSine = (float)(0.5 + 0.5 * Math.sin((scale - 0.75f) * 4.1888f));
        } else if (scale >= 1.5f && scale < 3.0f){
            outSine = (float)(0.5 + 0.5 * Math.sin((scale - 0.75f) * 4.1888f));
        }
        return outSine;
    }
}
