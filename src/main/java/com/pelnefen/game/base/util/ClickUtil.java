package com.pelnefen.game.base.util;

import androidx.annotation.Keep;

/**
 * 快速点击防抖工具类
 * <p>
 * 用于防止用户短时间内重复触发按钮点击事件，避免重复提交或频繁操作。
 * 默认防抖间隔为 {@value #MIN_CLICK_DELAY_TIME} 毫秒。
 *
 * <pre>
 * 使用示例：
 * if (ClickUtil.isFastClick()) {
 *     return; // 忽略快速重复点击
 * }
 * // 正常处理点击事件
 * </pre>
 */
@Keep
public class ClickUtil {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * A single timestamp shared by every caller, so clicks on different buttons throttle each
     * other.
     */
    private static long lastClickTime;
    private static int lastButtonId = -1;

    /**
     * 检查是否属于快速点击（防抖检测）
     * <p>
     * 当两次调用的时间间隔小于 {@value #MIN_CLICK_DELAY_TIME} 毫秒时，
     * 返回 {@code true}，表示这是一次快速点击，应忽略。
     *
     * @return {@code true} 表示快速点击，应忽略；{@code false} 表示正常点击
     */
    public static boolean isFastClick() {
        boolean fastClick = false;
        long curClickTime = System.currentTimeMillis();
        // The first call returns false because lastClickTime starts at 0.
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            fastClick = true;
        }
        // This is updated even for rejected clicks. Calls at t, t+500 and t+1200 give false, true,
        // true, since each gap is under 1000 ms.
        lastClickTime = curClickTime;
        return fastClick;
    }
}
