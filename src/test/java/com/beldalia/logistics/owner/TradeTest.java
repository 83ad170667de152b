/*
 * Exercises the fund screens reached from CapitalActivity: a transfer from payment to collection,
 * record lists with paging and cancelling, trade order lists and details, paying an order, and
 * setting, changing and resetting the payment password. It also covers a settlement payment that
 * starts from the delivery center. Most steps use FundTest helpers: capital() opens the fund
 * screen, fundPassword answers the payment password prompt, rows and shown read list counts and
 * texts, and back returns to the caller so it reloads. Balances and passwords are seeded or read
 * in the stub server's store through acc and account.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.FundTest.COLL;
import static com.beldalia.logistics.owner.FundTest.PAY;
import static com.beldalia.logistics.owner.FundTest.back;
import static com.beldalia.logistics.owner.FundTest.calm;
import static com.beldalia.logistics.owner.FundTest.capital;
import static com.beldalia.logistics.owner.FundTest.dialog;
import static com.beldalia.logistics.owner.FundTest.endLabel;
import static com.beldalia.logistics.owner.FundTest.fundPassword;
import static com.beldalia.logistics.owner.FundTest.pullUp;
import static com.beldalia.logistics.owner.FundTest.rows;
import static com.beldalia.logistics.owner.FundTest.shown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.CreateTradeAty;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.SettleDetailActivity;
import com.beldalia.logistics.owner.activity.OrderDetailActivity;
import com.beldalia.logistics.owner.activity.PwdActivity;
import com.beldalia.logistics.owner.activity.RecordDetailActivity;
import com.beldalia.logistics.owner.activity.RecordsActivity;
import com.beldalia.logistics.owner.activity.TradeActivity;
import com.beldalia.logistics.owner.activity.TranRecordsAty;
import com.beldalia.logistics.owner.activity.TransferActivity;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.bean.RecordBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** Transfers, records, trade orders and the payment password. */
public class TradeTest extends AppTest {

    @Test
    public void transfersFromPaymentToCollectionWithAnSmsCode() {
        CapitalActivity c = capital();
        click(c, R.id.tv_change);
        TransferActivity t = next(c, TransferActivity.class);
        assertEquals("付款转收款", shown(t, R.id.tv_title));
        assertEquals(COLL, shown(t, R.id.tv_account));
        // all fills in the whole payment balance, 800.00, before 100 is typed over it.
        click(t, R.id.all);
        assertEquals("800.00", shown(t, R.id.price));
        type(t, R.id.price, "100");
        click(t, R.id.btnCode);
        fundPassword(t);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Types a code that surely differs from the one sent (111111 if the sent code is 000000,
        // else 000000), to exercise the wrong-code path first.
        type(t, R.id.code, "000000".equals(server.lastSms(MOBILE)) ? "111111" : "000000");
        click(t, R.id.deliver);
        waitFor(() -> "验证码错误".equals(toast()));
        type(t, R.id.code, server.lastSms(MOBILE));
        click(t, R.id.deliver);
        waitFor(() -> "转账成功".equals(toast()));
        back(c, t);
        // After returning, the capital screen reloads until it shows 900.00, and the server's
        // collection account must then hold 300.00.
        waitFor(() -> "900.00".equals(shown(c, R.id.bal)));
        assertEquals("300.00", acc(COLL).getString("bal"));
    }

    @Test
    public void transferRecordsListAndOneRecordsDetail() {
        CapitalActivity c = capital();
        click(c, R.id.tv_change);
        TransferActivity t = next(c, TransferActivity.class);
        click(t, R.id.tv_right);
        TranRecordsAty r = next(t, TranRecordsAty.class);
        assertEquals("付款转收款记录", shown(r, R.id.tv_title));
        waitFor(() -> rows(r) == 1);
        PullToRefreshListView list = r.findViewById(R.id.recordsList);
        // refusedPullUp feeds a refused reply to a pull-up and expects its toast, while the one
        // loaded row stays.
        refusedPullUp(list, "{\"exp\":\"系统繁忙\"}", "系统繁忙");
        // itemClick adds the header offset before clicking.
        itemClick(r, R.id.recordsList, 0);
        RecordDetailActivity d = next(r, RecordDetailActivity.class);
        assertEquals(COLL, shown(d, R.id.account));
        assertEquals("100.00(元)", shown(d, R.id.price));
        assertEquals("转账成功", shown(d, R.id.status));
    }

    @Test
    public void rechargeAndWithdrawalRecordsAndCancellingAPendingWithdrawal() {
        // Seeds a payment password containing &, + and #, so the cancel below passes only if that
        // password reaches the server unchanged.
        account().put("pay_passwd", "ab&12+#");
        CapitalActivity c = capital();
        click(c, R.id.allRecords);
        RecordsActivity r = next(c, RecordsActivity.class);
        waitFor(() -> rows(r) == 1);
        click(r, R.id.rb_cashout);
        BaseAdapter cash = field(r, "recordAdapter");
        // The withdrawal tab loads a first page of 5. A pull-up that gets an HTML page fails, and
        // the next pull-up adds the sixth row and shows the end label.
        waitFor(() -> cash.getCount() == 5);
        PullToRefreshListView list = r.findViewById(R.id.cashList);
        refusedPullUp(list, "<html><body>502 Bad Gateway</body></html>", "网络连接失败");
        pullUp(list);
        waitFor(() -> cash.getCount() == 6);
        assertEquals("已经到底了", endLabel(r.findViewById(R.id.cashList)));
        assertEquals("等待提现", text(cash.getView(0, null, null), R.id.status));
        // Cancelling row 0 asks for confirmation and then the password. The test waits until the
        // row's state is "4" with the cancelled text, and the payment balance reads 1050.00.
        cash.getView(0, null, null).findViewById(R.id.cancel).performClick();
        dialog("确定取消提现吗?");
        fundPassword(r, "ab&12+#");
        waitFor(() -> cash.getCount() > 0 && "4".equals(((RecordBean) cash.getItem(0)).getState()));
        assertEquals("用户取消", text(cash.getView(0, null, null), R.id.status));
        assertEquals("1050.00", acc(PAY).getString("bal"));
    }

    @Test
    public void tradeOrdersPageAndSearchAndACollectionOrdersDetail() {
        CapitalActivity c = capital();
        click(c, R.id.rb_second);
        // The order tab loads 5 rows, and one more arrives after a refused and then a successful
        // pull-up. A company name search narrows the list to 2.
        waitFor(() -> rows(c) == 5);
        PullToRefreshListView list = c.findViewById(R.id.orderList);
        refusedPullUp(list, "{\"exp\":\"系统繁忙\"}", "系统繁忙");
        pullUp(list);
        waitFor(() -> rows(c) == 6);
        assertEquals("已经到底了", endLabel(c.findViewById(R.id.orderList)));
        type(c, R.id.search, "通达");
        click(c, R.id.btn_search);
        waitFor(() -> rows(c) == 2);

        // The first tab and ll_change switch to the collection side; calm lets each switch settle.
        // The second tab is then labelled for collection orders and lists one row.
        click(c, R.id.rb_first);
        calm(c);
        click(c, R.id.ll_change);
        calm(c);
        click(c, R.id.rb_second);
        assertEquals("收款交易订单", shown(c, R.id.rb_second));
        waitFor(() -> rows(c) == 1);
        itemClick(c, R.id.orderList, 0);
        OrderDetailActivity d = next(c, OrderDetailActivity.class);
        assertEquals("杭州林氏商贸有限公司", shown(d, R.id.payer));
        assertEquals("148.50(元)", shown(d, R.id.a_amount));
        assertEquals("到账成功", shown(d, R.id.t_status));
    }

    @Test
    public void paysAnOrderWithThePaymentPassword() {
        CapitalActivity c = capital();
        TradeActivity t = order(c);
        // The balance must be shown before the wrong password 654321 is tried.
        waitFor(() -> "1000.00".equals(shown(t, R.id.a_balance)));
        assertEquals("801", shown(t, R.id.trade_id));
        assertEquals("￥300.00", shown(t, R.id.amt));
        type(t, R.id.capitalpwd, "654321");
        click(t, R.id.btnPay);
        fundPassword(t);
        waitFor(() -> "支付密码错误".equals(toast()));
        type(t, R.id.capitalpwd, PASSWORD);
        click(t, R.id.btnPay);
        dialog("支付申请成功");
        back(c, t);
        // After paying 300.00, the first order's status becomes "5" and the payment balance drops
        // from 1000.00 to 700.00.
        waitFor(() -> rows(c) > 0 && "5".equals(((PayCenter) ((BaseAdapter) field(c, "adapter")).getItem(0)).getStatus()));
        assertEquals("700.00", acc(PAY).getString("bal"));
    }

    @Test
    public void anOrderWithoutAPaymentPasswordSendsToSetOne() {
        // With an empty pay_passwd, opening the order shows a dialog and then PwdActivity in set
        // mode.
        account().put("pay_passwd", "");
        TradeActivity t = order(capital());
        waitFor(() -> "801".equals(shown(t, R.id.trade_id)));
        dialog("还未设置支付密码");
        PwdActivity p = next(t, PwdActivity.class);
        assertEquals("设置支付密码", shown(p, R.id.tv_title));
    }

    @Test
    public void paymentPasswordIsSetChangedWithSmsAndReset() {
        account().put("pay_passwd", "");
        CapitalActivity c = capital();
        click(c, R.id.rb_third);
        waitFor(() -> "设置支付密码".equals(shown(c, R.id.tipPwd)));
        click(c, R.id.setOrModify);
        PwdActivity p = next(c, PwdActivity.class);
        // Setting abc123 succeeds, and after returning the tip label switches to the modify text.
        type(p, R.id.capitalpwd, "abc123");
        click(p, R.id.deliver);
        waitFor(() -> "设置成功".equals(toast()));
        back(c, p);
        waitFor(() -> "修改支付密码".equals(shown(c, R.id.tipPwd)));

        click(c, R.id.setOrModify);
        PwdActivity m = next(c, PwdActivity.class);
        click(m, R.id.b_Code);
        waitFor(() -> "验证码发送成功".equals(toast()));
        type(m, R.id.pwd, "abc999");
        // The new password "1" fails the local length check, which toasts at once.
        type(m, R.id.capitalpwd, "1");
        type(m, R.id.v_code, server.lastSms(MOBILE));
        click(m, R.id.deliver);
        assertEquals("请输入6-16位字母数字组合的支付密码", toast());
        type(m, R.id.capitalpwd, "xyz789");
        click(m, R.id.deliver);
        // The old password abc999 is rejected by the server. Retrying with abc123 changes it to
        // xyz789.
        waitFor(() -> "原支付密码错误".equals(toast()));
        type(m, R.id.pwd, "abc123");
        click(m, R.id.deliver);
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals("xyz789", account().getString("pay_passwd"));

        // Reset shows the bound mobile and needs an SMS code, and then new123 is stored.
        click(c, R.id.reset);
        PwdActivity r = next(c, PwdActivity.class);
        assertEquals(MOBILE, shown(r, R.id.mobile));
        click(r, R.id.btnCode);
        waitFor(() -> "验证码发送成功".equals(toast()));
        type(r, R.id.code, server.lastSms(MOBILE));
        type(r, R.id.capitalpwd, "new123");
        click(r, R.id.deliver);
        waitFor(() -> "重置密码成功".equals(toast()));
        assertEquals("new123", account().getString("pay_passwd"));
    }

    @Test
    public void aPaymentCreatedForASettlementGoesThroughTradeActivity() {
        // Follows the same path as SettleTest's helpers, spelled out with WaybillTest calls, to
        // open settlement 912.
        DeliveryActivity d = WaybillTest.delivery();
        click(d, R.id.rb_third);
        WaybillTest.idle(d);
        WaybillTest.tap((PullToRefreshListView) field(d, "pList"), WaybillTest.at(d, "912"));
        SettleDetailActivity s = next(d, SettleDetailActivity.class);
        WaybillTest.idle(s);
        click(s, R.id.btn_cancel);
        CreateTradeAty ct = next(s, CreateTradeAty.class);
        assertEquals("1600元", shown(ct, R.id.price));
        type(ct, R.id.remark, "五月运费");
        click(ct, R.id.deliver);
        fundPassword(ct);
        TradeActivity t = next(ct, TradeActivity.class);
        // After the password, CreateTradeAty starts TradeActivity showing 1600.00 against a
        // balance of 1000.00. Paying is therefore refused for an insufficient balance.
        waitFor(() -> "￥1600.00".equals(shown(t, R.id.amt)) && "1000.00".equals(shown(t, R.id.a_balance)));
        assertEquals("上海顺达物流有限公司", shown(t, R.id.account));
        assertEquals("五月运费", shown(t, R.id.o_remark));
        type(t, R.id.capitalpwd, PASSWORD);
        click(t, R.id.btnPay);
        waitFor(() -> "余额不足".equals(toast()));
    }

    /** The first payment order (801, 待支付) opened from the 付款交易订单 tab. */
    private static TradeActivity order(CapitalActivity c) {
        click(c, R.id.rb_second);
        // Waits for the full first page of 5 so that row 0 is present.
        waitFor(() -> rows(c) == 5);
        itemClick(c, R.id.orderList, 0);
        return next(c, TradeActivity.class);
    }

    /** Taps a row of a pull-to-refresh list (its list view counts a header row first). */
    private static void itemClick(Activity a, int list, int row) {
        ListView lv = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
        // Both position and id get the shifted index, so row 0 is passed as 1; the clicked view is
        // null.
        lv.performItemClick(null, row + 1, row + 1);
    }
}
