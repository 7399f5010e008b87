/*
 * An RTMP message whose whole body is a single window acknowledgement size, written and read
 * through StreamUtils.
 */
package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;
import app.recorder.core.rtmp.chunk.ChunkStreamState;

public class WindowAckSizeMessage
  extends RtmpMessage
{
  public int windowAckSize;
  
  public WindowAckSizeMessage(int windowAckSize, ChunkStreamState state)
  {
    // a shorter header is used when the previous header can be reused
    super(new RtmpMessageHeader(state.canReuseHeader(RtmpMessageHeader.MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE) ? RtmpMessageHeader.ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY : RtmpMessageHeader.ChunkType.TYPE_0_FULL, 2, RtmpMessageHeader.MessageType.WINDOW_ACKNOWLEDGEMENT_SIZE));
    this.windowAckSize = windowAckSize;
  }
  
  /**
   * This is used for incoming messages; windowAckSize stays 0 until readBody fills it in.
   */
  public WindowAckSizeMessage(RtmpMessageHeader header)
  {
    super(header);
  }
  
  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    // This must mirror writeBody, which writes just this one int, so the body layout matches in
    // both directions.
    this.windowAckSize = StreamUtils.readInt(in);
  }
  
  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    StreamUtils.writeInt(out, this.windowAckSize);
  }
  
  /**
   * This returns the value given to the sending constructor, or the one read by readBody.
   */
  public int getWindowAckSize()
  {
    return this.windowAckSize;
  }
  
  @Override
  public String toString()
  {
    return "RTMP Window Acknowledgment Size";
  }
}
