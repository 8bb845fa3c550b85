/*
 * Shows the messages of the conversation with id "admin" as swipeable list rows, newest first, and
 * a swipe reveals a trash button that deletes one message. Rows do not read the conversation
 * directly. A Handler rebuilds a sorted array on each refresh message and calls
 * notifyDataSetChanged, so getCount and getMessage see only the last snapshot. Callers must post a
 * refresh before the list shows anything. refresh and refreshAndScrollTo queue the scroll after
 * the rebuild so that it acts on the new array.
 */
package cc.garbelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.activity.SysMessageActivity;

import com.daimajia.swipe.SwipeLayout;
import com.easemob.applib.activity.ChatActivity;
import com.easemob.applib.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息adapter
 * 
 */
public class SysMessageAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

	private Context context;
	private static final int MSG_REFRESH = 0;
	private static final int MSG_SCROLL_TO_END = 1;
	private static final int MSG_SCROLL_TO_POSITION = 2;

	private EMConversation conversation;
	/**
	 * Snapshot of the conversation sorted newest first. It stays null until the first refresh
	 * message is handled, and until then getCount returns 0.
	 */
	EMMessage[] messages = null;
	private Activity activity;

	public SysMessageAdapter(Context context) {
		this.context = context;
		// The context must be an Activity or this cast throws; the handler later checks its type
		// to decide which list to scroll.
		activity = (Activity) context;

		conversation = EMChatManager.getInstance().getConversation("admin");
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, final ViewGroup group) {
		// The trash click deletes the message at the position the row now shows (rows are reused).
		// It then queues a refresh, which rebuilds the array from the conversation.
		View v = LayoutInflater.from(context).inflate(R.layout.row_sys_message, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		ImageView trash = (ImageView) swipeLayout.findViewById(R.id.trash);
		trash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeLayout.close(false, true);

				EMMessage message = getMessage(((ListView) group).getPositionForView(v));
				conversation.removeMessage(message.getMsgId());
				requestRefresh();
			}
		});
		swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// The holder is cached in the view tag, so the findViewById lookups run only once per row
		// view.
		SysMessageHolder holder = (SysMessageHolder) convertView.getTag();
		if (holder == null) {
			holder = new SysMessageHolder();
			holder.nameView = ((TextView) convertView.findViewById(R.id.name));
			holder.messageView = ((TextView) convertView.findViewById(R.id.message));
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		// The background is reset on every bind because the row view may be reused.
		holder.itemLayout.setBackgroundResource(R.drawable.shape_message_item_normal);

		// 获取该位置的消息
		EMMessage message = getMessage(position);
		if (message != null) {
			// Missing attributes fall back to an empty avatar URI and the nickname "系统通知".
			holder.avatarView.setImageURI(Uri.parse(message.getStringAttribute("avatar", "")));
			holder.nameView.setText(message.getStringAttribute("nickname", "系统通知"));

			// Every message is cast to a text body, so a message of another type in this
			// conversation would throw here.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			holder.messageView.setText(SmileUtils.getSmiledText(context, txtBody.getMessage()), TextView.BufferType.SPANNABLE);

			holder.timeView.setText(com.easemob.util.DateUtils.getTimestampString(new Date(message.getMsgTime())));
		}

	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	/**
	 * 获取指定位置的消息
	 */
	public EMMessage getMessage(int position) {
		// Returns null when no snapshot exists yet or the position is past its end; a negative
		// position still throws.
		if (messages != null && position < messages.length)
			return messages[position];
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	/**
	 * 获取conversation
	 */
	public EMConversation getConversation() {
		return conversation;
	}

	public void refresh() {
		// Both messages go to the same handler queue in order, so the scroll runs after the array
		// is rebuilt.
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		handler.sendMessage(handler.obtainMessage(MSG_SCROLL_TO_END));
	}

	/**
	 * 刷新页面
	 */
	public void refreshAndScrollTo(int position) {
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		Message message = handler.obtainMessage(MSG_SCROLL_TO_POSITION);
		message.arg1 = position;
		handler.sendMessage(message);
	}

	public void requestRefresh() {
		// Posting is skipped when a refresh is already pending, so several quick deletes cause one
		// rebuild.
		if (!handler.hasMessages(MSG_REFRESH)) {
			Message message = handler.obtainMessage(MSG_REFRESH);
			handler.sendMessage(message);
		}
	}

	/**
	 * Created with the no-argument constructor while the adapter is built, so it runs on that
	 * thread's looper. That must be the UI thread for notifyDataSetChanged and setSelection.
	 */
	Handler handler = new Handler() {
		private void updateMessages() {
			List<EMMessage> list = conversation.getAllMessages();
			// Sorts the list returned by the conversation in place before copying it into the
			// array.
			sortMessages(list);
			messages = list.toArray(new EMMessage[conversation.getAllMessages().size()]);

			for (int i = 0; i < messages.length; i++) {
				conversation.getMessage(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_REFRESH:
					updateMessages();
					break;
				case MSG_SCROLL_TO_END:
					if (activity instanceof SysMessageActivity) {
						ListView listView = ((SysMessageActivity) activity).getMessageList();
						// Selects the last row, which after the newest-first sort is the oldest
						// message; nothing happens on an empty list.
						if (messages.length > 0)
							listView.setSelection(messages.length - 1);
					}
					break;
				case MSG_SCROLL_TO_POSITION:
					int position = message.arg1;
					// Only a ChatActivity host is scrolled; for any other host the position is
					// dropped.
					if (activity instanceof ChatActivity) {
						((ChatActivity) activity).getListView().setSelection(position);
					}
					break;
				default:
					break;
			}
		}
	};

	private static class SysMessageHolder {
		TextView nameView;
		TextView messageView;
		TextView timeView;
		SimpleDraweeView avatarView;
		RelativeLayout itemLayout;
	}

	private void sortMessages(List<EMMessage> mList) {
		Collections.sort(mList, new Comparator<Object>() {

			public int compare(Object o1, Object o2) {
				EMMessage msg1 = (EMMessage) o1;
				EMMessage msg2 = (EMMessage) o2;
				return compareMessages(msg1, msg2);
			}

			public int compareMessages(EMMessage msg1, EMMessage msg2) {
				// Larger timestamps sort first: with times 200 and 100, the message at 200 gets
				// row 0.
				if (msg1.getMsgTime() > msg2.getMsgTime()) {
					return -1;
				} else if (msg1.getMsgTime() < msg2.getMsgTime()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
}
