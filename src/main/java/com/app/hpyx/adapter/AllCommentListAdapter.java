/*
 * Shows a list of CommentBean entries in a ListView, one item_list_comment row per entry, with
 * comment text, time, nickname and a round avatar. getView inflates a row only when no recycled
 * view is passed in, keeps its views in a ViewHolder stored as the row's tag, and on every call
 * rebinds the text and starts a Picasso avatar load into a Target held by that holder. The
 * constructor keeps the caller's list by reference, so getCount and getItem always read its
 * current contents.
 */
package com.app.hpyx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AllCommentListAdapter extends BaseAdapter {
    private List<CommentBean> datas;
    private Context mContext;

    public AllCommentListAdapter(List<CommentBean> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the comment when
        // entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Final so that the Target callbacks created below can reach this row's views.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_comment, parent, false);

            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewHolder.userNick = (TextView) convertView.findViewById(R.id.userNick);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
            convertView.setTag(viewHolder);//与item进行关联
            // Scaling runs once, when the row is inflated; a recycled row keeps the sizes it was
            // given then.
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentBean obj = datas.get(position);
        viewHolder.content.setText(obj.getContent());
        viewHolder.createTime.setText(obj.getCreate_time());
        viewHolder.userNick.setText(obj.getUser_nick());
        // A new Target per bind, writing only into this holder's userImage. onPrepareLoad shows
        // the default avatar until the bitmap arrives, so a recycled row never keeps the previous
        // user's picture while loading, and onBitmapFailed falls back to the same default.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                viewHolder.userImage.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                viewHolder.userImage.setImageResource(R.mipmap.touxiang);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                viewHolder.userImage.setImageResource(R.mipmap.touxiang);
            }
        };
        String image = obj.getUser_image();
        // Picasso holds targets only weakly, so the holder keeps this row's target; a recycled row
        // first cancels its earlier target, whose late load would show another user's avatar.
        Picasso.with(mContext).cancelRequest(viewHolder.target);
        viewHolder.target = target;
        // Only values longer than 4 characters are loaded. For null or shorter values no request
        // is made, and the default avatar is shown.
        if (image != null && image.length() > 4) {
            Picasso.with(mContext)
                    .load(image)
                    .resize(200, 200)
                    .centerCrop()
                    .into(target);
        } else {
            viewHolder.userImage.setImageResource(R.mipmap.touxiang);
        }

        return convertView;
    }

    /**
     * Besides the row's views, the holder keeps the last Target it handed to Picasso; that
     * reference is what lets the next bind of this row cancel the earlier request.
     */
    class ViewHolder {
        TextView content;
        TextView createTime;//评论时间
        TextView userNick;
        CircleImageView userImage;
        Target target;
    }
}
