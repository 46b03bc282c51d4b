/*
 * Serializable holder for app configuration values: cacheMinutes and gameListInterval as ints,
 * every flag, address and id as a string, with no checks.
 */
package com.zalteto.model;

import java.io.Serializable;

/**
 * The app configuration of api/v7/ucenter/getConfig.
 */
public class AppConfig implements Serializable {
    public int cacheMinutes;
    public int gameListInterval;
    public String startupFlag;
    public String gameCenterIp;
    public String banned;
    public String pingEnabled;
    public String pingHost;
    public String pkgVersion;
    public String pkgName;
    public String cdnIp;
    public String gameId;
    public String singleMode;
    public String expSwitch;
}
