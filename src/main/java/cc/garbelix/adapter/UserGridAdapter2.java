/*
 * Grid adapter for LoveMe entries: getView inflates and caches a holder only for new cells, and
 * bind fills a holder from one entry, choosing between locked and open display and hiding an empty
 * badge. refresh reuses bind on the cells already on screen, mapping child i to adapter position
 * firstVisible + i, so data changes show without a full notifyDataSetChanged.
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
import android.widget.GridView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.LoveMe;

import java.text.DecimalFormat;
import java.util.List;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Grid of users who like me, in the item_user_grid cell. A locked entry (islocked 0) hides who it
 * is: a blurred picture instead of the avatar and no nickname. refresh() rebinds the visible cells
 * in place, e.g. after an unlock.
 */
public class UserGridAdapter2 extends BaseAdapter {
    /**
     * Bundled blurred image shown in place of a locked user's avatar.
     */
    private static final String LOCKED_IMAGE = "res://cc.garbelix/" + R.mipmap.iv_vip_blur;

    private List<LoveMe> loves;

    /**
     * Optional; only refresh uses it.
     */
    private GridView gridView;

    protected LayoutInflater inflater;

    /**
     * Two decimals, with at least one integer digit: 2.345 gives "2.35".
     */
    DecimalFormat distanceFormat = new DecimalFormat("######0.00");

    public UserGridAdapter2(Context context, List<LoveMe> loves) {
        inflater = LayoutInflater.from(context);
        this.loves = loves;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Rebinds the cells now on screen from their items; does nothing before setGridView.
     */
    public void refresh() {
        if (gridView == null) {
            return;
        }
        int first = gridView.getFirstVisiblePosition();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            // Child i sits at position first + i: with first 6, child 2 is entry 8.
            int position = first + i;
            View view = gridView.getChildAt(i);
            // Skips children beyond the list end or without a LoveHolder tag, so a short list or a
            // foreign view is left alone.
            if (position < loves.size() && view.getTag() instanceof LoveHolder) {
                bind((LoveHolder) view.getTag(), loves.get(position));
            }
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoveHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_grid, null);
            holder = new LoveHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_user);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.match = (TextView) convertView.findViewById(R.id.tv_match);
            holder.vip = (SimpleDraweeView) convertView.findViewById(R.id.view_vip);
            // Set once per inflated cell; bind never touches these two, so they stay hidden and
            // empty.
            convertView.findViewById(R.id.tv_verified).setVisibility(View.INVISIBLE);
            ((TextView) convertView.findViewById(R.id.tv_location)).setText(null);
            convertView.setTag(holder);
        } else {
            holder = (LoveHolder) convertView.getTag();
        }
        // Shares bind with refresh so both paths render an entry the same way.
        bind(holder, loves.get(position));
        return convertView;
    }

    private void bind(LoveHolder holder, LoveMe love) {
        // islocked 0 is the locked case; any other value shows the user.
        boolean locked = love.getIslocked() == 0;
        if (locked) {
            holder.avatar.setImageURI(Uri.parse(LOCKED_IMAGE));
            // The old nickname text stays but is hidden; the open branch makes it visible again
            // and overwrites it.
            holder.nickname.setVisibility(View.INVISIBLE);
        } else {
            String avatar = love.getAvatar();
            // An empty avatar falls back to a bundled resource URI.
            holder.avatar.setImageURI(Uri.parse(TextUtils.isEmpty(avatar) ? "res://cc.garbelix/2130903287" : avatar));
            holder.nickname.setVisibility(View.VISIBLE);
            holder.nickname.setText(love.getNickname());
        }
        // getImage() is the badge, hidden when empty so recycled cells show no stale badge.
        if (!TextUtils.isEmpty(love.getImage())) {
            holder.vip.setVisibility(View.VISIBLE);
            holder.vip.setImageURI(Uri.parse(love.getImage()));
        } else {
            holder.vip.setVisibility(View.GONE);
        }
        holder.age.setText(String.valueOf(love.getAge()));
        // Distance 1.5 shows "1.50km"; 0.004 shows "0.00km".
        holder.distance.setText(distanceFormat.format(love.getDistance()) + "km");
        // A match of 0 leaves the text empty; 87 shows "Match 87%".
        if (love.getMatch() != 0) {
            holder.match.setText("Match " + love.getMatch() + "%");
        } else {
            holder.match.setText("");
        }
    }

    /**
     * A null observer is ignored, because the base Observable throws IllegalArgumentException on
     * null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Holder stored as each cell's tag; refresh relies on that tag to find the cells it may
     * rebind.
     */
    private static class LoveHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public TextView age;
        public TextView distance;
        public TextView match;
        public SimpleDraweeView vip;
    }
}
