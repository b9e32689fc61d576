/*
 * Fetches router settings over HTTP on one background thread and keeps the parsed values in public
 * static fields. startLoading runs five loaders in a fixed order: basic, Wi-Fi, SMS, remote login,
 * then the MAC list. Each loader requests one XML page from the router host, retries until it gets
 * HTTP 200, and copies tagged values into the shared fields. stop interrupts and joins that
 * thread, and clear nulls the loaded fields. isSignalOk is a separate check on a signal string.
 */
package com.zennora.set;

import com.sydalia.ui.RequestInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

// objekt pre stiahnutie zo sluzby routra nastaveni wifi, sms, vzdialeneho prihlasenia a mac adries, staci zavolat startLoading()
public class RouterSettings {

	/**
	 * Only the low four bits of the parsed number count as the level, and levels of 2 and up pass;
	 * a null argument returns false without parsing. For example, a string that parses to 18
	 * (0x12) gives 18 & 0x0F = 2 and passes, while 16 (0x10) gives 0 and fails.
	 */
	public static boolean isSignalOk(String signal)
	{
		if (signal == null) return false;
		int level = com.sydalia.ui.UiUtils.parseIntOrDefault(signal, 0);
		level &= 0x0F;
		return level >= 2;
	}
	
	/**
	 * Both loadBasic and loadWifi write ssid, encryption, authMode and wifiKey. loadWifi runs
	 * later, so its values win when its page has the tags it checks for.
	 */
	public static String ssid;
	public static String encryption;
	public static String authMode;
	public static String wifiKey;
	public static String loginPassword;
	public static String channel;
	public static String broadcast;
	public static String reportUrl;
	public static String deleteFlag;
	
	public static String remoteLoginUser;
	public static String remoteLoginPassword;
	
	public static String userCount;
	/**
	 * Null when UserInfo.parseUserList rejects the user_cnt value.
	 */
	public static ArrayList<UserInfo> userList;
	
	public static String mode;
	public static ArrayList<String> macAddresses;
	
	public static String statusWan;
	public static String sdCardStatus;
	
	public static String smsStatus;
	public static String wifiStatus;

	/**
	 * The loading thread: it is alive during a pass, and stop sets it back to null after joining.
	 */
	public static Thread worker;
	
	/**
	 * Repeats the request at once after a non-200 reply or an exception. It returns only when a
	 * 200 reply arrives, or when the interrupt flag is found set after a failed attempt.
	 */
	private static void loadMacList() {
		boolean ok = false;
		while (!ok) {
			try {
				HttpGet httpGet = com.sydalia.ui.UiUtils
						.createHttpGet("http://" + com.sydalia.ui.NetworkConfig.getRouterHost()
								+ "/mark_set_mac.w.xml");
				HttpResponse response;
				response = com.sydalia.ui.UiUtils.createHttpClient().execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// ok is set before parsing, so an exception thrown while parsing is printed by
					// the catch but still ends the loop. Any fields assigned before the exception
					// keep their new values.
					ok = true;
					String html = EntityUtils.toString(response.getEntity());

					// A 200 reply missing any of these markers ends the loop and leaves earlier
					// values unchanged.
					if (html.indexOf("<user_cnt>") != -1
							&& html.indexOf("mac_addr") != -1
							&& html.indexOf("<mode>") != -1) {
						userCount = com.sydalia.ui.UiUtils.extractBetween(html, "<user_cnt>",
								"</user_cnt>");
						userList = UserInfo.parseUserList(html);
						mode = com.sydalia.ui.UiUtils.extractBetween(html, "<mode>", "</mode>");
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.text = html;
						macAddresses = new ArrayList<String>();
						ArrayList<String> users = new ArrayList<String>();
						String found = null;
						// The loop ends only when extractFromBuffer returns null, so each call has
						// to move past its match in requestInfo.
						while (true) {
							found = com.sydalia.ui.UiUtils.extractFromBuffer(requestInfo, "<mac_addr>",
									"</mac_addr>");
							if (found == null)
								break;
							macAddresses.add(found);
						}
					}
				} else {
					ok = false; // nerobim nic
				}
			} catch (Exception ex) {
				if (ex != null)
					ex.printStackTrace();
			}
			if (!ok) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}
	
	/**
	 * Same retry scheme as loadMacList, applied to the remote-login page.
	 */
	private static void loadRemoteLogin(){
		boolean ok = false;
		while (!ok) {
			try {
				HttpGet httpGet = com.sydalia.ui.UiUtils
						.createHttpGet("http://" + com.sydalia.ui.NetworkConfig.getRouterHost()
								+ "/mark_set_sd.w.xml");
				HttpResponse response;
				response = com.sydalia.ui.UiUtils.createHttpClient().execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ok = true;
					String html = EntityUtils.toString(response.getEntity());

					if (html.indexOf("<rlogin_username>") != -1
							&& html.indexOf("<rlogin_pwd>") != -1) {
						remoteLoginUser = com.sydalia.ui.UiUtils.extractBetween(html,
								"<rlogin_username>", "</rlogin_username>");
						
						remoteLoginPassword = com.sydalia.ui.UiUtils.extractBetween(html,
								"<rlogin_pwd>", "</rlogin_pwd>");
					}
				} else {
					ok = false; // nerobim nic
				}
			} catch (Exception ex) {
				if (ex != null)
					ex.printStackTrace();
			}
			if (!ok) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}
	
	/**
	 * Same retry scheme, for the report and del values.
	 */
	private static void loadSms() {
		boolean ok = false;
		while (!ok) {
			try {
				HttpGet httpGet = com.sydalia.ui.UiUtils
						.createHttpGet("http://" + com.sydalia.ui.NetworkConfig.getRouterHost()
								+ "/mark_set_sms.w.xml");
				HttpResponse response;
				response = com.sydalia.ui.UiUtils.createHttpClient().execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ok = true;
					String html = EntityUtils.toString(response.getEntity());

					if (html.indexOf("<report>") != -1
							&& html.indexOf("<del>") != -1) {
						reportUrl = com.sydalia.ui.UiUtils.extractBetween(html, "<report>",
								"</report>");
						deleteFlag = com.sydalia.ui.UiUtils.extractBetween(html, "<del>",
								"</del>");
					}
				} else {
					ok = false; // nerobim nic
				}
			} catch (Exception ex) {
				if (ex != null)
					ex.printStackTrace();
			}
			if (!ok) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}

	private static void loadWifi() {
		boolean ok = false;
		while (!ok) {
			try {
				HttpGet httpGet = com.sydalia.ui.UiUtils
						.createHttpGet("http://" + com.sydalia.ui.NetworkConfig.getRouterHost()
								+ "/mark_set_wifi.w.xml");
				HttpResponse response;
				response = com.sydalia.ui.UiUtils.createHttpClient().execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ok = true;
					String html = EntityUtils.toString(response.getEntity());
					if (html.indexOf("<ssid>") != -1
							&& html.indexOf("<ch>") != -1
							&& html.indexOf("<brd>") != -1
							&& html.indexOf("<key>") != -1
							&& html.indexOf("<ch>") != -1
							) {
						ssid = com.sydalia.ui.UiUtils
								.extractBetween(html, "<ssid>", "</ssid>");
						
						String encryptionStr = com.sydalia.ui.UiUtils.extractBetween(html,
								"<enc_type>", "</enc_type>");
						// enc_type needs at least three characters: character 0 goes to encryption
						// and character 2 to authMode, so 3,1 gives 3 and 1. A shorter value
						// throws after ssid has already been replaced, and because ok is already
						// true the loop still ends.
						encryption = encryptionStr.substring(0, 1);
						authMode = encryptionStr.substring(2, 3);
						
						wifiKey = com.sydalia.ui.UiUtils.extractBetween(html, "<key>", "</key>");
						broadcast = com.sydalia.ui.UiUtils.extractBetween(html, "<brd>", "</brd>");
						channel = com.sydalia.ui.UiUtils.extractBetween(html, "<ch>", "</ch>");
					}
				} else {
					ok = false; // nerobim nic
				}
			} catch (Exception ex) {
				if (ex != null)
					ex.printStackTrace();
			}
			if (!ok) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}
	
	
	/**
	 * First in the load order, and the only loader that sets loginPassword.
	 */
	private static void loadBasic() {
		boolean ok = false;
		while (!ok) {
			try {
				HttpGet httpGet = com.sydalia.ui.UiUtils
						.createHttpGet("http://" + com.sydalia.ui.NetworkConfig.getRouterHost()
								+ "/mark_set_basic.w.xml");
				HttpResponse response;
				response = com.sydalia.ui.UiUtils.createHttpClient().execute(httpGet);
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ok = true;
					String html = EntityUtils.toString(response.getEntity());
					if (html.indexOf("<ssid>") != -1
							&& html.indexOf("<sec_mode>") != -1
							&& html.indexOf("<wifikey>") != -1
							&& html.indexOf("<loginpwd>") != -1
							) {
					
					ssid = com.sydalia.ui.UiUtils
							.extractBetween(html, "<ssid>", "</ssid>");
					String encryptionStr = com.sydalia.ui.UiUtils.extractBetween(html,
							"<sec_mode>", "</sec_mode>");
					// Split like enc_type in loadWifi, with the same three-character minimum.
					encryption = encryptionStr.substring(0, 1);
					authMode = encryptionStr.substring(2, 3);
					wifiKey = com.sydalia.ui.UiUtils.extractBetween(html,
							"<wifikey>", "</wifikey>");
					loginPassword = com.sydalia.ui.UiUtils.extractBetween(html,
							"<loginpwd>", "</loginpwd>");
					}
				} else {
					ok = false; // nerobim nic
				}
			} catch (Exception ex) {
				if (ex != null)
					ex.printStackTrace();
			}
			if (!ok) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
			}
		}
	}
	
	/**
	 * Does nothing while the previous worker is alive, so repeated calls during a load do not
	 * start a second thread.
	 */
	public static void startLoading() {
		if (worker != null ) {
			if (worker.isAlive()) {
				return;
			}
		}
		worker = new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadBasic();				
				// These checks let stop end the pass before the next page is requested, since a
				// loader that succeeds returns without looking at the flag.
				if(Thread.currentThread().isInterrupted()){	return; }
				loadWifi();
				if(Thread.currentThread().isInterrupted()){	return; }
				loadSms();
				if(Thread.currentThread().isInterrupted()){	return; }
				loadRemoteLogin();
				if(Thread.currentThread().isInterrupted()){	return; }
				loadMacList();
			}
		});
		worker.start();
	}
	
	/**
	 * A worker that is still running can refill these fields afterwards. statusWan, sdCardStatus,
	 * smsStatus and wifiStatus are left untouched.
	 */
	public static void clear() {
		ssid = null;
		encryption = null;
		authMode = null;
		wifiKey = null;
		loginPassword = null;
		channel = null;
		broadcast = null;
		reportUrl = null;
		deleteFlag = null;
		remoteLoginUser = null;
		remoteLoginPassword = null;
		userCount = null;
		userList = null;
		mode = null;
		macAddresses = null;

	}

	/**
	 * join blocks until the worker's run method returns. That can include waiting for a request in
	 * progress, since loaders check the flag only between attempts. Nulling the reference lets the
	 * next startLoading create a new thread.
	 */
	public static void stop() {
		if (worker != null) {
			worker.interrupt();
			try {
				worker.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			worker = null;
		}		
	}

}
