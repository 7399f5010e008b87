package com.ox.recorder.service;

import app.ads.CommandReceiver;
import app.audio.model.NoteInfo;
import app.audio.model.RecordFile;
import app.audio.model.RecordFileInfo;
import app.storage.AudioDatabase;
import app.storage.VideoDatabase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.ox.recorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Wi-Fi transfer: an HTTP server on the device's Wi-Fi address. Its page lists the recorded videos,
 * screenshots and audios (the rows of VideoDatabase and AudioDatabase whose file is there) and each
 * link downloads one of them. The address goes to VideoWifiActivity through CommandReceiver, as text
 * and as the text of its QR code; without a Wi-Fi address, or when the port can't be had, the
 * service stops itself, and when it stops it sends the stop command.
 */
public class HttpService extends Service {
    /** The server's port; the system property ox.wifi.port sets another (0: any free port). */
    public static final int PORT = 8080;

    /** The three kinds the page lists, each under its own path: /video/ID, /image/ID, /audio/ID. */
    private static final String[] KINDS = {"video", "image", "audio"};

    private Server server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server == null) {
            String host = getWifiAddress();
            if (host == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            Server started = new Server(host, Integer.getInteger("ox.wifi.port", PORT));
            try {
                started.start();
            } catch (IOException e) {
                stopSelf();
                return START_NOT_STICKY;
            }
            server = started;
        }
        String address = "http://" + server.getHostname() + ":" + server.getListeningPort() + "/";
        CommandReceiver.sendStatusMessage(this, address);
        CommandReceiver.sendInfoMessage(this, address);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        CommandReceiver.sendStopCommand(this);
        super.onDestroy();
    }

    /** The Wi-Fi IPv4 address as text, or null when the device has none. */
    private String getWifiAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** The files the page lists, per kind (in KINDS order): {id, name, path} of each row whose file exists. */
    private List<List<String[]>> listRecordings() {
        List<String[]> videos = new ArrayList<>();
        for (RecordFile row : new VideoDatabase(this).getNotesList()) {
            addIfPresent(videos, row.id, row.name, row.path);
        }
        List<String[]> images = new ArrayList<>();
        for (NoteInfo row : new VideoDatabase(this).getNotessList()) {
            addIfPresent(images, row.id, row.name, row.path);
        }
        List<String[]> audios = new ArrayList<>();
        for (RecordFileInfo row : new AudioDatabase(this).getAudios()) {
            addIfPresent(audios, row.getId(), row.getName(), row.getPath());
        }
        List<List<String[]>> kinds = new ArrayList<>();
        kinds.add(videos);
        kinds.add(images);
        kinds.add(audios);
        return kinds;
    }

    private static void addIfPresent(List<String[]> list, int id, String name, String path) {
        if (path != null && new File(path).isFile()) {
            list.add(new String[]{String.valueOf(id), name, path});
        }
    }

    private String listPage() {
        int[] titles = {R.string.wifi_transfer_videos, R.string.wifi_transfer_images, R.string.wifi_transfer_audios};
        List<List<String[]>> kinds = listRecordings();
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(TextUtils.htmlEncode(getString(R.string.wifi_transfer_title))).append("</title></head><body>");
        for (int i = 0; i < KINDS.length; i++) {
            page.append("<h2>").append(TextUtils.htmlEncode(getString(titles[i]))).append("</h2><ul>");
            for (String[] row : kinds.get(i)) {
                page.append("<li><a href=\"/").append(KINDS[i]).append('/').append(row[0]).append("\">")
                        .append(TextUtils.htmlEncode(row[1] == null ? new File(row[2]).getName() : row[1]))
                        .append("</a></li>");
            }
            page.append("</ul>");
        }
        return page.append("</body></html>").toString();
    }

    /** The listed file of that kind and id, or null. */
    private File findRecording(String kind, String id) {
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equals(kind)) {
                for (String[] row : listRecordings().get(i)) {
                    if (row[0].equals(id)) {
                        return new File(row[2]);
                    }
                }
            }
        }
        return null;
    }

    private class Server extends NanoHTTPD {
        Server(String host, int port) {
            super(host, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String[] parts = session.getUri().split("/");
            if (parts.length == 0) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", listPage());
            }
            File file = parts.length == 3 ? findRecording(parts[1], parts[2]) : null;
            if (file != null) {
                try {
                    Response response = newFixedLengthResponse(Response.Status.OK,
                            getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
                    response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                    return response;
                } catch (IOException e) {
                    // Gone since it was listed: answered as not found.
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
    }
}
