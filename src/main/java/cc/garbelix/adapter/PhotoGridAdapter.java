/*
 * Shows up to fifteen photos from a Pic list in a grid, each cell inflated from item_photo_grid,
 * with an invite text on the cell whose position is the list's last index. When blur is turned on
 * through setBlurEnabled, every other cell gets a drawee hierarchy that draws the blur overlay on
 * top of the image. The holder remembers the hierarchy the view was inflated with, so a cell can
 * be switched back when it is rebound unblurred. The overlay drawable is loaded once in the
 * constructor and shared by all blurred hierarchies.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Pic;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;

    private List<Pic> pics;
    /**
     * Single-entry overlay list handed to every blurred hierarchy the adapter builds.
     */
    private List<Drawable> overlays;

    private boolean selectable;

    private boolean blurEnabled;

    protected LayoutInflater inflater;

    public PhotoGridAdapter(Context context, List<Pic> pics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pics = pics;
        overlays = new ArrayList<Drawable>();
        overlays.add(context.getResources().getDrawable(R.mipmap.iv_vip_blur));
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    // At most 15 photos are shown.
    @Override
    public int getCount() {
        // Caps the shown count: 20 pics give 15 cells, 4 pics give 4.
        return pics.size() <= 15 ? pics.size() : 15;
    }

    @Override
    public Object getItem(int position) {
        // Reads the full list, so positions past the cap still resolve if asked for directly.
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, null);
            holder = new PhotoHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.inviteText = (TextView) convertView.findViewById(R.id.tv_invite_text);
            // Saved before any hierarchy change so unblurred binds can restore it.
            holder.defaultHierarchy = holder.image.getHierarchy();
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        // The last pic is skipped here. Every other position gets a fresh hierarchy with the
        // overlay and a 300 ms fade on each bind; unblurred cells get the original hierarchy back.
        if (blurEnabled && pics.size() != position + 1) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                    context.getResources()).setFadeDuration(300).setOverlays(overlays)
                    .build();
            holder.image.setHierarchy(hierarchy);
        } else if (holder.image.getHierarchy() != holder.defaultHierarchy) {
            holder.image.setHierarchy(holder.defaultHierarchy);
        }

        // Compares against the full list size, not the shown count: with 20 pics, positions run 0
        // to 14 and none equals 19, so no cell shows the text; with 5 pics only position 4 does.
        if (pics.size() == position + 1) {
            holder.inviteText.setVisibility(View.VISIBLE);
        } else {
            holder.inviteText.setVisibility(View.GONE);
        }

        String thumb = pics.get(position).getThumbpath();

        // The thumbnail is preferred; a null or empty thumb path falls back to the real path.
        Uri uri = Uri.parse(TextUtils.isEmpty(thumb) ? pics.get(position).getRealpath() : thumb);
        holder.image.setImageURI(uri);

        return convertView;
    }

    /**
     * Takes effect on later getView calls; cells already bound keep their hierarchy until they are
     * rebound.
     */
    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private static class PhotoHolder {

        public SimpleDraweeView image;
        public TextView inviteText;
        public GenericDraweeHierarchy defaultHierarchy;
    }

    /**
     * Returns the held list itself, so changes made through it reach the adapter.
     */
    public List<Pic> getPics() {
        return pics;
    }
}
