package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.recorder.core.rtmp.StreamUtils;

/**
 * AMF0 string (marker 0x02): a 16-bit byte count and UTF-8 text. Object keys use the same form
 * without the marker.
 */
public class AmfStringValue
  implements AmfValue
{
  public static final int MARKER = 0x02;

  private final String value;

  public AmfStringValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return this.value;
  }

  @Override
  public int getSize()
  {
    return 1 + sizeOfKey(this.value);
  }

  @Override
  public void writeTo(OutputStream out)
    throws IOException
  {
    out.write(MARKER);
    writeKey(out, this.value);
  }

  static int sizeOfKey(String text)
  {
    return 2 + text.getBytes(StandardCharsets.UTF_8).length;
  }

  static void writeKey(OutputStream out, String text)
    throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    StreamUtils.writeUnsignedInt16(out, bytes.length);
    out.write(bytes);
  }

  @Override
  public String toString()
  {
    return this.value;
  }
}
