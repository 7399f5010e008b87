package app.audio.model;

/**
 * code is set only by the constructor and has no getter.
 */
public class CodedString
{
  public int code;
  public String value;
  
  public CodedString(int paramInt, String paramString)
  {
    this.code = paramInt;
    this.value = paramString;
  }
  
  public String getValue()
  {
    return this.value;
  }
}
