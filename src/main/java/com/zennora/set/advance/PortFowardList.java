/*
 * Shows port-forwarding rules in a bordered ListView. The header is a title bar and each row
 * describes one PortRule. PortRule.parseAll walks a RequestInfo response for pf_list blocks,
 * builds a PortRule from each block's tagged fields and adds them to the caller's list until it
 * holds five. The view stores a reference to that same list, so callers change it in place and
 * then call refresh to rebind the rows. A rule that still holds the "-" default in all four fields
 * is drawn as a single dash.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;

public class PortFowardList extends ListView {
    /**
     * Shared by every instance and set when the first row is built: the pixel width of the
     * local-port prefix followed by "65535", the widest five-digit port, measured at the 13sp row
     * text size.
     */
    static int maxPortWidth;
    RuleAdapter adapter;
    /**
     * Resource label with a colon appended; rows put it before the port value and PortwardView
     * measures it, so it is set as the first step of the constructor.
     */
    public String localPortPrefix = null;
    TextView titleView;
    LinearLayout headerLayout;

    public PortFowardList(Context context, ArrayList<PortRule> rules)
    {
        super(context);
        localPortPrefix = context.getResources().getString(R.string.portforwardsetting_createnew_localport) + ":";
        int padding = UiUtils.dpToPx(getContext(), 2f);

        titleView = new TextView(getContext());
        titleView.setTextSize(13f);
        titleView.setText(context.getResources().getString(R.string.portforwardsetting_list_title));
        UiUtils.applyMatchWidthWrapHeight(titleView);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(BaseTheme.getButtonColor(getContext()));
        BaseTheme.applyBorder(this);
        padding = UiUtils.dpToPx(getContext(), 5f);
        setPadding(padding, padding, padding, padding);
        headerLayout = new LinearLayout(getContext());
        headerLayout.addView(titleView);
        // Assigned before the adapter is created and attached, because getCount dereferences rules
        // as soon as the list asks for its size.
        this.rules = rules;
        setFooterDividersEnabled(true);
        adapter = new RuleAdapter();
        // The title layout is added as a header before setAdapter, so the list wraps it above the
        // rule rows.
        addHeaderView(headerLayout);
        setAdapter(adapter);
    }

    public ArrayList<PortRule> rules;
    /**
     * Rebinds every visible row from rules; call it after the shared list has been changed in
     * place.
     */
    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    // measure with an effectively unbounded height so every row is laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by two keeps the size within the 30 bits a MeasureSpec reserves
        // for size, leaving the top two bits free for the AT_MOST mode; this spec is passed in the
        // height position.
        int widthSize = View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, widthSize);

    }

    /**
     * Reads the outer rules list directly, so the row count follows that list's current size each
     * time the list asks.
     */
    public class RuleAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused only when it is a PortwardView; a null or any other view
            // is replaced with a fresh row.
            if(view == null)
            {
                view = new PortwardView(getContext());
            }
            else if(!(view instanceof PortwardView))
            {
                view = new PortwardView(getContext());
            }
            PortwardView container = (PortwardView) view;
            PortRule rule = rules.get(i);
            // A rule that matches a new PortRule's defaults, with "-" in all four fields, shows
            // one dash and hides the MAC and port lines.
            if(rule.name.equals("-") && rule.localPort.equals("-")
                    && rule.mac.equals("-") && rule.wanPort.equals("-"))
            {
                container.nameView.setText("-");
                container.macLayout.setVisibility(View.GONE);
                container.portLayout.setVisibility(View.GONE);
            }
            else
            {
                container.nameView.setText(rule.name);
                // Visibility is reset here because a recycled row may have been hidden while it
                // showed a placeholder rule.
                container.macLayout.setVisibility(View.VISIBLE);
                container.portLayout.setVisibility(View.VISIBLE);
                container.macView.setText("Mac Address:" + rule.mac);
                // With localPort "8080", the text is the resource label, a colon, then 8080.
                container.localPortView.setText(localPortPrefix + rule.localPort);
                container.wanPortView.setText("Wan Port:" + rule.wanPort);
            }
            return view;
        }
    }
    /**
     * One rule row: a bold name line above a MAC line and a line with the local and WAN ports side
     * by side. The line layouts are public so getView can hide or show them.
     */
    public class PortwardView extends LinearLayout
    {
        public TextView nameView;
        public LinearLayout macLayout;
        public TextView macView;
        public LinearLayout portLayout;
        public TextView localPortView;
        public TextView wanPortView;

        public PortwardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            UiUtils.dpToPx(getContext(), 10f);
            LinearLayout nameLayout = new LinearLayout(context);
            UiUtils.applyMatchWidthWrapHeight(nameLayout);
            PortwardView.this.addView(nameLayout);
            nameView = new TextView(context);
            nameView.setTextSize(17f);
            nameView.setTextColor(Color.BLACK);
            nameView.getPaint().setFakeBoldText(true);
            nameLayout.addView(nameView);

            LinearLayout mac = new LinearLayout(context);
            macLayout = mac;
            UiUtils.applyMatchWidthWrapHeight(mac);
            PortwardView.this.addView(mac);
            macView = new TextView(context);
            macView.setTextSize(13f);
            macView.setTextColor(Color.BLACK);
            mac.addView(macView);

            LinearLayout port = new LinearLayout(context);
            portLayout = port;
            UiUtils.applyMatchWidthWrapHeight(port);
            PortwardView.this.addView(port);
            localPortView = new TextView(context);
            localPortView.setTextSize(13f);
            localPortView.setTextColor(Color.BLACK);
            // Because the field is static, the first list to build a row fixes the width, using
            // that list's prefix.
            if(maxPortWidth == 0){
                maxPortWidth = (int) localPortView.getPaint().measureText(localPortPrefix + "65535");
            }
            port.addView(localPortView);
            wanPortView = new TextView(context);
            wanPortView.setTextSize(13f);
            // 10dp of left padding separates the WAN port from the local port on the shared line.
            wanPortView.setPadding(UiUtils.dpToPx(getContext(), 10f), 0, 0, 0);
            wanPortView.setTextColor(Color.BLACK);
            port.addView(wanPortView);
        }
    }

    /**
     * Parsed port-forwarding rule. "-" in every field marks an entry with nothing set, which both
     * list views treat specially.
     */
    public static class PortRule
    {
        public String name = "-";
        public String mac = "-";
        public String localPort = "-";
        public String wanPort = "-";

        public static PortRule parse(String rule)
        {
            return parseRule(rule);
        }
        /**
         * Each field comes from the text between its opening and closing tag in msg: cfg_name
         * gives the name, mac_addr the MAC (then passed through UiUtils.formatMac), um the WAN
         * port and rm the local port.
         */
        private static PortRule parseRule(String msg) {
            PortRule rule = new PortRule();
            String sub = UiUtils.extractBetween(msg,
                    "<cfg_name>", "</cfg_name>");
            rule.name = sub;
            sub = UiUtils.extractBetween(msg,
                    "<mac_addr>", "</mac_addr>");
            rule.mac = sub;
            rule.mac = UiUtils.formatMac(rule.mac);
            sub = UiUtils.extractBetween(msg,
                    "<um>", "</um>");
            rule.wanPort = sub;
            sub = UiUtils.extractBetween(msg,
                    "<rm>", "</rm>");
            rule.localPort = sub;
            // In the 6600 environment a port of "0" becomes "-". For example, <um>0</um> leaves
            // wanPort "-", and PortfowardResultList.refreshFiltered then skips that rule.
            if(UiUtils.is6600Env()){
                if (rule.wanPort.equals("0")) {
                    rule.wanPort = "-";
                }
                if (rule.localPort.equals("0")) {
                    rule.localPort = "-";
                }
            }
            return rule;
        }
        // reads at most 5 rules from the response
        public static void parseAll(RequestInfo info, ArrayList<PortRule> list) {
            // The loop ends only when no further pf_list block is found or the list already holds
            // five entries. Entries present before the call count toward the five, so a list
            // holding three accepts two more. The block read once the list is full is parsed and
            // then dropped.
            while (true) {
                String rule = UiUtils.extractFromBuffer(info, "<pf_list>", "</pf_list>");
                if (rule == null) {
                    break;
                }
                PortRule portRule = parseRule(rule);
                if(list.size() < 5)
                    list.add(portRule);
                else
                    break;
            }
        }
    }
}
