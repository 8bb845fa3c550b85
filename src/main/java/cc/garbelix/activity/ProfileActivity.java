/*
 * Shows another user's profile. The viewed User arrives as a serializable "user" extra, and a
 * request with id 1 is started through AppManager on creation and on each swipe-to-refresh.
 * Replies reach handleResponse as Messages through ProfileHandler. handleResponse stops the
 * refresh spinner and then does one of three things: it fills the header through showProfile,
 * sends the user to the login screen when the account is in use on another device, or shows an
 * error toast. showProfile also stores the response in the activity's intent under "profile"
 * before asking the two profile fragments, when set, to reload. showBackground and hideBackground
 * fade a shared backdrop view in and out for callers.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.profile.PrivateInfoFragment;
import cc.garbelix.profile.UserInfoFragment;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.User;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * The profile page implementation
 */
public class ProfileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values of Message.what that handleResponse understands; the load-failed and timeout codes
     * are handled identically.
     */
    private static final int MSG_PROFILE_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_TIMEOUT = 3;

    private SimpleDraweeView avatarView;
    private Button backButton;
    private TextView titleText;
    private ImageView genderIcon;
    private TextView ageText;
    private TextView locationText;
    private TextView distanceText;

    private View backgroundView;

    private RadioGroup radioGroup;
    private UserInfoFragment profileHeader;
    private PrivateInfoFragment profileDetail;
    private SwipeRefreshLayout refreshLayout;

    private FragmentManager fragmentManager = null;
    private Fragment currentFragment = null;

    private LinearLayout contentLayout;

    /**
     * The user passed in by the caller, or null if the "user" extra is absent. The header shows
     * this object's distance, not the response's.
     */
    private User user;

    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleResponse runs there.
     */
    private ProfileHandler handler = new ProfileHandler(this);

    /**
     * Always two decimal places and at least one integer digit: 3.456 formats as "3.46" and 0.5 as
     * "0.50".
     */
    DecimalFormat distanceFormat = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        fragmentManager = this.getSupportFragmentManager();
        // Read before initViews and the request so getViewedUser and showProfile can use it; a
        // missing extra leaves it null.
        user = (User)getIntent().getSerializableExtra("user");
        initViews();

        // load data
        AppManager.startRequest(this, this, 1, "", null);
    }

    private void initViews() {
        // initialize views
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_user);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        ageText = (TextView) findViewById(R.id.tv_age);
        locationText = (TextView) findViewById(R.id.tv_location);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        backgroundView = findViewById(R.id.view_bg);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1,
                R.color.refresh_progress_2);

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        // Making the content layout focusable in touch mode and requesting focus pulls initial
        // focus onto it, so no child such as an input field takes focus first.
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();
    }

    private void showProfile(ProfileResponse user) {
        // A null or empty avatar URL falls back to a bundled resource URI instead of leaving the
        // image blank.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            avatarView.setImageURI(Uri.parse(user.getAvatar()));
        } else {
            avatarView.setImageURI(Uri.parse("res://cc.garbelix/2130903287"));
        }
        
        titleText.setText(user.getNickname());
        // Gender code 0 selects the female icon; every other value, including unknown ones, shows
        // the male icon.
        genderIcon.setImageResource(user.getGender() == 0 ? R.mipmap.iv_female : R.mipmap.iv_male);
        ageText.setText(String.valueOf(user.getAge()));
        // String concatenation turns a null province or city into the text "null".
        locationText.setText(user.getProvince() + " " + user.getCity());
        // Distance comes from the intent's User, not the response; for example, 12.3 shows as
        // "12.30km".
        distanceText.setText(distanceFormat.format(this.user.getDistance()) + "km");

        // The response is stored in this activity's own intent under "profile" before the fragment
        // calls below, so anything reading that extra afterwards sees the latest data.
        getIntent().putExtra("profile", user);

        // Each fragment is called only when non-null, so a profile can load before or without
        // them.
        if (profileHeader != null) {
            profileHeader.refreshProfile();
        }
        if (profileDetail != null) {
            profileDetail.loadProfile();
        }
    }



    @Override
    public void onRefresh() {
        // Reissues the same request id 1 as onCreate; handleResponse clears the spinner whatever
        // message comes back.
        AppManager.startRequest(this, this, 1, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one each time it returns to the foreground.
        AppContext.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onResult(int requestId, Object result) {
    }

    private void handleResponse(Message msg) {
        // Done first so that every message, including unknown codes, ends a pull-to-refresh.
        refreshLayout.setRefreshing(false);
        switch (msg.what) {
        case MSG_PROFILE_LOADED:
            ProfileResponse user = (ProfileResponse) msg.obj;
            // Result 1 means success and 6 triggers the login redirect below; any other code
            // becomes a toast through MESSAGES_BY_CODE.
            if (user.getResult() == 1) {
                showProfile(user);
            } else if (user.getResult() == 6) {
                // user has logged in another device, quit to
                // login page
                Intent intent = new Intent(context, LoginWayActivity.class);
                // NEW_TASK lets the launch go through the stored context; the launch carries a
                // "conflict" flag, and logout runs only after the login screen is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                context.startActivity(intent);
                AppContext.getInstance().logout();
            } else {
                ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(user.getResult()));
            }
            break;
        case MSG_LOAD_FAILED:
        case MSG_TIMEOUT:
            ToastUtil.showToast(context, StringRes.networkError);
            break;
        default:
            break;
        }
    }


    /**
     * Returns null when the opening intent carried no "user" extra.
     */
    public User getViewedUser() {
        return user;
    }

    public void showBackground() {
        backgroundView.setVisibility(View.VISIBLE);
        // setAnimation attaches the fade-in to run when the view is next drawn, right after it
        // becomes visible.
        backgroundView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    /**
     * The view is given a fade-out animation, then hidden.
     */
    public void hideBackground() {
        backgroundView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class ProfileHandler extends Handler {
        private final WeakReference<ProfileActivity> activityRef;

        public ProfileHandler(ProfileActivity activity) {
            activityRef = new WeakReference<ProfileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

}
