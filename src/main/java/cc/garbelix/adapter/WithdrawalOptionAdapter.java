/*
 * Shows withdrawal amount choices as rows with a radio image and marks the row at the selected
 * index as checked. The selection is held only as an index. setSelectedPosition just stores it, so
 * the caller must call notifyDataSetChanged for the radio images to change.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.PopupWindowData;

import java.util.List;

public class WithdrawalOptionAdapter extends BaseAdapter {

	private Context context;
	private List<PopupWindowData> options;
	/**
	 * Starts at 0, so the first option shows as checked until another index is set.
	 */
	private int selectedPosition = 0;

	public WithdrawalOptionAdapter(Context context, List<PopupWindowData> options) {
		this.context = context;
		this.options = options;
	}

	public void setSelectedPosition(int seletedPosition) {
		this.selectedPosition = seletedPosition;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WithdrawalOptionHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawal, null);
			holder = new WithdrawalOptionHolder();
			holder.layoutView = (LinearLayout) convertView.findViewById(R.id.search_user_list_item);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.radioView = (ImageView) convertView.findViewById(R.id.radio_btn);
			convertView.setTag(holder);
		} else {
			holder = (WithdrawalOptionHolder) convertView.getTag();
		}

		// The amount and its unit are joined with no separator.
		holder.moneyView.setText(options.get(position).getDatas() + options.get(position).getUnit());

		// 在此做按钮状态的切换
		if (position == selectedPosition) {
			// Both branches set an image, so a recycled row never keeps the previous check state.
			holder.radioView.setBackgroundResource(R.mipmap.bg_radio_checked);
		} else {
			holder.radioView.setBackgroundResource(R.mipmap.bg_radio_unchecked);
		}

		return convertView;
	}

	static class WithdrawalOptionHolder {
		LinearLayout layoutView;
		TextView moneyView;
		ImageView radioView;
	}
}
