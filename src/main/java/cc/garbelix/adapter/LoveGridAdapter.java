/*
 * Feeds a grid with one cell per Love entry, inflating each cell from item_user_grid and keeping
 * its child views in a LoveHolder stored as the view's tag. getView also stores the avatar URL
 * under the tag_url key, so a recycled cell that is rebound to an entry with the same avatar does
 * not issue the image request again. The list is held by reference, and count and items are read
 * from it on every call, so changes to it show up on the next bind.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Love;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class LoveGridAdapter extends BaseAdapter {
    private Context context;

    private List<Love> loves;

    /**
     * Keeps two decimal places and at least one integer digit, so a distance of 3.456 prints as
     * "3.46" and 0.5 as "0.50".
     */
    DecimalFormat distanceFormat = new DecimalFormat("######0.00");

    protected LayoutInflater inflater;

    public LoveGridAdapter(Context context, List<Love> loves) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.loves = loves;
    }

    @Override
    public int getCount() {
        return loves.size();
    }

    @Override
    public Object getItem(int position) {
        return loves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Love love = loves.get(position);
        String avator = love.getAvatar();
        // Skip reloading the avatar when a recycled view already shows the same URL.
        boolean reload = true;
        LoveHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the grid are not applied to the
            // cell's root here.
            convertView = inflater.inflate(R.layout.item_user_grid, null);
            holder = new LoveHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_user);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.verified = (TextView) convertView.findViewById(R.id.tv_verified);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.match = (TextView) convertView.findViewById(R.id.tv_match);
            holder.vip = (SimpleDraweeView) convertView.findViewById(R.id.view_vip);
            convertView.setTag(holder);

            // A fresh cell records its first avatar URL; an empty URL leaves the tag unset, so the
            // next bind treats the cell as having no known image.
            if (!StringUtils.isEmpty(avator)) {
                convertView.setTag(R.id.tag_url, avator);
            }
        } else {
            holder = (LoveHolder) convertView.getTag();
            Object o = convertView.getTag(R.id.tag_url);
            // With a URL already on the cell, the same URL means no reload, and a different
            // non-empty URL replaces the tag so the image is loaded below. An empty new URL leaves
            // the tag as it is here; the branch after this block clears it.
            if (o != null) {
                if (!StringUtils.isEmpty(avator)) {
                    if (avator.equals(convertView.getTag(R.id.tag_url))) {
                        reload = false;
                    } else {
                        if (!StringUtils.isEmpty(avator)) {
                            convertView.setTag(R.id.tag_url, avator);
                        }
                    }
                }
            } else {

                if (!StringUtils.isEmpty(avator)) {
                    convertView.setTag(R.id.tag_url, avator);
                }
            }

        }
        // An entry without an avatar clears both the image and the tag, so a later entry whose URL
        // equals the cell's old one is not wrongly skipped.
        if (!TextUtils.isEmpty(avator)) {
            if (reload) {
                holder.avatar.setImageURI(Uri.parse(avator));
            }
        } else {
            holder.avatar.setImageURI((Uri) null);
            convertView.setTag(R.id.tag_url, null);
        }

        // The badge is shown only when the entry has an image; GONE otherwise, so its space
        // collapses.
        if (!TextUtils.isEmpty(love.getImage())) {
            holder.vip.setVisibility(View.VISIBLE);
            holder.vip.setImageURI(Uri.parse(love.getImage()));
        } else {
            holder.vip.setVisibility(View.GONE);
        }
        holder.nickname.setText(love.getNickname());
        holder.nickname.setText(love.getNickname());
        holder.age.setText(String.valueOf(love.getAge()));
        holder.distance.setText(distanceFormat.format(love.getDistance()) + "km");
        // Zero leaves the text blank instead of "Match 0%"; a match of 87 shows "Match 87%".
        if (love.getMatch() != 0) {
            holder.match.setText("Match " + love.getMatch() + "%");
        } else {
            holder.match.setText("");
        }

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    /**
     * Holds the child views looked up once when a cell is inflated, so rebinding a recycled cell
     * needs no further findViewById calls.
     */
    private static class LoveHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public TextView verified;
        public TextView age;
        public TextView location;
        public TextView distance;
        public TextView match;
        public SimpleDraweeView vip;
    }

}
