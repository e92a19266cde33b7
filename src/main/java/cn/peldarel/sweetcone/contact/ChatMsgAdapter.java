/*
 * Adapter that shows a chat conversation in a list, with five row kinds: time, text and image,
 * each for self or the other side. getView asks getItemViewType for the kind, then hands off to
 * one builder per kind. Each builder inflates its layout only when it has no view to reuse, caches
 * the child views in a ViewHolder tag, and binds the message at that position. Rows for the other
 * side use the nickname and portrait given to the constructor. Self rows read them from
 * UserInfoManager on every bind. Text and image rows call bindTime, which compares each message
 * with the one before it.
 */
package cn.peldarel.sweetcone.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.core.util.DateUtils;
import cn.peldarel.adk.core.widget.BBImageView;
import cn.peldarel.adp.lib.util.TimeUtils;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.ChatMsgData;

import java.util.ArrayList;

public class ChatMsgAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself. Changes the caller makes to it show once
     * notifyDataSetChanged runs. While it is null, getCount reports 0.
     */
    private ArrayList<ChatMsgData> messages;
    private String nickName;
    private String portraitUrl;

    public ChatMsgAdapter(String nickName, String portraitUrl) {
        this.nickName = nickName;
        this.portraitUrl = portraitUrl;
    }

    public void setMessages(ArrayList<ChatMsgData> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // view types run from 1 to 5, so the count must cover index 5
        return 6;
    }


    // 1: time, 2/3: self/other text, 4/5: self/other image
    @Override
    public int getItemViewType(int position) {
        // Mapping, traced: mType 1 with isSelf 1 gives 2, mType 2 with isSelf 0 gives 5, mType 100
        // gives 1, and any other mType falls through to 2, a self text row.
        ChatMsgData data = (ChatMsgData) getItem(position);
        if (data.mType == 1) {
            if (data.isSelf == 1) {
                return 2;
            } else {
                return 3;
            }
        } else if (data.mType == 2) {
            if (data.isSelf == 1) {
                return 4;
            } else {
                return 5;
            }
        } else if (data.mType == 100) {
            return 1;
        }
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, so it relies on setMessages having been given
        // a list whenever getCount is non-zero.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView always comes from a row of the same view type, because
        // getViewTypeCount covers every value getItemViewType returns. That is why each builder
        // can cast the tag to ViewHolder and use the fields its own layout set.
        View view = convertView;
        switch (getItemViewType(position)) {
            case 1: {
                view = getTimeItemView(position, view, parent);
            }
            break;
            case 2: {
                view = getSelfTextView(position, view, parent);
            }
            break;
            case 3: {
                view = getOtherTextView(position, view, parent);
            }
            break;
            case 4: {
                view = getSelfImageView(position, view, parent);
            }
            break;
            case 5: {
                view = getOtherImageView(position, view, parent);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Builds type 1 rows. It inflates the layout and tags a holder but binds no message data, so
     * the row shows what its layout holds.
     */
    private View getTimeItemView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppConfig
                    .getContext());
            view = inflater.inflate(R.layout.chatmsg_view_time,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.contentView = (TextView) view
                    .findViewById(R.id.content);
            view.setTag(holder);
        }

        return view;
    }

    private View getOtherTextView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppConfig
                    .getContext());
            view = inflater.inflate(R.layout.chatmsg_view_text,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.contentView = (TextView) view
                    .findViewById(R.id.content);
            holder.nickNameView = (TextView) view
                    .findViewById(R.id.nick_name);
            holder.portraitView = (BBImageView) view
                    .findViewById(R.id.portrait);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        }

        // The holder comes either from the tag just set or from the tag of a reused row of the
        // same layout.
        ViewHolder item = (ViewHolder) view.getTag();
        item.nickNameView.setText(nickName);

        item.contentView
                .setText(messages.get(position).content);

        // The portrait ID is set before loadImage, which then fetches it into the view.
        item.portraitView.setImageID(portraitUrl);
        item.portraitView.loadImage();

        bindTime(position, item);
        return view;
    }

    // show the time only for the first message or after a gap of more than 300
    private void bindTime(int position, ViewHolder viewHolder) {
        // Position 0 always shows its time. Later rows show it only when the time field exceeds
        // the previous message's by more than 300. With a previous time of 1000, a row at 1301
        // shows its time, while one at 1300 hides it.
        if (position == 0) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            String time = TimeUtils.formatTime(
                    messages.get(position).time,
                    DateUtils.getDefaultPattern());
            viewHolder.timeView.setText(time);
        } else {
            ChatMsgData msgData = messages.get(position - 1);
            if (messages.get(position).time - msgData.time > 300) {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                String time = TimeUtils.formatTime(
                        messages.get(position).time,
                        DateUtils.getDefaultPattern());
                viewHolder.timeView.setText(time);
            } else {
                // Hidden explicitly, because a reused row may still be VISIBLE from the message it
                // showed before.
                viewHolder.timeView.setVisibility(View.GONE);
            }

        }

    }

    private View getSelfTextView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppConfig
                    .getContext());
            view = inflater.inflate(R.layout.chatmsg_view_self_text,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.contentView = (TextView) view
                    .findViewById(R.id.content);
            holder.nickNameView = (TextView) view
                    .findViewById(R.id.nick_name);
            holder.portraitView = (BBImageView) view
                    .findViewById(R.id.portrait);
            holder.resendView = (ImageView) view
                    .findViewById(R.id.re_send);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        }

        ViewHolder item = (ViewHolder) view.getTag();
        // Self rows take the nickname and portrait of the signed-in user, read again on every bind
        // rather than stored in the adapter.
        item.nickNameView.setText(UserInfoManager.getInstance().getUser().userBase.nickName);
        item.contentView
                .setText(messages.get(position).content);
        String portrait = UserInfoManager.getInstance().getUser().userBase.portraitUrl;
        item.portraitView.setImageID(portrait);
        item.portraitView.loadImage();
        // Status 1 marks a failed send. INVISIBLE rather than GONE keeps the icon's space, so text
        // rows line up whatever their status.
        if (messages.get(position).status == 1) {
            item.resendView.setVisibility(View.VISIBLE);
        } else {
            item.resendView.setVisibility(View.INVISIBLE);
        }
        bindTime(position, item);
        return view;
    }

    private View getOtherImageView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppConfig
                    .getContext());
            view = inflater.inflate(R.layout.chatmsg_view_image,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (BBImageView) view
                    .findViewById(R.id.imgcontent);
            holder.nickNameView = (TextView) view
                    .findViewById(R.id.nick_name);
            holder.portraitView = (BBImageView) view
                    .findViewById(R.id.portrait);
            holder.timeView = (TextView) view.findViewById(R.id.time);

            view.setTag(holder);
        }

        ViewHolder item = (ViewHolder) view.getTag();
        item.nickNameView.setText(nickName);
        // For image messages, content holds the image ID or URI passed to setImageID.
        item.imageView.setImageID(messages.get(position).content);
        item.imageView.loadImage();

        item.portraitView.setImageID(portraitUrl);
        item.portraitView.loadImage();

        bindTime(position, item);
        return view;
    }

    private View getSelfImageView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppConfig
                    .getContext());
            view = inflater.inflate(R.layout.chatmsg_view_self_image,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (BBImageView) view
                    .findViewById(R.id.imgcontent);
            holder.nickNameView = (TextView) view
                    .findViewById(R.id.nick_name);
            holder.portraitView = (BBImageView) view
                    .findViewById(R.id.portrait);

            holder.resendView = (ImageView) view
                    .findViewById(R.id.re_send);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        }

        ViewHolder item = (ViewHolder) view.getTag();
        item.nickNameView.setText(UserInfoManager.getInstance()
                .getUser().userBase.nickName);
        // A failed entry shows its local pick, localpath. In ContactServiceActivity, content gets
        // the uploaded URI only after an upload succeeds.
        if (messages.get(position).status == 1) {
            item.imageView.setImageID(messages.get(position).localpath);
            item.imageView.loadImage();
        } else {
            item.imageView.setImageID(
                    messages.get(position).content);
            item.imageView.loadImage();
        }

        String portrait = UserInfoManager.getInstance().getUser().userBase.portraitUrl;
        item.portraitView.setImageID(portrait);
        item.portraitView.loadImage();
        // Unlike the self text row, any non-zero status shows the resend icon here. That includes
        // status 2, which new entries start with in ContactServiceActivity.
        if (messages.get(position).status != 0) {
            item.resendView.setVisibility(View.VISIBLE);
        } else {
            item.resendView.setVisibility(View.INVISIBLE);
        }
        bindTime(position, item);
        return view;
    }

    /**
     * One holder class serves all five layouts. Each builder fills only the fields its layout has
     * and leaves the rest null, so a holder is valid only for the view type that made it.
     */
    private static class ViewHolder {
        private TextView nickNameView;
        private BBImageView imageView;
        private BBImageView portraitView;
        private ImageView resendView;
        private TextView contentView;
        private TextView timeView;
    }
}
