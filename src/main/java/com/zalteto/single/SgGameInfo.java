/*
 * Plain Serializable holder for the game of a scene's material; toString prints every field, null
 * ones as "null", for logging.
 */
package com.zalteto.single;

import java.io.Serializable;

/**
 * The game that a scene's material points at (api/v7/ucenter/sceneGameMaterial).
 */
public class SgGameInfo implements Serializable {
    public String gameId;
    public String gameName;
    public String icon;
    public String material_id;

    @Override
    public String toString() {
        return "SgGameInfo{gameId=" + gameId + ", gameName=" + gameName + ", icon=" + icon
                + ", material_id=" + material_id + "}";
    }
}
