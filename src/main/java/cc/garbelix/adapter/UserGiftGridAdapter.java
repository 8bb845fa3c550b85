/*
 * Shows each Gift as a grid cell inflated from item_user_gift_grid, with the gift image and its
 * count. Child views are found once per new cell and kept in a GiftHolder tag, and every bind sets
 * both the image URI and the count text, so a recycled cell shows nothing left over from its
 * previous gift.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Gift;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserGiftGridAdapter extends BaseAdapter {

    private Context context;

    private List<Gift> gifts;

    protected LayoutInflater inflater;

    public UserGiftGridAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.gifts = gifts;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not gift ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_gift_grid, null);
            holder = new GiftHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        holder.image.setImageURI(Uri.parse(gifts.get(position).getImage()));
        // The count gets an "x" prefix, so a gcount of 3 shows "x3".
        holder.count.setText("x" + gifts.get(position).getGcount());
        return convertView;
    }

    /**
     * Child views found once per inflated cell and reused on every rebind.
     */
    private static class GiftHolder {

        public SimpleDraweeView image;
        public TextView count;
    }
}
