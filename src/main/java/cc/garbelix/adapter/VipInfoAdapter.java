/*
 * Binds VIP purchase plans to list rows: icon, description, daily key gift, duration, price, cost
 * per day and an optional savings badge. Row views are reused through a holder stored in the view
 * tag. Every text and visibility is reassigned on each bind, so no value carries over from an
 * earlier row.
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
import cc.garbelix.response.UserVipSpec;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class VipInfoAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater inflater;

	private List<UserVipSpec> vipSpecs;

	public VipInfoAdapter(Context context, List<UserVipSpec> vipSpecs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.vipSpecs = vipSpecs;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return vipSpecs.size();
	}

	@Override
	public Object getItem(int position) {
		return vipSpecs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VipInfoHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vip_info, null);
			holder = new VipInfoHolder();
			holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.iv_grade);
			holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.giveKeyView = (TextView) convertView.findViewById(R.id.tv_give_key);
			holder.vipMoneyView = (TextView) convertView.findViewById(R.id.tv_vip_money);
			holder.everydayCostView = (TextView) convertView.findViewById(R.id.tv_everyday_cost);
			holder.everydaySpareView = (TextView) convertView.findViewById(R.id.tv_everyday_spare);
			convertView.setTag(holder);
		} else {
			holder = (VipInfoHolder) convertView.getTag();
		}

		UserVipSpec spec = vipSpecs.get(position);
		String iconUri = spec.getIcon();
		// An empty icon URI skips the image load and clears any image from a recycled row.
		if (!TextUtils.isEmpty(iconUri))
			holder.iconView.setImageURI(Uri.parse(iconUri));
		else
			holder.iconView.setImageURI((Uri) null);
		holder.levelView.setText(spec.getDescription());
		holder.giveKeyView.setText("每天赠送" + spec.getKeysperday() + "把钥匙");
		// A duration type of 0 labels the duration in days; any other value labels it in years.
		if (spec.getDurationtype() == 0)
			holder.timeView.setText("VIP时长" + spec.getDuration() + "天");
		else
			holder.timeView.setText("VIP时长" + spec.getDuration() + "年");
		// Price and per-day cost are printed as their plain string forms followed by 元.
		holder.vipMoneyView.setText(spec.getPrice() + "元");
		holder.everydayCostView.setText(spec.getCostPerday() + "元/天");

		// The savings badge shows only for a positive value and is hidden otherwise, which also
		// clears it on a recycled row.
		if (spec.getSavemoney() > 0) {
			holder.everydaySpareView.setVisibility(View.VISIBLE);
			// The value is treated as a fraction and rounded with Math.rint, which sends halves to
			// the even integer. For example, 0.125 gives 12.5 and shows "省12%", while 0.25 shows
			// "省25%".
			holder.everydaySpareView.setText("省" + (int) Math.rint(spec.getSavemoney() * 100) + "%");
		} else {
			holder.everydaySpareView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class VipInfoHolder {
		public SimpleDraweeView iconView;
		public TextView levelView;
		public TextView timeView;
		public TextView giveKeyView;
		public TextView vipMoneyView;
		public TextView everydayCostView;
		public TextView everydaySpareView;
	}
}
