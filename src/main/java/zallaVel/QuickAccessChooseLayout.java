/*
 * Builds a two-by-two grid of clickable tiles for choosing which quick-access slot to fill on a
 * given page. The constructor first sizes the label text from the screen width and then builds the
 * left and right columns. Each tile builder appends a QuickAccessItem to slots, so indices 0 to 3
 * follow creation order: left-top, left-bottom, right-top, right-bottom. It then applies the types
 * stored in preferences to those items. A tap maps the tile to its slot index and, after a
 * confirmation when the slot is not Default, asks the metro activity to update that slot for
 * pageIndex and runs the refresh callback.
 */
package zallaVel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;

/**
 * The view itself is horizontal, and its only direct children are the two column layouts added by
 * initLayout.
 */
public class QuickAccessChooseLayout extends LinearLayout implements View.OnClickListener {
    LinearLayout rightColumn;
    LinearLayout leftColumn;
    ClickableLinelayout leftTopItem;
    ClickableLinelayout leftBottomItem;
    ImageView leftBottomIcon;
    TextView leftBottomLabel;
    TextView leftBottomValue;
    ImageView leftTopIcon;
    TextView leftTopLabel;
    TextView leftTopValue;
    TextView rightTopValue;
    TextView rightTopLabel;
    ImageView rightTopIcon;
    TextView rightBottomValue;
    TextView rightBottomLabel;
    ImageView rightBottomIcon;
    ClickableLinelayout rightTopItem;
    ClickableLinelayout rightBottomItem;
    /**
     * Label text size, passed to TextView.setTextSize and so read as sp; 12 is only the starting
     * size handed to computeItemCount, which overwrites it before any label is styled.
     */
    int gridSize=12;
    /**
     * Filled by the four create*Item methods in call order, so index i matches the tile that
     * onClick checks; the capacity of 4 only presizes the list.
     */
    ArrayList<QuickAccessLayout.QuickAccessItem> slots=new ArrayList<>(4);
    /**
     * Run after every slot update, either directly or from the dialog's confirm button.
     */
    Runnable refreshCallback;
    /**
     * Passed unchanged to updateQuickAccessItem together with the chosen slot index.
     */
    int pageIndex;
    public QuickAccessChooseLayout(Context context,int pageIndex,Runnable callback) {
        super(context);
        this.refreshCallback=callback;
        this.pageIndex=pageIndex;
        // Must run before initLayout because styleLabel reads gridSize as each label is created;
        // loadSlots comes last because it reads slots 0 to 3, which exist only once both columns
        // are built.
        computeItemCount();
        initLayout();
        loadSlots();
    }

    /**
     * Builds the lower right tile, the fourth builder to run, so its item is slot 3. It stacks a
     * blank styled text view, a square icon, a title and a subtitle vertically and centered. Icon
     * side example: on a 1080 px wide screen, 1080*326/2048 = 171 px after integer truncation.
     */
    private ClickableLinelayout createRightBottomItem(){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        // Uses the same accent colors as the upper left tile.
        ClickableLinelayout rs=new ClickableLinelayout(getContext(),MainMetro_Cpy.accentColor,MainMetro_Cpy.accentPressedColor);
        rs.setGravity(Gravity.CENTER);
        rs.setOrientation(LinearLayout.VERTICAL);
        rs.setOnClickListener(QuickAccessChooseLayout.this);
        // Left empty but styled like the labels, it pads the tile with one text line above the
        // icon.
        TextView holder=new TextView(this.getContext());
        this.styleLabel(holder);
        rs.addView(holder);
        int imageSize=screenWidth*326/2048;
        this.rightBottomIcon=new ImageView(this.getContext());
        LinearLayout.LayoutParams sunLp=new LinearLayout.LayoutParams(imageSize,imageSize);
        this.rightBottomIcon.setLayoutParams(sunLp);
        rs.addView(rightBottomIcon);
        this.rightBottomLabel=new TextView(this.getContext());
        this.styleLabel(this.rightBottomLabel);
        rs.addView(this.rightBottomLabel);
        this.rightBottomValue=new TextView(this.getContext());
        this.styleLabel(this.rightBottomValue);
        rs.addView(this.rightBottomValue);
        // Registers the tile's three content views so applyType on slot 3 can fill them.
        QuickAccessLayout.QuickAccessItem it=new QuickAccessLayout.QuickAccessItem();
        it.titleView=this.rightBottomLabel;
        it.subtitleView=this.rightBottomValue;
        it.iconView=this.rightBottomIcon;
        slots.add(it);
        return rs;

    }
    /**
     * Shows a confirm/cancel dialog with the replace warning; only the confirm button runs onOk,
     * and the cancel listener is empty, so cancelling leaves the slot as it was.
     */
    private void priAlert(DialogInterface.OnClickListener onOk){
        android.app.AlertDialog al=new android.app.AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.confirm,onOk)
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        al.setMessage(NetworkConfig.getStringRes(this.getContext(), R.string.shortcutreplacewarning));

        al.show();
    }
    @Override
    public void onClick(View v) {
        // The application context is cast to App to reach the metro activity; ma is final so the
        // dialog listeners below can capture it.
        App ap = (App) getContext().getApplicationContext();
        final MetroMainAct ma=ap.getMetroActivity();
        if(v==leftTopItem){
            // Slot 0 is the left-top tile because createLeftTopItem is the first builder to add to
            // slots.
            if(this.slots.get(0).itemType== QuickAccessLayout.ItemType.Default.ordinal()){
                ma.updateQuickAccessItem(0,pageIndex);
                refreshCallback.run();
            }
            else {
                priAlert(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ma.updateQuickAccessItem(0,pageIndex);
                        refreshCallback.run();
                    }
                });
            }

        }
        else if(v==leftBottomItem){
            if(this.slots.get(1).itemType== QuickAccessLayout.ItemType.Default.ordinal()){
                ma.updateQuickAccessItem(1,pageIndex);
                refreshCallback.run();
            }
            else {
                priAlert(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ma.updateQuickAccessItem(1,pageIndex);
                        refreshCallback.run();
                    }
                });
            }

        }
        else if(v==rightTopItem){
            // The right column's tiles map to 2 and 3 because addRightColumn runs after
            // addLeftColumn in initLayout.
            if(this.slots.get(2).itemType== QuickAccessLayout.ItemType.Default.ordinal()){
                ma.updateQuickAccessItem(2,pageIndex);
                refreshCallback.run();
            }
            else {
                priAlert(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ma.updateQuickAccessItem(2,pageIndex);
                        refreshCallback.run();
                    }
                });
            }
        }
        else if(v==rightBottomItem){
            if(this.slots.get(3).itemType== QuickAccessLayout.ItemType.Default.ordinal()){
                ma.updateQuickAccessItem(3,pageIndex);
                refreshCallback.run();
            }
            else {
                priAlert(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ma.updateQuickAccessItem(3,pageIndex);
                        refreshCallback.run();
                    }
                });
            }
        }
    }

    /**
     * Builds the upper right tile in the wifi-disk colors; it is the third builder to run, so its
     * item is slot 2. Its child order and icon size match the other tiles.
     */
    private ClickableLinelayout createRightTopItem(){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        ClickableLinelayout rs=new ClickableLinelayout(getContext(),MainMetro_Cpy.wifiDiskColor,MainMetro_Cpy.wifiDiskPressedColor);
        rs.setGravity(Gravity.CENTER);
        rs.setOrientation(LinearLayout.VERTICAL);

        rs.setOnClickListener(QuickAccessChooseLayout.this);
        TextView holder=new TextView(this.getContext());
        this.styleLabel(holder);
        rs.addView(holder);
        int imageSize=screenWidth*326/2048;
        this.rightTopIcon=new ImageView(this.getContext());
        LinearLayout.LayoutParams sunLp=new LinearLayout.LayoutParams(imageSize,imageSize);
        this.rightTopIcon.setLayoutParams(sunLp);
        rs.addView(rightTopIcon);
        this.rightTopLabel=new TextView(this.getContext());
        this.styleLabel(this.rightTopLabel);
        rs.addView(this.rightTopLabel);
        this.rightTopValue=new TextView(this.getContext());
        this.styleLabel(this.rightTopValue);
        rs.addView(this.rightTopValue);
        QuickAccessLayout.QuickAccessItem inf=new QuickAccessLayout.QuickAccessItem();
        inf.titleView=this.rightTopLabel;
        inf.subtitleView=this.rightTopValue;
        inf.iconView=this.rightTopIcon;
        slots.add(inf);
        return rs;

    }
    /**
     * Builds the lower left tile in the status color with tilePressedColor; it is the second
     * builder to run, so its item is slot 1.
     */
    private ClickableLinelayout createLeftBottomItem(){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        ClickableLinelayout rs=new ClickableLinelayout(getContext(),MainMetro_Cpy.statusColor,MainMetro_Cpy.tilePressedColor);
        rs.setGravity(Gravity.CENTER);
        rs.setOrientation(LinearLayout.VERTICAL);
        rs.setOnClickListener(QuickAccessChooseLayout.this);
        TextView holder=new TextView(this.getContext());
        this.styleLabel(holder);
        rs.addView(holder);
        int imageSize=screenWidth*326/2048;
        this.leftBottomIcon=new ImageView(this.getContext());
        LinearLayout.LayoutParams sunLp=new LinearLayout.LayoutParams(imageSize,imageSize);
        this.leftBottomIcon.setLayoutParams(sunLp);
        rs.addView(leftBottomIcon);
        this.leftBottomLabel=new TextView(this.getContext());
        this.styleLabel(this.leftBottomLabel);
        rs.addView(this.leftBottomLabel);
        this.leftBottomValue=new TextView(this.getContext());
        this.styleLabel(this.leftBottomValue);
        rs.addView(this.leftBottomValue);
        QuickAccessLayout.QuickAccessItem it=new QuickAccessLayout.QuickAccessItem();
        it.titleView=this.leftBottomLabel;
        it.subtitleView=this.leftBottomValue;
        it.iconView=this.leftBottomIcon;
        slots.add(it);
        return rs;

    }
    /**
     * Builds the upper left tile and runs first, so its item is slot 0. It computes the icon size
     * before adding the blank line, but the resulting child order is the same as in the other
     * tiles.
     */
    private ClickableLinelayout createLeftTopItem(){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        ClickableLinelayout rs=new ClickableLinelayout(getContext(),MainMetro_Cpy.accentColor,MainMetro_Cpy.accentPressedColor);
        rs.setGravity(Gravity.CENTER);
        rs.setOrientation(LinearLayout.VERTICAL);
        rs.setOnClickListener(QuickAccessChooseLayout.this);
        int imageSize=screenWidth*326/2048;
        TextView holder=new TextView(this.getContext());
        this.styleLabel(holder);
        rs.addView(holder);
        this.leftTopIcon=new ImageView(this.getContext());
        LinearLayout.LayoutParams sunLp=new LinearLayout.LayoutParams(imageSize,imageSize);
        this.leftTopIcon.setLayoutParams(sunLp);
        rs.addView(leftTopIcon);
        this.leftTopLabel=new TextView(this.getContext());
        this.styleLabel(this.leftTopLabel);
        rs.addView(this.leftTopLabel);
        this.leftTopValue=new TextView(this.getContext());
        this.styleLabel(this.leftTopValue);
        rs.addView(this.leftTopValue);
        QuickAccessLayout.QuickAccessItem it=new QuickAccessLayout.QuickAccessItem();
        it.titleView=this.leftTopLabel;
        it.subtitleView=this.leftTopValue;
        it.iconView=this.leftTopIcon;
        slots.add(it);
        return rs;
    }
    /**
     * Applied to every text view in a tile, the blank one included, so all share white, centered
     * text at gridSize.
     */
    private void styleLabel(TextView tv){
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(this.gridSize);
        tv.setGravity(Gravity.CENTER);
    }
    /**
     * Adds a vertical column that takes half the parent's width (width 0, weight 0.5) and holds
     * the upper and lower right tiles around a 6 dp spacer. Its 3 dp inner left margin plus the
     * left column's 3 dp inner right margin gives a 6 dp gap between columns, matching the outer
     * margins and the vertical spacer.
     */
    private void addRightColumn(LinearLayout parent){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int width=dm.widthPixels*2/3;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        int imageSize=width*326/2048;
        this.rightColumn=new LinearLayout(this.getContext());
        this.rightColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p=new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        int r=UiUtils.dpToPx(getContext(), 3);
        p.setMargins(r,wh,wh,wh);
        this.rightColumn.setLayoutParams(p);
        ClickableLinelayout upper=this.createRightTopItem();
        this.rightTopItem=upper;
        // Height 0 with weight 0.5 on both tiles lets them split equally the column height left
        // after the spacer.
        LayoutParams p_us=new LayoutParams(LayoutParams.MATCH_PARENT,0,0.5f);
        upper.setLayoutParams(p_us);
        this.rightColumn.addView(upper);
        // Fixed 6 dp high, the same as the outer margins.
        OccupyView occupant=new OccupyView(this.getContext());
        occupant.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,wh));
        this.rightColumn.addView(occupant);
        ClickableLinelayout lower=this.createRightBottomItem();
        this.rightBottomItem=lower;
        LayoutParams p3=new LayoutParams(LayoutParams.MATCH_PARENT,0,0.5f);
        lower.setLayoutParams(p3);
        this.rightColumn.addView(lower);
        parent.addView(this.rightColumn);

    }
    /**
     * Mirror of addRightColumn for the left side: 6 dp margins on the left, top and bottom, and 3
     * dp on the inner edge. It must run first so its tiles take slot indices 0 and 1.
     */
    private void addLeftColumn(LinearLayout parent){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        int screenHeight=dm.heightPixels;
        int wh= UiUtils.dpToPx(getContext(), 6);
        this.leftColumn=new LinearLayout(this.getContext());
        this.leftColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p=new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        int remain=UiUtils.dpToPx(getContext(), 3);
        p.setMargins(wh,wh,remain,wh);
        this.leftColumn.setLayoutParams(p);
        ClickableLinelayout upper=this.createLeftTopItem();
        this.leftTopItem=upper;
        LayoutParams p_us=new LayoutParams(LayoutParams.MATCH_PARENT,0,0.5f);
        upper.setLayoutParams(p_us);
        this.leftColumn.addView(upper);
        OccupyView occupant=new OccupyView(this.getContext());
        occupant.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,wh));
        this.leftColumn.addView(occupant);
        int imageSize=screenWidth*326/2048;
       ClickableLinelayout lower=this.createLeftBottomItem();
        this.leftBottomItem=lower;
        LayoutParams p3=new LayoutParams(LayoutParams.MATCH_PARENT,0,0.5f);
        lower.setLayoutParams(p3);
        this.leftColumn.addView(lower);
        parent.addView(this.leftColumn);
    }
    /**
     * The left column must be added before the right one; this places it on the left and also
     * fixes the slot order that onClick and loadSlots rely on.
     */
    private void initLayout(){
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.addLeftColumn(this);
        this.addRightColumn(this);

    }
    /**
     * Reads one int per slot from the private "quick_access" preferences under keys quick_0_v1 to
     * quick_3_v1, and passes each to applyType on the matching item. A missing key falls back to
     * the Default ordinal, so a slot that was never stored shows as Default. The method is public
     * and can be called again to reread the preferences, but it needs slots already filled by
     * initLayout.
     */
    public void loadSlots(){
        SharedPreferences pre=this.getContext().getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        int t0=pre.getInt("quick_0_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int t1=pre.getInt("quick_1_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int t2=pre.getInt("quick_2_v1", QuickAccessLayout.ItemType.Default.ordinal());
        int t3=pre.getInt("quick_3_v1", QuickAccessLayout.ItemType.Default.ordinal());
        this.slots.get(0).applyType(t0);
        this.slots.get(1).applyType(t1);
        this.slots.get(2).applyType(t2);
        this.slots.get(3).applyType(t3);
    }
    // fits the label text size to the available screen width
    private void computeItemCount(){
        DisplayMetrics dm=this.getContext().getResources().getDisplayMetrics();
        int screenWidth=dm.widthPixels;
        // The 18 dp subtracted equals both columns' horizontal margins added up: 6 + 3 + 3 + 6.
        screenWidth=screenWidth-UiUtils.dpToPx(getContext(),18);
        // The current gridSize (12 on the first call), this width and a sample string go to
        // TextSizeUtil.fitBoldTextSize, and the returned size replaces gridSize for every label
        // created afterwards.
        this.gridSize= TextSizeUtil.fitBoldTextSize(this.getContext(),this.gridSize,screenWidth, "Click to add components");
    }
}
