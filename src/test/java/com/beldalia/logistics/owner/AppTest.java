package com.beldalia.logistics.owner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.LoginActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;

import com.beldalia.logistics.stub.ShipperServer;
import com.beldalia.logistics.stub.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stand-in backend per test JVM sandbox, the app pointed at it through
 * the shipper.server setting, and helpers that drive screens the way the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded shipper account. */
    protected static final String ACCOUNT = "shipper01", PASSWORD = "123456", MOBILE = "13800000001";

    protected ShipperServer server;

    @Before
    public void startServer() {
        clearSession();
        server = ShipperServer.start(0);
        System.setProperty("shipper.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        // Requests still out are answered and handled within the test that sent them, not in the next one
        java.lang.reflect.Field f = ShipperHttpUtil.class.getDeclaredField("okHttpClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        if (client != null) {
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        if (proxy != null) {
            proxy.stop(0);
        }
    }

    private HttpServer proxy;
    private volatile String proxied;

    /**
     * The app's next request is answered with this body, as by a failing server or a proxy's page;
     * the requests after it reach the stand-in again.
     */
    protected void answerNext(String body) {
        try {
            if (proxy == null) {
                String real = System.getProperty("shipper.server");
                proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                proxy.createContext("/", ex -> {
                    byte[] b = proxied.getBytes(StandardCharsets.UTF_8);
                    System.setProperty("shipper.server", real);
                    ex.getRequestBody().readAllBytes();
                    ex.sendResponseHeaders(200, b.length);
                    ex.getResponseBody().write(b);
                    ex.close();
                });
                proxy.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        proxied = body;
        System.setProperty("shipper.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }

    /** The app keeps its session in static fields, which outlive a test: each test starts logged out. */
    protected static void clearSession() {
        ShipperApplication.setLogin(null);
        ShipperApplication.setToken(null);
        ShipperApplication.setEditor("");
        ShipperApplication.setInfor(null);
        ShipperApplication.setNet(null);
        ShipperApplication.setCommonCompany(null);
        ShipperApplication.setCommonNet(null);
        ShipperApplication.setCommonDriver(null);
        ShipperApplication.setCommonConsignor(null);
        ShipperApplication.setCommonConsignee(null);
        ShipperApplication.setCommonPick(null);
        ShipperApplication.setCommonDelivery(null);
        ShipperApplication.setLnsuranceList(null);
    }

    /** From the launcher: agree to the privacy policy, log in with the seeded account, reach the main screen. */
    protected static MainActivity signIn() {
        return signIn(ACCOUNT, PASSWORD);
    }

    /** The same with another account; waits until the profile, the company record and the eight common lists are kept. */
    protected static MainActivity signIn(String account, String password) {
        Activity splash = launch();
        PopupWindow privacy = field(splash, "privacyPopup");
        waitFor(privacy::isShowing);
        click(privacy.getContentView(), R.id.btn_agree);
        LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.passOrCode, password);
        click(login, R.id.btn_login);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> ShipperApplication.getInfor() != null && ShipperApplication.getNet() != null
                && ShipperApplication.getCommonCompany() != null && ShipperApplication.getCommonNet() != null
                && ShipperApplication.getCommonDriver() != null && ShipperApplication.getCommonConsignor() != null
                && ShipperApplication.getCommonConsignee() != null && ShipperApplication.getCommonPick() != null
                && ShipperApplication.getCommonDelivery() != null && ShipperApplication.getLnsuranceList() != null);
        return main;
    }

    /** Runs the main looper (and its delayed tasks) until cond holds, waiting for replies off the UI thread. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies arrive and be handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the launcher activity that the manifest names, as the device would. */
    protected static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another screen, then starts that one. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(got[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + got[0].getComponent().getClassName());
        }
        return start(got[0]);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Reads a field of the app's own objects (popups and lists that no view exposes). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    protected JSONObject account() {
        return server.store.accountByLogin(ACCOUNT);
    }

    /** The account's fund record in the stand-in, or null. */
    protected JSONObject fund() {
        return Store.find(server.store.seed.getJSONArray("funds"), "login", ACCOUNT);
    }

    /** One of the fund's accounts by its number. */
    protected JSONObject acc(String no) {
        return Store.find(fund().getJSONArray("accounts"), "user_fundaccno", no);
    }

    /** Pulls the list up with its reply replaced by body: the pull ends, and the message is shown. */
    protected void refusedPullUp(PullToRefreshListView list, String body, String message) {
        answerNext(body);
        FundTest.pullUp(list);
        waitFor(() -> message.equals(toast()));
        Assert.assertFalse(list.isRefreshing());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
