package app.editor.widget;

import android.graphics.Typeface;

import androidx.annotation.Nullable;

/**
 * Provides a Typeface.
 */
public interface TypefaceProvider {

    /**
     * @return The desired typeface, or null.
     */
    @Nullable
    Typeface getTypeface();

}
