/*
 * A read-only holder of the server's user: there are only getters, and no constructor or setter
 * assigns the fields. They can therefore be filled only through reflection, as a JSON parser does,
 * and each getter returns null otherwise.
 */
package com.pelnefen.game.base.bean;

import androidx.annotation.Keep;

/**
 * The user the server answers a user info sync with.
 */
@Keep
public class LoginResultBean {
    private String user_id;
    private String mobile;
    private String user_token;
    private String nickname;
    private String portrait;

    public String getUser_id() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }
}
