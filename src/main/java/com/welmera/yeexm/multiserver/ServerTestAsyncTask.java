/*
 * Measures how fast each known server answers and learns further servers from the replies, on a
 * background thread. doInBackground loads the saved list, seeding it from the bundled asset on
 * first run. When the six-minute update check passes, it calls testNetwork for each entry.
 * testNetwork downloads serverInfoName from that server and stores the elapsed time. It then adds
 * any servers listed in the reply and saves the list.
 */
package com.welmera.yeexm.multiserver;

import android.os.AsyncTask;
import android.util.Log;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.util.HtmlRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ServerTestAsyncTask extends AsyncTask<String, Integer, Object> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 在线测试服务器网络 测试完对应服务器的内嵌服务器
     */
    private void testNetwork(String serverUrl) {
        // The file name is appended directly to the server URL to form the download address.
        String downUrl = serverUrl + ServerInfoList.serverInfoName;
        if (HtmlRequest.isUrl(downUrl)) {

            ServerInfoList serverList = ServerInfoList.getServerInfoList(ServerInfoList.serverInfoName);
            boolean downStatus = false;
            if (serverList == null) serverList = new ServerInfoList(ServerInfoList.serverInfoName);
            long startTime = System.currentTimeMillis();
            int ttl = 0;
            HttpURLConnection con = null;
            StringBuffer downContext = new StringBuffer();
            try {
                // Spaces are escaped as %20 before the URL object is built.
                URL serverInfoUrl = new URL(downUrl.replace(" ", "%20"));
                con = (HttpURLConnection) serverInfoUrl.openConnection();
                // An unreachable server can hold the task for up to 12 s before the connect fails.
                con.setConnectTimeout(12000);
                con.setReadTimeout(12000);
                con.setDoOutput(true);
                String strTmp;

                con.setDoInput(true);
                BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                while ((strTmp = bReader.readLine()) != null) {
                    downContext.append(strTmp).append("\r\n");
                }
                bReader.close();
                downStatus = true;
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (con != null) con.disconnect();
            }
            // Timing covers connecting and reading the whole reply. For example, a start at 1000
            // and a stop at 1450 store 450 ms.
            long stopTime = System.currentTimeMillis();
            // a server that failed the test is left out (-1), not taken as a fast one
            ttl = downStatus ? (int) (stopTime - startTime) : -1;
            Log.e("test", "*********url =" + serverUrl + " ttl = " + ttl);
            serverList.setServerInfo(serverUrl, ttl);
            if (downStatus) {

                // Uses the same pair format as parseServerInfo. A non-numeric code throws out of
                // testNetwork, and the catch in doInBackground then stops testing the remaining
                // servers.
                ArrayList<String> list = HtmlRequest.getRegForContext(downContext.toString(), ServerInfoList.serverInfoRex);
                for (int i = 0; i < list.size(); i += 2) {
                    String url = list.get(i);
                    if (HtmlRequest.isUrl(url)) {
                        int code = ServerInfo.defCode;
                        if (i + 1 < list.size()) {
                            code = Integer.parseInt(list.get(i + 1).toString());

                        }
                        Log.e("test", "serverInfo = " + url + " code " + code);
                        serverList.addServerInfo(new ServerInfo(url, code));
                    }

                }
            }
            // The list is saved after every server, so results already measured survive a later
            // failure.
            ServerInfoList.AddObjectData(serverList, ServerInfoList.serverInfoName);
            ServerInfoList.SaveObjectData(serverList, ServerInfoList.serverInfoName);

        }
    }

    @Override
    protected Object doInBackground(String... strings) {
        try {
            ServerInfoList serverInfoList = ServerInfoList.getServerInfoList(ServerInfoList.serverInfoName);
            if (serverInfoList == null) {
                ServerInfoList.parseServerInfo(MyApp.getInstance().getAssets().open(ServerInfoList.serverInfoName));
                // Read again after parsing, because parseServerInfo stores the list in the shared
                // cache rather than returning it.
                serverInfoList = ServerInfoList.getServerInfoList(ServerInfoList.serverInfoName);
            }

            if (serverInfoList != null && serverInfoList.isUpdate()) {
                // The size is read on every pass, and the cache hands this same list to
                // testNetwork. Servers added from a reply are therefore tested later in this same
                // loop.
                for (int i = 0; i < serverInfoList.infoList.size(); i++) {

                    testNetwork(serverInfoList.infoList.get(i).getServerUrl());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
