/*
 * Talks to an HTTP file-share server. login probes a fixed server for a mark status, checks and
 * hashes the credentials, then posts them to rlogin.xml. createDirectory and checkDirectoryExists
 * post to sd_new.xml, and isUploadIdle reads sd_upload_state.xml. Each endpoint path gets a
 * "wxml/" segment only when UiUtils.environment is prod_LTE, and a slash is inserted only when the
 * base URL lacks a trailing one. Results come back as booleans, and login and createDirectory also
 * write user-facing text into the caller's RequestInfo.
 */
package com.sydalia.ui.file.HTTPShare;

import android.util.Log;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.MetroTheme;
import com.sydalia.ui.openGl.WifiFileLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpShareApi {
	
	// check url,user,password format, and send to target to verify
		public static boolean login(String url, String user, String password, RequestInfo info) 
		{	
			// Returns true only when a 200 reply carries a <check> value of exactly "3". A null
			// hash or a non-200 reply returns false and leaves info.text unchanged; every other
			// path sets info.text.
			boolean isValid=false;
			boolean isMetro = false;
			
			//////////////////////// Check whether the server reports a mark status ////////////////
			try {
				HttpGet httpGet;
				// The probe targets MainActivity.getServerUrl(), not the url argument, and uses an
				// 8000 ms timeout. A ClientProtocolException or IOException is only printed and
				// leaves the mark flag false.
				httpGet = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_status_PC.w.xml");
				HttpResponse response = null;
				
		        response = UiUtils.createHttpClientWithTimeout( 8000 ).execute(httpGet);	      
			
			// Check if server has mark 
				HttpEntity entity;				
				if(response.getStatusLine().getStatusCode() == 200){
				entity = response.getEntity();
				String content = EntityUtils.toString(entity);
				// Only a non-null extractBetween result for <desc> sets the flag; the content of
				// the tag is not inspected.
				String desc = UiUtils.extractBetween(content, "<desc>", "</desc>");				
				if(desc!=null)			
					isMetro = true;
			}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("AC","isVendorMetro="+isMetro);
	    	//////////////////////// End mark status check ////////////////
			
			isValid = (!url.isEmpty() && url.length() != "http://".length() && url.startsWith("http://"));
			if (isValid) {

				// Reset so that only a 200 reply with check "3" can make the result true.
				isValid = false;
				// rlogin.xml
				if(isMetro && MetroTheme.themeMode == MetroTheme.ThemeMode.TIME_HAIER_SMARTFREN_9X07_START){
					// Lowercasing with Locale.ROOT happens only when the mark flag is set and the
					// theme mode matches, and it has to run before the hash is taken.
					String tmp = password;
					password = tmp.toLowerCase(Locale.ROOT);
				}
				
				// The empty-string concatenation turns a null password into "null" before hashing;
				// a null hash returns false without touching info.text.
				password = UiUtils.md5Hex("" + password);
				
				if(password == null)
				{
					return false;
				}
				
				String url_login = "";
				if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
					url_login = url.endsWith("/") ? url + "wxml/rlogin.xml" : url + "/wxml/rlogin.xml";				  
				}else{
					url_login = url.endsWith("/") ? url + "rlogin.xml" : url + "/rlogin.xml";
				}
				
				
				try {
					HttpPost httppost = null; 
					
					httppost = UiUtils.createHttpPost(url_login);	               
	                
	                List<NameValuePair> params = new ArrayList<NameValuePair>();
			        // The form sends an empty rand, the user as Name and the hex hash as password,
			        // URL-encoded as UTF-8.
			        params.add(new BasicNameValuePair("rand", ""));
			        params.add(new BasicNameValuePair("Name", user));
			        params.add(new BasicNameValuePair("password", password));  
	                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	                
	                // send	                 
	                HttpResponse response = UiUtils.createHttpClient().execute(httppost);	               
	                
					// check response
	                if(response.getStatusLine().getStatusCode()==200){
	                	String recvStr =  EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	                	 String ret = UiUtils.extractBetween(recvStr, "<check>", "</check>");
	                	 // info.text is set from the display form of <check> whether or not the
	                	 // login succeeds.
	                	 info.text = LeftPage.toDisplayText(ret);
	                	 isValid = "3".equals(ret);
	                }
				}
				catch (Exception e) {
					// Any exception from building, sending or reading the request lands here. The
					// message comes from resources when the RequestInfo has a context, else from
					// an English fallback.
					if(info.context!=null){
						info.text = info.context.getResources().getString(R.string.w_connecttargetfailed);
					}
					else{
						info.text = "Failed to connect to target";
					}
					if (e != null)
						e.printStackTrace();
					isValid = false;
				}
			}
			else
			{
				if(info.context!=null){
					info.text = info.context.getResources().getString(R.string.w_invalidurl);
				}
				else{
					info.text = "Invalid url";
				}
			}

			return isValid;
		}
		
		// sd_new.xml
		public static boolean createDirectory(String url, String filePath, RequestInfo info)
		{			
			// Creates or confirms a folder named after the file under "/<photosFolderName>/". It
			// returns true when the reply contains <new>1</new> or <exist>1</exist>, and only then
			// puts the folder name plus "/" into info.text.
			String server = url;
			
			String url_createDirectory = "";
			if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
				url_createDirectory = server.endsWith("/") ? server + "wxml/sd_new.xml" : server + "/wxml/sd_new.xml"; 
			}else{
				url_createDirectory = server.endsWith("/") ? server + "sd_new.xml" : server + "/sd_new.xml";
			}
			
			boolean isValid=false;
			
			try {
				HttpPost httppost = null; 
				
				httppost = UiUtils.createHttpPost(url_createDirectory);	               
                
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                
                String value = "/"+WifiFileLoader.photosFolderName +"/";
		        params.add(new BasicNameValuePair("path", value));
		        
		        String fileName = new File(filePath).getName();
		        String directory = WifiFileLoader.Other;
		        // Names longer than 11 characters yield their first 10: "ABCDEFGHIJKL.jpg" gives
		        // "ABCDEFGHIJ". Names of 11 characters or fewer use WifiFileLoader.Other.
		        if(fileName.length()>11){
		        	directory = fileName.substring(0, 10);
		        }
		        params.add(new BasicNameValuePair("name", directory));		        
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
                
                // send	                
                HttpResponse response = UiUtils.createHttpClient().execute(httppost);	               
                
				// check response
                if(response.getStatusLine().getStatusCode()==200){
                	
                	String recvStr =  EntityUtils.toString(response.getEntity());
                 
                	// This is a plain substring search, so the tags must appear exactly as
                	// written, with no spaces.
                	if((recvStr.indexOf("<new>1</new>")!=-1) || (recvStr.indexOf("<exist>1</exist>")!=-1) ) 
                	{ 
                		isValid=true;
                		
                		info.text = directory + "/";
                	}	               	 
                }
			}
			catch (Exception e) {
			
				if (e != null)
					e.printStackTrace();
				isValid = false;
			}			
	
			return isValid; 		
		}
		
		// sd_new.xml
		public static boolean checkDirectoryExists(String url){
			// Sends the same sd_new.xml request as createDirectory, for photosFolderName at path
			// "/". A true result therefore covers both a newly reported folder and an existing
			// one.
			String server = url;		
			String url_createDirectory = "";
			
			if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
				url_createDirectory = server.endsWith("/") ? server + "wxml/sd_new.xml" : server + "/wxml/sd_new.xml"; 
			}else{
				url_createDirectory = server.endsWith("/") ? server + "sd_new.xml" : server + "/sd_new.xml";
			}
			boolean isValid=false;
			
			try {
				HttpPost httppost = null; 
				
				httppost = UiUtils.createHttpPost(url_createDirectory);	               
                
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                
                String value = "/";
		        params.add(new BasicNameValuePair("path", value));		        
		        String directory = WifiFileLoader.photosFolderName;		   
		        params.add(new BasicNameValuePair("name", directory));		        
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
                
                // send	                
                HttpResponse response = UiUtils.createHttpClient().execute(httppost);	               
                
				// check response
                if(response.getStatusLine().getStatusCode()==200){
                	
                	String recvStr =  EntityUtils.toString(response.getEntity());
                	if((recvStr.indexOf("<new>1</new>")!=-1) || (recvStr.indexOf("<exist>1</exist>")!=-1) )
                		isValid=true;
                }
			}
			catch (Exception e) {
				if (e != null)
					e.printStackTrace();
				isValid = false;
			}
			return isValid; 		
		}	
	
		// reports idle unless the server answers with pending uploads
		public static boolean isUploadIdle(String url){
			String urlSrc = url;
			String url_sdUploadState = "";
			
			if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
				url_sdUploadState = urlSrc.endsWith("/") ? urlSrc + "wxml/sd_upload_state.xml" : urlSrc + "/wxml/sd_upload_state.xml"; 
			}else{
				url_sdUploadState = urlSrc.endsWith("/") ? urlSrc + "sd_upload_state.xml" : urlSrc + "/sd_upload_state.xml";
			}
			// Starts true, so a non-200 reply or any exception reports idle.
			boolean isValid=true;
			
			try { 
				HttpRequestBase hrb = null;
				// prod_LTE servers are queried with POST, all others with GET.
				if(UiUtils.environment == UiUtils.ServerEnv.prod_LTE){
					hrb = UiUtils.createHttpPost(url_sdUploadState);	
				}
				else{
					hrb = UiUtils.createHttpGet(url_sdUploadState);
				}	               
                
                // send	                
                HttpResponse response = UiUtils.createHttpClient().execute(hrb);	               
                
				// check response
                if(response.getStatusLine().getStatusCode()==200){
                	String recvStr =  EntityUtils.toString(response.getEntity());

                	// Idle needs both <state>0</state> and <count>0</count> in the reply; if
                	// either is missing, the method reports busy.
                	if( (recvStr.indexOf("<state>0</state>")==-1) || (recvStr.indexOf("<count>0</count>")==-1) )		                	
                		isValid=false;
                }
			}
			catch (Exception e) {				
				if (e != null)
					e.printStackTrace();
			}
			
			return isValid;
		}
	
}
