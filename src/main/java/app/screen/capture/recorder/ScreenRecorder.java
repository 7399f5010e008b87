/*
 * Records a MediaProjection virtual display into an MPEG-4 file through an AVC encoder and a
 * MediaMuxer, with microphone or playback audio when requested. startEncoder picks an encoder,
 * creates the audio capture and a HandlerThread, then posts MSG_START so prepare runs there. The
 * display renders into a SurfaceTexture, and each frame is drawn with the crop onto the encoder's
 * EGL input surface. Encoder callbacks pass output buffers through writeVideoSample or
 * writeAudioSample into the muxer, which starts only once every expected track format is known.
 * Stop, error and end-of-stream all end in the handler's MSG_STOP/MSG_ERROR case, which either
 * releases everything or retries with the next encoder and frame-rate setting.
 */
package app.screen.capture.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import app.screen.capture.gles.EglCore;
import app.screen.capture.gles.EglSurface;
import app.screen.capture.gles.TextureDrawer;
import app.screen.capture.gles.TextureProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenRecorder
{

    public String     outputPath;

    public Context    context;

    public int        videoWidth, videoHeight, frameRate, bitrate, audioSampleRate, audioChannels;
    public boolean    recordMicrophone, recordPlayback, muxerStarted      = false, audioOnly         = false;

    public VideoEncoder        videoEncoder;
    public AudioCapture        audioCapture;
    /**
     * Muxer track indices; -1 means the track is not added yet or has already ended, and the write
     * methods queue samples while it is -1.
     */
    public int                 videoTrack        = -1, audioTrack        = -1;
    /**
     * First presentation time seen per track, in microseconds; 0 means no baseline yet, see
     * adjustVideoTimestamp.
     */
    public long                videoStartTimeUs,     audioStartTimeUs;
    public HandlerThread       handlerThread;
    public RecordHandler       handler;
    public MediaFormat         videoFormat       = null,   audioFormat         = null;
    /**
     * stopRequested decides whether the handler's stop path releases or retries; running gates
     * sample writing and frame drawing; paused makes the write methods drop output.
     */
    public AtomicBoolean       stopRequested     = new AtomicBoolean( false ), running  = new AtomicBoolean( false ), paused         = new AtomicBoolean( false );

    /**
     * Output buffer indices and their BufferInfo queued before the muxer starts; each index list
     * stays in step with its info list, so both are filled and drained together.
     */
    public LinkedList<Integer>                             pendingAudioIndices   = new LinkedList<>(), pendingVideoIndices   = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo>               pendingAudioInfos     = new LinkedList<>(), pendingVideoInfos     = new LinkedList<>();
    /**
     * Size limit in bytes, by default 2^31 (2 GiB), and the count of sample bytes written since
     * the last time the limit was hit or setMaxSize was called.
     */
    public long                maxSize                                       = 2147483648L, bytesWritten = 0L;
    public ChunkListener       listener;

    public VirtualDisplay virtualDisplay;
    public int            screenWidth, screenHeight;
    public MediaProjection mediaProjection                               = null;

    /**
     * AVC and AAC encoder names found on the device; videoProfiles holds one profile level for
     * each video name, at the same index.
     */
    public ArrayList<String>                   videoCodecNames           = new ArrayList<>(), audioCodecNames    = new ArrayList<>();
    /**
     * codecIndex is the next position in videoCodecNames that selectCodec hands out;
     * codecFrameRate is the rate it last chose.
     */
    public int                                 codecFrameRate = 30, codecIndex = 0;
    public ArrayList<MediaCodecInfo.CodecProfileLevel> videoProfiles     = new ArrayList<>();
    /**
     * Frame-rate fallback flags read by selectCodec, in order: the requested rate, then 60, then
     * 30.
     */
    public boolean                             use30Fps  = true, use60Fps  = true, useRequestedFrameRate  = true;
    /**
     * Set during a retry so startEncoder accepts an existing handler thread.
     */
    public boolean                             restarting                = false;

    /**
     * Both in microseconds derived from System.currentTimeMillis; pausedDurationUs sums all pauses
     * since startEncoder and is subtracted from every written sample.
     */
    public long                                pauseStartUs              = 0L, pausedDurationUs = 0L;
    public MediaCodecInfo.CodecProfileLevel    profileLevel;
    public Surface                             inputSurface;

    public EGLContext      eglContext;
    public EglCore         eglCore;
    public EglSurface      eglSurface;
    public TextureDrawer   textureDrawer;
    public float[]         transformMatrix;
    public int             textureId;
    public SurfaceTexture  surfaceTexture;
    public static final String THREAD_NAME = "a";
    /**
     * Crop fractions of the screen edges, meant to lie in 0..1; they size the encoder and are
     * passed to the TextureDrawer.
     */
    public float           cropTop               = 0f, cropBottom   = 0f, cropLeft = 0f, cropRight         = 0f;
    /**
     * Stores the capture settings and computes the encoded size from the crop fractions. The codec
     * lists are built here, so selectCodec can use them before any recording starts. The
     * projection is kept only when playback capture is requested, since only playback audio uses
     * it.
     */
    public ScreenRecorder( Context ctx, VirtualDisplay display, String outputPath, MediaProjection projection, int width, int height, boolean isRecordMicrophone, boolean isRecordPlayback, int frameRate, int bitrate, int sampleRate, int channels, boolean audioOnly, float cTop, float cBottom, float cLeft, float cRight )
    {
        this.outputPath                 = outputPath;
        this.audioOnly                  = audioOnly;
        this.audioSampleRate            = sampleRate;
        this.audioChannels              = channels;
        this.context                    = ctx;

        findVideoCodecs();
        findAudioCodecs();

        this.virtualDisplay     = display;
        this.screenWidth        = width;
        this.screenHeight       = height;
        this.recordMicrophone   = isRecordMicrophone;
        this.recordPlayback     = isRecordPlayback;
        this.cropTop    = cTop;
        this.cropBottom = cBottom;
        this.cropLeft   = cLeft;
        this.cropRight  = cRight;
        if( isRecordPlayback )
            this.mediaProjection = projection;

        this.frameRate          = frameRate;
        this.bitrate            = bitrate;


        // Above 60 fps, 60 remains a fallback step in selectCodec; at or below it, that step is
        // skipped and the fallback goes straight to 30.
        if( frameRate <= 60 )
            use60Fps = false;

        // encoder dimensions must be even
        videoHeight = ( int ) ( height * ( 1f - cTop - cBottom ) );
        // Example: a height of 1001 with no crop gives 1001, which is odd, so it becomes 1002.
        if( videoHeight % 2 != 0 )
            videoHeight++;
        // Crops summing to 1 or more give a non-positive size, so the full height or width is used.
        if( videoHeight <= 0 )
            videoHeight = height;

        videoWidth = ( int ) ( width * ( 1f - cLeft - cRight ) );
        if( videoWidth % 2 != 0 )
            videoWidth++;
        // Width uses the same rounding and fallback as height: crops of 0.6 and 0.5 give a
        // negative product, so the full width is kept.
        if( videoWidth <= 0 )
            videoWidth = width;
    }

    /**
     * Runs on the handler thread from MSG_START and needs startEncoder to have created
     * videoEncoder. It starts the codecs, then makes an EGL context current on the encoder's input
     * surface, so frames drawn later on this thread feed the encoder.
     */
    public final void prepare() throws IOException
    {
        // A second prepare, a prepare after stop, or a missing display throws; the handler turns
        // the exception into MSG_ERROR.
        if( running.get() || stopRequested.get() || virtualDisplay == null )
            throw new IllegalStateException();

        running.set( true );

        // The muxer must exist before the codecs start, because their format callbacks call
        // startMuxerIfReady, which adds tracks to it.
        muxer = new MediaMuxer( outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4 );

        startVideo();
        startAudio();



        eglContext = EGL14.eglGetCurrentContext();
        eglCore = new EglCore( eglContext, EglCore.FLAG_RECORDABLE );



        eglSurface = new EglSurface( eglCore, videoEncoder.getInputSurface(), true );
        eglSurface.makeCurrent();


        textureDrawer = new TextureDrawer( new TextureProgram( TextureProgram.ProgramType.TEXTURE_EXT ) );
        textureDrawer.setCropTop( cropTop );
        textureDrawer.setCropBottom( cropBottom );
        textureDrawer.setCropLeft( cropLeft );
        textureDrawer.setCropRight( cropRight );
        // External texture that the SurfaceTexture below fills with display frames.
        textureId = textureDrawer.createTexture();

        surfaceTexture = new SurfaceTexture( textureId );
        surfaceTexture.setOnFrameAvailableListener( new SurfaceTexture.OnFrameAvailableListener()
        {
            @Override
            public void onFrameAvailable( SurfaceTexture surfaceTexture )
            {
                if( handler != null )
                {
                    // Runs on the handler thread: the new frame is latched, then drawn with its
                    // own timestamp.
                    frameRunnable.run();
                    onTextureFrame( surfaceTexture );
                }
            }
        } );
        // The display renders at full screen size; cropping happens only when drawing into the
        // smaller encoder surface.
        surfaceTexture.setDefaultBufferSize( screenWidth, screenHeight );
        inputSurface = new Surface( surfaceTexture );
        // From here on, each frame the display produces triggers onFrameAvailable.
        virtualDisplay.setSurface( inputSurface );

    }

    /**
     * Tears down everything prepare and startEncoder built. Each piece is null-checked, so this
     * works after a partial start or when called again. Resetting formats and tracks lets a retry
     * add fresh tracks to a new muxer.
     */
    public final void release()
    {

        videoFormat = audioFormat = null;
        videoTrack = audioTrack = -1;
        muxerStarted = false;

        if( handlerThread != null )
        {
            // quitSafely lets the message now running on this thread finish first; that is often
            // the message that called release.
            handlerThread.quitSafely();
            handlerThread = null;
        }

        if( videoEncoder != null )
        {
            videoEncoder.release();
            videoEncoder = null;
        }

        if( audioCapture != null )
        {
            audioCapture.release();
            audioCapture = null;
        }





        if( inputSurface != null )
        {
            inputSurface.release();
            inputSurface = null;
        }

        if( surfaceTexture != null )
        {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if( eglSurface != null )
        {
            eglSurface.release();
            eglSurface = null;
        }

        if( textureDrawer != null )
        {
            textureDrawer.release( false );
            textureDrawer = null;
        }

        if( eglCore != null )
        {
            eglCore.release();
            eglCore = null;
        }

        if( muxer != null )
        {
            // stop can throw, for example when the muxer never started; the exception is ignored
            // so the release still happens.
            try
            {
                muxer.stop();
            }
            catch( Exception ignore )
            {
            }
            muxer.release();
            muxer = null;
        }
        // onFrameAvailable checks handler, so clearing it keeps a late frame callback from
        // drawing.
        handler = null;
    }

    public MediaMuxer muxer;

    /**
     * Wires the video encoder's callbacks into the muxer path and starts the encoder; videoEncoder
     * must already exist.
     */
    public final void startVideo() throws IOException
    {
        VideoEncoder.VideoEncoderCallback vidCallback = new VideoEncoder.VideoEncoderCallback()
        {

            @Override
            public void onOutputFormatChanged( VideoEncoder codec, MediaFormat format )
            {
                setVideoFormat( format );
                startMuxerIfReady();
            }

            @Override
            public void onError( Codec codec, Exception exception )
            {
                // Errors are forwarded to the handler thread; there MSG_ERROR resets and retries
                // with the next codec, unless a stop was requested.
                Message.obtain( handler, MSG_ERROR, exception ).sendToTarget();
            }

            @Override
            public void onOutputBufferAvailable( VideoEncoder codec, int index, MediaCodec.BufferInfo info )
            {
                try
                {
                    // Exceptions from muxing are posted the same way instead of escaping into the
                    // codec callback.
                    writeVideoSample( index, info );
                }
                catch( Exception exc )
                {
                    Message.obtain( handler, MSG_ERROR, exc ).sendToTarget();
                }
            }
        };
        videoEncoder.setCallback( vidCallback );
        videoEncoder.startCodec();
    }

    public final void startAudio() throws IOException
    {
        // With no audio requested, startMuxerIfReady does not wait for an audio format.
        if( audioCapture == null )
            return;

        audioCapture.setCallback( new AudioEncoder.AudioEncoderCallback()
        {
            @Override
            public void onOutputFormatChanged( AudioEncoder codec, MediaFormat format )
            {
                setAudioFormat( format );
                startMuxerIfReady();
            }

            @Override
            public void onError( Codec codec, Exception exception )
            {
                Message.obtain( handler, MSG_ERROR, exception ).sendToTarget();
            }

            @Override
            public void onOutputBufferAvailable( AudioEncoder codec, int index, MediaCodec.BufferInfo info )
            {
                try
                {
                    writeAudioSample( index, info );
                }
                catch( Exception exception )
                {
                    Message.obtain( handler, MSG_ERROR, exception ).sendToTarget();
                }
            }
        } );
        audioCapture.start();
    }

    /**
     * Records the AAC format for startMuxerIfReady; a format that arrives after the track was
     * added or the muxer started throws, since tracks are fixed once muxing begins.
     */
    public final void setAudioFormat( MediaFormat format )
    {
        if( audioTrack >= 0 || muxerStarted )
            throw new IllegalStateException();
        audioFormat = format;
    }

    /**
     * Rebases audio timestamps so the first written sample sits at 0. If the first sample is at
     * 5_000_000 µs, it becomes 0 and sets the baseline, and a later 5_020_000 becomes 20_000.
     * writeSample calls this only for nonzero timestamps.
     */
    public final void adjustAudioTimestamp( MediaCodec.BufferInfo audioBufferInfo )
    {

        if( audioStartTimeUs == 0 )
        {
            audioStartTimeUs = audioBufferInfo.presentationTimeUs;
            audioBufferInfo.presentationTimeUs = 0;
        }
        else
        {
            audioBufferInfo.presentationTimeUs -= audioStartTimeUs;
        }
    }

    public final void setVideoFormat( MediaFormat format )
    {
        if( videoTrack >= 0 || muxerStarted )
            throw new IllegalStateException();
        videoFormat = format;
    }

    /**
     * The same rebasing for video, with its own baseline, so each track starts at 0 independently.
     */
    public final void adjustVideoTimestamp( MediaCodec.BufferInfo videoBufferInfo )
    {

        if( videoStartTimeUs == 0 )
        {
            videoStartTimeUs = videoBufferInfo.presentationTimeUs;
            videoBufferInfo.presentationTimeUs = 0;
        }
        else
        {
            videoBufferInfo.presentationTimeUs -= videoStartTimeUs;
        }
    }

    /**
     * Called from both format callbacks. It does nothing until the video format is known, and also
     * the audio format when audio capture exists, because every track must be added before start.
     */
    public final void startMuxerIfReady()
    {
        if( muxerStarted || videoFormat == null || ( audioCapture != null && audioFormat == null ) )
            return;
        videoTrack = muxer.addTrack( videoFormat );
        audioTrack = audioCapture == null ? -1 : muxer.addTrack( audioFormat );
        muxer.start();
        muxerStarted = true;

        // flush samples that arrived before the muxer was started
        if( !pendingVideoIndices.isEmpty() || !pendingAudioIndices.isEmpty() )
        {
            MediaCodec.BufferInfo info;
            // The video backlog is drained first, then the audio; each polled info pairs with a
            // polled index because they were queued together.
            while( ( info = pendingVideoInfos.poll() ) != null )
                writeVideoSample( pendingVideoIndices.poll(), info );
            if( audioCapture != null )
                while( ( info = pendingAudioInfos.poll() ) != null )
                    writeAudioSample( pendingAudioIndices.poll(), info );
        }
    }

    /**
     * First half of the stop and error path on the handler thread.
     */
    public final void resetBuffers()
    {
        // Cleared first, so encoder output that still arrives is ignored by the write methods
        // rather than queued or muxed.
        running.set( false );

        pendingAudioInfos.clear();
        pendingAudioIndices.clear();
        pendingVideoInfos.clear();
        pendingVideoIndices.clear();


        // A codec that is not running can throw IllegalStateException here; it is ignored so the
        // audio capture is still stopped.
        try
        {
            if( videoEncoder != null )
                videoEncoder.stop();
        }
        catch( IllegalStateException ignore )
        {
        }

        try
        {
            if( audioCapture != null )
                audioCapture.stop();
        }
        catch( IllegalStateException ignore )
        {
        }
    }

    /**
     * Writes an empty sample flagged END_OF_STREAM to each track still open; this is used when the
     * stop did not come from an encoder's own end of stream. The flag keeps writeSample from
     * dropping the empty buffer, and the zero timestamp skips rebasing.
     */
    public final void sendEndOfStream()
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer buffer = ByteBuffer.allocate( 0 );
        info.set( 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM );
        if( videoTrack != -1 )
            writeSample( 0, videoTrack, info, buffer );
        if( audioTrack != -1 )
            writeSample( 1, audioTrack, info, buffer );
        videoTrack = audioTrack = -1;
    }

    public final void sendStopMessage( boolean retry )
    {
        // arg1 records whether the tracks already ended; at 1, the handler skips sendEndOfStream.
        // Sending at the front puts the stop ahead of queued messages.
        Message message = Message.obtain( handler, MSG_STOP, retry ? 1 : 0, 0 );
        handler.sendMessageAtFrontOfQueue( message );
    }

    /**
     * Starts or restarts a recording attempt. It picks the next encoder and frame-rate setting and
     * builds the encoders and a fresh handler thread. It then posts MSG_START so prepare runs on
     * that thread.
     */
    public void startEncoder()
    {
        pauseStartUs = 0;
        pausedDurationUs = 0;
        String codecName = selectCodec();
        // When several entries share the same name, the last one's profile is used, replacing the
        // one selectCodec set.
        profileLevel = videoProfiles.get( videoCodecNames.lastIndexOf( codecName ) );

        videoEncoder = new VideoEncoder( videoWidth, videoHeight, frameRate, bitrate, codecName, profileLevel );
        if( recordMicrophone || recordPlayback )
        {
            // Playback capture is passed only from Android 10 (API 29) on; older versions record
            // the microphone only.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                audioCapture = new AudioCapture( recordMicrophone, recordPlayback, audioSampleRate, audioChannels, mediaProjection, context );
            else
                audioCapture = new AudioCapture( recordMicrophone, false, audioSampleRate, audioChannels, mediaProjection, context );
        }
        else
            this.audioCapture = null;

        // A thread left over from an earlier start is an error, unless this call is a retry.
        if( handlerThread != null && !restarting )
            throw new IllegalStateException();
        handlerThread = new HandlerThread( THREAD_NAME );
        handlerThread.start();
        handler = new RecordHandler( handlerThread.getLooper() );
        handler.sendEmptyMessage( MSG_START );
    }

    /**
     * Called from the audio callback and from the flush in startMuxerIfReady. Until the muxer runs
     * with an audio track, samples are queued. After that they are written unless paused, and the
     * buffer goes back to the encoder either way, so paused audio is dropped.
     */
    public final void writeAudioSample( int index, MediaCodec.BufferInfo info )
    {
        if( !running.get() )
            return;

        if( !muxerStarted || audioTrack == -1 )
        {
            pendingAudioIndices.add( index );
            pendingAudioInfos.add( info );
        }
        else
        {
            if( !paused.get() )
            {
                ByteBuffer audioBuffer = audioCapture.getOutputBuffer( index );
                // Shifts the sample back by the total paused time before writeSample rebases it:
                // with a baseline of 1_000_000 and 2_000_000 paused, a raw 10_000_000 is written
                // as 7_000_000.
                info.presentationTimeUs -= pausedDurationUs;
                writeSample( 1, audioTrack, info, audioBuffer );
            }

            if( audioCapture != null )
                audioCapture.releaseOutputBuffer( index );
            // The encoder's own end of stream closes the track and sends a stop with arg1 set to
            // 1, so no second end-of-stream sample is written.
            if( ( info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 )
            {

                audioTrack = -1;
                sendStopMessage( true );
            }
        }
    }

    /**
     * Video counterpart of writeAudioSample, with the same queueing, dropping while paused, and
     * end-of-stream handling.
     */
    public final void writeVideoSample( int index, MediaCodec.BufferInfo info )
    {
        if( !running.get() )
            return;

        if( !muxerStarted || videoTrack == -1 )
        {
            pendingVideoIndices.add( index );
            pendingVideoInfos.add( info );
        }
        else
        {
            if( !paused.get() )
            {
                ByteBuffer videoBuffer = videoEncoder.getOutputBuffer( index );
                info.presentationTimeUs -= pausedDurationUs;
                writeSample( 0, videoTrack, info, videoBuffer );
            }

            if( videoEncoder != null )
                videoEncoder.releaseOutputBuffer( index );
            if( ( info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 )
            {
                videoTrack = -1;
                sendStopMessage( true );
            }
        }
    }

    /**
     * Last step for every sample: filters codec-config and empty buffers, rebases nonzero
     * timestamps for their track, writes to the muxer and enforces the size limit.
     */
    public final void writeSample( int type, int track, MediaCodec.BufferInfo bufferInfo, ByteBuffer sampleBuffer )
    {

        // Codec-config data already travels in the track format, so it is reduced to an empty
        // sample and not written.
        if( ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) != 0 )
        {
            bufferInfo.size = 0;
        }

        // Empty buffers are skipped unless they carry END_OF_STREAM, which sendEndOfStream relies
        // on.
        if( bufferInfo.size == 0 && ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) == 0 )
            sampleBuffer = null;
        else if( bufferInfo.presentationTimeUs != 0 )
        {
            if( track == videoTrack )
                adjustVideoTimestamp( bufferInfo );
            else if( track == audioTrack )
                adjustAudioTimestamp( bufferInfo );
        }
        // offset and size select the valid bytes of the codec buffer; the Buffer cast calls the
        // base-class methods, which matters when code built against newer Java runs on older
        // Android runtimes.
        if( sampleBuffer != null )
        {
            ( ( Buffer ) sampleBuffer ).position( bufferInfo.offset );
            ( ( Buffer ) sampleBuffer ).limit( bufferInfo.offset + bufferInfo.size );

            // A muxer in the wrong state throws IllegalStateException; the sample is then dropped
            // and not counted toward the size.
            try
            {
                if( muxer != null )
                    muxer.writeSampleData( track, sampleBuffer, bufferInfo );
            }
            catch( IllegalStateException e )
            {
                return;
            }

        }
        // pause and notify the listener once the size limit is exceeded
        bytesWritten += bufferInfo.size;
        // Once the count passes maxSize, it restarts at 0, recording pauses, and the listener gets
        // the last sample's rebased time.
        if( bytesWritten > maxSize )
        {
            bytesWritten = 0L;
            pause();
            if( listener != null )
                listener.onMaxSizeReached( bufferInfo.presentationTimeUs );
        }
    }

    /**
     * Adds the length of the pause that just ended to pausedDurationUs: paused at 10_000 ms and
     * resumed at 13_500 ms adds 3_500_000 µs, which later samples subtract. It relies on
     * pauseStartUs set by pause.
     */
    public final void resume()
    {
        pausedDurationUs += System.currentTimeMillis() * 1000L - pauseStartUs;
        if( videoEncoder != null )
            videoEncoder.setSuspended( 0 );
        paused.set( false );

    }

    /**
     * Runs on the handler thread after an error or an unrequested stop. Once every encoder has
     * been tried with use30Fps set, it gives up through stop. Otherwise it releases all state, and
     * startEncoder begins a new attempt on a new thread with the next codec from selectCodec.
     */
    public final void retryWithNextCodec()
    {
        if( codecIndex >= videoCodecNames.size() && use30Fps )
            stop();
        else
        {
            // restarting lets startEncoder pass its handler-thread check during this call.
            restarting = true;
            release();
            startEncoder();
            restarting = false;
        }

    }

    /**
     * Handler message codes; MSG_ERROR and MSG_STOP share one case.
     */
    static final int MSG_START                                              = 0, MSG_STOP               = 1, MSG_ERROR             = 2;

    public void setListener( ChunkListener listener )
    {
        this.listener = listener;
    }

    /**
     * Also restarts the byte count, so the new limit counts from now.
     */
    public void setMaxSize( long maxSize )
    {
        this.maxSize = maxSize;
        bytesWritten = 0;
    }

    /**
     * Releases the recorder's resources at collection time if a display was given.
     */
    @Override
    public void finalize()
    {

        if( virtualDisplay != null )
            release();
    }

    /**
     * Setting stopRequested first makes the handler release instead of retrying. When not running,
     * as before prepare or after resetBuffers, release runs at once on the caller's thread.
     * Otherwise the handler writes end-of-stream samples and then releases.
     */
    public final void stop()
    {
        stopRequested.set( true );
        if( !this.running.get() )
            release();
        else

            sendStopMessage( false );

    }

    /**
     * Marks the recorder paused so the write methods drop output, records the start time in
     * microseconds for resume, and suspends the video encoder.
     */
    public final void pause()
    {
        paused.set( true );
        pauseStartUs = System.currentTimeMillis() * 1000L;
        if( videoEncoder != null )
            videoEncoder.setSuspended( 1 );

    }

    /**
     * Draws the external texture, with the SurfaceTexture transform and the crop, into the
     * encoder's EGL surface. The presentation time in nanoseconds is set before the swap, so the
     * encoded frame carries the capture time.
     */
    public final void drawFrame( float[] transform, long timestampNano )
    {
        textureDrawer.drawFrame( textureId, transform );
        eglSurface.setPresentationTime( timestampNano );
        eglSurface.swapBuffers(); // send the frame to the consumer
    }

    /**
     * Latches the newest display frame into the texture; it does nothing once stopped, and an
     * IllegalStateException from the latch is ignored.
     */
    public Runnable frameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if( surfaceTexture != null && running.get() )
            {
                try
                {
                    surfaceTexture.updateTexImage();
                }
                catch( IllegalStateException e )
                {
                }
            }
        }
    };

    /**
     * Uses the SurfaceTexture's own timestamp, in nanoseconds.
     */
    public void onTextureFrame( SurfaceTexture st )
    {
        this.onTextureFrame( st, st.getTimestamp() );
    }

    public void onTextureFrame( SurfaceTexture st, long timestamp )
    {
        if( !running.get() )
            return;

        // One 4x4 matrix is reused for every frame.
        if( transformMatrix == null )
            transformMatrix = new float[ 16 ];

        st.getTransformMatrix( transformMatrix );
        // A frame with a zero timestamp is skipped, so no frame at time 0 reaches the encoder.
        if( timestamp == 0 )
        {
            return;
        }
        drawFrame( transformMatrix, timestamp );

    }

    /**
     * Collects every encoder that lists AAC, comparing types case-insensitively; a codec that
     * lists the type twice is added twice.
     */
    public final void findAudioCodecs()
    {
        MediaCodecList mediaCodecList = new MediaCodecList( MediaCodecList.ALL_CODECS );
        for( MediaCodecInfo mediaCodecInfo : mediaCodecList.getCodecInfos() )
        {
            if( !mediaCodecInfo.isEncoder() )
                continue;
            String[] types = mediaCodecInfo.getSupportedTypes();
            for( int j = 0; j < types.length; j++ )
                if( types[ j ].equalsIgnoreCase( MediaFormat.MIMETYPE_AUDIO_AAC ) )
                    audioCodecNames.add( mediaCodecInfo.getName() );
        }

    }

    /**
     * Like findAudioCodecs but for AVC. Each name is stored with the first entry of its
     * profileLevels, so videoProfiles stays index-aligned with videoCodecNames.
     */
    public final void findVideoCodecs()
    {
        MediaCodecList mediaCodecList = new MediaCodecList( MediaCodecList.ALL_CODECS );
        for( MediaCodecInfo mediaCodecInfo : mediaCodecList.getCodecInfos() )
        {
            if( !mediaCodecInfo.isEncoder() )
                continue;
            String[] types = mediaCodecInfo.getSupportedTypes();
            for( int j = 0; j < types.length; j++ )
                if( types[ j ].equalsIgnoreCase( MediaFormat.MIMETYPE_VIDEO_AVC ) )
                {
                    videoCodecNames.add( mediaCodecInfo.getName() );
                    videoProfiles.add( mediaCodecInfo.getCapabilitiesForType( MediaFormat.MIMETYPE_VIDEO_AVC ).profileLevels[ 0 ] );
                }
        }
    }

    /**
     * Returns the next encoder name and sets profileLevel and codecFrameRate, trying every codec
     * at one frame-rate setting before relaxing it. Example with three codecs and 90 fps
     * requested: calls one to three give codecs 0, 1 and 2 at 90. The fourth clears
     * useRequestedFrameRate and gives codec 0 again, and the fifth gives codec 1 at 60.
     */
    public final String selectCodec()
    {
        String selectedCodec;

        if( codecIndex < videoCodecNames.size() )
        {

            if( useRequestedFrameRate )
            {
                codecFrameRate = frameRate;
            }
            else if( use60Fps )
            {
                codecFrameRate = 60;
            }
            else if( use30Fps )
            {
                codecFrameRate = 30;
            }

        }
        else
        {

            // all codecs tried: fall back to the next setting and start over
            if( useRequestedFrameRate )
            {
                useRequestedFrameRate = false;
            }
            else if( use60Fps )
            {
                use60Fps = false;

            }

            codecIndex = 0;
        }

        // With no AVC encoders found, get(0) throws IndexOutOfBoundsException.
        selectedCodec = videoCodecNames.get( codecIndex );
        profileLevel = videoProfiles.get( codecIndex );
        codecIndex++;
        return selectedCodec;
    }

    /**
     * Called from writeSample, on the thread that wrote the sample, once bytesWritten passes
     * maxSize; recording is already paused by then.
     */
    public interface ChunkListener
    {
        void onMaxSizeReached( long durationUs );
    }

    /**
     * Runs start, stop and error handling one at a time on the recorder's HandlerThread.
     */
    public class RecordHandler extends Handler
    {
        public RecordHandler( Looper looper )
        {
            super( looper );
        }

        @Override
        public void handleMessage( Message msg )
        {
            switch( msg.what )
            {
                case MSG_START:
                    try
                    {
                        prepare();
                    }
                    catch( Exception exc )
                    {
                        // A failed start follows the error path, as encoder errors do.
                        obtainMessage( MSG_ERROR, exc ).sendToTarget();
                    }
                    break;
                case MSG_ERROR:
                case MSG_STOP:
                    resetBuffers();

                    // arg1 is 1 only for stops sent after an encoder's end of stream; error
                    // messages are obtained with an object only, so their arg1 stays 0.
                    boolean endOfStreamReached = msg.arg1 == 1;

                    if( !endOfStreamReached )
                        sendEndOfStream();

                    // A requested stop ends the recording; an error or an encoder's end of stream
                    // starts the next codec attempt instead.
                    if( stopRequested.get() )
                        release();
                    else
                        retryWithNextCodec();
                    break;
            }
        }
    }
}
