/*
 * Fills a grid or list of Gift cells from item_chat_gift, showing the gift image, charm points,
 * coin cost and a VIP badge. The coin and charm fields are AutoTextViews; when a cell is first
 * inflated, each gets a listener that writes the text the view hands back into that same view.
 * Cells are reused through a ChatGiftHolder in the view tag, so each listener stays tied to the
 * cell it was created for.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.garbelix.R;
import cc.garbelix.response.Gift;
import cc.garbelix.widgets.AutoTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChatGiftAdapter extends BaseAdapter {

	private Context context;
	private List<Gift> gifts;

	public ChatGiftAdapter(Context context, List<Gift> gifts) {
		this.gifts = gifts;
		this.context = context;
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
		ChatGiftHolder holder;
		if (convertView == null) {
			holder = new ChatGiftHolder();
			// Inflates with View.inflate and the stored context, since this adapter keeps no
			// LayoutInflater field.
			convertView = View.inflate(context, R.layout.item_chat_gift, null);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.view_gift);
			holder.coins = (AutoTextView) convertView
					.findViewById(R.id.atv_coins);
			holder.charmPoints = (AutoTextView) convertView
					.findViewById(R.id.atv_charmpoint);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
			// The anonymous listeners below need a final reference to the holder. They are created
			// only when a cell is inflated, not on each bind.
			final ChatGiftHolder h = holder;
			// The AutoTextView reports its new text here, and the listener writes it back into the
			// same view. Because canAutoSize always returns true, sizing is never vetoed.
			holder.coins.setAutoSizeListener(new AutoTextView.AutoSizeListener() {
				
				@Override
				public void onTextAutoSized(View view, String newText) {
					h.coins.setText(newText);
				}
				
				@Override
				public boolean canAutoSize(View view) {
					return true;
				}
			}, holder.coins);
			// Works the same way as the coins listener, but for the charm-points view.
			holder.charmPoints.setAutoSizeListener(new AutoTextView.AutoSizeListener() {
				@Override
				public void onTextAutoSized(View view, String newText) {
					h.charmPoints.setText(newText);
				}

				@Override
				public boolean canAutoSize(View view) {
					return true;
				}
			}, holder.charmPoints);
			convertView.setTag(holder);
		} else {
			holder = (ChatGiftHolder) convertView.getTag();
		}

		Gift gift = gifts.get(position);
		String image = gift.getImage();
		holder.avatar.setImageURI(Uri.parse(image));

		holder.charmPoints.setText(String.valueOf(gift.getCharmpoints()));
		holder.coins.setText(String.valueOf(gift.getCosts()));

		// Both branches set visibility because a recycled cell may still carry the badge state of
		// the gift it showed before.
		if (!gift.isVip()) {
			holder.vipIcon.setVisibility(View.GONE);
		} else {
			holder.vipIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Views of one gift cell. The two AutoTextViews already have their listeners attached when the
	 * holder is stored.
	 */
	private static class ChatGiftHolder {
		public SimpleDraweeView avatar;
		public AutoTextView coins;
		public AutoTextView charmPoints;
		public ImageView vipIcon;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// a null observer is ignored
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
