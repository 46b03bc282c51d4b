/*
 * Plain Serializable holder of the player's server-side profile; every field is public, and no
 * value, avatarIndex included, is checked against its range.
 */
package com.zalteto.model;

import java.io.Serializable;

/**
 * The player as the server knows them: level, experience, ranking and the chosen avatar (1 to 8).
 */
public class UserDetail implements Serializable {
    public String userId;
    public String memberId;
    public int level;
    public int exp;
    public int maxExp;
    public int ranking;
    public int avatarIndex;
}
