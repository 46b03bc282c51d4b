/*
 * A write-only request body: the fields are set through setters and are never read by Java code,
 * only through reflection when the object is serialized. The nested AgentUser is built and filled
 * on its own, then attached with setAgentUser; any field left unset stays null.
 */
package com.pelnefen.game.base.bean;

import androidx.annotation.Keep;

/**
 * Body of a user info sync, sent as JSON; unset fields are left out.
 */
@Keep
public class SyncUserInfoRequestBean {
    private String mobile;
    private String user_token;
    private String mgc_mobile;
    private AgentUser agentUser;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setMgc_mobile(String mgc_mobile) {
        this.mgc_mobile = mgc_mobile;
    }

    public void setAgentUser(AgentUser agentUser) {
        this.agentUser = agentUser;
    }

    /**
     * The user as the host game knows it.
     */
    @Keep
    public static class AgentUser {
        /**
         * AgentUser is a static nested class, so it can be created without an outer request
         * object.
         */
        private String agent_userid;
        private String agent_nickname;
        private String agent_portrait;

        public void setAgent_userid(String agent_userid) {
            this.agent_userid = agent_userid;
        }

        public void setAgent_nickname(String agent_nickname) {
            this.agent_nickname = agent_nickname;
        }

        public void setAgent_portrait(String agent_portrait) {
            this.agent_portrait = agent_portrait;
        }
    }
}
