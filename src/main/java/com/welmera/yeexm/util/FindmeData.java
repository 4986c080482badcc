/*
 * Holds app-wide session and location state as one serializable object. It is written to, and
 * removed from, a file named findme_info under MyApp.strParentFolder through SerializabelUtil.
 * SaveObject saves whatever the static shareFindmeData refers to, so that field must be set before
 * saving. Session, location, target, accuracy and service-url accessors are synchronized on the
 * instance, and the other accessors are not, so those other fields are read and written without
 * locking.
 */
package com.welmera.yeexm.util;

import com.welmera.yeexm.MyApp;

import java.io.Serializable;

public class FindmeData implements Serializable {
    /**
     * A fixed value lets files written earlier still deserialize; changing it makes them
     * unreadable.
     */
    private static final long serialVersionUID = 7324741065577854675L;
    public final static String save_folder_name = "findme_info";

    /**
     * Package-visible shared instance that SaveObject persists; it starts null, and nothing in
     * this class assigns it.
     */
    static FindmeData shareFindmeData = null;


    private String lastSessionId = "empty;";
    private boolean isChina = false;
    private String lastLatLng = "";

    public String lastAddress = "";

    private String lastUrl = "";

    private int ClientNumber = 1;
    private String ClientUsers = "";

    /**
     * Seven days in milliseconds: 7*24*60*60 = 604800 seconds, times 1000 = 604800000; the long
     * cast makes the last multiplication use long arithmetic.
     */
    private long validTimer = 7 * 24 * 60 * 60 * (long) 1000;
    private long startDate = 0;
    private long lastUseDate = 0;

    private String targetLatlng = "";
    public boolean isUpload = false;

    private int Accuracy = 0;

    private String lastServiceUrl = "";

    private String lastLocationInfo = "";

    private String shareUrl = "";

    private String selectTargetInfo = "";

    private String myid = "";

    private boolean isShare= false;

    private boolean shareMode = true;

    private TargetInfo targetInfo = null;

    /**
     * These static methods lock the class object rather than the instance that the synchronized
     * getters lock, so saving does not exclude concurrent field updates.
     */
    public static synchronized void SaveObject() {
        SaveObjectData(shareFindmeData, save_folder_name);
    }

    public static synchronized void DeleteObject() {
        DeleteObjectData(save_folder_name);
    }

    /**
     * Any exception from writing is printed and swallowed, so callers cannot tell whether the save
     * worked.
     */
    public static synchronized void SaveObjectData(Object obj, String dataName) {
        try {
            SerializabelUtil.SaveObject(MyApp.strParentFolder, dataName, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike saving, exceptions from deleting are not caught here and reach the caller.
     */
    public static synchronized void DeleteObjectData(String dataName) {
        SerializabelUtil.deleteObject(MyApp.strParentFolder, dataName);
    }

    public synchronized String getLastSessionId() {
        return lastSessionId;
    }

    public synchronized void setLastSessionId(String lastSessionId) {
        this.lastSessionId = lastSessionId;
    }

    public synchronized String getLastLatLng() {
        return lastLatLng;
    }

    public synchronized void setLastLatLng(String lastLatLng) {
        this.lastLatLng = lastLatLng;
    }

    public synchronized String getTargetLatlng() {
        return targetLatlng;
    }

    public synchronized void setTargetLatlng(String targetLatlng) {
        this.targetLatlng = targetLatlng;
    }

    public synchronized boolean isChina() {
        return isChina;
    }

    public synchronized void setChina(boolean isChina) {
        this.isChina = isChina;
    }

    public synchronized String getLastServiceUrl() {
        return lastServiceUrl;
    }

    public synchronized void setLastServiceUrl(String lastServiceUrl) {
        this.lastServiceUrl = lastServiceUrl;
    }

    /**
     * Removes every "/s/" segment and appends the service path, so a base of "x/s/" gives
     * "x/axis2/services/FindMeService?wsdl"; with no trailing slash, the path is joined onto the
     * last segment.
     */
    public synchronized String getWebServicesUrl() {
        String url = lastServiceUrl.replace("/s/", "/")
                + "axis2/services/FindMeService?wsdl";
        return url;
    }

    public synchronized int getAccuracy() {
        return Accuracy;
    }

    public synchronized void setAccuracy(int accuracy) {
        Accuracy = accuracy;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public int getClientNumber() {
        return ClientNumber;
    }

    public void setClientNumber(int clientNumber) {
        ClientNumber = clientNumber;
    }

    public long getValidTimer() {
        return validTimer;
    }

    public void setValidTimer(long validTimer) {
        this.validTimer = validTimer;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Starting a new period also resets the last-use time to the same moment.
     */
    public void setStartDate(long startDate) {
        this.lastUseDate = startDate;
        this.startDate = startDate;
    }

    public long getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(long lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public String getLastLocationInfo() {
        return lastLocationInfo;
    }

    public void setLastLocationInfo(String lastLocationInfo) {
        this.lastLocationInfo = lastLocationInfo;
    }

    public String getClientUsers() {
        return ClientUsers;
    }

    /**
     * Recounts the clients from the comma list: "a,b,c" gives 3, and split drops trailing empty
     * pieces, so "a,b," gives 2; a null argument throws.
     */
    public void setClientUsers(String clientUsers) {
        String[] arrays = clientUsers.split(",");
        ClientNumber = arrays.length;
        ClientUsers = clientUsers;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSelectTargetInfo() {
        return selectTargetInfo;
    }

    public void setSelectTargetInfo(String selectTargetInfo) {
        this.selectTargetInfo = selectTargetInfo;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public TargetInfo getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(TargetInfo targetInfo) {
        this.targetInfo = targetInfo;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public boolean isShareMode() {
        return shareMode;
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }



}
