/*
 * Binds CommentList entries to item_declare_comment rows, showing the commenter's avatar, gender
 * styling, name, age, comment text and publish date. Rows are recycled through a CommentHolder
 * kept as the view tag, and every field is rewritten on each bind. The date is the first ten
 * characters of the publish time.
 */
package cc.garbelix.adapter;

import android.content.Context;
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
import cc.garbelix.response.CommentList;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentList> comments;
	protected LayoutInflater inflater;

	public CommentAdapter(Context context, List<CommentList> comments) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// A new row caches its child views in a holder; a recycled row gets them back from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_declare_comment, null);
			holder = new CommentHolder();
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.ageLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_age_bg);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		String avatar = comments.get(position).getAvatar();
		if (!TextUtils.isEmpty(avatar)) {
			holder.avatar.setImageURI(Uri.parse(avatar));
		} else {
			holder.avatar
					.setImageURI(Uri.parse("res://cc.garbelix/2130903047"));
		}

		// Gender 0 sets the female icon as the image source along with the pink background. Any
		// other value sets the male icon and the blue background.
		if (comments.get(position).getGender() == 0) {
			holder.sexIcon.setImageResource(R.mipmap.iv_female_white);
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_pink_bg);
		} else {
			holder.sexIcon.setImageResource(R.mipmap.iv_male_white);
			holder.ageLayout
					.setBackgroundResource(R.drawable.shape_rounded_corners_blue_bg);
		}

		holder.name.setText(comments.get(position).getNickname());
		// Appending an empty string makes the age text rather than a resource id for setText.
		holder.age.setText(comments.get(position).getAge() + "");
		holder.content.setText(comments.get(position).getContent());

		// Keeps the first ten characters of the publish time. A value shorter than ten characters,
		// or null, makes getView throw.
		String pubDate = comments.get(position).getPubTime().substring(0, 10);
		holder.time.setText(pubDate);
		return convertView;
	}

	/**
	 * Row views found once at inflation and reused on each later bind of the row.
	 */
	private static class CommentHolder {
		public SimpleDraweeView avatar;
		public TextView name;
		public TextView age;
		public TextView time;
		public TextView content;
		public ImageView sexIcon;
		public LinearLayout ageLayout;
	}
}
