/*
 * Measures how fast each candidate server answers and records the list of servers each one
 * advertises. run picks a region code, loads the server list from cache or from the bundled asset,
 * and stops unless that list needs updating. It then calls testNetwork for each entry in that
 * region. testNetwork downloads the server-info file from that server and stores the elapsed time,
 * or -1 on failure, against its URL. It merges any server URLs and codes found in the body, then
 * stores and saves the list under the shared name.
 */
package com.welmera.yeexm.multiserver;

import android.util.Log;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.HtmlRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ServerTestAsyncThread implements Runnable {

	private void testNetwork(String url) {
		// Each server is timed by fetching the same server-info file, named by serverInfoName,
		// appended to its base URL.
		String downUrl = url + ServerInfoList.serverInfoName;

		if (HtmlRequest.isUrl(downUrl)) {
			long startTime = 0;
			long stopTime = 0;
			int ttl = 0;
			// Results are merged into the cached list when there is one; otherwise a fresh list
			// under the same name collects them.
			ServerInfoList serverList = ServerInfoList
					.getServerInfoList(ServerInfoList.serverInfoName);
			if (serverList == null) {
				serverList = new ServerInfoList(
						ServerInfoList.serverInfoName);
			}
			
			startTime = System.currentTimeMillis();
			boolean downStatus = false;
			HttpURLConnection con = null;
			StringBuffer downContext = new StringBuffer();
	    	try {
	    		// Spaces are percent-encoded because URL does not escape them and the request line
	    		// would be malformed.
	    		URL serverInfoUrl = new  URL(downUrl.replace(" ","%20"));   	   
	    		con = (HttpURLConnection)serverInfoUrl.openConnection();
	    		// Connecting and each read wait at most 10 seconds, which bounds how long one
	    		// unreachable server can hold this thread.
	    		con.setConnectTimeout(10000);
	    	    con.setReadTimeout(10000);
	    	    con.setDoInput(true); 
	    	    con.setDoOutput(true);   
		        BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
		        String        strTmp = "";
		        while((strTmp = bReader.readLine())!=null)
		        {
		        	// Lines are rejoined with CRLF so the regex below sees the body with its line
		        	// breaks.
		        	downContext.append(strTmp).append("\r\n");
		        }
		        bReader.close();
			        
		    	// Only reached when the whole body was read; any exception leaves this false, so
		    	// the server is timed as -1.
		    	downStatus = true;
		    	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
				if (con != null)
					con.disconnect() ;
			}
	        
	        stopTime = System.currentTimeMillis();
	        // The elapsed time of a download that succeeded is recorded; for example, a start of
	        // 1000 and a stop of 1350 store 350 ms for this url. A failed one stores -1, which
	        // leaves the server out of the choice.
	        ttl = downStatus ? (int) (stopTime - startTime) : -1;
	        Log.e("test" , "url ="+url +" ttl = "+ttl);
	        serverList.setServerInfo(url, ttl);
	        
	        
	        
	        if(downStatus)
	        {
	        	// Matches are read in pairs: an even index holds a server URL and the next its
	        	// region code. For [u1, "2", u2], u1 is added with code 2 and u2 with
	        	// ServerInfo.defCode, since index 3 is past the end. A code that is not a number
	        	// throws out to run's catch, which ends the loop over servers.
	        	ArrayList<String> urlList = HtmlRequest
	        			.getRegForContext(downContext.toString(),ServerInfoList.serverInfoRex);
	        	String tmpUrl = "";
	        	for(int i = 0 ; i < urlList.size(); i+=2)
	        	{
	        		tmpUrl = urlList.get(i);
	        		
	        		if(HtmlRequest.isUrl(tmpUrl))
	        		{
	        			int code = ServerInfo.defCode;
	        			if(i+1 < urlList.size())
	        			{
	        				code = Integer.parseInt(urlList.get(i+1).toString());
	        			}
	        			Log.e("test" , "serverInfo = " + tmpUrl +" code "+code);
	        			serverList.addServerInfo(new ServerInfo(tmpUrl,code) );
	        		}
	        		
	        	}
	        }
	        // Kept in memory and written out under the shared name, so getServerInfoList returns
	        // the new timings on the next run.
	        ServerInfoList.AddObjectData(serverList, ServerInfoList.serverInfoName);
			ServerInfoList.SaveObjectData(serverList, ServerInfoList.serverInfoName);
		}
	}

	@Override
	public void run() {
		
		try {
			// Only servers whose region code equals this are probed: 1 when the data list reports
			// China, otherwise the default code.
			int code = ServerInfo.defCode;
			if(FindmeDataList.getFindmeDataList().isChina())
			{
				code = 1;
			}
			ServerInfoList serverInfoList = ServerInfoList.getServerInfoList(ServerInfoList.serverInfoName);
			if(serverInfoList==null)
			{
				// With nothing cached, the bundled asset of the same name is parsed and the list
				// is looked up again.
				ServerInfoList.parseServerInfo(MyApp.getInstance().getAssets().open(ServerInfoList.serverInfoName) );
				serverInfoList = ServerInfoList.getServerInfoList(ServerInfoList.serverInfoName);
			}
			
			// No probing happens unless the list exists and isUpdate reports that it should be
			// refreshed.
			if(serverInfoList==null || !serverInfoList.isUpdate())
			{
				return ;
			}
			int addCode = 0;
			for(int i = 0 ; i < serverInfoList.infoList.size(); i++)
			{
				addCode = serverInfoList.infoList.get(i).getRectCode();
				if(code==addCode)
				{ 
					testNetwork(serverInfoList.infoList.get(i).getServerUrl());
				}
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
