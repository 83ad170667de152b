/*
 * Launches the app from scratch, waits for the splash activity's privacy popup and agrees. It then
 * checks that the popup closes, the login screen starts and the splash finishes, and prints the
 * screen reached with its login button label.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import com.beldalia.logistics.owner.activity.LoginActivity;
import com.beldalia.logistics.owner.activity.SplashActivity;

import org.junit.Test;

/** Starts the app from its launcher activity: the privacy popup, agree, the login screen. */
public class StartTest extends AppTest {

    @Test
    public void firstStartAgreesAndReachesLogin() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        PopupWindow privacy = field(splash, "privacyPopup");
        waitFor(privacy::isShowing);

        click(privacy.getContentView(), R.id.btn_agree);
        assertFalse(privacy.isShowing());
        LoginActivity login = next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        System.out.println("Screen reached: " + login.getClass().getSimpleName()
                + " (" + text(login.getWindow().getDecorView(), R.id.btn_login) + ")");
    }
}
