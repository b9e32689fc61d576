/*
 * Hosts the dashboard screen: a toolbar with a logo and a login/logout button sits above a
 * MainLayout, and a StatusPoller feeds results back on the main thread through the Handler into
 * the update and mark methods here. Connection state, login state, dial mode and storage mode are
 * kept as fields and gate every quick-access action in handleMenuAction. That method asks for a
 * login first and stores the item, and onResult replays it once login succeeds. A broadcast
 * receiver tracks gateway and Wi-Fi changes, and a bottom popup shows while the device is
 * unreachable. The poller is paused in onStop, resumed in onResume and interrupted in onDestroy.
 */
package style2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.id.parastar.mv007.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.UiTheme;
import com.zennora.set.RouterSettings;

import zallaVel.BaseMetroActivity;
import zallaVel.LoginDialog;
import zallaVel.MetroMainAct;
import zallaVel.ProbeThread;
import zallaVel.QuickAccessLayout;

public class Style2Act extends AppCompatActivity implements UiCallback,BaseMetroActivity{
	public static String loginLabel = "LOGIN";
	public static String logoutLabel = "LOGOUT";	
	/**
	 * Computed once by scaleHeight and scaleWidth and shared by every instance; zero means not yet
	 * computed.
	 */
	public static float heightScale; 
	public static float widthScale; 
	private PopupWindow  statusPopup;
	public static String disconnectedMessage = "Device is not connected.";
	public static AnimationHelper animation = new  AnimationHelper(); 
	
	Handler handler; 
	MainLayout mainLayout;
	LoginDialog menuDialog;
	BroadcastReceiver networkReceiver;
	StatusPoller pollThread;
	
	long lastShownTime = System.currentTimeMillis() - 2001;
	
	
	String networkName;	
	int storageMode = -1;//0=no mount,1=is mounting,2=mount local	
	/**
	 * Set from the polled dial_mode and reset to 0xff on disconnect; the Connection action only
	 * acts when it is 0 or 1.
	 */
	int dialMode = 0xff;
	/**
	 * Becomes 0 or 1 once updateLoginButton runs; the initial value differs from both, so the
	 * first update always rewrites the button text.
	 */
	int loginState = 0xff;
	/**
	 * Start times of the polls whose results were last applied; a posted result with an older
	 * start time is dropped, so a slow request cannot overwrite a newer one.
	 */
	long lastLoginTime;  
	long lastStatusTime; 
	
	/**
	 * Ordinal of the QuickAccessLayout item chosen while logged out; onResult replays it after a
	 * successful login and resets it to None.
	 */
	int pendingAction = QuickAccessLayout.ItemType.None.ordinal();
	RoundBtn loginButton;
	boolean connected;
	/**
	 * Reapplies the current connection flag through the mark methods, passing a time just past the
	 * last accepted one so the staleness check lets it through.
	 */
	public void updateStatus(){
		if ( connected) 
			markConnected(lastStatusTime+1);
		else
			markDisconnected(lastStatusTime+1);
	}
	/**
	 * Posts to conn.xml on a background thread: connect=true sends conn=0 and false sends conn=1.
	 * The screen changes only when a later poll reports new traffic state.
	 */
	public void setConnection( final boolean connect){
		new Thread( new Runnable(){
			@Override
			public void run() {
				HttpResult  result ;
				String query = MainActivity.getServerUrl() + "conn.xml";
				String body = "conn=" + (connect?"0" : "1");
				result = HttpHelper.httpPost(query, body);			
				if ( result.code == 0){
				}
			}
		}).start();
	}

	/**
	 * Each branch first returns with a toast if the device is unreachable. If logged in, it opens
	 * the matching layout by class name; otherwise it stores the item in pendingAction and shows
	 * the login dialog. The action argument is not read here, and callers pass -1.
	 */
	public void handleMenuAction(int action , int type) {
		if (type == QuickAccessLayout.ItemType.Loginout.ordinal()){
			if ( checkConnected()) return;
			toggleLogin();	
		}		
		else if (type == QuickAccessLayout.ItemType.Status.ordinal()){
			if ( checkConnected()) return;			
			if (isLoggedIn()){
			    BaseTheme.setActionBarTitle("style2.StatisLayout6600",this);
			}else{
				pendingAction = type;
				menuDialog.show();
			}
		}
		else if (type == QuickAccessLayout.ItemType.sms.ordinal()){
			if (checkConnected())
				return;
			if (isLoggedIn())
				BaseTheme.setActionBarTitle("style2.NotifactionLayout",this);
			else{
				pendingAction = QuickAccessLayout.ItemType.sms.ordinal();
				menuDialog.show();
			}		
		}
		else if (type == QuickAccessLayout.ItemType.Connection.ordinal()){
			if (checkConnected())
				return;
			if (isLoggedIn()){
				// Dial mode 0 asks before switching, and confirming reroutes to the
				// network_setting branch; mode 1 toggles the link, disconnecting while traffic is
				// showing and connecting otherwise.
				if(dialMode == 0){ 
					new AlertDialog.Builder( this).setMessage("The mode of dialing is auto.Do you want to change it? ").setPositiveButton(
							R.string.confirm, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handleMenuAction(-1,QuickAccessLayout.ItemType.network_setting.ordinal());
									
								}
							}) 
							.setNegativeButton(
									R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create().show();		
				}else if (dialMode == 1){
					if (mainLayout.isTrafficVisible()){
						setConnection(false);
					}else{
						setConnection(true);
					}
				}else{
				}
			}else{
				pendingAction = QuickAccessLayout.ItemType.Connection.ordinal();
				menuDialog.show();
			}
		}
		else if (type == QuickAccessLayout.ItemType.network_setting.ordinal()){
			if (checkConnected())
				return;
			if (isLoggedIn())
				BaseTheme.setActionBarTitle("style2.SettingNetworkLayout",this);
			else{
				pendingAction = QuickAccessLayout.ItemType.network_setting.ordinal();
				menuDialog.show();
			}
		}
		else if (type ==QuickAccessLayout.ItemType.wifi_disk.ordinal() ){
			if (checkConnected())
				return;
			// The Wi-Fi disk needs storage mode other than 0 and other than 2; each check shows
			// its own message and stops the action.
			if ( checkSdCard())
				return ;
			if ( checkLocalMode())
				return ;
			if (isLoggedIn()){
				// Points the shared server URL at the current gateway before the file browser
				// opens.
				MainActivity.setServerUrl("http://"+NetworkConfig.getRouterIp()+"/");
				Intent intent= new Intent(this,FileAct_Imi.class);
				intent.putExtra( FileAct_Imi.EXTRA_TYPE, (byte)1);
				startActivity( intent);
			}else{
				pendingAction = QuickAccessLayout.ItemType.wifi_disk.ordinal();
				menuDialog.show();
			}
		}
		else if (type ==QuickAccessLayout.ItemType.setting.ordinal() ){
			if (checkConnected())
				return;
			if (isLoggedIn())
				BaseTheme.setActionBarTitle("style2.SettingViewLayout",this);
			else{
				pendingAction = type;
				menuDialog.show();
			}		
		}
		else if (
				type == QuickAccessLayout.ItemType.more.ordinal() ||
				type ==QuickAccessLayout.ItemType.advance_setting.ordinal() ||
				type ==QuickAccessLayout.ItemType.quick_setting.ordinal() ||
				type ==QuickAccessLayout.ItemType.wifi_camera.ordinal() ||
				type ==QuickAccessLayout.ItemType.internet_camera.ordinal() ||
				type ==QuickAccessLayout.ItemType.http_share.ordinal()
				){}
	}
	/**
	 * Builds the disconnected banner only once: a full-width popup 40dp tall times the height
	 * factor, with a transparent window background and a slide-in animation. Later calls reuse it.
	 */
	private void initStatusPopup(){
		if (statusPopup == null){
			TextView status = new TextView(this); 
			status.setGravity( Gravity.CENTER);
			status.setTypeface(UiTheme.getTypeface(this));
			status.setTextSize(  12.0f * scaleHeight( this));
			status.setTextColor( 0xffffffff);
			status.setBackgroundColor( 0xFF966566) ;
			status.setText( "Device is not connected");
			UiUtils.applyMatchParent(status);
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			statusPopup = new PopupWindow( status,  metrics .widthPixels  , (int)( UiUtils.dpToPx(this, 40) * scaleHeight(this) ) );
			Drawable emptyBg = new ColorDrawable( 0);
			statusPopup.setBackgroundDrawable( emptyBg);
			statusPopup.setOutsideTouchable( false);				
			UiUtils.setPopupTouchModal(statusPopup,true);	
			statusPopup.setAnimationStyle(R.style.slideBottomInWindowAnim);	
		}
	}
	@Override
	public Handler getHandler() {
		return handler;
	}	
	/**
	 * When logged in, a LogoutThread performs the logout and its outcome returns through onResult;
	 * otherwise the login dialog opens without setting a pending action.
	 */
	public void toggleLogin(){
		if (checkConnected())
			return ;
		if( isLoggedIn() ){
			LogoutThread thread = new LogoutThread(this);
			thread.start();
		} else {
			menuDialog.show();
		}			
	}
	/**
	 * Returns true after a toast when storage mode is 0; the initial -1 counts as ready, so the
	 * check passes before the first poll.
	 */
	private boolean checkSdCard(){
		if ( isStorageReady())
			return false;
		Toast.makeText(this, R.string.camera_upload_sd_not_exist   ,Toast.LENGTH_SHORT ).show();			
		return true;	
	}
	
	public boolean isStorageReady(){
		return storageMode != 0;
	}
	
	public boolean isStorageNotLocal(){
		return storageMode != 2;
	}
	
	/**
	 * Returns true and shows an alert only when storage mode is 2.
	 */
	private boolean checkLocalMode(){
		if ( isStorageNotLocal() )
			return false;	
		new AlertDialog.Builder( this).setMessage( R.string.sd_mode_need_swich_from_local).setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {			
					@Override
					public void onClick( DialogInterface dialog, int which) {
					}
				}).create().show();
		return true;
	}
	/**
	 * Returns true, after a toast, when the device is not connected, which is why callers write if
	 * (checkConnected()) return.
	 */
	private boolean checkConnected(){		
		if ( connected)			return false;		
		Toast.makeText(this, "Device is not connected"  ,Toast.LENGTH_SHORT ).show();
		return true;
	}
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );	
		
		
		scaleWidth( this);
		scaleHeight( this);
		networkName = UiUtils.getWifiBssid(this) ;			
		App app = (App)getApplicationContext();
		app.setActivity( this);
		app.attachContext( this);
		handler = new Handler();		
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation( LinearLayout.VERTICAL );
		
 
		Toolbar actionBar = new Toolbar( this);
		
		// Toolbar icon height: 32dp times the height factor.
		int iconHeight = UiUtils.dpToPx( this,  32*scaleHeight( this));
		
		// logo image is 542x192, scaled to the toolbar icon height
		Drawable logo = UiUtils.loadScaledAssetBitmapDrawable(this,"res/mts/mts_logo.png",iconHeight*542/192,iconHeight);
		actionBar.setLogo( logo );
		actionBar.setTitle("");
		
		loginButton = new RoundBtn(this ,MainLayout.normalColor,MainLayout.pressedColor,MainLayout.normalColor, (int)( (UiUtils.dpToPx( this, 6)) *scaleHeight(this)));
		loginButton.setTextColor( Color.WHITE);
	
		loginButton.setTextSize( 15.0f*scaleHeight(this));
		loginButton.setTypeface( UiTheme.getTypeface( this));
		loginButton.setText(loginLabel   );						 
		
		int padVer = UiUtils.dpToPx( this, 7);
		int padLeft = UiUtils.dpToPx( this, 15);
		loginButton.setPadding( padLeft,  padVer, padLeft, padVer);
		
		// Right-aligned spacer one fortieth of the screen wide, for example 27px on a 1080px
		// screen, added before the button.
		OccupyView verPadding = new OccupyView( this, metrics.widthPixels / 40, 1 ) ; 
		Toolbar.LayoutParams  layoutParam = new Toolbar.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT) ;
		layoutParam.gravity = Gravity.RIGHT;
		verPadding .setLayoutParams( layoutParam);
		actionBar.addView( verPadding) ;		
		
		// wide enough for the longer "LOGOUT" label
		int btnWidth = TextSizeUtil.measureTextWidth( this, (int)(15.0f * scaleHeight( this)), logoutLabel + "-",UiTheme.getTypeface(this) );
		// Both horizontal paddings are added so the button keeps one width when its label
		// switches.
		int btnRealWidth = btnWidth  + padLeft*2;
		layoutParam = new Toolbar.LayoutParams(  btnRealWidth ,  ViewGroup.LayoutParams.WRAP_CONTENT) ;
		layoutParam.gravity = Gravity.RIGHT;
		loginButton.setLayoutParams( layoutParam);
		
		
		loginButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				toggleLogin();				
			}
		});
		
		actionBar.addView( loginButton); 
		setSupportActionBar( actionBar );		
		rootLayout.addView( actionBar );
		
		mainLayout = new MainLayout( this );
		rootLayout.addView(mainLayout);	
		
		gloSetBg( rootLayout);
		setContentView( rootLayout ); 
		
		// CON gives the initial connection flag; without it (the host starting the screen) the first poll sets it.
		connected = getIntent().getBooleanExtra("CON", false);
		// Has no effect until mainLayout has a width, because applyConnectedState returns early
		// before the first layout pass.
		applyConnectedState( connected );
		registerReceivers();
			
	    menuDialog = new LoginDialog( this  );        
        menuDialog.setOnShowListener( new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {	
				// Refreshes the dialog content each time it is shown.
				menuDialog.contentView.refresh();
			}   	
        });           
        pollThread = new StatusPoller(this);
   	    pollThread.start();     
   	    
   	    // If the cached login value in RouterSettings already passes isSignalOk, the screen starts
   	    // logged in without waiting for a poll.
   	    if ( connected &&   RouterSettings.isSignalOk(RouterSettings.wifiStatus)){
   	    	mainLayout.setPanelAlpha(1);
  			updateLoginButton(1);
   	    }
	}
	
	/**
	 * Only a change from disconnected to connected touches the UI, so repeated successful polls
	 * just advance lastStatusTime.
	 */
	public void markConnected( long time){
		if (lastStatusTime  > time ){
			return;
		}
		lastStatusTime=time;
		if ( ! connected){
			connected = true ;
			applyConnectedState(true);
		}
	}
	/**
	 * Unlike markConnected, this reapplies the disconnected UI every time. It also clears dial
	 * mode and the cached login value, so the next successful poll counts as a login change.
	 */
	public void markDisconnected( long time){
		if (lastStatusTime  > time ){
			return;
		}			
		connected = false;
		dialMode = 0xff;
		lastStatusTime = time;
		RouterSettings.wifiStatus = null;
		menuDialog.dismiss();
		applyConnectedState( false );
	}
	/**
	 * Returns early until mainLayout is measured, because the popup is anchored to it. Connected
	 * hides the banner and shows the button and traffic; disconnected shows the banner at the
	 * bottom, hides the button and resets the panel.
	 */
	public void applyConnectedState( boolean visible){	
		if (mainLayout == null)
			return;
		if (mainLayout.getWidth() <= 0)
			return;
		initStatusPopup();		
		if ( visible ){					
			if ( statusPopup.isShowing() ){
				statusPopup.dismiss();	 			
			}
			loginButton.setVisibility( View.VISIBLE );
			mainLayout.showTraffic();
		}
		else {
			statusPopup.showAtLocation( mainLayout , Gravity.BOTTOM,0,0);  
			statusPopup.update();
			loginButton.setVisibility( View.GONE );
			mainLayout.resetStatus();
		}
	}
	@Override
	public void onStop() {
	    super.onStop();
	    // Only sets the flag; the poller checks it at the top of its next loop.
	    pollThread.pause(); 
	}
	
	@Override
	public void onResume (){
		super.onResume();
		if ( pollThread != null )  {		
			pollThread.resumePolling();
		}
	}
    @Override
    protected void onDestroy() {
    	App app = (App)getApplicationContext();
    	app.setActivity(null) ;
        app.detachContext( this);        
        // The interrupt ends the loop, and the resume call also clears paused and notifies the
        // monitor in case the thread is waiting on it.
        pollThread.interrupt();
        pollThread.resumePolling();
        if (statusPopup != null && statusPopup.isShowing()){
        	statusPopup.dismiss();
        }
        if (networkReceiver != null){
        	unregisterReceiver( networkReceiver); 
        }
        super.onDestroy();
    } 
    private void registerReceivers(){
		IntentFilter filterWlan ;
		IntentFilter filterNet;        
		filterWlan = new IntentFilter();
		// Raised when authentication is lost; the handler relays a child action to other screens
		// and shows a toast.
		filterWlan.addAction( "com.sydalia.webserver.auth.lost" );
		filterWlan.setPriority( IntentFilter.SYSTEM_HIGH_PRIORITY ) ;			
		filterNet = new IntentFilter( );
		filterNet.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
		filterNet.setPriority( IntentFilter.SYSTEM_HIGH_PRIORITY ) ;		
		// One receiver instance serves both filters and is unregistered in onDestroy.
		if ( networkReceiver == null ){
			networkReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive( Context context, Intent intent) {
					if ( intent.getAction().equals( "com.sydalia.webserver.auth.lost") ){
						intent = new Intent();
						intent.setAction( "com.sydalia.webserver.auth.lost.child") ;					
						sendBroadcast(intent) ;
						Toast.makeText(Style2Act.this,R.string.auth_lost , Toast.LENGTH_SHORT).show();
					}	
					else{

						// Any connectivity change refreshes the router IP when a gateway is known.
						String routerIp = UiUtils.getGatewayIp( Style2Act.this);
						if( routerIp != null ){
							NetworkConfig.setRouterIp(routerIp);
						}							
						String name = UiUtils.getWifiBssid(Style2Act.this);  
						// Compares the Wi-Fi BSSID with the last one seen: going from a network to
						// none, from none to a network, or between two networks counts as a
						// change, while staying disconnected does not.
						boolean isNetworkChanged = false;							
						if ( name == null ){//wifi is not connected
							if ( networkName != null){
							    networkName = name;
							    isNetworkChanged =	true;							    
							}
						}else{
							if ( networkName == null){
								networkName = name;
								isNetworkChanged =	true;								
							}
							else if ( ! name.equals( networkName)){
								isNetworkChanged = true;
								networkName = name;
							}
						}
						// Tells other screens through a broadcast, shows a toast and clears
						// MetroMainAct.networkChangeFlag.
						if ( isNetworkChanged){
							intent = new Intent();
							intent.setAction( "com.sydalia.network.change" );			
							sendBroadcast(intent) ;
							networkName = name; 
							Toast.makeText(Style2Act.this,"Network changed" , Toast.LENGTH_SHORT).show();	
							MetroMainAct.networkChangeFlag = 0; 
						}					
								
						long now = SystemClock.uptimeMillis();
						long lastCheckTime = ProbeThread.lastCheckTime;
					}				
				}    		
			};   
		}
		registerReceiver( networkReceiver, filterNet );   
		registerReceiver( networkReceiver, filterWlan ); 
    }    
	/**
	 * Screen height passed through UiUtils.pxToDp and divided by 569, computed on the first
	 * call and cached; a result of 853.5 gives a factor of 1.5.
	 */
	public static float scaleHeight( Context context ){
		if ( heightScale == 0 ){
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			heightScale = UiUtils.pxToDp( context, metrics.heightPixels )/569.0f ;	
		}
		return heightScale;
	}
	/**
	 * Same as scaleHeight but divides the width by 320; a result of 480 gives 1.5.
	 */
	public static float scaleWidth( Context context ){
		if ( widthScale == 0  ){
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			widthScale = UiUtils.pxToDp( context, metrics.widthPixels )/320.0f;	
		}
		return widthScale;
	}	
	/**
	 * Loads the background at the screen size capped at 480x800, so a 1080x1920 screen loads it at
	 * 480x800 and a 320x480 screen at full size.
	 */
	public static void gloSetBg(View layout){
	
		Context context = layout.getContext();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();       
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;	
		
		if(width >480){
		    width = 480;
		}	
		
		if( height > 800){
		    height = 800;
		}	
		
		Drawable bg = UiUtils.loadScaledAssetDrawable(context , "res/mts/bk2.png", width,height);
				
		UiUtils.setBackgroundCompat( layout , bg);
	}	 
	@Override
	public void onResult( boolean result ,String value) {   
		if (result){
			Toast.makeText(this, getResources().getString(R.string.w_loggedin), Toast.LENGTH_SHORT).show(); 
			mainLayout.setPanelAlpha(1);
			updateLoginButton(1);
			// The replay happens before the reset; a None ordinal matches no branch in
			// handleMenuAction.
			handleMenuAction(-1,pendingAction);
			pendingAction = QuickAccessLayout.ItemType.None.ordinal();
		}else{
			mainLayout.setPanelAlpha(0);
			updateLoginButton(0);	
			if(value == LeftPage.judgeOnOffKey ){
				Toast.makeText(this, "Log out successfully", Toast.LENGTH_SHORT).show(); 
			}
		}	
		menuDialog.onLoginResult(result,value);
	}
	
	/**
	 * Rewrites the label only when the state changes; any non-zero state shows the logout label.
	 */
	public  void updateLoginButton( int state){   
		if ( loginState != state){
			if ( state != 0)		
				loginButton.setText( logoutLabel);	
			else 
				loginButton.setText( loginLabel);	
			loginState = state;
		}					
	}	
	public boolean isLoggedIn( ){
		return loginState == 1;
	}
	/**
	 * Drops results from polls older than the last one applied, then derives the logged-in state
	 * from the login value through RouterSettings.isSignalOk.
	 */
	public  void  updateLoginStatus( String value, long time){
		if (lastLoginTime  > time ){
			return;
		}
		lastLoginTime = time;      	

		if ( RouterSettings.isSignalOk( value)){
			mainLayout.setPanelAlpha(1);
			updateLoginButton(1);
		}else{
			mainLayout.setPanelAlpha(0);
			updateLoginButton(0);
		}		
	}
	 /**
	  * A dial mode that is not an integer leaves the previous dialMode in place; the raw strings
	  * go to MainLayout unchanged.
	  */
	 public void updateTrafficInfo(String dialModeS,  String statusS,String downloadS, String uploadS, String activeTimeS, String userCountS, String revS, String fwdS){
		if ( dialModeS != null ){
			try{
				dialMode = Integer.valueOf( dialModeS);
			}catch( Exception e){
				e.printStackTrace();
			}
		}		
		mainLayout.updateStatus(dialModeS,statusS,downloadS,uploadS,activeTimeS,userCountS,revS,fwdS);			
	 }
	 public void updateRadioInfo(String x1,String ev,String  mode){
		 mainLayout.updateSignal( x1 ,ev,mode);
	 }
	 public void updateSmsNum( String value){
		 mainLayout.setUnreadNotifications( value);
	 }
	/**
	 * Maps "0" to 0 and "2" to 2; any other non-null value, including "1", becomes 1, and null
	 * leaves the mode unchanged.
	 */
	public void setStorageMode(String mode) {
		if (mode == null) 
			return ;		
		if ( mode.equals("0")) 
			storageMode =  0;
		else if (mode.equals("2")) 
			storageMode = 2;
		else
			storageMode = 1;		
	}	
	@Override
	public Context getContext() {
		return this;
	} 
}
