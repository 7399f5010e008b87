package app.audio.model;

/**
 * Plain holder filled through setters. Age, address, avatar URL, city, company, phone, points,
 * position, province and rank have no getter, so they are read through the public fields.
 */
public class UserInfo
{
  public int age;
  public boolean active;
  public String address;
  public String avatarUrl;
  public String city;
  public String company;
  public String email;
  public int id;
  public int level;
  public String nickname;
  public String phone;
  public int points;
  public String position;
  public String province;
  public int rank;
  public String remark;
  public boolean verified;
  public int status;
  public int prestige;
  public int views;
  public boolean isVip;
  public boolean isAuth;
  public String trueName;
  public String authName;
  public String sign;
  public String sessionId;
  public String authTime;
  public String createAt;
  
  /**
   * Leaves ints at 0, booleans false and strings null.
   */
  public UserInfo() {}
  
  public String getRemark()
  {
    return this.remark;
  }
  
  public String getNickname()
  {
    return this.nickname;
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  public String getEmail()
  {
    return this.email;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public boolean isVerified()
  {
    return this.verified;
  }
  
  public void setPhone(String paramString)
  {
    this.phone = paramString;
  }
  
  public void setCity(String paramString)
  {
    this.city = paramString;
  }
  
  public void setRemark(String paramString)
  {
    this.remark = paramString;
  }
  
  public void setAddress(String paramString)
  {
    this.address = paramString;
  }
  
  public void setCompany(String paramString)
  {
    this.company = paramString;
  }
  
  public void setActive(boolean paramBoolean)
  {
    this.active = paramBoolean;
  }
  
  public void setVerified(boolean paramBoolean)
  {
    this.verified = paramBoolean;
  }
  
  public void setNickname(String paramString)
  {
    this.nickname = paramString;
  }
  
  public void setPosition(String paramString)
  {
    this.position = paramString;
  }
  
  public void setLevel(int paramInt)
  {
    this.level = paramInt;
  }
  
  public void setRank(int paramInt)
  {
    this.rank = paramInt;
  }
  
  public void setProvince(String paramString)
  {
    this.province = paramString;
  }
  
  public void setEmail(String paramString)
  {
    this.email = paramString;
  }
  
  public void setPoints(int paramInt)
  {
    this.points = paramInt;
  }
  
  public void setAvatarUrl(String paramString)
  {
    this.avatarUrl = paramString;
  }
  
  public void setId(int paramInt)
  {
    this.id = paramInt;
  }
  
  public void setAge(int paramInt)
  {
    this.age = paramInt;
  }

  public void setUid(int paramInt)
  {
    this.id = paramInt;
  }

  public void setNickName(String paramString)
  {
    this.nickname = paramString;
  }

  public void setAvatar(String paramString)
  {
    this.avatarUrl = paramString;
  }

  public void setStatus(int paramInt)
  {
    this.status = paramInt;
  }

  public void setPrestige(int paramInt)
  {
    this.prestige = paramInt;
  }

  public void setViews(int paramInt)
  {
    this.views = paramInt;
  }

  public void setIsVip(boolean paramBoolean)
  {
    this.isVip = paramBoolean;
  }

  public void setIsAuth(boolean paramBoolean)
  {
    this.isAuth = paramBoolean;
  }

  public void setTrueName(String paramString)
  {
    this.trueName = paramString;
  }

  public void setAuthName(String paramString)
  {
    this.authName = paramString;
  }

  public void setSign(String paramString)
  {
    this.sign = paramString;
  }

  public void setSessionId(String paramString)
  {
    this.sessionId = paramString;
  }

  public void setAuthTime(String paramString)
  {
    this.authTime = paramString;
  }

  public void setCreateAt(String paramString)
  {
    this.createAt = paramString;
  }

  // The account centre's names for the uid, avatar, phone, points and the VIP / verified badges.

  public int getUid()
  {
    return this.id;
  }

  public String getAvatar()
  {
    return this.avatarUrl;
  }

  public String getPhone()
  {
    return this.phone;
  }

  public int getScore()
  {
    return this.points;
  }

  public boolean hasTopBadge()
  {
    return this.isVip;
  }

  public boolean hasBottomBadge()
  {
    return this.isAuth;
  }
}
