/*
 * Starts an nginx process with an RTMP config for tests and keeps all its files in a fresh temp
 * folder. The constructor fills the config's placeholders with that folder and a free port, starts
 * nginx in the foreground, and returns only once the port accepts connections. recording and log
 * read the files nginx writes there, and stop ends the process and deletes the folder, so each
 * instance is used between its construction and one call to stop.
 */
package app.rtmp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Runs Debian's nginx with the RTMP module on 127.0.0.1 and a free port, from the test config
 * nginx-rtmp.conf, in one foreground process with its files in a temp folder.
 */
public class NginxRtmpServer {

    /**
     * Serves as nginx's prefix and holds nginx.conf, error.log, stdout.log and the record folder.
     */
    public final File dir;
    public final int port;
    private final Process process;

    public NginxRtmpServer() throws Exception {
        dir = Files.createTempDirectory("nginx-rtmp").toFile();
        new File(dir, "record").mkdirs();
        port = freePort();
        String config;
        try (InputStream in = NginxRtmpServer.class.getResourceAsStream("/nginx-rtmp.conf")) {
            // Replaces every @DIR@ and @PORT@ in the resource with the temp folder and the chosen
            // port.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("@DIR@", dir.getAbsolutePath()).replace("@PORT@", String.valueOf(port));
        }
        File conf = new File(dir, "nginx.conf");
        Files.write(conf.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Passes -p for the prefix, -e for error.log and -c for the written config; stdout and
        // stderr both go to stdout.log.
        process = new ProcessBuilder("/usr/sbin/nginx", "-p", dir.getAbsolutePath(), "-e", dir + "/error.log",
                "-c", conf.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "stdout.log")).start();
        // Polls with 200 ms connect attempts and 100 ms sleeps; once nginx has exited or 52
        // attempts have failed, it stops the server and throws with error.log's text.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException e) {
                if (!process.isAlive() || i > 50) {
                    stop();
                    throw new IllegalStateException("nginx did not start: " + log(), e);
                }
                Thread.sleep(100);
            }
        }
    }

    public static int freePort() throws IOException {
        // Binding port 0 has the system pick an unused port, which the socket releases on close.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public File recording(String stream) {
        // For stream "live" this is record/live.flv under the temp folder.
        return new File(dir, "record/" + stream + ".flv");
    }

    public String log() throws IOException {
        File log = new File(dir, "error.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Ends the nginx process this server started, and removes its temp folder. */
    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // Reverse order lists children before their folders, so each folder is already empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }
}
