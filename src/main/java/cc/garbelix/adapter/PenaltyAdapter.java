/*
 * Adapter binding Punish items into item_penalty rows; a holder caches the three text views on
 * first inflate, and every getView call rewrites all three, so recycled rows carry nothing over.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Punish;

import java.util.List;

/**
 * Lists the user's penalties: the reason, how many days it lasts and when it was given.
 */
public class PenaltyAdapter extends BaseAdapter {

	/**
	 * Held by reference; the adapter reads it live on each getCount and getView.
	 */
	private List<Punish> punishes;
	protected LayoutInflater inflater;

	public PenaltyAdapter(Context context, List<Punish> punishes) {
		inflater = LayoutInflater.from(context);
		this.punishes = punishes;
	}

	@Override
	public int getCount() {
		return punishes.size();
	}

	@Override
	public Object getItem(int position) {
		return punishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PenaltyHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_penalty, null);
			holder = new PenaltyHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.days = (TextView) convertView.findViewById(R.id.tv_days);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			// The tag is how a recycled convertView gets its holder back.
			convertView.setTag(holder);
		} else {
			holder = (PenaltyHolder) convertView.getTag();
		}

		Punish punish = punishes.get(position);
		holder.content.setText(punish.getContent());
		// Days of 3 show as "处罚3天".
		holder.days.setText("处罚" + punish.getDays() + "天");
		holder.time.setText(punish.getAddtime());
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
	 * Filled once per inflated row and stored as its tag.
	 */
	private static class PenaltyHolder {
		public TextView content;
		public TextView days;
		public TextView time;
	}
}
