/*
 * Tests the home grid of women and its filter screen through the UI, against the test server. Each
 * test seeds users with someone or someoneIn, logs a man in and then moves between screens the
 * same way: started waits for a recorded start, launch builds that screen, and deliver hands a
 * finished screen's result back by hand. listed and openFromHome read nicknames from adapter
 * position 2 on, past the grid's first two items. turn drives the filter's wheel pickers with raw
 * touch events. One test feeds a location fix through the garbelix.location system property and
 * clears it in finally.
 */
package cc.garbelix.people;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.CityActivity;
import cc.garbelix.activity.HelpCenterActivity;
import cc.garbelix.activity.HomeFilterActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.ProvinceActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.User;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.ProfileDialog;
import cc.garbelix.widget.VipDialog;
import cc.garbelix.widget.sortList.SortItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import cc.garbelix.widget.SignDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1, B2: the home grid and its filter. */
public class HomeTest extends PeopleTestCase {

    @Test
    public void homeGridListsWomenLoadsMoreAndRefreshes() throws Exception {
        // She is registered first, and the twenty women after her are newer, so she is left off
        // the first page and turns up only after scrolling.
        String oldest = someone(0).getNickname();
        for (int i = 0; i < 20; i++) someone(0);
        // A man is registered too, to check that the grid never lists him.
        String man = someone(1).getNickname();
        MainActivity main = newUser(1);
        GridView grid = main.findViewById(R.id.gv_user);
        settle(); // the first load and the one the location fix starts
        frames(main);
        // a page of the women active last (twenty newer than the oldest here) under the area header, with
        // their city's name; the daily keys are announced
        assertTrue(!listed(grid).contains(oldest));
        assertEquals("中国 上海 ·女", text(grid.getChildAt(0), R.id.header));
        assertEquals("上海", text(grid.getChildAt(2), R.id.tv_location));
        // A man's first home load shows the SignDialog; its positive button closes it before the
        // grid is dragged.
        assertTrue(dialog() instanceof SignDialog && dialog().isShowing());
        assertEquals("每天登录送1把钥匙\n(当天有效)", text(dialog(), R.id.message));
        dialog().findViewById(R.id.positiveButton).performClick();

        // scrolled to the end, the next page is added
        drag(main, grid, -3000);
        waitFor(() -> listed(grid).contains(oldest));
        assertTrue(!listed(grid).contains(man));

        // back at the top, a pull shows the woman who signed up since
        String newest = someone(0).getNickname();
        grid.setSelection(0);
        // A positive dy drags downwards from the top row that setSelection(0) restored, which
        // starts a reload.
        drag(main, grid, 600);
        waitFor(() -> listed(grid).contains(newest));
    }

    /**
     * Finds the adapter position of the SortItem with this title in a province or city list; an
     * unknown title fails the test with the title as its message.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((SortItem) list.getAdapter().getItem(i)).getTitle())) return i;
        }
        throw new AssertionError(title);
    }

    @Test
    public void filterByRegionReloadsHome() throws Exception {
        // someoneIn places the first woman under the given province and city codes, and someone
        // places the second in Shanghai.
        String hangzhou = someoneIn(0, "330000", "330100", "1990-01-01").getNickname(), shanghai = someone(0).getNickname();
        MainActivity main = newUser(1);
        GridView grid = main.findViewById(R.id.gv_user);
        settle();
        main.findViewById(R.id.iv_filter).performClick();
        // The IntentForResult is kept because deliver needs its request intent to route the
        // filter's result back to main.
        ShadowActivity.IntentForResult toFilter = started(main, HomeFilterActivity.class);
        HomeFilterActivity filter = launch(HomeFilterActivity.class, toFilter.intent);
        assertTrue(((RadioButton) filter.findViewById(R.id.rb_female)).isChecked());

        // the age range is for VIPs: a non-VIP is sent to the VIP offer
        click(filter, R.id.layout_age);
        assertTrue(dialog() instanceof VipDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_vip).performClick();
        started(filter, UserVipSpecActivity.class);

        // sort by distance, region Zhejiang / Hangzhou
        click(filter, R.id.rb_nearby);
        click(filter, R.id.layout_region);
        Intent toProvince = started(filter, ProvinceActivity.class).intent;
        ProvinceActivity province = launch(ProvinceActivity.class, toProvince);
        ListView provinces = province.findViewById(R.id.lv_zone);
        // performItemClick with a null view still runs the list's item listener for that position.
        provinces.performItemClick(null, position(provinces, "浙江"), 0);
        Intent toCity = started(province, CityActivity.class).intent;
        CityActivity city = launch(CityActivity.class, toCity);
        ListView cities = city.findViewById(R.id.lv_zone);
        cities.performItemClick(null, position(cities, "杭州"), 0);
        click(city, R.id.btn_search);
        // Results go back in reverse order: the city screen's result to the province screen, then
        // the province screen's to the filter. Each is matched to the intent that started it.
        deliver(city, province, toCity);
        deliver(province, filter, toProvince);
        assertEquals("中国 浙江 杭州", text(filter.getWindow().getDecorView(), R.id.tv_region));

        click(filter, R.id.btn_search);
        deliver(filter, main, toFilter.intent);
        // Home reloads once the filter's result arrives, so the test polls until the Hangzhou
        // woman is listed and the Shanghai one is gone.
        waitFor(() -> listed(grid).contains(hangzhou) && !listed(grid).contains(shanghai));
        // The distance sort replaces the area in the header with the nearby label.
        assertEquals(main.getString(R.string.nearby) + " ·女", text(grid.getChildAt(0), R.id.header));
    }

    @Test
    public void movingToAnotherCityAsksBeforeSwitching() throws Exception {
        String hangzhou = someoneIn(0, "330000", "330100", "1990-01-01").getNickname(), shanghai = someone(0).getNickname();
        newUser(1);
        // The fix is set before MainActivity launches so that its location step reads it, and
        // cleared in finally so that later tests run without it.
        System.setProperty("garbelix.location", "中国,浙江省,杭州市,179,30.27,120.15");
        try {
            MainActivity main = launch(MainActivity.class, null);
            waitFor(() -> dialog() instanceof ConfirmDialog);
            assertEquals("您当前到了 浙江-杭州 是否切换城市？", text(dialog(), R.id.tv_message));
            settle(); // the loads of the saved city end before the tap
            dialog().findViewById(R.id.btn_positive).performClick();
            GridView grid = main.findViewById(R.id.gv_user);
            waitFor(() -> listed(grid).contains(hangzhou) && !listed(grid).contains(shanghai));
            frames(main);
            assertEquals("中国 浙江 杭州 ·女", text(grid.getChildAt(0), R.id.header));
            // Accepting the switch stores the new city's code, the same code that someoneIn gave
            // the Hangzhou woman.
            assertEquals("330100", PrefsHelper.getInstance(main).getString("key_loc_city"));
        } finally {
            System.clearProperty("garbelix.location");
        }
    }

    @Test
    public void aWomansFirstHomeExplainsCharmInsteadOfKeys() throws Exception {
        // A new woman gets a ProfileDialog instead of the SignDialog, and its positive button
        // opens the help centre with a title extra.
        MainActivity main = newUser(0);
        waitFor(() -> dialog() instanceof ProfileDialog);
        dialog().findViewById(R.id.positiveButton).performClick();
        Intent help = started(main, HelpCenterActivity.class).intent;
        assertEquals("女生怎么增加魅力值", help.getStringExtra("title"));
    }

    @Test
    public void aVipFiltersByAge() throws Exception {
        // The second woman is born in 1960, which puts her outside the 30 to 40 range picked
        // below.
        String young = someone(0).getNickname(), old = someoneIn(0, "310000", "310100", "1960-01-01").getNickname();
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        becomeVip(phone);
        MainActivity main = logIn(phone, "abc123");
        GridView grid = main.findViewById(R.id.gv_user);
        settle();
        main.findViewById(R.id.iv_filter).performClick();
        ShadowActivity.IntentForResult toFilter = started(main, HomeFilterActivity.class);
        HomeFilterActivity filter = launch(HomeFilterActivity.class, toFilter.intent);
        click(filter, R.id.layout_age);
        // The age picker is a popup window rather than a dialog, so it is taken from Robolectric's
        // latest popup.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Turning the from wheel 13 items and the to wheel 9 items gives the 30-40 label asserted
        // below.
        turn(picker.findViewById(R.id.wheel_from), 13);
        turn(picker.findViewById(R.id.wheel_to), 9);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("30-40", text(filter.getWindow().getDecorView(), R.id.tv_age));
        click(filter, R.id.btn_search);
        deliver(filter, main, toFilter.intent);
        waitFor(() -> listed(grid).contains(young) && !listed(grid).contains(old));
        frames(main);
        // An age range adds its bounds to the end of the header.
        assertTrue(text(grid.getChildAt(0), R.id.header).endsWith("·女·30~40"));
    }

    @Test
    public void aVipPicksTheTopIncomeBand() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        becomeVip(phone);
        MainActivity main = logIn(phone, "abc123");
        settle();
        main.findViewById(R.id.iv_filter).performClick();
        HomeFilterActivity filter = launch(HomeFilterActivity.class, started(main, HomeFilterActivity.class).intent);
        click(filter, R.id.layout_income);
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the last lower bound, 996000, is less than a step of 5000 below the top
        turn(picker.findViewById(R.id.wheel_from), 200);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("996000元-1000000元", text(filter.getWindow().getDecorView(), R.id.tv_income));
    }

    /** Drags a wheel up by this many items. */
    private static void turn(View wheel, int items) {
        // One wheel item is taken as 36 scaled pixels. Each ACTION_MOVE lifts the finger one step
        // from y = 200, so at scaledDensity 1, turn(w, 13) ends at 200 - 13 * 36 = -268.
        float step = wheel.getResources().getDisplayMetrics().scaledDensity * 36, y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < items; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y -= step, 0));
        }
        // The lift is at the last y, so the wheel settles where the final move left it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void aSessionTakenOverElsewhereGoesBackToTheLoginHub() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        MainActivity main = logIn(phone, "abc123");
        GridView grid = main.findViewById(R.id.gv_user);
        waitFor(() -> grid.getAdapter() != null);
        // the same account signs in on another phone
        ApiService.login(phone, AppUtils.getInstance().md5("abc123"), 1, null, null, null);
        // The pull reloads with the earlier session, and the app answers by starting
        // LoginWayActivity with the conflict extra set.
        drag(main, grid, 600);
        Intent hub = started(main, LoginWayActivity.class).intent;
        assertTrue(hub.getBooleanExtra("conflict", false));
    }
}
