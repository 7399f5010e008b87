package app.screen.capture.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole current surface. The crop edges are fractions of the texture cut
 * off at each side: with top 0.1 and bottom 0.15, the rows from 10 % to 85 % of the height fill the
 * surface.
 */
public class TextureDrawer {

    /** The full surface as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    private static final float[] FULL_RECTANGLE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TextureProgram program;
    private final FloatBuffer vertices = floatBuffer(FULL_RECTANGLE);
    private final FloatBuffer texCoords = floatBuffer(new float[8]);
    private float cropTop;
    private float cropBottom;
    private float cropLeft;
    private float cropRight;

    public TextureDrawer(TextureProgram program) {
        this.program = program;
    }

    public void setCropTop(float cropTop) {
        this.cropTop = cropTop;
    }

    public void setCropBottom(float cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setCropLeft(float cropLeft) {
        this.cropLeft = cropLeft;
    }

    public void setCropRight(float cropRight) {
        this.cropRight = cropRight;
    }

    public int createTexture() {
        return program.createTextureObject();
    }

    /**
     * Draws the part of the texture inside the crop edges, stretched over the surface. Texture
     * coordinates start at the bottom left, so the top edge is cut from 1 downwards.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        float left = cropLeft;
        float right = 1f - cropRight;
        float bottom = cropBottom;
        float top = 1f - cropTop;
        texCoords.clear();
        texCoords.put(new float[]{left, bottom, right, bottom, left, top, right, top});
        texCoords.position(0);
        program.draw(vertices, texCoords, FULL_RECTANGLE.length / 2, texMatrix, textureId);
    }

    /**
     * With doEglCleanup the GL program is deleted too; that needs the EGL context still current.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
