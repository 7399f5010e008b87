/*
 * Streams through the singleton RtmpController to a local NginxRtmpServer that is started once for
 * the whole class. Each test stores a URL and stream key in AppPrefs and calls startStreaming. It
 * then waits for callback failure messages, compared with the app's string resources. Success is
 * checked in the FLV file the server recorded under the key and in the server's log. setUp sets up
 * the shared controller afresh each time, including a projection. tearDown stops streaming and
 * clears the callback, because the singleton's state would otherwise carry into the next test.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ox.recorder.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.rtmp.NginxRtmpServer;
import app.storage.AppPrefs;

/**
 * Live streaming through RtmpController as the app's service drives it, against nginx's RTMP
 * module, with the device's projection, sound and screen encoder from the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceEncoderShadow.class)
public class RtmpControllerTest {
    /**
     * Static so that one server, started in startServer and stopped in stopServer, serves every
     * test.
     */
    private static NginxRtmpServer server;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance returns the same controller to every test, which is why setUp and tearDown reset
     * it each time.
     */
    private final RtmpController controller = RtmpController.getInstance();
    /**
     * onFailure messages in arrival order, read by awaitMessage.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> completed = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NginxRtmpServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        AppPrefs.getInstance().init(context);
        // Preference 1 means no countdown, so streaming starts at once.
        AppPrefs.getInstance().setVideoCountdownRadio(1);
        DeviceHost.install();
        controller.setContext(context);
        controller.setCallback(new RtmpController.RtmpCallback() {
            @Override
            public void start() {
            }

            @Override
            public void complete() {
                completed.add("complete");
            }

            @Override
            public void onFailure(String msg) {
                messages.add(msg);
            }
        });
        controller.setVideoSize(1280, 720);
        controller.setFrameRate(30);
        controller.setBitrate(2000000);
        // Robolectric's AudioRecord refuses a playback capture at 44100 Hz stereo; 48000 Hz passes
        controller.setAudioSampleRate(48000);
        // A later attempt in the failure test sets a fresh projection before it starts again.
        controller.setMediaProjection(DeviceHost.projection(context));
    }

    @After
    public void tearDown() {
        controller.stopStreaming();
        controller.setCallback(null);
        DeviceHost.uninstall();
    }

    private void setAddress(String url, String key) {
        AppPrefs.getInstance().setLiveRtmpUrl(url);
        // The stream key is stored through setLiveRtmpLmm and names the file the server records.
        AppPrefs.getInstance().setLiveRtmpLmm(key);
    }

    /**
     * Waits up to 15 s for each message and skips any that do not match while collecting them for
     * the failure text. It fails only when 15 s pass with no message at all.
     */
    private void awaitMessage(int id) throws InterruptedException {
        String expected = context.getString(id);
        List<String> seen = new ArrayList<>();
        for (String message; (message = messages.poll(15, TimeUnit.SECONDS)) != null; ) {
            if (message.equals(expected)) {
                return;
            }
            seen.add(message);
        }
        throw new AssertionError("no \"" + expected + "\" after " + seen);
    }

    /** FLV tag types in order (8 audio, 9 video), with the first body byte of each tag. */
    private static List<int[]> flvTags(File file) throws IOException {
        List<int[]> tags = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Skips the 9-byte FLV header and the 4-byte PreviousTagSize0 before the first tag.
            in.skipBytes(13);
            while (in.available() >= 11) {
                int type = in.readUnsignedByte();
                // The data size is a 24-bit big-endian value: a 16-bit read shifted left by 8,
                // joined with one more byte.
                int size = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                // Skips the 3-byte timestamp, the 1-byte timestamp extension and the 3-byte stream
                // id.
                in.skipBytes(7);
                // Stops at a tag the server has not finished writing, since the file is read while
                // the stream is still going.
                if (in.available() < size + 4) {
                    break;
                }
                byte[] body = new byte[size];
                in.readFully(body);
                // Skips the 4-byte PreviousTagSize that follows each tag body.
                in.skipBytes(4);
                // The third value is body[1], which is the packet type for AVC and AAC tags (0 for
                // a sequence header, 1 for data); it is -1 when the body has only one byte.
                tags.add(new int[]{type, body[0] & 0xff, size > 1 ? body[1] : -1});
            }
        }
        return tags;
    }

    @Test
    public void startingAStreamPublishesScreenAndSoundToTheServer() throws Exception {
        setAddress("rtmp://127.0.0.1:" + server.port + "/live/", "start");

        controller.startStreaming();
        awaitMessage(R.string.tips_connection_success);
        assertTrue(controller.isStreaming());
        // At the screen shadow's 30 frames a second, 1.5 s gives well over 10 video packets.
        Thread.sleep(1500);

        List<int[]> tags = flvTags(server.recording("start"));
        int[] firstVideo = tags.stream().filter(t -> t[0] == 9).findFirst().get();
        int[] firstAudio = tags.stream().filter(t -> t[0] == 8).findFirst().get();
        // sequence headers first: AVC (0x17, packet type 0), AAC (0xAF, packet type 0)
        assertEquals(0x17, firstVideo[1]);
        assertEquals(0, firstVideo[2]);
        assertEquals(0xAF, firstAudio[1]);
        assertEquals(0, firstAudio[2]);
        // At least 11 data packets of each kind show that the stream went on past its headers.
        assertTrue(tags.stream().filter(t -> t[0] == 9 && t[2] == 1).count() > 10);
        assertTrue(tags.stream().filter(t -> t[0] == 8 && t[2] == 1).count() > 10);
    }

    @Test
    public void stoppingTheStreamClosesTheSession() throws Exception {
        setAddress("rtmp://127.0.0.1:" + server.port + "/live/", "stop");
        controller.startStreaming();
        awaitMessage(R.string.tips_connection_success);

        controller.stopStreaming();

        awaitMessage(R.string.tips_connection_closed);
        assertEquals("complete", completed.poll(5, TimeUnit.SECONDS));
        assertFalse(controller.isStreaming());
        // the server saw the publishing connection end
        Matcher publish = Pattern.compile("\\*(\\d+) publish: name='stop'").matcher(server.log());
        assertTrue(publish.find());
        // Waits up to 20 × 100 ms = 2 s for the server to log that connection's disconnect.
        for (int i = 0; i < 20 && !server.log().contains("*" + publish.group(1) + " disconnect"); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.log(), server.log().contains("*" + publish.group(1) + " disconnect"));
    }

    @Test
    public void failuresReachTheCallbackWithTheAppsMessages() throws Exception {
        // A URL with no application path and an empty key is rejected as an illegal argument.
        setAddress("rtmp://127.0.0.1:" + server.port, "");
        controller.startStreaming();
        awaitMessage(R.string.tips_illegal_argument);
        controller.stopStreaming();

        controller.setMediaProjection(DeviceHost.projection(context));
        // freePort gives a port with nothing listening, so the connection is refused.
        setAddress("rtmp://127.0.0.1:" + NginxRtmpServer.freePort() + "/live/", "refused");
        controller.startStreaming();
        awaitMessage(R.string.tips_connection_error);
        controller.stopStreaming();

        // A listening socket that never answers lets TCP connect but leaves the RTMP exchange
        // without a reply, which gives the connection-lost message.
        try (ServerSocket silent = new ServerSocket(0)) {
            controller.setMediaProjection(DeviceHost.projection(context));
            setAddress("rtmp://127.0.0.1:" + silent.getLocalPort() + "/live/", "silent");
            controller.startStreaming();
            // Waits inside the try block so that the silent socket stays open until the message
            // arrives.
            awaitMessage(R.string.tips_connection_lose);
        }
    }
}
