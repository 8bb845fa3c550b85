/*
 * Shows the signed-in user's own private profile and lets them edit it. fillProfile copies the
 * ProfileResponse from the host activity's "profile" extra into the views. Some fields are edited
 * in place: emotional state, income, height and weight through one shared option list, birthday
 * through three date wheels, and location through three region wheels. Each confirm sets
 * pickerType and then calls saveProfile. That starts request code 1, and onResult turns pickerType
 * into a UserProfile update and posts the reply to ProfileHandler, so view changes happen in
 * handleResult. Text fields, occupation, hobbies and parts are passed to host-supplied callbacks,
 * and skills opens another activity.
 */
package cc.garbelix.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.R;
import cc.garbelix.TabFragment;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.PecialtyActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.WithdrawalOptionAdapter;
import cc.garbelix.db.ZoneDatabase;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Emotion;
import cc.garbelix.response.EmotionResponse;
import cc.garbelix.response.PopupWindowData;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.Logger;
import cc.garbelix.util.Province;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.TimeDialog;
import cc.garbelix.widgets.CommonDialog;
import cc.garbelix.widgets.WheelSelectorPopup;
import cc.garbelix.widgets.slidingtab.NotifyingScrollView;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Birthday wheels report to onChanged through OnWheelChangedListener. The setOnClickListener(this)
 * calls need a View.OnClickListener, which this type gets through TabFragment, and those clicks
 * land in onClick below.
 */
public class ProfilePrivateFragment extends TabFragment implements OnWheelChangedListener {

    /**
     * Used as the request code for every profile save, whatever field changed; onResult tells
     * fields apart by pickerType, not by this code.
     */
    private static final int REQUEST_HEIGHT = 1;

    /**
     * Stored into pickerType when the birthday picker opens, so onResult sends birthdayText.
     */
    private static final int REQUEST_AGE = 2;

    /**
     * Stored into pickerType when the income picker opens, so onResult sends incomeValue.
     */
    private static final int REQUEST_INCOME = 3;

    private static final int REQUEST_WEIGHT = 4;

    /**
     * Request code for the skills screen; the result is delivered to the host activity, since that
     * activity starts it.
     */
    private static final int REQUEST_SKILLS = 7;
    /**
     * With the +11 in loadOptions the weight loop runs i = 1..64, giving options 36 kg to 99 kg.
     */
    private static final int MAX_WEIGHT_OPTIONS = 54;
    private static final int RESULT_OK_CODE = 0;
    List<Drawable> drawables;
    GenericDraweeHierarchyBuilder hierarchyBuilder;
    UserActivity userActivity;
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private String pageName = "看自己私密资料";
    private EditCallback editLauncher;

    private OccupationCallback occupationLauncher;

    private HobbyCallback hobbyLauncher;

    private NotifyingScrollView scrollView;

    private PartsCallback partsLauncher;

    private LinearLayout heightLayout;
    private LinearLayout loveOpinionLayout;
    private LinearLayout sexOpinionLayout;
    private LinearLayout signatureLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout emotionalStateLayout;
    private LinearLayout ageLayout;
    private LinearLayout incomeLayout;
    private LinearLayout weightLayout;
    private RelativeLayout locLayout;
    private LinearLayout occupationLayout;
    private RelativeLayout hobbyLayout;
    private LinearLayout skillsLayout;
    private LinearLayout partsLayout;
    /**
     * Built once by showTipDialog and then reused.
     */
    private CommonDialog dialog = null;
    /**
     * Passed to scrollTabHolder.onScroll so the holder knows which tab page scrolled.
     */
    private int pageIndex = 1;
    private TextView userIdText;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView emotionalStateText;
    private TextView ageText;
    private TextView occupationText;
    private TextView incomeText;
    private TextView heightText;
    private TextView weightText;
    private TextView locText;
    private TextView loveOpinionText;
    private TextView sexOpinionText;
    private TextView skillsText;
    private SimpleDraweeView partsImage;
    private UserContract currentUser;
    private ProfileResponse profile;
    /**
     * Backs optionAdapter; cleared and refilled in place with emotion, income, weight or height
     * options before each picker opens.
     */
    private List<PopupWindowData> currentOptions;
    private List<Emotion> emotionList;
    private List<PopupWindowData> emotionOptions;
    private List<PopupWindowData> incomeOptions;
    private List<PopupWindowData> heightOptionItems;
    private List<PopupWindowData> weightOptions;
    /**
     * Index in currentOptions last tapped or preselected; -1 means nothing is selected, and
     * confirm then saves nothing.
     */
    private int selectedOption = 0;
    private WithdrawalOptionAdapter optionAdapter;
    private ListView optionListView;
    private View optionPopupView;

    /**
     * Recreated on every picker click; confirm listeners read this field to dismiss the dialog
     * that is showing.
     */
    private TimeDialog optionPopup;
    /**
     * Field selector read by onResult: 1 emotion, 2 birthday, 3 income, 4 height, 5 weight, 6
     * location. It must be set before saveProfile runs.
     */
    private int pickerType;

    /**
     * Zero means no emotional state is known, which opens the emotion picker with nothing
     * selected.
     */
    private int emotionId = 0;
    private int incomeValue;
    private int heightValue;
    private int weightValue;

    /**
     * Carries results from onResult into handleResult.
     */
    private ProfileHandler handler = new ProfileHandler(this);

    private View birthdayView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private String[] yearItems;
    private String[] monthItems;
    private String[] dayItems;
    /**
     * First year offered by the birthday wheels, as text; it forms the key for the initial day
     * list.
     */
    private String firstYear;
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    /**
     * Combined with firstYear to look up the day list shown before any wheel moves.
     */
    private String defaultMonth = "01";
    private String defaultDay = "01";
    /**
     * Pads months and days to two digits, so 3 becomes "03"; map keys and the saved date both
     * depend on this.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private List<String> heightOptions;
    private WheelSelectorPopup heightPicker;

    private View zoneView;
    private WheelView countryWheel;
    private WheelView provinceWheel;
    private WheelView cityWheel;

    private String countryName;
    private String provinceName;
    private String cityName;
    private String countryCode;
    private String provinceCode;
    private String cityCode;

    private String[] countryNames;
    private String[] provinceNames;
    /**
     * Stays null until onProvinceChanged fills it; initRegionWheels calls that during
     * onCreateView.
     */
    private String[] cityItems = null;

    /**
     * Maps the label shown in the country wheel back to its entry; labels depend on isChinese(),
     * so lookups work only with the same language choice.
     */
    private Map<String, CategoryInfo> countriesByName = new HashMap<>();
    private Map<String, Province> provincesByName = new HashMap<>();
    /**
     * Maps a city label to its code; filled as provinces are loaded, and a later city with the
     * same label replaces the earlier code.
     */
    private Map<String, String> citiesByName = new HashMap<>();

    /**
     * Birthday as "yyyy-MM-dd", set only when the birthday picker is confirmed.
     */
    private String birthdayText;

    /**
     * Day labels per month, keyed by four-digit year plus two-digit month, e.g. "200002" maps to
     * "01".."29".
     */
    private Map<String, String[]> daysByYearMonth;

    /**
     * Zero when the profile has no occupation id.
     */
    private Integer occupationId;
    private String occupationCustomText;
    private String occupationName;

    private List<TagItem> hobbyTags = new ArrayList<>();
    private TagListView hobbiesView;
    private String[] numberOptions;
    private View numberPickerView;
    private WheelView numberWheel;

    public ProfilePrivateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initRegionWheels, because the region wheels it drives are
        // inflated there.
        View v = inflater.inflate(R.layout.fragment_user_info_me_private, container, false);
        userActivity = (UserActivity) getActivity();
        initViews(v);
        /*
         * 初始化省份
         */
        initRegionWheels();
        return v;
    }

    @Override
    public void adjustScroll(int scrollHeight, int pinnedTitleHeight) {
        // Scrolls to pinnedTitleHeight minus scrollHeight; with a pinned height of 120 and
        // scrollHeight 200 the view moves to y = -80.
        if (scrollView != null) {
            scrollView.scrollTo(0, pinnedTitleHeight - scrollHeight);
        }
    }


    private void initViews(View rootView) {

        // These lists are created empty here; loadOptions fills them only after the emotion reply
        // succeeds, so until then the pickers show no options.
        currentOptions = new ArrayList<>();
        emotionList = new ArrayList<>();
        emotionOptions = new ArrayList<>();
        incomeOptions = new ArrayList<>();
        heightOptionItems = new ArrayList<>();
        weightOptions = new ArrayList<>();

        // Starts request code 4, the emotional-state fetch; its reply travels through onResult and
        // handler to loadOptions.
        AppManager.startRequest(this, this, 4, null, null);
        scrollView = (NotifyingScrollView) rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (scrollTabHolder != null) {
                    // Forwards every scroll to the shared tab holder together with this page's
                    // index.
                    scrollTabHolder.onScroll(who, l, t, oldl, oldt, pageIndex);
                }
            }
        });

        drawables = new ArrayList<>();
        drawables.add(context2.getResources().getDrawable(R.mipmap.iv_vip_blur));

        hierarchyBuilder = new GenericDraweeHierarchyBuilder(context2.getResources());

        heightLayout = (LinearLayout) rootView.findViewById(R.id.layout_height);
        loveOpinionLayout = (LinearLayout) rootView.findViewById(R.id.layout_opinion_on_love);
        sexOpinionLayout = (LinearLayout) rootView.findViewById(R.id.layout_opinion_on_sex);
        signatureLayout = (LinearLayout) rootView.findViewById(R.id.layout_signature);
        nicknameLayout = (LinearLayout) rootView.findViewById(R.id.layout_nickname);
        emotionalStateLayout = (LinearLayout) rootView.findViewById(R.id.llaout_emotional_state);
        ageLayout = (LinearLayout) rootView.findViewById(R.id.llaout_age);
        incomeLayout = (LinearLayout) rootView.findViewById(R.id.llaout_income);
        weightLayout = (LinearLayout) rootView.findViewById(R.id.llaout_weight);
        locLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loc);
        occupationLayout = (LinearLayout) rootView.findViewById(R.id.llaout_occupation);
        hobbyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_hobby);
        skillsLayout = (LinearLayout) rootView.findViewById(R.id.layout_skills);
        partsLayout = (LinearLayout) rootView.findViewById(R.id.layout_parts);

        heightLayout.setOnClickListener(this);
        loveOpinionLayout.setOnClickListener(this);
        sexOpinionLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        emotionalStateLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        locLayout.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);
        hobbyLayout.setOnClickListener(this);
        skillsLayout.setOnClickListener(this);
        partsLayout.setOnClickListener(this);

        userIdText = (TextView) rootView.findViewById(R.id.tv_user_id);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
        signatureText = (TextView) rootView.findViewById(R.id.tv_signature);
        emotionalStateText = (TextView) rootView.findViewById(R.id.tv_emotional_state);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        occupationText = (TextView) rootView.findViewById(R.id.tv_occupation);
        incomeText = (TextView) rootView.findViewById(R.id.tv_income);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        locText = (TextView) rootView.findViewById(R.id.tv_loc);
        loveOpinionText = (TextView) rootView.findViewById(R.id.tv_opinion_on_love);
        sexOpinionText = (TextView) rootView.findViewById(R.id.tv_opinion_on_sex);
        skillsText = (TextView) rootView.findViewById(R.id.tv_skills);
        partsImage = (SimpleDraweeView) rootView.findViewById(R.id.view_parts);
        hobbiesView = (TagListView) rootView.findViewById(R.id.tag_hobbies);

        heightOptions = new ArrayList<>();
        // Labels 140 to 220 inclusive, 81 entries, for heightPicker.
        for (int i = 140; i <= 220; i++) {
            heightOptions.add(String.valueOf(i));
        }

        heightPicker = new WheelSelectorPopup(context2, heightOptions, getString(R.string.height),
                null);
        heightPicker.setCallback(new WheelSelectorPopup.WheelSelectListener() {
            @Override
            public void onConfirm(String selectedContent, int selectedPosition) {
                ToastUtil.showToast(context2, selectedContent + "," + selectedPosition);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                ((UserActivity) getActivity()).hideBackgroundMask();
            }
        });

        optionPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_withdrawal, null, false);
        optionListView = (ListView) optionPopupView.findViewById(R.id.lv_list);
        optionAdapter = new WithdrawalOptionAdapter(getActivity(), currentOptions);
        optionListView.setAdapter(optionAdapter);
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the tap; nothing is saved until the dialog's positive button runs
                // its listener.
                selectedOption = position;
                optionAdapter.setSelectedPosition(position);
                optionAdapter.notifyDataSetChanged();
            }
        });

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Birth years range from 50 to 16 years before the current year, inclusive, so 35 years
        // are offered.
        int lastYear = currentYear - 16;
        final int firstYear = currentYear - 50;
        this.firstYear = String.valueOf(firstYear);

        List<String> yearItems = new ArrayList<>();
        daysByYearMonth = new HashMap<>();

        for (int year = firstYear; year <= lastYear; year++) {
            yearItems.add(String.valueOf(year));
            for (int month = 1; month <= 12; month++) {
                // The reused Calendar is moved to each year and month so getActualMaximum gives
                // that month's length, 28 or 29 for February depending on the year.
                now.set(Calendar.YEAR, year);
                now.set(Calendar.MONTH, month - 1);
                int maxDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);
                String[] days = new String[maxDay];
                for (int day = 1; day <= maxDay; day++) {
                    days[day - 1] = twoDigitFormat.format(day);
                }
                // The key is the year followed by the padded month, e.g. 1990 and 2 give "199002";
                // onChanged builds the same key from wheel labels.
                daysByYearMonth.put(year + twoDigitFormat.format(month), days);
            }
        }

        this.yearItems = yearItems.toArray(new String[yearItems.size()]);

        monthItems = new String[12];
        for (int month = 1; month <= 12; month++) {
            monthItems[month - 1] = twoDigitFormat.format(month);
        }

        // Starts with January of the first year, matching the wheels reset to item 0 below.
        dayItems = daysByYearMonth.get(this.firstYear + defaultMonth);

        birthdayView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_birthday_wheel, null, false);
        yearWheel = (WheelView) birthdayView.findViewById(R.id.wheel_year);
        monthWheel = (WheelView) birthdayView.findViewById(R.id.wheel_month);
        dayWheel = (WheelView) birthdayView.findViewById(R.id.wheel_day);

        yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), this.yearItems));
        yearWheel.addChangingListener(this);

        monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), monthItems));
        monthWheel.addChangingListener(this);

        dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), dayItems));
        dayWheel.addChangingListener(this);

        // All three wheels start at item 0, which matches dayItems chosen above.
        yearWheel.setCurrentItem(0);
        monthWheel.setCurrentItem(0);
        dayWheel.setCurrentItem(0);

        zoneView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_zone_wheel, null, false);
        countryWheel = (WheelView) zoneView.findViewById(R.id.wheel_country);
        provinceWheel = (WheelView) zoneView.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) zoneView.findViewById(R.id.wheel_city);

        countryWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A country change resets the province list, so the city list must be rebuilt too;
                // hence both calls, in this order.
                onCountryChanged();
                onProvinceChanged();
            }
        });

        provinceWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A province change rebuilds the city list and resets the city to its first entry.
                onProvinceChanged();
            }
        });

        cityWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                onCityChanged();
            }
        });
    }

    private void loadOptions(EmotionResponse emotionResponse) {
        // Adds to the existing lists; a second successful reply would append the same entries
        // again.
        emotionList.addAll(emotionResponse.getEmotionList());
        for (int i = 0; i < emotionList.size(); i++) {
            // Option i matches emotionList entry i, which lets the confirm handler read the id by
            // selectedOption.
            emotionOptions.add(createOption(emotionList.get(i).getSummary(), ""));
        }

        numberOptions = new String[100];
        for (int i = 0; i < 100; i++) {
            numberOptions[i] = String.valueOf(i + 1);
        }

        String[] amounts = {"15000", "20000", "25000", "30000", "35000", "40000",
                "45000", "50000", "60000", "70000", "80000", "90000", "100000"};

        // Builds 1000 to 10000 in steps of 1000 as text; amounts then continues from 15000, giving
        // 23 income options.
        for (int i = 0; i < 10; i++) {
            incomeOptions.add(createOption((i + 1) + "000", "元以上/月"));
        }
        for (int i = 0; i < amounts.length; i++) {
            incomeOptions.add(createOption(amounts[i], "元以上/月"));
        }

        // i runs 1..79, so heights offered are 141 cm to 219 cm.
        for (int i = 1; i < 80; i++) {
            heightOptionItems.add(createOption(String.valueOf(i + 140), "cm"));
        }

        // 1..64 plus 35 gives weights 36 kg to 99 kg.
        for (int i = 1; i < MAX_WEIGHT_OPTIONS + 11; i++) {
            weightOptions.add(createOption(String.valueOf(i + 35), "kg"));
        }
    }

    /**
     * Wraps one label and its unit for the option list adapter.
     */
    private PopupWindowData createOption(String data, String unit) {
        PopupWindowData option = new PopupWindowData();
        option.setDatas(data);
        option.setUnit(unit);
        return option;
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it expects the host intent to carry a
     * "profile" extra and overwrites every displayed field, plus the cached values that the
     * pickers preselect from.
     */
    public void fillProfile() {
        UserActivity activity = (UserActivity) getActivity();
        if (activity != null) {
            this.currentUser = getDbHelper();
            Bundle bundle = activity.getIntent().getExtras();

            this.profile = (ProfileResponse) bundle.get("profile");

            userIdText.setText(profile.getId());
            nicknameText.setText(profile.getNickname());
            signatureText.setText(profile.getSign());
            if (profile.getEmotionalstate() != null) {
                emotionalStateText.setText(profile.getEmotionalstate().getSummary());
                // Kept so the emotion picker can preselect the current state.
                emotionId = profile.getEmotionalstate().getId();
            }
            ageText.setText(String.valueOf(profile.getAge()));
            occupationText.setText(profile.getOccupationName());
            this.incomeValue = profile.getIncome();
            // Zero income shows a placeholder text instead of the formatted amount.
            if (profile.getIncome() == 0) {
                incomeText.setText("未填写");
            } else {
                incomeText.setText(String.format(getString(R.string.income_val), profile.getIncome()));
            }
            this.heightValue = profile.getHeight();
            heightText.setText(profile.getHeight() + "cm");
            this.weightValue = profile.getWeight();
            weightText.setText(profile.getWeight() + "kg");
            locText.setText(profile.getProvince() + " " + profile.getCity());
            // A filled flag of 1 shows the completed label; any other value shows the blank label.
            if (profile.getLoveOpinion().getFilled() == 1) {
                loveOpinionText.setText(R.string.completed);
            } else {
                loveOpinionText.setText(R.string.blank);
            }
            if (profile.getSexOpinion().getFilled() == 1) {
                sexOpinionText.setText(R.string.completed);
            } else {
                sexOpinionText.setText(R.string.blank);
            }
            if (profile.getSkill().getFilled() == 1) {
                skillsText.setText(R.string.completed);
            } else {
                skillsText.setText(R.string.blank);
            }
            // The parts image appears only when the profile has an image URI.
            if (!TextUtils.isEmpty(profile.getParts().getImage())) {
                partsImage.setVisibility(View.VISIBLE);
                partsImage.setImageURI(Uri.parse(profile.getParts().getImage()));
            } else {
                partsImage.setVisibility(View.GONE);
            }
            // An empty hobby list clears the tags from a previous fill.
            if (!profile.getHobbies().isEmpty()) {
                hobbyTags.clear();
                for (Todo todo : profile.getHobbies()) {
                    TagItem tagItem = new TagItem();
                    tagItem.setChecked(true);
                    // A hobby's custom text wins over its standard name when present.
                    tagItem.setTitle(TextUtils.isEmpty(todo.getCustom()) ? todo.getName() : todo.getCustom());
                    hobbyTags.add(tagItem);
                }
                hobbiesView.setTags(hobbyTags);
                // Tags shown here are display only; hobby edits go through hobbyLauncher.
                hobbiesView.setCanCheck(false);
            } else {
                hobbyTags.clear();
                hobbiesView.setTags(hobbyTags);
            }

            if (profile.getOccid() != null) {
                occupationId = profile.getOccid();
            } else {
                // A missing occupation id becomes 0 before being passed to the occupation screen.
                occupationId = 0;
            }
            occupationName = profile.getOccupationName();
        }
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        if (wheel == yearWheel) {
            // Changing the year rebuilds the day list for the newly chosen year with the month
            // still shown, e.g. moving from 2000 to 2001 with month "02" gives 28 days. The day
            // resets to "01" so the old index cannot fall past the end of a shorter month.
            dayItems = daysByYearMonth.get(yearItems[newValue] + monthItems[monthWheel.getCurrentItem()]);
            dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), dayItems));
            dayWheel.setCurrentItem(0);
        } else if (wheel == monthWheel) {
            // Same rebuild for a month change, keyed by the year currently shown.
            dayItems = daysByYearMonth.get(yearItems[yearWheel.getCurrentItem()] + monthItems[newValue]);
            dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), dayItems));
            dayWheel.setCurrentItem(0);
        } else if (wheel == dayWheel) {
        }
    }

    private void showTipDialog(String message) {
        // The message is fixed when the dialog is first built, so later calls show that first
        // message again.
        if (dialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setTitle(getString(R.string.tips));
            builder.setPositiveButton(getString(R.string.ok),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * 界面元素监听事件
     */
    @Override
    public void onClick(View v) {
        // Clicks fall into three kinds. Text fields, occupation, hobbies and parts build an Intent
        // for a host callback. Skills starts an activity. The rest open a TimeDialog and save on
        // confirm. The host must set the callbacks before these clicks arrive.
        switch (v.getId()) {
            case R.id.layout_opinion_on_love:
                Intent loveOpinion = new Intent();
                loveOpinion.putExtra("title", getString(R.string.opinion_on_love));
                // updateType tells the edit screen which field to change; the values come from
                // EditField.
                loveOpinion.putExtra("updateType", EditField.TYPE_LOVE_OPINION);
                loveOpinion.putExtra("content", profile.getLoveOpinion().getSummary());
                editLauncher.onResult(loveOpinion);
                break;
            case R.id.layout_opinion_on_sex:
                Intent sexOpinion = new Intent();
                sexOpinion.putExtra("title", getString(R.string.opinion_on_sex));
                sexOpinion.putExtra("updateType", EditField.TYPE_SEX_OPINION);
                sexOpinion.putExtra("content", profile.getSexOpinion().getSummary());
                editLauncher.onResult(sexOpinion);
                break;
            case R.id.layout_signature:
                Intent signature = new Intent();
                signature.putExtra("title", getString(R.string.signature));
                signature.putExtra("updateType", EditField.TYPE_SIGNATURE);
                signature.putExtra("content", profile.getSign());
                editLauncher.onResult(signature);
                break;
            case R.id.layout_nickname:
                Intent nickname = new Intent();
                nickname.putExtra("title", getString(R.string.nickname));
                nickname.putExtra("updateType", EditField.TYPE_NICKNAME);
                nickname.putExtra("content", profile.getNickname());
                editLauncher.onResult(nickname);
                break;
            case R.id.llaout_emotional_state:
                // The emotion, income, weight and height pickers share one list view and adapter,
                // so the backing list is swapped and the selection reset here before showing.
                currentOptions.clear();
                currentOptions.addAll(emotionOptions);
                if (emotionId != 0) {
                    // The index is found by id, e.g. an emotionId found at position 2 preselects
                    // and scrolls to row 2; an id not in the list gives -1.
                    selectedOption = indexOfEmotion(emotionList, emotionId);
                    optionAdapter.setSelectedPosition(indexOfEmotion(emotionList, emotionId));
                    scrollListTo(indexOfEmotion(emotionList, emotionId));
                } else {
                    optionAdapter.setSelectedPosition(-1);
                    selectedOption = -1;
                }
                optionAdapter.notifyDataSetChanged();
                // Must be set before saveProfile so onResult sends the emotion id.
                pickerType = 1;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(optionPopupView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOption >= 0) {
                            // selectedOption indexes both emotionOptions and emotionList, since
                            // loadOptions built them in the same order.
                            emotionId = emotionList.get(selectedOption).getId();
                            saveProfile();
                        }

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.llaout_age:
                pickerType = REQUEST_AGE;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(birthdayView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads all three wheels at confirm time; dayItems is the array onChanged
                        // last installed, so the day index stays in range.
                        birthYear = yearItems[yearWheel.getCurrentItem()];
                        birthMonth = monthItems[monthWheel.getCurrentItem()];
                        birthDay = dayItems[dayWheel.getCurrentItem()];
                        // Produces e.g. "1990-02-28" from labels already padded to two digits.
                        birthdayText = birthYear + "-" + birthMonth
                                + "-" + birthDay;
                        saveProfile();

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.llaout_occupation:
                Intent occupation = new Intent();
                occupation.putExtra("checkedItem", occupationId);
                occupation.putExtra("checkedItemText", occupationCustomText);
                occupation.putExtra("custom", occupationName);
                occupationLauncher.onResult(occupation);
                break;
            case R.id.llaout_income:
                currentOptions.clear();
                currentOptions.addAll(incomeOptions);
                // Income not in the list, such as 0, gives -1, so nothing is preselected and
                // confirm saves nothing until a row is tapped.
                selectedOption = indexOfValue(incomeOptions, incomeValue);
                optionAdapter.setSelectedPosition(indexOfValue(incomeOptions, incomeValue));
                scrollListTo(indexOfValue(incomeOptions, incomeValue));
                optionAdapter.notifyDataSetChanged();
                pickerType = REQUEST_INCOME;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(optionPopupView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOption >= 0) {
                            // Option labels are plain digits, so they parse straight to the income
                            // value sent.
                            incomeValue = Integer.valueOf(incomeOptions.get(selectedOption)
                                    .getDatas());
                            saveProfile();
                        }

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.llaout_weight:
                currentOptions.clear();
                currentOptions.addAll(weightOptions);
                // Weights outside 36–99 find no match and leave the selection at -1.
                selectedOption = indexOfValue(weightOptions, weightValue);
                optionAdapter.setSelectedPosition(indexOfValue(weightOptions, weightValue));
                scrollListTo(indexOfValue(weightOptions, weightValue));
                optionAdapter.notifyDataSetChanged();
                pickerType = 5;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(optionPopupView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOption >= 0) {
                            weightValue = Integer.valueOf(weightOptions.get(selectedOption)
                                    .getDatas());
                            saveProfile();
                        }

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.layout_height:
                currentOptions.clear();
                currentOptions.addAll(heightOptionItems);
                // Heights outside 141–219 find no match; a profile height of 140 or 220 opens with
                // nothing selected.
                selectedOption = indexOfValue(heightOptionItems, heightValue);
                optionAdapter.setSelectedPosition(indexOfValue(heightOptionItems, heightValue));
                scrollListTo(indexOfValue(heightOptionItems, heightValue));
                optionAdapter.notifyDataSetChanged();
                pickerType = 4;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(optionPopupView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOption >= 0) {
                            heightValue = Integer.valueOf(heightOptionItems.get(selectedOption)
                                    .getDatas());
                            saveProfile();
                        }

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.layout_loc:
                // The location dialog shows the region wheels, not the option list; confirm saves
                // whatever codes the wheel listeners last set.
                selectedOption = 0;
                currentOptions.clear();
                currentOptions.addAll(heightOptionItems);
                optionAdapter.notifyDataSetChanged();
                pickerType = 6;
                optionPopup = new TimeDialog(getActivity());
                optionPopup.setContentView(zoneView);
                optionPopup.show();
                optionPopup.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // countryCode, provinceCode and cityCode were primed by initRegionWheels,
                        // so confirming without scrolling saves the initial region.
                        saveProfile();

                        optionPopup.dismiss();
                    }
                });
                break;
            case R.id.layout_hobby:
                Intent hobby = new Intent();
                // The list is put as a Serializable extra so the hobby screen gets the current
                // hobbies.
                hobby.putExtra("hobbies", (Serializable) profile.getHobbies());
                hobbyLauncher.onResult(hobby);
                break;
            case R.id.layout_skills:
                Intent skillsIntent = new Intent(getActivity(),
                        PecialtyActivity.class);
                skillsIntent.putExtra("skill", profile.getSkill());
                // Launched through the host activity, so the result with code 7 reaches the
                // activity's onActivityResult rather than this fragment.
                getActivity().startActivityForResult(skillsIntent, REQUEST_SKILLS);
                break;
            case R.id.layout_parts:
                Intent parts = new Intent();
                // The parts entry is passed whole as an extra for the parts screen.
                parts.putExtra("parts", profile.getParts());
                partsLauncher.onResult(parts);
                break;
            default:
                break;
        }
    }

    /**
     * 编辑对话框回调
     */
    public void setEditLauncher(EditCallback launcher) {
        this.editLauncher = launcher;
    }

    /**
     * Receives the occupation Intent carrying checkedItem, checkedItemText and custom.
     */
    public void setOccupationLauncher(OccupationCallback launcher) {
        this.occupationLauncher = launcher;
    }

    /**
     * Receives the hobby Intent built in onClick.
     */
    public void setHobbyLauncher(HobbyCallback launcher) {
        this.hobbyLauncher = launcher;
    }


    /**
     * Receives the parts Intent built in onClick.
     */
    public void setPartsLauncher(PartsCallback partsLauncher) {
        this.partsLauncher = partsLauncher;
    }

    /**
     * Runs the request started by AppManager.startRequest. Request code 1 (REQUEST_HEIGHT) is the
     * save for whichever field was edited last, and 4 fetches the emotional-state list. Results
     * are not applied here. They go to handler as what=1 (save reply), 4 (emotion reply), 3
     * (socket timeout) or 2 (any other failure), so views change only in handleResult.
     */
    @Override
    public void onResult(int requestCode, Object result) {
        CommonResponse response;
        switch (requestCode) {
            case REQUEST_HEIGHT:
                UserProfile userProfile = new UserProfile();
                // Only the field named by pickerType is set on the UserProfile; a value outside
                // 1–6 sends an update with no field set.
                switch (pickerType) {
                    case 1:
                        userProfile.setStatus(emotionId);   //心情ID
                        break;

                    case 2:
                        userProfile.setToken(birthdayText);    //生日
                        break;

                    case 3:
                        userProfile.setRank(incomeValue);      //收入
                        break;
                    case 4:
                        userProfile.setCoins(heightValue);  //身高
                        break;
                    case 5:
                        userProfile.setScore(weightValue);       //体重
                        break;

                    case 6://国 省 市
                        userProfile.setBirthday(countryCode);   //国
                        userProfile.setAvatarUrl(provinceCode);//省
                        userProfile.setSignature(cityCode);//市
                        break;
                    default:
                        break;
                }

                // SocketTimeoutException is caught first so timeouts post what=3; any other
                // exception posts 2, and both show the same network error.
                try {
                    response = ApiService.updateUserInfo(userProfile);
                    handler.sendMessage(Message.obtain(handler, 1, response));
                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(2);
                }
                break;
            case 4:
                try {
                    // The emotion fetch has no separate timeout branch, so every failure posts
                    // what=2.
                    EmotionResponse emotionResponse = ApiService.getEmotionState();
                    handler.sendMessage(Message.obtain(handler, 4, emotionResponse));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler's thread through ProfileHandler. Result 1 means success, 6 forces a
     * fresh login marked "conflict" and logs out, and any other code shows the message mapped to
     * it in MESSAGES_BY_CODE.
     */
    private void handleResult(Message msg) {
        CommonResponse statusResponse;
        switch (msg.what) {
            case 1://保存用户个人资料
                statusResponse = (CommonResponse) msg.obj;
                if (statusResponse.getResult() == 1) {
                    ToastUtil.showToast(context2, getString(R.string.user_info_updated));
                    //刷新
                    userActivity.onRefresh();

                } else if (statusResponse.getResult() == 6) {
                    Intent intent = new Intent(context2, LoginWayActivity.class);
                    // NEW_TASK lets the start work whatever kind of Context context2 is.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    context2.startActivity(intent);
                    AppContext.getInstance().logout();
                } else {
                    ToastUtil.showToast(context2, AppConstants.MESSAGES_BY_CODE.get(statusResponse.getResult()));
                }
                break;
            case 4:
                EmotionResponse emotionResponse = (EmotionResponse) msg.obj;
                if (emotionResponse.getResult() == 1) {
                    // Only a successful reply fills the emotion, income, height and weight option
                    // lists.
                    loadOptions(emotionResponse);
                } else if (emotionResponse.getResult() == 6) {
                    Intent intent = new Intent(context2, LoginWayActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    context2.startActivity(intent);
                    AppContext.getInstance().logout();
                } else {
                    ToastUtil.showToast(context2, AppConstants.MESSAGES_BY_CODE.get(emotionResponse.getResult()));
                }
                break;
            case 2:
            case 3:
                ToastUtil.showToast(context2, StringRes.networkError);
                break;
            default:
                break;
        }
    }

    /*
     * 保存用户资料
     */
    private void saveProfile() {
        // Every field is saved through request code 1, and onResult reads pickerType to decide
        // what to send. pickerType must therefore be set before this is called.
        AppManager.startRequest(this, this, REQUEST_HEIGHT, "", null);
    }

    /**
     * 初始化省市县
     */
    private void initRegionWheels() {
        // Country labels come from getName() when isChinese() is true and from getIconUrl()
        // otherwise; each label is mapped back to its entry.
        List<CategoryInfo> countries = ZoneDatabase.getAllCountries();
        countryNames = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            CategoryInfo country = countries.get(i);
            String name = isChinese() ? country.getName()
                    : country.getIconUrl();
            countryNames[i] = name;
            countriesByName.put(name, country);
        }

        countryWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), countryNames));
        // The country wheel stays hidden, so the country remains at item 0 unless something else
        // moves it.
        countryWheel.setVisibility(View.GONE);

        // Primes province, city and all three codes so a location confirm works before any wheel
        // is scrolled.
        onCountryChanged();
        onProvinceChanged();
    }

    private void onCountryChanged() {
        int countryIndex = countryWheel.getCurrentItem();
        countryName = countryNames[countryIndex];
        CategoryInfo country = countriesByName.get(countryName);
        // The country code sent on save is the entry's description, and its sort order selects the
        // provinces.
        countryCode = country.getDescription();
        List<Province> provinces = ZoneDatabase.getProvincesByCountryId(country.getSortOrder());
        provinceNames = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            Province province = provinces.get(i);
            String name = isChinese() ? province.getName()
                    : province.getCode();
            provinceNames[i] = name;
            // provincesByName is never cleared, so labels from earlier countries stay and a
            // repeated label points to the latest province.
            provincesByName.put(name, province);
        }

        if (provinceNames == null || provinceNames.length == 0) {
            provinceNames = new String[0];
            provinceName = null;
            // A country with no provinces hides the province wheel and clears the province name.
            provinceWheel.setVisibility(View.GONE);
        } else {
            provinceWheel.setVisibility(View.VISIBLE);
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), provinceNames));
        // Resets to the first province; callers then run onProvinceChanged to rebuild the cities
        // for it.
        provinceWheel.setCurrentItem(0);
    }

    private void onProvinceChanged() {
        int provinceIndex = provinceWheel.getCurrentItem();
        // Guards the index into provinceNames, which can be empty.
        if (provinceNames.length > 0) {
            provinceName = provinceNames[provinceIndex];
            Province province = provincesByName.get(provinceName);
            // The province code sent on save is the province's short name, and its id selects the
            // cities.
            provinceCode = province.getShortName();
            List<LabeledKeyValue> cities = ZoneDatabase.getCitiesByProvinceId(province.getId());
            cityItems = new String[cities.size()];
            for (int i = 0; i < cities.size(); i++) {
                LabeledKeyValue city = cities.get(i);
                // City labels come from getKey() or getValue() depending on isChinese();
                // getLabel() is stored as the code.
                String name = isChinese() ? city.getKey()
                        : city.getValue();
                cityItems[i] = name;
                citiesByName.put(name, city.getLabel());
            }
        } else {
            provinceCode = null;
        }

        if (cityItems == null || cityItems.length == 0) {
            cityItems = new String[0];
            cityName = null;
            cityCode = null;
            cityWheel.setVisibility(View.GONE);
        } else {
            cityWheel.setVisibility(View.VISIBLE);
            // The first city is taken as the default, so cityCode is set even if the city wheel is
            // never scrolled.
            cityName = cityItems[0];
            cityCode = citiesByName.get(cityName);
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cityItems));
        cityWheel.setCurrentItem(0);
    }

    private void onCityChanged() {
        int cityIndex = cityWheel.getCurrentItem();
        // Runs when city scrolling ends; maps the chosen label to its code through citiesByName.
        cityName = cityItems[cityIndex];
        cityCode = citiesByName.get(cityName);
    }

    private void scrollListTo(int index) {
        // May receive -1 when the current value has no matching option.
        optionListView.setSelection(index);
    }

    /**
     * Linear search over the option labels parsed as integers; returns the first matching index or
     * -1, e.g. value 2000 in the income list gives 1.
     */
    private int indexOfValue(List<PopupWindowData> options, int value) {
        int result = -1;
        for (int i = 0; i < options.size(); i++) {
            if (value == Integer.valueOf(options.get(i).getDatas())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the position of the emotion with this id, or -1 if none has it.
     */
    private int indexOfEmotion(List<Emotion> options, int value) {
        int result = -1;
        for (int i = 0; i < options.size(); i++) {
            if (value == Integer.valueOf(options.get(i).getId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so the page's time is counted between resume and
        // pause.
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * Static with a weak reference, so a pending message does not keep the fragment alive; once
     * the fragment is collected, messages are dropped.
     */
    private static class ProfileHandler extends Handler {
        private final WeakReference<ProfilePrivateFragment> activityRef;

        public ProfileHandler(ProfilePrivateFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }

    /**
     * Values sent as updateType to the edit screen; only the first four are used by onClick.
     */
    public interface EditField {
        int TYPE_LOVE_OPINION = 1;
        int TYPE_SEX_OPINION = 2;
        int TYPE_SIGNATURE = 3;
        int TYPE_NICKNAME = 4;
        int TYPE_UNUSED_FIVE = 5;
        int TYPE_UNUSED_SIX = 6;
    }

    /**
     * Implemented by the host to open the text editor for the Intent built in onClick.
     */
    public interface EditCallback {
        void onResult(Intent intent);
    }

    /**
     * Implemented by the host to open occupation selection.
     */
    public interface OccupationCallback {
        void onResult(Intent intent);
    }

    /**
     * Implemented by the host to open hobby selection.
     */
    public interface HobbyCallback {
        void onResult(Intent intent);
    }

    /**
     * Implemented by the host to open the parts screen.
     */
    public interface PartsCallback {
        void onResult(Intent intent);
    }

}
