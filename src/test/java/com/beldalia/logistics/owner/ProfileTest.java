/*
 * Checks the my-info screen and the profile gate against accounts in the stub server's store. Each
 * account is signed in with its own login and password so that its profile starts in a given
 * review state. Tests open the screen from the fourth tab and fill its fields. They play the
 * permission dialog, the camera and the gallery by answering the intents the activity starts, then
 * compare the toast, the screen and the stored profile. Storage is one temporary directory mounted
 * as external storage for the whole run, and the camera helper writes its photos there.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.CapitalActivity;
import com.beldalia.logistics.owner.activity.EnlargePicActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.MyInforActivity;
import com.beldalia.logistics.owner.adapter.CityItemAdapter;
import com.beldalia.logistics.stub.ShipperServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** My info (first tab), the profile gate, the guide and the about screen. */
public class ProfileTest extends AppTest {

    /** One card for every test: the app's file provider keeps the first root it sees. */
    private static File card;

    @Before
    public void mountStorage() throws IOException {
        // Created once and kept in the static field, so every later test reuses the same root.
        if (card == null) {
            card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        }
        // The directory and the mounted state are set again before every test.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The first account's profile is approved, so identity fields and photo slots are disabled and
     * only the email can be edited. Sending saves the email while the status and stored front
     * photo stay as they were.
     */
    @Test
    public void myInfoShowsApprovedProfileLocked() {
        MyInforActivity my = myInfo(signIn());
        View v = root(my);
        assertEquals("个人", text(v, R.id.tv_type));
        assertEquals("张伟", text(v, R.id.name));
        assertEquals("310101199001011234", text(v, R.id.idNum));
        assertEquals("上海市静安区", text(v, R.id.area));
        assertEquals("审核通过", text(v, R.id.status));
        for (int id : new int[]{R.id.ll_type, R.id.name, R.id.idNum, R.id.positivePic, R.id.reversePic}) {
            assertFalse(v.findViewById(id).isEnabled());
        }
        assertTrue(v.findViewById(R.id.email).isEnabled());
        waitFor(() -> ((ImageView) v.findViewById(R.id.idPositive)).getDrawable() != null);

        type(my, R.id.email, "zhangwei@example.com");
        click(my, R.id.deliver);
        waitFor(() -> "提交成功".equals(toast()));
        JSONObject profile = server.store.accountByLogin(ACCOUNT).getJSONObject("profile");
        assertEquals("zhangwei@example.com", profile.getString("email"));
        assertEquals("1", profile.getString("status"));
        assertEquals("id_front_01.png", profile.getString("pic_front"));
    }

    @Test
    public void submitWithExpiredSessionIsRefused() {
        MyInforActivity my = myInfo(signIn("shipper04", "456789"));
        server.store.sessions.clear();
        click(my, R.id.deliver);
        waitFor(() -> ShipperServer.SESSION_ERROR.equals(toast()));
        // The refused submit must also hide the progress view.
        assertEquals(View.GONE, root(my).findViewById(R.id.progress).getVisibility());
    }

    /**
     * Under review, the type is locked but the name can still be edited. Once the store marks the
     * profile approved, the refresh button reloads it and locks the name and photo slots too.
     */
    @Test
    public void myInfoRefreshShowsTheReviewOutcome() {
        MyInforActivity my = myInfo(signIn("shipper04", "456789"));
        View v = root(my);
        assertEquals("审核中", text(v, R.id.status));
        assertFalse(v.findViewById(R.id.ll_type).isEnabled());
        assertTrue(v.findViewById(R.id.name).isEnabled());

        server.store.accountByLogin("shipper04").getJSONObject("profile").put("status", "1");
        click(my, R.id.tv_right);
        waitFor(() -> "审核通过".equals(text(v, R.id.status)));
        assertFalse(v.findViewById(R.id.name).isEnabled());
        assertFalse(v.findViewById(R.id.positivePic).isEnabled());
    }

    /**
     * Choosing the company type shows the company block, hides the person block and fills the
     * company mobile from the account.
     */
    @Test
    public void chooseIdentityTypeSwitchesTheForm() {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        View v = root(my);
        assertTrue(v.findViewById(R.id.ll_type).isEnabled());
        chooseType(my, "企业");
        assertEquals("企业", text(v, R.id.tv_type));
        assertEquals(View.VISIBLE, v.findViewById(R.id.company).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.person).getVisibility());
        assertEquals("13800000002", text(v, R.id.cmobile));
        chooseType(my, "个人");
        assertEquals(View.VISIBLE, v.findViewById(R.id.person).getVisibility());
    }

    @Test
    public void pickRegion() {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        chooseType(my, "个人");
        // Three grid picks: province, city and district. The district's code is kept in the
        // areaCodep member.
        pickRegion(my, R.id.area, "浙江省", "杭州市", "上城区");
        assertEquals("浙江省杭州市上城区", text(root(my), R.id.area));
        assertEquals("330102", field(my, "areaCodep"));
    }

    @Test
    public void takePicturesWithCameraAfterPermission() throws IOException {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        chooseType(my, "个人");
        photoMenu(my, R.id.positivePic, R.id.takePic);
        // The camera entry asks for two permissions in one request.
        assertEquals(2, shadowOf(my).getLastRequestedPermission().requestedPermissions.length);
        answerPermissions(my, true);
        camera(my, Color.RED);
        View v = root(my);
        assertEquals(View.GONE, v.findViewById(R.id.positiveTip).getVisibility());
        assertNotNull(((ImageView) v.findViewById(R.id.idPositive)).getDrawable());

        photoMenu(my, R.id.reversePic, R.id.takePic);
        camera(my, Color.BLUE);
        assertEquals(View.GONE, v.findViewById(R.id.reverseTip).getVisibility());
        // Both flags are true once a new front photo and back photo have been taken.
        assertTrue((Boolean) field(my, "isAlter1") && (Boolean) field(my, "isAlter2"));
    }

    @Test
    public void cameraRefusedLeadsToTheSettings() {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        photoMenu(my, R.id.positivePic, R.id.takePic);
        answerPermissions(my, false);
        // The denial dialog is the support-library AlertDialog, so it is fetched as the latest
        // dialog rather than through ShadowAlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(my).getNextStartedActivity().getAction());
    }

    @Test
    public void chooseLicenceFromGallery() throws IOException {
        MyInforActivity my = myInfo(signIn("shipper03", "345678"));
        photoMenu(my, R.id.licensePic, R.id.album);
        answerPermissions(my, true);
        Intent pick = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is written inside the mounted directory so the screen can read it.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/licence.jpg");
        writeJpeg(photo, Color.GREEN);
        // A picture from an app that gives no path leaves the licence as it was
        Object before = field(my, "licensePath");
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files.other/picture/7")));
        assertEquals(before, field(my, "licensePath"));
        // The provider answers every query with this path; it is set before the provider is
        // registered under the media authority.
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // With a path from the provider, the licence takes that file and its tip is hidden.
        assertEquals(photo.getAbsolutePath(), field(my, "licensePath"));
        assertEquals(View.GONE, root(my).findViewById(R.id.licenseTip).getVisibility());
    }

    @Test
    public void enlargeStoredOrLocalPicture() throws IOException {
        MyInforActivity my = myInfo(signIn("shipper04", "456789"));
        photoMenu(my, R.id.licensePic, R.id.tv_enlarge);
        // The licence slot has no stored picture, so enlarging only gives a toast. The front slot
        // has a stored name, so the enlarge screen gets a full url.
        assertEquals("还没有上传图片", toast());
        photoMenu(my, R.id.positivePic, R.id.tv_enlarge);
        EnlargePicActivity big = next(my, EnlargePicActivity.class);
        assertEquals("https://images.example/show/id_front_01.png", big.getIntent().getStringExtra("url"));
        waitFor(() -> ((ImageView) big.findViewById(R.id.showPhoto)).getDrawable() != null);

        photoMenu(my, R.id.reversePic, R.id.takePic);
        answerPermissions(my, true);
        camera(my, Color.RED);
        // After a new photo is taken, enlarging passes the local file path instead of a url.
        photoMenu(my, R.id.reversePic, R.id.tv_enlarge);
        EnlargePicActivity local = next(my, EnlargePicActivity.class);
        assertEquals(field(my, "reversePath"), local.getIntent().getStringExtra("path"));
        assertNotNull(((ImageView) local.findViewById(R.id.showPhoto)).getDrawable());
    }

    /**
     * Fills every personal field, takes both photos and sends. The stored profile is then checked
     * field by field, and the uploaded photos are fetched back from the server.
     */
    @Test
    public void sendPersonalProfile() throws Exception {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        chooseType(my, "个人");
        type(my, R.id.name, "赵磊");
        pickRegion(my, R.id.area, "上海市", "市辖区", "徐汇区");
        type(my, R.id.address, "漕溪北路10号");
        type(my, R.id.email, "zhao@example.com");
        type(my, R.id.idNum, "310104199505051234");
        photoMenu(my, R.id.positivePic, R.id.takePic);
        answerPermissions(my, true);
        camera(my, Color.RED);
        photoMenu(my, R.id.reversePic, R.id.takePic);
        camera(my, Color.BLUE);
        click(my, R.id.deliver);
        waitFor(() -> "提交成功".equals(toast()));
        waitFor(() -> root(my).findViewById(R.id.ll_status).getVisibility() == View.VISIBLE);
        assertEquals("审核中", text(root(my), R.id.status));

        JSONObject profile = server.store.accountByLogin("shipper02").getJSONObject("profile");
        assertEquals("赵磊", profile.getString("name"));
        assertEquals("1", profile.getString("type"));
        assertEquals("0", profile.getString("status"));
        assertEquals("上海市市辖区徐汇区", profile.getString("regional_name"));
        // The red and blue photos are told apart by one channel at pixel (5, 5) being above 200 of
        // 255. This margin allows for JPEG compression.
        assertTrue(Color.red(served(profile.getString("pic_front")).getPixel(5, 5)) > 200);
        assertTrue(Color.blue(served(profile.getString("pic_back")).getPixel(5, 5)) > 200);
        // The app-wide info takes the new name, and the type row locks now that the profile is
        // under review.
        assertEquals("赵磊", ShipperApplication.getInfor().getName());
        assertFalse(root(my).findViewById(R.id.ll_type).isEnabled());
    }

    @Test
    public void sendCompanyProfileAfterRejection() throws Exception {
        MyInforActivity my = myInfo(signIn("shipper03", "345678"));
        View v = root(my);
        assertEquals("审核失败:营业执照不清晰", text(v, R.id.status));
        assertEquals(View.VISIBLE, v.findViewById(R.id.company).getVisibility());
        // This code has 17 characters, one fewer than the code accepted below, so it is refused
        // before anything is sent.
        type(my, R.id.code, "91310106MA1K00003");
        click(my, R.id.deliver);
        assertEquals("请输入正确的统一社会信用代码", toast());

        type(my, R.id.code, "91310106MA1K000039");
        type(my, R.id.contact, "王芳");
        photoMenu(my, R.id.licensePic, R.id.takePic);
        answerPermissions(my, true);
        camera(my, Color.GREEN);
        click(my, R.id.deliver);
        waitFor(() -> "提交成功".equals(toast()));
        waitFor(() -> "审核中".equals(text(v, R.id.status)));
        JSONObject profile = server.store.accountByLogin("shipper03").getJSONObject("profile");
        assertEquals("91310106MA1K000039", profile.getString("creditcode"));
        assertEquals("0", profile.getString("status"));
        // The new licence is stored under an upload name and can be fetched back.
        assertTrue(profile.getString("pic_license").startsWith("upload"));
        assertNotNull(served(profile.getString("pic_license")));
    }

    /**
     * Each press of send names the first missing field, in this order. After the company type is
     * chosen, the checks restart with the company fields. The stored profile name stays empty, so
     * nothing was saved.
     */
    @Test
    public void missingFieldsAreRefused() {
        MyInforActivity my = myInfo(signIn("shipper02", "234567"));
        chooseType(my, "个人");
        refused(my, "请输入姓名");
        type(my, R.id.name, "赵磊");
        refused(my, "请选择区域");
        pickRegion(my, R.id.area, "上海市", "市辖区", "徐汇区");
        refused(my, "请输入详细地址");
        type(my, R.id.address, "漕溪北路10号");
        refused(my, "请输入身份证号");
        type(my, R.id.idNum, "310104199505051234");
        refused(my, "请上传身份证照正面");

        chooseType(my, "企业");
        refused(my, "请输入企业名称");
        type(my, R.id.cName, "赵氏贸易有限公司");
        refused(my, "请输入联系人");
        type(my, R.id.contact, "赵磊");
        refused(my, "请选择区域");
        pickRegion(my, R.id.carea, "上海市", "市辖区", "徐汇区");
        refused(my, "请输入详细地址");
        type(my, R.id.caddress, "漕溪北路10号");
        refused(my, "请输入统一社会信用代码");
        type(my, R.id.code, "91310104MA1K000041");
        refused(my, "请上传营业执照");
        assertEquals("", server.store.accountByLogin("shipper02").getJSONObject("profile").getString("name"));
    }

    @Test
    public void gateNotCompletedLeadsToMyInfo() {
        MainActivity main = signIn("shipper02", "234567");
        gate(main, "您未完善用户信息，是否完善用户信息？");
        next(main, MyInforActivity.class);
    }

    @Test
    public void gateRejectedLeadsToMyInfo() {
        MainActivity main = signIn("shipper03", "345678");
        gate(main, "您的用户信息审核被拒绝，是否重新完善用户信息？");
        // The home tab's update check found the same version: no update dialog came before the gate.
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && "检测到有新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        next(main, MyInforActivity.class);
    }

    @Test
    public void gateUnderReviewOnlyTellsToWait() {
        // An account under review gets no dialog after sign-in. The gate shows only when the
        // second tab's right button is pressed, and confirming it closes the dialog without
        // starting anything.
        MainActivity main = signIn("shipper04", "456789");
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(main, R.id.tab_two);
        settle();
        click(main, R.id.tv_right);
        AlertDialog dialog = gate(main, "您的用户信息正在审核中，请等待审核通过");
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fundCentreGateLeadsToMyInfo() {
        // The fund screen's open button runs the same gate as the main screen.
        MainActivity main = signIn("shipper02", "234567");
        click(main, R.id.tab_four);
        settle();
        click(main, R.id.ll_capital);
        CapitalActivity fund = next(main, CapitalActivity.class);
        waitFor(() -> fund.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        click(fund, R.id.btn_open);
        gate(fund, "您未完善用户信息，是否完善用户信息？");
        next(fund, MyInforActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    private static void refused(MyInforActivity my, String message) {
        // The refusal must be the newest toast right after the click, so the check runs before
        // anything else can show one.
        click(my, R.id.deliver);
        assertEquals(message, toast());
    }

    /** Waits for the profile gate's dialog, checks its text and presses its positive button. */
    private static AlertDialog gate(Activity a, String message) {
        // Waits for any dialog that is showing and then asserts its text, so a different dialog
        // fails the test instead of being waited past.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private MyInforActivity myInfo(MainActivity main) {
        click(main, R.id.tab_four);
        settle();
        click(main, R.id.ll_myfor);
        return next(main, MyInforActivity.class);
    }

    /** The type row opens the list of identity types; the chosen row comes back as the result. */
    private void chooseType(MyInforActivity my, String name) {
        click(my, R.id.ll_type);
        ListActivity list = next(my, ListActivity.class);
        android.widget.ListView rows = list.findViewById(R.id.itemList);
        // Clicks the content view of every row whose item equals the name, then confirms the list.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.content).performClick();
            }
        }
        click(list, R.id.deliver);
        // The list's result code and intent are handed to the info screen through its shadow.
        shadowOf(my).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private void pickRegion(MyInforActivity my, int field, String... names) {
        click(my, field);
        // The popup is held in the activity's pop member. The grid's adapter is read again on
        // every round, because a pick can load the next level.
        PopupWindow pop = field(my, "pop");
        assertTrue(pop.isShowing());
        AdapterView<?> grid = pop.getContentView().findViewById(R.id.gvArea);
        for (String name : names) {
            CityItemAdapter adapter = (CityItemAdapter) grid.getAdapter();
            int i = 0;
            while (!name.equals(adapter.getItem(i).getName())) {
                i++;
            }
            grid.performItemClick(adapter.getView(i, null, grid), i, i);
        }
        // The last pick closes the popup.
        assertFalse(pop.isShowing());
    }

    /** Opens the photo menu of a slot and taps one of its entries. */
    private void photoMenu(MyInforActivity my, int slot, int entry) {
        // The menu is taken before the slot is clicked. The slot shows it, and tapping an entry
        // must hide it again.
        PopupWindow menu = field(my, "picPop");
        click(my, slot);
        assertTrue(menu.isShowing());
        click(menu.getContentView(), entry);
        assertFalse(menu.isShowing());
    }

    /** Plays the system's permission dialog: the answer comes back as the result of its request. */
    private void answerPermissions(Activity a, boolean grant) {
        // The permission request is read as the intent the activity started, and is answered with
        // the same names.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The answers start as zeros, which equal PERMISSION_GRANTED. A denial fills them with
        // PERMISSION_DENIED, and a grant also records the permissions on the application shadow.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The names and answers go under the platform's permission-request extras, so the
        // activity's permission callback receives them.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Plays the camera: writes a photo into the file behind the output URI it was given, then returns OK. */
    private void camera(Activity a, int colour) throws IOException {
        Intent shot = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the mounted directory at the URI's path.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), out.getPath()), colour);
        // No data intent is returned, since the photo is already in the output file.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
    }

    private static void writeJpeg(File file, int colour) throws IOException {
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap of one colour, saved as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (OutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** The picture the server serves under the name. */
    private Bitmap served(String name) throws IOException {
        // Fetched from the running stub server's show path on its port.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/show/" + name).openStream()) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /** The device's gallery: answers the picked item's file path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true tells the platform that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row holding the path, under whatever projection the caller asked for.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
