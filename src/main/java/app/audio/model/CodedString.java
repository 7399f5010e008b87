/*
 * Pairs an integer code with a string value, and only the value has a getter.
 */
package app.audio.model;

public class CodedString
{
  public int code;
  public String value;
  
  public CodedString(int code, String value)
  {
    this.code = code;
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
}
