package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.recorder.core.rtmp.amf.AmfNullValue;
import app.recorder.core.rtmp.amf.AmfStringValue;
import app.recorder.core.rtmp.amf.AmfValue;
import app.recorder.core.rtmp.amf.AmfValueReader;

/**
 * Message whose body is a sequence of AMF values. They are read until the header's packet length
 * is reached and written back in list order.
 */
public abstract class ChunkedMessage
  extends RtmpMessage
{
  /**
   * Stays null until the first value is added, so getChunks may return null.
   */
  public List<AmfValue> chunks;
  
  public ChunkedMessage(RtmpMessageHeader header)
  {
    super(header);
  }
  
  public void addChunk(AmfValue value)
  {
    if (this.chunks == null) {
      this.chunks = new ArrayList<>();
    }
    // A null value is stored as an AMF null, so the list never holds null.
    if (value == null) {
      value = new AmfNullValue();
    }
    this.chunks.add(value);
  }
  
  public void addText(String text)
  {
    addChunk(new AmfStringValue(text));
  }
  
  public List<AmfValue> getChunks()
  {
    return this.chunks;
  }
  
  /**
   * bytesRead counts the body bytes already consumed, and each value's size is added until the
   * packet length is reached. Example: with length 20 and start 0, values of 12 and 8 bytes take
   * two reads.
   */
  public void readChunks(InputStream in, int bytesRead)
    throws IOException
  {
    // The do form always reads at least one value, even when the packet length is already met.
    do
    {
      AmfValue value = AmfValueReader.readFrom(in);
      addChunk(value);
      bytesRead += value.getSize();
    } while (bytesRead < this.header.getPacketLength());
  }
  
  public void writeChunks(OutputStream out)
    throws IOException
  {
    if (this.chunks != null)
    {
      for (AmfValue value : this.chunks) {
        value.writeTo(out);
      }
    }
    else
    {
      // without any chunks a null marker is written instead
      AmfNullValue.writeNullTo(out);
    }
  }
}
