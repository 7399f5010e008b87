/*
 * Decodes one timeline thumbnail off the UI thread. execute is passed a frame index, the frame at
 * index times timePerFrame is fetched from the view's shared retriever and cropped, and the result
 * is delivered to the callback together with its index.
 */
package app.editor.widget;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.ox.recorder.edit.AXVideoTimelineView;

public class ThumbnailLoader extends AsyncTask<Integer, Integer, Bitmap> {

	public MediaMetadataRetriever retriever;
	public ThumbnailCallback listener;
	public ThumbnailLayout layout;
	public int index;
	
	public ThumbnailLoader(AXVideoTimelineView timelineView, ThumbnailCallback listener) {
		this.retriever = timelineView.mediaMetadataRetriever;
		this.listener = listener;
		this.layout = timelineView.thumbnailLayout;
	}

	@Override
	public Bitmap doInBackground(Integer[] indexes) {
		index = indexes[0];
		if (isCancelled()) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// getFrameAtTime takes microseconds, so multiplying by 1000 treats timePerFrame as
			// milliseconds; the nearest sync frame is returned.
			bitmap = retriever.getFrameAtTime(layout.timePerFrame * index * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (isCancelled()) {
				return null;
			}
			if (bitmap != null) {
				bitmap = layout.cropToFrame(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		// A cancelled task delivers nothing; otherwise the bitmap may be null when decoding
		// failed.
		if (!isCancelled() && listener != null) {
			listener.onFrameLoaded(bitmap, index);
		}
	}

	public interface ThumbnailCallback {
		void onFrameLoaded(Bitmap bitmap, int index);
	}
}
