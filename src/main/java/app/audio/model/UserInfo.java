/*
 * A mutable account profile kept in public fields. Several setters and getters are aliases that
 * read or write the same field under a second name, so values set through one name appear through
 * the other.
 */
package app.audio.model;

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
   * Every field starts at the Java default: strings null, numbers zero and flags false.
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
  
  /**
   * active is separate from status, isVip and isAuth, and each is set by its own setter.
   */
  public boolean isActive()
  {
    return this.active;
  }
  
  /**
   * verified is its own flag. hasBottomBadge reads isAuth instead, so setVerified does not change
   * the badge.
   */
  public boolean isVerified()
  {
    return this.verified;
  }
  
  public void setPhone(String phone)
  {
    this.phone = phone;
  }
  
  public void setCity(String city)
  {
    this.city = city;
  }
  
  public void setRemark(String remark)
  {
    this.remark = remark;
  }
  
  public void setAddress(String address)
  {
    this.address = address;
  }
  
  public void setCompany(String company)
  {
    this.company = company;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public void setVerified(boolean verified)
  {
    this.verified = verified;
  }
  
  public void setNickname(String nickname)
  {
    this.nickname = nickname;
  }
  
  public void setPosition(String position)
  {
    this.position = position;
  }
  
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  public void setRank(int rank)
  {
    this.rank = rank;
  }
  
  public void setProvince(String province)
  {
    this.province = province;
  }
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  public void setPoints(int points)
  {
    this.points = points;
  }
  
  public void setAvatarUrl(String avatarUrl)
  {
    this.avatarUrl = avatarUrl;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setAge(int age)
  {
    this.age = age;
  }

  /**
   * This writes id, so setUid and setId overwrite each other and the last call wins. getId and
   * getUid both return that one value.
   */
  public void setUid(int uid)
  {
    this.id = uid;
  }

  /**
   * This differs from setNickname only in capitalisation; both write nickname, which getNickname
   * reads.
   */
  public void setNickName(String nickName)
  {
    this.nickname = nickName;
  }

  /**
   * This writes avatarUrl, the same field setAvatarUrl sets and getAvatar returns.
   */
  public void setAvatar(String avatar)
  {
    this.avatarUrl = avatar;
  }

  /**
   * status, prestige and views have no getters here, so they are read through their public fields.
   */
  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setPrestige(int prestige)
  {
    this.prestige = prestige;
  }

  public void setViews(int views)
  {
    this.views = views;
  }

  public void setIsVip(boolean isVip)
  {
    this.isVip = isVip;
  }

  public void setIsAuth(boolean isAuth)
  {
    this.isAuth = isAuth;
  }

  public void setTrueName(String trueName)
  {
    this.trueName = trueName;
  }

  public void setAuthName(String authName)
  {
    this.authName = authName;
  }

  public void setSign(String sign)
  {
    this.sign = sign;
  }

  /**
   * sessionId is stored as given. No shown code clears it.
   */
  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public void setAuthTime(String authTime)
  {
    this.authTime = authTime;
  }

  public void setCreateAt(String createAt)
  {
    this.createAt = createAt;
  }

  // The account centre's names for the uid, avatar, phone, points and the VIP / verified badges.

  public int getUid()
  {
    // This reads id, so it always equals getId.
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
    // points is exposed as the score, so setPoints(10) makes getScore return 10.
    return this.points;
  }

  public boolean hasTopBadge()
  {
    // The top badge follows isVip only, as set by setIsVip.
    return this.isVip;
  }

  public boolean hasBottomBadge()
  {
    // The bottom badge follows isAuth from setIsAuth, not the verified flag.
    return this.isAuth;
  }
}
