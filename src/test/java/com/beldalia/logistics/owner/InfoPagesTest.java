/*
 * Opens the guide and about screens from the main screen's fourth tab and checks them. The guide's
 * sections show and hide their text. The about screen checks for updates against the stub server's
 * apk record, dials the service number, and opens three text pages in one activity.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.beldalia.logistics.owner.activity.AboutUsAty;
import com.beldalia.logistics.owner.activity.GuideActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.PrivacyAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guide and the about screen, reached from the menu tab. */
public class InfoPagesTest extends AppTest {

    /**
     * Each section header is clicked three times, and its text views go visible, hidden, visible.
     * So every click toggles them, and they start out not visible.
     */
    @Test
    public void guideSectionsOpenAndFold() {
        GuideActivity guide = menu(GuideActivity.class, R.id.ll_guide);
        assertEquals("指南", text(root(guide), R.id.tv_title));
        // The first id in each row is the header; the rest are the views it toggles. The payment
        // section toggles two.
        int[][] sections = {{R.id.ll_register, R.id.tv_infor}, {R.id.ll_focus, R.id.tv_focus}, {R.id.ll_add, R.id.tv_add},
                {R.id.ll_settle, R.id.tv_settle}, {R.id.ll_pay, R.id.tv_pay, R.id.tv_company_pay}};
        for (int[] section : sections) {
            for (int visibility : new int[]{View.VISIBLE, View.GONE, View.VISIBLE}) {
                click(guide, section[0]);
                for (int i = 1; i < section.length; i++) {
                    assertEquals(visibility, guide.findViewById(section[i]).getVisibility());
                }
            }
        }
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdates() {
        AboutUsAty about = menu(AboutUsAty.class, R.id.ll_about);
        // The label shows the app's own version; with the store at the same version, the update
        // check reports it is current.
        assertEquals("For Android V1.1.1", text(root(about), R.id.tv_number));
        click(about, R.id.ll_update);
        waitFor(() -> "当前已是最新版本".equals(toast()));

        // Raising the store's version makes the same button offer the update, and the positive
        // button opens the new url in a view intent.
        server.store.apk.put("version", "1.2.0");
        server.store.apk.put("url", "http://127.0.0.1:8090/apk/shipper-1.2.0.apk");
        click(about, R.id.ll_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到有新版本", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the click's handler start the browser before the started intent is read.
        settle();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8090/apk/shipper-1.2.0.apk", browser.getDataString());
    }

    @Test
    public void aboutDialsAndOpensThePages() {
        AboutUsAty about = menu(AboutUsAty.class, R.id.ll_about);
        click(about, R.id.ll_tel);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());

        // Each row pairs an entry with the view holding its text; the agreement entry and its text
        // share one id.
        int[][] pages = {{R.id.ll_introduce, R.id.introduce}, {R.id.about_privacy, R.id.privacy}, {R.id.agreement, R.id.agreement}};
        String[] titles = {"关于APP", "隐私政策", "用户协议"};
        String[] words = {"发货中心", "相机权限", "本协议"};
        // All three entries open the same activity, told apart by title and by a word that each
        // text contains.
        for (int i = 0; i < pages.length; i++) {
            click(about, pages[i][0]);
            PrivacyAty page = next(about, PrivacyAty.class);
            assertEquals(titles[i], text(root(page), R.id.tv_title));
            assertEquals(View.VISIBLE, page.findViewById(pages[i][1]).getVisibility());
            assertTrue(text(root(page), pages[i][1]).contains(words[i]));
        }
    }

    /**
     * Signs in and opens the fourth tab, settling so its entries exist before the given one is
     * clicked.
     */
    private <T extends Activity> T menu(Class<T> screen, int entry) {
        MainActivity main = signIn();
        click(main, R.id.tab_four);
        settle();
        click(main, entry);
        return next(main, screen);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
