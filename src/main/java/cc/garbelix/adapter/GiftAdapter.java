/*
 * Adapter binding SendGift items into recycled item_get_gift rows through a view holder. getView
 * inflates and caches a row only when none is recycled, and hides the unused views at that point;
 * every call then rebinds all fields from the item, with fallbacks for empty image URIs so
 * recycled rows show no stale picture.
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
import cc.garbelix.response.SendGift;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Lists the gifts I sent, in the received-gift row (item_get_gift): the receiver, the gift, its
 * cost and the charm it gave. The sign button and cash line of that row stay hidden.
 */
public class GiftAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied: changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<SendGift> gifts;
	protected LayoutInflater inflater;

	public GiftAdapter(Context context, List<SendGift> gifts) {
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
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_get_gift, null);
			holder = new GiftHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
			holder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
			holder.charm = (TextView) convertView.findViewById(R.id.tv_ml);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			// Set once per inflated row; recycled rows keep these visibilities, so getView need
			// not repeat them.
			convertView.findViewById(R.id.iv_sex).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_money).setVisibility(View.GONE);
			convertView.findViewById(R.id.btn_sign).setVisibility(View.GONE);
			convertView.findViewById(R.id.ll_ml_money).setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (GiftHolder) convertView.getTag();
		}

		SendGift gift = gifts.get(position);
		if (!TextUtils.isEmpty(gift.getRealpath())) {
			holder.avatar.setImageURI(Uri.parse(gift.getRealpath()));
		} else {
			// An empty realpath falls back to a bundled resource URI.
			holder.avatar.setImageURI(Uri.parse("res://cc.garbelix/2130903287"));
		}
		if (!TextUtils.isEmpty(gift.getImage())) {
			holder.giftImage.setImageURI(Uri.parse(gift.getImage()));
		} else {
			// A null URI clears a recycled row's previous gift image.
			holder.giftImage.setImageURI((Uri) null);
		}
		holder.name.setText(gift.getNickname());
		// String.valueOf keeps setText from treating the int age as a resource id.
		holder.age.setText(String.valueOf(gift.getAge()));
		// Costs 50 and charm 10 give "花费50" and "魅力值+10".
		holder.cost.setText("花费" + gift.getCosts());
		holder.charm.setText("魅力值+" + gift.getCharmpoints());
		holder.time.setText(gift.getAddtime());
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// a null observer is ignored
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Caches the row's views so rebinding skips findViewById.
	 */
	private static class GiftHolder {
		public SimpleDraweeView avatar;
		public TextView name;
		public TextView age;
		public SimpleDraweeView giftImage;
		public TextView cost;
		public TextView charm;
		public TextView time;
	}
}
