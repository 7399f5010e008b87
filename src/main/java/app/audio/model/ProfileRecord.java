package app.audio.model;

/**
 * Plain holder. id stays 0 and the strings stay null until set.
 */
public class ProfileRecord
{
  public String email;
  public int id;
  public String name;
  
  public String getEmail()
  {
    return this.email;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setEmail(String paramString)
  {
    this.email = paramString;
  }
  
  public void setId(int paramInt)
  {
    this.id = paramInt;
  }
  
  public void setName(String paramString)
  {
    this.name = paramString;
  }

  // The article list's aid, title and content are shown as id, name and email.

  public void setAid(int paramInt)
  {
    this.id = paramInt;
  }

  public void setTitle(String paramString)
  {
    this.name = paramString;
  }

  public void setContent(String paramString)
  {
    this.email = paramString;
  }
}
