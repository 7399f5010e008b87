package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import app.recorder.core.rtmp.StreamUtils;
import app.recorder.core.rtmp.chunk.ChunkStreamState;

/**
 * Chunk header of a message. The chunk type says how much of it is written: type 0 all fields
 * (11 bytes), type 1 the timestamp delta, length and type (7), type 2 the delta only (3), type 3
 * nothing; the missing fields come from the previous header on the same chunk stream.
 */
public class RtmpMessageHeader
{
  public enum ChunkType
  {
    TYPE_0_FULL,
    TYPE_1_SAME_STREAM,
    TYPE_2_RELATIVE_TIMESTAMP_ONLY,
    TYPE_3_NO_HEADER
  }

  public enum MessageType
  {
    SET_CHUNK_SIZE(1),
    ACKNOWLEDGEMENT(3),
    USER_CONTROL(4),
    WINDOW_ACKNOWLEDGEMENT_SIZE(5),
    SET_PEER_BANDWIDTH(6),
    AUDIO(8),
    VIDEO(9),
    DATA_AMF0(18),
    COMMAND_AMF0(20);

    final int id;

    MessageType(int id)
    {
      this.id = id;
    }

    static MessageType fromId(int id)
    {
      for (MessageType type : values()) {
        if (type.id == id) {
          return type;
        }
      }
      return null;
    }
  }

  /**
   * This value in the 24-bit field means the real timestamp follows as four extra bytes.
   */
  private static final int EXTENDED_TIMESTAMP = 0xffffff;

  private ChunkType chunkType;
  private final int chunkStreamId;
  private MessageType messageType;
  private int messageTypeId;
  private int absoluteTimestamp;
  /** The timestamp field as written: the absolute value for type 0, the delta otherwise. */
  private int timestampField;
  private boolean extendedTimestamp;
  private int packetLength;
  private int messageStreamId;

  public RtmpMessageHeader(ChunkType chunkType, int chunkStreamId, MessageType messageType)
  {
    this.chunkType = chunkType;
    this.chunkStreamId = chunkStreamId;
    this.messageType = messageType;
    this.messageTypeId = messageType == null ? 0 : messageType.id;
  }

  public ChunkType getChunkType()
  {
    return this.chunkType;
  }

  public int getChunkStreamId()
  {
    return this.chunkStreamId;
  }

  /**
   * Null for a type this client does not handle.
   */
  public MessageType getMessageType()
  {
    return this.messageType;
  }

  public int getAbsoluteTimestamp()
  {
    return this.absoluteTimestamp;
  }

  public void setAbsoluteTimestamp(int absoluteTimestamp)
  {
    this.absoluteTimestamp = absoluteTimestamp;
  }

  public int getPacketLength()
  {
    return this.packetLength;
  }

  public void setPacketLength(int packetLength)
  {
    this.packetLength = packetLength;
  }

  public int getMessageStreamId()
  {
    return this.messageStreamId;
  }

  public void setMessageStreamId(int messageStreamId)
  {
    this.messageStreamId = messageStreamId;
  }

  /**
   * Reads the header of the next chunk. A type-3 chunk of a message in progress gives back that
   * message's header.
   */
  public static RtmpMessageHeader readHeader(InputStream in, Map<Integer, ChunkStreamState> states)
    throws IOException
  {
    int first = StreamUtils.readByte(in);
    // The low six bits are the chunk stream id. 0 and 1 mean the id follows in one byte (64 to
    // 319) or two bytes, low byte first (64 to 65599).
    int chunkStreamId = first & 0x3f;
    if (chunkStreamId == 0) {
      chunkStreamId = 64 + StreamUtils.readByte(in);
    } else if (chunkStreamId == 1) {
      chunkStreamId = 64 + StreamUtils.readByte(in) + (StreamUtils.readByte(in) << 8);
    }
    // The top two bits are the chunk type.
    ChunkType chunkType = ChunkType.values()[first >>> 6];
    ChunkStreamState state = states.get(chunkStreamId);
    if (state == null)
    {
      state = new ChunkStreamState();
      states.put(chunkStreamId, state);
    }
    RtmpMessageHeader prev = state.getPrevHeader();
    // Without a previous header nothing can be filled in, so a chunk stream must open with type 0.
    if (prev == null && chunkType != ChunkType.TYPE_0_FULL) {
      throw new IOException("Chunk stream " + chunkStreamId + " starts without a full header");
    }
    // A continuation returns the very same header object. Its extended timestamp is repeated on
    // the wire and is only skipped here.
    if (chunkType == ChunkType.TYPE_3_NO_HEADER && state.isReadingMessage())
    {
      if (prev.extendedTimestamp) {
        StreamUtils.readInt(in);
      }
      return prev;
    }

    RtmpMessageHeader header = new RtmpMessageHeader(chunkType, chunkStreamId, null);
    // A type-3 chunk that starts a new message reuses the previous timestamp field as its delta.
    int field = chunkType == ChunkType.TYPE_3_NO_HEADER ? prev.timestampField : StreamUtils.readUnsignedInt24(in);
    if (chunkType == ChunkType.TYPE_0_FULL || chunkType == ChunkType.TYPE_1_SAME_STREAM)
    {
      header.packetLength = StreamUtils.readUnsignedInt24(in);
      header.messageTypeId = StreamUtils.readByte(in);
    }
    else
    {
      header.packetLength = prev.packetLength;
      header.messageTypeId = prev.messageTypeId;
    }
    header.messageType = MessageType.fromId(header.messageTypeId);
    header.messageStreamId = chunkType == ChunkType.TYPE_0_FULL ? StreamUtils.readIntLittleEndian(in) : prev.messageStreamId;
    header.extendedTimestamp = chunkType == ChunkType.TYPE_3_NO_HEADER ? prev.extendedTimestamp : field == EXTENDED_TIMESTAMP;
    if (header.extendedTimestamp) {
      field = StreamUtils.readInt(in);
    }
    header.timestampField = field;
    // Example: a previous absolute 1000 and a delta of 40 give 1040.
    header.absoluteTimestamp = chunkType == ChunkType.TYPE_0_FULL ? field : prev.absoluteTimestamp + field;
    state.setPrevHeader(header);
    return header;
  }

  /**
   * Writes the header of a message's first chunk in its chunk type. Without a previous header on
   * the chunk stream, for another message stream or an earlier timestamp, the full type 0 is
   * written instead; a type that would repeat a different length or message type becomes type 1.
   */
  public void writeTo(OutputStream out, ChunkStreamState state)
    throws IOException
  {
    RtmpMessageHeader prev = state.getPrevHeader();
    // Type 0 is needed when the receiver has no header to fill fields from, the message stream
    // differs, or the timestamp goes back, since deltas cannot be negative.
    if (prev == null || prev.messageStreamId != this.messageStreamId || this.absoluteTimestamp < prev.absoluteTimestamp) {
      this.chunkType = ChunkType.TYPE_0_FULL;
    } else if (this.chunkType.ordinal() > 1 && (prev.packetLength != this.packetLength || prev.messageTypeId != this.messageTypeId)) {
      this.chunkType = ChunkType.TYPE_1_SAME_STREAM;
    } else if (this.chunkType == ChunkType.TYPE_3_NO_HEADER && this.absoluteTimestamp - prev.absoluteTimestamp != prev.timestampField) {
      this.chunkType = ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY;
    }
    this.timestampField = this.chunkType == ChunkType.TYPE_0_FULL ? this.absoluteTimestamp : this.absoluteTimestamp - prev.absoluteTimestamp;
    // A field of 0xffffff or more goes in the extended four bytes, with 0xffffff in the 24-bit
    // field.
    this.extendedTimestamp = this.timestampField >= EXTENDED_TIMESTAMP;

    writeBasicHeader(out, this.chunkType.ordinal());
    if (this.chunkType != ChunkType.TYPE_3_NO_HEADER) {
      StreamUtils.writeUnsignedInt24(out, this.extendedTimestamp ? EXTENDED_TIMESTAMP : this.timestampField);
    }
    if (this.chunkType == ChunkType.TYPE_0_FULL || this.chunkType == ChunkType.TYPE_1_SAME_STREAM)
    {
      StreamUtils.writeUnsignedInt24(out, this.packetLength);
      out.write(this.messageTypeId);
    }
    if (this.chunkType == ChunkType.TYPE_0_FULL) {
      StreamUtils.writeIntLittleEndian(out, this.messageStreamId);
    }
    if (this.extendedTimestamp) {
      StreamUtils.writeInt(out, this.timestampField);
    }
    // Kept as the reference for the next header on this chunk stream, matching what readHeader
    // does on the other side.
    state.setPrevHeader(this);
  }

  /**
   * Header of each further chunk of the same message: type 3, with the extended timestamp again
   * when the first chunk had one.
   */
  public void writeContinuationTo(OutputStream out)
    throws IOException
  {
    writeBasicHeader(out, ChunkType.TYPE_3_NO_HEADER.ordinal());
    if (this.extendedTimestamp) {
      StreamUtils.writeInt(out, this.timestampField);
    }
  }

  private void writeBasicHeader(OutputStream out, int fmt)
    throws IOException
  {
    // Ids below 64 fit in the first byte. For 64 to 319 the low bits are 0 and one byte holds id
    // minus 64. Beyond that, the low bits are 1 and two bytes hold it, low byte first. Example: id
    // 400 gives 336, written as 0x50 then 0x01.
    if (this.chunkStreamId < 64)
    {
      out.write(fmt << 6 | this.chunkStreamId);
    }
    else if (this.chunkStreamId < 320)
    {
      out.write(fmt << 6);
      out.write(this.chunkStreamId - 64);
    }
    else
    {
      out.write(fmt << 6 | 1);
      out.write(this.chunkStreamId - 64);
      out.write((this.chunkStreamId - 64) >>> 8);
    }
  }
}
