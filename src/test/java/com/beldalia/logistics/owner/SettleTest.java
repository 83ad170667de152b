/*
 * Drives the delivery center's settlement screens under Robolectric against a stub server whose
 * seeded store holds the settlements. Helpers open the pay-center tab, open one settlement's
 * detail by id, pick a row of the status filter, and capture the next intent an activity starts.
 * The tests check the detail texts, agreeing and refusing with their toasts and stored status,
 * carrier search combined with status filters, and which fund screen each pay button starts and
 * with what extras. Most tests start from delivery() and reuse other helpers imported from
 * WaybillTest.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.WaybillTest.at;
import static com.beldalia.logistics.owner.WaybillTest.back;
import static com.beldalia.logistics.owner.WaybillTest.delivery;
import static com.beldalia.logistics.owner.WaybillTest.idle;
import static com.beldalia.logistics.owner.WaybillTest.ids;
import static com.beldalia.logistics.owner.WaybillTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beldalia.logistics.owner.activity.CreateTradeAty;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.SettleDetailActivity;
import com.beldalia.logistics.owner.activity.TradeActivity;
import com.beldalia.logistics.owner.activity.WaybillDetailActivity;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.stub.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Settlements in the delivery center's pay center. */
public class SettleTest extends AppTest {

    /**
     * Switches to the third radio tab and waits for its list load, so later lookups of pList and
     * centerAdapter see loaded rows. It returns the same activity so calls can be chained.
     */
    private static DeliveryActivity payCenter(DeliveryActivity d) {
        click(d, R.id.rb_third);
        idle(d);
        return d;
    }

    /**
     * Finds the row for the settlement id with at and taps it in the pull-to-refresh list. It then
     * takes the SettleDetailActivity that the tap started and waits until its content has loaded.
     */
    private static SettleDetailActivity settlement(DeliveryActivity d, String id) {
        tap((PullToRefreshListView) field(d, "pList"), at(d, id));
        SettleDetailActivity s = next(d, SettleDetailActivity.class);
        idle(s);
        return s;
    }

    /**
     * The one-element array lets the lambda store the intent, because a captured local must be
     * effectively final. waitFor polls until the shadow reports a started activity, and reading it
     * consumes that intent, so the captured value is the only copy.
     */
    private static Intent started(Activity from) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Reads status_ok for the settlement with this id straight from the stub server's seed array,
     * so a test can see what a screen action wrote on the server side.
     */
    private String statusOk(String id) {
        return Store.find(server.store.seed.getJSONArray("settlements"), "id", id).getString("status_ok");
    }

    /** Picks row i of the status popup. */
    private static void status(DeliveryActivity d, int i) {
        // The filter list lives inside the popup object, so it is reached by reflection through
        // statusPopup once rb_status has opened it.
        click(d, R.id.rb_status);
        tap((ListView) field(field(d, "statusPopup"), "statusList"), i);
        // Waiting lets the list reload with the chosen filter before callers read centerAdapter.
        idle(d);
    }

    @Test
    public void settlementShowsItsWaybillsAndOpensOne() {
        SettleDetailActivity s = settlement(payCenter(delivery()), "910");
        View root = s.getWindow().getDecorView();
        // Id, carrier, waybill count, price, status text and confirm-button label are joined with
        // slashes, so one assertion checks six views and a mismatch shows all of them.
        assertEquals("910/广州迅捷货运有限公司/1笔/4100元/待托运确认/同意结算", text(root, R.id.s_id) + "/" + text(root, R.id.s_carrier)
                + "/" + text(root, R.id.s_num) + "/" + text(root, R.id.s_price) + "/" + text(root, R.id.s_status)
                + "/" + text(root, R.id.btn_comfirm));
        ListView waybills = s.findViewById(R.id.listView);
        assertEquals(1, waybills.getAdapter().getCount());
        // The single waybill row must open its detail, whose id view shows that waybill's number.
        tap(waybills, 0);
        WaybillDetailActivity w = next(s, WaybillDetailActivity.class);
        idle(w);
        assertEquals("YD0506", text(w.getWindow().getDecorView(), R.id.d_id));
    }

    /** Back on the pay center after the agreement, its rows came twice. */
    @Test
    public void settlementIsAgreedAndThePayCenterListsItOnce() {
        // Goes through the real main screen instead of delivery(), so the delivery activity is
        // built from the intent that main actually started, and the controller c can drive its
        // lifecycle.
        MainActivity main = signIn();
        main.findViewById(R.id.tab_four).performClick();
        waitFor(() -> main.findViewById(R.id.ll_delivery) != null);
        main.findViewById(R.id.ll_delivery).performClick();
        ActivityController<DeliveryActivity> c = Robolectric.buildActivity(DeliveryActivity.class, started(main)).setup();
        idle(c.get());
        DeliveryActivity d = payCenter(c.get());
        SettleDetailActivity s = settlement(d, "911");
        // Pausing and stopping the pay center while the detail is on top stands in for the system
        // covering it. The restart, back and resume below replay the return path in that order.
        c.pause().stop();
        click(s, R.id.btn_comfirm);
        waitFor(s::isFinishing);
        assertEquals("同意结算成功", toast());
        // The agreement is also checked on the server: status_ok of 911 must now read "11".
        assertEquals("11", statusOk("911"));

        c.restart();
        back(d, s);
        c.resume();
        idle(d);
        // After the returned-to list reloads and all pending work settles, it must hold 4 rows,
        // and row 911 must show the agreed status text.
        settle();
        BaseAdapter rows = field(d, "centerAdapter");
        assertEquals(4, rows.getCount());
        assertEquals("达成结算", text(rows.getView(ids(rows).indexOf("911"), null, null), R.id.tv_status));
    }

    @Test
    public void settlementIsRefusedAndFilteredAsReturned() {
        DeliveryActivity d = payCenter(delivery());
        SettleDetailActivity s = settlement(d, "910");
        click(s, R.id.btn_back);
        waitFor(s::isFinishing);
        assertEquals("拒绝结算成功", toast());
        // Status row 3 is the filter for refused settlements, and only 910 passes it after the
        // refusal.
        status(d, 3);
        assertEquals(List.of("910"), ids(field(d, "centerAdapter")));
    }

    @Test
    public void payCenterIsSearchedByCarrierAndFilteredByStatus() {
        DeliveryActivity d = payCenter(delivery());
        // A carrier name fragment narrows the list to 902. Status row 5 then keeps 902, while
        // status row 2 lists only 912.
        type(d, R.id.companySearch, "杭州");
        click(d, R.id.btn_search);
        idle(d);
        assertEquals(List.of("902"), ids(field(d, "centerAdapter")));
        status(d, 5);
        assertEquals(List.of("902"), ids(field(d, "centerAdapter")));
        status(d, 2);
        assertEquals(List.of("912"), ids(field(d, "centerAdapter")));
    }

    @Test
    public void payingOpensTheFundScreens() {
        DeliveryActivity d = payCenter(delivery());
        SettleDetailActivity s = settlement(d, "912");
        // Settlement 912's pay button opens CreateTradeAty with a PayCenter bean that carries the
        // id, the settled price and the payee.
        assertEquals("现金支付", text(s.getWindow().getDecorView(), R.id.btn_cancel));
        click(s, R.id.btn_cancel);
        Intent trade = started(s);
        assertEquals(CreateTradeAty.class.getName(), trade.getComponent().getClassName());
        PayCenter bill = (PayCenter) trade.getSerializableExtra("payCenter");
        assertEquals("912/1600/L1001", bill.getId() + "/" + bill.getJs_price() + "/" + bill.getPayee());

        // Each entry holds a settlement id, the expected button label, the trade order id and the
        // expected origin extra. Every case also expects the from extra to be "1".
        String[][] paid = {{"901", "现金支付", "801", "1"}, {"902", "查看支付订单", "802", "2"}};
        for (String[] p : paid) {
            // The pay center d stays alive underneath, so each pass opens a new detail from it.
            s = settlement(d, p[0]);
            assertEquals(p[1], text(s.getWindow().getDecorView(), R.id.btn_cancel));
            click(s, R.id.btn_cancel);
            trade = started(s);
            assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
            assertEquals(p[2] + "/" + p[3] + "/1", trade.getStringExtra("id") + "/" + trade.getStringExtra("origin")
                    + "/" + trade.getStringExtra("from"));
        }
    }
}
