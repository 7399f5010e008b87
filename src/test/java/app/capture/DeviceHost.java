/*
 * Installs static fakes that a recording test needs under Robolectric, and removes them again.
 * install() puts a proxy in place of AudioManager's static audio service; the proxy grants
 * registerAudioPolicy and forwards every other call. It also adds one AVC and one AAC encoder to
 * the shadow codec list, and makes each new AudioRecord read a real-time 440 Hz tone. uninstall()
 * puts back the saved service and clears the codecs and the tone source. projection() builds a
 * MediaProjection through the real manager from a binder that grants audio and video. Because all
 * of this state is static, install and uninstall must bracket each recording.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.IAudioService;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * What the device gives the recorder under Robolectric: a MediaProjection handed over as the
 * system hands it (the consent result's binder through MediaProjectionManager), the system audio
 * service's consent to playback capture for a projection that may capture audio, the encoders the
 * device lists, and a microphone (and playback) that delivers a 440 Hz tone in real time.
 */
final class DeviceHost {
    /**
     * Holds the service found by install until uninstall puts it back. Calls to install and
     * uninstall must alternate; a second install would save the proxy itself here.
     */
    private static Object audioService;

    private DeviceHost() {
    }

    /**
     * A projection as the app's service gets it: the consent result goes through
     * MediaProjectionManager, and a callback is registered before capture (required from
     * Android 14).
     */
    static MediaProjection projection(Context context) {
        Bundle extras = new Bundle();
        // getMediaProjection reads the binder from this extra and wraps it in the MediaProjection
        // it returns.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new SystemProjection());
        Intent data = new Intent().putExtras(extras);
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // RESULT_OK is required here; getMediaProjection returns null for any other result code.
        MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, data);
        // An empty callback is enough for registration, and it runs on the main looper.
        projection.registerCallback(new MediaProjection.Callback() {
        }, new Handler(Looper.getMainLooper()));
        return projection;
    }

    /** Installs the device: audio policy, encoders, tone source. */
    static void install() {
        audioService = ReflectionHelpers.callStaticMethod(AudioManager.class, "getService");
        Object policyAware = Proxy.newProxyInstance(IAudioService.class.getClassLoader(), new Class<?>[]{IAudioService.class}, (proxy, method, args) -> {
            if (method.getName().equals("registerAudioPolicy")) {
                // Answers registerAudioPolicy with a made-up policy id built from the identity
                // hash of the second argument. This reports success, and each registered object
                // gets its own id.
                return "policy:" + System.identityHashCode(args[1]);
            }
            try {
                // Every other method is forwarded unchanged to the saved service.
                return method.invoke(audioService, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective wrapper makes callers see the service's own exception
                // rather than an InvocationTargetException.
                throw e.getCause();
            }
        });
        // AudioManager.getService returns the cached sService when it is set, so AudioManager
        // calls from here on reach the proxy.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", policyAware);

        // Adds an AVC encoder up to 1920x1080 at High profile level 4.1, and an AAC-LC encoder at
        // 48000 Hz stereo. Codec lookups by the recorder find these until uninstall resets the
        // list.
        ShadowMediaCodecList.addCodec(encoder("test.avc.encoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                new MediaCodecInfo.CodecProfileLevel[]{profileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel41)}));
        ShadowMediaCodecList.addCodec(encoder("test.aac.encoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                new MediaCodecInfo.CodecProfileLevel[]{profileLevel(MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0)}));

        // Each AudioRecord created from here on gets its own Tone, built from that record's sample
        // rate and channel count.
        ShadowAudioRecord.setSourceProvider(Tone::new);
    }

    static void uninstall() {
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", audioService);
        ShadowMediaCodecList.reset();
        ShadowAudioRecord.clearSource();
    }

    private static MediaCodecInfo encoder(String name, MediaFormat format, MediaCodecInfo.CodecProfileLevel[] levels) {
        // Formats with a width key, meaning video, get surface input as their only colour format;
        // audio formats get no colour formats.
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setProfileLevels(levels)
                        .setColorFormats(format.containsKey(MediaFormat.KEY_WIDTH) ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface} : null)
                        .build())
                .build();
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }

    /** A source that, like a device's, hands out sound no faster than it is played. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;
        private final int channels;
        private long frames;
        /**
         * Set to -1 until the first read, so pacing is measured from that read rather than from
         * construction.
         */
        private long startNanos = -1;

        Tone(AudioRecord record) {
            sampleRate = record.getSampleRate();
            channels = record.getChannelCount();
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (startNanos < 0) {
                startNanos = System.nanoTime();
            }
            for (int i = 0; i < sizeInShorts; i++) {
                // Samples are interleaved, so i / channels gives the frame. In stereo, both
                // samples of a frame hold the same value.
                long frame = frames + i / channels;
                // The amplitude is 8000 out of 32767. At 48000 Hz, one 440 Hz cycle spans about
                // 109 frames.
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / sampleRate));
            }
            // Advances by whole frames; 960 shorts in stereo make 480 frames, which is 10 ms at
            // 48000 Hz.
            frames += sizeInShorts / channels;
            // This is the moment these frames would have finished playing. After 48000 frames at
            // 48000 Hz, it is one second past startNanos.
            long dueNanos = startNanos + frames * 1000000000L / sampleRate;
            long waitNanos = dueNanos - System.nanoTime();
            // Sleeps only when ahead of real time. A reader that falls behind is not slowed
            // further, and the source never runs ahead of playback.
            if (waitNanos > 0) {
                try {
                    // Thread.sleep takes whole milliseconds plus the leftover nanoseconds below
                    // one million.
                    Thread.sleep(waitNanos / 1000000, (int) (waitNanos % 1000000));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it. The read
                    // still returns its full data.
                    Thread.currentThread().interrupt();
                }
            }
            // Always reports the whole request as read.
            return sizeInShorts;
        }
    }

    /** The system side of a granted projection, as the consent result's binder carries it. */
    private static final class SystemProjection extends IMediaProjection.Stub {
        @Override
        public void start(IMediaProjectionCallback callback) {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean canProjectAudio() {
            // Grants capture of audio and video, while secure video is refused.
            return true;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            // Passes the virtual display flags through unchanged.
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public android.app.ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public int getTaskId() {
            // No task and no launch cookie are attached to this projection.
            return -1;
        }

        @Override
        public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            // Always reports the projection as valid, so it stays usable for every call.
            return true;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
