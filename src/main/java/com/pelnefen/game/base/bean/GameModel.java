/*
 * Serializable data holder for one mini game: eight fields with plain getters and setters that
 * store values unchanged, with no checks. The int fields read 0 and the string fields read null
 * until they are set.
 */
package com.pelnefen.game.base.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A mini game as it is handed to the engine.
 */
@Keep
public class GameModel implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class's shape.
     * Adding, removing or renaming a field changes it, and copies serialized earlier then fail to
     * read back.
     */
    private int id;
    private String name;
    private String icon;
    private String packageurl;
    private int is_more;
    private String version;
    private String deviceOrientation;
    private int classify;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public int getIs_more() {
        return is_more;
    }

    public void setIs_more(int is_more) {
        this.is_more = is_more;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }
}
