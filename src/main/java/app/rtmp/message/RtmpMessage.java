package app.rtmp.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import app.recorder.core.rtmp.StreamUtils;
import app.recorder.core.rtmp.chunk.ChunkStreamState;

/**
 * A message: its header and a body that subclasses read and write. On the wire the body is cut
 * into chunks of at most the chunk size; the first chunk carries the header in its chunk type,
 * every further one a type-3 header.
 */
public abstract class RtmpMessage
{
  protected RtmpMessageHeader header;

  public RtmpMessage(RtmpMessageHeader header)
  {
    this.header = header;
  }

  public RtmpMessageHeader getHeader()
  {
    return this.header;
  }

  public abstract void readBody(InputStream in)
    throws IOException;

  public abstract void writeBody(OutputStream out)
    throws IOException;

  public void writeTo(OutputStream out, int chunkSize, ChunkStreamState state)
    throws IOException
  {
    // The body is built first because the header must carry its length.
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    writeBody(body);
    byte[] bytes = body.toByteArray();
    this.header.setPacketLength(bytes.length);
    this.header.writeTo(out, state);
    int offset = 0;
    // Example: a 10000-byte body at chunk size 4096 goes out as 4096, 4096 and 1808 bytes, with
    // two type-3 headers between them. An empty body gives one header and no data.
    while (true)
    {
      int length = Math.min(chunkSize, bytes.length - offset);
      out.write(bytes, offset, length);
      offset += length;
      if (offset >= bytes.length) {
        break;
      }
      this.header.writeContinuationTo(out);
    }
  }

  /**
   * Reads one chunk of at most chunkSize body bytes. Returns the message that this chunk
   * completes, or null while it is still incomplete or when its type is not handled here.
   */
  public static RtmpMessage readChunk(InputStream in, int chunkSize, Map<Integer, ChunkStreamState> states)
    throws IOException
  {
    RtmpMessageHeader header = RtmpMessageHeader.readHeader(in, states);
    // The partial payload is kept per chunk stream, so chunks of messages on different chunk
    // streams may interleave.
    ByteArrayOutputStream payload = states.get(header.getChunkStreamId()).getPayload();
    // Example: a 300-byte message at chunk size 128 arrives as chunks of 128, 128 and 44.
    byte[] chunk = new byte[Math.min(chunkSize, header.getPacketLength() - payload.size())];
    StreamUtils.readFully(in, chunk, 0, chunk.length);
    payload.write(chunk, 0, chunk.length);
    if (payload.size() < header.getPacketLength()) {
      return null;
    }
    byte[] body = payload.toByteArray();
    // Cleared so the next message on this chunk stream starts empty.
    payload.reset();
    // A type with no class here still has its bytes consumed, but null is returned.
    RtmpMessage message = create(header);
    if (message != null) {
      message.readBody(new ByteArrayInputStream(body));
    }
    return message;
  }

  private static RtmpMessage create(RtmpMessageHeader header)
  {
    if (header.getMessageType() == null) {
      return null;
    }
    switch (header.getMessageType())
    {
    case SET_CHUNK_SIZE:
      return new SetChunkSizeMessage(header);
    case USER_CONTROL:
      return new UserControlMessage(header);
    case WINDOW_ACKNOWLEDGEMENT_SIZE:
      return new WindowAckSizeMessage(header);
    case SET_PEER_BANDWIDTH:
      return new SetPeerBandwidthMessage(header);
    case AUDIO:
      return new AudioMessage(header);
    case VIDEO:
      return new VideoMessage(header);
    case COMMAND_AMF0:
      return new CommandMessage(header);
    default:
      return null;
    }
  }
}
