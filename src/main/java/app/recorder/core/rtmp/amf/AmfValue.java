package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One AMF0 value. getSize counts every byte writeTo writes, the type marker included.
 */
public interface AmfValue
{
  int getSize();

  void writeTo(OutputStream out)
    throws IOException;
}
