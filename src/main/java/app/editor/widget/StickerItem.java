/*
 * Marks a sticker as image or text through getType, which may return null.
 */
package app.editor.widget;

import androidx.annotation.Nullable;

/**
 * 用于区分类型 Image Text
 */
public interface StickerItem {

    /**
     * 类型枚举
     */
    enum StickerType {
        IMAGE,
        TEXT
    }

    /**
     * 获取类型就是上面类型
     */
    @Nullable
    StickerType getType();
}
