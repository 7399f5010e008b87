package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * The window the peer wants acknowledged, and how hard the limit is (0 hard, 1 soft, 2 dynamic).
 */
public class SetPeerBandwidthMessage
  extends RtmpMessage
{
  private int windowSize;
  private int limitType;

  public SetPeerBandwidthMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  public int getWindowSize()
  {
    return this.windowSize;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    this.windowSize = StreamUtils.readInt(in);
    this.limitType = StreamUtils.readByte(in);
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    StreamUtils.writeInt(out, this.windowSize);
    out.write(this.limitType);
  }
}
