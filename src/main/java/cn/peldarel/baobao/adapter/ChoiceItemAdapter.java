/*
 * Feeds a list view from a list of ChoiceItemData, one row per item with its itemValue and a check
 * mark shown only when isSelected is set; setItems swaps the list and redraws.
 */
package cn.peldarel.baobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.peldarel.adk.data.ChoiceItemData;
import cn.peldarel.baobao.res.R;

import java.util.ArrayList;
import java.util.List;

/** Single-choice rows: the value, and a mark on the selected one. */
public class ChoiceItemAdapter extends BaseAdapter {
    private final Context context;
    private List<ChoiceItemData> items = new ArrayList<>();

    public ChoiceItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ChoiceItemData> items) {
        // The given list is kept as is, not copied, and must not be null since getCount reads its
        // size.
        this.items = items;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and refilled, inflating choice_item only when no row is
        // offered.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.choice_item, parent, false);
        ChoiceItemData item = items.get(position);
        ((TextView) view.findViewById(R.id.item_text)).setText(item.itemValue);
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether selected or
        // not.
        view.findViewById(R.id.item_check).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
