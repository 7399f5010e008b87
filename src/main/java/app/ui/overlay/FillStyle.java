package app.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Defines a fill style for shapes, supporting both solid colors and bitmap textures.
 *
 * Responsibilities:
 * - Maintain fill type (color vs bitmap)
 * - Store color value if applicable
 * - Store bitmap and tiling modes if applicable
 * - Provide copy functionality
 * - Apply fill style to a Paint object with transformations via Matrix
 */
public class FillStyle {

    // ----------------------------------------
    // Fields
    // ----------------------------------------

    /** Type of fill (color or bitmap) */
    public FillType type;

    /** Color used if fill type is COLOR */
    public int color;

    /** Bitmap used if fill type is BITMAP */
    public Bitmap bitmap;

    /** Tiling modes for bitmap fill */
    public Shader.TileMode tileModeX = Shader.TileMode.MIRROR;
    /**
     * Bitmap fills mirror-tile on both axes unless changed. copy() carries these modes over.
     */
    public Shader.TileMode tileModeY = Shader.TileMode.MIRROR;

    // ----------------------------------------
    // Constructors
    // ----------------------------------------

    /** Creates a fill style using a solid color */
    public FillStyle(int color) {
        this.type = FillType.COLOR;
        this.color = color;
    }

    /** Creates a fill style using a bitmap */
    public FillStyle(Bitmap bitmap) {
        this.type = FillType.BITMAP;
        this.bitmap = bitmap;
    }

    /** Returns a copy of this fill style */
    public FillStyle copy() {
        FillStyle fs;
        if (this.type == FillType.COLOR) {
            // Only the field matching the current type is carried. A bitmap copy shares the same
            // Bitmap reference and does not keep the color.
            fs = new FillStyle(color);
        } else {
            fs = new FillStyle(bitmap);
        }
        fs.tileModeX = tileModeX;
        fs.tileModeY = tileModeY;
        return fs;
    }

    // ----------------------------------------
    // Getters and Setters
    // ----------------------------------------

    public int getColor() {
        return color;
    }

    public FillType getType() {
        return type;
    }

    /** Sets fill style to solid color */
    public void setColor(int color) {
        // Switching type leaves the other field as it was, so the previous bitmap or color stays
        // stored.
        this.type = FillType.COLOR;
        this.color = color;
    }

    /** Sets fill style to bitmap */
    public void setBitmap(Bitmap bitmap) {
        this.type = FillType.BITMAP;
        this.bitmap = bitmap;
    }

    // ----------------------------------------
    // Paint application
    // ----------------------------------------

    /**
     * Applies the fill style to a Paint object.
     * @param paint Paint to modify
     * @param matrix Local matrix for bitmap transformations
     */
    public void applyTo(Paint paint, Matrix matrix) {
        // On Android a set shader takes precedence over the color, so the COLOR branch clears a
        // shader left on a reused paint by an earlier bitmap fill.
        if (type == FillType.COLOR) {
            paint.setShader(null);
            paint.setColor(color);
        } else if (type == FillType.BITMAP) {
            BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
    }

    // ----------------------------------------
    // Enums
    // ----------------------------------------

    /** Types of fill supported */
    public enum FillType { COLOR, BITMAP }
}
