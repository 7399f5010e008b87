/*
 * onCreate reads the track length with MediaExtractor to size both bars in milliseconds. save
 * checks the range and starts CutTask; its background step calls cut, and its UI step stores the
 * file through AppSettings.insertAudio. cut reads compressed samples from the first audio track
 * and writes those inside the range to an MP4 muxer, with their times shifted. A failed or empty
 * cut deletes the target file and shows a toast.
 */
package com.ox.recorder.activity;

import app.ads.AppSettings;
import app.audio.model.RecordFileInfo;
import app.util.AppUtil;
import app.util.CacheCleaner;
import app.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ox.recorder.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts an audio recording. It is started with the index of a recording in
 * AppSettings.getAudios(); the user sets a start and an end (milliseconds) on two bars, and
 * Save copies the samples between them, without re-encoding, into a new file in the audio
 * directory, stored as a new recording in the audios table.
 */
public class AudioEditActivity extends BaseActivity {
    private static final String TAG = "AudioEditActivity";
    /**
     * Used when the track format gives no KEY_MAX_INPUT_SIZE: 256 × 1024 = 262144 bytes.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 256 * 1024;

    public RecordFileInfo record;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView rangeView;

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, AudioEditActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_edit);
        // Falls back to index 0 if the extra is missing; the index must be valid in the current
        // audio list.
        record = AppSettings.getInstance().getAudios().get(getIntent().getIntExtra("index", 0));
        ((TextView) findViewById(R.id.audio_edit_name)).setText(record.getTitle());
        rangeView = findViewById(R.id.audio_edit_range);
        startBar = findViewById(R.id.audio_edit_start);
        endBar = findViewById(R.id.audio_edit_end);

        int duration;
        try {
            // Extractor durations are microseconds, so dividing by 1000 gives the bars'
            // milliseconds: 95,432,000 us becomes 95,432 ms.
            duration = (int) (readDurationUs(record.getPath()) / 1000);
        } catch (IOException e) {
            Log.w(TAG, "Cannot open " + record.getPath(), e);
            ToastUtil.showToast(this, getString(R.string.audio_edit_failed));
            finish();
            return;
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end bar starts at the full length, so the first range covers the whole recording.
        endBar.setProgress(duration);
        SeekBar.OnSeekBarChangeListener showRange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(showRange);
        endBar.setOnSeekBarChangeListener(showRange);
        // Called once so the range text shows before either bar moves.
        showRange();
        findViewById(R.id.audio_edit_save).setOnClickListener(v -> save());
    }

    private void showRange() {
        rangeView.setText(getString(R.string.audio_edit_range,
                AppUtil.formatDuration(startBar.getProgress()), AppUtil.formatDuration(endBar.getProgress())));
    }

    private void save() {
        long startMs = startBar.getProgress();
        long endMs = endBar.getProgress();
        // The bars do not stop the start from passing the end, so an empty or reversed range such
        // as 5000 to 5000 is rejected here.
        if (endMs <= startMs) {
            ToastUtil.showToast(this, getString(R.string.audio_edit_bad_range));
            return;
        }
        new CutTask(startMs, endMs).execute();
    }

    /** Length of the recording's audio track, in microseconds. */
    private static long readDurationUs(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor.getTrackFormat(audioTrack(extractor)).getLong(MediaFormat.KEY_DURATION);
        } finally {
            extractor.release();
        }
    }

    private static int audioTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with audio/ is taken; other tracks are passed
            // over.
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        throw new IOException("No audio track");
    }

    /**
     * Copies the audio samples timed from startUs to endUs into target, their times moved to
     * start at 0. Returns false if no sample falls in the range.
     */
    private static boolean cut(String source, String target, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            int track = audioTrack(extractor);
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            // Seeks to the sync sample at or before startUs, so reading can begin early; those
            // earlier samples are skipped by the time check in the loop.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source format is passed through unchanged, so the samples are copied without
            // decoding or re-encoding.
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // The buffer must hold the largest sample; readSampleData returns a negative size at
            // the end of the track, which ends the loop.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int samples = 0;
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long time = extractor.getSampleTime();
                // Samples come in time order, so the first one after endUs ends the copy; a sample
                // exactly at endUs is still written.
                if (time > endUs) {
                    break;
                }
                if (time >= startUs) {
                    // Times are shifted to start at zero: a sample at 12,040,000 us with startUs
                    // 12,000,000 is written at 40,000 us.
                    info.set(0, size, time - startUs, extractor.getSampleFlags());
                    muxer.writeSampleData(outTrack, buffer, info);
                    samples++;
                }
                // Resets position and limit so the next readSampleData fills the buffer from the
                // start.
                buffer.clear();
                extractor.advance();
            }
            if (samples == 0) {
                // Returns before stop, so nothing is finalized; the caller then deletes the
                // target.
                return false;
            }
            muxer.stop();
            return true;
        } finally {
            // muxer is still null if setDataSource or audioTrack threw before it was created.
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /** Cuts on a background thread, then stores the new recording and closes the screen. */
    private class CutTask extends AsyncTask<Void, Void, File> {
        private final long startMs;
        private final long endMs;

        CutTask(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }

        @Override
        protected File doInBackground(Void... voids) {
            // Named by the current time in milliseconds, in the audio cache directory.
            File target = new File(CacheCleaner.getAudioCacheDir(AudioEditActivity.this), System.currentTimeMillis() + ".mp3");
            try {
                // Converts the bar values from milliseconds to the microseconds that sample times
                // use.
                if (cut(record.getPath(), target.getAbsolutePath(), startMs * 1000, endMs * 1000)) {
                    return target;
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Cannot cut " + record.getPath(), e);
            }
            // Reached on an error or an empty range; removes any partly written file.
            target.delete();
            return null;
        }

        @Override
        protected void onPostExecute(File cutFile) {
            if (cutFile == null) {
                ToastUtil.showToast(AudioEditActivity.this, getString(R.string.audio_edit_failed));
                return;
            }
            String name = getString(R.string.audio_edit_cut_name, record.getTitle());
            AppSettings.getInstance().insertAudio(name, cutFile.getAbsolutePath(),
                    AppUtil.formatDuration(endMs - startMs), AppUtil.formatFileSize(cutFile.length()));
            ToastUtil.showToast(AudioEditActivity.this, getString(R.string.audio_edit_saved, name));
            finish();
        }
    }
}
