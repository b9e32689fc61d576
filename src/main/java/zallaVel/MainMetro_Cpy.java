/*
 * Builds a two-column dashboard of colored tiles and sends taps on them to the hosting
 * MetroMainAct. The constructor may first swap the shared static palette, then initLayout builds
 * the left column (user, connection, status, about) and the right column (wifi disk, fota,
 * settings). Each tile builder creates a ClickableLinelayout with this view as its click listener,
 * and the tiles and some of their labels are kept in fields. onClick finds the tapped tile by
 * reference against those fields, and setLoginStatus later relabels the user tile. Because the
 * palette fields are static, a brand switch changes colors for every later instance in the process
 * too.
 */
package zallaVel;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class MainMetro_Cpy extends LinearLayout implements android.view.View.OnClickListener {
   /**
    * The first six entries alternate disconnected and connected for static IP, DHCP client and
    * PPPoE, and the last four are modem stages; CONNECTION_TYPES names those four kinds in the
    * same order.
    */
   public static final String[] CONNECTION_STATES = {
      "static ip disconnected", "static ip connected", "dhcp client disconnected", "dhcp client connected", "pppoe disconnected", "pppoe connected", "modem initializing",
      "modem dialing", "modem disconnected", "modem connected"
   };
   public static final String[] CONNECTION_TYPES = new String[]{"Static IP", "DHCP Client", "PPPoE", "Mobile Network"};
   public static final String[] SWITCH_STATES = new String[]{"Off", "On", "Not exist"};
   /**
    * Tile colors are packed ARGB ints, passed to each ClickableLinelayout as its normal and
    * pressed color. They are static and mutable, so applyHaierColors overwrites them for the whole
    * process, and only tiles built after that pick up the change.
    */
   public static int wifiDiskColor = -685251;
   public static int wifiDiskPressedColor = -6597085;
   public static int connectionColor = -13877939;
   public static int tilePressedColor = -14932174;
   public static int statusColor = -8355964;
   public static int spareColor = -10658465;
   public static int accentColor = -3988689;
   public static int accentPressedColor = -6085586;
   public static int fotaColor = -820417;
   public static int fotaPressedColor = -566772;
   public static int aboutColor = -11226032;
   public static int aboutPressedColor = -13130446;
   /**
    * These references let onClick match the tapped view and let label text be changed after
    * construction.
    */
   TextView fotaText;
   LinearLayout leftColumn;
   LinearLayout rightColumn;
   ClickableLinelayout userTile;
   TextView loginText;
   ClickableLinelayout statusTile;
   TextView hiddenText;
   TextView connectionHiddenText;
   ClickableLinelayout connectionTile;
   TextView connectionSubText;
   ClickableLinelayout wifiDiskTile;
   TextView wifiDiskText;
   ClickableLinelayout settingTile;
   TextView settingText;
   ClickableLinelayout aboutTile;
   ClickableLinelayout fotaTile;
   /**
    * 255 matches neither 0 nor 1, the values the boolean overload passes, so the first such
    * setLoginStatus call always writes the label.
    */
   int loginStatus = 255;

   public MainMetro_Cpy(Context cont) {
      super(cont);
      // The brand check must run before initLayout, because each tile reads the static colors at
      // the moment it is constructed.
      if (BaseTheme.brand == BaseTheme.Brand.COMMON1_HAIER_SMART) {
         this.applyHaierColors();
      }

      this.initLayout();
      // Allows this view to take focus while the device is in touch mode.
      this.setFocusableInTouchMode(true);
   }

   /**
    * Any nonzero status shows the logout label and zero shows the login label. Text is written
    * only on a change: calling with 1 and then 1 again updates the label once. loginText is
    * created in the constructor, so this is valid on any constructed instance.
    */
   public void setLoginStatus(int status) {
      if (this.loginStatus != status) {
         if (status != 0) {
            this.loginText.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_userlogout));
         } else {
            this.loginText.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_userlogin));
         }

         this.loginStatus = status;
      }
   }

   /**
    * Maps true to 1 and false to 0, so both overloads share the same change check and label
    * choice.
    */
   public void setLoginStatus(boolean status) {
      this.setLoginStatus(status ? 1 : 0);
   }

   /**
    * Replaces eight of the twelve palette colors; the fota and about colors keep their defaults.
    */
   private void applyHaierColors() {
      wifiDiskColor = -11436662;
      wifiDiskPressedColor = -12555654;
      connectionColor = -16746133;
      tilePressedColor = -16750500;
      statusColor = -10449541;
      spareColor = -11502486;
      accentColor = -13070790;
      accentPressedColor = -14189526;
   }

   private void initLayout() {
      // Fills the parent in both directions (-1 is MATCH_PARENT) and lays the columns side by side
      // (orientation 0 is horizontal). The left column is added first, so it sits on the left.
      this.setLayoutParams(new LayoutParams(-1, -1));
      this.setOrientation(0);
      this.buildLeftColumn(this);
      this.buildRightColumn(this);
   }

   /**
    * Every tile label passes through here: white text (-1), centered (gravity 17), and a size of
    * 12 scaled by MetroMainAct.getScaleHeight, so labels track screen height.
    */
   private void styleText(TextView tv) {
      tv.setTextColor(-1);
      tv.setTextSize(12.0F * MetroMainAct.getScaleHeight(this.getContext()));
      tv.setGravity(17);
   }

   private ClickableLinelayout buildUserTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), accentColor, accentPressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      // The integer division runs before the float scale is applied. For example, with a width of
      // 1080: 1080 * 326 = 352080, / 2048 = 171, times a scale of 1.0 gives a 171 px square icon.
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.usr.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      this.loginText = new TextView(this.getContext());
      this.styleText(this.loginText);
      tile.addView(this.loginText);
      return tile;
   }

   private ClickableLinelayout buildStatusTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), statusColor, tilePressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.status.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      TextView label = new TextView(this.getContext());
      label.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_status));
      this.styleText(label);
      tile.addView(label);
      // The extra label is added with no text and set to GONE, so it takes no space in the tile
      // until it is made visible.
      this.hiddenText = new TextView(this.getContext());
      this.hiddenText.setText("");
      this.styleText(this.hiddenText);
      tile.addView(this.hiddenText);
      this.hiddenText.setVisibility(8);
      return tile;
   }

   private ClickableLinelayout buildAboutTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), aboutColor, aboutPressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.about.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      TextView label = new TextView(this.getContext());
      label.setText(NetworkConfig.getStringRes(this.getContext(), R.string.about));
      this.styleText(label);
      tile.addView(label);
      // This assigns the shared hiddenText field again. Because buildAboutTile runs after
      // buildStatusTile, the field ends up referring to the about tile's label.
      this.hiddenText = new TextView(this.getContext());
      this.hiddenText.setText("");
      this.styleText(this.hiddenText);
      tile.addView(this.hiddenText);
      this.hiddenText.setVisibility(8);
      return tile;
   }

   private void buildLeftColumn(LinearLayout parent) {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      // Sizing here assumes two thirds of the screen width. The tile widths below come from that
      // figure, not from the column's final weighted width.
      int parentWidth = dm.widthPixels * 2 / 3;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      int iconPx = parentWidth * 326 / 2048;
      this.leftColumn = new LinearLayout(this.getContext());
      this.leftColumn.setOrientation(1);
      // Zero width with weight 0.5 in both columns splits the row equally. The 6 dp outer margins
      // and the 3 dp inner margin on each side leave a 6 dp gap between the columns.
      LayoutParams colLp = new LayoutParams(0, -1, 0.5F);
      colLp.setMargins(padPx, padPx, UiUtils.dpToPx(this.getContext(), 3.0F), padPx);
      this.leftColumn.setLayoutParams(colLp);
      ClickableLinelayout userTile = this.buildUserTile();
      this.userTile = userTile;
      // For example, parentWidth 720 with padPx 18 gives (720 - 54) / 2 = 333. The height
      // expression then gives 333 * 2 = 666, / 3 = 222, * 3 = 666, / 2 = 333. Integer steps can
      // drop a pixel: a width of 100 yields a height of 99.
      int smallTileW = (parentWidth - 3 * padPx) / 2;
      int smallTileH = smallTileW * 2 / 3 * 3 / 2;
      int tileY = (parentHeight - 4 * padPx - smallTileH) / 2;
      // Only the user tile gets a fixed height. The three weighted tiles below share whatever
      // height is left after it and the padPx spacers.
      userTile.setLayoutParams(new LayoutParams(smallTileW, smallTileH));
      this.leftColumn.addView(userTile);
      OccupyView spacer1 = new OccupyView(this.getContext());
      spacer1.setLayoutParams(new LayoutParams(smallTileW, padPx));
      this.leftColumn.addView(spacer1);
      ClickableLinelayout connTile = this.buildConnectionTile();
      this.connectionTile = connTile;
      // Zero height with equal weights gives the connection, status and about tiles equal shares
      // of the leftover column height.
      connTile.setLayoutParams(new LayoutParams(smallTileW, 0, 0.5F));
      this.leftColumn.addView(connTile);
      OccupyView spacer2 = new OccupyView(this.getContext());
      spacer2.setLayoutParams(new LayoutParams(smallTileW, padPx));
      this.leftColumn.addView(spacer2);
      ClickableLinelayout statusTile = this.buildStatusTile();
      this.statusTile = statusTile;
      statusTile.setLayoutParams(new LayoutParams(smallTileW, 0, 0.5F));
      this.leftColumn.addView(statusTile);
      OccupyView spacer3 = new OccupyView(this.getContext());
      spacer3.setLayoutParams(new LayoutParams(smallTileW, padPx));
      this.leftColumn.addView(spacer3);
      this.aboutTile = this.buildAboutTile();
      this.aboutTile.setLayoutParams(new LayoutParams(smallTileW, 0, 0.5F));
      this.leftColumn.addView(this.aboutTile);
      parent.addView(this.leftColumn);
   }

   ClickableLinelayout buildConnectionTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      // Shares tilePressedColor with the status tile as its pressed color.
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), connectionColor, tilePressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.conn.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      TextView label = new TextView(this.getContext());
      label.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_connection));
      this.styleText(label);
      tile.addView(label);
      this.connectionHiddenText = new TextView(this.getContext());
      this.connectionHiddenText.setText("");
      this.styleText(this.connectionHiddenText);
      tile.addView(this.connectionHiddenText);
      this.connectionSubText = new TextView(this.getContext());
      this.connectionSubText.setText("");
      this.styleText(this.connectionSubText);
      tile.addView(this.connectionSubText);
      // Both extra lines start with no text and GONE, so the tile shows only its icon and label
      // until they are filled and made visible.
      this.connectionHiddenText.setVisibility(8);
      this.connectionSubText.setVisibility(8);
      return tile;
   }

   ClickableLinelayout buildWifiDiskTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), wifiDiskColor, wifiDiskPressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.wifidisk.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      this.wifiDiskText = new TextView(this.getContext());
      this.wifiDiskText.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_wifidisk));
      this.styleText(this.wifiDiskText);
      tile.addView(this.wifiDiskText);
      return tile;
   }

   private void buildRightColumn(LinearLayout parent) {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels * 2 / 3;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      int iconPx = parentWidth * 326 / 2048;
      this.rightColumn = new LinearLayout(this.getContext());
      this.rightColumn.setOrientation(1);
      LayoutParams colLp = new LayoutParams(0, -1, 0.5F);
      colLp.setMargins(UiUtils.dpToPx(this.getContext(), 3.0F), padPx, padPx, padPx);
      this.rightColumn.setLayoutParams(colLp);
      ClickableLinelayout wifiDiskTile = this.buildWifiDiskTile();
      this.wifiDiskTile = wifiDiskTile;
      // tileH is 1.5 times the width, e.g. 333 * 3 / 2 = 499. Both the wifi disk and fota tiles
      // use it as a fixed height.
      int smallTileW = (parentWidth - 3 * padPx) / 2;
      int tileH = smallTileW * 3 / 2;
      wifiDiskTile.setLayoutParams(new LayoutParams(smallTileW, tileH));
      this.rightColumn.addView(wifiDiskTile);
      OccupyView spacer1 = new OccupyView(this.getContext());
      spacer1.setLayoutParams(new LayoutParams(smallTileW, padPx));
      this.rightColumn.addView(spacer1);
      this.fotaTile = this.buildFotaTile();
      // The fota tile spans the full column width (-1), while the wifi disk tile above stays at
      // smallTileW.
      this.fotaTile.setLayoutParams(new LayoutParams(-1, tileH));
      this.rightColumn.addView(this.fotaTile);
      OccupyView spacer2 = new OccupyView(this.getContext());
      spacer2.setLayoutParams(new LayoutParams(smallTileW, padPx));
      this.rightColumn.addView(spacer2);
      ClickableLinelayout settingTile = this.buildSettingTile();
      this.settingTile = settingTile;
      // As the only weighted child in the right column, the settings tile takes all height left
      // after the two fixed tiles and the spacers.
      settingTile.setLayoutParams(new LayoutParams(-1, 0, 0.5F));
      this.rightColumn.addView(settingTile);
      parent.addView(this.rightColumn);
   }

   private ClickableLinelayout buildSettingTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), accentColor, accentPressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.setting.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      this.settingText = new TextView(this.getContext());
      this.settingText.setText(NetworkConfig.getStringRes(this.getContext(), R.string.leftmenu_setting));
      this.styleText(this.settingText);
      tile.addView(this.settingText);
      return tile;
   }

   private ClickableLinelayout buildFotaTile() {
      DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
      int parentWidth = dm.widthPixels;
      int parentHeight = dm.heightPixels;
      int padPx = UiUtils.dpToPx(this.getContext(), 6.0F);
      int iconPx = (int)(parentWidth * 326 / 2048 * MetroMainAct.getUiScale());
      ClickableLinelayout tile = new ClickableLinelayout(this.getContext(), fotaColor, fotaPressedColor);
      tile.setGravity(17);
      tile.setOrientation(1);
      tile.setOnClickListener(this);
      ImageView iconView = new ImageView(this.getContext());
      MenuIcons.setMenuIcon(iconView, MenuIcons.MenuItem.fota.ordinal());
      iconView.setLayoutParams(new LayoutParams(iconPx, iconPx));
      tile.addView(iconView);
      this.fotaText = new TextView(this.getContext());
      this.fotaText.setText(NetworkConfig.getStringRes(this.getContext(), R.string.fota));
      this.styleText(this.fotaText);
      tile.addView(this.fotaText);
      return tile;
   }

   /**
    * Each tile opens what its label says through the dashboard's own actions; the context must be
    * the MetroMainAct that hosts this view.
    */
   @Override
   public void onClick(View v) {
      MetroMainAct act = (MetroMainAct)this.getContext();
      // Tiles are matched by reference, so these fields must hold the same objects that were added
      // to the columns. A view that matches none of them is ignored.
      if (v == this.userTile) {
         act.onMenuAction(60);
      } else if (v == this.connectionTile) {
         act.openMobileSetup();
      } else if (v == this.statusTile) {
         act.openStatus();
      } else if (v == this.wifiDiskTile) {
         act.openFileManager();
      } else if (v == this.aboutTile) {
         act.onQuickItemClick(0, QuickAccessLayout.ItemType.about.ordinal());
      } else if (v == this.fotaTile) {
         act.onQuickItemClick(0, QuickAccessLayout.ItemType.fota.ordinal());
      } else if (v == this.settingTile) {
         // Opens CommonActivity with the CONTENT extra set to the settings content ordinal,
         // started through the theme's animated transition.
         Intent intent = new Intent(act, CommonActivity.class);
         intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SETTING.ordinal());
         BaseTheme.getInstance().startWithAnim(act, intent);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return true;
   }
}
