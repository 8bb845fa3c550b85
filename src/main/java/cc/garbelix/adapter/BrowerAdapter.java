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
import cc.garbelix.response.Brower;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BrowerAdapter extends BaseAdapter {

	private Context context;
	private List<Brower> browers;
	protected LayoutInflater inflater;

	public BrowerAdapter(Context context, List<Brower> browers) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.browers = browers;
	}

	/**
	 * A null observer would make the underlying DataSetObservable throw IllegalArgumentException,
	 * so it is dropped here instead of being passed to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// a null observer is ignored
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return browers.size();
	}

	@Override
	public Object getItem(int position) {
		return browers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrowerHolder holder;
		// A view is inflated only when there is no recycled view; otherwise the holder saved by
		// setTag gives direct access to the child views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brower, null);
			holder = new BrowerHolder();
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_head);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.sign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.updateTime = (TextView) convertView
					.findViewById(R.id.tv_updatetime);
			holder.ageLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_age);
			convertView.setTag(holder);
		} else {
			holder = (BrowerHolder) convertView.getTag();
		}
		String realpath = browers.get(position).getRealpath();
		if (!TextUtils.isEmpty(realpath)) {
			holder.avatar.setImageURI(Uri.parse(realpath));
		} else {
			holder.avatar.setImageURI(Uri
					.parse("res://cc.garbelix/2130903287"));
		}
		// Gender 0 picks the pink style and female icon, and any other value picks blue and the
		// male icon. Both branches set both views so recycled rows are always fully restyled.
		if (browers.get(position).getGender() == 0) {
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_pink_bg);
			holder.sexIcon.setBackgroundResource(R.mipmap.iv_female_white);
		} else {
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_blue_bg);
			holder.sexIcon.setBackgroundResource(R.mipmap.iv_male_white);
		}

		holder.name.setText(browers.get(position).getNickname());
		// Concatenating with an empty string turns the age into text, so setText does not treat a
		// number as a resource id.
		holder.age.setText("" + browers.get(position).getAge());
		holder.city.setText(browers.get(position).getRegion_name());
		holder.sign.setText(browers.get(position).getSign());

		// Shows only characters 0 to 9 of the update time; for example, a 19-character timestamp
		// keeps its first ten. A null value, or one shorter than ten characters, throws during
		// getView.
		String updateDate = browers.get(position).getUpdatetime()
				.substring(0, 10);
		holder.updateTime.setText(updateDate);
		return convertView;
	}

	/**
	 * Child views of one row, looked up once at inflation and reused on every later bind of that
	 * row.
	 */
	private static class BrowerHolder {
		public SimpleDraweeView avatar;
		public ImageView sexIcon;
		public TextView name;
		public TextView age;
		public TextView city;
		public TextView sign;
		public TextView updateTime;
		public LinearLayout ageLayout;
	}
}
