/*
 * Sends the user's push registration or region flag to the server on a background thread. The
 * first execute argument picks the action by comparing it against the UPDATE_ constants, and the
 * second carries the value. Every call sends the user id and password taken from the
 * FindmeDataList given to the constructor. Nothing is returned to the UI.
 */
package com.welmera.yeexm.multiserver;

import android.content.Context;
import android.os.AsyncTask;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

public class PushServicesAsyncTask extends AsyncTask<String, Void, Void> {
    public final static String UPDATE_GOOGLE_PUSH = "1";
    public final static String UPDATE_BAIDU_PUSH = "2";
    public final static String UPDATE_CHINA = "3";
    public final static String UPDATE_CHINA_TRUE = "31";
    public final static String UPDATE_CHINA_FALSE = "32";
    private FindmeDataList fdList;
    private Context context;
    private Api api;

    public PushServicesAsyncTask(Context context, FindmeDataList fdList) {
        super();
        this.context = context;
        this.fdList = fdList;
        api = new Api();
    }

    @Override
    protected Void doInBackground(String... params) {
        if (params[0] == UPDATE_GOOGLE_PUSH) {
            api.updateGooglePushNumber(fdList.getUserId(), fdList.getUserPassword(), params[1]);
        } else if (params[0] == UPDATE_BAIDU_PUSH) {
            api.updateBaiduPushNumber(fdList.getUserId(), fdList.getUserPassword(), params[1]);
        } else if (params[0] == UPDATE_CHINA) {
            // The flag is true only when the value equals UPDATE_CHINA_TRUE. Any other text,
            // including UPDATE_CHINA_FALSE, sends false.
            boolean isChina = params[1].equals(UPDATE_CHINA_TRUE);
            System.out.println(isChina);
            api.updateUserIsChinaUser(fdList.getUserId(), fdList.getUserPassword(), isChina);
        }
        return null;
    }
}
