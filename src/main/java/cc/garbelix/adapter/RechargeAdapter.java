/*
 * Adapter binding Recharge packs into item_recharge rows, with a holder cached as each new row's
 * tag. getView rebinds every field on each call, including clearing the icon when the pack has
 * none, so recycled rows never show another pack's data.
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
import cc.garbelix.response.Recharge;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Lists the coin packs on sale: icon, coins, description and price.
 */
public class RechargeAdapter extends BaseAdapter {

	/**
	 * Shared by reference with the caller; it must not be null, since getCount reads its size.
	 */
	private List<Recharge> recharges;
	protected LayoutInflater inflater;

	public RechargeAdapter(Context context, List<Recharge> recharges) {
		inflater = LayoutInflater.from(context);
		this.recharges = recharges;
	}

	@Override
	public int getCount() {
		return recharges.size();
	}

	@Override
	public Object getItem(int position) {
		return recharges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechargeHolder holder;
		if (convertView == null) {
			// Only a fresh row is inflated and wired; recycled rows reuse their tagged holder.
			convertView = inflater.inflate(R.layout.item_recharge, null);
			holder = new RechargeHolder();
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
			holder.coins = (TextView) convertView.findViewById(R.id.tv_coins);
			holder.description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (RechargeHolder) convertView.getTag();
		}

		Recharge recharge = recharges.get(position);
		// An empty icon URI skips the image load and clears any image from a recycled row.
		if (!TextUtils.isEmpty(recharge.getIcon())) {
			holder.icon.setImageURI(Uri.parse(recharge.getIcon()));
		} else {
			holder.icon.setImageURI((Uri) null);
		}
		// Coins 100 becomes "100金币"; the string concatenation keeps setText from reading the int
		// as a resource id.
		holder.coins.setText(recharge.getCoins() + "金币");
		holder.description.setText(recharge.getDescription());
		// The price is appended as-is: a price of 6 shows "6元".
		holder.price.setText(recharge.getPrice() + "元");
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
	 * Views looked up once per row.
	 */
	private static class RechargeHolder {
		public SimpleDraweeView icon;
		public TextView coins;
		public TextView description;
		public TextView price;
	}
}
