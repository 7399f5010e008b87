/*
 * Keeps login details in the private SharedPreferences file login.ini through one shared instance.
 * init must be called with a Context before any other method, because sp stays null until then.
 * saveLogin and saveSign write with commit, and getLoginInfo reads everything back into a
 * LoginInfo snapshot, using empty strings and false as defaults.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    public final String fileName = "login.ini";

    public final String keyLoginName = "loginName";
    public final String keyPwd = "pwd";
    public final String keyContent = "content";
    public final String keyIsLogin = "islogin";
    public final String keySign = "sign";


    public static LoginPrefs instance;

    public SharedPreferences sp;

    public LoginPrefs() {
    }

    public static LoginPrefs getInstance()
    {
        if (instance == null) {
            synchronized (LoginPrefs.class) {
                instance = new LoginPrefs();
            }
        }
        return instance;
    }

    public void init(Context context)
    {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites every stored login field in one commit; the pwd argument is not written.
     */
    public void saveLogin(String loginName, String pwd, String content, boolean isLogin)
    {
        SharedPreferences.Editor se = sp.edit();
        se.putString(keyLoginName, loginName);
        // The password is not stored; a copy left by an earlier version is removed.
        se.remove(keyPwd);
        se.putString(keyContent, content);
        se.putBoolean(keyIsLogin, isLogin);

        se.commit();
    }

    public int getSign()
    {
        // Returns 0 when no sign has been saved yet.
        return sp.getInt(keySign, 0);
    }

    public void saveSign(int sign)
    {
        SharedPreferences.Editor se = sp.edit();
        se.putInt(keySign, sign);

        se.commit();
    }

    public LoginInfo getLoginInfo()
    {
        String loginName = sp.getString(keyLoginName, "");
        // Every saveLogin removes this key, so after one has run pwd here is the default empty
        // string.
        String pwd = sp.getString(keyPwd, "");
        String content = sp.getString(keyContent, "");
        boolean isLogin = sp.getBoolean(keyIsLogin, false);

        return new LoginInfo(loginName, pwd, content, isLogin);
    }

    /**
     * Non-static inner class, so each LoginInfo refers to the LoginPrefs that built it; its fields
     * are set once at read time and do not follow later saves.
     */
    public class LoginInfo
    {
        public String loginName;
        public String pwd;
        public String content;
        public boolean isLogin;

        public LoginInfo(String loginName, String pwd, String content, boolean isLogin)
        {
            this.loginName = loginName;
            this.pwd = pwd;
            this.content = content;
            this.isLogin = isLogin;
        }

        public String getContent() {
            return content;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getPwd() {
            return pwd;
        }

        public boolean isLogin() {
            return isLogin;
        }
    }
}
