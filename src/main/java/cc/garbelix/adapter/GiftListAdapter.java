/*
 * Shows a catalogue of Gift items in item_gift_list cells, giving each one a background that
 * depends on whether it is a VIP gift, its image, name, charm bonus and coin cost. Cells are
 * reused through a GiftListHolder stored as the view tag, and all five fields are rewritten on
 * every bind.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Gift;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GiftListAdapter extends BaseAdapter{

	private Context context;
	private List<Gift> gifts;
	protected LayoutInflater inflater;
	

	public GiftListAdapter(Context context, List<Gift> gifts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.gifts = gifts;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftListHolder holder;
		// Only new cells inflate the layout and look up their children; recycled cells reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gift_list,null);
			holder = new GiftListHolder();
			holder.image=(SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			holder.name=(TextView) convertView.findViewById(R.id.tv_gifi_name);
			holder.charm=(TextView) convertView.findViewById(R.id.tv_charm);
			holder.gold=(TextView) convertView.findViewById(R.id.tv_gold);
			holder.giftLayout=(LinearLayout) convertView.findViewById(R.id.ll_gift);
			convertView.setTag(holder);
		} else {
			holder = (GiftListHolder) convertView.getTag();
		}
		
			// Both branches set the background because a recycled cell may have last shown a gift
			// of the other kind.
			if (gifts.get(position).isVip()) {
				holder.giftLayout.setBackgroundResource(R.mipmap.bg_vip_gift);
			}else {
				holder.giftLayout.setBackgroundResource(R.mipmap.bg_ordinary_gift);
				
			}
			holder.image.setImageURI(Uri.parse(gifts.get(position).getImage()));
			holder.name.setText(gifts.get(position).getName());
			// Charm points get a leading "+", so a value of 5 is shown as "+5". Costs are shown as
			// the plain number.
			holder.charm.setText("+"+String.valueOf(gifts.get(position).getCharmpoints()));
			holder.gold.setText(String.valueOf(gifts.get(position).getCosts()));
			
		return convertView;
	}

	/**
	 * Child views of one gift cell, cached at inflation.
	 */
	private static class GiftListHolder {
		public  SimpleDraweeView image;
		public TextView name;
		public TextView charm;
		public TextView gold; 
		public LinearLayout giftLayout;
	}

}
