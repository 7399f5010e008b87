package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * AMF0 boolean (marker 0x01): one byte, 0 for false.
 */
public class AmfBooleanValue
  implements AmfValue
{
  public static final int MARKER = 0x01;

  private final boolean value;

  public AmfBooleanValue(boolean value)
  {
    this.value = value;
  }

  public boolean getValue()
  {
    return this.value;
  }

  @Override
  public int getSize()
  {
    return 2;
  }

  @Override
  public void writeTo(OutputStream out)
    throws IOException
  {
    out.write(MARKER);
    out.write(this.value ? 1 : 0);
  }
}
