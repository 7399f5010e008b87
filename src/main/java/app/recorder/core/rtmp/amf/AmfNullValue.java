package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * AMF0 null (marker 0x05): the marker alone.
 */
public class AmfNullValue
  implements AmfValue
{
  public static final int MARKER = 0x05;

  public static void writeNullTo(OutputStream out)
    throws IOException
  {
    out.write(MARKER);
  }

  @Override
  public int getSize()
  {
    return 1;
  }

  @Override
  public void writeTo(OutputStream out)
    throws IOException
  {
    writeNullTo(out);
  }
}
