/*
 * Base of audio and video messages. The body is a byte array, read to exactly the header's packet
 * length and written back unchanged.
 */
package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * Audio or video message: the body is an FLV tag body, kept as bytes.
 */
public abstract class MediaMessage
  extends RtmpMessage
{
  /**
   * Stays empty until setData, so writeBody would send an empty body.
   */
  private byte[] data = new byte[0];

  public MediaMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  public byte[] getData()
  {
    return this.data;
  }

  public void setData(byte[] data)
  {
    // The array is stored without copying, so later changes to it change what is sent.
    this.data = data;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    this.data = new byte[this.header.getPacketLength()];
    StreamUtils.readFully(in, this.data, 0, this.data.length);
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    out.write(this.data);
  }
}
