package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;

import app.recorder.core.rtmp.StreamUtils;

/**
 * AMF0 number (marker 0x00): an IEEE 754 double, big-endian.
 */
public class AmfNumberValue
  implements AmfValue
{
  public static final int MARKER = 0x00;

  private final double value;

  public AmfNumberValue(double value)
  {
    this.value = value;
  }

  public double getValue()
  {
    return this.value;
  }

  @Override
  public int getSize()
  {
    return 9;
  }

  @Override
  public void writeTo(OutputStream out)
    throws IOException
  {
    out.write(MARKER);
    long bits = Double.doubleToLongBits(this.value);
    StreamUtils.writeInt(out, (int) (bits >>> 32));
    StreamUtils.writeInt(out, (int) bits);
  }
}
