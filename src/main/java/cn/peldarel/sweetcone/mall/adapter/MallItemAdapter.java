/*
 * Flattens a mall's main item list into one row list, a synthetic header row built from the list
 * title followed by its items, and binds each row into the mall_item layout.
 */
package cn.peldarel.sweetcone.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.MallData;
import cn.peldarel.sweetcone.data.MallItem;
import cn.peldarel.sweetcone.data.MallItemTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list's rows: its title as a header row, then the items with name, description and
 * price.
 */
public class MallItemAdapter extends BaseAdapter {
    protected final Context context;
    private final List<MallItem> rows = new ArrayList<>();

    public MallItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(MallData data) {
        rows.clear();
        // Without both the list and its items the adapter ends up empty, with no header; a title
        // and two items give three rows, the header at position 0.
        if (data.itemList != null && data.itemList.item != null) {
            MallItemTitle title = new MallItemTitle();
            title.name = data.itemList.title;
            rows.add(title);
            rows.addAll(data.itemList.item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep old text and visibility, so every field is set on each call: header
        // rows blank the description and price, and the time-limit mark is hidden for subclasses
        // to show again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mall_item, parent, false);
        MallItem item = rows.get(position);
        boolean isTitle = item instanceof MallItemTitle;
        ((TextView) view.findViewById(R.id.name)).setText(item.name);
        ((TextView) view.findViewById(R.id.desc)).setText(isTitle ? "" : item.desc);
        ((TextView) view.findViewById(R.id.price)).setText(isTitle ? "" : item.priceStr);
        view.findViewById(R.id.time_limit).setVisibility(View.GONE);
        return view;
    }
}
