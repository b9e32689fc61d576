/*
 * Runs as a background thread that, about once per second, fetches the device's title page over
 * HTTP, parses its status tags into int fields and the shared RouterSettings values, then posts the
 * result to the activity's handler so the UI thread can react. A successful poll also starts an
 * MSISDN lookup if none is known: it reads the ICCID from the about page, asks the device to proxy
 * a JSON request, then reads the proxied response. The fields msisdn, askingMsisdn and
 * msisdnRetries are shared by the poll thread, the lookup thread and the posted runnables. Callers
 * must assign lock and activity before start, because run synchronizes on lock and every tick
 * posts through activity.
 */
package zallaVel;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.MainActivity;
import com.zennora.set.RouterSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

// Polls the device status page about once per second and keeps the MSISDN up to date.
public class StatusPoller extends Thread{
	String carrierName;
	int tickCount;
	/**
	 * Supplies the handler for UI-thread work, the string resources and the logout broadcast.
	 */
	MetroMainAct activity;
	/**
	 * login keeps the raw tag text so the UI runnable can compare it with RouterSettings.wifiStatus.
	 */
	String login,smsIndicator;
	private String opMode;
	/**
	 * Each value is parsed from its tag with -1 passed as the fallback to UiUtils.parseIntOrDefault.
	 */
	int loginType,batteryLevel,batteryPercent,onexStatus,wifiStatus,pinStatus,netStatus,sdStatus,fotaStatus;
	/**
	 * Set to 1 when op_mode contains LTE and 2 when it contains WCDMA; any other mode leaves the
	 * previous value, which starts at 0.
	 */
	private int networkMode;
	
	
	 
	/**
	 * Only sets the flag; run checks it at the top of its next iteration, so a tick already under
	 * way still finishes.
	 */
	public void pause() {
        paused = true;
	}
	/**
	 * Notifying under lock wakes the run loop if it is blocked in lock.wait.
	 */
	public void resumePolling() {
	    synchronized (lock) {
	        paused = false;
	        lock.notify();
	    }
	}
	 
	@Override
	public void run() {
	    // If interrupted while waiting, the flag is restored, one more tick still runs, the sleep
	    // then throws at once, and the loop ends.
	    while(!Thread.currentThread().isInterrupted()) {
	        synchronized(lock) {
	            if (paused) {
	                try {
	                    lock.wait();
	                } catch(InterruptedException e) {
	                    e.printStackTrace();
	                    Thread.currentThread().interrupt();
	                }
	            }
	        }
	        long startTime = SystemClock.uptimeMillis();
	        tick();
	        long endTime = SystemClock.uptimeMillis();
	        // Keeps a steady one-second period: a tick that took 300 ms is followed by a 700 ms
	        // sleep, while one that took 1200 ms gets no sleep and the next tick starts at once.
	        long d = 1000;
	        if ((endTime - startTime) < d) {
	            try {
	                Thread.sleep(d - (endTime - startTime));
	            } catch (InterruptedException e) {
	                Thread.currentThread().interrupt();
	                e.printStackTrace();
	            }
	        }
	    }
	}
	 
	private void tick() {
		tickCount++;
		checkTitle();
	}
	public Object lock;
	private boolean paused;
	
	private void checkTitle(){
		SystemClock.uptimeMillis();
		 // Avoids a double slash when the base URL already ends in one.
		 String url=MainActivity.getServerUrl()+"/mark_title.w.xml";
		 if(MainActivity.getServerUrl().endsWith("/"))
			 url=MainActivity.getServerUrl()+"mark_title.w.xml";
		 boolean success=false;
		 try {
				HttpGet httpGet = UiUtils.createHttpGet(url);
				HttpResponse response = UiUtils.createHttpClientWithTimeout(8000).execute(httpGet);
				int requestCode = response.getStatusLine()
				.getStatusCode();
		    	if (requestCode ==  200) {
    				String result = EntityUtils.toString(response.getEntity());
     				Log.v("XX", "title->\n"+result);
				    // A reply is accepted only if these six tags are present; wifi, cspn,
				    // netstatus, fota and the others may be missing without failing the poll.
				    if(result.indexOf("<batt_p>")!=-1&&result.indexOf("<batt>")!=-1
				    		 &&result.indexOf("<login>")!=-1&& result.indexOf("<onex>")!=-1
				    		  &&result.indexOf("<pin>")!=-1 &&result.indexOf("<sd_st>")!=-1)
				    {
				    String batt = UiUtils.extractBetween(result, "<batt>", "</batt>");
				    String batt_p = UiUtils.extractBetween(result, "<batt_p>", "</batt_p>");
				    login = UiUtils.extractBetween(result, "<login>", "</login>");
				    String onex = UiUtils.extractBetween(result, "<onex>", "</onex>");
				    String wifi = UiUtils.extractBetween(result, "<wifi>", "</wifi>");
				    String pin = UiUtils.extractBetween(result, "<pin>", "</pin>");
				    carrierName = UiUtils.extractBetween(result,
             				"<cspn>", "</cspn>");
				    UiUtils.extractBetween(result, "<rate>", "</rate>");
				    String netstatus = UiUtils.extractBetween(result, "<netstatus>", "</netstatus>");
				    String sdcardstatus = UiUtils.extractBetween(result, "<sd_st>", "</sd_st>");
				    String fotass = UiUtils.extractBetween(result, "<fota>", "</fota>");
				    smsIndicator = UiUtils.extractBetween(result, "<sms_ind>", "</sms_ind>");
				    opMode = UiUtils.extractBetween(result, "<op_mode>", "</op_mode>");
				    if(opMode.contains("LTE"))
				    	networkMode=1;
				    else if(opMode.contains("WCDMA"))
				    	networkMode=2;
				    // Battery values are stored as strings in RouterSettings first, and the ints are
				    // then parsed back from those shared fields.
				    RouterSettings.sdCardStatus=batt;
				    RouterSettings.smsStatus=batt_p;
				    loginType=UiUtils.parseIntOrDefault(login, -1);
					batteryLevel=UiUtils.parseIntOrDefault(RouterSettings.sdCardStatus, -1);
					batteryPercent=UiUtils.parseIntOrDefault(RouterSettings.smsStatus,-1);
					onexStatus=UiUtils.parseIntOrDefault(onex, -1);
					wifiStatus=UiUtils.parseIntOrDefault(wifi, -1);
					pinStatus=UiUtils.parseIntOrDefault(pin, -1);
					netStatus=UiUtils.parseIntOrDefault(netstatus,  -1);
					sdStatus=UiUtils.parseIntOrDefault(sdcardstatus,-1);
					fotaStatus=UiUtils.parseIntOrDefault(fotass,-1);
				    success=true;
					// Runs on every good poll, but only asks when msisdn is still null; askMsisdn
					// also ignores calls while a lookup is already running.
					askMsisdnIfMissing();
				    success=true;
			  }
	      }
		 } catch (Exception e) {
			 e.printStackTrace();
		}
		// The runnable reads netStatus, login and loginType from the fields when it runs on the UI
		// thread, not from a snapshot taken at this point.
		final boolean f=success;
		activity.getHandler().post(new Runnable(){
			@Override
			public void run() {
				if(f){
					activity.setConnectionState(netStatus);
					boolean logined = false;
					// A login change is detected on the first good poll, when loginState is still
					// null, or whenever the text differs; for example, a change from "1" to "17"
					// broadcasts logout once, and repeated "17" polls do not broadcast again.
					if (RouterSettings.wifiStatus == null) {
						logined = true;
						RouterSettings.wifiStatus = login;
					} else if (!RouterSettings.wifiStatus.equals(login)) {
						logined = true;
						RouterSettings.wifiStatus = login;
					}
					if (logined) {
						Log.v("ADDC", "intLogin == "+loginType);
						if (loginType == 17) {
							activity.sendBroadcast(new Intent("com.sydalia.logout"));
						}
					}
				}else{
					// Clearing msisdn on a failed poll makes the next successful poll start a new
					// lookup.
					clearMsisdn();
					activity.showDeviceDisconnected();
				 }
			 }
		});
	}
	
	private void clearMsisdn(){
		if( msisdn!=null){
			msisdn=null;
		}
	}
	
	/**
	 * Returns null when the status is not 200 or the request throws; the body is read before the
	 * status check so it is logged either way.
	 */
	private String fetchIccid(){
		String url=MainActivity.getServerUrl().endsWith("/")?MainActivity.getServerUrl()+"mark_about.w.xml":MainActivity.getServerUrl()+"/mark_about.w.xml";
		String iccid=null;
		try {
				HttpGet httpGet = UiUtils.createHttpGet(url);
				HttpResponse response = UiUtils.createHttpClient().execute(
						httpGet);
				int requestCode = response.getStatusLine()
						.getStatusCode();
				String result = EntityUtils.toString(response.getEntity());
				Log.e("ADDC", "------ about result--------->\n" + result + "|requestCode=" + requestCode);
				if (requestCode == 200) {	
					iccid = UiUtils.extractBetween(result, "<iccid>", "</iccid>");
				 }
		 			
		 } catch (Exception e) {
			 	e.printStackTrace();
		 }
		 return iccid;
		}
	
	/**
	 * Builds a nested object with opGetMSISDNbyICCIDRq holding headerRq and iccid; the space in
	 * the formatted time is replaced by T to join date and time. Returns null if a JSONException
	 * occurs.
	 */
	private String buildMsisdnRequest(String iccid){
		    String jsonString = null;
			JSONObject jsonObject = null;
			JSONObject jsonObject1 = null;
			JSONObject headerInfo = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
			try {
					jsonObject =  new JSONObject();
					jsonObject1 = new JSONObject();
					headerInfo = new JSONObject();
					headerInfo.put("TimestampIn", dateFormat.format(new Date()).replace(" ", "T"));
					headerInfo.put("requestId", "12345");
					headerInfo.put("channel", "Operator.Router.Device");
					jsonObject1.put("headerRq", headerInfo);
					jsonObject1.put("iccid", iccid);
					jsonObject.put("opGetMSISDNbyICCIDRq", jsonObject1);
					jsonString = jsonObject.toString();
			 } catch (JSONException e) {
					e.printStackTrace();
			 }
			 Log.v("ADDC", "--post send jsonStr--\n" + jsonString);
			 return jsonString;
	 }
	
	/**
	 * Null means no number is known yet; after failed lookups it holds the w_unknown string, which
	 * stops automatic lookups until a failed poll clears it.
	 */
	private String msisdn;
	private int msisdnRetries;
	private volatile boolean askingMsisdn;
	 
	private void askMsisdnIfMissing(){
		if(msisdn==null){
			askMsisdn();
		}
	 }
	
	  /**
	   * First reads the proxy response once, since an answer may already be waiting, then makes up
	   * to three rounds of post and read. If every round fails, that is four reads and three
	   * posts, after which msisdn becomes the unknown string. The work runs on its own thread so
	   * the one-second poll loop is not blocked.
	   */
	  public void askMsisdn(){
		    Log.v("ADDC", "isAskingMsisdn=" + askingMsisdn);
		  	if (askingMsisdn)return;
			askingMsisdn = true;
			// The waiting text is shown only when there is no number yet or the number is the
			// unknown string.
			if(msisdn==null||msisdn.equals(activity.getString(R.string.w_unknown))){
				activity.getHandler().post(new Runnable() {
					@Override
					public void run() {
						activity.showMsisdn("Waiting...");
					 }
					});
				}
			  msisdnRetries = 3;
			 new Thread(new Runnable() {
						@Override
						public void run() {
							int code = queryMsisdnOnce();
							if(code!=1){
								while (msisdnRetries > 0) {
									msisdnRetries--;
									postMsisdnRequest();
									code = queryMsisdnOnce();
									Log.v("ADDC", "------msisdnRetryCount--------->" + msisdnRetries + "|type=" + code);
									if (code == 1) break;
								}
							}
							if (code != 1) {
								msisdn = activity.getString(R.string.w_unknown);
								activity.getHandler().post(new Runnable() {
									@Override
									public void run() {
										activity.showMsisdn(msisdn);
									}
								});
							}
							// Clears the guard so a later call, such as after the number was
							// reset, can start a new lookup.
							askingMsisdn = false;
						}
				}).start();
		 }
	  
	  /**
	   * Returns 1 only for a 200 reply whose body contains the response key; in that case it
	   * parses the number and posts it to the UI.
	   */
	  private int queryMsisdnOnce() {
		  	int type = 0;
		 	String urlStr=MainActivity.getServerUrl().endsWith("/")?MainActivity.getServerUrl()+"httpproxy/post_response":MainActivity.getServerUrl()+"/httpproxy/post_response";
			Log.v("ADDC", "------get url--------->\n" + urlStr);
			try {
				HttpGet httpGet = UiUtils.createHttpGet(urlStr);
				HttpResponse response = UiUtils.createHttpClient().execute(httpGet);
				int requestCode = response.getStatusLine().getStatusCode();
				String result = EntityUtils.toString(response.getEntity());
				Log.v("ADDC", "------get result--------->\n" + result + "|requestCode=" + requestCode);
				if (requestCode == 200) {
					if(result.contains("opGetMSISDNbyICCIDRs")){
						type = 1;
					 	msisdn = parseMsisdn(result);
					 	activity.getHandler().post(new Runnable() {
							@Override
							public void run() {
								activity.showMsisdn(msisdn);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
	 }
	
	// Has the device forward the MSISDN lookup to the operator service.
	private int postMsisdnRequest() {
			// Returns 0 without sending anything when no ICCID can be read or the JSON cannot be
			// built; otherwise returns 1 on a 200 reply.
			String iccid = fetchIccid();
			String jsonString = null;
			if (iccid != null) jsonString = buildMsisdnRequest(iccid);
			if (jsonString == null) return 0;
			int type = 0;
			String urlStr = MainActivity.getServerUrl().endsWith("/")?MainActivity.getServerUrl()+"wxml/proxy_post.xml":MainActivity.getServerUrl()+"/wxml/proxy_post.xml";
			Log.v("ADDC", "------ post url--------->\n" + urlStr);
			try {
				HttpPost httpPost = UiUtils.createHttpPost(urlStr);
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				// The device receives the target URL, the JSON body and a timeout as UTF-8 form
				// fields.
				postData.add(new BasicNameValuePair("url", "https://service.operator.example/BusinessServices/cpQueryManagement/"));
				postData.add(new BasicNameValuePair("data", jsonString));
				postData.add(new BasicNameValuePair("timeout", "28"));
		 		httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
		 		HttpResponse response = UiUtils.createHttpClient().execute(httpPost);
		 		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		 		int requestCode = response.getStatusLine().getStatusCode();
		 		Log.v("ADDC", "------post result--------->\n" + result + "|requestCode=" + requestCode);
		 		if (requestCode == 200) type = 1;
		 	 } catch (Exception e) {
		 	    e.printStackTrace();
		 	 }
		   return type;
	}
	
	/**
	 * Parses from the first brace so any text before the JSON is skipped; if the JSON does not
	 * parse, it falls back to cutting the text that follows the quoted msisdn key up to the next
	 * quote.
	 */
	private String parseMsisdn(String result){
		result = result.replace(" ", "");
		String str = result.substring(result.indexOf("{"));
		String num = "";
		try {
 			JSONObject json = new JSONObject(str);
			num = json.getJSONObject("opGetMSISDNbyICCIDRs").getString("msisdn");
  		 } catch (JSONException e) {
  			 e.printStackTrace();
			 str = str.substring(str.indexOf("\"msisdn\":\"") + "\"msisdn\":\"".length());
			 num = str.substring(0, str.indexOf("\""));
		 }
		return num;
	}
	
}
