/*
 * Covers the first-run and sign-in paths that start from the launcher. The privacy choice and the
 * login account and password persist in ShipperApplication preferences, and a later launch reads
 * them to skip the popup or to log in automatically. The stub server's store holds accounts,
 * sessions and sent SMS codes; tests read it to check results and change it mid-test to force
 * refusals. Helpers reach the login and register screens by agreeing to the popup, and
 * fillRegister sets all five register fields so each check sees exactly the value a test chooses.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldalia.logistics.owner.activity.JoinActivity;
import com.beldalia.logistics.owner.activity.LoginActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.PrivacyAty;
import com.beldalia.logistics.owner.activity.RegisterActivity;
import com.beldalia.logistics.owner.adapter.ListAdapter;
import com.beldalia.logistics.owner.utils.CodeUtils;
import com.beldalia.logistics.stub.ShipperServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Comparator;

/** The sign-in jobs from the launcher: privacy consent, login, automatic login, registration, joining a network. */
public class SignInTest extends AppTest {

    @Test
    public void agreeingIsSavedSoTheNextStartSkipsThePopup() {
        // Agreeing in the popup of a fresh launch must store "agree" under PRIVACY.
        click(popup(launch()).getContentView(), R.id.btn_agree);
        assertEquals("agree", pref("PRIVACY"));

        // A second launch goes straight on to LoginActivity, and its popup is never shown.
        Activity splash = launch();
        next(splash, LoginActivity.class);
        assertFalse(popup(splash).isShowing());
    }

    @Test
    public void declineThenViewAgainOrExit() {
        Activity splash = launch();
        PopupWindow privacy = shownPopup(splash);
        // Declining hides the popup and raises an alert whose positive button is checked by its
        // label and shows the popup again.
        click(privacy.getContentView(), R.id.disagree);
        assertFalse(privacy.isShowing());
        dialogButton(DialogInterface.BUTTON_POSITIVE, "再次查看");
        assertTrue(privacy.isShowing());

        click(privacy.getContentView(), R.id.disagree);
        // The negative button finishes the splash without starting anything, and PRIVACY stays at
        // pref's default "".
        dialogButton(DialogInterface.BUTTON_NEGATIVE, "退出应用");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", pref("PRIVACY"));
    }

    @Test
    public void popupLinksOpenTheAgreementAndThePolicy() {
        Activity splash = launch();
        TextView content = shownPopup(splash).getContentView().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise any order, so the links are sorted by start offset: the first
        // covers the user agreement text and the second the privacy policy.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Each link opens its own PrivacyAty that shows only one section: the agreement view is
        // shown and the privacy view hidden, and the policy page is the reverse.
        links[0].onClick(content);
        PrivacyAty agreement = next(splash, PrivacyAty.class);
        assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(agreement.findViewById(R.id.agreement).isShown());
        assertFalse(agreement.findViewById(R.id.privacy).isShown());

        links[1].onClick(content);
        PrivacyAty policy = next(splash, PrivacyAty.class);
        assertEquals("隐私政策", text(policy.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(policy.findViewById(R.id.privacy).isShown());
    }

    @Test
    public void passwordLoginIsSavedAndTheNextStartLogsInAutomatically() {
        signIn();
        assertEquals(ACCOUNT, pref("ACCOUNT"));
        assertEquals(PASSWORD, pref("PASSWORD"));
        // clearSession drops the in-memory login while the saved preferences stay, so the next
        // launch logs in from them. The server's session map then ties the new token to the
        // account.
        clearSession();

        Activity splash = launch();
        next(splash, MainActivity.class);
        assertEquals(ACCOUNT, ShipperApplication.getLogin());
        assertEquals(ACCOUNT, server.store.sessions.get(ShipperApplication.getToken()));
    }

    @Test
    public void savedAccountThatTheServerRefusesLeadsToTheLoginScreen() {
        signIn();
        // Changing the password on the server after the login was saved makes the automatic login
        // fail. The app then falls back to the login screen with the account filled in.
        server.store.accountByLogin(ACCOUNT).put("passwd", "changed99");

        Activity splash = launch();
        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals("账号或密码错误", toast());
        assertEquals(ACCOUNT, text(login.getWindow().getDecorView(), R.id.et_account));
    }

    @Test
    public void loginRefusalsToastAndStay() {
        LoginActivity login = toLogin();
        // An empty account is checked locally and toasts at once, so no waitFor is needed here.
        click(login, R.id.btn_login);
        assertEquals("请输入账号", toast());

        type(login, R.id.et_account, ACCOUNT);
        type(login, R.id.passOrCode, "wrong1");
        click(login, R.id.btn_login);
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused password must not be saved.
        assertEquals("", pref("PASSWORD"));
        // A page from a proxy in place of the server's reply is told as a failed connection
        type(login, R.id.passOrCode, PASSWORD);
        // answerNext makes the stub reply once with an HTML page. The progress view must be hidden
        // again after the failure.
        answerNext("<html><body>502 Bad Gateway</body></html>");
        click(login, R.id.btn_login);
        waitFor(() -> "网络连接失败".equals(toast()));
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());

        // tv_login switches to phone and SMS mode. An unknown number is refused when the code is
        // requested, and a wrong code is refused at login.
        click(login, R.id.tv_login);
        type(login, R.id.et_phone, "13899999999");
        click(login, R.id.btn_code);
        waitFor(() -> "该手机号未注册".equals(toast()));
        type(login, R.id.et_phone, MOBILE);
        type(login, R.id.et_code, "000000");
        click(login, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        LoginActivity login = toLogin();
        click(login, R.id.tv_login);
        assertFalse(login.findViewById(R.id.ll_account).isShown());
        type(login, R.id.et_phone, MOBILE);
        click(login, R.id.btn_code);
        waitFor(() -> "验证码已发送,请查收短信".equals(toast()));
        Button code = login.findViewById(R.id.btn_code);
        waitFor(() -> code.getText().toString().startsWith("重新发送("));
        // After a send, the code button counts down with the resend label and cannot be clicked.
        assertFalse(code.isClickable());

        // lastSms returns the code that the stub sent to that number.
        type(login, R.id.et_code, server.lastSms(MOBILE));
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertEquals(ACCOUNT, ShipperApplication.getLogin());
        // An SMS login stores no password.
        assertEquals("", pref("PASSWORD"));
    }

    @Test
    public void registerThenTheJoinScreen() {
        RegisterActivity reg = toRegister();
        ImageView captcha = reg.findViewById(R.id.register_Code);
        // The bitmap and the code are captured so that tapping the captcha image can be shown to
        // replace both. assertNotSame compares object identity.
        Object before = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        String oldCode = CodeUtils.getInstance().getCode();
        click(reg, R.id.register_Code);
        assertNotSame(before, ((BitmapDrawable) captcha.getDrawable()).getBitmap());
        assertFalse(oldCode.equals(CodeUtils.getInstance().getCode()));

        // picCode takes CodeUtils' current code so the captcha check passes. The SMS field stays
        // empty until a code has been sent.
        fillRegister(reg, "newuser1", "abcd1234", "13800000301", CodeUtils.getInstance().getCode(), "");
        click(reg, R.id.btnCode);
        waitFor(() -> "发送短信验证码成功".equals(toast()));
        waitFor(() -> text(reg.getWindow().getDecorView(), R.id.btnCode).startsWith("重新发送("));
        type(reg, R.id.code, server.lastSms("13800000301"));
        ((CheckBox) reg.findViewById(R.id.cb_privacy)).setChecked(true);
        click(reg, R.id.register);

        JoinActivity join = next(reg, JoinActivity.class);
        assertEquals("注册成功", toast());
        assertEquals("13800000301", server.store.accountByLogin("newuser1").getString("mobile"));
        assertEquals("newuser1", ShipperApplication.getLogin());
        ListAdapter<?> rows = field(join, "adapter");
        // Registering also logs in newuser1, and the join screen then loads three networks.
        waitFor(() -> rows.getCount() == 3);
    }

    @Test
    public void registerFieldChecksEachToast() {
        RegisterActivity reg = toRegister();
        // Each row holds account, password, mobile, captcha, SMS code and the expected toast, and
        // a null captcha means the current correct code. Each row repairs the previous failing
        // field and breaks the next one, so the toasts come in check order.
        String[][] steps = {
                {"ab", "abcd1234", "13800000301", "", "", "账号需6-16位字母与数字组合"},
                {"newuser1", "abc123", "13800000301", "", "", "密码需8-16位字母与数字组合"},
                {"newuser1", "abcd1234", "1380000030", "", "", "请输入正确的手机号码"},
                {"newuser1", "abcd1234", "13800000301", "0000", "", "请输入正确的图形验证码"},
                {"newuser1", "abcd1234", "13800000301", null, "", "请输入短信验证码"},
                {"newuser1", "abcd1234", "13800000301", null, "123456", "请勾选同意《用户协议》及《隐私政策》"}};
        for (String[] s : steps) {
            fillRegister(reg, s[0], s[1], s[2], s[3] == null ? CodeUtils.getInstance().getCode() : s[3], s[4]);
            click(reg, R.id.register);
            assertEquals(s[5], toast());
        }
        ((CheckBox) reg.findViewById(R.id.cb_privacy)).setChecked(true);
        click(reg, R.id.register);
        waitFor(() -> "验证码错误".equals(toast()));
        // An existing account name is refused at registration and a registered mobile is refused
        // at the code request. Afterwards no newuser1 account exists.
        fillRegister(reg, ACCOUNT, "abcd1234", "13800000301", CodeUtils.getInstance().getCode(), "123456");
        click(reg, R.id.register);
        waitFor(() -> "该账号已存在".equals(toast()));
        type(reg, R.id.mobile, MOBILE);
        click(reg, R.id.btnCode);
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(server.store.accountByLogin("newuser1"));
    }

    @Test
    public void loginWithoutANetworkJoinsOneThenMain() {
        LoginActivity login = toLogin();
        // signin02 belongs to no network, so its login leads to JoinActivity instead of the main
        // screen.
        type(login, R.id.et_account, "signin02");
        type(login, R.id.passOrCode, "abc123");
        click(login, R.id.btn_login);
        JoinActivity join = next(login, JoinActivity.class);
        ListAdapter<?> rows = field(join, "adapter");
        ListView list = join.findViewById(R.id.itemList);
        waitFor(() -> rows.getCount() == 3);
        click(join, R.id.join);
        assertEquals("请选择要加入的物流网络", toast());

        // Tapping a row's content selects it. The search then rebuilds the list to one row, and
        // joining is refused again, so the earlier pick does not carry over.
        rows.getView(0, null, list).findViewById(R.id.content).performClick();
        type(join, R.id.search, "华南");
        click(join, R.id.btn_search);
        assertEquals(1, rows.getCount());
        click(join, R.id.join);
        assertEquals("请选择要加入的物流网络", toast());

        rows.getView(0, null, list).findViewById(R.id.content).performClick();
        click(join, R.id.join);
        next(join, MainActivity.class);
        assertEquals("加入成功", toast());
        // Joining writes network id N2002 into the account's editor field and into app state. The
        // network object itself loads in the background, hence the wait.
        assertEquals("N2002", server.store.accountByLogin("signin02").getString("editor"));
        assertEquals("N2002", ShipperApplication.getEditor());
        waitFor(() -> ShipperApplication.getNet() != null);
        assertEquals("华南物流网络", ShipperApplication.getNet().getName());
    }

    @Test
    public void afterLoginTheProfileCompanyAndCommonListsAreKept() {
        signIn();
        // Login starts several background loads, so the test waits until all eight cached values
        // are non-null before checking their contents.
        waitFor(() -> ShipperApplication.getNet() != null && ShipperApplication.getCommonCompany() != null
                && ShipperApplication.getCommonNet() != null && ShipperApplication.getCommonDriver() != null
                && ShipperApplication.getCommonConsignor() != null && ShipperApplication.getCommonConsignee() != null
                && ShipperApplication.getCommonPick() != null && ShipperApplication.getCommonDelivery() != null);
        assertEquals("张伟", ShipperApplication.getInfor().getName());
        assertEquals(MOBILE, ShipperApplication.getInfor().getMobile());
        assertEquals("华东物流网络", ShipperApplication.getNet().getName());
        assertEquals(2, ShipperApplication.getCommonCompany().size());
        assertEquals("N2001", ShipperApplication.getCommonNet().get(0).getPoster());
        assertEquals("D3001", ShipperApplication.getCommonDriver().get(0).getDriver_poster());
        assertEquals(1, ShipperApplication.getCommonConsignor().size());
        assertEquals(2, ShipperApplication.getCommonConsignee().size());
        assertEquals("南京西路88号", ShipperApplication.getCommonPick().get(0).getAddress());
        assertEquals("解放路66号", ShipperApplication.getCommonDelivery().get(0).getAddress());
        // The insurance list must hold exactly as many entries as the stub's insurers.
        assertEquals(server.store.insurers.size(), ShipperApplication.getLnsuranceList().size());
    }

    /** Fault: readCommonData toasted off the UI thread, so a failed list load said nothing. */
    @Test
    public void aFailedListLoadToasts() throws InterruptedException {
        LoginActivity login = toLogin();
        type(login, R.id.et_account, ACCOUNT);
        type(login, R.id.passOrCode, PASSWORD);
        click(login, R.id.btn_login);
        // the session ends on the server after it logged in, before the app reads the reply
        while (server.store.sessions.isEmpty()) {
            Thread.sleep(10);
        }
        server.store.sessions.clear();
        waitFor(() -> ShipperServer.SESSION_ERROR.equals(toast()));
        assertNull(ShipperApplication.getLnsuranceList());
    }

    /**
     * Reads the activity's privacyPopup field by reflection.
     */
    private static PopupWindow popup(Activity splash) {
        return field(splash, "privacyPopup");
    }

    private static PopupWindow shownPopup(Activity splash) {
        PopupWindow privacy = popup(splash);
        // The popup is shown asynchronously, so this waits until it is visible.
        waitFor(privacy::isShowing);
        return privacy;
    }

    private static void dialogButton(int which, String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // settle lets the click's effects finish before the next assertion.
        settle();
    }

    /**
     * Package-private so that other tests can reuse it.
     */
    static LoginActivity toLogin() {
        Activity splash = launch();
        click(shownPopup(splash).getContentView(), R.id.btn_agree);
        return next(splash, LoginActivity.class);
    }

    private static RegisterActivity toRegister() {
        LoginActivity login = toLogin();
        click(login, R.id.tv_register);
        return next(login, RegisterActivity.class);
    }

    private static void fillRegister(Activity reg, String account, String pwd, String mobile, String picCode, String sms) {
        type(reg, R.id.name, account);
        type(reg, R.id.capitalpwd, pwd);
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.picCode, picCode);
        type(reg, R.id.code, sms);
    }

    static String pref(String key) {
        // The default "" makes a missing key read as empty.
        return ShipperApplication.getPreferenceUtils().getStringParam(key, "");
    }
}
