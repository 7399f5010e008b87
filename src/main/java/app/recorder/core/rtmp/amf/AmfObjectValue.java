package app.recorder.core.rtmp.amf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AMF0 object (marker 0x03): key and value pairs in insertion order, closed by an empty key and
 * the object-end marker 0x09.
 */
public class AmfObjectValue
  implements AmfValue
{
  public static final int MARKER = 0x03;
  public static final int END_MARKER = 0x09;

  private final Map<String, AmfValue> properties = new LinkedHashMap<>();

  public AmfObjectValue put(String key, AmfValue value)
  {
    this.properties.put(key, value);
    return this;
  }

  public AmfObjectValue put(String key, String value)
  {
    return put(key, new AmfStringValue(value));
  }

  public AmfObjectValue put(String key, double value)
  {
    return put(key, new AmfNumberValue(value));
  }

  public AmfObjectValue put(String key, boolean value)
  {
    return put(key, new AmfBooleanValue(value));
  }

  public AmfValue get(String key)
  {
    return this.properties.get(key);
  }

  /**
   * The text of a string property, or null when the key is missing or holds another type.
   */
  public String getString(String key)
  {
    AmfValue value = this.properties.get(key);
    return value instanceof AmfStringValue ? ((AmfStringValue) value).getValue() : null;
  }

  @Override
  public int getSize()
  {
    int size = 1 + 3;
    for (Map.Entry<String, AmfValue> entry : this.properties.entrySet()) {
      size += AmfStringValue.sizeOfKey(entry.getKey()) + entry.getValue().getSize();
    }
    return size;
  }

  @Override
  public void writeTo(OutputStream out)
    throws IOException
  {
    out.write(MARKER);
    for (Map.Entry<String, AmfValue> entry : this.properties.entrySet())
    {
      AmfStringValue.writeKey(out, entry.getKey());
      entry.getValue().writeTo(out);
    }
    AmfStringValue.writeKey(out, "");
    out.write(END_MARKER);
  }
}
