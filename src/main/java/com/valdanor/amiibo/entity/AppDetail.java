/*
 * Holds five String details about an advertised app: name, version, developer, and links to its
 * permissions and privacy policy. It is a plain mutable bean with no validation. Each getter
 * returns null until its setter is called, and AdvertData carries one instance through its
 * appDetail field.
 */
package com.valdanor.amiibo.entity;

public class AppDetail {
    private String appName;
    private String appVersion;
    private String developer;
    private String permissionLink;
    private String privacyPolicyLink;

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPermissionLink() {
        return permissionLink;
    }

    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setPermissionLink(String permissionLink) {
        this.permissionLink = permissionLink;
    }

    public void setPrivacyPolicyLink(String privacyPolicyLink) {
        this.privacyPolicyLink = privacyPolicyLink;
    }
}
