package app.recorder.core.rtmp.chunk;

import java.io.ByteArrayOutputStream;

import app.rtmp.message.RtmpMessageHeader;

/**
 * What one direction of a chunk stream remembers: the last full header, from which the shorter
 * chunk types take their missing fields, and the received part of the message in progress.
 */
public class ChunkStreamState
{
  private RtmpMessageHeader prevHeader;
  private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

  /**
   * A header that only carries the timestamp delta can follow a message of the same type, since
   * it repeats the length, type and stream id of the previous one.
   */
  public boolean canReuseHeader(RtmpMessageHeader.MessageType messageType)
  {
    return this.prevHeader != null && this.prevHeader.getMessageType() == messageType;
  }

  public RtmpMessageHeader getPrevHeader()
  {
    return this.prevHeader;
  }

  public void setPrevHeader(RtmpMessageHeader header)
  {
    this.prevHeader = header;
  }

  /**
   * True while part of a message has been read, so a type-3 chunk continues it.
   */
  public boolean isReadingMessage()
  {
    return this.payload.size() > 0;
  }

  public ByteArrayOutputStream getPayload()
  {
    return this.payload;
  }
}
