/*
 * Dialog that lists keys as radio rows, with keys and values as parallel arrays. The user marks a
 * row and confirms with OK, which hands the chosen key and value to the OnSelectListener and
 * closes the dialog. The dialog holds the current selection in mSelectKey and mSelectValue. The
 * inner adapter writes these on each tap and keeps its own copy of the key to draw the marked
 * radio. The static show method records the latest dialog so onCancel() can dismiss it.
 */
package kr.co.velvinix.truestepsigong.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;

public class SingleSelectListDialog extends Dialog {

    private Context mContext;

    private OnSelectListener mOnSelectListener;

    private String mSelectKey;
    private String mSelectValue;

    private String mTitle;
    private String[] mKeys;
    private String[] mValues;

    /**
     * Set only by show; onCancel() dismisses whatever was stored last, so it must follow a show
     * call.
     */
    static SingleSelectListDialog dialog;

    public static SingleSelectListDialog show(Context context, String title, String[] keys, String[] values, boolean isCanceled, String selectValue) {

        dialog = new SingleSelectListDialog(context, title, keys, values, selectValue);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isCanceled) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();

        return dialog;
    }

    public SingleSelectListDialog(Context context, String title, String[] keys, String[] values, String selectValue) {
        super(context, R.style.BasicDialog);
        mContext = context;
        mTitle = title;
        mKeys = keys;
        mValues = values;
        // The preselected string is a key. It marks the row whose key matches, and pressing OK
        // without a new tap reports that key with the matching row's value.
        if (selectValue != null) {
            mSelectKey = selectValue;
            // Example: keys {A, B}, values {1, 2} and preselect "b" give key "b" and value 2,
            // since the match ignores case. When several keys match, the last one wins; when none
            // matches, the value stays null and OK waits for a tap. values must be at least as
            // long as keys.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equalsIgnoreCase(selectValue)) {
                    mSelectValue = values[i];
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dpWidthInPx = mContext.getResources().getConfiguration().smallestScreenWidthDp;
        setContentView(R.layout.dialog_single_select_list);
        if (mTitle == null) {
            findViewById(R.id.txt_title).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txt_title)).setText(mTitle);
        }

        ListView mMenuListView = findViewById(R.id.list);
        // The adapter receives the selection as it stands at creation; later taps update both
        // copies.
        ListAdapter mListAdapter = new ListAdapter(mContext, mKeys, mValues, mSelectKey);
        mMenuListView.setAdapter(mListAdapter);

        findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only confirm once an item has been selected
                if (mSelectKey != null && mSelectValue != null) {
                    itemSelected(mSelectKey, mSelectValue);
                    dismiss();
                }
            }

        });
    }

    /**
     * Dismisses whichever dialog is passed in and does not touch the static field.
     */
    public static void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    public static void onCancel() {

        dialog.dismiss();
    }

    /**
     * Holds the rows as key and value pairs; Item is an inner class, so each one is created
     * through an ItemList instance.
     */
    private class ItemList {

        public final class Item {
            public String key;
            public String value;
        }

        public List<Item> items;
    }


    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        TextView txt_item;
        ImageView img_select;
    }

    private class ListAdapter extends BaseAdapter {

        Context context;
        /**
         * Key drawn as selected; it mirrors mSelectKey and is compared ignoring case.
         */
        String selectKey;
        ItemList itemList;

        public ListAdapter(Context context, String[] keys, String[] values, String selectKey) {
            this.context = context;
            if (selectKey != null) {
                this.selectKey = selectKey;
            }
            itemList = new ItemList();
            itemList.items = new ArrayList<ItemList.Item>();
            for (int i = 0; i < keys.length; i++) {
                ItemList.Item item = itemList.new Item();
                item.key = keys[i];
                item.value = values[i];
                itemList.items.add(item);
            }
        }

        @Override
        public int getCount() {
            return itemList.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void dialogCancel() {
            dismiss();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when no old view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_single_select_list_cell, null);
                holder = new ViewHolder();
                holder.txt_item = convertView.findViewById(R.id.txt_item);
                holder.img_select = convertView.findViewById(R.id.img_select_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the key is shown, parsed as HTML; the value is never displayed.
            holder.txt_item.setText(Html.fromHtml(itemList.items.get(position).key));

            // Listeners are reattached on every bind because a recycled row may now stand for a
            // different position.
            holder.img_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSelectKey = itemList.items.get(position).key;
                    selectKey = mSelectKey;
                    mSelectValue = itemList.items.get(position).value;
                    // Redraws all rows so the radio moves from the old selection to the tapped
                    // row.
                    notifyDataSetChanged();
                }
            });
            // Tapping the text selects the row the same way as tapping the radio.
            holder.txt_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSelectKey = itemList.items.get(position).key;
                    selectKey = mSelectKey;
                    mSelectValue = itemList.items.get(position).value;
                    notifyDataSetChanged();
                }
            });
            // Example: selectKey "b" shows the row with key "B" pressed and every other row plain.
            if (selectKey != null && itemList.items.get(position).key.equalsIgnoreCase(selectKey)) {
                holder.img_select.setImageResource(R.drawable.btn_radio_p);
            } else {
                holder.img_select.setImageResource(R.drawable.btn_radio);

            }
            return convertView;
        }

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * setOnSelectListener must be called before OK confirms a selection.
     */
    private void itemSelected(String key, String value) {
        mOnSelectListener.itemSelected(key, value);
    }
}
