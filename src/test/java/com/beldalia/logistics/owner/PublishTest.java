/*
 * Drives the publish tab of MainActivity end to end under Robolectric. Each test signs in, opens
 * the tab's fragment view and fills the form through ListActivity pickers and date dialogs. It
 * then taps the publish button and checks the order the in-process server stored and the screen
 * the app shows next. The static helpers chain a click, the screen started from the host, a row
 * choice and the child's result being handed back to the host by hand. Order counts read before a
 * tap and after it show whether anything was stored.
 */
package com.beldalia.logistics.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.AddDriverActivity;
import com.beldalia.logistics.owner.activity.DeliveryActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.bean.Waybill;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Publishing a waybill from the "发布" tab, through its pickers, dates and carrier choice. */
public class PublishTest extends AppTest {

    /**
     * Carrier row 1 with the incomplete mode and the first company publishes. The stored order's
     * fields are checked as one space-joined string. The success dialog's positive button then
     * opens the delivery center on its first tab with the order listed.
     */
    @Test
    public void publishToACompanyThenViewItsWaybills() {
        MainActivity main = signIn();
        View form = publishTab(main);
        fill(main, form, 1);
        click(form, R.id.incomplete);
        pick(main, form, R.id.ll_object, 0);
        assertEquals("上海顺达物流有限公司", text(form, R.id.object));

        JSONObject order = publish(form);
        // Carrier row 1 is stored as style "0", while row 2 becomes "2" in the driver test, so the
        // picker row is not the style value; mold "1" comes from the incomplete button.
        assertEquals("shipper01 钢材 普通货物 12 8 3000 张伟 林芳 上海市静安区 南京西路88号 浙江省杭州市上城区 解放路66号 0 1 L1001 0",
                keys(order, "owner", "product", "goods_name", "num1", "num2", "amount", "pcon_contact", "scon_contact",
                        "from_area_name", "from_address", "to_area_name", "to_address", "style", "mold", "logistic", "status"));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        DeliveryActivity delivery = next(main, DeliveryActivity.class);
        assertEquals("0", delivery.getIntent().getStringExtra("style"));
        assertTrue(((Checkable) delivery.findViewById(R.id.rb_first)).isChecked());
        listed(delivery, "list", order);
        // Joining the three texts lets one assert prove that all three fields were cleared.
        assertEquals("", text(form, R.id.goodsName) + text(form, R.id.type) + text(form, R.id.tv_diliver));
    }

    /** Two common drivers, one added from the picker itself; "查看运单" opens the driver tab, each row once. */
    @Test
    public void publishToSeveralDriversOpensTheDriverTab() {
        MainActivity main = signIn();
        View form = publishTab(main);
        fill(main, form, 2);
        click(form, R.id.incomplete);
        click(form, R.id.ll_object);
        ListActivity<?> drivers = next(main, ListActivity.class);
        // One common driver exists before the add; waiting for two rows below proves the new
        // driver reached the list.
        rows(drivers, 1);
        click(drivers, R.id.right);
        AddDriverActivity add = next(drivers, AddDriverActivity.class);
        type(add, R.id.addPhone, "13600000003");
        click(add, R.id.btn_get);
        // The name is filled from the server's lookup after the get button, so it is awaited
        // rather than read at once.
        waitFor(() -> text(add.getWindow().getDecorView(), R.id.addName).equals("吴师傅"));
        click(add, R.id.addDriver);
        // The add screen's result goes to the driver picker, not to main, because the picker
        // started it.
        back(drivers, add);
        AdapterView<?> list = rows(drivers, 2);
        choose(list, 0);
        choose(list, 1);
        click(drivers, R.id.deliver);
        back(main, drivers);
        assertEquals("孙师傅,吴师傅", text(form, R.id.object));

        JSONObject order = publish(form);
        String added = server.store.accountByLogin(ACCOUNT).getJSONArray("often_driver").getJSONObject(1).getString("id");
        // Style "2" and mold "1" are followed by the driver ids joined with commas: "1" for the
        // existing driver and then the id the server gave the new one.
        assertEquals("2 1 1," + added, keys(order, "style", "mold", "driver_list"));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        DeliveryActivity delivery = next(main, DeliveryActivity.class);
        assertTrue(((Checkable) delivery.findViewById(R.id.rb_second)).isChecked());
        listed(delivery, "driverList", order);
        settle();
        List<Waybill> rows = field(delivery, "driverList");
        // The row count equals the count of distinct ids only if no waybill is shown twice.
        assertEquals(rows.size(), rows.stream().map(Waybill::getId).distinct().count());
    }

    /** Open mode, kept across style "1" (own network) and back to style "0", publishes; "继续发布" clears the form. */
    @Test
    public void openModeAfterTheNetworkStylePublishesAndContinueClears() {
        MainActivity main = signIn();
        View form = publishTab(main);
        fill(main, form, 1);
        click(form, R.id.open);
        // Row 0 fills the object with the network's company. Row 1 then returns to style "0",
        // while the open mode chosen earlier stays, as mold "0" shows.
        pick(main, form, R.id.ll_select, 0);
        assertEquals("上海华东物流信息有限公司", text(form, R.id.object));
        pick(main, form, R.id.ll_select, 1);

        JSONObject order = publish(form);
        assertEquals("0 0 0", keys(order, "style", "mold", "model"));
        // The negative button clears the five fields and, as the null check below shows, starts no
        // screen.
        tap(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(form, R.id.goodsName) + text(form, R.id.goodsType) + text(form, R.id.pickArea)
                + text(form, R.id.zcDate) + text(form, R.id.type));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The fields are filled in the form's check order, so each tap of publish trips the next check
     * and must show that field's toast.
     */
    @Test
    public void eachMissingChoiceIsRefusedWithItsToast() {
        MainActivity main = signIn();
        View form = publishTab(main);
        int orders = server.store.orders.size();
        refused(form, "请输入货物名称");
        // Twenty-one characters, one over the twenty allowed.
        type(form, R.id.goodsName, "一二三四五六七八九十一二三四五六七八九十一");
        refused(form, "请输入20字以内的货物名称");
        type(form, R.id.goodsName, "钢材");
        refused(form, "请选择货物类型");
        pick(main, form, R.id.goodsType, 0);
        refused(form, "请输入货物数量");
        type(form, R.id.goodsNum, "5");
        refused(form, "请选择发货人");
        pick(main, form, R.id.diliverPerson, 0);
        refused(form, "请选择收货人");
        pick(main, form, R.id.consigneePerson, 0);
        refused(form, "请选择取货区域");
        pick(main, form, R.id.pickArea, 0);
        refused(form, "请选择装车日期");
        date(form, R.id.zcDate, 3);
        refused(form, "请选择送货区域");
        pick(main, form, R.id.carryArea, 0);
        refused(form, "请选择最晚送达日期");
        date(form, R.id.zwDate, 2);
        // A due date two days ahead is before a loading date three days ahead; the same day, set
        // next, passes.
        refused(form, "最晚送达日期应该不早于装车日期");
        date(form, R.id.zwDate, 3);
        refused(form, "请选择承运人");
        pick(main, form, R.id.ll_select, 1);
        click(form, R.id.incomplete);
        // Row 1 with the incomplete mode asks for a company, and row 2 asks for drivers.
        refused(form, "请选择指定的物流公司");
        pick(main, form, R.id.ll_select, 2);
        refused(form, "请选择指定的司机");
        // No refused tap may have stored an order.
        assertEquals(orders, server.store.orders.size());
    }

    @Test
    public void aProfileUnderReviewCannotPublish() {
        // The review status is set on the server before sign-in so the app loads it with the
        // profile.
        server.store.accountByLogin(ACCOUNT).getJSONObject("profile").put("status", "0");
        int orders = server.store.orders.size();
        MainActivity main = signIn();
        View form = publishTab(main);
        type(form, R.id.goodsName, "钢材");
        click(form, R.id.tv_right);
        assertEquals("您的用户信息正在审核中，请等待审核通过", shadowOf(dialog()).getMessage().toString());
        // Settling lets any pending request finish before the order count is compared.
        settle();
        assertEquals(orders, server.store.orders.size());
    }

    // ------------------------------------------------------------------ steps shared by the area's tests

    static View publishTab(MainActivity main) {
        click(main, R.id.tab_two);
        // The fragment's view is null until the tab attaches it, so it is awaited before it is
        // returned.
        waitFor(() -> ((android.support.v4.app.Fragment) field(main, "companyFragment")).getView() != null);
        return ((android.support.v4.app.Fragment) field(main, "companyFragment")).getView();
    }

    /** Fills the whole form with the first row of each picker, loading tomorrow, due in three days, and the style row. */
    static void fill(MainActivity main, View form, int style) {
        type(form, R.id.goodsName, "钢材");
        type(form, R.id.goodsNum, "12");
        type(form, R.id.goodsVolume, "8");
        type(form, R.id.price, "3000");
        type(form, R.id.remark, "轻放");
        pick(main, form, R.id.goodsType, 0);
        pick(main, form, R.id.diliverPerson, 0);
        pick(main, form, R.id.consigneePerson, 0);
        pick(main, form, R.id.pickArea, 0);
        pick(main, form, R.id.carryArea, 0);
        // Loading one day ahead and due three days ahead passes the check that the due date is not
        // before loading.
        date(form, R.id.zcDate, 1);
        date(form, R.id.zwDate, 3);
        pick(main, form, R.id.ll_select, style);
    }

    /** Taps the row that opens a picker, chooses one row there, confirms and hands the choice back. */
    static void pick(Activity host, View form, int id, int row) {
        click(form, id);
        ListActivity<?> picker = next(host, ListActivity.class);
        // Waiting for row + 1 rows makes sure the chosen row exists; for example, row 2 needs
        // three rows.
        choose(rows(picker, row + 1), row);
        click(picker, R.id.deliver);
        back(host, picker);
    }

    /** The picker's list, once it holds at least n rows. */
    static AdapterView<?> rows(Activity picker, int n) {
        AdapterView<?> list = picker.findViewById(R.id.itemList);
        waitFor(() -> list.getAdapter().getCount() >= n);
        return list;
    }

    /** Taps a row of a ListAdapter list (its "content" view). */
    static void choose(AdapterView<?> list, int row) {
        // With a null convertView the adapter builds a new view for the row. The click reaches the
        // listener bound to that view's content child, not a view on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.content).performClick();
    }

    /** The row's view, as the list draws it. */
    static View row(AdapterView<?> list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    /** Picks the area in the screen's CityBottomPop ("pop"): the province row, then the city row, then the district row. */
    static AdapterView<?> area(Activity screen, int... rows) {
        click(screen, R.id.editArea);
        PopupWindow pop = field(screen, "pop");
        AdapterView<?> grid = pop.getContentView().findViewById(R.id.gvArea);
        for (int i : rows) {
            // The row index is passed as both the position and the id.
            grid.performItemClick(row(grid, i), i, i);
        }
        return grid;
    }

    /** Waits for the child screen to finish and hands its result to the screen that started it. */
    static void back(Activity host, Activity child) {
        waitFor(child::isFinishing);
        // The child's result code and data are delivered to the host against the intent that
        // started the child.
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the date days ahead of today in the form's date picker. */
    static void date(View form, int id, int days) {
        click(form, id);
        // The click has just opened the date dialog, so it is the latest one.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year; for example, one day after the 31st of a month
        // is the 1st of the next.
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so the month is
        // passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        // This may be a dialog from an earlier step; callers check that it is showing or read its
        // message.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button and lets its click (posted to the main looper) run. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values of the keys, joined with spaces. */
    static String keys(JSONObject o, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            // A space goes in only when text is already there. A missing key adds "null", because
            // getString returns null and StringBuilder appends it as that word.
            s.append(s.length() == 0 ? "" : " ").append(o.getString(key));
        }
        return s.toString();
    }

    /** Taps "发布" and returns the order the server stored. */
    private JSONObject publish(View form) {
        // The count taken before the tap is the index of the new order, which the store appends at
        // the end.
        int n = server.store.orders.size();
        click(form, R.id.tv_right);
        // Both the stored order and the success dialog must be present before the message is
        // asserted.
        waitFor(() -> server.store.orders.size() > n && dialog() != null && dialog().isShowing());
        assertEquals("运单发布成功", shadowOf(dialog()).getMessage().toString());
        return server.store.orders.getJSONObject(n);
    }

    /** Waits for the delivery center's list (the field) to show the order. */
    private static void listed(DeliveryActivity delivery, String list, JSONObject order) {
        // The row is matched by the id the server gave the order, not by its goods fields.
        waitFor(() -> ((List<Waybill>) field(delivery, list)).stream().anyMatch(w -> order.getString("id").equals(w.getId())));
    }

    /**
     * A refused publish shows only a toast, so its text is compared right after the tap.
     */
    private static void refused(View form, String toast) {
        click(form, R.id.tv_right);
        assertEquals(toast, toast());
    }
}
