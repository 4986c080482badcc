/*
 * Holds one server's base URL, its last measured response time in milliseconds and the region code
 * it belongs to. It is serializable so that lists of servers can be saved.
 */
package com.welmera.yeexm.multiserver;

import java.io.Serializable;

/**
 * 用于标识存储服务器地址 服务器的延时
 */
public class ServerInfo implements Serializable {
    public static final int defCode = 2;
    private static final long serialVersionUID = 5602710426738856514L;
    private String serverUrl = "";
    /**
     * Starts at 15000 until the server is tested. ServerTestAsyncTask then stores the measured
     * time, or -1 when the test failed.
     */
    private int linkTTL = 15000;
    private int rectCode = defCode; //对应的区域

    public ServerInfo(String url, int code) {
        setServerUrl(url);
        setRectCode(code);
    }

    public ServerInfo(String url, int ttl, int code) {
        setServerUrl(url);
        setLinkTTL(ttl);
        setRectCode(code);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String path_serverUrl) {
        serverUrl = path_serverUrl;
    }

    public int getLinkTTL() {
        return linkTTL;
    }

    public void setLinkTTL(int ttl_linkTTL) {
        linkTTL = ttl_linkTTL;
    }

    public int getRectCode() {
        return rectCode;
    }

    public void setRectCode(int rectCode) {
        this.rectCode = rectCode;
    }

}
