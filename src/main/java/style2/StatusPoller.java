/*
 * Polls the device status page about once a second on a background thread and passes each result
 * to Style2Act through its Handler, so UI changes run on the main thread. Each poll carries its
 * start time, which the activity uses to discard results older than ones it already applied. A
 * 404, a page missing a required tag, or any exception marks the device disconnected. A complete
 * page updates traffic, signal, SMS count and storage, then the login state if it changed, and
 * finally marks the device connected. Pausing and resuming go through the monitor object.
 */
package style2;

import android.os.Handler;
import android.os.SystemClock;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.zennora.set.RouterSettings;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class StatusPoller extends Thread{
	
	Style2Act activity;
	/**
	 * Read at the top of each loop while holding the monitor.
	 */
	private boolean paused;
	public Object monitor = new Object();	
	public StatusPoller( Style2Act acti){
		activity = acti;
	}	
	public void pause(){
		synchronized ( monitor ){
			paused = true;
		}
	}
	public void resumePolling(){
		synchronized ( monitor ){
			paused = false;
			monitor.notify();
		}	
	}
	@Override
	public void run(){
		// Runs until interrupted; while paused, it blocks on the monitor until resumePolling
		// notifies it.
		while( ! Thread.currentThread().isInterrupted() ){
			long startTime ; 
			synchronized ( monitor ){
				while ( paused && !Thread.currentThread().isInterrupted() ){					
					try {
						monitor.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
				        Thread.currentThread().interrupt();
					}
				}
			}		
			startTime = SystemClock.uptimeMillis();
			pollOnce();
			// Keeps a one-second cadence: a 300 ms poll sleeps 700 ms, and a poll of a second or
			// more starts the next one at once.
			long delay = SystemClock.uptimeMillis() - startTime; 
			if ( delay >= 1000){
				continue;
			}
			try {
				Thread.sleep( 1000 - delay);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the loop condition ends the thread.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
	}
	int pollCount  = 0;
	private void pollOnce(){
		pollCount ++;
		fetchStatus();
	}
	private void fetchStatus(){
		final long startTime = SystemClock.uptimeMillis();
		try{								
			String url = MainActivity.getServerUrl() + "mts_home.xml";
			HttpGet request = UiUtils.createHttpGet(url);
			HttpClient client =  UiUtils.createHttpClientWithTimeout( 8000);	
			HttpResponse resp = null;	
			resp = client.execute(request);				
			final int code = resp.getStatusLine().getStatusCode();
			if ( code != HttpStatus.SC_OK) {
				// Only a 404 marks the device disconnected; other non-OK codes leave the state
				// unchanged.
				if ( code == HttpStatus.SC_NOT_FOUND){
					Handler	handler=activity.getHandler();
					handler.post( new Runnable(){
						@Override
						public void run() {
							activity.markDisconnected( startTime );
						}
					});		
				}
				return;
			} 			
			String result = EntityUtils.toString(resp.getEntity());
			boolean ok = 
				result.indexOf("<timeout>") != -1 &&
				result.indexOf("<sms_sig>") != -1 &&		
				result.indexOf("<active>") != -1 &&
				result.indexOf("<login>") != -1 &&			
				result.indexOf("<onex>") != -1 &&
				result.indexOf("<evdo>") != -1 &&
				result.indexOf("<dial_mode>") != -1 &&				
				result.indexOf("<mode>") != -1;	
			// an incomplete status page counts as a lost connection
			if ( !ok){
				Handler	handler=activity.getHandler();
				handler.post( new Runnable(){
					@Override
					public void run() {
						activity.markDisconnected( startTime );
					}
				});
				return;
			}
			
			final String login = UiUtils.extractBetween(result,"<login>","</login>");	
			final String onex= UiUtils.extractBetween(result,"<onex>","</onex>");	
			final String evdo= UiUtils.extractBetween(result,"<evdo>","</evdo>");	
			final String mode= UiUtils.extractBetween(result,"<mode>","</mode>");		
			final String smsSig= UiUtils.extractBetween(result, "<sms_sig>", "</sms_sig>");  
			final String smsNum= UiUtils.extractBetween(result, "<sms_num>", "</sms_num>"); 
			String sd_st = UiUtils.extractTag(result, "st");	
			// An sd value of "0" forces storage state 0 whatever st says.
			if ( UiUtils.extractTag(result, "sd").equals("0")){				
				sd_st = "0";//0=no mount,1=is mounting,2=mount local	
			}
			final String sdState= sd_st; 
			final String netstatus = UiUtils.extractBetween(result,"<netstatus>","</netstatus>");
			final String dialMode = UiUtils.extractTag(result,"dial_mode" ) ;			
			final String upload = UiUtils.extractTag(result, "tx");  
			final String download = UiUtils.extractTag(result, "rx");  
			final String activeTime = UiUtils.extractTag(result, "active_time");  
			final String userCount = UiUtils.extractTag(result, "user_cnt");  			
			final String rev = UiUtils.extractTag(result, "rev");  
			final String fwd = UiUtils.extractTag(result, "fwd");  		
			
			// Compares against the shared RouterSettings.wifiStatus; a null cache, which
			// markDisconnected sets, always counts as a change, so the login state is sent again
			// after every reconnect.
			boolean isLoginChanged = false;			
			if ( RouterSettings.wifiStatus != null ){
				if (! RouterSettings.wifiStatus.equals(login) ){				
					RouterSettings.wifiStatus = login;
					isLoginChanged = true;				
				}
			}
			else{
				RouterSettings.wifiStatus = login;
				isLoginChanged = true;	
			}
			
			// An sms_sig of "3" opens the SMS detail, called from this polling thread.
			if ( smsSig.equals("3") ){
				NotifactionLayout.showSmsDetail( activity ,null );
			}
			final String _dialMode = dialMode;
			final String status = netstatus;
			final boolean finalLoginChanged = isLoginChanged;		
			final long thisStart = startTime;
			Handler	handler=activity.getHandler();
			handler.post( new Runnable(){
				@Override
				public void run() {
					activity.updateTrafficInfo(_dialMode,status, download, upload, activeTime, userCount,rev,fwd);
					activity.updateRadioInfo(onex,evdo,mode);	
					activity.updateSmsNum(smsNum);
					activity.setStorageMode(sdState);					
				}
			});
			// Posted after the traffic update and before markConnected, and the Handler runs them
			// in that order.
			if ( finalLoginChanged){
				handler=activity.getHandler();
				handler.post( new Runnable(){
					@Override
					public void run() {
						activity.updateLoginStatus(login,thisStart);
					}
				});
			}		
			handler=activity.getHandler();
			handler.post( new Runnable(){
				@Override
				public void run() {
					activity.markConnected(thisStart);
				}
			});				
		}catch( final Exception e){
			e.printStackTrace();
			final long thisStart = startTime;
			activity.getHandler().post( new Runnable(){
				@Override
				public void run() {
					activity.markDisconnected( thisStart );
				}
			});
		}  
	}	
}
