/*
 * Binds a list of Black records to list rows built from item_black, caching each row's child views
 * in a BlackHolder stored as the view tag. On every call, getView fills the avatar, gender
 * styling, name, region, age, sign and time from the record at that position. The list is kept by
 * reference without copying, so callers that change it must notify the adapter themselves. Item
 * ids are simply positions.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Black;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

public class BlackAdapter extends BaseAdapter {

	private Context context;
	private List<Black> blacks;
	DecimalFormat decimalFormat = new DecimalFormat("######0.00");
	protected LayoutInflater inflater;

	public BlackAdapter(Context context, List<Black> blacks) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.blacks = blacks;
	}

	@Override
	public int getCount() {
		return blacks.size();
	}

	@Override
	public Object getItem(int position) {
		return blacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlackHolder holder;
		// A new row looks up its children once and caches them in the holder, so recycled rows
		// skip every findViewById call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_black, null);
			holder = new BlackHolder();
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.sign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ageLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_age);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			convertView.setTag(holder);
		} else {
			holder = (BlackHolder) convertView.getTag();
		}
		Black black = blacks.get(position);
		String realpath = black.getRealpath();
		if (!TextUtils.isEmpty(realpath)) {
			holder.avatar.setImageURI(Uri.parse(realpath));
		} else {
			holder.avatar.setImageURI(Uri
					.parse("res://cc.garbelix/2130903287"));
		}
		// Only gender 0 gets the pink background and female icon; every other value, not just 1,
		// gets the blue background and male icon.
		if (black.getGender() == 0) {
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_pink_bg);
			holder.sexIcon.setBackgroundResource(R.mipmap.iv_female_white);
		} else {
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_blue_bg);
			holder.sexIcon.setBackgroundResource(R.mipmap.ico_man);
		}
		holder.name.setText(black.getNickname());
		holder.address.setText(black.getRegion_name());
		// Converting to a String makes setText show the number; passing an int directly would
		// select the setText overload that treats it as a string resource id.
		holder.age.setText(String.valueOf(black.getAge()));
		holder.sign.setText(black.getSign());
		holder.time.setText(black.getUpdatetime());
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row. It is filled once at inflation and recovered
	 * through getTag when the row is recycled.
	 */
	private static class BlackHolder {
		public SimpleDraweeView avatar;
		public TextView name;
		public TextView age;
		public TextView address;
		public TextView sign;
		public TextView time;
		public LinearLayout ageLayout;
		public ImageView sexIcon;
	}

	/**
	 * The platform's DataSetObservable throws IllegalArgumentException when asked to unregister
	 * null, so the guard turns that call into a no-op.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// a null observer is ignored
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
