/*
 * Drives VideoWifiActivity, which starts HttpService to serve stored recordings over Wi-Fi. It
 * checks the shown address, its QR code, the HTML listing and downloads, and what the screen shows
 * once the service stops. Each test first stores files and database rows, then calls open. open
 * fakes the Wi-Fi address, launches the screen and runs the service by hand from the intent the
 * screen started. close destroys that service after each test so its server does not outlive the
 * test, and requests go over real HTTP to the loopback address shown on screen.
 */
package com.ox.recorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ox.recorder.R;
import com.ox.recorder.service.HttpService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.storage.AudioDatabase;
import app.storage.VideoDatabase;
import app.util.CacheCleaner;

@RunWith(RobolectricTestRunner.class)
public class VideoWifiActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VideoWifiActivity> screen;
    private ServiceController<HttpService> service;

    /** Opens the screen by its intent, with Wi-Fi on this machine's loopback (or none), and runs the service it starts. */
    private VideoWifiActivity open(boolean wifi) throws Exception {
        System.setProperty("ox.wifi.port", "0");
        // A WifiInfo with no address stands for a missing connection; only when wifi is true does
        // it get the loopback address, which the test itself can reach.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        }
        // The screen and service read the connection through the WifiManager, whose shadow hands
        // back this info.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // App started its recording service (AppService) when the process began.
        shadowOf(app).clearStartedServices();
        // setup takes the activity through create, start and resume, by which time it has asked
        // for HttpService.
        screen = Robolectric.buildActivity(VideoWifiActivity.class, new Intent(app, VideoWifiActivity.class)).setup();
        // Robolectric records started services instead of running them, so the next recorded start
        // must be HttpService; the list was cleared just before, so earlier starts cannot get in
        // the way.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HttpService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the screen's own intent (flags 0, start id 1), so it
        // sees exactly what the screen sent.
        service = Robolectric.buildService(HttpService.class, started).create().startCommand(0, 1);
        // Runs work posted to the main thread, so the screen's views reflect the service's state
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    @After
    public void close() {
        // Null when a test has already destroyed the service itself, so it is not destroyed twice.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Reads a whole response body; a refused connection or an error status such as 404 makes
     * getInputStream throw an IOException, which the tests catch as the expected failure.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Writes the content as UTF-8 and returns the file, so a test can put its path into a database
     * row.
     */
    private static File write(String dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void showsTheAddressAndItsQrCodeAndServesARecording() throws Exception {
        // A file plus a matching row; the listing should link the row's name to a download of this
        // file.
        File video = write(CacheCleaner.getVideoCacheDir(app), "20260101-101010.mp4", "recorded video");
        new VideoDatabase(app).insertNotes("20260101-101010", video.getPath(), "14 B", "720x1280", "00:00:05");

        VideoWifiActivity activity = open(true);
        String address = activity.addressView.getText().toString();
        // The address is the loopback IP with whatever port the server got, ending in a slash so
        // that paths can be appended.
        assertTrue(address, address.matches("http://127\\.0\\.0\\.1:\\d+/"));
        assertEquals(activity.getString(R.string.wifi_transfer_ready), activity.stateView.getText().toString());
        // Every broadcast sent while the screen opened must be limited to this app's package.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals("only this app hears the address", app.getPackageName(), sent.getPackage());
        }
        // Decodes the QR bitmap's pixels with ZXing and expects exactly the address text shown
        // above it.
        Bitmap qr = ((BitmapDrawable) activity.qrCodeView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(address, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        String page = new String(get(address), StandardCharsets.UTF_8);
        // Captures the link target without its leading slash, so it can be appended to the
        // address.
        Matcher link = Pattern.compile("<a href=\"/([^\"]+)\">20260101-101010</a>").matcher(page);
        assertTrue(page, link.find());
        // A separate connection reads only the headers: the file must come as video/mp4 with a
        // download name made of the row's name plus .mp4.
        HttpURLConnection download = (HttpURLConnection) new URL(address + link.group(1)).openConnection();
        assertEquals("video/mp4", download.getContentType());
        assertEquals("attachment; filename=\"20260101-101010.mp4\"", download.getHeaderField("Content-Disposition"));
        // The body must match the stored file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(address + link.group(1)));
    }

    @Test
    public void closingStopsTheServiceAndItsStopShowsDisconnected() throws Exception {
        String address = open(true).addressView.getText().toString();
        // Closing the screen must ask for HttpService to stop; Robolectric only records that
        // request, so the test then destroys the service itself.
        screen.pause().stop().destroy();
        assertEquals(HttpService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        // Once the service is destroyed its port must refuse connections.
        try {
            get(address);
            fail("the server still answers");
        } catch (IOException expected) {
            // Connection refused: the server is down.
        }

        // Without a Wi-Fi address the service stops on its own, and the screen shows it.
        VideoWifiActivity activity = open(false);
        // With no Wi-Fi address the service calls stopSelf; the test then destroys it as the
        // system would, and runs the looper so the screen can react.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The screen then shows the disconnected state and clears both the address and the QR
        // code.
        assertEquals(activity.getString(R.string.wifi_transfer_disconnected), activity.stateView.getText().toString());
        assertEquals("", activity.addressView.getText().toString());
        assertNull(activity.qrCodeView.getDrawable());
    }

    @Test
    public void theListingHoldsTheStoredRecordingsWhoseFilesArePresent() throws Exception {
        // Five cases: a video row with its file, a video row whose file is missing, a video file
        // with no row, a screenshot row and an audio row; only rows whose files exist should be
        // listed.
        VideoDatabase videos = new VideoDatabase(app);
        videos.insertNotes("kept-video", write(CacheCleaner.getVideoCacheDir(app), "a.mp4", "v").getPath(), "1 B", "1x1", "00:00:01");
        videos.insertNotes("deleted-video", new File(CacheCleaner.getVideoCacheDir(app), "gone.mp4").getPath(), "1 B", "1x1", "00:00:01");
        write(CacheCleaner.getVideoCacheDir(app), "no-row.mp4", "v");
        videos.insertNotess("kept-shot", write(CacheCleaner.getImageCacheDir(app), "s.png", "i").getPath());
        long audio = new AudioDatabase(app).insertAudio("kept-audio", write(CacheCleaner.getAudioCacheDir(app), "r.mp3", "a").getPath(), "1 B", "00:00:01");

        String address = open(true).addressView.getText().toString();
        String page = new String(get(address), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("kept-video</a>") && page.contains("kept-shot</a>") && page.contains("kept-audio</a>"));
        assertFalse(page, page.contains("deleted-video") || page.contains("no-row"));
        // Audio is served under audio/ plus the id that insertAudio returned.
        assertEquals("a", new String(get(address + "audio/" + audio), StandardCharsets.UTF_8));
        try {
            get(address + "video/" + (audio + 1000));
            fail("an unlisted id was served");
        } catch (IOException expected) {
            // 404
        }
    }
}
