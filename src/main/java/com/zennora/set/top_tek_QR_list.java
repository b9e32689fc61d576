/*
 * Provides an editable ListView of filter entries, which are MAC addresses, IPv4 addresses or URLs
 * depending on FilterType, backed directly by the caller's string list. When the list's last
 * element is the sentinel "xx-kk", it is drawn as an add button. Other entries are drawn as text
 * with a delete button, and a long press opens a dialog to edit them. The dialog callbacks check
 * the confirmed input for its type and for duplicates, write it into items and notify the adapter.
 * addItem and the delete handler keep the full flag and the sentinel in step, which caps growth
 * through the add row at ten real entries.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.PortForwardDialog;
import com.pages.other.utils.ScreenDimens;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

public class top_tek_QR_list extends ListView {
    FilterAdapter adapter;
    Context context;
    float textSize = 16f;
    int textColor = Color.BLACK;
    /**
     * The type ids 0 and 1 must stay below the 2 returned by getViewTypeCount so the ListView can
     * recycle views per type.
     */
    final int ITEM_TYPE = 0;
    final int ADD_TYPE = 1;
    FilterType filterType;
    /**
     * Set when addItem drops the sentinel after the tenth real entry. While it is true, every row
     * is an item row, and deleting any row puts the sentinel back.
     */
    boolean full = false;
    /**
     * Held by reference, not copied. addItem needs it non-empty: with size 0, last is -1 and
     * items.get(-1) throws IndexOutOfBoundsException.
     */
    public ArrayList<String> items;

    public top_tek_QR_list(Context context, ArrayList<String> list, FilterType f)
    {
        super(context);
        this.context = context;
        filterType = f;
        items = list;
        adapter = new FilterAdapter(context);
        setAdapter(adapter);
    }

    /**
     * MAC format checking is delegated to UiUtils; the callers reject the twelve-zero string with
     * a separate equality test.
     */
    private boolean isValidMac(String macAddress) {
        return UiUtils.isValidMac(macAddress);
    }

    // measure with an effectively unbounded height so every row is laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted MAX_VALUE fits the 30-bit size field of a MeasureSpec; this AT_MOST spec is
        // passed in the height position.
        int widthSize = View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, widthSize);

    }

    /**
     * Rebinds rows after the caller has changed items in place.
     */
    public void refresh(){
        adapter.notifyDataSetChanged();
    }

    // the last entry "xx-kk" stands for the add row; the list holds at most 10 real entries
    public boolean addItem(String value)
    {
        int last = items.size() - 1;
        if (items.get(last).equals("xx-kk"))
        {
            // Inserting at the sentinel's index shifts the sentinel one place right, so ["a",
            // "xx-kk"] becomes ["a", value, "xx-kk"].
            items.add(last, value);
            // adapter.getCount() is items.size(). With ten entries plus the
            // sentinel, one more insert makes 11, so the sentinel at index 10 is dropped and the
            // list is marked full, showing only real entries.
            if (adapter.getCount() == 11){
                items.remove(10);
                full = true;
            }
            // The notification comes after both the insert and any sentinel removal, so the add
            // row disappears in the same pass.
            adapter.notifyDataSetChanged();
            return true;
        }
        // When the last element is not the sentinel, as while full, the list is left unchanged and
        // false is returned.
        return false;
    }
    /**
     * Builds a new PortForwardDialog on each call. Only MAC gets a hint and prepareInput, and FREE
     * gets no title. The listener decides when to dismiss, so a failed check can leave the dialog
     * open with an error.
     */
    private void showInputDialog(String initValue, DialogButtonListener listener)
    {
        PortForwardDialog dialog = new PortForwardDialog(context);
        if(filterType == FilterType.MAC)
        {
            dialog.setTitle(context.getString(R.string.w_askformac));
            dialog.setHint(context.getString(R.string.macfiltersetting_dialog_notice));
            dialog.prepareInput();
        }
        else if(filterType == FilterType.IP)
        {
            dialog.setTitle(context.getString(R.string.w_askforip));
        }
        else if(filterType == FilterType.URL)
        {
            dialog.setTitle(context.getString(R.string.w_askforurl));
        }
        // initValue is null when adding and the current text when editing (bare digits for a MAC).
        dialog.setInputText(initValue);

        dialog.setButtonClickListener(listener);
        dialog.show();
    }
    /**
     * getView reads the text as child 0 and the delete button as child 1, so this order must stay.
     * A width of 0 with weight 1 lets the text fill whatever space the fixed 28dp button leaves.
     */
    private ViewGroup createItemView(Context context)
    {
        ScreenDimens dimens = ScreenDimens.getInstance(context);
        LinearLayout container = new LinearLayout(context);
        container.setPadding(0, dimens.size15dp, 0, dimens.size15dp);
        container.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(context);
        tv.setTextSize(textSize);
        tv.setTextColor(textColor);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.weight = 1;
        tvlp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(tv, tvlp);
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.btn_i_delete);
        LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(dimens.size28dp,dimens.size28dp);
        btnlp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(button, btnlp);
        return container;
    }
    /**
     * getView reads the add button as child 0 of this container.
     */
    private ViewGroup createAddView(Context context)
    {
        ScreenDimens dimens = ScreenDimens.getInstance(context);
        LinearLayout container = new LinearLayout(context);
        container.setPadding(0, dimens.size15dp, 0, dimens.size15dp);
        container.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.btn_i_add);
        button.setPadding(0, dimens.size10dp, 0, dimens.size10dp);
        LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(dimens.size28dp,dimens.size28dp);
        btnlp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(button, btnlp);
        return container;
    }

    public class FilterAdapter extends BaseAdapter
    {

        public FilterAdapter(Context context)
        {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * While full, every position is an item row. Otherwise only the last position is the add
         * row: with a count of 4, position 3 returns ADD_TYPE. The element's text is not checked
         * here.
         */
        @Override
        public int getItemViewType(int position) {
            int count = getCount();
            if(full){
                return ITEM_TYPE;
            }
            if(position + 1 == count){
                return ADD_TYPE;
            }
            else{
                return ITEM_TYPE;
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View v = null;
            // The type decides both which layout is built and which holder the tag is cast to. The
            // per-type recycling set up by getItemViewType and getViewTypeCount means a recycled
            // view matches the type.
            final int type = getItemViewType(position);
            ItemHolder ih = null;
            AddHolder ah = null;
            if(view == null)
            {
                switch (type)
                {
                    case ITEM_TYPE:
                        ih = new ItemHolder();
                        v = createItemView(context);
                        ih.text = (TextView)((ViewGroup)v).getChildAt(0);
                        ih.deleteButton = (Button) ((ViewGroup)v).getChildAt(1);
                        ih.container = ((ViewGroup)v);
                        // Storing the holder in the tag lets a recycled row skip the getChildAt
                        // lookups and casts.
                        v.setTag(ih);
                        break;
                    case ADD_TYPE:
                        ah = new AddHolder();
                        v = createAddView(context);
                        ah.addButton = (Button)((ViewGroup)v).getChildAt(0);
                        v.setTag(ah);
                        break;
                }
            }
            else
            {
                v = view;
                switch (type)
                {
                    case ITEM_TYPE:
                        ih = (ItemHolder) view.getTag();
                        break;
                    case ADD_TYPE:
                        ah = (AddHolder) view.getTag();
                        break;
                }
            }
            switch (type)
            {
                case ITEM_TYPE:
                    ih.text.setText(items.get(position));
                    if(ih != null && ih.deleteButton != null){
                        // Listeners are set again on every bind, so the captured position always
                        // matches the row currently shown.
                        ih.deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deleting while full appends the sentinel again: ten entries
                                // minus one leaves nine plus "xx-kk", and the add row comes back.
                                items.remove(position);
                                if(full){
                                    items.add("xx-kk");
                                    full = false;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // The TextView is captured so the long press reads the text this row shows at
                    // that moment.
                    final TextView rowText = ih.text;
                    ih.container.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // For MAC entries, separators are stripped so the dialog shows the bare
                            // digits, as for "aa:bb:cc:dd:ee:ff" giving "aabbccddeeff".
                            String initInput = rowText.getText().toString();
                            if(filterType == FilterType.MAC)
                            {
                                initInput = initInput.replace("-", "").replace(":", "");
                            }
                            showInputDialog(initInput, new DialogButtonListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // The cast assumes the dialog passed back is the
                                    // PortForwardDialog built in showInputDialog.
                                    PortForwardDialog dlg = (PortForwardDialog) dialog;
                                    String input = dlg.getInputText();
                                    if(filterType == FilterType.MAC)
                                    {
                                        // Each check that fails sets an error and returns before
                                        // dismiss, so the dialog stays open for another try.
                                        if(input.equals("000000000000") || !isValidMac(input)){
                                            dlg.setError(context.getString(R.string.macfiltersetting_warning_invalidmac));
                                            return;
                                        }
                                        // Both sides are compared in lower case with '-' and ':'
                                        // stripped from stored entries, so input "AABBCCDDEEFF"
                                        // matches a stored "aa:bb:cc:dd:ee:ff". Locale.ENGLISH
                                        // keeps the case mapping independent of the device
                                        // language.
                                        String lowerInput = input.toLowerCase(Locale.ENGLISH);
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            // The edited row's own index is skipped, so saving an
                                            // unchanged value does not count as a duplicate.
                                            if(position == i)
                                            {
                                                continue;
                                            }
                                            if(lowerInput.equals(items.get(i).replace("-", "").replace(":",
                                                    "").toLowerCase(Locale.ENGLISH)))
                                            {
                                                dlg.setError(context.getString(R.string.portforwardsetting_warning_macduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    else if(filterType == FilterType.IP)
                                    {
                                        // The IPv4 format is checked first, then duplicates.
                                        if(!UiUtils.isValidIpv4(input))
                                        {
                                            String warning = context.getString(R.string.ipfiltersetting_ipinvalidwarning);
                                            dlg.setError(warning);
                                            return;
                                        }
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            if(position == i)
                                            {
                                                continue;
                                            }
                                            // IP duplicates are exact string matches, with no
                                            // normalisation.
                                            if(input.equals(items.get(i)))
                                            {
                                                dlg.setError(context.getString(R.string.ipfiltersetting_warning_ipduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    else if(filterType == FilterType.URL)
                                    {
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            if(position == i)
                                            {
                                                continue;
                                            }
                                            // URL duplicates are exact, case-sensitive string
                                            // matches.
                                            if(input.equals(items.get(i)))
                                            {
                                                dlg.setError(context.getString(R.string.urlfiltersetting_warning_urlduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    String value = input;
                                    // MAC input is stored in UiUtils.formatMac form; IP and URL
                                    // values are stored as typed. FREE matches none of the checks
                                    // above, so its input goes in unchecked.
                                    if(filterType == FilterType.MAC)
                                    {
                                        value = UiUtils.formatMac(input);
                                    }
                                    else if(filterType == FilterType.IP)
                                    {
                                        value = input;
                                    }
                                    else if(filterType == FilterType.URL)
                                    {
                                        value = input;
                                    }
                                    // Removing and then inserting at the same index replaces the
                                    // entry in place and leaves the sentinel at the end.
                                    items.remove(position);
                                    items.add(position, value);
                                    adapter.notifyDataSetChanged();
                                    // The dialog is dismissed only after items is updated and the
                                    // adapter notified.
                                    dialog.dismiss();
                                }

                                public void onDismiss(BaseDialog dialog) {

                                }
                            });
                            return true;
                        }
                    });
                    break;
                case ADD_TYPE:
                    // The add flow checks input the same way as the edit flow, except that no
                    // index is skipped because the value is new.
                    ah.addButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInputDialog(null, new DialogButtonListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // The cast assumes the dialog passed back is the
                                    // PortForwardDialog built in showInputDialog.
                                    PortForwardDialog dlg = (PortForwardDialog) dialog;
                                    String input = dlg.getInputText();
                                    if(filterType == FilterType.MAC)
                                    {
                                        if(input.equals("000000000000") || !isValidMac(input)){
                                            dlg.setError(context.getString(R.string.macfiltersetting_warning_invalidmac));
                                            return;
                                        }
                                        String lowerInput = input.toLowerCase(Locale.ENGLISH);
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            // As in the edit flow, stored entries are compared
                                            // with separators stripped and in lower case, so a
                                            // differently formatted copy of an existing MAC is
                                            // refused.
                                            if(lowerInput.equals(items.get(i).replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH)))
                                            {
                                                dlg.setError(context.getString(R.string.portforwardsetting_warning_macduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    else if(filterType == FilterType.IP)
                                    {
                                        if(!UiUtils.isValidIpv4(input))
                                        {
                                            String warning = context.getString(R.string.ipfiltersetting_ipinvalidwarning);
                                            dlg.setError(warning);
                                            return;
                                        }
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            if(input.equals(items.get(i)))
                                            {
                                                dlg.setError(context.getString(R.string.ipfiltersetting_warning_ipduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    else if(filterType == FilterType.URL)
                                    {
                                        for(int i = 0; i < items.size(); i++)
                                        {
                                            if(input.equals(items.get(i)))
                                            {
                                                dlg.setError(context.getString(R.string.urlfiltersetting_warning_urlduplicate));
                                                return;
                                            }
                                        }
                                    }
                                    String value = input;
                                    if(filterType == FilterType.MAC)
                                    {
                                        value = UiUtils.formatMac(input);
                                    }
                                    else if(filterType == FilterType.IP)
                                    {
                                        value = input;
                                    }
                                    else if(filterType == FilterType.URL)
                                    {
                                        value = input;
                                    }
                                    // The boolean from addItem is not read. When the last entry is
                                    // not the sentinel, nothing is inserted and the dialog still
                                    // closes.
                                    addItem(value);
                                    dialog.dismiss();
                                }

                                public void onDismiss(BaseDialog dialog)
                                {

                                }
                            });
                        }
                    });
                    break;
            }
            return v;
        }
    }

    /**
     * Row references filled when an item row is created and read back from the view tag when the
     * row is reused.
     */
    class ItemHolder
    {
        TextView text;
        Button deleteButton;
        int position = -1;
        View container;
    }
    class AddHolder
    {
        Button addButton;
    }
    /**
     * Chooses the dialog title and the checks applied. FREE matches none of the branches in this
     * class, so it gets no title and no validation.
     */
    public enum FilterType
    {
        MAC,
        IP,
        URL,
        FREE,
    }
}
