/*
 * Drives the signed-in main screen through its home fragment, the company and vehicle detail pages
 * and the carrier organization screen, and checks what they show against the stub server's store.
 * Each test signs in and then reaches its screen by clicks. The helpers at the bottom reach the
 * fragment's list, refresh listener and popup through named members, strip the header adapter
 * before counting rows, and wait until the progress view is gone and the count matches. Tests edit
 * server.store directly to set up a case, such as a removed waybill, a renamed company or cleared
 * sessions, and the before method trims the orders so each test starts from the same counts.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.DetailActivity;
import com.beldalia.logistics.owner.activity.DetailCarActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.activity.OrganManageActivity;
import com.beldalia.logistics.owner.activity.WaybillActivity;
import com.beldalia.logistics.owner.adapter.CityItemAdapter;
import com.beldalia.logistics.owner.fragment.HomeFragment;
import com.beldalia.logistics.owner.popup.CityTopPop;
import com.beldalia.logistics.stub.Store;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The home tab (承运中心), the carried waybill summary, carrier pages and carrier organization management. */
public class HomeTest extends AppTest {

    /** The home lists are checked against this area's seeded waybills (seed-home.json, ids 9xxx) alone. */
    @Before
    public void onlyHomeWaybills() {
        // Orders whose id does not start with 9 are removed, so every test that opens the home tab
        // first waits for the same three waybill rows.
        server.store.orders.removeIf(o -> !((JSONObject) o).getString("id").startsWith("9"));
    }

    /**
     * Walks each head tab and sub-tab, checking the row count each change leads to and the first
     * row's text. The driver tab's list sub-tab shows five rows, one page of drivers.
     */
    @Test
    public void homeListsPageReloadAndEnd() {
        HomeFragment home = home(signIn());
        waitRows(home, 3);
        assertEquals("服装/", text(row(home, 0), R.id.goods));
        tab(home, R.id.rb_company, 2);
        assertEquals("上海市静安区", text(row(home, 0), R.id.tv_from));
        tab(home, R.id.rb_net, 1);
        assertEquals("电子元件/", text(row(home, 0), R.id.goods));
        tab(home, R.id.rb_driver, 3);
        tab(home, R.id.rb_list, 5);
        assertEquals("孙师傅", text(row(home, 0), R.id.driverName));

        // Pull-up asks for the next page through the fragment's own listener; afterwards every
        // stored driver is listed and the footer shows its end-of-list label.
        refresh(home).onPullUpToRefresh(list(home));
        waitRows(home, server.store.drivers.size());
        assertEquals("已经到底了", footerLabel(home));
        // Pull-down reloads from the first page, so the count falls back to five and the footer
        // goes back to its loading label.
        refresh(home).onPullDownToRefresh(list(home));
        waitRows(home, 5);
        assertEquals("正在加载中", footerLabel(home));
    }

    /**
     * The province popup has its own search box, which narrows the waybill tab to one match.
     * Picking a province and then a city narrows the list further, and the popup's all-cities
     * entry widens it back to the province's two rows.
     */
    @Test
    public void searchAndDestinationFilterPerTab() {
        HomeFragment home = home(signIn());
        waitRows(home, 3);
        click(home.getView(), R.id.rb_province);
        // The popup is read from the fragment's pop member because its views belong to the popup's
        // own window, not the fragment's view tree.
        CityTopPop pop = field(home, "pop");
        ((EditText) pop.getContentView().findViewById(R.id.companySearch)).setText("家电");
        click(pop.getContentView(), R.id.btn_search);
        waitRows(home, 1);
        assertEquals("家电/", text(row(home, 0), R.id.goods));

        pickArea(home, R.id.rb_province, "浙江省");
        waitRows(home, 2);
        assertEquals("浙江省", text(home.getView(), R.id.rb_province));
        pickArea(home, R.id.rb_city, "宁波市");
        waitRows(home, 1);
        assertEquals("五金配件/", text(row(home, 0), R.id.goods));
        pickArea(home, R.id.rb_city, "全部");
        waitRows(home, 2);

        tab(home, R.id.rb_company, 2);
        // The company tab's list sub-tab shows every stored company, so the top search box is
        // checked against the full list.
        tab(home, R.id.rb_list, server.store.companies.size());
        ((EditText) home.getView().findViewById(R.id.search)).setText("通达");
        click(home.getView(), R.id.btn_search);
        waitRows(home, 1);
        assertEquals("杭州通达运输有限公司", text(row(home, 0), R.id.tv_company));
        // A company name with "&" is searched as typed
        Store.find(server.store.companies, "logistic", "L1002").put("company", "杭州通达&运输有限公司");
        ((EditText) home.getView().findViewById(R.id.search)).setText("达&运");
        // The company was renamed in the store after the list loaded, so this search can only
        // match the "&" name if the query reaches the server unchanged.
        click(home.getView(), R.id.btn_search);
        waitRows(home, 1);
        assertEquals("杭州通达&运输有限公司", text(row(home, 0), R.id.tv_company));
    }

    /**
     * A city can't be chosen before a province: the click only shows a toast. A search with no
     * match leaves zero rows, shows the empty view and puts the footer in its end state.
     */
    @Test
    public void homeFilterRulesAndEmptyResult() {
        HomeFragment home = home(signIn());
        waitRows(home, 3);
        click(home.getView(), R.id.rb_city);
        assertEquals("请选择收货地(省)", toast());
        ((EditText) home.getView().findViewById(R.id.search)).setText("钢材");
        click(home.getView(), R.id.btn_search);
        waitRows(home, 0);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.nocontent).getVisibility());
        assertEquals("已经到底了", footerLabel(home));
    }

    /**
     * A server version above the app's own makes the update dialog appear after sign-in. Its
     * positive button starts a view intent for the store's apk url.
     */
    @Test
    public void newerVersionOffersDownloadInBrowser() {
        server.store.apk.put("version", "9.9.9");
        MainActivity main = signIn();
        AlertDialog dialog = waitDialog("检测到有新版本");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The activity is started from a later callback, so the test polls for it. The intent is
        // kept in a one-slot array because a lambda can only capture an effectively final local.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent browser = started[0];
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.store.apk.getString("url"), browser.getDataString());
    }

    /**
     * With an update on offer and an empty profile name, declining the update brings up the
     * profile dialog next. Its positive button opens the info screen, so the two dialogs come in
     * this order.
     */
    @Test
    public void updateCheckIsFollowedByProfileGate() {
        server.store.apk.put("version", "9.9.9");
        server.store.accountByLogin(ACCOUNT).getJSONObject("profile").put("name", "");
        MainActivity main = signIn();
        waitDialog("检测到有新版本").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitDialog("您未完善用户信息，是否完善用户信息？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, MyInforActivity.class);
    }

    /**
     * Tapping a row opens the waybill page, which loads its detail later. The fields are checked
     * only once the shipper text has arrived.
     */
    @Test
    public void carriedWaybillSummaryForDriverAndOrganization() {
        MainActivity main = signIn();
        HomeFragment home = home(main);
        waitRows(home, 3);
        tap(home, 0);
        WaybillActivity driver = next(main, WaybillActivity.class);
        View v = driver.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.shipper).equals("孙师傅"));
        assertEquals("13600000001", text(v, R.id.tel));
        assertEquals("浙江省杭州市西湖区", text(v, R.id.c_area));
        assertEquals("2(吨)", text(v, R.id.g_num));

        // The company tab's second row belongs to an organization. Its detail shows the
        // organization as shipper, along with goods name and volume.
        tab(home, R.id.rb_company, 2);
        tap(home, 1);
        WaybillActivity organ = next(main, WaybillActivity.class);
        View o = organ.getWindow().getDecorView();
        waitFor(() -> text(o, R.id.shipper).equals("杭州通达运输有限公司"));
        assertEquals("冷冻食品", text(o, R.id.g_name));
        assertEquals("16(立方)", text(o, R.id.g_volume));
    }

    /**
     * The status changes after the list has loaded, so the row is still there to tap. The detail
     * request then fails with a not-found toast, and the shipper field stays empty.
     */
    @Test
    public void waybillNoLongerCarriedIsRefused() {
        MainActivity main = signIn();
        HomeFragment home = home(main);
        waitRows(home, 3);
        Store.find(server.store.orders, "id", "9101").put("status", "-1");
        tap(home, 0);
        WaybillActivity w = next(main, WaybillActivity.class);
        waitFor(() -> "运单不存在".equals(toast()));
        assertEquals("", text(w.getWindow().getDecorView(), R.id.shipper));
    }

    /**
     * The first company's page lists three cars until the more button adds the fourth and hides
     * itself. Unfollowing removes the company from the account's followed list and finishes the
     * page. Its result, handed back to the main screen, makes the home list reload with the follow
     * label reset.
     */
    @Test
    public void companyPageCarsAndUnfollowReflectedInList() {
        MainActivity main = signIn();
        HomeFragment home = home(main);
        DetailActivity detail = openCompany(main, home);
        View v = detail.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.company_name).equals("上海顺达物流有限公司") && text(v, R.id.car_nums).equals("4辆"));
        assertEquals("漕溪北路10号", text(v, R.id.companyAddress));
        ListView cars = detail.findViewById(R.id.detailCarList);
        assertEquals(3, cars.getAdapter().getCount());
        click(detail, R.id.moreCar);
        assertEquals(4, cars.getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.moreCar).getVisibility());

        assertEquals("取消关注", text(v, R.id.btn_focus));
        click(detail, R.id.btn_focus);
        waitDialog("确定取消关注吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("取消关注成功", toast());
        assertFalse(server.store.accountByLogin(ACCOUNT).getJSONArray("wl").contains("L1001"));
        // The finished page's result code and intent are passed to the main activity through its
        // shadow, using the detail's starting intent as the request.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> rows(home) == server.store.companies.size() && text(row(home, 0), R.id.tv_follow).equals("关注"));
    }

    /**
     * Clearing the sessions makes the unfollow request fail with the session-expired toast. The
     * page stays open and the company stays followed.
     */
    @Test
    public void followRefusedKeepsThePage() {
        MainActivity main = signIn();
        DetailActivity detail = openCompany(main, home(main));
        server.store.sessions.clear();
        click(detail, R.id.btn_focus);
        waitDialog("确定取消关注吗").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        assertFalse(detail.isFinishing());
        assertTrue(server.store.accountByLogin(ACCOUNT).getJSONArray("wl").contains("L1001"));
    }

    /**
     * The company's third car opens the vehicle page, and its photo opens in a popup whose image
     * loads later. The driver list's first row then opens the same activity, titled for a driver.
     */
    @Test
    public void vehiclePageWithEnlargedPhotoAndDriverPage() {
        MainActivity main = signIn();
        HomeFragment home = home(main);
        DetailActivity detail = openCompany(main, home);
        ListView cars = detail.findViewById(R.id.detailCarList);
        waitFor(() -> cars.getAdapter().getCount() == 3);
        // performItemClick takes the row view, its position and its id. This car list has no
        // header, so all three are the same index.
        cars.performItemClick(cars.getAdapter().getView(2, null, cars), 2, 2);
        DetailCarActivity car = next(detail, DetailCarActivity.class);
        View v = car.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.tv_car_num).equals("沪C11223"));
        assertEquals("车辆详情", text(v, R.id.tv_title));
        assertEquals("钱师傅", text(v, R.id.tv_car_owner));
        assertEquals("18吨", text(v, R.id.tv_car_mass));
        click(car, R.id.img_news);
        // The photo popup is not reached through the activity, so the application shadow's latest
        // popup is used.
        PopupWindow photo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(photo.isShowing());
        ImageView big = photo.getContentView().findViewById(R.id.imageView);
        waitFor(() -> big.getDrawable() != null);

        tab(home, R.id.rb_driver, 3);
        tab(home, R.id.rb_list, 5);
        tap(home, 0);
        DetailCarActivity driver = next(main, DetailCarActivity.class);
        View d = driver.getWindow().getDecorView();
        waitFor(() -> text(d, R.id.tv_car_owner).equals("孙师傅"));
        assertEquals("沪A12345", text(d, R.id.tv_car_num));
        assertEquals("司机详情", text(d, R.id.tv_title));
    }

    /**
     * The organization screen shows the network's name and phone. Its second tab lists every
     * company, and the search box and the province and city popup narrow that list.
     */
    @Test
    public void carrierOrganizationManagement() {
        OrganManageActivity organ = openOrgan(signIn());
        View v = organ.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.netName).equals("上海华东物流信息有限公司"));
        assertEquals("021-60000001", text(v, R.id.netTel));
        ListView companies = organ.findViewById(R.id.companyList);
        click(organ, R.id.rb_second);
        waitFor(() -> companies.getAdapter().getCount() == server.store.companies.size());

        type(organ, R.id.companySearch, "顺达");
        click(organ, R.id.btn_search);
        assertEquals(1, companies.getAdapter().getCount());
        pickArea(organ, "浙江省");
        assertEquals(1, companies.getAdapter().getCount());
        click(organ, R.id.rb_city);
        pickArea(organ, "宁波市");
        // No company is in that city, so the empty view shows instead of rows.
        assertEquals(View.VISIBLE, organ.findViewById(R.id.nocontent).getVisibility());
        click(organ, R.id.rb_city);
        pickArea(organ, "杭州市");
        assertEquals(1, companies.getAdapter().getCount());
        // Another tab and back: the area choice is gone, so a city can't be picked without a province
        click(organ, R.id.rb_first);
        click(organ, R.id.rb_second);
        click(organ, R.id.rb_city);
        assertEquals("请选择省级区域", toast());
        pickArea(organ, "浙江省");
        click(organ, R.id.rb_city);
        pickArea(organ, "杭州市");

        // The one remaining row opens that company's detail page.
        companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
        DetailActivity detail = next(organ, DetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.company_name).equals("杭州通达运输有限公司"));
    }

    /** A head tab change while the list sub-tab is checked lists each row once. */
    @Test
    public void headTabFromListSubTabListsRowsOnce() {
        HomeFragment home = home(signIn());
        waitRows(home, 3);
        // Switching the head tab while the list sub-tab is checked is the case under test.
        tab(home, R.id.rb_list, 5);
        click(home.getView(), R.id.rb_company);
        waitFor(() -> rows(home) > 0);
        // Waiting for the first rows and then settling lets every pending reply land before the
        // count is compared with the tab's two rows.
        settle();
        assertEquals(2, rows(home));
    }

    /** Back on the driver tab, the old driver rows are not shown under the waybill sub-tab. */
    @Test
    public void driverTabShowsNoStaleDriverRows() {
        HomeFragment home = home(signIn());
        waitRows(home, 3);
        tab(home, R.id.rb_list, 5);
        tab(home, R.id.rb_waybill, 3);
        tab(home, R.id.rb_company, 2);
        // The click and the zero count run inside a block synchronized on the server object, so
        // the count is taken while that monitor is held. The three rows are awaited only after the
        // block ends.
        synchronized (server) {
            click(home.getView(), R.id.rb_driver);
            assertEquals(0, rows(home));
        }
        waitRows(home, 3);
    }

    /** Company-list replies that arrive on the first tab replace the stored rows rather than pile up. */
    @Test
    public void organListReplyOnFirstTabIsNotDoubled() {
        OrganManageActivity organ = openOrgan(signIn());
        for (int i = 0; i < 2; i++) {
            // Each round switches to the second tab and back while holding the server's monitor,
            // then settles so the replies to both clicks are handled.
            synchronized (server) {
                click(organ, R.id.rb_second);
                click(organ, R.id.rb_first);
            }
            settle();
        }
        int companies = server.store.companies.size();
        // The list is read from the activity's net_list member. Waiting for at least the company
        // count and then asserting equality tells a full list from one that holds more.
        waitFor(() -> ((List<?>) field(organ, "net_list")).size() >= companies);
        assertEquals(companies, ((List<?>) field(organ, "net_list")).size());
    }

    // ------------------------------------------------------------------ steps

    private static HomeFragment home(MainActivity main) {
        // The fragment comes from the activity's homeFragment member and is polled until its view
        // exists, since every lookup by id needs that view.
        HomeFragment home = field(main, "homeFragment");
        waitFor(() -> home.getView() != null);
        return home;
    }

    private static PullToRefreshListView list(HomeFragment home) {
        return field(home, "listView");
    }

    private static PullToRefreshBase.OnRefreshListener2<ListView> refresh(HomeFragment home) {
        return field(home, "rListener");
    }

    /** The adapter on screen, without the pull-to-refresh header. */
    private static ListAdapter shown(HomeFragment home) {
        // The list view wraps its adapter when header or footer views are added. Unwrapping gives
        // the data rows alone, so three waybills count as three.
        ListAdapter a = list(home).getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int rows(HomeFragment home) {
        // A list with no adapter yet counts as zero rows.
        return shown(home) == null ? 0 : shown(home).getCount();
    }

    private static View row(HomeFragment home, int i) {
        // Positions here are in the unwrapped adapter, so index 0 is the first data row.
        return shown(home).getView(i, null, list(home).getRefreshableView());
    }

    private static void waitRows(HomeFragment home, int n) {
        // Both conditions are needed, because the count can already match an earlier load while a
        // new one is still showing progress.
        waitFor(() -> home.getView().findViewById(R.id.progress).getVisibility() == View.GONE && rows(home) == n);
    }

    private static void tab(HomeFragment home, int id, int n) {
        click(home.getView(), id);
        waitRows(home, n);
    }

    /** Taps row i of the home list (position i + 1, after the header). */
    private static void tap(HomeFragment home, int i) {
        ListView lv = list(home).getRefreshableView();
        // The click goes through the wrapping list, where position 0 is the header, so data row 0
        // is clicked at position 1.
        lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
    }

    private static String footerLabel(HomeFragment home) {
        // The label is read from members of the pull-to-refresh library's list and its footer
        // layout.
        return field(field(list(home), "mFooterLayout"), "mRefreshingLabel").toString();
    }

    private static AlertDialog waitDialog(String message) {
        // The message must match as well, so an earlier dialog with another text is not taken.
        // String.valueOf turns a missing message into text instead of failing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the area popup of the home tab with the button and picks the named area. */
    private static void pickArea(HomeFragment home, int button, String name) {
        click(home.getView(), button);
        pick(field(home, "pop"), name);
    }

    /** Picks the named area in the organization screen's popup (opening it for a province first). */
    private static void pickArea(OrganManageActivity organ, String name) {
        CityTopPop pop = field(organ, "pop");
        // Callers open the city popup themselves with the city button. Only when no popup is
        // showing does this open it with the province button.
        if (!pop.isShowing()) {
            click(organ, R.id.rb_province);
        }
        pick(pop, name);
    }

    private static void pick(CityTopPop pop, String name) {
        assertTrue(pop.isShowing());
        AdapterView<?> grid = pop.getContentView().findViewById(R.id.gvCity);
        CityItemAdapter areas = (CityItemAdapter) grid.getAdapter();
        // Scans the grid by name, clicks the first match and returns. If no area has the name, the
        // test fails with that name.
        for (int i = 0; i < areas.getCount(); i++) {
            if (areas.getItem(i).getName().equals(name)) {
                grid.performItemClick(areas.getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no area " + name);
    }

    /** Company tab, its list, the first company (顺达物流, followed). */
    private DetailActivity openCompany(MainActivity main, HomeFragment home) {
        waitRows(home, 3);
        // Tests that unfollow need the first company to start as followed, which the label check
        // below ensures.
        tab(home, R.id.rb_company, 2);
        tab(home, R.id.rb_list, server.store.companies.size());
        assertEquals("取消关注", text(row(home, 0), R.id.tv_follow));
        tap(home, 0);
        return next(main, DetailActivity.class);
    }

    /** The side menu's carrier organization entry. */
    private static OrganManageActivity openOrgan(MainActivity main) {
        // The fourth tab builds its menu later, so the organization entry is awaited before it is
        // clicked.
        click(main, R.id.tab_four);
        waitFor(() -> main.findViewById(R.id.ll_organ) != null);
        click(main, R.id.ll_organ);
        OrganManageActivity organ = next(main, OrganManageActivity.class);
        // The network header must exist before callers look up views on the new screen.
        assertNotNull(organ.findViewById(R.id.netName));
        return organ;
    }
}
