/*
 * Drives the signed-in main screen and the account settings through their views, against the
 * server the base class starts. Each test checks what the app shows and what the server's store
 * holds afterward. Every test begins with signIn, and the account tests reach AccountActivity
 * through the menu tab via toAccount. Server replies are handled off the UI thread, so checks that
 * depend on them run inside waitFor. Local input refusals are asserted right after the click.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.beldalia.logistics.owner.activity.AboutUsAty;
import com.beldalia.logistics.owner.activity.AccountActivity;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.ComplaintActivity;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.DriverActivity;
import com.beldalia.logistics.owner.activity.GuideActivity;
import com.beldalia.logistics.owner.activity.LoginActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.activity.OrganManageActivity;
import com.beldalia.logistics.owner.activity.PayforActivity;
import com.beldalia.logistics.owner.utils.CodeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** After login: the main screen's tabs, the menu tab and the account settings. */
public class AccountTest extends AppTest {

    @Test
    public void mainTabsSwitchAndBackTwiceLeaves() {
        MainActivity main = signIn();
        // The same three fragment objects are read once and checked after each click. Switching
        // hides the previous fragment and shows the chosen one, and none is removed.
        Fragment home = field(main, "homeFragment"), company = field(main, "companyFragment"), guide = field(main, "guideFragment");
        click(main, R.id.tab_two);
        // settle runs the pending fragment transactions on the main looper before the hidden
        // states are read.
        settle();
        assertTrue(company.isAdded() && !company.isHidden() && home.isHidden());
        click(main, R.id.tab_four);
        settle();
        assertTrue(guide.isAdded() && !guide.isHidden() && company.isHidden());
        click(main, R.id.tab_one);
        settle();
        assertTrue(!home.isHidden() && guide.isHidden());

        // Clearing the recorded starts lets the null check below see only what the first back
        // press started.
        shadowOf(main).clearNextStartedActivities();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The second press, sent at once, starts the home launcher (ACTION_MAIN with
        // CATEGORY_HOME) instead of recording nothing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void menuShowsTheAccountAndEachEntryOpensItsScreen() {
        MainActivity main = signIn();
        // without a cached profile the menu reads it from the server
        ShipperApplication.setInfor(null);
        // Status "0" in the stored profile is the value the menu has to show as 审核中.
        server.store.accountByLogin(ACCOUNT).getJSONObject("profile").put("status", "0");
        View menu = menu(main);
        // The name only appears once the server's reply is handled, so the test waits on it before
        // reading the other fields.
        waitFor(() -> "张伟".equals(text(menu, R.id.name)));
        assertEquals("账号: " + ACCOUNT, text(menu, R.id.account));
        assertEquals("审核中", text(menu, R.id.status));

        // entries and screens are parallel arrays: the i-th entry must start the i-th class. Keep
        // both in the same order when adding an entry.
        int[] entries = {R.id.ll_account, R.id.ll_organ, R.id.ll_driver, R.id.ll_delivery, R.id.ll_myfor,
                R.id.ll_capital, R.id.ll_payfor, R.id.ll_complain, R.id.ll_guide, R.id.ll_about};
        Class<?>[] screens = {AccountActivity.class, OrganManageActivity.class, DriverActivity.class,
                DeliveryActivity.class, MyInforActivity.class, CapitalActivity.class, PayforActivity.class,
                ComplaintActivity.class, GuideActivity.class, AboutUsAty.class};
        shadowOf(main).clearNextStartedActivities();
        // Started intents are only recorded, not run, so main stays in front and the next entry
        // can be clicked. getNextStartedActivity removes the intent it returns, so each iteration
        // sees its own intent.
        for (int i = 0; i < entries.length; i++) {
            click(menu, entries[i]);
            Intent it = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            // Only the organisation entry is checked for an extra: "from" must be "net".
            if (entries[i] == R.id.ll_organ) {
                assertEquals("net", it.getStringExtra("from"));
            }
        }
    }

    @Test
    public void changeTheLoginPasswordWithAnSmsCode() {
        AccountActivity account = toAccount();
        assertEquals(MOBILE, text(account.getWindow().getDecorView(), R.id.phone));
        click(account, R.id.btnCode);
        waitFor(() -> "验证码已发送".equals(toast()));
        Button code = account.findViewById(R.id.btnCode);
        waitFor(() -> code.getText().toString().startsWith("重新发送("));
        // The token is read before the change so the test can then check that the server dropped
        // this session.
        String token = ShipperApplication.getToken();

        // lastSms returns the code the server recorded for this mobile, so the test types the code
        // that was really sent.
        type(account, R.id.modifyCode, server.lastSms(MOBILE));
        type(account, R.id.capitalpwd, "newpass88");
        click(account, R.id.commit);
        // A successful change ends the session and leads to LoginActivity. Afterward the saved
        // PASSWORD preference and the login form's password field are both empty.
        LoginActivity login = next(account, LoginActivity.class);
        assertEquals("修改密码成功", toast());
        assertEquals("newpass88", server.store.accountByLogin(ACCOUNT).getString("passwd"));
        assertFalse(server.store.sessions.containsKey(token));
        assertEquals("", SignInTest.pref("PASSWORD"));
        assertEquals("", text(login.getWindow().getDecorView(), R.id.passOrCode));
    }

    @Test
    public void changeTheBoundMobileWithCaptchaAndSmsCode() {
        AccountActivity account = toAccount();
        // rb_third switches the screen to the change-mobile panel.
        click(account, R.id.rb_third);
        assertTrue(account.findViewById(R.id.changePhone).isShown());
        assertEquals(MOBILE, text(account.getWindow().getDecorView(), R.id.bindPhone));
        type(account, R.id.newMobile, "13800000077");
        click(account, R.id.btn_code);
        waitFor(() -> "验证码已发送,请查收短信".equals(toast()));

        // CodeUtils' current code is the picture captcha the screen drew, so typing it passes that
        // check.
        type(account, R.id.picCode, CodeUtils.getInstance().getCode());
        type(account, R.id.code, server.lastSms("13800000077"));
        click(account, R.id.submit);
        // Success finishes the activity. The new mobile is then in both the server's record and
        // the app's cached profile.
        waitFor(account::isFinishing);
        assertEquals("更新手机号成功", toast());
        assertEquals("13800000077", server.store.accountByLogin(ACCOUNT).getString("mobile"));
        assertEquals("13800000077", ShipperApplication.getInfor().getMobile());
    }

    @Test
    public void logOutLeadsToTheLoginScreenWithoutTheSession() {
        AccountActivity account = toAccount();
        String token = ShipperApplication.getToken();
        click(account, R.id.tv_right);
        // The right title button opens a confirm dialog whose positive button reads 确定; clicking
        // it carries out the logout.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The login intent is only recorded after the server replies, so waitNext polls for it.
        Intent next = waitNext(account);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the signed-in screens from the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("登出成功", toast());
        assertFalse(server.store.sessions.containsKey(token));
        assertNull(ShipperApplication.getToken());
        assertNull(ShipperApplication.getInfor());
        assertEquals("", SignInTest.pref("PASSWORD"));
        // The saved password is cleared, while the saved account name stays.
        assertEquals(ACCOUNT, SignInTest.pref("ACCOUNT"));
    }

    @Test
    public void accountSettingsRefusalsToast() {
        AccountActivity account = toAccount();
        // Checks stop at the first failure, in this order: empty code, password format ("abc" is
        // refused), then the server's code check. "123456" reaches the server and is refused
        // there.
        click(account, R.id.commit);
        assertEquals("请输入验证码", toast());
        type(account, R.id.modifyCode, "123456");
        type(account, R.id.capitalpwd, "abc");
        click(account, R.id.commit);
        assertEquals("请输入8-16位字母数字组合的密码", toast());
        type(account, R.id.capitalpwd, "newpass88");
        click(account, R.id.commit);
        waitFor(() -> "验证码错误".equals(toast()));
        // PASSWORD is the seeded password, so the refused change left the store as it was.
        assertEquals(PASSWORD, server.store.accountByLogin(ACCOUNT).getString("passwd"));

        click(account, R.id.rb_third);
        // A seven-digit number is refused at once, with no request.
        type(account, R.id.newMobile, "1380000");
        click(account, R.id.submit);
        assertEquals("请输入正确的手机号码", toast());
        type(account, R.id.newMobile, "13800000202");
        // The server refuses to send a code to this number as already bound.
        click(account, R.id.btn_code);
        waitFor(() -> "该手机号已被绑定".equals(toast()));
        // A wrong picture code stops submission locally. The activity stays open and the stored
        // mobile is unchanged.
        type(account, R.id.picCode, "0000");
        click(account, R.id.submit);
        assertEquals("图形验证码不正确", toast());
        assertFalse(account.isFinishing());
        assertEquals(MOBILE, server.store.accountByLogin(ACCOUNT).getString("mobile"));
    }

    private static View menu(MainActivity main) {
        // tab_four shows the fragment whose view holds the menu entries; settle lets it attach
        // before getView is read.
        click(main, R.id.tab_four);
        settle();
        return ((Fragment) field(main, "guideFragment")).getView();
    }

    private static AccountActivity toAccount() {
        MainActivity main = signIn();
        View menu = menu(main);
        // Earlier recorded starts are cleared so that next finds the intent the account entry
        // started.
        shadowOf(main).clearNextStartedActivities();
        click(menu, R.id.ll_account);
        return next(main, AccountActivity.class);
    }

    /**
     * Unlike next, this returns the intent without starting it, so its flags can be checked. The
     * one-element array carries the value out of the lambda.
     */
    private static Intent waitNext(Activity from) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }
}
