/*
 * Single-method callback with no arguments and no return value.
 */
package cn.galrovex.basic.callback;

public interface IHandlerCallback {
    //处理回调
    void handler();
}
