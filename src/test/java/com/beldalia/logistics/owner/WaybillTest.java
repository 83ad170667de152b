/*
 * Tests drive the shipper's delivery center through its screens under Robolectric: open it from
 * the main screen, page and filter its three tabs, open a waybill's detail, and submit offers,
 * cancellations, reports, insurance, complaints and evaluations. Each test then checks both the
 * text on screen and the orders held in server.store. The static helpers find a row by id in
 * whichever tab is checked, pulling up further pages until the row appears. After each click that
 * starts a request, a caller must wait for the screen's progress view to hide, and must hand a
 * finished child screen's result back to its parent before the parent's list is read again.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.DetailComplaintAty;
import com.beldalia.logistics.owner.activity.EnlargePicActivity;
import com.beldalia.logistics.owner.activity.EvaluateActivity;
import com.beldalia.logistics.owner.activity.EvaluateDetailActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.ShowPhotoAty;
import com.beldalia.logistics.owner.activity.WaybillDetailActivity;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.bean.Complaint;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.bean.Payfor;
import com.beldalia.logistics.owner.bean.Waybill;
import com.beldalia.logistics.stub.Store;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liji.imagezoom.widget.PhotoView;
import com.xl.ratingbar.MyRatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The delivery center, a waybill's detail, its insurance, complaint and evaluation. */
public class WaybillTest extends AppTest {

    // ---------------------------------------------------------------- shared steps (also for ClaimTest, SettleTest)

    /** From the main screen's "mine" tab through one of its entries to the screen it opens, loaded. */
    static <T extends Activity> T mine(MainActivity main, int entry, Class<T> screen) {
        // The entry view is looked up again after the wait, because right after the tab click it
        // may not yet be in the view hierarchy.
        main.findViewById(R.id.tab_four).performClick();
        waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        // The screen is waited on here, so every caller gets a screen whose first request has
        // already been answered.
        T t = next(main, screen);
        idle(t);
        return t;
    }

    static DeliveryActivity delivery() {
        return mine(signIn(), R.id.ll_delivery, DeliveryActivity.class);
    }

    /** Waits until the screen's request is answered. */
    static void idle(Activity a) {
        // The progress view is read once, and the lambda then polls its visibility; INVISIBLE and
        // GONE both end the wait, and a screen whose progress is already hidden returns at once.
        View progress = field(a, "progress");
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Presses OK in the confirm dialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted before the caller asserts; this
        // is why refusals checked right after confirm() can be read at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's id: Waybill and PayCenter id, Payfor xid, Complaint id. */
    static String id(Object row) {
        // Anything that is not a Waybill, PayCenter or Payfor falls through to the Complaint cast:
        // a row of another type throws ClassCastException, and a null row throws
        // NullPointerException.
        return row instanceof Waybill ? ((Waybill) row).getId() : row instanceof PayCenter ? ((PayCenter) row).getId()
                : row instanceof Payfor ? ((Payfor) row).getXid() : ((Complaint) row).getId();
    }

    static List<String> ids(BaseAdapter rows) {
        // Ids are kept in adapter order, so indexOf on this list gives the adapter position that
        // tap and getView expect.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(id(rows.getItem(i)));
        }
        return ids;
    }

    /** Taps row i of a pull-to-refresh list (its header takes position 0). */
    static void tap(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // Adapter row i is list position i + 1 because of the header; for example, tap(list, 0)
        // clicks position 1, and the same value is passed as the item id.
        lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
    }

    static void tap(AdapterView<?> list, int i) {
        // A plain AdapterView has no header, so the adapter position and the list position are the
        // same.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The refreshing label of a loading-layout proxy ("已经到底了" past the last page). */
    static String label(Object proxy) {
        // Only the first loading layout's label is read, so the layouts of one proxy are taken to
        // share it; an empty set would throw NoSuchElementException.
        Set<?> layouts = field(proxy, "mLoadingLayouts");
        // If the label was never set, String.valueOf gives "null", which never equals the
        // end-of-list label.
        return String.valueOf((Object) field(layouts.iterator().next(), "mRefreshingLabel"));
    }

    /** Pulls the list up as a finger does (it shows itself refreshing until the screen ends the pull), then waits. */
    static void pullUp(Activity a, String listener, PullToRefreshListView list) {
        PullToRefreshBase.OnRefreshListener2<ListView> l = field(a, listener);
        // The list is put into its refreshing state before the listener is called, as a real pull
        // would leave it, so the screen's code that ends the pull is exercised.
        list.setRefreshing(false);
        l.onPullUpToRefresh(list);
        idle(a);
    }

    /** The delivery center's checked tab: its list, adapter and footer proxy fields. */
    static String[] tab(DeliveryActivity d) {
        // Only rb_first and rb_second are tested; any other state, including no checked button,
        // maps to the third tab. The three names are the list, the adapter and the footer proxy,
        // read elsewhere as t[0], t[1] and t[2].
        return ((RadioButton) d.findViewById(R.id.rb_first)).isChecked() ? new String[]{"waybillList", "deliveryAdapter", "down1layoutProxy"}
                : ((RadioButton) d.findViewById(R.id.rb_second)).isChecked() ? new String[]{"dList", "driverAdapter", "down2layoutProxy"}
                : new String[]{"pList", "centerAdapter", "down3layoutProxy"};
    }

    /** The index of the row in the checked tab, loading further pages until it shows. */
    static int at(DeliveryActivity d, String id) {
        String[] t = tab(d);
        // Each pass pulls one more page through the shared "rListener". The assertion stops the
        // loop with a message once the footer shows the end label and the id is still missing,
        // instead of pulling forever.
        while (!ids(field(d, t[1])).contains(id)) {
            assertTrue("no row " + id, !"已经到底了".equals(label(field(d, t[2]))));
            pullUp(d, "rListener", field(d, t[0]));
        }
        return ids(field(d, t[1])).indexOf(id);
    }

    /** The row's view in the checked tab, to press its buttons. */
    static View row(DeliveryActivity d, String id) {
        // The index is counted without the header, which suits adapter.getView directly.
        int i = at(d, id);
        PullToRefreshListView list = field(d, tab(d)[0]);
        // A fresh row view is built with no recycled view and is not attached to the list; callers
        // only press buttons inside it.
        return ((BaseAdapter) field(d, tab(d)[1])).getView(i, null, list.getRefreshableView());
    }

    static WaybillDetailActivity detail(DeliveryActivity d, String id) {
        // at() pages until the row is loaded, and tap() adds the header offset to its index.
        tap((PullToRefreshListView) field(d, tab(d)[0]), at(d, id));
        WaybillDetailActivity w = next(d, WaybillDetailActivity.class);
        idle(w);
        return w;
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // The child's launch intent is passed so the parent can match the result to the request
        // that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks row i in the ListActivity picker the screen opened and feeds the choice back. */
    static void pick(Activity from, int i) {
        ListActivity l = next(from, ListActivity.class);
        ListView items = field(l, "itemList");
        // The picker fills its list after it starts, so the loop waits until row i exists rather
        // than reading an adapter that may still be empty.
        waitFor(() -> items.getAdapter().getCount() > i);
        // The click goes to the row's R.id.content view, not to the row itself, and R.id.deliver
        // then confirms the choice.
        items.getAdapter().getView(i, null, items).findViewById(R.id.content).performClick();
        click(l, R.id.deliver);
        back(from, l);
    }

    JSONObject order(String id) {
        // Gives null when no order has that id, and the callers' chained getString would then
        // throw.
        return Store.find(server.store.orders, "id", id);
    }

    /** The seeded shipper's waybills carried by drivers, or by organizations. */
    int orders(boolean driver) {
        int n = 0;
        for (int i = 0; i < server.store.orders.size(); i++) {
            JSONObject o = server.store.orders.getJSONObject(i);
            // driver == "2".equals(model) counts model "2" rows when driver is true, and every
            // other model, including a missing one, when it is false. For example, rows of ACCOUNT
            // with models "2", "1" and none give orders(true) = 1 and orders(false) = 2.
            n += ACCOUNT.equals(o.getString("owner")) && driver == "2".equals(o.getString("model")) ? 1 : 0;
        }
        return n;
    }

    /** Touches star n of a rating bar. */
    private static void rate(Activity a, int bar, int n) {
        MyRatingBar b = a.findViewById(bar);
        // One pixel right of star n's left edge lands inside that star's bounds; star 1 is child
        // 0.
        float x = b.getChildAt(n - 1).getLeft() + 1;
        long t = SystemClock.uptimeMillis();
        // The bar sets its rating on ACTION_UP by finding the child whose left and right bounds
        // hold x; the DOWN event is sent first so the bar takes the gesture.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void eachTabIsPagedToItsEnd() {
        DeliveryActivity d = delivery();
        int[] tabs = {R.id.rb_first, R.id.rb_second, R.id.rb_third};
        // The order follows the tabs: organization waybills (every model but "2"), driver waybills
        // (model "2"), then the seeded settlements.
        int[] totals = {orders(false), orders(true), server.store.seed.getJSONArray("settlements").size()};
        for (int k = 0; k < 3; k++) {
            click(d, tabs[k]);
            idle(d);
            String[] t = tab(d);
            BaseAdapter rows = field(d, t[1]);
            // Pages hold four rows, so with ten rows the tab shows 4, then 8 after one pull, and
            // then 10 once a last pull brings up the end label.
            assertEquals(Math.min(4, totals[k]), rows.getCount());
            pullUp(d, "rListener", field(d, t[0]));
            assertEquals(Math.min(8, totals[k]), rows.getCount());
            while (!"已经到底了".equals(label(field(d, t[2])))) {
                pullUp(d, "rListener", field(d, t[0]));
            }
            assertEquals(totals[k], rows.getCount());
        }
        // A reply that cannot be read frees the tabs and ends the pull
        PullToRefreshListView list = field(d, "pList");
        // After the loop the third tab is still checked, so this reply is consumed by the pull on
        // pList that follows.
        answerNext("{\"exp\":\"active\"}");
        pullUp(d, "rListener", list);
        assertTrue(d.findViewById(R.id.rb_first).isClickable());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void searchDestinationAndStatusNarrowTheWaybills() {
        DeliveryActivity d = delivery();
        BaseAdapter rows = field(d, "deliveryAdapter");
        type(d, R.id.companySearch, "茶叶");
        click(d, R.id.btn_search);
        idle(d);
        // The keyword search alone narrows the organization tab to one waybill.
        assertEquals(List.of("YD0505"), ids(rows));

        Object pop = field(d, "pop");
        for (String[] place : new String[][]{{"rb_province", "浙江省"}, {"rb_city", "杭州市"}}) {
            click(d, place[0].equals("rb_province") ? R.id.rb_province : R.id.rb_city);
            // The grid is read again on each pass, because picking a province replaces its items
            // with that province's cities.
            GridView grid = field(pop, "gvCity");
            int i = 0;
            // The scan goes past the end of the grid, and throws, if the name is not among the
            // items.
            while (!place[1].equals(((Address) grid.getAdapter().getItem(i)).getName())) {
                i++;
            }
            tap(grid, i);
            idle(d);
        }
        // The non-empty check keeps the loop below from passing on an empty list.
        assertTrue(rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(((Waybill) rows.getItem(i)).getTo_area_name().startsWith("浙江省杭州市"));
        }

        click(d, R.id.rb_status);
        // Position 3 of the status list is the choice whose rows all carry status "2", as the loop
        // below checks.
        tap((ListView) field(field(d, "statusPopup"), "statusList"), 3);
        idle(d);
        assertEquals("运输完成", text(d.getWindow().getDecorView(), R.id.rb_status));
        // YD0505 staying in the list shows the status choice is applied alongside the earlier
        // search.
        assertTrue(ids(rows).contains("YD0505"));
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals("2", ((Waybill) rows.getItem(i)).getStatus());
        }
    }

    @Test
    public void rowOpensTheDetailWhoseSectionsFoldAndExpand() {
        WaybillDetailActivity w = detail(delivery(), "YD0503");
        View root = w.getWindow().getDecorView();
        // The flag is set by the delivery center when it opens a detail from the organization tab,
        // which YD0503 is on.
        assertEquals("organDetail", w.getIntent().getStringExtra("flag"));
        assertEquals("YD0503", text(root, R.id.d_id));
        assertEquals("汇报待确认", text(root, R.id.wstatus));
        assertEquals("2800元", text(root, R.id.settle_price));
        int[][] sections = {{R.id.ll_downOrUp1, R.id.transport_infor}, {R.id.ll_downOrUp5, R.id.report_infor}};
        for (int[] s : sections) {
            // Each header toggles its section: the first click hides it and the second shows it
            // again.
            click(w, s[0]);
            assertEquals(View.GONE, w.findViewById(s[1]).getVisibility());
            click(w, s[0]);
            assertEquals(View.VISIBLE, w.findViewById(s[1]).getVisibility());
        }
    }

    @Test
    public void offerIsAcceptedAfterTheConfirmDialog() {
        DeliveryActivity d = delivery();
        WaybillDetailActivity w = detail(d, "YD0501");
        assertEquals("报价待确认", text(w.getWindow().getDecorView(), R.id.wstatus));
        // The offer list is a plain ListView, so index 1 is the second offer, whose carrier is
        // checked in the store below as "L1002".
        tap((ListView) w.findViewById(R.id.listView), 1);
        assertEquals("杭州通达...", text(w.getWindow().getDecorView(), R.id.showChoice));
        click(w, R.id.commit);
        confirm();
        waitFor(w::isFinishing);
        assertEquals("选择报价成功", toast());
        assertEquals("L1002", order("YD0501").getString("logistic"));

        // The result is handed back so the delivery center reloads, and the row shows its new
        // status.
        back(d, w);
        idle(d);
        assertEquals("承运中", text(row(d, "YD0501"), R.id.waybill_status));
    }

    @Test
    public void waybillWithoutBidIsCancelled() {
        DeliveryActivity d = delivery();
        WaybillDetailActivity w = detail(d, "YD0502");
        // With no offer on YD0502 the offer bar is hidden, and cancel is the action left.
        assertEquals(View.GONE, w.findViewById(R.id.ll_offer_bottom).getVisibility());
        click(w, R.id.btn_cancel);
        confirm();
        waitFor(w::isFinishing);
        assertEquals("取消成功", toast());
        back(d, w);
        idle(d);
        assertEquals("接单已取消", text(row(d, "YD0502"), R.id.waybill_status));
    }

    @Test
    public void completionReportIsConfirmedOrReturned() {
        DeliveryActivity d = delivery();
        WaybillDetailActivity w = detail(d, "YD0503");
        click(w, R.id.btn_comfirm);
        confirm();
        waitFor(w::isFinishing);
        assertEquals("汇报确认成功", toast());
        assertEquals("2", order("YD0503").getString("status"));

        // at() only searches the checked tab, and YD0510 is a driver-carried waybill, so the
        // driver tab is selected first.
        click(d, R.id.rb_second);
        idle(d);
        w = detail(d, "YD0510");
        assertEquals("已送达待确认", text(w.getWindow().getDecorView(), R.id.wstatus));
        click(w, R.id.btn_back);
        confirm();
        waitFor(w::isFinishing);
        assertEquals("汇报退回成功", toast());
        back(d, w);
        idle(d);
        assertEquals("汇报退回", text(row(d, "YD0510"), R.id.waybill_status));
    }

    @Test
    public void vouchersShowInAGridAndEnlarge() {
        WaybillDetailActivity w = detail(delivery(), "YD0503");
        click(w, R.id.tv_right);
        ShowPhotoAty photos = next(w, ShowPhotoAty.class);
        idle(photos);
        assertEquals("L1001", photos.getIntent().getStringExtra("poster"));
        GridView grid = photos.findViewById(R.id.photo_grid);
        assertEquals(2, grid.getAdapter().getCount());
        ImageView cell = (ImageView) PublishTest.row(grid, 0);
        // Pictures load on another thread and are set on the main thread later, so the cell is
        // polled until it has a drawable.
        waitFor(() -> cell.getDrawable() != null);
        tap(grid, 1);
        EnlargePicActivity big = next(photos, EnlargePicActivity.class);
        // Tapping grid position 1 opens the second voucher, whose URL ends in _2.
        assertTrue(big.getIntent().getStringExtra("url").endsWith("/show/voucher_yd0503_2.png"));
        PhotoView picture = big.findViewById(R.id.showPhoto);
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void insuranceIsPrefilledThenChangedAndSubmitted() {
        // A waybill without a status, bound into a row that showed another's buttons, offers none
        order("YD0504").remove("status");
        DeliveryActivity d = delivery();
        View recycled = row(d, "YD0503");
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.lnsurance).getVisibility());
        ((BaseAdapter) field(d, "deliveryAdapter")).getView(at(d, "YD0504"), recycled, null);
        assertEquals(View.GONE, recycled.findViewById(R.id.lnsurance).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.evaluate).getVisibility());

        row(d, "YD0503").findViewById(R.id.lnsurance).performClick();
        EvaluateActivity e = next(d, EvaluateActivity.class);
        idle(e);
        View root = e.getWindow().getDecorView();
        assertEquals("PICC20240503001", text(root, R.id.lnsurance_num));
        assertEquals("中国人民财产保险", text(root, R.id.lnsurance_name));
        click(e, R.id.lnsurance_name);
        // Picker row 1 changes the name shown, and the store later records that company under the
        // code "PAIC".
        pick(e, 1);
        assertEquals("中国平安财产保险", text(root, R.id.lnsurance_name));
        type(e, R.id.lnsurance_num, "PAIC20240601");
        // On this form btn_cancel is the button that submits, and it asks for confirmation first.
        click(e, R.id.btn_cancel);
        confirm();
        waitFor(e::isFinishing);
        assertEquals("提交成功", toast());
        JSONObject policy = order("YD0503").getJSONObject("policy");
        assertEquals("PAIC20240601/PAIC", policy.getString("policyNumber") + "/" + policy.getString("insuranceCompany"));
    }

    @Test
    public void complaintIsResetThenFiledAndThenViewed() {
        DeliveryActivity d = delivery();
        row(d, "YD0504").findViewById(R.id.complaint).performClick();
        EvaluateActivity e = next(d, EvaluateActivity.class);
        View root = e.getWindow().getDecorView();
        assertEquals("YD0504", text(root, R.id.waybillId));
        assertEquals("张伟", text(root, R.id.et_contact));
        type(e, R.id.et_title, "草稿");
        click(e, R.id.btn_back);
        // Confirming btn_back clears the typed fields, as the empty title shows, without leaving
        // the screen.
        confirm();
        assertEquals("", text(root, R.id.et_title));
        type(e, R.id.et_title, "货物破损");
        type(e, R.id.et_content, "两箱外包装压坏");
        click(e, R.id.btn_comfirm);
        confirm();
        waitFor(e::isFinishing);
        assertEquals("提交成功", toast());

        back(d, e);
        idle(d);
        // Once a complaint exists, the same row button opens the complaint's detail instead of the
        // form.
        row(d, "YD0504").findViewById(R.id.complaint).performClick();
        DetailComplaintAty c = next(d, DetailComplaintAty.class);
        idle(c);
        assertEquals("两箱外包装压坏", text(c.getWindow().getDecorView(), R.id.complaint_content));
        assertEquals("华东物流网络", text(c.getWindow().getDecorView(), R.id.respondent_name));
    }

    @Test
    public void evaluationIsRatedThenViewedReadOnly() {
        DeliveryActivity d = delivery();
        row(d, "YD0504").findViewById(R.id.evaluate).performClick();
        EvaluateActivity e = next(d, EvaluateActivity.class);
        View root = e.getWindow().getDecorView();
        assertEquals("YD0504", text(root, R.id.eva_id));
        rate(e, R.id.serviceStar, 5);
        rate(e, R.id.transportStar, 4);
        rate(e, R.id.securityStar, 3);
        // Stars 5, 4 and 3 each set the matching label text.
        assertEquals("很好/好/一般", text(root, R.id.serviceTv) + "/" + text(root, R.id.transportTv) + "/" + text(root, R.id.securityTv));
        click(e, R.id.rb_bad);
        type(e, R.id.et_evaluate, "装卸粗暴");
        click(e, R.id.btn_cancel);
        confirm();
        waitFor(e::isFinishing);
        assertEquals("提交成功", toast());

        back(d, e);
        idle(d);
        row(d, "YD0504").findViewById(R.id.evaluate).performClick();
        EvaluateDetailActivity v = next(d, EvaluateDetailActivity.class);
        idle(v);
        root = v.getWindow().getDecorView();
        assertEquals("YD0504/差评/装卸粗暴/很好", text(root, R.id.eva_id) + "/" + text(root, R.id.evaluation) + "/"
                + text(root, R.id.eva_content) + "/" + text(root, R.id.serviceTv));
        // In the read-only detail a touch on star 1 leaves the stored five stars unchanged.
        rate(v, R.id.serviceStar, 1);
        assertEquals(5f, (float) field(v.findViewById(R.id.serviceStar), "star"), 0);
    }

    // ---------------------------------------------------------------- rules, refusals and faults

    @Test
    public void refusalsAreShown() {
        DeliveryActivity d = delivery();
        WaybillDetailActivity w = detail(d, "YD0501");
        // Nothing was chosen from the offer list, so the commit is refused after confirmation.
        click(w, R.id.commit);
        confirm();
        assertEquals("请选择报价", toast());

        w = detail(d, "YD0502");
        JSONObject bid = new JSONObject();
        bid.put("id", "99");
        bid.put("status", "2");
        // The bid is added to the store after the detail has opened, so the screen still offers
        // cancel while the server now refuses it.
        order("YD0502").getJSONArray("offers").add(bid);
        click(w, R.id.btn_cancel);
        confirm();
        // Polling is needed here because the refusal comes from the server reply, not from the
        // form's own check.
        waitFor(() -> "该运单已有报价，不能取消".equals(toast()));
        assertEquals("0", order("YD0502").getString("status"));

        row(d, "YD0504").findViewById(R.id.evaluate).performClick();
        EvaluateActivity e = next(d, EvaluateActivity.class);
        click(e, R.id.btn_cancel);
        confirm();
        // The evaluation form refuses to submit while no service rating is set.
        assertEquals("请选择服务质量", toast());
    }

    /** A search from the status popup was sent with the status filter it clears. */
    @Test
    public void popupSearchDropsTheStatusFilter() {
        DeliveryActivity d = delivery();
        click(d, R.id.rb_status);
        tap((ListView) field(field(d, "statusPopup"), "statusList"), 3);
        idle(d);
        // Reopening the status popup, after a status was chosen, gives access to the search box
        // inside it.
        click(d, R.id.rb_status);
        View popup = ((PopupWindow) field(d, "statusPopup")).getContentView();
        ((TextView) popup.findViewById(R.id.companySearch)).setText("电子元件");
        click(popup, R.id.btn_search);
        idle(d);
        // The status button goes back to its default label after the popup search.
        assertEquals("状态选择", text(d.getWindow().getDecorView(), R.id.rb_status));
        assertTrue(ids(field(d, "deliveryAdapter")).contains("YD0503"));
    }

    /** The driver tab was built on the organization rows and showed them when its own load failed. */
    @Test
    public void driverTabNeverShowsOrganizationRows() {
        DeliveryActivity d = delivery();
        // With every session cleared, the driver tab's request is refused, so the assert checks
        // what the tab shows when its load fails.
        server.store.sessions.clear();
        click(d, R.id.rb_second);
        idle(d);
        assertEquals(0, ((BaseAdapter) field(d, "driverAdapter")).getCount());
    }
}
