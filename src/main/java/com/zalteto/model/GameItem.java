/*
 * Plain data holder for one game-centre list entry. All fields are public strings, and
 * Serializable lets the whole entry be written or passed as one object.
 */
package com.zalteto.model;

import java.io.Serializable;

/**
 * One game of the game-centre list.
 */
public class GameItem implements Serializable {
    public String id;
    public String name;
    public String icon;
    public String cover;
    public String linkUrl;
    public String star;
    /**
     * "1" marks a game that has to pass the ad gate before it starts.
     */
    public String disabledFlag;
}
