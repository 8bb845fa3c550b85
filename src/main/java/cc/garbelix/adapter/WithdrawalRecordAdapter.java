/*
 * Lists past exchanges of charm points for cash, one row per record with its update time, the
 * points and cash amount, and a review state. The holder in the view tag saves lookups on reused
 * rows. The state text and its colour are both set on every bind, so a recycled row shows the
 * right state.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.WithdrawalRecord;

import java.util.List;

public class WithdrawalRecordAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater inflater;

	private List<WithdrawalRecord> records;

	public WithdrawalRecordAdapter(Context context, List<WithdrawalRecord> records) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WithdrawalRecordHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_withdrawal_record, null);
			holder = new WithdrawalRecordHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (WithdrawalRecordHolder) convertView.getTag();
		}
		WithdrawalRecord record = records.get(position);
		holder.timeView.setText(record.getUpdatetime());
		// Points and cash are printed as their plain string forms inside one fixed sentence.
		holder.moneyView.setText("使用" + record.getCharmspoints() + "魅力，兑换现金" + record.getCash() + "元");
		// An exchanged value of 0 means waiting for review and uses the selected tab colour; any
		// other value shows as approved in the normal tab colour.
		if (record.getExchanged() == 0) {
			holder.stateView.setTextColor(context.getResources().getColor(R.color.tab_text_sel));
			holder.stateView.setText("等待审核");
		} else {
			holder.stateView.setTextColor(context.getResources().getColor(R.color.tab_text_nor));
			holder.stateView.setText("已通过");
		}

		return convertView;
	}

	private static class WithdrawalRecordHolder {
		public TextView timeView;
		public TextView moneyView;
		public TextView stateView;
	}
}
