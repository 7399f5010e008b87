/*
 * Image sticker: wraps a Bitmap and always reports StickerType.IMAGE so callers can tell it from
 * text stickers.
 */
package app.editor.widget;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * 通过Bitmap获取到图片资源
 */
public class ImageSticker implements StickerItem {

    public Bitmap bitmap;

    public ImageSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    @Override
    @NonNull
    public StickerType getType() {
        return StickerType.IMAGE;
    }
}
