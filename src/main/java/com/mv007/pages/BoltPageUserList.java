/*
 * Page that shows the hosts connected to the router and edits a MAC filter list together with a
 * blacklist switch. Construction inflates the views and calls loadData, which runs
 * fetchUsers(false) on a background thread. A successful response fills the host list, the
 * checkbox and the filter list, then starts a timer that re-fetches only the host list every four
 * seconds. The user grows the filter list, up to ten entries, through the input field or the add
 * button, and removes entries with each row's delete button. saveChanges compares the edits with
 * the last fetched model and, when they differ, sends them through submitChanges on a background
 * thread.
 */
package com.mv007.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.ApnEntry;
import com.aldenex.model.ConnectionList;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.MacUtil;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.Main.Refreshable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BoltPageUserList extends WdgLinearLayout implements Refreshable {
  View filterLayout;
  EditText macInput;
  ImageView addButton;
  ListView userListView;
  ListView filterListView;
  CheckBox blackListCheckBox;

  private boolean loaded;    // 加载过数据的标志
  /**
   * Backs UserAdapter; each fetch clears it and refills it in place.
   */
  List<ApnEntry> users = null;
  UserAdapter userAdapter = null;
  FilterMacAdapter filterAdapter = null;
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Last parsed router data. It stays null until a fetch succeeds, and saveChanges and
   * submitChanges use it as the baseline.
   */
  ConnectionList recordModel;

  public BoltPageUserList(Context context) {
    super(context);
    // initViews6 must run first, because the fetch started by initViews updates the widgets and
    // adapters it creates.
    initViews6();

    initViews();
  }

  public EditText[] getEdts() {
    return new EditText[] { macInput };
  }

  public View[] getIgnore() {
    return new View[] { macInput, addButton };
  }

  private void initViews6() {
    View view = LayoutInflater.from(context).inflate(R.layout.bolt_page_users, this, false);
    scrollContent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    filterLayout = view.findViewById(R.id.layoutFilterList);
    macInput = (EditText) view.findViewById(R.id.edtMac);
    addButton = (ImageView) view.findViewById(R.id.btnAdd);
    userListView = (ListView) view.findViewById(R.id.lvUsers);
    filterListView = (ListView) view.findViewById(R.id.lvFilterMac);
    blackListCheckBox = (CheckBox) view.findViewById(R.id.cbxEnableBlackList);

    userAdapter = new UserAdapter();
    users = new ArrayList<ApnEntry>();
    userListView.setAdapter(userAdapter);

    filterAdapter = new FilterMacAdapter();
    filterListView.setAdapter(filterAdapter);

    // 初始为隐藏
    hideViews(filterLayout, (View)addButton.getParent());

    macInput.setText(null);
    // IME_ACTION_UNSPECIFIED is accepted below alongside DONE, so the keyboard's enter action adds
    // the MAC.
    macInput.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
    macInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.log("actionId = " + actionId);

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
          // On invalid or duplicate input the helper has already shown a toast; returning true
          // still consumes the action.
          if (!addMacFromInput()) return true;

          int count = filterAdapter.getCount();
          // Ten is the list cap, and adjustForCount is about to hide the add row, so the keyboard
          // is dismissed at that point.
          if (count == 10) {
            KeyboardUtil.hideKeyboard(macInput, getContext());
          }
          adjustForCount(count);
        }

        return true;
      }
    });
    addButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!addMacFromInput()) return;

        int count = filterAdapter.getCount();
        adjustForCount(count);
      }
    });

    // The checkbox only shows or hides the filter list; the mode it stands for is sent only by
    // submitChanges.
    blackListCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          showViews(filterLayout);
        } else {
          hideViews(filterLayout);
        }
      }
    });
    userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Host rows display entry.password as the MAC, so this copies that MAC into the input,
        // ready to be added.
        macInput.setText(users.get(position).password);
      }
    });
    filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a filter entry copies it back into the input; the entry itself stays in
        // the list.
        macInput.setText((String) filterAdapter.getItem(position));
        return true;
      }
    });
  }

  /**
   * At ten entries, gives the filter list a bottom margin of 10dp in pixels, rounded, and hides
   * the add row; for example, density 1.5 gives 10*1.5+0.5=15.5, cast to 15 px. At nine entries it
   * resets the margin to 0, and other counts change nothing.
   */
  private void adjustForCount(int count) {
    if (count == 10) {
      ScreenDimens sd = ScreenDimens.getInstance(context);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterListView.getLayoutParams();
      layoutParams.bottomMargin = (int) (10 * sd.density + .5f);
      filterListView.setLayoutParams(layoutParams);

      hideViews((View)addButton.getParent());
    } else if (count == 9) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterListView.getLayoutParams();
      layoutParams.bottomMargin = 0;
      filterListView.setLayoutParams(layoutParams);
    }
  }

  /**
   * Validates the stripped input, formats it with "-" separators and appends it to the filter
   * list, then clears the input. It returns false after showing a toast when the input is invalid
   * or already listed.
   */
  private boolean addMacFromInput() {
    String mac = macInput.getText().toString();
    // mac为空的情况放到后面处理
    mac = MacUtil.stripMacSeparators(mac);
    StringBuilder errBuilder = new StringBuilder();
    String macStr = mac;
    String macError = getMacError(macStr);
    if (!TextUtils.isEmpty(macError))
      errBuilder.append(macError);

    if (!TextUtils.isEmpty(errBuilder.toString())) {
      showShortToast(errBuilder.toString());
      return false;
    }

    String formatMac = MacUtil.formatMac(macStr, "-");

    // The duplicate check runs on the formatted form and ignores letter case, so addresses
    // differing only in case count as the same.
    if (isDuplicateMac(filterAdapter.macs, formatMac)) return false;

    filterAdapter.addItem(formatMac);
    macInput.setText(null);

    return true;
  }

  /**
   * Stops at the first entry equal to formatMac ignoring case and toasts its 1-based position; for
   * example, a match at index 2 reports 3.
   */
  private boolean isDuplicateMac(List<String> macs, String formatMac) {
    for (int i = 0; i < macs.size(); i++) {
      if (macs.get(i).toLowerCase(Locale.ENGLISH).equals(formatMac.toLowerCase(Locale.ENGLISH))) {
        showShortToast(context.getString(R.string.error_exist_mac_id) + " " + (i + 1));
        return true;
      }
    }

    return false;
  }

  public void initViews() {
    loadData();
  }

  /**
   * Maps MacUtil.checkMacFormat codes to a message. Code 0 gives the wrong-MAC text, code 1 gives
   * the not-a-MAC text with an input hint, and code -1 gives the empty-MAC text for an empty
   * string, otherwise the not-a-MAC text. Any other code yields an empty string, which
   * addMacFromInput treats as valid.
   */
  private String getMacError(String mac) {
    StringBuilder builder = new StringBuilder();
    switch (MacUtil.checkMacFormat(mac)) {
    case 0:
      builder.append(context.getString(R.string.error_wrong_mac));
      builder.append(": \"" + mac + "\"");
      break;
    case 1:
      builder.append("\"" + mac + "\" ");
      builder.append(context.getString(R.string.error_not_mac));
      builder.append(", " + context.getString(R.string.info_input_mac));
      break;
    case -1:
      if (TextUtils.isEmpty(mac)) {
        builder.append(context.getString(R.string.error_empty_mac));
      } else {
        builder.append("\"" + mac + "\" ");
        builder.append(context.getString(R.string.error_not_mac));
        builder.append(", " + context.getString(R.string.info_input_mac));
      }
      break;
    default:
      break;
    }
    return builder.toString();
  }

  /**
   * Any running timer is cancelled first, so at most one runs at a time, and nothing starts until
   * a full load has set loaded. The task first runs after 4000 ms and then every 4000 ms on the
   * timer's own thread.
   */
  public void startTimer() {
    stopTimer();

    if (!loaded) return;

    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        fetchUsers(true);
      }
    };
    timer.schedule(timerTask, 4000, 4000);
  }

  public void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
      timerTask = null;
    }
  }

  /**
   * The fetch runs off the UI thread, and the dialog is dismissed on the UI thread once fetchUsers
   * returns.
   */
  public void loadData() {
    LoadingDialog.show(context).show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        fetchUsers(false);
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LoadingDialog.dismiss();
          }
        });
      }
    }).start();
  }

  /**
   * Mutable holder that lets an anonymous listener report success to the enclosing method through
   * a final local.
   */
  class LoadState {
    boolean success;
  }
  /**
   * With isForUsersList true, only the host list is replaced, so the periodic refresh leaves the
   * checkbox and the filter list the user may be editing untouched. A full load also resets the
   * checkbox, the filter list and the add row, sets loaded and starts the timer.
   */
  public void fetchUsers(final boolean isForUsersList) {
    final LoadState state = new LoadState();
    RouterHttp.fetchMacMark(new ResponseListener() {
      @Override
      public void onResponse(int statusCode, String response) {
        if (200 == statusCode) {
          // A response passing isAuthorizedPage counts as valid data; anything else is ignored and
          // success stays false.
          if (!ResponseParser.isAuthorizedPage(response)) return;
          state.success = true;

          // Parsing runs on the calling thread; only the widget updates are posted to the UI
          // thread.
          recordModel = ResponseParser.parseHostInfo(response);
          ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if(isForUsersList){
                users.clear();
                users.addAll(recordModel.entries);
                userAdapter.notifyDataSetChanged();
                return;
              }

              users.clear();
              users.addAll(recordModel.entries);
              userAdapter.notifyDataSetChanged();

              // Index 1 means the blacklist is enabled; any other value leaves the box unchecked.
              blackListCheckBox.setChecked(recordModel.index == 1);

              Log.v("ADDC", "recordModel.listMacs.size() ==" + recordModel.names.size());
              // Fewer than ten entries leaves room, so the add row is shown; at ten or more it is
              // hidden.
              if (recordModel.names != null && recordModel.names.size() < 10) {
                filterAdapter.setItems(recordModel.names);
                for (String s : recordModel.names) {
                  Log.d("ADDC", "--" + s);
                }

                Log.d("ADDC", "--显示增加的按钮");
                showViews((View)addButton.getParent());
              } else {
                Log.d("ADDC", "--隐藏增加的按钮");
                filterAdapter.setItems(recordModel.names);
                hideViews((View)addButton.getParent());
              }

              loaded = true;
              // Because the timer starts here, every full reload, including the one after
              // submitChanges, restarts the four-second cycle.
              startTimer();
            }
          });
        }
      }
    });
    // state.success is read as soon as fetchMacMark returns, so it is true here only if the
    // listener has already run by then.
    if (state.success)
      RouterHttp.resetLogin();
  }

  /**
   * Skips the request when nothing changed. The lists must match in size and, element by element,
   * under case-sensitive equals, and the checkbox must match index == 1. Nothing happens before
   * the first successful fetch.
   */
  public void saveChanges() {
    if (recordModel == null) return;
    boolean isSame = false;
    if (recordModel.names.size() == filterAdapter.getCount()) {
      int size = recordModel.names.size();
      isSame = true;
      for (int i = 0; i < size; i++) {
        if (!recordModel.names.get(i).equals(filterAdapter.macs.get(i))) {
          isSame = false;
          break;
        }
      }
    }
    isSame = isSame && (blackListCheckBox.isChecked() == (recordModel.index == 1));
    Log.v("ADDC", "isSame == " + isSame);
    if (isSame) return;

    Logger.log("不同");

    LoadingDialog.show(context).show();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Log.v("ADDC", "进入 ");

        submitChanges();
      }
    }).start();
  }

  public void submitChanges() {
    // A checked box sends 1. An unchecked box sends 0 when the stored index was 1, and otherwise
    // sends the stored index itself; for example, a stored index of 2 with the box unchecked sends
    // 2.
    int newMode = blackListCheckBox.isChecked() ? 1 : 0;
    int oldMode = recordModel.index == 1 ? 1 : 0;
    // 黑名单未开启且没有变化时沿用原来的值
    newMode = newMode == oldMode && oldMode == 0 ? recordModel.index : newMode;

    final LoadState state = new LoadState();
    // The whole filter list is sent, not only the entries that changed.
    Map<String, String> params = RequestParams.buildModeMacParams(newMode, filterAdapter.macs);
    RouterHttp.setMac(params, new ResponseListener() {
      @Override
      public void onResponse(int statusCode, String response) {
        if (200 == statusCode) {
          if (!ResponseParser.isAuthorizedPage(response)) return;
          state.success = true;
        }
      }
    });

    // On success, a full reload on this background thread refreshes the page from the router
    // before the dialog closes.
    if (state.success) fetchUsers(false);

    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The dialog is dismissed on the UI thread whichever way the request ended.
        LoadingDialog.dismiss();

        if (state.success) {
          showShortToast(context.getString(R.string.toast_operate_success));
        } else {
          showShortToast(context.getString(R.string.toast_operate_fail));
        }
      }
    });
  }

  @Override
  public void refresh() {
  }

  /**
   * Each host row shows the entry's name, its password field labelled as the MAC address and its
   * username field labelled as the IP address.
   */
  class UserAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return users.size();
    }

    @Override
    public Object getItem(int position) {
      return users.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      UserHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_userslist, null);

        holder = new UserHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
        holder.macText = (TextView) convertView.findViewById(R.id.tvMac);
        holder.ipText = (TextView) convertView.findViewById(R.id.tvIp);

        convertView.setTag(holder);
      } else {
        holder = (UserHolder) convertView.getTag();
      }

      ApnEntry entry = users.get(position);
      holder.nameText.setText(entry.name);
      holder.macText.setText(context.getString(R.string.title_mac_address) + ":" + entry.password);
      holder.ipText.setText(context.getString(R.string.title_ip_address) + ":" + entry.username);

      return convertView;
    }
  }

  class UserHolder {
    TextView nameText;
    TextView macText;
    TextView ipText;
  }

  /**
   * Adapter that owns the editable filter list; addMacFromInput, saveChanges and submitChanges
   * read macs directly.
   */
  class FilterMacAdapter extends BaseAdapter {
    public List<String> macs = new ArrayList<String>();

    public FilterMacAdapter() {
    }

    /**
     * Replaces the contents; null leaves the list empty.
     */
    public void setItems(List<String> items) {
      macs.clear();

      if (items == null)
        return;

      if (items.size() > 0)
        macs.addAll(items);

      notifyDataSetChanged();
    }

    public void removeItem(int position) {
      macs.remove(position);
      // Dropping from ten entries to nine brings the add row back.
      if (getCount() == 9) showViews((View)addButton.getParent());

      notifyDataSetChanged();
    }

    public void addItem(String item) {
      if (item == null)
        return;

      macs.add(item);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return macs.size();
    }

    @Override
    public Object getItem(int position) {
      return macs.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      FilterHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_filtermac, null);

        holder = new FilterHolder();
        holder.idText = (TextView) convertView.findViewById(R.id.tvId);
        holder.macText = (TextView) convertView.findViewById(R.id.tvMac);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDelete);
        convertView.setTag(holder);
      } else {
        holder = (FilterHolder) convertView.getTag();
      }

      // Row numbers start at 1.
      holder.idText.setText("" + (position + 1));
      holder.macText.setText(macs.get(position));
      // The listener is set again on every bind, because a recycled row would otherwise delete the
      // position it was first bound to.
      holder.deleteButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          removeItem(position);
        }
      });

      return convertView;
    }
  }

  class FilterHolder {
    TextView idText;
    TextView macText;
    ImageView deleteButton;
  }
}
