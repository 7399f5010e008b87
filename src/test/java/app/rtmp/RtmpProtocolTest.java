/*
 * Checks the RTMP client's wire format byte by byte, each time writing a value or message and
 * reading it back: AMF0 values by their type marker, one message split into chunks of the chunk
 * size, and message headers shrunk to type 0, 1 or 2 by what differs from the previous message on
 * the same chunk stream. Readers take a fresh map of chunk stream states, so every header they
 * restore comes only from the bytes written in the same test.
 */
package app.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.recorder.core.rtmp.amf.AmfBooleanValue;
import app.recorder.core.rtmp.amf.AmfNullValue;
import app.recorder.core.rtmp.amf.AmfNumberValue;
import app.recorder.core.rtmp.amf.AmfObjectValue;
import app.recorder.core.rtmp.amf.AmfStringValue;
import app.recorder.core.rtmp.amf.AmfValue;
import app.recorder.core.rtmp.amf.AmfValueReader;
import app.recorder.core.rtmp.chunk.ChunkStreamState;
import app.rtmp.message.RtmpMessage;
import app.rtmp.message.RtmpMessageHeader;
import app.rtmp.message.RtmpMessageHeader.ChunkType;
import app.rtmp.message.VideoMessage;
import app.rtmp.message.WindowAckSizeMessage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The wire rules the live stream rests on: AMF0 values, chunk splitting, header compression. */
public class RtmpProtocolTest {

    private static byte[] bytes(int... values) {
        // Each int keeps its low 8 bits, so 0xf8 is stored as the byte -8.
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] encode(AmfValue value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.writeTo(out);
        // Also checks that getSize agrees with the bytes writeTo really produced.
        assertEquals(out.size(), value.getSize());
        return out.toByteArray();
    }

    @Test
    public void amf0ValuesEncodeAndDecodeByType() throws IOException {
        byte[] number = encode(new AmfNumberValue(1.5));
        // Type marker 0x00, then 1.5 as a big-endian IEEE 754 double.
        assertArrayEquals(bytes(0x00, 0x3f, 0xf8, 0, 0, 0, 0, 0, 0), number);
        assertEquals(1.5, ((AmfNumberValue) AmfValueReader.readFrom(new ByteArrayInputStream(number))).getValue(), 0);

        byte[] bool = encode(new AmfBooleanValue(true));
        assertArrayEquals(bytes(0x01, 0x01), bool);
        assertTrue(((AmfBooleanValue) AmfValueReader.readFrom(new ByteArrayInputStream(bool))).getValue());

        byte[] string = encode(new AmfStringValue("é1"));
        // Marker 0x02 and a two-byte length counted in UTF-8 bytes: é takes two (C3 A9) and '1'
        // one, so 3.
        assertArrayEquals(bytes(0x02, 0, 3, 0xc3, 0xa9, '1'), string);
        assertEquals("é1", ((AmfStringValue) AmfValueReader.readFrom(new ByteArrayInputStream(string))).getValue());

        assertArrayEquals(bytes(0x05), encode(new AmfNullValue()));
        assertTrue(AmfValueReader.readFrom(new ByteArrayInputStream(bytes(0x05))) instanceof AmfNullValue);

        byte[] object = encode(new AmfObjectValue().put("a", "b").put("n", 2).put("f", false));
        // Marker 0x03, then each key as a two-byte length and its bytes with no marker, then the
        // value with its marker; an empty key (0, 0) and 0x09 close the object.
        assertArrayEquals(bytes(0x03, 0, 1, 'a', 0x02, 0, 1, 'b', 0, 1, 'n', 0x00, 0x40, 0, 0, 0, 0, 0, 0, 0,
                0, 1, 'f', 0x01, 0, 0, 0, 0x09), object);
        AmfObjectValue read = (AmfObjectValue) AmfValueReader.readFrom(new ByteArrayInputStream(object));
        assertEquals("b", read.getString("a"));
        assertEquals(2.0, ((AmfNumberValue) read.get("n")).getValue(), 0);
        assertEquals(false, ((AmfBooleanValue) read.get("f")).getValue());

        try {
            // An unsupported marker must raise IOException rather than return a value.
            AmfValueReader.readFrom(new ByteArrayInputStream(bytes(0x0b)));
            fail("a type the client does not speak is an error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void messagesAreSplitIntoChunksOfTheChunkSize() throws IOException {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            // Each byte holds its index mod 256, so a chunk joined out of order would fail the
            // comparison.
            data[i] = (byte) i;
        }
        VideoMessage video = new VideoMessage();
        video.setData(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh state means nothing on the chunk stream is known yet, so the first header is
        // written in full.
        video.writeTo(out, 128, new ChunkStreamState());
        byte[] wire = out.toByteArray();

        // 12-byte type-0 header on chunk stream 6, then 128 + 128 + 44 bytes with a 1-byte type-3
        // header (0xC6) before each further chunk
        assertEquals(12 + 128 + 1 + 128 + 1 + 44, wire.length);
        // 0x06 is format 0 with chunk stream id 6, and 0xC6 is format 3 on the same stream.
        assertEquals(0x06, wire[0]);
        assertEquals((byte) 0xC6, wire[12 + 128]);
        assertEquals((byte) 0xC6, wire[12 + 128 + 1 + 128]);

        InputStream in = new ByteArrayInputStream(wire);
        Map<Integer, ChunkStreamState> states = new HashMap<>();
        // readChunk gives null until the chunk completing the message arrives, and keeps the
        // partial message in states by chunk stream id.
        assertNull(RtmpMessage.readChunk(in, 128, states));
        assertNull(RtmpMessage.readChunk(in, 128, states));
        assertArrayEquals(data, ((VideoMessage) RtmpMessage.readChunk(in, 128, states)).getData());
    }

    @Test
    public void headersAreCompressedByChunkTypeAndRestoredOnRead() throws IOException {
        ChunkStreamState sent = new ChunkStreamState();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        WindowAckSizeMessage first = new WindowAckSizeMessage(2500000, sent);
        first.getHeader().setAbsoluteTimestamp(100);
        first.writeTo(out, 128, sent);
        assertEquals(ChunkType.TYPE_0_FULL, first.getHeader().getChunkType());
        // A full 12-byte header and the 4-byte acknowledgement window size.
        assertEquals(12 + 4, out.size());

        // same type on the same chunk stream: only the timestamp delta
        WindowAckSizeMessage second = new WindowAckSizeMessage(5000000, sent);
        second.getHeader().setAbsoluteTimestamp(150);
        second.writeTo(out, 128, sent);
        assertEquals(ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY, second.getHeader().getChunkType());
        // The type-2 header is one basic byte plus a 3-byte delta (50), then 4 bytes of data.
        assertEquals(16 + 4 + 4, out.size());

        // a type-2 header cannot carry a new length: written as type 1 (delta, length, type)
        VideoMessage video = new VideoMessage(new RtmpMessageHeader(ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY, 2, RtmpMessageHeader.MessageType.VIDEO));
        video.setData(new byte[3]);
        // The delta from the last timestamp, 150, is 0x1000000, one past what the 3-byte field
        // holds.
        video.getHeader().setAbsoluteTimestamp(0x1000000 + 150);
        video.writeTo(out, 128, sent);
        assertEquals(ChunkType.TYPE_1_SAME_STREAM, video.getHeader().getChunkType());
        // delta above 0xFFFFFF: the field says 0xFFFFFF and four extended bytes follow
        assertEquals(24 + 8 + 4 + 3, out.size());

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        Map<Integer, ChunkStreamState> states = new HashMap<>();
        WindowAckSizeMessage readFirst = (WindowAckSizeMessage) RtmpMessage.readChunk(in, 128, states);
        WindowAckSizeMessage readSecond = (WindowAckSizeMessage) RtmpMessage.readChunk(in, 128, states);
        VideoMessage readVideo = (VideoMessage) RtmpMessage.readChunk(in, 128, states);
        assertEquals(2500000, readFirst.getWindowAckSize());
        assertEquals(5000000, readSecond.getWindowAckSize());
        // Restored as 100 plus the written delta of 50.
        assertEquals(150, readSecond.getHeader().getAbsoluteTimestamp());
        assertEquals(0x1000000 + 150, readVideo.getHeader().getAbsoluteTimestamp());
        assertEquals(3, readVideo.getData().length);
    }
}
