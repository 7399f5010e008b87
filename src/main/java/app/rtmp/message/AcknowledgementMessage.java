/*
 * Acknowledgement control message whose body is one four-byte integer, the received byte count,
 * sent on chunk stream 2 with a full header.
 */
package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * Tells the peer how many bytes have been received so far.
 */
public class AcknowledgementMessage
  extends RtmpMessage
{
  private int sequenceNumber;

  public AcknowledgementMessage(int sequenceNumber)
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 2, RtmpMessageHeader.MessageType.ACKNOWLEDGEMENT));
    this.sequenceNumber = sequenceNumber;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    // Reads the count back in the same four-byte layout writeBody writes.
    this.sequenceNumber = StreamUtils.readInt(in);
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    StreamUtils.writeInt(out, this.sequenceNumber);
  }
}
