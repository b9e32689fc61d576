/*
 * Builds a full-screen tile menu in two columns of equal width. The left column stacks a personal
 * tile, a status tile and a connection tile, and the right column stacks a wifi disk tile and a
 * setting tile. A separate factory method builds each tile as a ClickableLinelayout with a colour
 * pair, a scaled asset icon and white centred labels, and registers this view as its listener.
 * onClick matches the clicked view against the stored tile fields and calls a MetroMainAct method,
 * so the hosting Context must be that activity.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;

public class MainMetro extends LinearLayout implements View.OnClickListener {

	/**
	 * These are ARGB colour pairs read when each tile is created, so changing one affects only
	 * tiles built afterwards.
	 */
	public static int wifiDiskNormalColor = 0xFFF58B3D;
	public static int wifiDiskPressedColor = 0xFF9B5623;
	public static int connectionNormalColor = 0xFF2C3D4D;
	public static int pressedColor = 0xFF1C2732;
	public static int statusNormalColor = 0xFF807F84;
	public static int spareColor = 0xFF5D5D5F;
	public static int menuNormalColor = 0xFFC3232F;
	public static int menuPressedColor = 0xFFA3242E;

	/**
	 * Each field is assigned while the constructor runs and is later compared by identity in
	 * onClick.
	 */
	ClickableLinelayout personalButton;
	ClickableLinelayout statusButton;
	ClickableLinelayout connectionButton;
	ClickableLinelayout wifiDiskButton;
	ClickableLinelayout settingButton;
	LinearLayout leftColumn;
	LinearLayout rightColumn;
	TextView personalLabel;
	/**
	 * The status and connection value labels start empty and hidden.
	 */
	TextView statusValueLabel;
	TextView connectionStateLabel;
	TextView connectionTypeLabel;
	TextView wifiDiskLabel;
	TextView settingLabel;

	/**
	 * The ten entries come as disconnected/connected pairs for static IP, DHCP and PPPoE, followed
	 * by four modem states.
	 */
	public static final String[] connectionStateLabels = {"static ip disconnected", "static ip connected",
			"dhcp client disconnected", "dhcp client connected", "pppoe disconnected", "pppoe connected",
			"modem initializing", "modem dialing", "modem disconnected", "modem connected"};
	/**
	 * The order follows the groups in connectionStateLabels: three wired kinds, then the mobile
	 * modem.
	 */
	public static final String[] connectionTypeNames = {"Static IP", "DHCP Client", "PPPoE", "Mobile Network"};
	public static final String[] switchStateLabels = {"Off", "On", "Not exist"};

	int alpha = 0xff;

	public MainMetro(Context context) {
		super(context);
		buildLayout();
	}

	@Override
	public void onClick(View v) {
		// The comparisons use identity, so a view that matches no tile is ignored. If the Context
		// is not a MetroMainAct, the cast throws ClassCastException.
		if (v == personalButton) {
			((MetroMainAct) getContext()).handleLoginClick();
		} else if (v == statusButton) {
			((MetroMainAct) getContext()).openStatus();
		} else if (v == connectionButton) {
			((MetroMainAct) getContext()).openMobileSetup();
		} else if (v == wifiDiskButton) {
			((MetroMainAct) getContext()).openFileManager();
		} else if (v == settingButton) {
			((MetroMainAct) getContext()).openQuickSetup();
		}
	}

	private void buildLayout() {
		// The menu takes the parent's full size and splits it horizontally.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(HORIZONTAL);
		// The left column is added first, so it sits on the left in this horizontal layout.
		buildLeftColumn(this);
		buildRightColumn(this);
	}

	/**
	 * Every label gets white text, a size of 12 in the default sp unit, and centred gravity.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(0xffffffff);
		label.setTextSize(12f);
		label.setGravity(Gravity.CENTER);
	}

	private ClickableLinelayout createPersonalButton() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int PADDING = UiUtils.dpToPx(getContext(), 6);

		ClickableLinelayout container = new ClickableLinelayout(getContext(), menuNormalColor, menuPressedColor);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(VERTICAL);
		container.setOnClickListener(this);

		// For example, a 1080-pixel-wide screen gives 326 * 1080 / 2048 = 171 px.
		int ICON_SIZE = 326 * screenWidth / 2048;

		ImageView icon = new ImageView(getContext());
		// The drawable is loaded at ICON_SIZE, so the bitmap matches the icon's layout params.
		UiUtils.setBackgroundCompat(icon, UiUtils.loadScaledAssetDrawable(getContext(), "res/smartfren_haier/Personal change small.png", ICON_SIZE, ICON_SIZE));
		LayoutParams iconParam = new LayoutParams(ICON_SIZE, ICON_SIZE);
		icon.setLayoutParams(iconParam);
		container.addView(icon);

		// This label is created without any text.
		personalLabel = new TextView(getContext());
		styleLabel(personalLabel);
		container.addView(personalLabel);
		return container;
	}

	private ClickableLinelayout createStatusButton() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int PADDING = UiUtils.dpToPx(getContext(), 6);
		
		int ICON_SIZE = 326 * screenWidth / 2048;
		
		ClickableLinelayout container = new ClickableLinelayout(getContext(), statusNormalColor, pressedColor);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(VERTICAL);
		container.setOnClickListener(this);


		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadScaledAssetDrawable(getContext(), "res/smartfren_haier/status.png", ICON_SIZE, ICON_SIZE));
		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		container.addView(icon);

		TextView label = new TextView(getContext());
		label.setText("STATUS");
		styleLabel(label);
		container.addView(label);

		// The label is empty and GONE, so it takes no space until it is made visible.
		statusValueLabel = new TextView(getContext());
		statusValueLabel.setText("");
		styleLabel(statusValueLabel);
		container.addView(statusValueLabel);
		statusValueLabel.setVisibility(View.GONE);
		return container;
	}

	private void buildLeftColumn(LinearLayout parent) {

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int PADDING = UiUtils.dpToPx(getContext(), 6);
		leftColumn = new LinearLayout(getContext());
		leftColumn.setOrientation(VERTICAL);
		// A width of 0 with weight 0.5 in both columns splits the width equally after margins.
		LayoutParams columnParam = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
		columnParam.setMargins(PADDING, PADDING, PADDING / 3, PADDING);
		leftColumn.setLayoutParams(columnParam);
		personalButton = createPersonalButton();
		// With a 1080 px screen and PADDING of 18, this gives (1080 - 54) / 2 = 513, and the
		// height is 513 * 2 / 3 = 342.
		int BUTTON_WIDTH = (screenWidth - PADDING * 3) / 2;
		int BUTTON_HEIGHT = BUTTON_WIDTH * 2 / 3;
		int LINE_HEIGHT = (screenHeight - PADDING * 4 - BUTTON_HEIGHT) / 2;

		// The personal tile has a fixed height; the tiles below it share whatever height is left.
		personalButton.setLayoutParams(new LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT));
		leftColumn.addView(personalButton);
		// spacer between buttons
		OccupyView spacer = new OccupyView(getContext());
		spacer.setLayoutParams(new LayoutParams(BUTTON_WIDTH, PADDING));
		leftColumn.addView(spacer);

		int ICON_SIZE = 326 * screenWidth / 2048;

		statusButton = createStatusButton();
		// A height of 0 with weight 0.5 here and on the connection tile makes both split the
		// leftover column height equally.
		statusButton.setLayoutParams(new LayoutParams(BUTTON_WIDTH, 0, 0.5f));
		leftColumn.addView(statusButton);
		// A second spacer separates the status and connection tiles.
		OccupyView hlHack2 = new OccupyView(getContext());
		hlHack2.setLayoutParams(new LayoutParams(BUTTON_WIDTH, PADDING));
		leftColumn.addView(hlHack2);

		connectionButton = createConnectionButton();
		connectionButton.setLayoutParams(new LayoutParams(BUTTON_WIDTH, 0, 0.5f));

		leftColumn.addView(connectionButton);

		parent.addView(leftColumn);

	}

	ClickableLinelayout createConnectionButton() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int ICON_SIZE = 326 * screenWidth / 2048;
		int PADDING = UiUtils.dpToPx(getContext(), 6);
		ClickableLinelayout container = new ClickableLinelayout(getContext(), connectionNormalColor, pressedColor);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(VERTICAL);
		container.setOnClickListener(this);

		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadScaledAssetDrawable(getContext(), "res/smartfren_haier/connection.png", ICON_SIZE, ICON_SIZE));
		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		container.addView(icon);

		TextView label = new TextView(getContext());
		label.setText("CONNECTION");
		styleLabel(label);
		container.addView(label);

		connectionStateLabel = new TextView(getContext());
		connectionStateLabel.setText("");
		styleLabel(connectionStateLabel);
		container.addView(connectionStateLabel);

		connectionTypeLabel = new TextView(getContext());
		connectionTypeLabel.setText("");
		styleLabel(connectionTypeLabel);
		container.addView(connectionTypeLabel);
		// Both value labels start hidden, so only the icon and the "CONNECTION" caption take
		// space.
		connectionStateLabel.setVisibility(View.GONE);
		connectionTypeLabel.setVisibility(View.GONE);

		return container;
	}

	ClickableLinelayout createWifiDiskButton() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int ICON_SIZE = 326 * screenWidth / 2048;
		int PADDING = UiUtils.dpToPx(getContext(), 6);
		ClickableLinelayout container = new ClickableLinelayout(getContext(), wifiDiskNormalColor, wifiDiskPressedColor);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(VERTICAL);
		container.setOnClickListener(this);

		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadScaledAssetDrawable(getContext(), "res/smartfren_haier/wifi_disk chang.png", ICON_SIZE, ICON_SIZE));
		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		container.addView(icon);

		wifiDiskLabel = new TextView(getContext());

		wifiDiskLabel.setText("WIFI DISK");

		styleLabel(wifiDiskLabel);
		container.addView(wifiDiskLabel);

		return container;
	}

	private void buildRightColumn(LinearLayout parent) {

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int PADDING = UiUtils.dpToPx(getContext(), 6);

		int ICON_SIZE = 326 * screenWidth / 2048;

		rightColumn = new LinearLayout(getContext());
		rightColumn.setOrientation(VERTICAL);
		LayoutParams columnParam = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
		// The inner margin here is PADDING / 2, while the left column's inner margin is PADDING /
		// 3; with PADDING 18 that is 9 px and 6 px.
		columnParam.setMargins(PADDING / 2, PADDING, PADDING, PADDING);
		rightColumn.setLayoutParams(columnParam);

		wifiDiskButton = createWifiDiskButton();
		int BUTTON_WIDTH = (screenWidth - PADDING * 3) / 2;
		// This tile is square, BUTTON_WIDTH on each side, unlike the 2:3 personal tile.
		wifiDiskButton.setLayoutParams(new LayoutParams(BUTTON_WIDTH, BUTTON_WIDTH));
		rightColumn.addView(wifiDiskButton);
		// spacer between buttons
		OccupyView spacer = new OccupyView(getContext());
		spacer.setLayoutParams(new LayoutParams(BUTTON_WIDTH, PADDING));
		rightColumn.addView(spacer);

		settingButton = createSettingButton();
		// A height of 0 with weight 1 gives this tile all the column height below the wifi disk
		// tile and spacer. On a short screen that leftover can be zero.
		settingButton.setLayoutParams(new LayoutParams(BUTTON_WIDTH, 0, 1f));
		rightColumn.addView(settingButton);

		parent.addView(rightColumn);

	}

	private ClickableLinelayout createSettingButton() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int PADDING = UiUtils.dpToPx(getContext(), 6);

		int ICON_SIZE = 326 * screenWidth / 2048;
		ClickableLinelayout container = new ClickableLinelayout(getContext(), menuNormalColor, menuPressedColor);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(VERTICAL);
		container.setOnClickListener(this);

		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon, UiUtils.loadScaledAssetDrawable(getContext(), "res/smartfren_haier/setting.png", ICON_SIZE, ICON_SIZE));

		icon.setLayoutParams(new LayoutParams(ICON_SIZE, ICON_SIZE));
		container.addView(icon);
		settingLabel = new TextView(getContext());

		settingLabel.setText("SETTING");

		styleLabel(settingLabel);
		container.addView(settingLabel);
		return container;
	}

}
