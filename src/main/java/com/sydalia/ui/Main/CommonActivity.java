/*
 * Hosts one page chosen by the integer "CONTENT" extra, which holds a ContentType ordinal; the
 * pages cover settings, status, SMS and device screens. createDivider, called from buildLayout,
 * builds that page and sets its title. For form pages it also adds an apply button and hands the
 * page's edit and touch-ignore views to the base class. afterInit registers a receiver that closes
 * the page on connection, session, logout or reboot broadcasts. Pages needing later calls are kept
 * in contentPage: the user list's timer follows onPause and onResume, results for requests 204 to
 * 206 reload SMS, phone book or parental pages, and onDestroy calls refresh on it before
 * unregistering the receiver.
 */
package com.sydalia.ui.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.id.parastar.mv007.R;
import com.mv007.pages.BlotPageParentControl;
import com.mv007.pages.BlotPageParentControlAmend;
import com.mv007.pages.BoltPageAdminSetting;
import com.mv007.pages.BoltPageDeviceInformation;
import com.mv007.pages.BoltPageNetworkSetting;
import com.mv007.pages.BoltPagePinSetting;
import com.mv007.pages.BoltPageQuickSetting;
import com.mv007.pages.BoltPageSettings;
import com.mv007.pages.BoltPageUpdate;
import com.mv007.pages.BoltPageUserList;
import com.mv007.pages.BoltPageWifiSetting;
import com.pages.other.activitys.ActivityNormal;
import com.pages.other.layout.MessageLayout;
import com.pages.other.layout.MessageLayout1;
import com.pages.other.layout.MessageLayoutNew;
import com.pages.other.layout.SettingsLayout;
import com.aldenex.util.Logger;
import com.pages.other.utils.PhoneBookLayout;
import com.aldenex.dialog.LoadingDialog;
import com.sydalia.ui.navigation.BaseTheme;

public class CommonActivity extends ActivityNormal {
	/**
	 * Only ever set to true, in onDestroy.
	 */
	boolean			destroyed = false;
	/**
	 * Page that later lifecycle, result or broadcast handling needs; stays null for pages only
	 * passed to setContentMain, so those get no refresh call on destroy.
	 */
	Refreshable		contentPage;
	/**
	 * ContentType ordinal read from the "CONTENT" extra, or -1 when the extra is missing.
	 */
	int				contentType;
	/**
	 * Fields of the current form page, returned by getInputViews; null for pages without a form.
	 */
	EditText[]		edits = null;
	/**
	 * Views the current form page reports through getIgnore, returned by getTouchIgnoreViews; null
	 * otherwise.
	 */
	View[]			ignoreViews = null;
	/**
	 * Registered once by createTitleBar and unregistered in onDestroy.
	 */
	BroadcastReceiver networkReceiver;

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		super.onActivityResult(requstCode, resultCode, data);
		Log.v("ADDC", "-----\n-----\n-----\n" + "requstCode=" + requstCode
				+ "|" + "resultCode=" + resultCode + "\n" + "-----");
		Logger.log("requestCode=" + requstCode);
		// Request 204 is started by the MessageLayout1 watcher below, so contentPage must be a
		// MessageLayout1 here; any other page type would make the cast throw ClassCastException.
		if (requstCode == 204) {
			// create next,forward,edit dialog's OK click
			if (resultCode == RESULT_OK) {
				Logger.debug("跳转");
				((MessageLayout1) contentPage).initViews();
			}
		} else if (requstCode == 205) {
			// add phonebook OK click
			if (resultCode == RESULT_OK) {
				((MessageLayout) contentPage).refreshContacts();
			}
		} else if (requstCode == 206) {
			// Request 206 reacts only to result code 2, not RESULT_OK, and the cast needs the
			// parental control page to be the current page.
			if (resultCode == 2) {
				((BlotPageParentControl) contentPage).initViews();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the user list timer here and restarting it in onResume limits its polling to
		// the time the activity is in the foreground.
		if (contentPage instanceof BoltPageUserList) {
			((BoltPageUserList) contentPage).stopTimer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (contentPage instanceof BoltPageUserList) {
			((BoltPageUserList) contentPage).startTimer();
		}
	}

	@Override
	public View[] getTouchIgnoreViews() {
		return ignoreViews;
	}

	@Override
	public EditText[] getInputViews() {
		return edits;
	}

	@Override
	public void buildLayout() {
		super.buildLayout();

		// Reads the intent and fills the base layout with the chosen page and its title.
		createDivider();
	}

	@Override
	public void afterInit() {
		// Registers the receiver that closes this page on session, network, data, logout and
		// reboot broadcasts.
		createTitleBar();
	}

	private void createTitleBar() {

		// Guards against a second registration; the field keeps the single receiver that onDestroy
		// unregisters.
		if (networkReceiver != null) {
			return;
		}

		// close the page when the connection or session is lost
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		filter.addAction("com.sydalia.logout");
		filter.addAction("broadcast_action.reboot_device");
		filter.addAction("broadcast_action.atuo.finish");
		// Priority 1000 puts this receiver early in the delivery order when these actions are sent
		// as ordered broadcasts.
		filter.setPriority(1000);
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An update page that reports busy ignores the broadcast and stays open, so a
				// running update is not cut off; every other page dismisses any loading dialog and
				// closes.
				if (contentPage instanceof BoltPageUpdate) {
					if (!((BoltPageUpdate) contentPage).isStateBusy()) {
						LoadingDialog.dismiss();
						closePage();
					}
				} else {
					LoadingDialog.dismiss();
					closePage();
				}

			}
		};
		// Registered on this activity, so it has to be unregistered before the activity goes away,
		// which onDestroy does.
		registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		// Back press shares closePage with the title action, so both exits use the same finish
		// animation.
		closePage();
	}

	@Override
	protected void onDestroy() {
		if (contentPage != null) {
			// refresh is how kept pages such as status and USSD stop their polling; pages never
			// stored in contentPage get no call.
			contentPage.refresh();
		}

		if (!destroyed) {
			destroyed = true;
		}

		// Null when createTitleBar never ran, and then there is nothing to unregister.
		if (null != networkReceiver) {
			unregisterReceiver(networkReceiver);
		}

		super.onDestroy();
		Log.v("XX", "on destroy---");
	}

	/**
	 * Each constant's ordinal is the integer passed in the "CONTENT" extra, so inserting or
	 * reordering constants changes which page a caller opens; for example MACRO_CONTENT_MYSMARFREN
	 * is 0 and MACRO_CONTENT_SETTING is 1. Constants with no branch in createDivider, such as
	 * MACRO_CONTENT_HELP, leave the title null and set no content.
	 */
	public enum ContentType {
		MACRO_CONTENT_MYSMARFREN, MACRO_CONTENT_SETTING, MACRO_CONTENT_Settings,
		MACRO_CONTENT_HELP, MACRO_CONTENT_CONNECTION, MACRO_CONTENT_SettingBasicSetting, MACRO_CONTENT_SettingWIFISetting, MACRO_CONTENT_SettingSMSSetting, MACRO_CONTENT_PhoneBookSetting,
		MACRO_CONTENT_StorageSetting,
		MACRO_CONTENT_SettingMACFilterSetting, MACRO_CONTENT_Setting_NETWORK, MACRO_CONTENT_SMSLayout,
		MACRO_CONTENT_SMSLayoutNew, MACRO_CONTENT_LoginPage,

		MACRO_CONTENT_STATUS, MACRO_CONTENT_WF_USR_STATUS, MACRO_CONTENT_Setting_ADMIN,
		MACRO_CONTENT_Setting_Advance_DHCP, MACRO_CONTENT_Setting_Advance_PIN, MACRO_CONTENT_Setting_Advance_IPFilter,
		MACRO_CONTENT_Setting_Advance_URLFilter, MACRO_CONTENT_Setting_Advance_PortFilter, MACRO_CONTENT_Setting_Advance_Portforward, MACRO_CONTENT_Setting_Advance_DDNS, MACRO_CONTENT_Setting_Advance_WPS, MACRO_CONTENT_Setting_Advance_WDS, MACRO_CONTENT_HTTPSHARE, MACRO_CONTENT_Setting_Advance_NetworkOperators,
		MACRO_CONTENT_Setting_Roaming, MACRO_CONTENT_Setting_DMZ, MACRO_CONTENT_SELF_DEFINE, MACRO_CONTENT_FOTA,
		MACRO_CONTENT_WEB_RTC,
		MACRO_CONTENT_USSD, MACRO_CONTENT_ABOUT, MACRO_CONTENT_Setting_Parental_Controls, MACRO_CONTENT_Setting_Parental_Controls_amend, MACRO_CONTENT_SMS_NEWREPLY_ADD,
	}

	@Override
	public void closePage() {
		// Only these page types are closed with finish plus a slide-down animation; all other
		// pages use finishWithAnim.
		if ((contentPage instanceof MessageLayoutNew) || (contentPage instanceof PhoneBookLayout)) {
			Log.v("XX", "call finish----MessageLayoutNew");
			finish();
			// The bottom-out animation matches enterFromBottom, which the SMS and phone book
			// launchers use when they open these pages.
			overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
		} else {
			Log.v("XX", "call finish----other");

			finishWithAnim();
		}
	}

	void createDivider() {
		String title = null;
		// A missing extra gives -1, which matches no ordinal, so no branch runs: title stays null
		// and no content is set.
		contentType = getIntent().getIntExtra("CONTENT", -1);

		if (contentType == ContentType.MACRO_CONTENT_SETTING.ordinal()) {
			title = getString(R.string.components_item_setting);
			SettingsLayout settingsLayout = new SettingsLayout(activity);
			settingsLayout.setOnItemClickedListener(new SettingsLayout.ItemClickedListener() {
				@Override
				public void onItemSelected(int index) {
					// The list position is passed straight through as the CONTENT value, so item i
					// opens the page whose ContentType ordinal is i; the settings list order must
					// line up with the enum.
					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", index);
					BaseTheme.getInstance().startWithAnim(activity, it);
				}
			});
			setContentMain(settingsLayout);
		} else if (contentType == ContentType.MACRO_CONTENT_STATUS.ordinal()) {
			title = getString(R.string.components_item_status);
			com.zennora.set.StatusLayout status = new com.zennora.set.StatusLayout(activity);
			// refresh() stops its status polling when the page closes.
			contentPage = status;
			setContentMain(status);
		} else if (contentType == ContentType.MACRO_CONTENT_ABOUT.ordinal()) {
			title = getString(R.string.about);
			// Not stored in contentPage, so this page gets no refresh call on destroy.
			setContentMain(new BoltPageDeviceInformation(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Parental_Controls.ordinal()) {
			title = getString(R.string.title_parental_controls);
			BlotPageParentControl control = new BlotPageParentControl(activity);
			// Kept so a result for request 206 can re-initialize it.
			contentPage = control;
			setContentMain(control);

		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Parental_Controls_amend.ordinal()) {
			title = getString(R.string.title_set_parental_controls);
			// Receives this activity's intent, so the extras that opened the page reach the form.
			final BlotPageParentControlAmend temp = new BlotPageParentControlAmend(activity, getIntent());
			// Form pages hand their fields and ignore views to the base class through
			// getInputViews and getTouchIgnoreViews.
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.initViews();

				}
			});
			setContentMain(temp);

		} else if (contentType == ContentType.MACRO_CONTENT_FOTA.ordinal()) {
			title = getString(R.string.fota);
			BoltPageUpdate temp = new BoltPageUpdate(this);
			setContentMain(temp);
			// Stored so the close receiver can check isStateBusy before closing.
			contentPage = temp;
			// Loading starts only after the page is attached and stored.
			temp.refreshInBackground();
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal()) {
			title = getString(R.string.title_pin_management);
			final BoltPagePinSetting temp = new BoltPagePinSetting(activity);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.submit();
				}
			});
			setContentMain(temp);
		} else if (contentType == ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal()) {
			title = getString(R.string.w_wifiuser);
			final BoltPageUserList temp = new BoltPageUserList(activity);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.saveChanges();
				}
			});
			// Stored so onPause and onResume can stop and start its timer.
			contentPage = temp;
			setContentMain(temp);
		} else if(contentType==ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal()){
			title = getString(R.string.wifisetting);
			final BoltPageWifiSetting temp = new BoltPageWifiSetting(this);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.confirmAndSave();
				}
			});
			setContentMain(temp);
		}else if(contentType==ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal()){
			title = getString(R.string.leftmenu_quicksetting);
			final BoltPageQuickSetting temp = new BoltPageQuickSetting(this);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.submit();
				}
			});
			setContentMain(temp);
		}
		else if (contentType == ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal()) {
			title = getString(R.string.networksetting);
			final BoltPageNetworkSetting temp = new BoltPageNetworkSetting(this);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.saveProfile();
				}
			});
			setContentMain(temp);
		} 
		else if (contentType == ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal()) {
			title = getString(R.string.adminsetting);
			final BoltPageAdminSetting temp = new BoltPageAdminSetting(this);
			edits = temp.getEdts();
			ignoreViews = temp.getIgnore();
			setRightButtonRes(R.string.title_apply, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					temp.initViews();
				}
			});
			setContentMain(temp);
		} 
		else if (contentType == ContentType.MACRO_CONTENT_Settings.ordinal()) {
			title = getString(R.string.title_settings);
			setContentMain(new BoltPageSettings(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_SMSLayout.ordinal()) {
			title = getString(R.string.sms);
			MessageLayout1 layout = new MessageLayout1(this);
			// All three callbacks open a new CommonActivity on the compose page with request 204;
			// a RESULT_OK from it re-initializes this list in onActivityResult.
			layout.setOnMessageWatcher(new MessageLayout1.MessageWatcher() {

				@Override
				public void onNewMessage() {
					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal());
					startActivityForResult(it, 204);
					// The page opens from the bottom; closePage on the compose page plays the
					// matching slide-down.
					enterFromBottom();
				}

				@Override
				public void onMessageSelected(String number) {
					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal());
					Logger.debug("---测试回复消息: " + number);
					// The number extra fills in the recipient; the compose branch reads it back
					// with getStringExtra("number").
					it.putExtra("number", number);
					startActivityForResult(it, 204);
					enterFromBottom();
				}

				@Override
				public void onMessageLongPressed(String msgContent) {
					Logger.debug("---测试forward消息:" + msgContent);

					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal());
					// The long-pressed message text goes to the compose page as the message extra,
					// for forwarding.
					it.putExtra("message", msgContent);
					startActivityForResult(it, 204);
					enterFromBottom();
				}

			});
			// Kept so the request 204 result can call initViews on it.
			contentPage = layout;
			setContentMain(layout);
		} else if (contentType == ContentType.MACRO_CONTENT_SettingSMSSetting.ordinal()) {
			title = "SMS Setting";
			setContentMain(new com.zennora.set.SettingSMSSetting(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_StorageSetting.ordinal()) {
			title = getString(R.string.setting_storage);
			setContentMain(new com.zennora.set.SettingStorageSetting(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal()) {
			title = getString(R.string.setting_advance_macfilter);
			setContentMain(new com.zennora.set.SettingMacFilterSetting(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal()) {
			title = getString(R.string.setting_advance_dhcp);
			setContentMain(new com.zennora.set.advance.SetDHCPLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal()) {
			title = getString(R.string.setting_advance_ipfilter);
			setContentMain(new com.zennora.set.advance.SetIpFilterLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal()) {
			title = getString(R.string.setting_advance_urlfilter);
			setContentMain(new com.zennora.set.advance.SetURLFilterLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal()) {
			title = getString(R.string.setting_advance_portfilter);
			setContentMain(new com.zennora.set.advance.SetPortFilterLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal()) {
			title = getString(R.string.setting_advance_portforward);
			setContentMain(new com.zennora.set.advance.SetPortForwardLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal()) {
			title = getString(R.string.setting_advance_ddns);
			setContentMain(new com.zennora.set.advance.SetDDNSLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal()) {
			title = getString(R.string.setting_advance_wps);
			setContentMain(new com.zennora.set.advance.SetWPSLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal()) {
			title = getString(R.string.setting_advance_wds);
			setContentMain(new com.zennora.set.advance.SetWDSLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal()) {
			title = getString(R.string.networkoperatorssetting);
			setContentMain(new com.pages.other.layout.NetOperationLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Roaming.ordinal()) {
			title = getString(R.string.roaming);
			setContentMain(new com.pages.other.layout.RoamLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_DMZ.ordinal()) {
			title = getString(R.string.setting_dmz);
			setContentMain(new com.pages.other.layout.DMZLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_USSD.ordinal()) {
			title = getString(R.string.setting_ussd);
			com.pages.other.layout.USSDLayout ussd = new com.pages.other.layout.USSDLayout(activity);
			// refresh() stops its reply polling when the page closes.
			contentPage = ussd;
			setContentMain(ussd);
		} else if (contentType == ContentType.MACRO_CONTENT_HTTPSHARE.ordinal()) {
			title = getString(R.string.httpshare_login);
			setContentMain(new com.pages.other.layout.HttpShareLayout(activity));
		} else if (contentType == ContentType.MACRO_CONTENT_SMSLayoutNew.ordinal()) {
			title = getString(R.string.sms);
			MessageLayout layout = new MessageLayout(this);
			layout.setOnMessageWatcher(new MessageLayout.MessageWatcher() {
				// Shared by three callbacks; only non-null arguments become extras, so the compose
				// page reads a missing extra as null.
				void compose(String number, String message) {
					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal());
					if (number != null) it.putExtra("number", number);
					if (message != null) it.putExtra("message", message);
					// Started without a result, so returning from compose does not refresh this
					// list; only the contact flow below uses a request code.
					startActivity(it);
					enterFromBottom();
				}
				public void onNewMessage() { compose(null, null); }
				public void onSendMessage(String number) { compose(number, null); }
				public void onMessageLongPress(String message) { compose(null, message); }
				public void onNewContact() {
					Intent it = new Intent(activity, CommonActivity.class);
					it.putExtra("CONTENT", ContentType.MACRO_CONTENT_PhoneBookSetting.ordinal());
					// Request 205 reloads the phone book on RESULT_OK.
					startActivityForResult(it, 205);
					enterFromBottom();
				}
			});
			// Kept so the request 205 result can call refreshContacts on it.
			contentPage = layout;
			setContentMain(layout);
		} else if (contentType == ContentType.MACRO_CONTENT_PhoneBookSetting.ordinal()) {
			// Uses the SMS title string; closePage gives this page the slide-down exit.
			title = getString(R.string.sms);
			PhoneBookLayout phoneBook = new PhoneBookLayout(activity);
			contentPage = phoneBook;
			setContentMain(phoneBook);
		} else if (contentType == ContentType.MACRO_CONTENT_MYSMARFREN.ordinal()) {
			title = getString(R.string.mysmartfren);
			zallaVel.MySmartfrenView mySmartfren = new zallaVel.MySmartfrenView(activity);
			// Stored so it receives the refresh call on destroy.
			contentPage = mySmartfren;
			setContentMain(mySmartfren);
		} else if (contentType == ContentType.MACRO_CONTENT_SMS_NEWREPLY_ADD.ordinal()) {
			title = getString(R.string.sms);
			// got a phone number
			Intent it = getIntent();
			String number = null;
			String message = null;
			// Both extras are optional: a reply sets number, a forward sets message, and a new
			// message sets neither.
			number = it.getStringExtra("number");
			message = it.getStringExtra("message");
			Logger.debug("---进入新的页面 + " + number + " : " + "消息 -- " + message);
			MessageLayoutNew layoutNew = new MessageLayoutNew(activity);

			if (number != null) {
				layoutNew.setNumber(number);
			}
			if (message != null) {
				layoutNew.setMessage(message);
			}
			contentPage = layoutNew;
			setContentMain(layoutNew);

		}
		// Runs for every content type, including unmatched ones where title is null; the title
		// action closes the page the same way as back.
		setTitleAndAction(title, new View.OnClickListener() {
			public void onClick(View v) {
				closePage();
			}
		});
	}
}
