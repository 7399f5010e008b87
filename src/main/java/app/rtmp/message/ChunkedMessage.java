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
  
  public ChunkedMessage(RtmpMessageHeader paramHeader)
  {
    super(paramHeader);
  }
  
  public void addChunk(AmfValue paramValue)
  {
    if (this.chunks == null) {
      this.chunks = new ArrayList();
    }
    AmfValue localValue = paramValue;
    // A null value is stored as an AMF null, so the list never holds null.
    if (paramValue == null) {
      localValue = new AmfNullValue();
    }
    this.chunks.add(localValue);
  }
  
  public void addText(String paramString)
  {
    addChunk(new AmfStringValue(paramString));
  }
  
  public List<AmfValue> getChunks()
  {
    return this.chunks;
  }
  
  /**
   * paramInt counts the body bytes already consumed, and each value's size is added until the
   * packet length is reached. Example: with length 20 and start 0, values of 12 and 8 bytes take
   * two reads.
   */
  public void readChunks(InputStream paramInputStream, int paramInt)
    throws IOException
  {
    // The do form always reads at least one value, even when the packet length is already met.
    do
    {
      AmfValue localValue = AmfValueReader.readFrom(paramInputStream);
      addChunk(localValue);
      paramInt += localValue.getSize();
    } while (paramInt < this.header.getPacketLength());
  }
  
  public void writeChunks(OutputStream paramOutputStream)
    throws IOException
  {
    List<AmfValue> localList = this.chunks;
    if (localList != null)
    {
      for (AmfValue localValue : localList) {
        localValue.writeTo(paramOutputStream);
      }
    }
    else
    {
      // without any chunks a null marker is written instead
      AmfNullValue.writeNullTo(paramOutputStream);
    }
  }
}
