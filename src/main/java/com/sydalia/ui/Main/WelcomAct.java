/*
 * Splash activity that shows a launch view chosen by brand, runs a probe or waits a minimum time,
 * then starts the brand's next screen and finishes itself. buildLayout creates the handler that
 * every later callback posts to. It then starts either a ProbeThread with this activity as
 * listener or a background thread that calls openNextScreen. Probe results arrive in onSuccess or
 * onFailure, which pass the outcome to three brands as the boolean extra "CON". A Timer ticks the
 * view every second until cancelTimers runs in onDestroy.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.pages.other.activitys.ActivityOriginal;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.BaseTheme.Brand;
import com.zennora.set.RouterSettings;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zallaVel.MetroMainAct;
import zallaVel.ProbeListener;
import zallaVel.ProbeThread;
import zallaVel.SimpleLoginView;

import style2.Style2Act;

/**
 * 欢迎界面,该界面可以对连接进行测试
 */
public class WelcomAct extends ActivityOriginal implements ProbeListener {
	/**
	 * Set to null before finish, so a tick posted afterwards does nothing.
	 */
	View contentView;
	/**
	 * Created in buildLayout and null before then; ticks, delayed screen switches and probe
	 * callbacks all run through it.
	 */
	Handler handler;
	Timer timer = null;
	TimerTask timerTask = null;
	
	/**
	 * Both fields are null-checked, so repeated calls and brands without a timer pass through
	 * harmlessly.
	 */
	private void cancelTimers(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelTimers();
		super.onDestroy();
	}
	
	public void openNextScreen(boolean first){
		Intent intent = null;
		if (BaseTheme.brand==Brand.HAIER_SMARTFREN_METRO) {
			intent = new Intent(this, MetroMainAct.class); 
		}else if(BaseTheme.brand==Brand.ZTE_MTS){
			intent = new Intent(this, Style2Act.class); 
		}else{
			intent = new Intent(this, MainActivity.class); 
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in_5s, R.anim.slide_left_out_5s);
		// finish runs one second after the next activity starts; contentView is cleared first.
		handler.postDelayed(new Runnable() {
            // run on ui thread
            public void run() {
            	contentView = null;
            	finish();
    			System.gc();
            }
        }, 1000);
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}
	
	long startTime;
	
	@Override
	public void onSuccess(long info) {
		// Pads the splash to at least 700 ms from startTime. Example: a result after 250 ms gives
		// pass 450, so the switch lands at 700 ms; after 900 ms pass is 0.
		long toGo = SystemClock.uptimeMillis() - startTime;
		long pass = (toGo < 700)?700 - toGo:0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.v("ADDC", "feature._featrue == " + BaseTheme.brand);
				Log.v("ADDC", "feature.prod.HAIER_SMARTFREN_METRO == " + BaseTheme.Brand.HAIER_SMARTFREN_METRO );
				Intent intent = null;
				// Two brands open one activity and a third opens another, each with "CON" true;
				// any other brand opens MainActivity without the extra.
				if (BaseTheme.brand==Brand.HAIER_SMARTFREN_METRO) {
					intent = new Intent(WelcomAct.this, MetroMainAct.class); 
					intent.putExtra("CON", true);
				}else if (BaseTheme.brand==Brand.COMMON1_HAIER_SMART) {
					intent = new Intent(WelcomAct.this, MetroMainAct.class);
					intent.putExtra("CON", true);
				}else if(BaseTheme.brand==Brand.ZTE_MTS){
					intent = new Intent(WelcomAct.this, Style2Act.class); 
					intent.putExtra("CON", true);
				}else{
					intent = new Intent(WelcomAct.this, MainActivity.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				handler.postDelayed(new Runnable() {
					// run on ui thread
					public void run() {
						contentView = null;
						finish();
						System.gc();
					}
				}, 1000);
			}
		}, pass);
		}
	
	@Override
	public void onFailure(long info) {
		// Uses the same padding and routing as onSuccess, but "CON" is false.
		long toGo = SystemClock.uptimeMillis() - startTime;
		long pass = (toGo < 700)?700 - toGo:0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;
				if (BaseTheme.brand == Brand.HAIER_SMARTFREN_METRO) {
					intent = new Intent(WelcomAct.this, MetroMainAct.class);
					intent.putExtra("CON", false);
				}else if (BaseTheme.brand == Brand.COMMON1_HAIER_SMART) {
					intent = new Intent(WelcomAct.this, MetroMainAct.class);
					intent.putExtra("CON", false);
				}else if (BaseTheme.brand==Brand.ZTE_MTS) {
					intent = new Intent(WelcomAct.this, Style2Act.class); 
					intent.putExtra("CON", false);
				}else{
					intent = new Intent(WelcomAct.this, MainActivity.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				handler.postDelayed(new Runnable() {
					// run on ui thread
					public void run() {
						contentView = null;
						finish();
						System.gc();
					}
				}, 1000);
			}
		}, pass);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void afterInit(){
	}
	
	@Override //called on ui thread
	protected void onCreate(Bundle savedInstanceState) {
		RouterSettings.wifiStatus = null;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void buildLayout() {
        // A null gateway address leaves the previously configured router IP unchanged.
        String netAddress = UiUtils.getGatewayIp(this);
        if (netAddress != null) {
            NetworkConfig.setRouterIp(netAddress);
        }
		Log.v("ADDC","设备URL：" + netAddress);

		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The handler binds to the thread running buildLayout, and all later posts run there.
		handler = new Handler();
		
		// These brands need a view implementing Tickable; otherwise the cast in the tick throws.
		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO || BaseTheme.brand == BaseTheme.Brand.ZTE_MTS || BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART){
			if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO)
				contentView = new SimpleLoginView(this);
			else if(BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART)
				contentView = new LoginLayoutTwo(this, "res/cmn1/app_logo.png", "res/cmn1/cmn_bg_a.png");
			else
				contentView = new LoginLayoutTwo(this, "res/mts/mts_logo.png", "res/mts/bk2.png");
			
			timer = new Timer();
			// The task runs on the Timer's own thread, so it posts each tick to the handler.
			timerTask = new TimerTask(){
				@Override
				public void run() {
					handler.post(new Runnable(){
						@Override
						public void run() {
							//tick automatically
							if(contentView != null)
								((Tickable)contentView).tick();
						}
					});
				}
			};
			timer.schedule(timerTask, 0,1000);
		}
		else if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_OPENGL){
			Bitmap bLogo = UiUtils.loadAssetBitmap(this, "res/smartfren_haier/logo_bottom.jpg");
			Bitmap bLauncher = UiUtils.loadAssetBitmap(this, "res/smartfren_haier/lg_bk.jpg");
			contentView = new MyKenBurnsView(this, bLauncher, bLogo);
		}else {
			LinearLayout ll = new LinearLayout(this);
			ll.setBackgroundColor(Color.WHITE);
			contentView = ll;
		}
		this.setContentView(contentView);
		
		if(BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO || BaseTheme.brand == BaseTheme.Brand.ZTE_MTS || BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART){
			// Taken just before the probe starts, so the callbacks measure elapsed time from here.
			startTime = SystemClock.uptimeMillis();
			new ProbeThread(this, false).start();
		}else{
			// Without a probe, this thread makes the first-run check, sleeps so the wait is at
			// least 700 ms, then posts openNextScreen to the handler; for example, a check taking
			// 120 ms sleeps 580 ms.
			new Thread(new Runnable() {
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					// First run means the "entry" directory does not exist yet; getDir creates it
					// on the first call, so its existence is checked before getDir is called.
					boolean firstRun = !new File(getApplicationInfo().dataDir, "app_entry").exists();
					final String parentDirPath = getDir("entry", 0).getAbsolutePath();
					time = System.currentTimeMillis() - time;
					if(time<700){
						try{
							Thread.sleep(700-time);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					final boolean first = firstRun;
	    	        handler.post(new Runnable(){
						@Override
						public void run() {
							openNextScreen(first);
						}
	    	        });
				}
			}).start();
		}
	}
	
	@Override
	public Context getContext() {
		return this;
	}
}
