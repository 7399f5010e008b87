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
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }

  // The article list's aid, title and content are shown as id, name and email.

  public void setAid(int aid)
  {
    this.id = aid;
  }

  public void setTitle(String title)
  {
    this.name = title;
  }

  public void setContent(String content)
  {
    this.email = content;
  }
}
