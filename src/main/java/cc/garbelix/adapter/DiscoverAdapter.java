/*
 * Binds Discover users to item_discover cells, loading avatars asynchronously with Picasso and
 * styling age and gender. A per-adapter showPrevious flag controls whether every cell shows a
 * "previous" control. Tapping that control calls the OnCloseListener registered through
 * setCloseListener and then clears the flag. Callers set the flag and listener with the two
 * setters, and the changes appear only in cells bound afterwards.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.Discover;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter {

	private Context context;
	private List<Discover> discovers;
	DecimalFormat decimalFormat = new DecimalFormat("######0.00");

	protected LayoutInflater inflater;
	private int radius;

	/**
	 * Stays null until setCloseListener is called; while it is null, tapping the previous control
	 * does nothing and the flag stays set.
	 */
	private OnCloseListener closeListener;
	private int spareB;
	private int spareA;
	/**
	 * Read on every bind. It is set through setShowPrevious and cleared inside the click handler
	 * only after a listener has been called.
	 */
	private boolean showPrevious;

	public DiscoverAdapter(Context context, List<Discover> discovers) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.discovers = discovers;
		radius = AppUtils.getInstance().dp2px(context, 4.0F);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return discovers.size();
	}

	@Override
	public Object getItem(int position) {
		return discovers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoverHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false resolves the row's root layout params
			// against the list without adding the row to it.
			convertView = inflater.inflate(R.layout.item_discover, parent,
					false);
			holder = new DiscoverHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.view_avatar);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.previous = (TextView) convertView
					.findViewById(R.id.tv_previous);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.genderIcon = (ImageView) convertView
					.findViewById(R.id.iv_gender);
			holder.ageLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_age);
			convertView.setTag(holder);
		} else {
			holder = (DiscoverHolder) convertView.getTag();
		}

		Discover discover = discovers.get(position);

		String avatar = discover.getAvatar();
		if (!TextUtils.isEmpty(avatar)) {
			// Logs the avatar URL on every bind, including binds of recycled rows.
			Logger.wtf("avatar: " + avatar);
			// Picasso shows the placeholder while loading and the same image on failure. fit
			// defers the request until the view is measured, and centerCrop fills those bounds.
			Picasso.with(context).load(avatar)
					.placeholder(R.mipmap.iv_no_avatar)
					.centerCrop()
					.fit()
					.error(R.mipmap.iv_no_avatar)// 错误占位图
					.into(holder.avatar);
		} else {
			// a recycled row must not keep the previous user's avatar
			Picasso.with(context).cancelRequest(holder.avatar);
			holder.avatar.setImageResource(R.mipmap.iv_no_avatar);
		}

		if (discover.getGender() == 0) {
			holder.genderIcon.setImageResource(R.mipmap.iv_female_white);
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_pink_bg);
		} else {
			holder.genderIcon.setImageResource(R.mipmap.iv_male_white);
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_blue_bg);
		}
		holder.age.setText(String.valueOf(discover.getAge()));
		holder.nickname.setText(discover.getNickname());
		// While the flag is set, every bound cell shows the control and gets a fresh click
		// listener that replaces the one the recycled cell carried.
		if (showPrevious) {
			holder.previous.setVisibility(View.VISIBLE);
			holder.previous.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the flag does not rebind anything. Cells already on screen keep the
					// control until getView runs for them again, for example after
					// notifyDataSetChanged.
					if (closeListener != null) {
						closeListener.onClose();
						showPrevious = false;
					}
				}
			});
		} else {
			holder.previous.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class DiscoverHolder {
		public ImageView avatar;
		public TextView previous;
		public TextView age;
		public TextView nickname;
		public ImageView genderIcon;
		public LinearLayout ageLayout;
	}

	/**
	 * Callback fired from the previous control's click handler, so it runs on the UI thread.
	 */
	public interface OnCloseListener {
		void onClose();
	}

	/**
	 * Replaces any earlier listener. Passing null turns the previous control back into a no-op.
	 */
	public void setCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Only affects cells bound after this call; visible cells change when they are next rebound.
	 */
	public void setShowPrevious(boolean show) {
		this.showPrevious = show;
	}
}
