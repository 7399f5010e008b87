/*
 * A mutable single-string box whose value starts empty rather than null.
 */
package app.audio.model;

public class Holder
{
  public String value = "";
}
