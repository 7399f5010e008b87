package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * User control event: a 16-bit event type and its first 32-bit value (a stream id, or the
 * timestamp of a ping).
 */
public class UserControlMessage
  extends RtmpMessage
{
  public static final int PING_REQUEST = 6;
  public static final int PING_RESPONSE = 7;

  private int eventType;
  private int value;

  public UserControlMessage(int eventType, int value)
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 2, RtmpMessageHeader.MessageType.USER_CONTROL));
    this.eventType = eventType;
    this.value = value;
  }

  public UserControlMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  public int getEventType()
  {
    return this.eventType;
  }

  public int getValue()
  {
    return this.value;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    this.eventType = StreamUtils.readUnsignedInt16(in);
    if (this.header.getPacketLength() >= 6) {
      this.value = StreamUtils.readInt(in);
    }
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    StreamUtils.writeUnsignedInt16(out, this.eventType);
    StreamUtils.writeInt(out, this.value);
  }
}
