/*
 * Polls the server's mark_home.w.xml page about once a second on a background thread that starts
 * when the view is constructed and runs until onLoaded interrupts it.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SetMobileLayout_LTE extends LinearLayout implements LoadListener{
	
	public SetMobileLayout_LTE(Context context) {
		 super(context);
	     refreshThread.start();
	}
	
	/**
	 * Field initializers run before the constructor body, so this thread already exists when the
	 * constructor starts it.
	 */
	public Thread refreshThread = new Thread(new Runnable(){

		public void run() {
			String urlstr = MainActivity.getServerUrl()+"mark_home.w.xml";
			HttpGet httpGet =UiUtils.createHttpGet(urlstr);
			
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// A new client is made each round, while the same request object is reused.
					HttpClient httpClient= UiUtils.createHttpClient();
					final HttpResponse response = httpClient.execute(httpGet);

					if (response.getStatusLine().getStatusCode() == 200) {
						EntityUtils.toString(response.getEntity(),
								"UTF-8");
						
						Activity activity = (Activity)getContext();
						activity.runOnUiThread(new Runnable(){

							public void run() {
								
							}});
					}
				} catch (Exception e) {
					if(e!=null)
					{
						e.printStackTrace();
					}
				}finally{
					try {
						// If the interrupt arrives during the request, the flag stays set and this
						// sleep throws at once; the catch restores the flag, the loop test sees
						// it, and the thread ends.
						Thread.sleep(1000);
					} catch (Exception e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}});

	@Override
	public void onLoaded() {
		refreshThread.interrupt();
	}
}
