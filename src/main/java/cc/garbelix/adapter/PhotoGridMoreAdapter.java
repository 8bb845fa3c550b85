/*
 * Binds every Pic in the list to a grid cell inflated from item_photo_grid_more, loading its
 * thumbnail or full path and showing a delete icon on cells whose pic id is in selectedIds. The
 * selection list is created by the adapter but can be replaced with the caller's own through
 * setSelectedIds, and getSelectedIds hands out the live list. getView checks that list on every
 * bind, so ids added or removed there show up the next time the cells are drawn.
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
import android.widget.ImageView;

import cc.garbelix.R;
import cc.garbelix.response.Pic;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridMoreAdapter extends BaseAdapter {

    private Context context;

    private List<Pic> pics;
    private List<Drawable> overlays;

    private boolean selectable;

    private boolean blurEnabled;

    protected LayoutInflater inflater;

    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    private GenericDraweeHierarchy hierarchy;

    /**
     * Holds pic ids from Pic.getId, not positions, so a delete marker stays with its pic if the
     * list is reordered.
     */
    private List<Integer> selectedIds;

    public PhotoGridMoreAdapter(Context context, List<Pic> pics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pics = pics;
        overlays = new ArrayList<Drawable>();
        overlays.add(context.getResources().getDrawable(R.mipmap.iv_vip_blur));
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(
                context.getResources());
        hierarchy = hierarchyBuilder.setFadeDuration(300).setOverlays(overlays)
                .build();
        selectedIds = new ArrayList<Integer>();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    @Override
    public int getCount() {
        // No cap here, unlike the plain photo grid: every pic gets a cell.
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoMoreHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid_more, null);
            holder = new PhotoMoreHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (PhotoMoreHolder) convertView.getTag();
        }

        String thumb = pics.get(new Integer(position)).getThumbpath();

        // Uses the thumbnail when present, otherwise the real path, as in the plain photo grid.
        Uri uri = Uri.parse(TextUtils.isEmpty(thumb) ? pics.get(position).getRealpath() : thumb);
        holder.image.setImageURI(uri);

        // contains compares Integer values by equals, so a pic with id 42 shows the icon whenever
        // 42 is in the list. Both branches set visibility, so a recycled cell never keeps the
        // previous pic's icon state.
        if (selectedIds.contains(new Integer(pics.get(position).getId()))) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private static class PhotoMoreHolder {

        public SimpleDraweeView image;
        public ImageView deleteButton;
    }

    public List<Pic> getPics() {
        return pics;
    }

    /**
     * Returns the live list, so edits by the caller change what getView shows.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the list reference; from then on the adapter reads and hands out the caller's list,
     * and a null list would make getView throw on contains.
     */
    public void setSelectedIds(List<Integer> selectePositions) {
        this.selectedIds = selectePositions;
    }
}
