/*
 * Base activity that sets up a full-screen window and builds each page in a fixed order: onCreate
 * applies window flags, starts crash reporting, then calls buildLayout, watchInsets and afterInit,
 * which subclasses implement. Window inset sizes are measured once per process into the static
 * fields of ScreenInsets, which subclasses read to size their spacing. It also keeps portrait
 * orientation, supplies exit and entry transitions, and binds and unbinds a local service, handing
 * the bound instance to subclasses through onHeatServiceBound.
 */
package com.pages.other.activitys;

import java.lang.reflect.Field;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;

import com.id.parastar.mv007.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.aldenex.util.BLHomeHeatService;

public abstract class ActivityOriginal extends Activity {
	/**
	 * Set to this in onCreate before any subclass hook runs, so view builders can use it as their
	 * Context.
	 */
	protected Activity activity = null;
	private HeatServiceConnection heatConnection = null;
	/**
	 * Null until onServiceConnected runs, and reset on unbind; binding is asynchronous, so it is
	 * still null right after bindHeatService returns.
	 */
	protected BLHomeHeatService heatService = null;
	
	public abstract void buildLayout();
	public abstract void afterInit();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate and of buildLayout.
		setupWindowFlags();
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		activity = this;
		initSequence();
	}
	
	private void setupWindowFlags() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// From API 17 the window lays out under translucent status and navigation bars, which is
		// why pages reserve space using the measured insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			getWindow().setAttributes(attributes);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} 
	}

	@Override
	protected void onResume() {
		// Forces portrait on every resume whenever another orientation is requested.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	private void initSequence() {
		// Layout comes first so the decor view has content to observe, then inset watching, then
		// afterInit.
		buildLayout();
		watchInsets();
		afterInit();
	}

	
	public static int getStatusBarHeight(Context context) {  
		int statusBarHeight = 0;  
		// Tries the public framework dimension by name first; a resource id of 0 means it was not
		// found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		
		// fall back to the internal resource via reflection
		if(statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");  
				Object obj = c.newInstance();  
				Field field = c.getField("status_bar_height");  
				int x = Integer.parseInt(field.get(obj).toString());  
				statusBarHeight = context.getResources().getDimensionPixelSize(x);  
			} catch (Exception e) {  
				// Any failure is only logged and leaves the height at 0 for the last fallback.
				e.printStackTrace();  
			}  
		}
		
		//some error,give a default
		if(statusBarHeight == 0) {
			Resources r = context.getResources();        
			// The last resort is 20 dp rounded up: density 1.5 gives 30 px, and density 1.33 gives
			// 26.6, rounded up to 27.
			float px = (float) Math.ceil(20 * r.getDisplayMetrics().density);        
			int rr = (int) Math.round(px); 
			return rr;
		}
		return statusBarHeight;  
	} 
	
	public void watchInsets() {
		// Runs only while the shared top inset is unset, so normally only the first page to reach
		// it in a process measures, and later pages reuse the stored values.
		if(ScreenInsets.visibleTop != 0) {
			return;
		}

		final View decorView = getWindow().getDecorView();        
		final ViewTreeObserver observer = decorView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
		    @SuppressLint("NewApi") @Override
		    public void onGlobalLayout()
		    {
		    	Rect frame = new Rect(); 
		        decorView.getWindowVisibleDisplayFrame(frame);
		        int visibleTop = frame.top;
		        // The offset is how far the content view starts below the visible top, clamped to
		        // 0 when the content begins above it.
		        int offset = decorView.findViewById(android.R.id.content).getTop() - visibleTop;
		        offset = offset < 0 ? 0:offset;
		        // Space below the visible frame: a decor height of 1920 with a frame bottom of
		        // 1776 gives 144.
		        int visibleBottom = decorView.getHeight() - frame.bottom;
		        
		        int oldVisibleTop = ScreenInsets.visibleTop;
		        ScreenInsets.visibleTop = visibleTop;
		        ScreenInsets.contentOffset = offset;
		        ScreenInsets.bottomInset = visibleBottom;
		        // The hook fires only on the first measurement, when the previous top was still 0.
		        if(oldVisibleTop == 0) {
					onInsetsReady();
		        }
		        
		        // The listener removes itself after one callback, so the insets are not updated on
		        // later layouts.
		        if (observer.isAlive()) {
	                // removeOnGlobalLayoutListener exists from JELLY_BEAN on, so the else
	                // branch covers older platforms.
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                	observer.removeOnGlobalLayoutListener(this);
	                } else {
	                	observer.removeGlobalOnLayoutListener(this);
	                }
	            }	
		    }
		});
	}
	public void onInsetsReady() {}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected final void finishWithAnim() {
		// The transition is set right after finish so that these two animations apply to this
		// exit.
		finish();
		overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	}
	
	protected final void enterFromBottom() {
		// Per the platform rule, this only takes effect when called right after startActivity or
		// finish.
		overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_keep);
	}
	
	protected void bindHeatService() {
		// A non-null connection means a bind was already requested, so repeated calls do nothing.
		if(heatConnection != null) {
			return;
		}
		heatConnection = new HeatServiceConnection();
		Intent intent = new Intent();
		Log.v("ADDC", "PackageName="+getPackageName()+"|class name="+BLHomeHeatService.class.getName()+"|other="+BLHomeHeatService.class.getClass().getName());
		// Names an explicit component in this app's package; BIND_AUTO_CREATE creates the service
		// if it is not running.
		intent.setClassName(getPackageName(), BLHomeHeatService.class.getName());
		bindService(intent, heatConnection, Context.BIND_AUTO_CREATE);
		Log.v("ADDC", "绑定服务BLHomeHeatService");
	}
	
	protected void unbindHeatService(String tag) {
		if(heatConnection == null) {
			return;
		}
		
		// The listener is removed by tag before unbinding, and only if the service had connected.
		if (heatService != null) {
			heatService.removeListener(tag);
		}
		unbindService(heatConnection);
		// Both fields are cleared so that a later bindHeatService starts a new bind.
		heatConnection = null;
		heatService = null;
		Log.v("ADDC", "解绑定");
	}
	
	private class HeatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName cn, IBinder service) {
			// The cast to the local binder only works when the service runs in this process.
			BLHomeHeatService.LocalBinder binder = (BLHomeHeatService.LocalBinder) service;
			heatService = binder.getService();
			// Subclasses receive the instance here, on the main thread, once the bind completes.
			onHeatServiceBound(heatService);
		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {
			if(heatService == null) {
				return;
			}
		}
	}
	
	protected void onHeatServiceBound(BLHomeHeatService heatService) {}	// override to use the bound service
}
