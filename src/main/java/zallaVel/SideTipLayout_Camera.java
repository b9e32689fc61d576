/*
 * Shows a bottom banner that reports a photo upload result, slides in, hides itself after ten
 * seconds and opens a file browser when tapped. showSuccess and showFailure set the text and
 * tipState and restart the hide timer on the handler of the host BaseMetroActivity. setPath
 * records lanPath or wanPath and switches the source. onClick branches on tipState and source: a
 * success on lan browses lanPath directly, a success on wan first logs in to the HTTP share on a
 * background thread using stored credentials, and a failure browses the local picture directory.
 */
package zallaVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache.SourceType;
import com.sydalia.ui.navigation.BaseTheme;

import java.io.File;

public class SideTipLayout_Camera extends TextView implements View.OnClickListener{
	AnimationHelper animator=new AnimationHelper();
	public String successText=null;
	public String failText=null;
	/**
	 * Defaults to a success with a lan source, so a tap before any show call takes the lan-success
	 * path.
	 */
	TipState tipState=TipState.show_suc;
	CameraSource source=CameraSource.lan;
	/**
	 * Set by setPath and sent as HTTP_PATH when a lan or wan success is tapped.
	 */
	String lanPath;
	String wanPath;
	enum CameraSource{
		wan,
		lan
	}
	enum TipState{
		show_suc,
		show_fail,
	}
	@Override
	public void onClick(View v) {
		if(tipState==TipState.show_suc){
			if(source==CameraSource.lan){
				Intent intent = new Intent(getContext(),
						FileAct_Imi.class);
				
				intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
				
				intent.putExtra(
						"HTTP_PATH",
						lanPath);
				
				BaseTheme.getInstance().startWithAnim(getContext(), intent);
			}else if(source==CameraSource.wan){
				// Checked before the loader appears, so no loader is shown when the network is
				// unavailable.
				if (!UiUtils.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(),
							getContext().getString(R.string.network_not_available),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				DialogUtil.showCancelableLoader(getContext(),"", getContext().getString(R.string.please_wait));
				// The login runs off the UI thread, and both outcomes post back to the UI thread
				// to dismiss the loader. The context must be an Activity for the runOnUiThread
				// casts.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SharedPreferences sp=getContext().getSharedPreferences(HttpShareLoginAct.EXTRA_HTTP_SHARE, 0);
						String url=sp.getString(HttpShareLoginAct.EXTRA_URL, "");
						String user=sp.getString(HttpShareLoginAct.EXTRA_USER, "");
						String pwd=sp.getString(HttpShareLoginAct.EXTRA_PASSWORD, "");
						if(!url.startsWith("http://")){
							url="http://"+url;
						}
						final String finalUrl=url;
						// Collects the failure text that the toast below appends to the "operation
						// failed" message.
						final RequestInfo info=new RequestInfo();
						info.context=getContext();
						boolean result=HttpShareApi.login(finalUrl, user, pwd, info);
						if(result){
							((Activity)getContext()).runOnUiThread(new Runnable(){
							    @Override
							    public void run() {
							       DialogUtil.dismissAll();
							       Intent intent = new Intent(getContext(),
											FileAct_Imi.class);
									
									intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
									intent.putExtra(
											"HTTP_PATH",
											wanPath);
							        // Passes the URL that includes the scheme together with the
							        // remote path.
							        intent.putExtra("url", finalUrl);
							        BaseTheme.getInstance().startWithAnim(getContext(), intent);
							    }
							});
						}else{
							((Activity)getContext()).runOnUiThread(new Runnable(){
							    @Override
							    public void run() {
							         Toast.makeText(getContext(), getContext().getResources().getString(R.string.operationfailed)+" "+info.text,
											Toast.LENGTH_LONG).show();
							        DialogUtil.dismissAll();
							    }
							});
						}
					}
				}).start();
				return;
			}
		}else if(tipState==TipState.show_fail){
			// On failure the local picture directory is browsed, with src set by the source given
			// to showFailure.
			if(source==CameraSource.lan){
				Intent intent = new Intent(getContext(),
						FileAct_Imi.class);
				String sdcard = UiUtils.getPicDir();
				File camera = new File(sdcard);
				
				if (!camera.exists()) {
					camera.mkdirs();
				}
				intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
				
				intent.putExtra("PATH", UiUtils.getPicDir());
				intent.putExtra("src", SourceType.src_lan_camera.ordinal());
				BaseTheme.getInstance().startWithAnim(getContext(), intent);
			}else if(source==CameraSource.wan){
				Intent intent = new Intent(getContext(),
						FileAct_Imi.class);
				String sdcard = UiUtils.getPicDir();
				File camera = new File(sdcard);
				
				if (!camera.exists()) {
					camera.mkdirs();
				}
				intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 4);
				
				intent.putExtra("PATH", UiUtils.getPicDir());
				intent.putExtra("src", SourceType.src_wan_camera.ordinal());
				BaseTheme.getInstance().startWithAnim(getContext(), intent);
			}
		}
	}
	/**
	 * Also switches source, so the last call decides which path a success tap uses; the other path
	 * keeps its old value.
	 */
	public void setPath(boolean isFromLan,String path){
		if(isFromLan){
			source=CameraSource.lan;
			lanPath=path;
		}else{
			source=CameraSource.wan;
			wanPath=path;
		}
		
	}
	/**
	 * One shared instance, so removeCallbacks in the show methods cancels any pending hide before
	 * a new one is posted.
	 */
	Runnable hideRunnable;
	public SideTipLayout_Camera(Context context) {
		super(context);
		successText=context.getResources().getString(R.string.w_photouploadsuccess);
		failText=context.getResources().getString(R.string.w_photouploadfailed);
		
		// Starts hidden; animateVisibility slides it in when a result is shown.
		setVisibility(View.GONE);
		this.setBackgroundColor(MainMetro_Cpy.accentColor);
		// Swaps the background colour for press feedback and returns false, so the click listener
		// still receives the tap.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
					setBackgroundColor(MainMetro_Cpy.accentPressedColor);
				}else if(arg1.getAction()== MotionEvent.ACTION_CANCEL||arg1.getAction()== MotionEvent.ACTION_UP){
					setBackgroundColor(MainMetro_Cpy.accentColor);
				}
				return false;
			}
		});
		this.setTextColor(-1);
		
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		
		int margin=UiUtils.dpToPx(context, 10);
	
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// Fits the bold success text into the screen width minus 10 dp. The field initializer has
		// already set textSize to 15 when this constructor body runs, so 15 is the starting size.
		textSize=TextSizeUtil.fitBoldTextSize(context, textSize, dm.widthPixels-UiUtils.dpToPx(context, 10), successText);
		
		this.setTextSize(textSize);
		this.setPadding(0, margin, 0,margin);
		this.setGravity(Gravity.CENTER);
		this.setClickable(true);
		this.setOnClickListener(this);
		this.setLayoutParams(lp); 
		hideRunnable=new Runnable() {
			
			@Override
			public void run() {
				animateVisibility(false);
			}
		};
	}
	int textSize=15;

	/**
	 * Cancels any pending hide, shows the banner, then schedules hiding after 10000 ms (10 s). The
	 * context must be a BaseMetroActivity. The source stays as the last setPath or showFailure
	 * left it.
	 */
	public void showSuccess(String text){
		tipState=TipState.show_suc;
		BaseMetroActivity act=(BaseMetroActivity)getContext();
		act.getHandler().removeCallbacks(hideRunnable);
    	setText(this.successText);
		animateVisibility(true);
		
		act.getHandler().postDelayed(hideRunnable, 10000);
	}
	/**
	 * Unlike showSuccess, this also sets the source, which chooses the src tag used when the
	 * banner is tapped.
	 */
	public void showFailure(CameraSource source){
		this.source=source;
		tipState=TipState.show_fail;
		
    	BaseMetroActivity act=(BaseMetroActivity)getContext();
		act.getHandler().removeCallbacks(hideRunnable);
    	setText(this.failText);
		animateVisibility(true);
		act.getHandler().postDelayed(hideRunnable, 10000);
	}
	/**
	 * From GONE only a show animates. When VISIBLE, true replays the slide-in and false slides
	 * out. Any other visibility does nothing.
	 */
	public void animateVisibility(boolean value) {
		
			if (getVisibility() == View.GONE) {
				if (value) {
					animator.slideInFromBottom(SideTipLayout_Camera.this, 700, 0);
				}
			} else if (getVisibility() == View.VISIBLE) {
				if (value) {
					animator.slideInFromBottom(SideTipLayout_Camera.this, 700, 0);
				} else {
					animator.slideOutToBottom(SideTipLayout_Camera.this, 700, 0);
				}
			}
		

	}
}
