/*
 * Plain record of a played or favourite game. Its public fields are mirrored by bean getters and
 * setters, so callers may use either form. Both forms read and write the same fields with no
 * checks.
 */
package com.zalteto.model;

import java.io.Serializable;

/**
 * A played or favourite game as the history and favourite tables keep it. favoriteState is 1 for a
 * favourite, 2 for a game taken off the favourites, 0 when unknown.
 */
public class GameRecord implements Serializable {
    /**
     * id is an int here, while GameItem keeps its id as a string, so moving between the two needs
     * a conversion.
     */
    public int id;
    public String name;
    public String icon;
    public String packageUrl;
    public String version;
    public int favoriteState;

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

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getFavoriteState() {
        return favoriteState;
    }

    /**
     * Stores any int as given; nothing limits it to the 0, 1 and 2 that the class comment lists.
     */
    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }
}
