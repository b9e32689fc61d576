/*
 * Edits the URL list tied to one MAC address inside a parent-control list that arrives through an
 * Intent. In add mode (parent index -1) the MAC is typed into an input; in edit mode it is shown
 * read-only from the chosen entry. The URL strings live in urls, which the adapter, the title
 * count and the add row all read, and the list is capped at 10. initViews validates the input,
 * shows a loading dialog and starts a thread that calls upload. upload builds a MacFilterConfig
 * from a copy of the list with this entry inserted, replaced or removed, then sends it with
 * RouterHttp.setParental.
 */
package com.mv007.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.model.MacFilterConfig;
import com.aldenex.model.MacFilterEntry;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.MacUtil;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.aldenex.util.UrlChecker;

import java.util.ArrayList;

/**
 * Add/edit page of parent control. The difference between add and edit
 * is in the way the title MAC field is displayed and on the buttons
 * visibility and behavior.
 * Input checking done on send.
  */
public class BlotPageParentControlAmend extends WdgLinearLayout {

    TextView urlTitle;
    TextView macView;
    EditText macInput;
    EditText detailInput;
    ImageView addButton;
    ListView listView;
    /**
     * Working URL list for this MAC; the adapter and the title counter read it, and upload assigns
     * this same list object to the entry it sends.
     */
    ArrayList<String> urls;

    /**
     * Copied by upload(), which inserts, replaces or removes an entry in the copy before the whole
     * list is sent as config.entries.
     */
    ArrayList<MacFilterEntry> parentList = null; // Parent control list
    /**
     * Read from the "parent_index" extra, which falls back to 0 when the extra is absent.
     */
    int parentIndex;    // -1 when adding, otherwise the index of the edited entry

    /**
     * Reads urls directly, so each change to urls must be followed by notifyDataSetChanged.
     */
    ParentAdapter adapter;


    public BlotPageParentControlAmend(Context context, Intent intent) {
        super(context);
        // The extra is cast unchecked; parentList keeps this instance, and upload works on a
        // shallow copy of it.
        @SuppressWarnings("unchecked")
        ArrayList<MacFilterEntry> arr = (ArrayList<MacFilterEntry>) intent.getSerializableExtra("parent_array");
        parentIndex = intent.getIntExtra("parent_index", 0);
        String mac = intent.getStringExtra("parent_mac");
        Log.v("XX", "arr->"+arr.toString());
        parentList = arr;

        View layout = LayoutInflater.from(this.context).inflate(R.layout.blot_page_parent_control_amend, this, false);
        urlTitle = (TextView) layout.findViewById(R.id.tvUrl);
        macView = (TextView) layout.findViewById(R.id.tvMac);
        macInput = (EditText) layout.findViewById(R.id.edtMac);
        detailInput = (EditText) layout.findViewById(R.id.edtDetail);
        addButton = (ImageView) layout.findViewById(R.id.btnAddDetail);
        listView = (ListView) layout.findViewById(R.id.lv);

        urls = new ArrayList<>();
        detailInput.setText(null);
        // Edit mode: the MAC cannot be changed, so the input is hidden and the stored address is
        // shown as plain text.
        if (parentIndex != -1) {
            MacFilterEntry entry = parentList.get(parentIndex);
            hideViews(macInput);
            layout.requestFocus();
            macView.setText(entry.macAddress);
            // When the entry has no stored URLs, the add row keeps whatever visibility the layout
            // gives it.
            if (entry.list != null && entry.list.size() > 0) {
                // Fill the list and show the add button only while fewer than 10 URLs are set
                urls.addAll(entry.list);
                if (entry.list.size() < 10) {
                    // Visibility is toggled on the button's parent, so the whole row that contains
                    // it appears or disappears.
                    showViews(((View) addButton.getParent()));
                } else {
                    hideViews(((View) addButton.getParent()));
                }
            }
        } else {    // Add mode
            hideViews(macView);
            // Pre-fills the MAC passed in "parent_mac"; a null extra leaves the field empty.
            macInput.setText(mac);
            showViews(((View) addButton.getParent()));
        }

        // The title shows the current URL count, e.g. "(3)" after three stored URLs are loaded;
        // addUrl and the delete button rewrite it in the same format.
        urlTitle.setText(this.context.getString(R.string.title_url1)+"("+urls.size()+")");
        adapter = new ParentAdapter();
        listView.setAdapter(adapter);
        scrollContent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = addUrl();
                if (success) {
                    // The bottom margin leaves space under the list only when it is full. Reaching
                    // 10 sets it to 10 dp rounded to pixels, e.g. density 2.0 gives (int)(20 +
                    // 0.5) = 20 px; reaching 9 resets it to 0.
                    if (urls.size() == 10) {
                        ScreenDimens dimes = ScreenDimens.getInstance(BlotPageParentControlAmend.this.context);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        params.bottomMargin = (int) (10 * dimes.density + 0.5f);
                        listView.setLayoutParams(params);
                    } else if (urls.size() == 9) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        params.bottomMargin = 0;
                        listView.setLayoutParams(params);
                    }
                }
            }
        });

        // Both inputs ask the keyboard for a Done action; the listeners below also accept Next and
        // IME_NULL, the latter sent for a hardware Enter key.
        macInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        detailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        macInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug("actionId = "+actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_NULL) {
                    macInput.clearFocus();
                    KeyboardUtil.hideKeyboard(macInput, getContext());
                }
                // Returning false lets the default editor action still run after focus is cleared.
                return false;
            }
        });

        detailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug("actionId = "+actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_NULL) {
                    // Done on the detail input behaves like the add button, including the margin
                    // update, but here the keyboard is hidden only when the list becomes full.
                    boolean success = addUrl();
                    if (success) {
                        if (urls.size() == 10) {
                            ScreenDimens dimes = ScreenDimens.getInstance(BlotPageParentControlAmend.this.context);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                            KeyboardUtil.hideKeyboard(detailInput, getContext());
                            params.bottomMargin = (int) (10 * dimes.density + 0.5f);
                            listView.setLayoutParams(params);
                        } else if (urls.size() == 9) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                            params.bottomMargin = 0;
                            listView.setLayoutParams(params);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Adds the URL from the detail input.
     * @return Successfully added
     */
    private boolean addUrl() {
        boolean result = false;
        String url = detailInput.getText().toString();
        String error = checkUrl(url);
        // A non-empty message from checkUrl is shown as a toast, and the input keeps its text so
        // it can be corrected.
        if (TextUtils.isEmpty(error)) {             // No error information, success
            detailInput.setText(null);
            urls.add(url);
            adapter.notifyDataSetChanged();
            // The URL is appended before the size is read, so size already counts it; at 10 the
            // add row hides until a delete brings the count below 10.
            int size = urls.size();
            urlTitle.setText(context.getString(R.string.title_url1)+"("+size+")");
            if (size > 9) {     // No more URLs can be added once 10 URLs are set
                hideViews( ((View) addButton.getParent()) );
            }
            result = true;
        } else {
            showShortToast(error);
        }

        return result;
    }

    public EditText[] getEdts() {
        return new EditText[]{macInput, detailInput};
    }

    public View[] getIgnore() {
        return new View[]{macInput, detailInput, addButton};
    }

    /**
     * Verify URL
     * @return empty string on success
     */
    private String checkUrl(String url) {
        // Builds the message from the UrlChecker code: -1 gives the empty-URL text, 1 gives the
        // invalid-URL text, and any other code leaves the builder empty, which addUrl treats as
        // success.
        StringBuilder sb = new StringBuilder();     // Return error message
        int result = UrlChecker.check(url);
        switch (result) {
            case -1:
                sb.append(context.getString(R.string.error_empty_url));
                break;
            case 1:
                sb.append(context.getString(R.string.error_invalid_url));
                break;
        }

        return sb.toString();
    }

    /**
     * Verify that the MAC address is correct, return the error prompt on failure, and return null on success
     */
    private String checkMac(String data) {
        StringBuilder error = new StringBuilder();
        // Maps MacUtil.checkMacFormat codes to messages, and any code other than -1, 0 or 1 leaves
        // the builder empty so null is returned. Code -1 is split on the text itself: empty input
        // gives the empty-MAC text, while non-empty input gets the same quoted not-a-MAC message
        // as code 1.
        switch (MacUtil.checkMacFormat(data)) {
            case -1:        // Empty
                if (TextUtils.isEmpty(data)) {
                    error.append(context.getString(R.string.error_empty_mac));
                } else {
                    error.append("\""+data+"\" ");
                    error.append(context.getString(R.string.error_not_mac));
                    error.append(", "+context.getString(R.string.info_input_mac));
                }
                break;
            case 0:         // Error
                error.append(context.getString(R.string.error_wrong_mac));
                error.append(": \""+data+"\"");
                break;
            case 1:         // Not MAC
                error.append("\""+data+"\" ");
                error.append(context.getString(R.string.error_not_mac));
                error.append(", "+context.getString(R.string.info_input_mac));
                break;
        }

        String result = error.toString();
        return (TextUtils.isEmpty(result)) ? null : result;
    }

    /**
     * Verify the data and upload it.
     */
    public void initViews() {
        // Only add mode is validated here; edit mode goes straight to upload even with zero URLs,
        // and in that case upload removes the entry.
        int count = urls.size();
        StringBuilder error = new StringBuilder();
        if (parentIndex == -1) {        // Add mode, check that Mac is correct and no duplicates are allowed
            // Separators are stripped before checking, and the MAC is reformatted with
            // MacUtil.formatMac before the duplicate scan. The scan compares with equals, which is
            // case-sensitive.
            String data = MacUtil.stripMacSeparators(macInput.getText().toString());
            String result = checkMac(data);
            if (result == null) {
                data = MacUtil.formatMac(data, null);
                for (int i = 0; i < parentList.size(); i++) {
                    if (parentList.get(i).macAddress.equals(data)) {
                        error.append(context.getString(R.string.error_exist_mac));
                        break;
                    }
                }
            } else {
                error.append(result);
            }
            // Messages are joined, e.g. a duplicate MAC with no URLs yields the exist-MAC text,
            // then ". ", then the empty-URL text.
            if (count < 1) {    // At least one
                if (!TextUtils.isEmpty(error.toString())) {
                    error.append(". ");
                }
                error.append(context.getString(R.string.error_empty_url));
            }
        } else {
            MacUtil.stripMacSeparators(macView.getText().toString());
        }

        if (!TextUtils.isEmpty(error.toString())) {
            showShortToast(error.toString());
            return;
        }

        // The dialog is shown on the UI thread before the worker starts, and upload dismisses it
        // through runOnUiThread.
        LoadingDialog.show(context).show();
        // upload runs off the UI thread; apart from reading macInput's text, it reaches widgets
        // and the activity only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    /**
     * Mutable holder so the anonymous response listener can record an outcome, since captured
     * locals must be final.
     */
    class SaveResult {
        boolean success;
    }

    /**
     * Upload data
     */
    public void upload() {
        final SaveResult result = new SaveResult();
        MacFilterConfig config = new MacFilterConfig();
        config.enabled = 1;
        // The list is copied but its MacFilterEntry objects are shared, so in edit mode the URL
        // list is set on the same entry object that parentList holds.
        ArrayList<MacFilterEntry> entries = new ArrayList<>(parentList);
        if (parentIndex == -1) {        // Add mode
            MacFilterEntry entry = new MacFilterEntry();
            String data = macInput.getText().toString();
            data = MacUtil.stripMacSeparators(data);
            entry.macAddress = MacUtil.formatMac(data, null);
            entry.list = urls;
            // A new entry goes before the last existing one, e.g. with 3 entries it is inserted at
            // index 2 and the old last entry moves to index 3; an empty list puts it at index 0.
            int position = (entries.size() > 0) ? entries.size()-1 : 0;
            entries.add(position, entry);

        } else {
            // An edit that leaves no URLs removes the whole entry from the config instead of
            // sending it with an empty list.
            if (urls.size() < 1) {
                entries.remove(parentIndex);
            } else {
                entries.get(parentIndex).list = urls;  // Complete data
            }
        }

        // Every save sends enabled = 1 together with the full entry list.
        config.entries = entries;

        // Send the request
        RouterHttp.setParental(RequestParams.buildMacFilterParams(config), new ResponseListener() {
            @Override
            public void onResponse(int code, String body) {
                // Success toast, result code 2 and finish happen only when the response is 200 and
                // ResponseParser.isAuthorizedPage reports true.
                if(code == 200){
                    boolean isAuthorizedPage = ResponseParser.isAuthorizedPage(body);
                    if(!isAuthorizedPage){
                        return;
                    }
                    result.success = true;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Result code 2 is what the calling activity receives on success;
                            // finishing uses the slide-out animation.
                            showShortToast(context.getString(R.string.operation_succeeds));
                            Activity activity = ((Activity) context);
                            activity.setResult(2);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                        }
                    });
                }
            }

        });

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted once setParental returns, whatever the response code was.
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * ParentAdapter
     */
    class ParentAdapter extends BaseAdapter {

        /**
         * Row count follows urls, so each working URL gets one row.
         */
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row whose string is empty shows an edit field and an add button, and a row with text
         * shows the URL and a delete button. The ViewHolder is kept in the view's tag so recycled
         * rows skip findViewById.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_parentcontrol_amend,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv);
                viewHolder.itemEdit = (EditText) convertView.findViewById(R.id.edt);
                viewHolder.itemAddButton = (ImageView) convertView.findViewById(R.id.btnAdd);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDelete);

                final ViewHolder holder = viewHolder;
                // Bound once per inflated row through the final holder, so it reads whatever the
                // row's edit field holds at click time; non-empty text is appended to urls and the
                // list is refreshed.
                viewHolder.itemAddButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String item = holder.itemEdit.getText().toString();
                        if (!TextUtils.isEmpty(item)) {
                            urls.add(item);
                            ParentAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

                convertView.setTag(viewHolder);

            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility and text are set on every bind because a recycled view still carries the
            // state of its previous row.
            String curItem = urls.get(position);
            if (TextUtils.isEmpty(curItem)) {
                showViews(viewHolder.itemAddButton, viewHolder.itemEdit);
                hideViews(viewHolder.deleteButton, viewHolder.itemText);
                viewHolder.itemEdit.setText(curItem);
            } else {
                showViews(viewHolder.deleteButton, viewHolder.itemText);
                hideViews(viewHolder.itemAddButton, viewHolder.itemEdit);
                viewHolder.itemText.setText(curItem);

            }

            // Re-attached on each bind so the listener captures this row's current position rather
            // than the position the view had before recycling.
            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    urls.remove(position);
                    int size = urls.size();
                    urlTitle.setText(context.getString(R.string.title_url1)+"("+size+")");
                    // e.g. deleting one URL from 10 leaves 9, so the add row is shown again.
                    if (size < 10) {
                        showViews(((View) addButton.getParent()));
                    }
                    ParentAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            TextView itemText;
            EditText itemEdit;
            ImageView itemAddButton;
            ImageView deleteButton;
        }

    }

}
