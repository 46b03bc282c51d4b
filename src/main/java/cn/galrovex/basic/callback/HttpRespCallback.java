/*
 * Single-method callback that passes one String to its implementer.
 */
package cn.galrovex.basic.callback;

public interface HttpRespCallback {
    
    void handler(String result);
}
