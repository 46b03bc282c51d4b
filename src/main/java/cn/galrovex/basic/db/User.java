/*
 * Holds one user record as seven strings, each with a getter and setter that store and return the
 * value unchanged. Nothing is checked, trimmed or defaulted, so a field stays null until its
 * setter runs, and one instance can be refilled by calling the setters again. Two instances are
 * equal only when they are the same object, since equals is not overridden.
 */
package cn.galrovex.basic.db;

/**
 * One row of the sy_user table.
 */
public class User {
    private String appId;
    private String country;
    private String ipCountry;
    private String uuid;
    private String classify;
    private String name;
    private String param;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIpCountry() {
        return ipCountry;
    }

    public void setIpCountry(String ipCountry) {
        this.ipCountry = ipCountry;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
