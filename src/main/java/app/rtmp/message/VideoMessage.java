/*
 * An RTMP video message. The no-argument constructor builds a full type-0 VIDEO header for
 * sending, and the other wraps a header that has already been read.
 */
package app.rtmp.message;

public class VideoMessage
  extends MediaMessage
{
  public VideoMessage()
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 6, RtmpMessageHeader.MessageType.VIDEO));
  }
  
  public VideoMessage(RtmpMessageHeader header)
  {
    super(header);
  }
  
  @Override
  public String toString()
  {
    return "RTMP Video";
  }
}
