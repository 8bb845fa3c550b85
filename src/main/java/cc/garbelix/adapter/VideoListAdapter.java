/*
 * Binds a list of video entries to rows showing cover, uploader avatar, a verified badge, a lock
 * icon and like and play counts. Rows are recycled through a holder kept in the view tag, so every
 * field is set on each bind, including clearing images when a URI is empty. The lock depends on
 * the shared VIP state: VIP users never see it, and others see it on videos whose unlocked flag is
 * 0.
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
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.response.VideoList;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater inflater;

	private List<VideoList> videoList;
	private UserContract vipStore;

	public VideoListAdapter(Context context, List<VideoList> videoList, UserContract vipStore) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.videoList = videoList;
		this.vipStore = vipStore;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoListHolder holder;
		// The list is read on every call, so it must not change size without a following
		// notifyDataSetChanged.
		VideoList video = videoList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_discover_video, null);
			holder = new VideoListHolder();
			holder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.iv_video);
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_user);
			holder.identifiedView = (ImageView) convertView.findViewById(R.id.view_identified);
			holder.thumbsCountView = (TextView) convertView.findViewById(R.id.tv_thumbs_count);
			holder.playTimesView = (TextView) convertView.findViewById(R.id.tv_play_times);
			holder.lockView = (ImageView) convertView.findViewById(R.id.iv_video_lock);
			convertView.setTag(holder);
		} else {
			holder = (VideoListHolder) convertView.getTag();
		}
		
		String cover = video.getCover();
		if (!TextUtils.isEmpty(cover))
			holder.coverView.setImageURI(Uri.parse(cover));
		else
			holder.coverView.setImageURI((Uri) null);
		String avatar = video.getAvatar();
		if (!TextUtils.isEmpty(avatar))
			holder.avatarView.setImageURI(Uri.parse(avatar));
		else
			holder.avatarView.setImageURI((Uri) null);
		// Only the value 1 shows the badge; any other value hides it.
		if (video.getIdentified() == 1)
			holder.identifiedView.setVisibility(View.VISIBLE);
		else
			holder.identifiedView.setVisibility(View.GONE);
		if (vipStore.isVip()) {
			holder.lockView.setVisibility(View.GONE);
		} else {
			if (video.getUnlocked() == 0)
				holder.lockView.setVisibility(View.VISIBLE);
			else
				holder.lockView.setVisibility(View.GONE);
		}
		// formatCount returns an Object, so concatenating "" turns it into the CharSequence that
		// setText needs.
		holder.thumbsCountView.setText(formatCount(video.getThumbsCount())+"");
		holder.playTimesView.setText(formatCount(video.getPlayTimes()) + "次播放");

		return convertView;
	}

	private static class VideoListHolder {
		public SimpleDraweeView coverView;
		public SimpleDraweeView avatarView;
		public TextView thumbsCountView;
		public TextView playTimesView;
		public ImageView identifiedView;
		public ImageView lockView;
	}
	
	/**
	 * Counts below 100000 are returned unchanged as an Integer. Larger ones are divided by 10000
	 * as a double and suffixed with 万, with no rounding: 123456 becomes "12.3456万".
	 */
	public static Object formatCount(int times) {
		if(times<100000)
			return times;
		else
			return ((double)times/10000)+"万";
	}
}
