/*
 * AMF0 data message sent on chunk stream 5. Its body is only the AMF values kept by
 * ChunkedMessage, with no name or transaction id in front.
 */
package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AMF0 data message, such as the stream's metadata.
 */
public class DataMessage
  extends ChunkedMessage
{
  public DataMessage(int messageStreamId)
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 5, RtmpMessageHeader.MessageType.DATA_AMF0));
    this.header.setMessageStreamId(messageStreamId);
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    // The values start at offset 0, since no fixed fields come before them.
    readChunks(in, 0);
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    writeChunks(out);
  }

  @Override
  public String toString()
  {
    return "RTMP Data";
  }
}
