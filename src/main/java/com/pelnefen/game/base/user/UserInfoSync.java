/*
 * Sends user profile changes to the sync endpoint and reports the server's answer through a
 * SyncUserInfoListener. The three field-specific entry points each check one input, fill only the
 * matching fields of a new SyncUserInfoRequestBean, and hand it to postSyncUserInfo; syncUserInfo
 * builds its own request and repeats the same response handling inline. Every request is the bean
 * as Gson JSON under the key "data", and each reply is read as a JSON envelope of code, msg and
 * data. A null listener is allowed everywhere, and errors caught before sending are reported
 * synchronously with code "-1".
 */
package com.pelnefen.game.base.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.SyncUserInfoRequestBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.HttpUtil;
import com.pelnefen.game.base.util.PhoneUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息同步类
 * <p>
 * 职责：通过 {@link SdkApi#syncUserInfo()} 将用户信息（昵称、头像、手机号绑定等）
 * 同步到 API 服务，并解析服务端返回的 {@link LoginResultBean}。
 * <p>
 * 提供以下同步入口：
 * <ul>
 *   <li>{@link #syncUserInfo} — 从外部直接传入 mobile 和 user_token</li>
 *   <li>{@link #syncAccount} — 基于游戏唯一标识（guid）+ 手机号的绑定</li>
 *   <li>{@link #syncNickName} — 仅更新昵称</li>
 *   <li>{@link #syncUserImage} — 仅更新头像</li>
 *   <li>{@link #postSyncUserInfo} — 直接提交已构建的请求体</li>
 * </ul>
 *
 * @see SyncUserInfoRequestBean
 * @see LoginResultBean
 * @see SyncUserInfoListener
 */
public class UserInfoSync {

    /**
     * 同步手机号绑定
     * <p>
     * 直接将手机号和 token 同步到服务端。
     *
     * @param context 应用上下文，用于解析国际化错误文案
     * @param phone 用户手机号
     * @param token 用户登录 token
     * @param listener 结果回调
     */
    public static void syncUserInfo(final Context context, String phone, String token, final SyncUserInfoListener listener) {
        Log.d("syncUserInfo", "mobile:" + phone);
        // Only mobile and user_token are set here; no AgentUser is attached, unlike the other
        // entry points.
        SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
        requestBean.setMobile(phone);
        requestBean.setUser_token(token);
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", new Gson().toJson(requestBean));
            // The request is enqueued, so this method returns before either callback runs; only
            // exceptions thrown while serializing, building or enqueuing reach the outer catch.
            HttpUtil.enqueue(HttpUtil.createRequest(SdkApi.syncUserInfo(), "data", new Gson().toJson(requestBean)), new Callback() {
                // Transport failures map to code "-1" with the exception's own localized message
                // rather than a resource string.
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onFail("-1", e.getLocalizedMessage());
                    }
                }

                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String resp = response.body().string();
                        Log.d("Login", "=====resp:=======" + resp);
                        JSONObject respJson = new JSONObject(resp);
                        // optInt yields 0 when code is absent, but the check below uses getInt,
                        // which throws JSONException in that case, so a reply without code ends in
                        // the parse-error branch.
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        // Only exactly 200 counts as success; any other value, for example 500,
                        // goes to onFail as the string "500" together with msg.
                        if (respJson.getInt("code") == 200) {
                            // getJSONObject throws JSONException when data is missing or is not an
                            // object, so such a 200 reply is reported as a parse error, not as a
                            // success.
                            JSONObject dataJson = respJson.getJSONObject("data");
                            if (dataJson != null) {
                                // The data object is turned back into text and mapped by Gson onto
                                // LoginResultBean; keys with no matching field are skipped.
                                LoginResultBean bean = new Gson().fromJson(dataJson.toString(), LoginResultBean.class);
                                if (listener != null) {
                                    listener.onSuccess(bean);
                                }
                            } else if (listener != null) {
                                listener.onSuccess(null);
                            }
                        } else if (listener != null) {
                            listener.onFail(code + "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            // The error text is looked up by resource name through MResource, so
                            // the string must exist in the host app's resources.
                            String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_data_parse"));
                            listener.onFail("-1", errorMsg);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (listener != null) {
                // Reached synchronously on the caller's thread, before any callback could run.
                String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_server_busy"));
                listener.onFail("-1", errorMsg);
            }
        }
    }

    /**
     * 同步账号绑定（基于游戏唯一标识 Guid）
     * <p>
     * 将游戏唯一标识（Guid）和手机号同时绑定到服务端。
     * 手机号必须符合 {@link PhoneUtil#isPhoneNumber(String)} 验证或以 "mgc_" 开头。
     *
     * @param context 应用上下文，用于解析国际化错误文案
     * @param guid 游戏唯一标识符
     * @param mobile 用户手机号
     * @param listener 结果回调
     */
    public static void syncAccount(final Context context, String guid, String mobile, final SyncUserInfoListener listener) {
        // mobile must be non-null, since startsWith is called on it before any check.
        Log.d("syncAccount", "mobile:" + mobile + "=======guid:" + guid);
        // A value starting with "mgc_", such as "mgc_123", skips the phone-format check entirely;
        // anything else must pass PhoneUtil.isPhoneNumber.
        if (!mobile.startsWith("mgc_") && !PhoneUtil.isPhoneNumber(mobile)) {
            if (listener != null) {
                String errorMsg = context.getString(MResource.getIdByName(context, "R.string.leto_error_phone_format"));
                listener.onFail("-1", errorMsg);
            }
            // Returning here means a rejected number never produces a request.
            return;
        }
        SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
        SyncUserInfoRequestBean.AgentUser agentUser = new SyncUserInfoRequestBean.AgentUser();
        // The guid is carried as agent_userid inside the AgentUser part of the request.
        agentUser.setAgent_userid(guid);
        requestBean.setAgentUser(agentUser);
        requestBean.setMobile(mobile);
        // The same value is sent in both mobile and mgc_mobile.
        requestBean.setMgc_mobile(mobile);
        postSyncUserInfo(context, requestBean, listener);
    }

    /**
     * 同步昵称
     * <p>
     * 仅更新用户昵称，不涉及其他字段。昵称不能为空。
     *
     * @param context 应用上下文，用于解析国际化错误文案
     * @param nickName 用户昵称
     * @param listener 结果回调
     */
    public static void syncNickName(final Context context, String nickName, final SyncUserInfoListener listener) {
        Log.d("syncNickName", "nickname:" + nickName);
        // TextUtils.isEmpty treats null and "" alike, so both are rejected, while a
        // whitespace-only name such as "  " passes and is sent.
        if (TextUtils.isEmpty(nickName)) {
            if (listener != null) {
                String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_user_nickname_null"));
                listener.onFail("-1", errorMsg);
            }
            return;
        }
        SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
        SyncUserInfoRequestBean.AgentUser agentUser = new SyncUserInfoRequestBean.AgentUser();
        // Only the nickname is set on the AgentUser.
        agentUser.setAgent_nickname(nickName);
        requestBean.setAgentUser(agentUser);
        postSyncUserInfo(context, requestBean, listener);
    }

    /**
     * 同步头像
     * <p>
     * 仅更新用户头像 URL，不涉及其他字段。头像不能为空。
     *
     * @param context 应用上下文，用于解析国际化错误文案
     * @param imageUrl 头像 URL
     * @param listener 结果回调
     */
    public static void syncUserImage(final Context context, String imageUrl, final SyncUserInfoListener listener) {
        Log.d("syncUserImage", "photo:" + imageUrl);
        // Null and "" are rejected; any other text is sent as-is, with no URL format check.
        if (TextUtils.isEmpty(imageUrl)) {
            if (listener != null) {
                String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_user_avater_null"));
                listener.onFail("-1", errorMsg);
            }
            return;
        }
        SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
        SyncUserInfoRequestBean.AgentUser agentUser = new SyncUserInfoRequestBean.AgentUser();
        // Only the portrait is set on the AgentUser.
        agentUser.setAgent_portrait(imageUrl);
        requestBean.setAgentUser(agentUser);
        postSyncUserInfo(context, requestBean, listener);
    }

    /**
     * 通用同步请求：将请求体序列化后提交到 {@link SdkApi#syncUserInfo()}
     * <p>
     * 统一处理服务端返回的 code/msg，成功时解析 data 字段为 {@link LoginResultBean}。
     * 网络错误与解析失败均通过 {@link SyncUserInfoListener#onFail(String, String)} 回调。
     *
     * @param context 应用上下文，用于解析国际化错误文案
     * @param requestBean 同步请求体
     * @param listener 结果回调
     */
    public static void postSyncUserInfo(final Context context, SyncUserInfoRequestBean requestBean, final SyncUserInfoListener listener) {
        // The try covers only serialization, request building and enqueueing; the reply is handled
        // later in the callback, which has its own catch.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", new Gson().toJson(requestBean));
            // The bean is serialized by Gson and passed to HttpUtil.createRequest under the key
            // "data", the same shape syncUserInfo sends.
            HttpUtil.enqueue(HttpUtil.createRequest(SdkApi.syncUserInfo(), "data", new Gson().toJson(requestBean)), new Callback() {
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onFail("-1", e.getLocalizedMessage());
                    }
                }

                // Runs after postSyncUserInfo has returned, so the captured context is used later
                // for resource lookups and must still be usable then.
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String resp = response.body().string();
                        Log.d("Login", "=====resp:=======" + resp);
                        JSONObject respJson = new JSONObject(resp);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        // As in syncUserInfo, getInt turns a missing or non-numeric code into the
                        // parse-error branch, and only 200 reaches the data mapping.
                        if (respJson.getInt("code") == 200) {
                            JSONObject dataJson = respJson.getJSONObject("data");
                            if (dataJson != null) {
                                LoginResultBean bean = new Gson().fromJson(dataJson.toString(), LoginResultBean.class);
                                if (listener != null) {
                                    listener.onSuccess(bean);
                                }
                            } else if (listener != null) {
                                listener.onSuccess(null);
                            }
                        } else if (listener != null) {
                            // The numeric code is sent as a string, e.g. 403 becomes "403",
                            // matching the "-1" used for local errors.
                            listener.onFail(code + "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_data_parse"));
                            listener.onFail("-1", errorMsg);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            if (listener != null) {
                // Same fallback as syncUserInfo: the server-busy text under code "-1".
                String errorMsg = context.getResources().getString(MResource.getIdByName(context, "R.string.leto_error_server_busy"));
                listener.onFail("-1", errorMsg);
            }
        }
    }
}
