/*
 * Shows each User as a grid cell from item_user_grid; getView builds or recycles the cell, uses
 * the avatar-URL tag to skip a repeated image request, and fills nickname, certified badge, age,
 * place, distance, match and level icon. A second path starts at refresh, which posts a message to
 * a Handler; its handleMessage walks every user and calls bindItem, which looks up that user's
 * cell among the GridView's current children and rewrites the same fields. setGridView has to be
 * called before refresh, because bindItem reads the grid field.
 */
package cc.garbelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.response.User;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class UserGridAdapter extends BaseAdapter {
    private Context context;

    private List<User> users;

    private GridView gridView;

    /**
     * Keeps two decimal places and at least one integer digit, so 3.456 prints as "3.46".
     */
    DecimalFormat distanceFormat = new DecimalFormat("######0.00");

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Visits every user, but only positions that map to a current child of the grid are
            // changed.
            int size = users.size();
            for (int i = 0; i < size; ++i) {
                bindItem(i);
            }
        }
    };

    public void refresh() {
        // The rebind happens later, when the handler's thread processes the message, not during
        // this call.
        handler.sendEmptyMessage(0);
    }

    public UserGridAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    // Rebinds a visible grid cell in place without going through getView.
    private void bindItem(int position) {
        // Maps a position to a child index: with the first visible position at 10 and six
        // children, positions 10 to 15 hit children 0 to 5, while positions 3 and 20 give -7 and
        // 10, for which getChildAt returns null, so nothing happens.
        int first = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(position - first);
        if (view != null) {
            Object obj = view.getTag();
            // Only cells built by getView carry a UserHolder tag; any other child is left alone.
            if (obj instanceof UserHolder) {
                UserHolder holder = (UserHolder) obj;
                User user = users.get(position);
                String thumb = user.getAvatarThumb();
                // Prefers the thumbnail, then the full avatar; if both are empty the cell keeps
                // whatever image it already had.
                if (!TextUtils.isEmpty(thumb)) {
                    holder.avatar.setImageURI(Uri.parse(thumb));
                } else {
                    String path = user.getAvatar();
                    if (!TextUtils.isEmpty(path)) {
                        holder.avatar.setImageURI(Uri.parse(path));
                    }
                }
                holder.nickname.setText(user.getNickname());
                // An identified value of 0 hides the badge as INVISIBLE, which keeps its space;
                // any other value shows it.
                if (user.getIdentified() == 0) {
                    holder.verified.setVisibility(View.INVISIBLE);
                } else {
                    holder.verified.setText(R.string.photo_certified);
                    holder.verified.setVisibility(View.VISIBLE);
                }
                
                holder.nickname.setText(user.getNickname());
                holder.age.setText(String.valueOf(user.getAge()));
                String location = user.getCity();
                // Falls back from city to province to country, testing only for null, so an empty
                // city string is shown as it is.
                if (location == null) {
                    if (user.getProvince() != null) {
                        location = user.getProvince();
                    } else {
                        location = user.getCountry();
                    }
                }
                holder.location.setText(location);
                // No zero check on this path, so a distance of 0 prints "0.00km" here.
                holder.distance.setText(distanceFormat.format(user.getDistance()) + "km");
                if (user.getMatch() != 0) {
                    holder.match.setText("Match " + user.getMatch() + "%");
                } else {
                    holder.match.setText("");
                }

                if (!TextUtils.isEmpty(user.getLevelicon())) {
                    holder.vip.setVisibility(View.VISIBLE);
                    holder.vip.setImageURI(Uri.parse(user.getLevelicon()));
                } else {
                    holder.vip.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }

    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = users.get(position);
        String avatar = user.getAvatar();
        // Skip reloading the avatar when a recycled view already shows the same URL.
        boolean reload = true;
        UserHolder holder;
        if (convertView == null) {
            // Inflates through LayoutInflater.from(context) each time a new cell is needed, with a
            // null parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_grid, null);
            holder = new UserHolder();
            holder.placeholder = convertView.findViewById(R.id.view_placeholder);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_user);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.verified = (TextView) convertView.findViewById(R.id.tv_verified);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.match = (TextView) convertView.findViewById(R.id.tv_match);
            holder.vip = (SimpleDraweeView) convertView.findViewById(R.id.view_vip);
            convertView.setTag(holder);
            
            if (!StringUtils.isEmpty(avatar)) {
                convertView.setTag(R.id.tag_url, avatar);
            }
        } else {
            holder = (UserHolder) convertView.getTag();
            // The same three-way check as the love grid: a matching URL skips the reload, a
            // different non-empty URL replaces the tag, and an empty one is handled after this
            // block.
            Object o = convertView.getTag(R.id.tag_url);
            if (o != null) {
                if (!StringUtils.isEmpty(avatar)) {
                    if (avatar.equals(convertView.getTag(R.id.tag_url))) {
                        reload = false;
                    } else {
                        if (!StringUtils.isEmpty(avatar)) {
                            convertView.setTag(R.id.tag_url, avatar);
                        }
                    }
                }
            } else {
                if (!StringUtils.isEmpty(avatar)) {
                    convertView.setTag(R.id.tag_url, avatar);
                }
            }

        }
        if (!TextUtils.isEmpty(avatar)) {
            if (reload) {
                holder.avatar.setImageURI(Uri.parse(avatar));
            }
        } else {
            holder.avatar.setImageURI(Uri.parse("res://cc.garbelix/2130903287"));
            convertView.setTag(R.id.tag_url, null);
        }
        holder.nickname.setText(user.getNickname());
        if (user.getIdentified() == 0) {
            holder.verified.setVisibility(View.INVISIBLE);
        } else {
            // A different string resource than the one bindItem uses for the same badge.
            holder.verified.setText(R.string.certified);
            holder.verified.setVisibility(View.VISIBLE);
        }
        holder.nickname.setText(user.getNickname());
        holder.age.setText(String.valueOf(user.getAge()));
        String location = user.getCity();

        // Falls back from city to province to country, testing only for null.
        if (location == null) {
            if (user.getProvince() != null) {
                location = user.getProvince();
            } else {
                location = user.getCountry();
            }
        }
        holder.location.setText(location);
        // A distance of exactly zero clears the text; 2.5 shows "2.50km".
        if (user.getDistance() == 0) {
            holder.distance.setText(null);
        } else {
            holder.distance.setText(distanceFormat.format(user.getDistance()) + "km");
        }
        // Zero leaves the text blank; a match of 87 shows "Match 87%".
        if (user.getMatch() != 0) {
            holder.match.setText("Match " + user.getMatch() + "%");
        } else {
            holder.match.setText("");
        }
        // The level icon appears only when its URL is non-empty, and is GONE otherwise, so its
        // space collapses.
        if (!TextUtils.isEmpty(user.getLevelicon())) {
            holder.vip.setVisibility(View.VISIBLE);
            holder.vip.setImageURI(Uri.parse(user.getLevelicon()));

        } else {
            holder.vip.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated cell; getView and bindItem both find it
     * through the view's tag.
     */
    private static class UserHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public TextView verified;
        public TextView age;
        public TextView location;
        public TextView distance;
        public TextView match;
        public SimpleDraweeView vip;
        private View placeholder;
    }

}
