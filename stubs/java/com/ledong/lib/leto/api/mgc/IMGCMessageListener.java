// Stands in for the outside Leto mini-game engine: the messages a running game sends.
package com.ledong.lib.leto.api.mgc;

public interface IMGCMessageListener {
    void onMGCMessageReceived(String type, Object data);
}
