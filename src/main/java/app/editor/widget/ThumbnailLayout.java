/*
 * Sizes the thumbnail strip of an AXVideoTimelineView. updateLayout picks the frame size, frame
 * count and time per frame from the view's width, and cropToFrame center-crops each decoded frame
 * to that size.
 */
package app.editor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ox.recorder.edit.AXVideoTimelineView;

public class ThumbnailLayout {

	public int frameWidth;
	public int frameHeight;
	public int frameCount;
	public long timePerFrame;
	
	public void updateLayout(AXVideoTimelineView timelineView) {
		boolean shouldScale = timelineView.hasSquareFrames();
		frameWidth = frameHeight = timelineView.dp(shouldScale ? 56 : 40);
		if (!shouldScale) {
			// Plain frames are 40dp tall; the count is the available width divided by that height,
			// rounded down, and the width is then widened so the frames fill the strip exactly.
			// For example, 1000 px available and a 120 px height give 8 frames 125 px wide.
			frameCount = (timelineView.getMeasuredWidth() - timelineView.dp(16)) / frameHeight;
			frameWidth = (int) Math.ceil((float) (timelineView.getMeasuredWidth() - timelineView.dp(16)) / frameCount);
		} else {
			// Square frames are stepped at half their size, rounding up; for example, 1000 px at
			// 168 px gives 12 frames.
			frameCount = (int) Math.ceil((timelineView.getMeasuredWidth() - timelineView.dp(16)) / (frameHeight / 2f));
		}
		timePerFrame = timelineView.videoLength / frameCount;
	}
	
	public Bitmap cropToFrame(Bitmap bitmap) {
		Bitmap cropped = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
		Canvas canvas = new Canvas(cropped);
		float scaleX = (float) frameWidth / bitmap.getWidth();
		float scaleY = (float) frameHeight / bitmap.getHeight();
		// The larger ratio makes the image cover the frame, with the overflow centered and
		// clipped. The source bitmap is recycled, so callers must not reuse it.
		float scale = scaleX > scaleY ? scaleX : scaleY;
		int scaledWidth = (int) (bitmap.getWidth() * scale);
		int scaledHeight = (int) (bitmap.getHeight() * scale);
		int left = (frameWidth - scaledWidth) / 2;
		int top = (frameHeight - scaledHeight) / 2;
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(left, top, left + scaledWidth, top + scaledHeight), null);
		bitmap.recycle();
		return cropped;
	}
}
