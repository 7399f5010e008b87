package app.recorder.core.rtmp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian integers as RTMP and AMF0 write them, except the message stream id, which the chunk
 * header keeps little-endian.
 */
public final class StreamUtils
{
  private StreamUtils()
  {
  }

  public static int readByte(InputStream in)
    throws IOException
  {
    int value = in.read();
    if (value < 0) {
      throw new EOFException();
    }
    return value;
  }

  public static void readFully(InputStream in, byte[] buffer, int offset, int length)
    throws IOException
  {
    while (length > 0)
    {
      int read = in.read(buffer, offset, length);
      if (read < 0) {
        throw new EOFException();
      }
      offset += read;
      length -= read;
    }
  }

  public static int readUnsignedInt16(InputStream in)
    throws IOException
  {
    return (readByte(in) << 8) | readByte(in);
  }

  public static void writeUnsignedInt16(OutputStream out, int value)
    throws IOException
  {
    out.write(value >>> 8);
    out.write(value);
  }

  public static int readUnsignedInt24(InputStream in)
    throws IOException
  {
    return (readByte(in) << 16) | (readByte(in) << 8) | readByte(in);
  }

  public static void writeUnsignedInt24(OutputStream out, int value)
    throws IOException
  {
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  public static int readInt(InputStream in)
    throws IOException
  {
    return (readByte(in) << 24) | (readByte(in) << 16) | (readByte(in) << 8) | readByte(in);
  }

  public static void writeInt(OutputStream out, int value)
    throws IOException
  {
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  public static int readIntLittleEndian(InputStream in)
    throws IOException
  {
    return readByte(in) | (readByte(in) << 8) | (readByte(in) << 16) | (readByte(in) << 24);
  }

  public static void writeIntLittleEndian(OutputStream out, int value)
    throws IOException
  {
    out.write(value);
    out.write(value >>> 8);
    out.write(value >>> 16);
    out.write(value >>> 24);
  }
}
