/*
 * Builds server addresses from a base URL: ApiClient.baseUrl when it is set and not empty, and
 * otherwise the app's base_url string resource.
 */
package com.pelnefen.game.base.http;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.network.ApiClient;

/**
 * Addresses of the game centre server that the SDK calls; they share the app's base address.
 */
@Keep
public class SdkApi {

    private static String getBaseUrl() {
        if (!TextUtils.isEmpty(ApiClient.baseUrl)) {
            return ApiClient.baseUrl;
        }
        return StartGame.getContext().getString(R.string.base_url);
    }

    public static String syncUserInfo() {
        // The path is appended with no slash in front, so the base must end with one.
        return getBaseUrl() + "api/v7/ucenter/syncUserInfo";
    }
}
