package com.mv007.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.MacFilterConfig;
import com.aldenex.model.MacFilterEntry;
import com.aldenex.util.IntHolder;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Refreshable;

import java.util.ArrayList;

/**
 * Parental control list: one row per device MAC with the number of its blocked URLs. Tapping a row
 * opens BlotPageParentControlAmend to edit that entry; the last row is an empty entry that opens it
 * in add mode. The whole list (with the empty last entry) is handed over as "parent_array", and the
 * amend page inserts a new entry before that last one. A save there returns result 2 for request
 * 206, and CommonActivity then calls initViews() to reload.
 */
public class BlotPageParentControl extends WdgLinearLayout implements Refreshable {

    /** The router takes at most 10 entries (mac0..mac9). */
    static final int MAX_ENTRIES = 10;

    ListView listView;
    ParentAdapter adapter;
    ArrayList<MacFilterEntry> parentList = new ArrayList<>();

    public BlotPageParentControl(Context context) {
        super(context);
        View layout = LayoutInflater.from(this.context).inflate(R.layout.blot_page_parent_control, this, false);
        listView = (ListView) layout.findViewById(R.id.lv);
        adapter = new ParentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean addRow = TextUtils.isEmpty(parentList.get(position).macAddress);
                openAmend(addRow ? -1 : position);
            }
        });
        scrollContent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initViews();
    }

    /**
     * Loads the list from the router on a worker thread.
     */
    public void initViews() {
        LoadingDialog.show(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadParentalControl();
            }
        }).start();
    }

    private void loadParentalControl() {
        // 1 means authorized data, 2 means the session is no longer authorized, 0 no usable reply.
        final IntHolder flag = new IntHolder();
        final ArrayList<MacFilterEntry> entries = new ArrayList<>();
        RouterHttp.fetchParentalMark(new ResponseListener() {
            @Override
            public void onResponse(int httpCode, String response) {
                if (200 == httpCode) {
                    if (ResponseParser.isAuthorizedPage(response)) {
                        MacFilterConfig config = (MacFilterConfig) ResponseParser.parseParentalControl(response);
                        entries.addAll(config.entries);
                        flag.value = 1;
                    } else {
                        flag.value = 2;
                    }
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (flag.value == 1) {
                    parentList.clear();
                    parentList.addAll(entries);
                    // The empty last entry (MAC "") is the add row; it is left out once the list is full.
                    if (parentList.size() < MAX_ENTRIES) {
                        MacFilterEntry addRow = new MacFilterEntry();
                        addRow.macAddress = "";
                        parentList.add(addRow);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Intent i = new Intent();
                    i.setAction(flag.value == 2 ? "com.sydalia.webserver.auth.lost" : "com.sydalia.fail.get.data");
                    context.sendBroadcast(i);
                }
            }
        });
    }

    /**
     * Opens the amend page: index -1 adds an entry, any other index edits that entry.
     */
    private void openAmend(int index) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Parental_Controls_amend.ordinal());
        intent.putExtra("parent_array", parentList);
        intent.putExtra("parent_index", index);
        intent.putExtra("parent_mac", "");
        activity.startActivityForResult(intent, 206);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    @Override
    public void refresh() {
        // Called when the activity is destroyed; the page holds no timer or thread to stop.
    }

    class ParentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return parentList.size();
        }

        @Override
        public Object getItem(int position) {
            return parentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_parentcontrol, null);
                holder = new ViewHolder();
                holder.macText = (TextView) convertView.findViewById(R.id.tvMac);
                holder.urlText = (TextView) convertView.findViewById(R.id.tvUrl);
                holder.addButton = (ImageView) convertView.findViewById(R.id.btnAdd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MacFilterEntry entry = parentList.get(position);
            if (TextUtils.isEmpty(entry.macAddress)) {
                hideViews(holder.macText, holder.urlText);
                showViews(holder.addButton);
            } else {
                showViews(holder.macText, holder.urlText);
                hideViews(holder.addButton);
                holder.macText.setText(entry.macAddress);
                int count = entry.list == null ? 0 : entry.list.size();
                holder.urlText.setText(context.getString(R.string.title_url1) + "(" + count + ")");
            }
            return convertView;
        }

        class ViewHolder {
            TextView macText;
            TextView urlText;
            ImageView addButton;
        }
    }
}
