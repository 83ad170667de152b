/*
 * UI tests of compensation claims and complaints, run against the stub server's seeded claims and
 * orders. Navigation and list access come from WaybillTest: opening a waybill detail, a 我的 entry,
 * picking a cause, tapping a row and reading a list's ids in order. Each test reaches a claim
 * either from the waybill detail or from the claim list. It then checks the screen text and the
 * stored claim or order. Many checks join several fields with "/" so that one assertion compares
 * them all.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.WaybillTest.back;
import static com.beldalia.logistics.owner.WaybillTest.confirm;
import static com.beldalia.logistics.owner.WaybillTest.delivery;
import static com.beldalia.logistics.owner.WaybillTest.detail;
import static com.beldalia.logistics.owner.WaybillTest.idle;
import static com.beldalia.logistics.owner.WaybillTest.ids;
import static com.beldalia.logistics.owner.WaybillTest.label;
import static com.beldalia.logistics.owner.WaybillTest.mine;
import static com.beldalia.logistics.owner.WaybillTest.pick;
import static com.beldalia.logistics.owner.WaybillTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.ApplyPayAty;
import com.beldalia.logistics.owner.activity.ComplaintActivity;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.DetailComplaintAty;
import com.beldalia.logistics.owner.activity.PayActivity;
import com.beldalia.logistics.owner.activity.PayDetailActivity;
import com.beldalia.logistics.owner.activity.PayforActivity;
import com.beldalia.logistics.owner.activity.WaybillDetailActivity;
import com.beldalia.logistics.stub.ShipperServer;
import com.beldalia.logistics.stub.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

/** Compensation claims and the complaint list. */
public class ClaimTest extends AppTest {

    private static PayforActivity claims() {
        // Signs in and opens the claim list from the 我的 tab.
        return mine(signIn(), R.id.ll_payfor, PayforActivity.class);
    }

    /** The view of the list row of the waybill's claim or of the complaint. */
    private static View row(BaseAdapter rows, String id) {
        // The id must be in the list: ids() gives the row order and indexOf its position. A fresh
        // row view is built each time, so its buttons are clicked on that new view.
        return rows.getView(ids(rows).indexOf(id), null, null);
    }

    private JSONObject claim(String xid) {
        // Returns null when the waybill has no claim, as the refused-form test asserts.
        return Store.find(server.store.seed.getJSONArray("claims"), "xid", xid);
    }

    private static ApplyPayAty apply(WaybillDetailActivity w, String button) {
        // The button label tells which case applies: "赔付申请" for a waybill without a claim, "修改赔付"
        // for one with a claim. The idle wait lets the form load any existing claim.
        assertEquals(button, text(w.getWindow().getDecorView(), R.id.btn_apply));
        click(w, R.id.btn_apply);
        ApplyPayAty a = next(w, ApplyPayAty.class);
        idle(a);
        return a;
    }

    @Test
    public void claimIsAddedFromTheWaybillDetail() {
        // YD0504 starts without a claim, so the new-claim form opens.
        ApplyPayAty a = apply(detail(delivery(), "YD0504"), "赔付申请");
        click(a, R.id.tv_cause);
        // The first cause in the picker is 货物损坏.
        pick(a, 0);
        assertEquals("货物损坏", text(a.getWindow().getDecorView(), R.id.tv_cause));
        type(a, R.id.et_price, "260");
        type(a, R.id.remark, "五金受潮生锈");
        click(a, R.id.btn_deliver);
        DeliveryActivity d = next(a, DeliveryActivity.class);
        assertEquals("添加赔付成功", toast());

        // The delivery list reloads before the detail is reopened; its button then shows the
        // existing claim.
        idle(d);
        WaybillDetailActivity w = detail(d, "YD0504");
        assertEquals("查看赔付", text(w.getWindow().getDecorView(), R.id.btn_apply));
        click(w, R.id.btn_apply);
        PayDetailActivity p = next(w, PayDetailActivity.class);
        idle(p);
        View root = p.getWindow().getDecorView();
        assertEquals("赔付待确认/260(元)/货物损坏/华东物流网络", text(root, R.id.t_status) + "/" + text(root, R.id.t_price)
                + "/" + text(root, R.id.tv_cause) + "/" + text(root, R.id.payer));
    }

    @Test
    public void claimListIsPagedSearchedAndOpened() {
        PayforActivity p = claims();
        BaseAdapter rows = field(p, "adapter");
        PullToRefreshListView list = field(p, "payforList");
        // The first page holds 4 claims and one pull-up adds the fifth. The footer then reports
        // the end of the list.
        assertEquals(4, rows.getCount());
        WaybillTest.pullUp(p, "clistener", list);
        assertEquals(5, rows.getCount());
        assertEquals("已经到底了", label(field(p, "proxy")));

        type(p, R.id.titleSearch, "孙师傅");
        click(p, R.id.btn_search);
        idle(p);
        assertEquals(List.of("YD0512", "YD0511"), ids(rows));
        // A payer name with "&" is searched as typed
        claim("YD0512").put("payer_name", "孙师傅&李师傅");
        type(p, R.id.titleSearch, "傅&李");
        click(p, R.id.btn_search);
        idle(p);
        assertEquals(List.of("YD0512"), ids(rows));
        type(p, R.id.titleSearch, "孙师傅");
        click(p, R.id.btn_search);
        idle(p);
        // Of the two 孙师傅 claims, this tap opens YD0511, as the detail below shows.
        tap(list, 1);
        PayDetailActivity d = next(p, PayDetailActivity.class);
        idle(d);
        View root = d.getWindow().getDecorView();
        assertEquals("YD0511/其他/包装破损", text(root, R.id.pay_id) + "/" + text(root, R.id.tv_cause) + "/" + text(root, R.id.p_remark));
    }

    @Test
    public void refusedClaimIsModifiedFromTheList() {
        PayforActivity p = claims();
        BaseAdapter rows = field(p, "adapter");
        assertEquals("赔付被拒绝", text(row(rows, "YD0506"), R.id.tv_status));
        // A refused claim's operation button opens the edit form filled with its amount, cause and
        // remark.
        row(rows, "YD0506").findViewById(R.id.tv_opera).performClick();
        ApplyPayAty a = next(p, ApplyPayAty.class);
        View root = a.getWindow().getDecorView();
        assertEquals("500/未在规定内送达/因暴雨封路延误", text(root, R.id.et_price) + "/" + text(root, R.id.tv_cause)
                + "/" + text(root, R.id.payerRemark));
        type(a, R.id.et_price, "450");
        click(a, R.id.btn_deliver);
        // Sending the edit closes the form. back() then passes its result to the list, which
        // reloads with the new amount and status.
        waitFor(a::isFinishing);
        assertEquals("修改赔付成功", toast());

        back(p, a);
        idle(p);
        assertEquals("赔付待确认/450", text(row(rows, "YD0506"), R.id.tv_status) + "/" + text(row(rows, "YD0506"), R.id.tv_price));
    }

    @Test
    public void claimIsModifiedFromTheWaybillDetailWithAnotherCause() {
        ApplyPayAty a = apply(detail(delivery(), "YD0506"), "修改赔付");
        assertEquals("500", text(a.getWindow().getDecorView(), R.id.et_price));
        click(a, R.id.tv_cause);
        // Cause row 2 is stored as cause "3" with the name 其他. The edit also puts the claim back
        // to 赔付待确认.
        pick(a, 2);
        type(a, R.id.remark, "改按其他原因赔付");
        click(a, R.id.btn_deliver);
        next(a, DeliveryActivity.class);
        assertEquals("修改赔付成功", toast());
        JSONObject c = claim("YD0506");
        assertEquals("3/其他/赔付待确认", c.getString("cause") + "/" + c.getString("cause_name") + "/" + c.getString("status_name"));
    }

    @Test
    public void paidClaimShowsItsPayment() {
        PayforActivity p = claims();
        // A paid claim offers the look button, which opens its payment order.
        row(field(p, "adapter"), "YD0507").findViewById(R.id.tv_look).performClick();
        PayActivity pay = next(p, PayActivity.class);
        idle(pay);
        View root = pay.getWindow().getDecorView();
        assertEquals("FO0801/800元/收款金额:/支付成功", text(root, R.id.id) + "/" + text(root, R.id.t_price) + "/"
                + text(root, R.id.price_tip) + "/" + text(root, R.id.t_status));
    }

    @Test
    public void claimFormRefusesAMissingCauseAndATooSmallAmount() {
        ApplyPayAty a = apply(detail(delivery(), "YD0504"), "赔付申请");
        type(a, R.id.et_price, "100");
        type(a, R.id.remark, "受潮");
        click(a, R.id.btn_deliver);
        // The missing cause is reported first, even though an amount and a remark are given.
        assertEquals("请选择理赔理由", toast());
        click(a, R.id.tv_cause);
        pick(a, 0);
        type(a, R.id.et_price, "0");
        click(a, R.id.btn_deliver);
        // An amount of 0 is below the 0.01 minimum. The store still holds no claim for YD0504
        // afterwards.
        assertEquals("金额需大于等于0.01", toast());
        assertEquals(null, claim("YD0504"));
    }

    /** The payment screen stayed empty without a word when its order could not be read. */
    @Test
    public void paymentThatCannotBeReadIsToasted() {
        PayforActivity p = claims();
        // Clearing the sessions makes the server refuse the payment request with its token error,
        // which the screen must toast.
        server.store.sessions.clear();
        row(field(p, "adapter"), "YD0507").findViewById(R.id.tv_look).performClick();
        idle(next(p, PayActivity.class));
        assertEquals(ShipperServer.TOKEN_ERROR, toast());
    }

    @Test
    public void complaintsAreListedSearchedAndOpenedWithTheReply() {
        ComplaintActivity c = mine(signIn(), R.id.ll_complain, ComplaintActivity.class);
        BaseAdapter rows = field(c, "adapter");
        // Complaint 90002 has no reply yet. The search for "态度" leaves only 90001, which has one.
        assertEquals("未回复", text(row(rows, "90002"), R.id.complaint_replay));
        type(c, R.id.titleSearch, "态度");
        click(c, R.id.btn_search);
        assertEquals(List.of("90001"), ids(field(c, "adapter")));
        tap((PullToRefreshListView) field(c, "complaintList"), 0);
        DetailComplaintAty d = next(c, DetailComplaintAty.class);
        idle(d);
        View root = d.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_reply).getVisibility());
        assertEquals("YD0511/司机态度差/已对司机进行批评教育", text(root, R.id.waybillId) + "/" + text(root, R.id.complaint_title)
                + "/" + text(root, R.id.tv_reply));
    }

    @Test
    public void complaintIsDeletedAfterTheConfirmDialog() {
        ComplaintActivity c = mine(signIn(), R.id.ll_complain, ComplaintActivity.class);
        BaseAdapter rows = field(c, "adapter");
        row(rows, "90002").findViewById(R.id.tv_delete).performClick();
        // Deleting needs the confirm dialog. The row goes away, and the complaint count of waybill
        // YD0505 in the orders drops to 0.
        confirm();
        waitFor(() -> ids(rows).equals(List.of("90001")));
        assertEquals("删除成功", toast());
        assertEquals(0, Store.find(server.store.orders, "id", "YD0505").getIntValue("tousu"));
    }
}
