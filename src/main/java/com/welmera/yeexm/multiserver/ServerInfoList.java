/*
 * Keeps the list of known servers and picks the one to connect to. A static map caches lists by
 * name in memory, and getServerInfoList falls back to a saved file and caches what it reads.
 * parseServerInfo and ServerTestAsyncTask fill the list and save it under serverInfoName.
 * getFistServer then returns a valid custom server, or the fastest tested server for the user's
 * region. The static methods lock on the class, while Contains and addServerInfo lock on the list
 * itself.
 */
package com.welmera.yeexm.multiserver;

import android.util.Log;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeWebsite;
import com.welmera.yeexm.util.HtmlRequest;
import com.welmera.yeexm.util.SerializabelUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ServerInfoList implements Serializable {
    public static final String serverInfoName = "serverInfo_1.txt";
    public static final int downErrorTtl = 13000;
    public static final String serverInfoRex = "<name>(.*?)</name><add>(.*?)</add>";
    /**
     * In-memory cache keyed by file name. Entries are added only by AddObjectData and are never
     * removed here.
     */
    static HashMap<String, Object> dataObjectList = new HashMap<String, Object>();
    private static final long serialVersionUID = 1772424397280026617L;
    public String className = "";
    public ArrayList<ServerInfo> infoList = new ArrayList<ServerInfo>();
    /**
     * Time of the last allowed refresh in milliseconds. The starting value 0 lets the first check
     * pass.
     */
    private long lastUpdateTime = 0;

    public ServerInfoList(String sName) {
        className = sName;
    }

    /**
     * 防止下载过于频繁
     */
    public boolean isUpdate() {
        boolean isUpdate = false;
        long currentTime = new Date().getTime();
        // 1000 * 60 * 6 is 360000 ms, so a refresh is allowed at most once every six minutes. A
        // passing check also records the time, so only the first caller within the window gets
        // true.
        if ((currentTime - lastUpdateTime) > (1000 * 60 * 6)) {
            Log.e("test", "start upadte");
            isUpdate = true;
            lastUpdateTime = currentTime;
        }
        return isUpdate;
    }

    public ServerInfo setServerInfo(String url, int ttl) {
        ServerInfo cur = null;
        // Every entry whose URL matches, ignoring case, gets the new time.
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getServerUrl().equalsIgnoreCase(url)) {
                infoList.get(i).setLinkTTL(ttl);

            }
        }
        return cur;
    }

    /**
     * 得到存储的在线服务器列表
     */
    public static synchronized ServerInfoList getServerInfoList(String cName) {
        // Looks in memory first, then in the saved file. Returns null when neither holds a list; a
        // read error is printed and also gives null.
        ServerInfoList mServerInfoList = (ServerInfoList) getObjectData(cName);
        if (mServerInfoList == null) {
            try {
                Object obj = SerializabelUtil.ReadObject(MyApp.strParentFolder, cName);
                if (obj != null) {
                    if (obj instanceof ServerInfoList) {
                        mServerInfoList = (ServerInfoList) obj;
                        AddObjectData(mServerInfoList, cName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mServerInfoList;
    }

    public static void ServerTest() {
        Log.e("test", "start ServerTest..");
    }

    /**
     * 若自定义有效则返回自定义服务器 否则返回对应区域最快服务器
     */
    public static synchronized String getFistServer() {
        String url;
        boolean isCustomServer = false;
        // A custom server is used only when server mode is on and its URL matches an entry of the
        // known list, ignoring case. Otherwise the region search below runs.
        if (FindmeDataList.getFindmeDataList().isServerMode()) {
            url = FindmeDataList.getFindmeDataList().getCustomServerInfo();
            ServerInfoList customServerList = ServerInfoList.getServerInfoList(serverInfoName);
            if (customServerList != null) {
                for (int i = 0; i < customServerList.infoList.size(); i++) {
                    if (customServerList.infoList.get(i).getServerUrl().equalsIgnoreCase(url)) {
                        isCustomServer = true;
                        break;
                    }
                }
            }
            if (isCustomServer) {
                Log.e("test", "***返回自定义服务器 " + url);
                return url;
            }

        }
        int checkCode = ServerInfo.defCode;
        if (FindmeDataList.getFindmeDataList().isChina()) {
            checkCode = 1;

        }
        ServerInfoList cur = ServerInfoList.getServerInfoList(serverInfoName);
        // Example: entries A (code 1, 300 ms), B (code 2, 120 ms) and C (code 1, -1), with isChina
        // true, give checkCode 1. B is skipped for its code and C for -1, so A is returned. If no
        // entry qualifies, index stays 0 and the first entry is returned whatever its code or
        // time.
        int ttl = 999999, index = 0;
        // With no saved list, or an empty one, the site's base URL is returned instead.
        if (cur == null || cur.infoList.size() < 1) {
            url = FindmeWebsite.getWebBaseUrl();
        } else {

            for (int i = 0; i < cur.infoList.size(); i++) {
                int curCode = cur.infoList.get(i).getRectCode();
                int diff = cur.infoList.get(i).getLinkTTL();
                if (diff != -1 && diff < ttl && (checkCode == curCode)) {
                    ttl = diff;
                    index = i;
                }
            }
            Log.e("test", cur.infoList.get(index).getServerUrl());
            url = cur.infoList.get(index).getServerUrl();
        }
        return url;
    }

    /**
     * 用于检测服务器地址是否存在
     *
     * @param s
     * @return 存在则返回位置 不存在则返回 -1
     */
    public synchronized int Contains(ServerInfo s) {
        int Location = -1;
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getServerUrl().equalsIgnoreCase(s.getServerUrl())) {
                Location = i;
                break;
            }
        }
        return Location;
    }

    public synchronized boolean addServerInfo(ServerInfo s) {
        boolean isSuc = false;
        // Duplicates by URL are dropped, so the first entry and its time are kept.
        if (Contains(s) == -1) {
            infoList.add(s);
            isSuc = true;
        }
        return isSuc;
    }

    public static synchronized void parseServerInfo(InputStream in) {
        StringBuffer downContext = new StringBuffer();
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                try {
                    ServerInfoList serverList = ServerInfoList.getServerInfoList(serverInfoName);
                    // Builds a list only when none exists in memory or on disk. Otherwise the
                    // stream is closed unread.
                    if (serverList == null) {
                        serverList = new ServerInfoList(serverInfoName);
                        String serverInfo;
                        while ((serverInfo = reader.readLine()) != null) {
                            Log.e("test", "serverInfo = " + serverInfo);
                            downContext.append(serverInfo).append("\r\n");
                        }
                        ArrayList<String> list = HtmlRequest.getRegForContext(downContext.toString(), serverInfoRex);
                        // Matches are read in pairs. The first is the URL and the next is parsed
                        // as its region code, with defCode used when the pair is incomplete. URLs
                        // that fail HtmlRequest.isUrl are skipped.
                        for (int i = 0; i < list.size(); i += 2) {
                            String url = list.get(i);
                            if (HtmlRequest.isUrl(url)) {
                                int code = ServerInfo.defCode;
                                if (i + 1 < list.size()) {
                                    // A non-numeric code throws here, and the outer catch prints
                                    // it, so nothing is cached or saved.
                                    code = Integer.parseInt(list.get(i + 1).toString());
                                }
                                Log.e("test", "serverInfo = " + url + " code " + code);
                                serverList.addServerInfo(new ServerInfo(url, code));
                            }

                        }
                        // Caches in memory and then writes to disk under the same name, so later
                        // lookups find the list either way.
                        AddObjectData(serverList, serverInfoName);
                        SaveObjectData(serverList, serverInfoName);
                    }


                } finally {
                    reader.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public static synchronized Object getObjectData(String sName) {
        Object obj = null;
        if (dataObjectList.containsKey(sName)) {
            obj = dataObjectList.get(sName);
        }
        return obj;
    }

    public static synchronized void AddObjectData(Object obj, String sName) {
        if (obj != null) dataObjectList.put(sName, obj);
    }

    public static synchronized void SaveObjectData(Object obj, String sName) {
        try {
            SerializabelUtil.SaveObject(MyApp.strParentFolder, sName, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
