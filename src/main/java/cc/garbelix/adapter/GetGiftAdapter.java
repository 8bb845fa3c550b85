/*
 * Lists received gifts (GetGift) in item_get_gift rows and sends row taps back to the owning
 * GetGiftActivity. The adapter is itself the click listener: getView stores the row position in
 * the tag of the user area and of the sign button. onClick reads that tag and calls
 * openUserProfile or signGift on the activity. Unchecked gifts show the sign button, and checked
 * ones show the charm and cash line instead. Rows are recycled through a GetGiftHolder kept in the
 * view tag.
 */
package cc.garbelix.adapter;

import android.database.DataSetObserver;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.response.GetGift;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GetGiftAdapter extends BaseAdapter implements android.view.View.OnClickListener {

	/**
	 * The owning screen serves both as the inflater's context and as the target of every click
	 * callback.
	 */
	private GetGiftActivity activity;
	private List<GetGift> gifts;
	protected LayoutInflater inflater;
	

	public GetGiftAdapter(GetGiftActivity activity, List<GetGift> gifts) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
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
		GetGiftHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_get_gift,null);
			holder = new GetGiftHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
			holder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
			holder.giftImage=(SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
			holder.time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.age=(TextView) convertView.findViewById(R.id.tv_age);
			holder.name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.charm=(TextView) convertView.findViewById(R.id.tv_ml);
			holder.money=(TextView) convertView.findViewById(R.id.tv_money);
			holder.sexIcon=(ImageView) convertView.findViewById(R.id.iv_sex);
			holder.mlMoneyLayout=(LinearLayout) convertView.findViewById(R.id.ll_ml_money);
			holder.signButton=(TextView) convertView.findViewById(R.id.btn_sign);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.ll_user);
			convertView.setTag(holder);
		} else {
			holder = (GetGiftHolder) convertView.getTag();
		}
		
			GetGift gift = gifts.get(position);
			String realpath = gift.getRealpath();
			String image = gift.getImage();
			
			
			if (!TextUtils.isEmpty(realpath)) {
				holder.avatar.setImageURI(Uri.parse(realpath));
			} else {
				holder.avatar
						.setImageURI(Uri.parse("res://cc.garbelix/2130903287"));
			}
			
			// checked 0 shows the sign button and hides the charm and cash line; any other value
			// does the reverse. The button's tag is refreshed on each bind so a recycled button
			// reports its current row.
			if (gift.getChecked() == 0) {
				holder.mlMoneyLayout.setVisibility(View.GONE);
				holder.signButton.setVisibility(View.VISIBLE);
				holder.signButton.setTag(position);
				holder.signButton.setOnClickListener(this);
			}else{
				holder.mlMoneyLayout.setVisibility(View.VISIBLE);
				holder.signButton.setVisibility(View.GONE);
			}
			
			// Each text is built by concatenation. For example, costs of 10 produce the fixed
			// prefix followed by "10", and charm and cash get their own fixed Chinese prefixes and
			// suffix.
			holder.cost.setText("花费"+String.valueOf(gift.getCosts()));
			holder.giftImage.setImageURI(Uri.parse(image));
			holder.time.setText(gift.getAddtime());
			holder.age.setText(String.valueOf(gift.getAge()));
			holder.name.setText(gift.getNickname().toString());
			holder.charm.setText("魅力值+"+String.valueOf(gift.getCharmpoints()));
			holder.money.setText("可提取现金"+gift.getCash()+"元");
			// The user area is tagged and wired on every bind, whatever the checked state, so
			// tapping any row can open the profile.
			holder.userLayout.setTag(position);
			holder.userLayout.setOnClickListener(this);
			
		return convertView;
	}

	/**
	 * Views of one received-gift row, including the two click targets whose tags carry the
	 * position.
	 */
	private static class GetGiftHolder {
		public SimpleDraweeView avatar;
		public TextView time;
		public TextView cost;
		public SimpleDraweeView giftImage;
		public ImageView sexIcon;
		public TextView name;
		public TextView age;
		public TextView charm;
		public TextView money;
		public LinearLayout mlMoneyLayout;
		public TextView signButton;
		public LinearLayout userLayout;
	}

	/**
	 * Dispatches on the clicked view's id. Both handled branches unbox the Integer position set in
	 * getView, and any other id falls through to default without doing anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user:
			int UserPosition = (Integer) v.getTag();
			activity.openUserProfile(UserPosition);
			break;
		case R.id.btn_sign:
			int position = (Integer) v.getTag();
			activity.signGift(position);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null observer would make DataSetObservable throw IllegalArgumentException, so the call is
	 * skipped instead.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// a null observer is ignored
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
