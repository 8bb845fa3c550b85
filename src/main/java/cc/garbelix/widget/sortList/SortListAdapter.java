/*
 * Feeds a ListView with SortItem rows, expected to be in catalog order already. A row shows its
 * catalog as a section header only when it is the first row whose catalog starts with the same
 * character, which getView finds by pairing getSectionForPosition with getPositionForSection. Each
 * row also shows an optional icon through SimpleDraweeView and its title, and the row at
 * selectedPosition gets orange highlight colors. The list is held by reference, and setItems swaps
 * it and refreshes the view.
 */
package cc.garbelix.widget.sortList;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.garbelix.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SortListAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortItem> items = null;

	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until
	 * setSelectedPosition is called; that setter does not refresh, so the new highlight shows on
	 * the next getView.
	 */
	private int selectedPosition = -1;

	private Context context;

	public SortListAdapter(Context context, List<SortItem> list) {
		this.context = context;
		this.items = list;

	}

	public void setItems(List<SortItem> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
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
		final SortItem item = items.get(position);
		ViewHolder holder;
		// Views are recycled: the layout is inflated and its children looked up only for a new
		// row, and the ViewHolder stored in the tag saves the findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item, null);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.catalogView = (TextView) convertView
					.findViewById(R.id.catalog);
			holder.iconView = (SimpleDraweeView) convertView
					.findViewById(R.id.view_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int section = getSectionForPosition(position);
		// Example: catalogs "A", "A", "B" give sections 65, 65, 66; getPositionForSection returns
		// 0 for 65 and 2 for 66, so rows 0 and 2 show headers and row 1 hides its header.
		if (position == getPositionForSection(section)) {

			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(item.getCatalog());
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}
        // Both branches set the visibility, because a recycled view may still carry the hidden or
        // shown state of another row.
        if(TextUtils.isEmpty(items.get(position).getIconUrl())){
            holder.iconView.setVisibility(View.GONE);
        }else{
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageURI(Uri.parse(items.get(position).getIconUrl()));
        }

		holder.titleView.setText(items.get(position).getTitle());
        // Both branches set the colors, so a recycled view that was highlighted is reset to white
        // with black text.
        if (selectedPosition == position) {
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.common_white));
        } else {
            holder.contentLayout.setBackgroundColor(Color.WHITE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.common_text_black));
        }

		return convertView;
	}

	final static class ViewHolder {
        LinearLayout contentLayout;
		TextView catalogView;
		TextView titleView;
		SimpleDraweeView iconView;

	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first catalog character, for example "B" gives
		// 66; an empty catalog throws.
		return items.get(position).getCatalog().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top returns the first matching row, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			SortItem area = items.get(i);
			char firstChar = area.getCatalog().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getSectionKey(String pinyinName) {
		// Example: " zhang" gives "Z", while "1abc" fails the [A-Z] match and gives "#"; an empty
		// or blank string throws from substring.
		String key = pinyinName.trim().substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}
}
