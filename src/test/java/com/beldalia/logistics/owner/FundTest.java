/*
 * Tests of the fund centre, plus the shared steps that CardTest and other tests import. capital()
 * signs in and waits until the account screen has loaded. bindCard moves on to the collection
 * account's bind form. fundPassword answers the password popup, dialog presses a dialog's positive
 * button, and back() returns a finished screen's result to its parent. Private fields such as
 * pwdPopup, adapter and the pull-to-refresh listener are reached through field(). Most steps poll
 * with waitFor and settle because the requests are answered asynchronously.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.BindCardAty;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.CashoutActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.OpenActivity;
import com.beldalia.logistics.owner.activity.OpenBankAty;
import com.beldalia.logistics.owner.activity.RechargeAty;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;

/** The fund centre: accounts, balances, cards, recharge and withdrawal (trades and passwords: TradeTest, CardTest). */
public class FundTest extends AppTest {

    /**
     * Seeded numbers of the user's payment account (PAY) and collection account (COLL).
     */
    static final String PAY = "6000000101", COLL = "6000000102";

    @Test
    public void fundCentreShowsThePaymentAccountRefreshesAndSwitches() {
        CapitalActivity c = capital();
        assertEquals("张伟", shown(c, R.id.name));
        assertEquals("1000.00", shown(c, R.id.bal));
        assertEquals("800.00", shown(c, R.id.bal_refund));
        assertEquals(PAY, shown(c, R.id.payAccount));
        assertEquals("2024-05-01 09:30:00", shown(c, R.id.create_date));
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_operation).getVisibility());

        // The balance is changed in the store, and the title's right button reloads it.
        acc(PAY).put("bal", "1050.00");
        click(c, R.id.tv_right);
        waitFor(() -> "1050.00".equals(shown(c, R.id.bal)));
        assertEquals("更新账户成功", toast());
        calm(c);

        click(c, R.id.ll_change);
        // The collection account is shown once its number appears and loading has stopped.
        waitFor(() -> COLL.equals(shown(c, R.id.payAccount)) && idle(c));
        assertEquals("收款账户信息", shown(c, R.id.tip));
        assertEquals("200.00", shown(c, R.id.bal));
        // the collection account's only card is still pending, so recharge and withdraw must go
        assertEquals(View.GONE, c.findViewById(R.id.ll_operation).getVisibility());
        assertEquals("绑定提现银行卡", shown(c, R.id.btn_open));

        // Turning the device rebuilds the screen in the running app, which is not restarted
        c.recreate();
        settle();
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void opensThePaymentAccountWithSmsCodeAndPasswordThenTheCollectionAccount() {
        // With the fund record removed and no payment password, neither account exists and the
        // open flow starts from its first step.
        funds().remove(fund());
        account().put("pay_passwd", "");
        CapitalActivity c = capital();
        assertEquals("您未开通付款账户", shown(c, R.id.openTip));
        click(c, R.id.btn_open);
        OpenActivity o = next(c, OpenActivity.class);
        assertEquals("310101199001011234", shown(o, R.id.code));
        click(o, R.id.getcode);
        waitFor(() -> ("验证码已发送至" + MOBILE).equals(toast()));
        type(o, R.id.capitalcode, server.lastSms(MOBILE));
        type(o, R.id.capitalpwd, "abc123");
        click(o, R.id.deliver);
        dialog("开户成功");
        back(c, o);
        // The account number is assigned by the server, so it is read from the store.
        String no = fund().getJSONArray("accounts").getJSONObject(0).getString("user_fundaccno");
        waitFor(() -> no.equals(shown(c, R.id.payAccount)));
        assertEquals("0.00", shown(c, R.id.bal));

        calm(c);
        click(c, R.id.ll_change);
        waitFor(() -> "您未开通收款账户".equals(shown(c, R.id.openTip)));
        click(c, R.id.btn_open);
        // The collection account is opened with the password set a moment ago.
        fundPassword(c, "abc123");
        waitFor(() -> "收款账户成功开通".equals(toast()));
    }

    @Test
    public void bindsAnExistingProviderAccountWhenTheServerSaysOneExists() {
        funds().remove(fund());
        // Giving the first seeded provider account the user's mobile makes the server report it as
        // existing. The submit button then becomes 绑定, and the toast names that account.
        JSONObject sp = server.store.seed.getJSONArray("sinopay").getJSONObject(0);
        sp.put("mobile", MOBILE);
        CapitalActivity c = capital();
        click(c, R.id.btn_open);
        OpenActivity o = next(c, OpenActivity.class);
        click(o, R.id.getcode);
        waitFor(() -> server.lastSms(MOBILE) != null);
        type(o, R.id.capitalcode, server.lastSms(MOBILE));
        type(o, R.id.capitalpwd, "abc123");
        click(o, R.id.deliver);
        waitFor(() -> "绑定".equals(shown(o, R.id.deliver)));
        assertTrue(toast().contains("sp13900000009"));

        type(o, R.id.capitalpwd, "abc999");
        click(o, R.id.deliver);
        waitFor(() -> "密码错误".equals(toast()));
        type(o, R.id.capitalpwd, "abc123");
        click(o, R.id.deliver);
        dialog("绑定成功");
        back(c, o);
        // A successful bind sets the provider account's owner to the signed-in user.
        assertEquals("shipper01", sp.getString("owner"));
        String no = fund().getJSONArray("accounts").getJSONObject(0).getString("user_fundaccno");
        waitFor(() -> no.equals(shown(c, R.id.payAccount)));
    }

    @Test
    public void opensTheCollectionAccountAfterTheFundPassword() {
        // The password contains &, + and #, which must work as typed in the popup.
        fund().getJSONArray("accounts").remove(acc(COLL));
        account().put("pay_passwd", "ab&12+#");
        CapitalActivity c = capital();
        click(c, R.id.ll_change);
        // the switch used to be refused ("请先绑定提现银行卡"), so the account could not be opened
        waitFor(() -> "您未开通收款账户".equals(shown(c, R.id.openTip)));
        assertEquals("立即开通", shown(c, R.id.btn_open));
        click(c, R.id.btn_open);
        fundPassword(c, "ab&12+#");
        waitFor(() -> "收款账户成功开通".equals(toast()));
        // The new collection account is stored at index 1, after the payment account at index 0.
        JSONObject coll = fund().getJSONArray("accounts").getJSONObject(1);
        waitFor(() -> coll.getString("user_fundaccno").equals(shown(c, R.id.payAccount)));
        assertEquals("收款账户:", shown(c, R.id.accountTip));
    }

    @Test
    public void rechargeBindsAQuickCardOnTheProviderPageThenConfirmsWithSms() throws Exception {
        CapitalActivity c = capital();
        assertEquals(View.GONE, c.findViewById(R.id.ll_recharge).getVisibility());
        click(c, R.id.recharge);
        RechargeAty r = next(c, RechargeAty.class);
        assertEquals("绑定充值快捷银行卡", shown(r, R.id.tv_title));
        String url = shadowOf((WebView) r.findViewById(R.id.bindWebView)).getLastLoadedUrl();
        // The URL's base is replaced by the stub server's local port, so the request reaches the
        // stub.
        try (InputStream in = new URL(url.replace("https://app.shipper.example", "http://127.0.0.1:" + server.port())).openStream()) {
            in.readAllBytes(); // the WebView's load of the provider's page, which binds the card
        }
        click(r, R.id.ll_base_back);
        // Closing the page hands its result back, and the fund centre reloads with the quick card
        // shown.
        back(c, r);
        waitFor(() -> c.findViewById(R.id.ll_recharge).getVisibility() == View.VISIBLE);
        assertEquals("6222021001123456789", shown(c, R.id.cardNum));

        // With a quick card bound, recharge opens the amount form instead of the bind page.
        click(c, R.id.recharge);
        CashoutActivity w = next(c, CashoutActivity.class);
        type(w, R.id.b_price, "100");
        click(w, R.id.btnCode);
        fundPassword(w);
        waitFor(() -> ("验证码已发送至" + MOBILE).equals(toast()));
        type(w, R.id.cashoutcode, server.lastSms(MOBILE));
        click(w, R.id.deliver);
        dialog("充值申请完成");
        back(c, w);
        // 1000.00 plus the recharge of 100 gives 1100.00.
        waitFor(() -> "1100.00".equals(shown(c, R.id.bal)));
    }

    @Test
    public void withdrawsWithFeeWholeBalanceAndThePaymentPassword() {
        CapitalActivity c = capital();
        click(c, R.id.cashout);
        CashoutActivity w = next(c, CashoutActivity.class);
        assertEquals("622202*********6789", shown(w, R.id.card));
        type(w, R.id.b_price, "."); // this first keystroke of ".5" used to crash
        type(w, R.id.b_price, "100");
        // For 100, the fee shown is 2.00 and the amount received 98.0.
        waitFor(() -> "98.0".equals(shown(w, R.id.a_price)));
        assertEquals("2.00", shown(w, R.id.b_charge));
        click(w, R.id.allcashout);
        // Withdrawing everything fills in the withdrawable balance, 800.00, not the total of
        // 1000.00; 900 is above it.
        assertEquals("800.00", shown(w, R.id.b_price));
        type(w, R.id.b_price, "900");
        assertEquals("*金额超过可提金额", shown(w, R.id.balanceTip));

        type(w, R.id.b_price, "100");
        type(w, R.id.capitalpwd, "654321");
        click(w, R.id.deliver);
        // The fund password popup is answered first; then the payment password 654321 is refused.
        fundPassword(w);
        waitFor(() -> "支付密码错误".equals(toast()));
        type(w, R.id.capitalpwd, PASSWORD);
        click(w, R.id.deliver);
        dialog("提现申请完成");
        back(c, w);
        // Both balances drop by 100: 1000.00 to 900.00 and 800.00 to 700.00.
        waitFor(() -> "900.00".equals(shown(c, R.id.bal)));
        assertEquals("700.00", shown(c, R.id.bal_refund));
    }

    @Test
    public void bankPickerSearchesLoadsMoreAndANewSearchDropsTheOldChoice() {
        OpenBankAty b = bankPicker();
        type(b, R.id.search, "工商 上海");
        click(b, R.id.btn_search);
        PullToRefreshListView list = b.findViewById(R.id.putoList);
        // The first page has 5 rows. A pull-up refused with a server error keeps 5, the next adds
        // 1 to make 6, and a third shows the end label.
        waitFor(() -> rows(b) == 5);
        refusedPullUp(list, "{\"exp\":\"系统繁忙\"}", "系统繁忙");
        pullUp(list);
        waitFor(() -> rows(b) == 6);
        pullUp(list);
        assertEquals("已经到底了", endLabel(list));
        choose(b, 5);
        type(b, R.id.search, "招商");
        click(b, R.id.btn_search);
        waitFor(() -> rows(b) == 1);
        // The new search drops the choice made in the old list, so nothing is returned until a row
        // of the new list is chosen.
        click(b, R.id.deliver); // returned row 5 of the old list (IndexOutOfBoundsException here)
        assertEquals("请输入银行名称及开户行（空格分隔）", toast());
        choose(b, 0);
        click(b, R.id.deliver);
        assertEquals("招商银行上海分行营业部",
                ((com.beldalia.logistics.owner.bean.Net) shadowOf(b).getResultIntent().getSerializableExtra("result")).getCompany());
    }

    // ---------------------------------------------------------------- shared steps

    /** Signs in and opens 资金中心 from the 我的 tab, waiting until the account is shown. */
    static CapitalActivity capital() {
        MainActivity main = signIn();
        click(main, R.id.tab_four);
        waitFor(() -> main.findViewById(R.id.ll_capital) != null);
        click(main, R.id.ll_capital);
        CapitalActivity c = next(main, CapitalActivity.class);
        // Loading is done when the progress view is gone and either the open panel shows (no
        // account) or an account number is filled in.
        waitFor(() -> idle(c) && (c.findViewById(R.id.ll_open).getVisibility() == View.VISIBLE
                || !shown(c, R.id.payAccount).isEmpty()));
        settle();
        return c;
    }

    /** From the collection account's 绑定提现银行卡 (its only card is pending) to the bank picker. */
    OpenBankAty bankPicker() {
        BindCardAty bind = bindCard(capital());
        click(bind, R.id.open_bank);
        return next(bind, OpenBankAty.class);
    }

    static BindCardAty bindCard(CapitalActivity c) {
        click(c, R.id.ll_change);
        // The switch is complete once the collection number shows. calm then waits out the loading
        // that would swallow the click.
        waitFor(() -> COLL.equals(shown(c, R.id.payAccount)));
        calm(c);
        click(c, R.id.btn_open);
        return next(c, BindCardAty.class);
    }

    /** Waits until the screen's requests are answered (clicks are ignored while it loads). */
    static void calm(Activity a) {
        waitFor(() -> idle(a));
        settle();
    }

    static boolean idle(Activity a) {
        // The screen counts as loading while its progress view is visible.
        return a.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
    }

    static String shown(Activity a, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the fund password popup that a login_token_error opened; the refused action is repeated. */
    static void fundPassword(Activity a) {
        fundPassword(a, PASSWORD);
    }

    static void fundPassword(Activity a, String password) {
        // Waits for the popup, types the password, submits and waits until the popup closes.
        PopupWindow p = field(a, "pwdPopup");
        waitFor(p::isShowing);
        ((TextView) p.getContentView().findViewById(R.id.popup_pwd)).setText(password);
        click(p.getContentView(), R.id.popup_put);
        waitFor(() -> !p.isShowing());
    }

    /** Waits for the dialog with this message and presses its positive button. */
    static void dialog(String message) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest alert dialog is looked at, and it must be showing with exactly this
            // message.
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Hands the result the child finished with back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        // The child's start intent, result code and result data reach the parent's result
        // handling.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Pulls the list up as a finger does: it shows itself refreshing until the screen ends the pull. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView list) {
        PullToRefreshBase.OnRefreshListener2<ListView> l = field(list, "mOnRefreshListener2");
        // setRefreshing(false) puts the list into its refreshing state without scrolling. The
        // listener is then called as a real pull would call it.
        list.setRefreshing(false);
        l.onPullUpToRefresh(list);
    }

    static String endLabel(PullToRefreshListView list) {
        // Reads the footer's refreshing label, where the end-of-list text is shown.
        return field(field(list, "mFooterLayout"), "mRefreshingLabel").toString();
    }

    /** Rows in the screen's adapter field. */
    static int rows(Activity a) {
        return ((Adapter) field(a, "adapter")).getCount();
    }

    /** Taps a row of the screen's adapter (the row's own content view). */
    static void choose(Activity a, int row) {
        ((Adapter) field(a, "adapter")).getView(row, null, null).findViewById(R.id.content).performClick();
    }

    JSONArray funds() {
        // The seeded fund records of all users, so removing one removes every account of that
        // user.
        return server.store.seed.getJSONArray("funds");
    }
}
