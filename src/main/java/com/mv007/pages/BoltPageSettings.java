/*
 * Settings menu page that lists two entries, Wi-Fi settings and network settings, and opens the
 * matching sub-page when one is tapped. initViews inflates the layout into the inherited scroll
 * content. It builds one map per row, holding a drawable under "image" and a string under "title",
 * and hands the maps to SettingsAdapter for rendering. A tap goes through openPage to
 * launchActivity, which starts CommonActivity with the chosen content type's ordinal as the
 * "CONTENT" extra and a slide transition. The hosting context must be an Activity, because
 * launchActivity casts it.
 */
package com.mv007.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.aldenex.util.Logger;
import com.sydalia.ui.Main.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoltPageSettings extends WdgLinearLayout {
  ListView settingsList;

  public BoltPageSettings(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    View view = LayoutInflater.from(context).inflate(R.layout.bolt_page_settings, this, false);
    scrollContent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    settingsList = (ListView) view.findViewById(R.id.lv);

    // Row order matters: the click handler maps position 0 to Wi-Fi and every other position to
    // network, so any added or reordered map here must be matched there.
    List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("image", context.getResources().getDrawable(R.drawable.setting_iv_wifi));
    map.put("title", context.getString(R.string.title_wifi_setting));
    Map<String, Object> map2 = new HashMap<String, Object>();
    map2.put("image", context.getResources().getDrawable(R.drawable.setting_iv_network));
    map2.put("title", context.getString(R.string.title_network_setting));
    list.add(map);
    list.add(map2);
    SettingsAdapter settingsAdapter = new SettingsAdapter(list);
    settingsList.setAdapter(settingsAdapter);

    settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log("跳转-position=" + position);
        if (position == 0) {
          // Only the enum's ordinal is sent, so the number depends on the declaration order of the
          // ContentType constants.
          openPage(CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal());
        } else {
          openPage(CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal());
        }
      }
    });
  }

  /**
   * 跳转到相应子设置界面
   */
  public void openPage(int page) {
    // startMethod 0 selects a plain startActivity, so the requestCode of 0 is never used on this
    // path.
    launchActivity(0, 0, page);
  }

  /**
   * startMethod 1 starts for a result with requestCode, and any other value does a plain start.
   * The cast throws ClassCastException if context is not an Activity.
   */
  private void launchActivity(final int startMethod, final int requestCode, final int content) {
    Activity fa = (Activity) context;
    Intent intent = new Intent(context, CommonActivity.class);
    intent.putExtra("CONTENT", content);
    if (startMethod == 1)
      fa.startActivityForResult(intent, requestCode);
    else
      fa.startActivity(intent);
    fa.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
  }

  /**
   * Each row map must carry a Drawable under "image" and a String under "title", or the casts in
   * getView throw.
   */
  class SettingsAdapter extends BaseAdapter {
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * Entries are added into the adapter's own list, so later changes to the caller's list do not
     * affect it; null gives an empty list.
     */
    public SettingsAdapter(List<Map<String, Object>> items) {
      if (items != null)
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      IconTitleHolder holder = null;
      // Rows are recycled: a new row is inflated and its views cached in the tag only when
      // convertView is null, and otherwise the cached holder is reused.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_settings, null);

        holder = new IconTitleHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.ivTitle);
        holder.title = (TextView) convertView.findViewById(R.id.tvTitle);

        convertView.setTag(holder);
      } else
        holder = (IconTitleHolder) convertView.getTag();

      Map<String, Object> item = items.get(position);
      holder.icon.setImageDrawable((Drawable) item.get("image"));
      holder.title.setText((String) item.get("title"));

      return convertView;
    }
  }

  class IconTitleHolder {
    ImageView icon;
    TextView title;
  }
}
