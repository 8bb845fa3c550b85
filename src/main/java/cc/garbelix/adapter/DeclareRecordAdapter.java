/*
 * Shows a user's declaration records from UserDeclare items in item_declare_record rows. Each row
 * gets an icon chosen by the record's opt value, its summary, and the first ten characters of its
 * add time. Rows are recycled through a DeclareRecordHolder stored as the view tag.
 */
package cc.garbelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.UserDeclare;

import java.util.List;

public class DeclareRecordAdapter extends BaseAdapter{

	private Context context;
	private List<UserDeclare> declares;
	protected LayoutInflater inflater;
	

	public DeclareRecordAdapter(Context context, List<UserDeclare> declares) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.declares = declares;
	}
	
	@Override
	public int getCount() {
		return declares.size();
	}

	@Override
	public Object getItem(int position) {
		return declares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeclareRecordHolder holder;
		// Only new rows look up their children; recycled rows read the cached holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_declare_record,null);
			holder = new DeclareRecordHolder();
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.summary = (TextView) convertView.findViewById(R.id.tv_argument);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (DeclareRecordHolder) convertView.getTag();
		}
		
		if(!TextUtils.isEmpty(declares.get(position).getImageUrl())){
			
		}
		// opt 1 and opt 2 each have their own icon, and every other value, such as 0 or 3, gets
		// the opposition icon. The icon is set as the background, and all three branches overwrite
		// it, so recycled rows never keep a stale icon.
		if(declares.get(position).getOpt() == 1){
			holder.typeIcon.setBackgroundResource(R.mipmap.iv_agreement_select);
		}else if(declares.get(position).getOpt() == 2){
			holder.typeIcon.setBackgroundResource(R.mipmap.iv_neutralization_select);
		}else {
			holder.typeIcon.setBackgroundResource(R.mipmap.iv_opposition_select);
		}
		
		holder.summary.setText(declares.get(position).getSummary());
		// Keeps characters 0 to 9 of the add time. The value must be a non-null string at least
		// ten characters long, or getView throws.
		String date = declares.get(position).getAddtime().substring(0, 10);
		holder.time.setText(date);
		return convertView;
	}
	
	/**
	 * Cached views of one record row.
	 */
	private static class DeclareRecordHolder {
		public TextView summary; 
		public ImageView typeIcon;
		public TextView time;
	}

}
