package app.util;

/**
 * Addresses of the app's backend. They are settings: the system property ox.api.base (or the
 * environment variable OX_API_BASE) points the app at a server, by default one on this machine.
 */
public class ApiConfig {
    /**
     * The system property wins over the environment; an empty value counts as unset.
     */
    public static String baseUrl = setting("ox.api.base", "OX_API_BASE", "http://127.0.0.1:8087");
    /**
     * Worked out once at class load, so a later change to baseUrl does not change these.
     */
    public static String avatarUrl = baseUrl + "/upload/";
    public static String detailUrl = baseUrl + "/article/detail?id=";
    public static String appKey = setting("ox.app.key", "OX_APP_KEY", "");

    static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }
}
