/*
 * Drives one publishing client through its whole life. connect checks the URL on the caller's
 * thread. run, on its own thread, opens the socket, does the handshake, announces the chunk size
 * and sends connect. From then on, each reply that run's loop reads moves the session one step on
 * through handle and handleCommand: connect result, then createStream, then publish, then
 * metadata. Writes from that thread, from sendMedia and from close all go through send under one
 * lock, and they share per-chunk-stream header state in outStates; inStates holds the reading
 * side's partial messages. The atomic finished flag, set through finish, lets only the first
 * terminal report through and stops the reading loop.
 */
package app.rtmp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.recorder.core.rtmp.StreamUtils;
import app.recorder.core.rtmp.amf.AmfNumberValue;
import app.recorder.core.rtmp.amf.AmfObjectValue;
import app.recorder.core.rtmp.amf.AmfValue;
import app.recorder.core.rtmp.chunk.ChunkStreamState;
import app.rtmp.message.AcknowledgementMessage;
import app.rtmp.message.CommandMessage;
import app.rtmp.message.DataMessage;
import app.rtmp.message.MediaMessage;
import app.rtmp.message.RtmpMessage;
import app.rtmp.message.SetChunkSizeMessage;
import app.rtmp.message.SetPeerBandwidthMessage;
import app.rtmp.message.UserControlMessage;
import app.rtmp.message.WindowAckSizeMessage;

/**
 * One publishing connection to an RTMP server: handshake, connect, createStream and publish on a
 * thread of its own, which then keeps reading the server's messages. Every outcome goes to the
 * listener: onConnected when the application accepts the connection, onReconnected with the
 * status code once the server takes the stream, onClosed when close ends it. Failures: a URL
 * that is no rtmp://host[:port]/app/stream is an argument error; a second connect a state error;
 * a server that cannot be reached or ends the connection before publishing an I/O error; no
 * answer within TIMEOUT_MS a time-out; a refused connect or publish reports the server's status
 * through onAuthFailed; a write that fails while publishing a socket error; and the connection
 * ending while publishing a lost connection.
 */
public class RtmpSession {

    /**
     * Outcomes found while reading arrive on the session's thread; those from connect, sendMedia
     * and close arrive on the caller's thread. Every terminal callback except the argument and
     * state errors in connect comes from a path that won finish.
     */
    public interface SessionListener {

        void onArgumentError(IllegalArgumentException e);

        void onStateError(IllegalStateException e);

        void onIoError(IOException e);

        void onSocketError(SocketException e);

        void onConnectionLost();

        void onConnected();

        void onReconnected(String codes);

        void onAuthFailed(String body);

        void onTimeout();

        void onClosed();
    }

    /**
     * Bounds the TCP connect and, until publishing starts, every blocking read; a read that waits
     * longer ends run with onTimeout.
     */
    static final int TIMEOUT_MS = 5000;
    static final int DEFAULT_PORT = 1935;
    /** Chunk size this side announces after the handshake and writes with. */
    static final int CHUNK_SIZE = 4096;
    /**
     * Length of each of C1, S1, C2 and S2.
     */
    private static final int HANDSHAKE_SIZE = 1536;
    /**
     * handleCommand matches _result replies to the connect and createStream requests by these ids.
     */
    private static final int CONNECT_TRANSACTION = 1;
    private static final int CREATE_STREAM_TRANSACTION = 2;

    private final SessionListener listener;
    /**
     * Per incoming chunk stream id, the previous header and the partial payload of a message still
     * being read; readChunk fills it.
     */
    private final Map<Integer, ChunkStreamState> inStates = new ConcurrentHashMap<>();
    /**
     * Per outgoing chunk stream id, the last header written, so that the next header can use a
     * shorter chunk type.
     */
    private final Map<Integer, ChunkStreamState> outStates = new ConcurrentHashMap<>();
    /**
     * Held for a whole message, so chunks written by the session thread, by sendMedia callers and
     * by close never interleave.
     */
    private final Object writeLock = new Object();
    private final AtomicBoolean finished = new AtomicBoolean(false);

    private String host;
    private int port;
    private String app;
    private String streamName;
    private String tcUrl;
    private int videoWidth;
    private int videoHeight;

    private Thread thread;
    private volatile Socket socket;
    private OutputStream out;
    /**
     * The default of 128 stays in force until the server sends SET_CHUNK_SIZE.
     */
    private int inChunkSize = 128;
    /**
     * Stays 128 until this side's own SetChunkSize message has been written.
     */
    private int outChunkSize = 128;
    /**
     * Zero until the server announces a window; while it is zero, acknowledge sends nothing.
     */
    private int windowAckSize;
    /**
     * Counted by the wrapped input stream in run; bytesAcknowledged is the count last reported to
     * the server.
     */
    private long bytesRead;
    private long bytesAcknowledged;
    /**
     * Taken from the createStream result; publish, metadata, media and deleteStream use it as
     * their message stream id.
     */
    private int streamId;
    /**
     * Written on the session thread and read by isPublishing, close and the IOException path in
     * run.
     */
    private volatile boolean publishing;

    public RtmpSession(SessionListener listener) {
        this.listener = listener;
    }

    public boolean isPublishing() {
        return publishing;
    }

    /**
     * Checks the URL here and does all network work on the session's thread.
     */
    public void connect(String url, int videoWidth, int videoHeight) {
        // A session is single-use: once it has been started or has ended, a further call only
        // reports a state error.
        if (thread != null || finished.get()) {
            listener.onStateError(new IllegalStateException("The session was already used"));
            return;
        }
        try {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which is an
            // IllegalArgumentException, so it is caught here as well.
            parseUrl(url);
        } catch (IllegalArgumentException e) {
            // Marking the session finished makes a later connect report a state error and makes
            // close do nothing.
            finished.set(true);
            listener.onArgumentError(e);
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // All network work runs on this thread, so connect returns at once.
        thread = new Thread(this::run, "rtmp-session");
        thread.start();
    }

    private void parseUrl(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IllegalArgumentException("Not an rtmp:// URL: " + url);
        }
        String rest = url.substring("rtmp://".length());
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        int last = path.lastIndexOf('/');
        // Rejects a path without a slash (last is -1), one that starts with its only slash such as
        // /x (last is 0), and one that ends in a slash.
        if (last <= 0 || last == path.length() - 1) {
            throw new IllegalArgumentException("The URL needs an application and a stream name: " + url);
        }
        int colon = authority.lastIndexOf(':');
        host = colon < 0 ? authority : authority.substring(0, colon);
        // Without a colon the port is DEFAULT_PORT.
        port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(authority.substring(colon + 1));
        if (host.isEmpty() || port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Bad host or port: " + url);
        }
        app = path.substring(0, last);
        streamName = path.substring(last + 1);
        // tcUrl keeps the authority exactly as written, port included when one was given.
        tcUrl = "rtmp://" + authority + "/" + app;
    }

    private void run() {
        try {
            // The socket is stored in the volatile field before connecting, so that a finish on
            // another thread can close it and unblock this thread.
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            // Counts the bytes handed to the parser, for acknowledge. Both read overloads count
            // only positive results, so end of stream (-1) adds nothing.
            InputStream in = new FilterInputStream(new BufferedInputStream(socket.getInputStream())) {
                @Override
                public int read() throws IOException {
                    int value = super.read();
                    if (value >= 0) {
                        bytesRead++;
                    }
                    return value;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int count = super.read(buffer, offset, length);
                    if (count > 0) {
                        bytesRead += count;
                    }
                    return count;
                }
            };
            out = new BufferedOutputStream(socket.getOutputStream());
            handshake(in);
            // The SetChunkSize message itself is still cut at 128 bytes; outChunkSize changes only
            // afterwards, because the server learns the new size only by reading that message.
            send(new SetChunkSizeMessage(CHUNK_SIZE));
            outChunkSize = CHUNK_SIZE;
            sendConnect();
            // Each pass reads one chunk, not one message; readChunk returns null until a message
            // is complete.
            while (!finished.get()) {
                RtmpMessage message = RtmpMessage.readChunk(in, inChunkSize, inStates);
                // Runs after every chunk, before handling, so bytes of unfinished messages count
                // towards the window too.
                acknowledge();
                if (message != null) {
                    handle(message);
                }
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it has to be caught first. The timeout
            // is reported only if no other path has ended the session.
            if (finish()) {
                listener.onTimeout();
            }
        } catch (IOException e) {
            // Read before finish, because finish clears publishing.
            boolean wasPublishing = publishing;
            if (finish()) {
                if (wasPublishing) {
                    listener.onConnectionLost();
                } else {
                    listener.onIoError(e);
                }
            }
        } finally {
            // Closes the socket on every exit from run, including the loop ending because finished
            // was set elsewhere.
            closeSocket();
        }
    }

    /**
     * C0 and C1 (version 3, a zero time and zero version field, then random bytes), S0 and S1,
     * C2 as the echo of S1, then S2.
     */
    private void handshake(InputStream in) throws IOException {
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(c1);
        // Zeroes the first 8 bytes of C1: the time field and the zero field, 4 bytes each.
        for (int i = 0; i < 8; i++) {
            c1[i] = 0;
        }
        // C0, the version byte, sent together with C1 before anything is read.
        out.write(3);
        out.write(c1);
        out.flush();
        int version = StreamUtils.readByte(in);
        if (version != 3) {
            throw new IOException("Unsupported RTMP version " + version);
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        StreamUtils.readFully(in, s1, 0, s1.length);
        // C2 is S1 echoed back byte for byte.
        out.write(s1);
        out.flush();
        // S2 is read to keep the stream in step, then discarded without being compared.
        StreamUtils.readFully(in, new byte[HANDSHAKE_SIZE], 0, HANDSHAKE_SIZE);
    }

    private void sendConnect() throws IOException {
        // Sent on message stream 0 with transaction CONNECT_TRANSACTION, which handleCommand
        // matches in the _result reply.
        CommandMessage connect = new CommandMessage("connect", CONNECT_TRANSACTION, 0);
        connect.addChunk(new AmfObjectValue()
                .put("app", app)
                .put("type", "nonprivate")
                .put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)")
                .put("tcUrl", tcUrl)
                .put("fpad", false)
                .put("audioCodecs", 0x0400)
                .put("videoCodecs", 0x0080)
                .put("objectEncoding", 0));
        send(connect);
    }

    /**
     * Sends an acknowledgement each time a further window of bytes has arrived.
     */
    private void acknowledge() throws IOException {
        // Example: with a window of 2500000, once bytesRead reaches 2500000 an acknowledgement
        // carrying that count is sent, and the next one follows when bytesRead reaches 5000000.
        if (windowAckSize > 0 && bytesRead - bytesAcknowledged >= windowAckSize) {
            bytesAcknowledged = bytesRead;
            // The running byte count is sent as an int.
            send(new AcknowledgementMessage((int) bytesRead));
        }
    }

    private void handle(RtmpMessage message) throws IOException {
        switch (message.getHeader().getMessageType()) {
            case SET_CHUNK_SIZE:
                // The new size applies from the next readChunk call in run.
                inChunkSize = ((SetChunkSizeMessage) message).getChunkSize();
                break;
            case WINDOW_ACKNOWLEDGEMENT_SIZE:
                windowAckSize = ((WindowAckSizeMessage) message).getWindowAckSize();
                break;
            case SET_PEER_BANDWIDTH:
                // Answers the server's peer bandwidth with a window acknowledgement size of the
                // same value.
                send(new WindowAckSizeMessage(((SetPeerBandwidthMessage) message).getWindowSize(), outState(2)));
                break;
            case USER_CONTROL:
                UserControlMessage control = (UserControlMessage) message;
                // Only ping requests get an answer, which echoes the request's value; other user
                // control events are ignored.
                if (control.getEventType() == UserControlMessage.PING_REQUEST) {
                    send(new UserControlMessage(UserControlMessage.PING_RESPONSE, control.getValue()));
                }
                break;
            case COMMAND_AMF0:
                handleCommand((CommandMessage) message);
                break;
            // Audio, video and unhandled message types are read and then dropped.
            default:
                break;
        }
    }

    private void handleCommand(CommandMessage command) throws IOException {
        String name = command.getCommandName();
        // The last argument value is the stream id in a createStream result and the info object in
        // onStatus or _error.
        AmfValue last = command.getChunks() == null ? null : command.getChunks().get(command.getChunks().size() - 1);
        if ("_result".equals(name) && command.getTransactionId() == CONNECT_TRANSACTION) {
            listener.onConnected();
            send(new CommandMessage("createStream", CREATE_STREAM_TRANSACTION, 0));
        } else if ("_result".equals(name) && command.getTransactionId() == CREATE_STREAM_TRANSACTION) {
            // The createStream result number is cast to int and used as the stream id.
            streamId = (int) ((AmfNumberValue) last).getValue();
            CommandMessage publish = new CommandMessage("publish", 0, streamId);
            // The publish arguments are a null command object, the stream name and the publishing
            // type live.
            publish.addChunk(null);
            publish.addText(streamName);
            publish.addText("live");
            send(publish);
        } else if ("onStatus".equals(name) || "_error".equals(name)) {
            // A last value that is not an object is replaced by an empty one, so the getString
            // lookups below still run.
            AmfObjectValue info = last instanceof AmfObjectValue ? (AmfObjectValue) last : new AmfObjectValue();
            String code = info.getString("code");
            if ("NetStream.Publish.Start".equals(code)) {
                // A timeout of 0 makes reads block with no limit, since during publishing the
                // server may send nothing for long stretches.
                socket.setSoTimeout(0);
                // The metadata goes out before publishing is set and the listener is told.
                sendMetaData();
                publishing = true;
                listener.onReconnected(code);
            } else if ("_error".equals(name) || "error".equals(info.getString("level"))) {
                if (finish()) {
                    listener.onAuthFailed(code + ": " + info.getString("description"));
                }
            }
        }
    }

    private void sendMetaData() throws IOException {
        // Sent on the published stream id and on chunk stream 5.
        DataMessage metaData = new DataMessage(streamId);
        metaData.addText("@setDataFrame");
        metaData.addText("onMetaData");
        metaData.addChunk(new AmfObjectValue()
                .put("width", videoWidth)
                .put("height", videoHeight)
                .put("videocodecid", 7)
                .put("audiocodecid", 10));
        send(metaData);
    }

    /**
     * Sends an FLV audio or video body on the published stream. A failed write ends the session.
     */
    void sendMedia(MediaMessage message, int timestamp) {
        // writeTo picks the chunk type by comparing this stream id and timestamp with the previous
        // header on the message's chunk stream.
        message.getHeader().setMessageStreamId(streamId);
        message.getHeader().setAbsoluteTimestamp(timestamp);
        try {
            send(message);
        } catch (SocketException e) {
            // SocketException is an IOException, so it is caught first. Either failure ends the
            // session and is reported only if no other path has ended it.
            if (finish()) {
                listener.onSocketError(e);
            }
        } catch (IOException e) {
            if (finish()) {
                listener.onIoError(e);
            }
        }
    }

    private void send(RtmpMessage message) throws IOException {
        synchronized (writeLock) {
            // writeTo cuts the body into chunks of outChunkSize and records the header in the
            // chunk stream's state for the next message.
            message.writeTo(out, outChunkSize, outState(message.getHeader().getChunkStreamId()));
            // Flushed per message, so each message leaves the buffer right away.
            out.flush();
        }
    }

    private ChunkStreamState outState(int chunkStreamId) {
        // States are created on first use, one per outgoing chunk stream id.
        ChunkStreamState state = outStates.get(chunkStreamId);
        if (state == null) {
            state = new ChunkStreamState();
            outStates.put(chunkStreamId, state);
        }
        return state;
    }

    /**
     * Ends the stream with deleteStream when publishing, closes the connection and reports
     * onClosed. A session that has already ended reports nothing.
     */
    public void close() {
        if (finished.get()) {
            return;
        }
        // deleteStream is written from the caller's thread, under writeLock like every other
        // write. Its arguments are a null command object and the stream id.
        if (publishing) {
            CommandMessage deleteStream = new CommandMessage("deleteStream", 0, 0);
            deleteStream.addChunk(null);
            deleteStream.addChunk(new AmfNumberValue(streamId));
            try {
                send(deleteStream);
            } catch (IOException ignored) {
                // the connection is closed below either way
            }
        }
        // finish closes the socket, which fails the read blocked in run; run's own finish then
        // returns false, so onClosed is the only report.
        if (finish()) {
            listener.onClosed();
        }
    }

    /**
     * Marks the session ended and closes its socket; true only for the first caller, so each
     * session reports one outcome.
     */
    private boolean finish() {
        // Cleared before the check, so even a caller that loses the race leaves publishing false.
        publishing = false;
        if (finished.getAndSet(true)) {
            return false;
        }
        closeSocket();
        return true;
    }

    private void closeSocket() {
        // Reads the volatile field once, so the null check and the close act on the same socket.
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }
}
