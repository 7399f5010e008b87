/*
 * Decodes an image stream once, at construction, and keeps both the bitmap and the mime type that
 * the decoder records in its options. A failed decode leaves the bitmap null.
 */
package com.valdanor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdanor.plugin.CrashPlugin;

import java.io.InputStream;

public class DecodedImage {
    private Bitmap bitmap = null;
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    public DecodedImage(InputStream is) {
        try {
            this.bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            CrashPlugin.getInstance().logHandledThrowable(e);
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMimeType() {
        return options.outMimeType;
    }
}
