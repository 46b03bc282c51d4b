package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.GameModel;

/**
 * 游戏下载与启动生命周期监听器。
 */
@Keep
public interface IGameDownloadListener {
    /**
     * 获取游戏信息回调。
     *
     * @param gameInfo 游戏信息
     */
    void onGetGameInfo(GameModel gameInfo);

    /**
     * 下载开始回调。
     */
    void onDownloadStart();

    /**
     * 下载进度回调。
     *
     * @param percent      下载进度
     * @param downloadSize 已下载的大小
     */
    void onProgressUpdate(int percent, long downloadSize);

    /**
     * 下载完成回调。
     *
     * @param filePath    下载完成的游戏包路径
     * @param size        游戏包大小
     * @param versionType 版本类型
     */
    void onDownloadComplete(String filePath, long size, int versionType);

    /**
     * 解压进度回调。
     *
     * @param percent 解压进度
     */
    void onZip(int percent);

    /**
     * 启动流程阶段状态回调。
     *
     * @param status 当前状态
     * @param total  总状态数量
     */
    void onTrace(int status, int total);

    /**
     * 取消下载回调。
     */
    void onCancel();

    /**
     * 游戏启动完成回调。
     *
     * @param gameInfo 已启动的游戏信息
     */
    void onLaunched(GameModel gameInfo);

    /**
     * 错误回调。
     *
     * @param error 错误类型，详见 {@link JumpError}
     * @param msg   错误描述信息
     * @param code  错误码
     */
    void onError(JumpError error, String msg, int code);
}
