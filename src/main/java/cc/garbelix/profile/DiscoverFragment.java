/*
 * Shows fetched user cards as a swipeable stack where each swipe sends a follow request, and lets
 * VIP users bring back the last swiped card. Request 1 fetches a batch in onResult and posts it to
 * discoverHandler. Its handleResult appends the batch to cards, the list shared with the adapter.
 * Swiping, or the like and dislike buttons, removes the top card into currentCard and starts
 * REQUEST_SWIPE with the direction and that card. limitReached, set when a batch carries a
 * positive limit, blocks removals and follow requests and shows a daily-limit toast instead.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import cc.garbelix.AppContext;
import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.LoveActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.adapter.DiscoverAdapter;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Discover;
import cc.garbelix.response.DiscoverResponse;
import cc.garbelix.response.User;
import cc.garbelix.widget.VipDialog;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends SupportBaseFragment {

    private static final int MSG_LOAD = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_LOAD_TIMEOUT = 3;
    private static final int MSG_SHOW_VIP = 4;
    private static final int REQUEST_SWIPE = 5;

    private static final int MSG_LOGIN_CONFLICT = 6;
    /**
     * Daily viewing limit from the last non-empty batch, used only in the limit toast text.
     */
    private int limit;

    /**
     * The card most recently removed from the stack; onClose puts it back at the front, and the
     * swipe requests send its uid to follow.
     */
    private Discover currentCard;

    private SwipeFlingAdapterView cardStack;
    private DiscoverAdapter cardAdapter;
    private ImageButton dislikeButton, likeButton, likesButton;
    private Button backButton;

    /**
     * hasMore turns false when a fetch returns no cards and gates the like and dislike buttons;
     * addCards sets limitReached and nothing in this class clears it.
     */
    private boolean hasMore = true, limitReached = false;

    /**
     * These values are sent as the first argument of ApiService.follow.
     */
    interface SwipeDirection {

        int LEFT = 1;
        int RIGHT = 2;

    }


    private VipDialog vipDialog;

    private String pageName = "发现tab";

    /**
     * swipeDirection is set right before REQUEST_SWIPE starts and is passed with the request for
     * the follow call.
     */
    private int swipeDirection, viewedCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        bindViews(view);

        AppManager.startRequest(this, this, 1, "", null);
        return view;
    }


    private void bindViews(View view) {
        backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        cardStack = (SwipeFlingAdapterView) view.findViewById(R.id.frame);
        dislikeButton = (ImageButton) view.findViewById(R.id.btn_dislike);
        dislikeButton.setOnClickListener(this);
        likeButton = (ImageButton) view.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(this);
        likesButton = (ImageButton) view.findViewById(R.id.btn_likes);
        likesButton.setOnClickListener(this);

        // The adapter is given the same cards list, so edits to cards followed by
        // notifyDataSetChanged show on the stack.
        cardAdapter = new DiscoverAdapter(context, cards);
        cardAdapter.setCloseListener(new DiscoverAdapter.OnCloseListener() {
            @Override
            public void onClose() {
                MobclickAgent.onEvent(getActivity(), "previous");
                //检查VIP
                if (!(getDbHelper().isVip())) {
                    // Non-VIP users get the VIP dialog through the handler, and the card is not
                    // restored.
                    discoverHandler.sendEmptyMessage(MSG_SHOW_VIP);
                } else {
                    //回退上一个
                    List<Discover> temp = new ArrayList<>();
                    // Rebuilds the list with currentCard first; removeAllViewsInLayout drops the
                    // cards already laid out so that the stack rebuilds from the adapter with the
                    // restored card on top.
                    temp.add(currentCard);
                    temp.addAll(cards);
                    cards.clear();
                    cards.addAll(temp);
                    cardStack.removeAllViewsInLayout();
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });
        cardStack.setAdapter(cardAdapter);
        cardStack.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                Log.e("LIST", "removed object!");
                // While the limit is reached, the card stays in cards and only the toast is shown.
                if (limitReached) {
                    ToastUtil.showToast(getActivity(), "一天只能看" + limit + "人，请明天再试");
                } else {
                    viewedCount++;
                    // The exit callbacks below send currentCard rather than the object they
                    // receive, so they rely on this removal having stored the card for the same
                    // fling.
                    currentCard = cards.remove(0);
                    cardAdapter.setShowPrevious(true);
                    cardAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLeftCardExit(Object o) {
                // The direction and the card are handed to the request, which onResult reads.
                swipeDirection = SwipeDirection.RIGHT;
                if (!limitReached) {
                    // Sent only while under the limit; the follow call itself runs in onResult
                    // under REQUEST_SWIPE.
                    AppManager.startRequest(DiscoverFragment.this, DiscoverFragment.this, REQUEST_SWIPE, null, new Object[]{swipeDirection, currentCard});
                }
            }

            @Override
            public void onRightCardExit(Object o) {
                swipeDirection = SwipeDirection.LEFT;
                if (!limitReached) {
                    AppManager.startRequest(DiscoverFragment.this, DiscoverFragment.this, REQUEST_SWIPE, null, new Object[]{swipeDirection, currentCard});
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Fetches the next batch with the same request as onCreateView; addCards appends
                // it behind the cards still in the stack.
                AppManager.startRequest(DiscoverFragment.this, DiscoverFragment.this, 1, null, null);
                Log.e("LIST", "notified====" + itemsInAdapter);
            }

            @Override
            public void onScroll(float progress) {
                View view = cardStack.getSelectedView();
                if (view != null) {
                    // Negative progress lights the right indicator and positive progress the left:
                    // progress -0.4 sets right to 0.4 and left to 0.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(progress < 0 ? -progress : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(progress > 0 ? progress : 0);
                }
            }
        });
        cardStack.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Discover discover = (Discover) dataObject;
                // Only the uid is set on the User handed to UserActivity.
                User user = new User();
                user.setUid(discover.getUid());
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        cardStack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (limitReached) {
                    ToastUtil.showToast(getActivity(), "一天只能看" + limit + "人，请明天再试");
                }
                // Returning false leaves the touch to the card stack, so dragging still works and
                // the toast repeats on each touch event.
                return false;
            }
        });
    }

    private List<Discover> cards = new ArrayList<>();

    private void addCards(DiscoverResponse response) {
        // An empty batch only clears hasMore and leaves limit and the cards unchanged.
        if (!response.getDiscovers().isEmpty()) {
            limit = response.getLimit();
            // Any positive limit marks the limit as reached, yet the batch is still added below.
            if (response.getLimit() > 0) {
                limitReached = true;
            }
            hasMore = true;
            cards.addAll(response.getDiscovers());
            cardAdapter.notifyDataSetChanged();
        } else {
            hasMore = false;
        }
    }

    @Override
    public void onResult(int requestCode, Object extra) {
        switch (requestCode) {
            case 1:
                try {
                    // Timeouts and other failures post different messages, but handleResult shows
                    // the same network toast for both.
                    DiscoverResponse response = ApiService.getDiscover();
                    discoverHandler.sendMessage(Message.obtain(discoverHandler, MSG_LOAD, response));
                } catch (SocketTimeoutException e) {
                    discoverHandler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
                } catch (Exception e) {
                    discoverHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;
            case REQUEST_SWIPE:
                try {
                    // extra is the Object[] of direction and card built by the exit callbacks;
                    // failures are only logged, and the card stays off the stack.
                    Object[] args = (Object[]) extra;
                    ApiService.follow((Integer) args[0], ((Discover) args[1]).getUid());
                } catch (SocketTimeoutException e) {
                    Logger.debug(e.getMessage());
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
                break;
        }
    }

    /**
     * Holds the fragment weakly so queued results do not keep it alive; messages for a collected
     * fragment are dropped.
     */
    private static class DiscoverHandler extends Handler {

        private final WeakReference<DiscoverFragment> fragment;

        public DiscoverHandler(DiscoverFragment f) {
            this.fragment = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleResult(msg);
            }
        }
    }

    private DiscoverHandler discoverHandler = new DiscoverHandler(this);

    /**
     * 主线程处理返回的消息
     */
    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                DiscoverResponse response = (DiscoverResponse) msg.obj;
                if (response != null) {
                    if (response.getResult() == 1) {
                        addCards(response);
                    } else if (response.getResult() == 6) {
                        Intent intent = new Intent(context, LoginWayActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conflict", true);
                        context.startActivity(intent);
                        AppContext.getInstance().logout();
                    }
                }
                break;

            case MSG_LOAD_FAILED:
            case MSG_LOAD_TIMEOUT:
                ToastUtil.showToast(context, StringRes.networkError);
                break;

            case MSG_SHOW_VIP:
                showVipDialog();
                break;
        }
    }

    private void showVipDialog() {
        vipDialog = new VipDialog(getActivity());
        Window dialogWindow = vipDialog.getWindow();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The width is 80% of the screen: a 1080-pixel-wide display gives an 864-pixel dialog.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        vipDialog.getWindow().setAttributes(p);
        dialogWindow.setWindowAnimations(R.style.AnimTop2);
        vipDialog.show();
        // Each call builds a new dialog into vipDialog; confirming opens UserVipSpecActivity and
        // closes it.
        vipDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserVipSpecActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Finishes the host activity, not just this tab.
                getActivity().finish();
                break;
            case R.id.btn_likes:
                startActivity(new Intent(getActivity(), LoveActivity.class));
                break;
            case R.id.btn_dislike:
                // Does nothing with no cards or after an empty fetch; otherwise it flings the top
                // card left, which runs the same listener callbacks as a hand swipe.
                if (hasMore && cards.size() > 0) {
                    if (limitReached) {
                        ToastUtil.showToast(getActivity(), "一天只能看" + limit + "人，请明天再试");
                    } else {
                        cardStack.getTopCardListener().selectLeft();
                    }
                }
                break;
            case R.id.btn_like:
                if (hasMore && cards.size() > 0) {
                    if (limitReached) {
                        ToastUtil.showToast(getActivity(), "一天只能看" + limit + "人，请明天再试");
                    } else {
                        cardStack.getTopCardListener().selectRight();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics agent times this tab only while it is
        // visible.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

}
