package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * The largest chunk body its sender uses from now on (31 bits).
 */
public class SetChunkSizeMessage
  extends RtmpMessage
{
  private int chunkSize;

  public SetChunkSizeMessage(int chunkSize)
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 2, RtmpMessageHeader.MessageType.SET_CHUNK_SIZE));
    this.chunkSize = chunkSize;
  }

  public SetChunkSizeMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  public int getChunkSize()
  {
    return this.chunkSize;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    this.chunkSize = StreamUtils.readInt(in) & 0x7fffffff;
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    StreamUtils.writeInt(out, this.chunkSize);
  }
}
