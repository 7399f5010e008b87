/*
 * Audio message carrying FLV audio body bytes, by default on chunk stream 4 with a full header.
 */
package app.rtmp.message;

public class AudioMessage
  extends MediaMessage
{
  public AudioMessage()
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 4, RtmpMessageHeader.MessageType.AUDIO));
  }

  public AudioMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  @Override
  public String toString()
  {
    return "RTMP Audio";
  }
}
