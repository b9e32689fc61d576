/*
 * Shows, in a bordered ListView, only the port-forwarding rules that have every field filled. Each
 * row gives the rule's name and an address made from routerAddress and the rule's WAN port. The
 * caller's rules list is held by reference, while the adapter counts and binds from a private
 * filtered list of those same objects. The constructor leaves that filtered list empty, so nothing
 * appears until refreshFiltered runs; routerAddress should be set before that call so the rebuilt
 * rows carry it.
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

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;

public class PortfowardResultList extends ListView {

    static int sAddrWidth;
    ResultAdapter adapter;
    /**
     * Rebuilt only by refreshFiltered. Because the adapter reads this list alone, changes to rules
     * show up only after the next refreshFiltered.
     */
    private ArrayList<PortFowardList.PortRule> filtered = new ArrayList<>();
    /**
     * Joined with each WAN port in the row text. It starts empty, which gives text such as
     * "Address: :8080" until it is set.
     */
    public String routerAddress = "";
    public ArrayList<PortFowardList.PortRule> rules;
    public boolean showEmpty = true;
    public PortfowardResultList(Context context, ArrayList<PortFowardList.PortRule> rules)
    {
        super(context);
        BaseTheme.applyBorder(this);
        int padding = UiUtils.dpToPx(getContext(), 5f);
        setPadding(padding,padding,padding,padding);
        this.rules = rules;
        setFooterDividersEnabled(true);
        adapter = new ResultAdapter();
        setAdapter(adapter);
    }

    // keeps only the rules whose fields are all filled in
    public void refreshFiltered(){
        // Clearing first makes each call a full rebuild, so repeated calls never list a rule
        // twice. A rule with "-" in any field is left out, for example one whose WAN port was "0"
        // in the 6600 environment.
        filtered.clear();
        for(int i = 0; i < rules.size(); i++){
            PortFowardList.PortRule rule = rules.get(i);
            if(rule.name.equals("-") || rule.localPort.equals("-") || rule.mac.equals("-") || rule.wanPort.equals("-")){

            }
            else{
                filtered.add(rule);
            }
        }
        // The notification follows the rebuild so the rows match the new filtered list.
        adapter.notifyDataSetChanged();
    }

    // measure with an effectively unbounded height so every row is laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted MAX_VALUE fits the 30-bit size field of a MeasureSpec, leaving the mode bits
        // for AT_MOST; this spec is passed in the height position.
        int widthSize = View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, widthSize);

    }

    public class ResultAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return filtered.size();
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
            // Only PortwardResultView rows are reused from recycling; a null or any other view is
            // replaced.
            if(view == null)
            {
                view = new PortwardResultView(getContext());
            }
            else if(!(view instanceof PortwardResultView))
            {
                view = new PortwardResultView(getContext());
            }
            PortwardResultView container = (PortwardResultView) view;
            PortFowardList.PortRule rule = filtered.get(i);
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
                container.macLayout.setVisibility(View.VISIBLE);
                container.portLayout.setVisibility(View.VISIBLE);
                container.addressView.setText("Address: " + routerAddress + ":" + rule.wanPort);
            }
            return view;
        }
    }
    /**
     * Result row: a bold name line above a line with the address. The address text sits in the
     * layout stored as macLayout, which getView shows or hides together with portLayout;
     * portLayout holds no views here.
     */
    public class PortwardResultView extends LinearLayout
    {
        public TextView nameView;
        public LinearLayout macLayout;
        public TextView addressView;
        public LinearLayout portLayout;
        public PortwardResultView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            UiUtils.dpToPx(getContext(), 10f);
            LinearLayout nameLayout = new LinearLayout(context);
            UiUtils.applyMatchWidthWrapHeight(nameLayout);
            PortwardResultView.this.addView(nameLayout);
            nameView = new TextView(context);
            nameView.setTextSize(17f);
            nameView.setTextColor(Color.BLACK);
            nameView.getPaint().setFakeBoldText(true);
            nameLayout.addView(nameView);

            LinearLayout mac = new LinearLayout(context);
            macLayout = mac;
            UiUtils.applyMatchWidthWrapHeight(mac);
            PortwardResultView.this.addView(mac);
            addressView = new TextView(context);
            addressView.setTextSize(13f);
            addressView.setTextColor(Color.BLACK);
            mac.addView(addressView);

            LinearLayout port = new LinearLayout(context);
            portLayout = port;
            UiUtils.applyMatchWidthWrapHeight(port);
            PortwardResultView.this.addView(port);
        }
    }


}
