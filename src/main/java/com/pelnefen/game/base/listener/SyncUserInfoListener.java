/*
 * Callbacks for a user info sync: onSuccess receives the parsed LoginResultBean, and onFail
 * receives a string code and a message.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.LoginResultBean;

/**
 * Result of a user info sync: the server's user, or an error code ("-1" for local failures) and
 * its message.
 */
@Keep
public interface SyncUserInfoListener {
    void onSuccess(LoginResultBean result);

    void onFail(String code, String message);
}
