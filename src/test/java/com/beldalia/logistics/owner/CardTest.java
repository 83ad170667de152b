/*
 * Robolectric tests of the withdrawal-card screens, run against the stub server. Each test changes
 * the seeded fund record where it needs to, then opens the fund centre through the shared steps in
 * FundTest. It drives the bind, verify or unbind flow and checks both the screen and the server's
 * store. Password popups and dialogs are answered with FundTest's helpers. SMS codes come from
 * server.lastSms, so the tests never depend on a fixed code. Store edits are made before
 * capital(), so the screen loads the changed data.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.FundTest.COLL;
import static com.beldalia.logistics.owner.FundTest.back;
import static com.beldalia.logistics.owner.FundTest.bindCard;
import static com.beldalia.logistics.owner.FundTest.calm;
import static com.beldalia.logistics.owner.FundTest.capital;
import static com.beldalia.logistics.owner.FundTest.choose;
import static com.beldalia.logistics.owner.FundTest.dialog;
import static com.beldalia.logistics.owner.FundTest.fundPassword;
import static com.beldalia.logistics.owner.FundTest.rows;
import static com.beldalia.logistics.owner.FundTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.BindCardAty;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.OpenBankAty;
import com.beldalia.logistics.owner.activity.RechargeAty;
import com.beldalia.logistics.stub.Store;

import org.junit.Test;

/** Withdrawal cards: binding as a person or a company, pending binds, unbinding, the agreements. */
public class CardTest extends AppTest {

    @Test
    public void personBindsAWithdrawalCardWithAnSmsCode() {
        CapitalActivity c = capital();
        // bindCard switches the fund centre to the collection account and opens its bind form.
        BindCardAty b = bindCard(c);
        assertEquals("绑定提现银行卡", shown(b, R.id.tv_title));
        assertEquals("张伟", shown(b, R.id.bind_name));
        // The branch chosen in the picker is what the fund centre shows once the bind succeeds.
        pickBank(b, "招商", 0);
        type(b, R.id.cardNum, "6225880212345678");
        type(b, R.id.et_mobile, MOBILE);
        click(b, R.id.get_code);
        // Asking for the code first opens the fund password popup, and the request is repeated
        // after it; that is why the success toast is awaited only after the password.
        fundPassword(b);
        waitFor(() -> "发送短信成功".equals(toast()));
        click(b, R.id.btn_open);
        // This is checked without waiting, so the agreement box is enforced on the screen before
        // any request is sent.
        assertEquals("请阅读服务协议并选中", toast());
        ((CheckBox) b.findViewById(R.id.cb_privacy)).setChecked(true);
        // The code typed here is always wrong: "111111" if the real code happens to be "000000",
        // otherwise "000000".
        type(b, R.id.bind_code, "000000".equals(server.lastSms(MOBILE)) ? "111111" : "000000");
        click(b, R.id.btn_open);
        waitFor(() -> "验证码错误".equals(toast()));
        type(b, R.id.bind_code, server.lastSms(MOBILE));
        click(b, R.id.btn_open);
        dialog("绑定银行卡成功");
        back(c, b);
        // The bind panel must be visible and the progress view gone before its text is read.
        waitFor(() -> c.findViewById(R.id.ll_bind_infor).getVisibility() == View.VISIBLE && FundTest.idle(c));
        assertEquals("招商银行上海分行营业部", shown(c, R.id.bankName));
        // State "1" in the store marks the card as bound, not pending.
        assertEquals("1", card(COLL).getString("state"));
    }

    @Test
    public void companySubmitsThenPostponesOrVerifiesTheMicroDeposit() {
        // Type "B" makes the form a company form. Removing the seeded collection card lets a fresh
        // bind be submitted; both are done before the screen loads.
        fund().put("type", "B");
        fund().getJSONArray("binds").remove(card(COLL));
        CapitalActivity c = capital();
        BindCardAty b = bindCard(c);
        assertEquals("企业名称:", shown(b, R.id.nameTip));
        type(b, R.id.legalName, "张伟");
        type(b, R.id.legalNo, "310101199001011234");
        pickBank(b, "工商 静安", 0);
        type(b, R.id.cardNum, "6222021009876543210");
        type(b, R.id.et_mobile, MOBILE);
        ((CheckBox) b.findViewById(R.id.cb_privacy)).setChecked(true);
        click(b, R.id.btn_open);
        // The submission first asks for the fund password, then opens the deposit verification
        // screen.
        fundPassword(b);
        BindCardAty v = next(b, BindCardAty.class);
        assertEquals("鉴权金额", shown(v, R.id.tv_title));
        assertEquals("张伟", shown(v, R.id.cname)); // the holder, where the bank name once showed
        assertEquals("6222021009876543210", shown(v, R.id.cnum));

        // Leaving with the back button keeps the bind pending and starts the fund centre. The test
        // goes on typing on the same verification screen.
        click(v, R.id.btn_back);
        dialog("可在\"资金中心-现金账户\"中继续鉴权");
        next(v, CapitalActivity.class);
        type(v, R.id.et_code, server.lastSms(MOBILE));
        type(v, R.id.amount, "1.00");
        click(v, R.id.btn_comfirm);
        waitFor(() -> "鉴权金额错误".equals(toast()));
        // The right amount is read back from the card the server stored, so the test works
        // whatever amount was deposited.
        type(v, R.id.amount, card(COLL).getString("amt"));
        click(v, R.id.btn_comfirm);
        dialog("鉴权金额成功");
        next(v, CapitalActivity.class);
        assertEquals("1", card(COLL).getString("state"));
    }

    @Test
    public void aPendingBindIsResumedAndCancelled() {
        // The seeded collection card stays pending here, so the unbind button offers to resume
        // verification.
        fund().put("type", "B");
        CapitalActivity c = capital();
        click(c, R.id.ll_change);
        waitFor(() -> "继续鉴权".equals(shown(c, R.id.unbind)));
        // Clicks made while the screen still loads are ignored.
        calm(c);
        click(c, R.id.unbind);
        BindCardAty r = next(c, BindCardAty.class);
        assertEquals("6225880212345678", shown(r, R.id.cnum));
        assertEquals("取消", shown(r, R.id.btn_back));
        click(r, R.id.btn_back);
        // Cancelling needs the confirm dialog and then the fund password before the server removes
        // the card.
        dialog("如取消,24小时内不能再绑定提现银行卡，确认取消鉴权?");
        fundPassword(r);
        waitFor(() -> "取消成功".equals(toast()));
        back(c, r);
        waitFor(() -> c.findViewById(R.id.ll_bind_infor).getVisibility() == View.GONE);
        assertNull(card(COLL));
    }

    @Test
    public void unbindsTheQuickCardAndTheWithdrawalCardAfterTheFundPassword() {
        // A bound quick card with status '1' makes the recharge panel of the payment account show.
        fund().getJSONArray("quick").add(JSONObject.parseObject(
                "{id:'781',status:'1',accNo1:'6222021001123456789',plantBankName:'中国工商银行'}"));
        CapitalActivity c = capital();
        waitFor(() -> c.findViewById(R.id.ll_recharge).getVisibility() == View.VISIBLE);
        click(c, R.id.unbindcard);
        dialog("确定解除绑定吗?");
        PopupWindow p = field(c, "pwdPopup");
        waitFor(p::isShowing);
        ((TextView) p.getContentView().findViewById(R.id.popup_pwd)).setText("000000");
        click(p.getContentView(), R.id.popup_put);
        waitFor(() -> "支付密码错误".equals(toast()));
        assertTrue(p.isShowing());
        fundPassword(c);
        waitFor(() -> fund().getJSONArray("quick").isEmpty());
        waitFor(() -> c.findViewById(R.id.ll_recharge).getVisibility() == View.GONE);
        calm(c);

        // This unbinds the withdrawal card of the payment account, which is still selected.
        // Afterwards the bind button replaces the recharge and withdraw operations.
        click(c, R.id.unbind);
        dialog("确定解除绑定吗?");
        waitFor(() -> c.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        assertEquals("绑定提现银行卡", shown(c, R.id.btn_open));
        assertEquals(View.GONE, c.findViewById(R.id.ll_operation).getVisibility());
        assertNull(card(FundTest.PAY));
    }

    @Test
    public void theTwoAgreementLinksOpenTheirPages() {
        BindCardAty b = bindCard(capital());
        TextView privacy = b.findViewById(R.id.tv_privacy);
        // Span 0 opens the service agreement and span 1 the FAQ page; each is checked by the query
        // at the end of the loaded URL.
        ClickableSpan[] spans = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        spans[0].onClick(privacy);
        RechargeAty r = next(b, RechargeAty.class);
        assertEquals("服务协议", shown(r, R.id.tv_title));
        assertTrue(shadowOf((WebView) r.findViewById(R.id.bindWebView)).getLastLoadedUrl().endsWith("f=cDealOne"));
        spans[1].onClick(privacy);
        r = next(b, RechargeAty.class);
        assertTrue(shadowOf((WebView) r.findViewById(R.id.bindWebView)).getLastLoadedUrl().endsWith("f=get_faq_jzb"));
    }

    /** 开户行: from the bind form through the bank search, one row chosen and returned. */
    private static void pickBank(BindCardAty b, String query, int row) {
        // Runs the picker search and waits until the wanted row exists before tapping it. The bind
        // form must then show the first word of the query: "工商 静安" has to show "工商".
        click(b, R.id.open_bank);
        OpenBankAty o = next(b, OpenBankAty.class);
        type(o, R.id.search, query);
        click(o, R.id.btn_search);
        waitFor(() -> rows(o) > row);
        choose(o, row);
        click(o, R.id.deliver);
        back(b, o);
        assertTrue(shown(b, R.id.open_bank).contains(query.split(" ")[0]));
    }

    /** The withdrawal card on the account, or null. */
    private JSONObject card(String no) {
        // Store.find gives null when no bind has that account number, as the cancel and unbind
        // tests assert.
        JSONArray binds = fund().getJSONArray("binds");
        return Store.find(binds, "user_fundaccno", no);
    }
}
