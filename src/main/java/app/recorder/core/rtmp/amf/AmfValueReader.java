package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.recorder.core.rtmp.StreamUtils;

/**
 * Reads one AMF0 value of the types this client exchanges: number, boolean, string, object and
 * null. Any other marker is an IOException.
 */
public final class AmfValueReader
{
  private AmfValueReader()
  {
  }

  public static AmfValue readFrom(InputStream in)
    throws IOException
  {
    int marker = StreamUtils.readByte(in);
    switch (marker)
    {
    case AmfNumberValue.MARKER:
      long bits = ((long) StreamUtils.readInt(in) << 32) | (StreamUtils.readInt(in) & 0xffffffffL);
      return new AmfNumberValue(Double.longBitsToDouble(bits));
    case AmfBooleanValue.MARKER:
      return new AmfBooleanValue(StreamUtils.readByte(in) != 0);
    case AmfStringValue.MARKER:
      return new AmfStringValue(readKey(in));
    case AmfObjectValue.MARKER:
      AmfObjectValue object = new AmfObjectValue();
      while (true)
      {
        String key = readKey(in);
        if (key.isEmpty())
        {
          if (StreamUtils.readByte(in) != AmfObjectValue.END_MARKER) {
            throw new IOException("AMF0 object without end marker");
          }
          return object;
        }
        object.put(key, readFrom(in));
      }
    case AmfNullValue.MARKER:
      return new AmfNullValue();
    default:
      throw new IOException("Unsupported AMF0 marker " + marker);
    }
  }

  private static String readKey(InputStream in)
    throws IOException
  {
    byte[] bytes = new byte[StreamUtils.readUnsignedInt16(in)];
    StreamUtils.readFully(in, bytes, 0, bytes.length);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
