/*
 * Builds a view whose constructor starts a background form request for the SMS box and reports the
 * outcome on the UI thread. The URL is chosen from UiUtils.environment. A 200 response is passed
 * through UiUtils.extractFromBuffer with the sms_count tags and counts as success. On success a
 * toast is shown and the hosting Activity is finished. Any other status or any exception shows a
 * failure toast instead. The context passed in must be an Activity, since it is cast to one for
 * runOnUiThread and finish.
 */
package com.sydalia.ui.SMS;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * refresh does nothing here; the view's only work is started once from the constructor.
 */
public class SMSLayout extends LinearLayout implements Refreshable {
	
	public SMSLayout(Context context) {
		super(context);

		   // Network I/O runs on a new thread so the UI thread is not blocked, and the thread
		   // starts as soon as the view is constructed.
		   new Thread( new Runnable() {
	            public void run() {
	                boolean succeeded = false;
	                try {
	                	String url = null;
	                	
	                	// prod_6600 requests sms_box.xml at the server root and prod_LTE requests
	                	// it under wxml/; for any other environment url stays null.
	                	if (UiUtils.environment==UiUtils.ServerEnv.prod_6600){
	      					 url = MainActivity.getServerUrl() + "sms_box.xml";
	      				} else if (UiUtils.environment==UiUtils.ServerEnv.prod_LTE){
	      					 url = MainActivity.getServerUrl() + "wxml/sms_box.xml";
	      				}

	        			 HttpPost request = UiUtils.createHttpPost(url);

	        			 // The form body carries href=0 and page=0, URL-encoded as UTF-8.
	        			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        			 nameValuePairs.add(new BasicNameValuePair("href", "0"));
	        			 nameValuePairs.add(new BasicNameValuePair("page", "0"));
	        			 request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)); 

	        			 HttpResponse response = UiUtils.createHttpClient().execute(request);

	        			 // Only an exact 200 sets succeeded; any other status falls through with
	        			 // succeeded still false.
	        			 if (response.getStatusLine().getStatusCode() == 200) {
	        				 String text = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	        				 RequestInfo requestInfo = new RequestInfo();
	        				 requestInfo.text=text;

	        				 // The body is wrapped in a RequestInfo so extractFromBuffer can work
	        				 // on the text between the sms_count tags.
	        				 UiUtils.extractFromBuffer(requestInfo, "<sms_count>", "</sms_count>");
	        				 succeeded=true;
	        			 }
	                }
	                catch (Exception ex) {
	                    if (ex!=null) {
	                        ex.printStackTrace();
	                    }

	                }

	                // succeeded is reassigned above, so it is copied into a final local that the
	                // inner Runnable is allowed to capture.
	                final boolean succeeded2 = succeeded; 
	        		((Activity) getContext()).runOnUiThread (new Runnable() {

						// Toasts, finish and dialog dismissal touch the UI, so they are posted to
						// the Activity's main thread.
						@Override
						public void run() {

							if (succeeded2) {
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								((Activity) getContext()).finish();
							} else {
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}

							// Dialogs are dismissed on both the success path and the failure path.
							DialogUtil.dismissAll();

						}
					});

	            }
	        }
	        ).start();
	}

	/**
	 * Nothing to reload, because the request is made only in the constructor.
	 */
	@Override
	public void refresh() {
	
	}
	
}
