package cn.peldarel.sweetcone.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.MallItemTitle;

/**
 * The item list while the time-limited offer runs: the same rows, the items marked time-limited.
 */
public class GrouponAdapter extends MallItemAdapter {

    public GrouponAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.time_limit).setVisibility(getItem(position) instanceof MallItemTitle ? View.GONE : View.VISIBLE);
        return view;
    }
}
