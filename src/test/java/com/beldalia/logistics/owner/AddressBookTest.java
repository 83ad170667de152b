/*
 * End-to-end tests of the address book screens and the common drivers list. Each test signs in and
 * reaches a screen through the publish tab, the menu's my-info entry or the drivers entry. It
 * fills the form through the views, then checks both the refreshed list and the account record in
 * the server's store. Picker and popup helpers come from PublishTest. fromMenu, myInfo,
 * addConsignee, open and addDriver chain screens by waiting for each started intent and starting
 * it. Reply-driven results are awaited with waitFor or waitToast; local validation toasts are
 * asserted at once.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.PublishTest.area;
import static com.beldalia.logistics.owner.PublishTest.back;
import static com.beldalia.logistics.owner.PublishTest.choose;
import static com.beldalia.logistics.owner.PublishTest.dialog;
import static com.beldalia.logistics.owner.PublishTest.keys;
import static com.beldalia.logistics.owner.PublishTest.publishTab;
import static com.beldalia.logistics.owner.PublishTest.row;
import static com.beldalia.logistics.owner.PublishTest.rows;
import static com.beldalia.logistics.owner.PublishTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.activity.AddDriverActivity;
import com.beldalia.logistics.owner.activity.AddEditActivity;
import com.beldalia.logistics.owner.activity.DetailCarActivity;
import com.beldalia.logistics.owner.activity.DriverActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.MyInforActivity;

import org.junit.Test;

/** The address book (AddEditActivity, from the pickers and my info's tabs) and the common drivers. */
public class AddressBookTest extends AppTest {

    /** The area popup steps province, then the province's cities, then the city's districts. */
    @Test
    public void addAConsignorFromThePickerWithTheAreaSteps() {
        MainActivity main = signIn();
        // The publish form's consignor field opens ListActivity as a picker. The picker's right
        // button opens the form for a new entry.
        click(publishTab(main), R.id.diliverPerson);
        ListActivity<?> picker = next(main, ListActivity.class);
        click(picker, R.id.right);
        AddEditActivity add = next(picker, AddEditActivity.class);
        type(add, R.id.editName, "陈静");
        type(add, R.id.editCompany, "宁波海曙恒通电子有限公司");
        type(add, R.id.editMobile, "13500000009");
        // After area(add, 3), row 1 of the returned grid is 宁波市. Clicking it lists that city's
        // districts, and row 0 of those completes the area.
        AdapterView<?> grid = area(add, 3);
        assertEquals("宁波市", text(row(grid, 1), R.id.tv_select));
        grid.performItemClick(row(grid, 1), 1, 1);
        grid.performItemClick(row(grid, 0), 0, 0);
        assertEquals("浙江省宁波市海曙区", text(add.getWindow().getDecorView(), R.id.editArea));
        type(add, R.id.editAddress, "中山西路1号");
        click(add, R.id.deliver);
        assertEquals("添加成功", waitToast("添加成功"));
        back(picker, add);
        AdapterView<?> list = rows(picker, 2);
        // Row 0 is the consignor that was already there, so the new one is row 1. Its name, area
        // and street address are compared as one string.
        assertEquals("陈静 浙江省宁波市海曙区中山西路1号", text(row(list, 1), R.id.person_name) + " " + text(row(list, 1), R.id.person_address));
        // The stored record keeps pcon_area as the chosen area's code, not its name.
        assertEquals("330203 宁波海曙恒通电子有限公司",
                keys(account().getJSONArray("consignor").getJSONObject(1), "pcon_area", "pcon_company"));
    }

    /** A person consignee from my info's contact tab: customer type, ID card rules; the tab then lists and searches it. */
    @Test
    public void addAPersonConsigneeFromMyInfoThenSearch() {
        // rb_second is my info's contact tab. The consignee list there starts with two entries.
        MyInforActivity my = myInfo(signIn(), R.id.rb_second);
        click(my, R.id.rb_consignee);
        AdapterView<?> list = my.findViewById(R.id.commonPList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Type row 0 is stored as type "1", the form with the ID card field.
        AddEditActivity add = addConsignee(my, 0);
        type(add, R.id.sName, "赵磊");
        // A four-digit ID is refused locally with the ID card message, so nothing reaches the
        // server.
        type(add, R.id.et_id, "3301");
        type(add, R.id.editMobile, "13500000008");
        // This area stops after two steps (province, then city), so the stored scon_area is the
        // shorter code 4419.
        area(add, 4, 2);
        assertEquals("广东省东莞市", text(add.getWindow().getDecorView(), R.id.editArea));
        type(add, R.id.editAddress, "东城大道8号");
        click(add, R.id.deliver);
        assertEquals("请输入正确的身份证号码", toast());
        type(add, R.id.et_id, "441900199001011234");
        click(add, R.id.deliver);
        waitToast("添加成功");
        back(my, add);
        // On return the list reloads: the two earlier consignees plus the new one.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("1 441900199001011234 4419 广东省东莞市",
                keys(account().getJSONArray("consignee").getJSONObject(2), "type", "idcard", "scon_area", "scon_area_name"));
        // Searching by "赵" leaves the one matching row.
        type(my, R.id.search, "赵");
        click(my, R.id.btn_search);
        assertEquals("1 赵磊", list.getAdapter().getCount() + " " + text(row(list, 0), R.id.commonName));
    }

    /** A company consignee needs its credit code, looked up by a complete, registered name. */
    @Test
    public void addACompanyConsigneeWithItsLookedUpCode() {
        MyInforActivity my = myInfo(signIn(), R.id.rb_second);
        click(my, R.id.rb_consignee);
        // Type row 1 is stored as type "2", the company form, which needs a credit code.
        AddEditActivity add = addConsignee(my, 1);
        type(add, R.id.company, "上海静安百联商贸有限公司");
        type(add, R.id.sName, "钱明");
        type(add, R.id.editMobile, "13500000007");
        area(add, 2, 0, 1);
        type(add, R.id.editAddress, "愚园路1号");
        click(add, R.id.deliver);
        // Without a lookup the credit code is empty, so submitting is refused.
        assertEquals("请查询证件号", toast());
        // A name with '!' is refused at once, before any lookup request.
        type(add, R.id.company, "百联!");
        click(add, R.id.query);
        assertEquals("请输入完整的收货公司名称", toast());
        // A well-formed name the server has no record of gets the not-found toast.
        type(add, R.id.company, "上海静安无名商贸有限公司");
        click(add, R.id.query);
        waitToast("未查询到该公司信息");
        type(add, R.id.company, "上海静安百联商贸有限公司");
        click(add, R.id.query);
        // A found company fills R.id.code with its credit code, which is then stored as
        // creditCode.
        waitFor(() -> text(add.getWindow().getDecorView(), R.id.code).equals("91310106MA1H000043"));
        click(add, R.id.deliver);
        waitToast("添加成功");
        assertEquals("2 上海静安百联商贸有限公司 91310106MA1H000043 上海市静安区",
                keys(account().getJSONArray("consignee").getJSONObject(2), "type", "scon_company", "creditCode", "scon_area_name"));
    }

    /** Edit a consignor; an edited company consignee keeps the company-name rule; delete it. */
    @Test
    public void editContactsThenDeleteOne() {
        MyInforActivity my = myInfo(signIn(), R.id.rb_second);
        AdapterView<?> list = my.findViewById(R.id.commonPList);
        // The contact tab opens on consignors, of which there is one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        AddEditActivity edit = open(my, list, 0);
        type(edit, R.id.editName, "张伟明");
        click(edit, R.id.deliver);
        waitToast("编辑成功");
        back(my, edit);
        waitFor(() -> text(row(list, 0), R.id.commonName).equals("张伟明"));

        click(my, R.id.rb_consignee);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Opening an existing company consignee keeps its type, so clearing the company name hits
        // the required-company check on edit too.
        edit = open(my, list, 0);
        type(edit, R.id.company, "");
        click(edit, R.id.deliver);
        assertEquals("请输入收货公司", toast());
        // The right title button deletes the entry only after the confirm dialog's positive
        // button.
        click(edit, R.id.right);
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        back(my, edit);
        waitFor(() -> list.getAdapter().getCount() == 1);
        JSONArray consignees = account().getJSONArray("consignee");
        // After the delete, one consignee remains in the store.
        assertEquals("1 何军", consignees.size() + " " + consignees.getJSONObject(0).getString("scon_contact"));
    }

    /** My info's address tab: both lists, search by address, and an address deleted from its edit page. */
    @Test
    public void addressTabListsSearchesAndDeletes() {
        // A second delivery address is added to the store before sign-in, so the receive tab lists
        // two.
        account().getJSONArray("take").add(JSONObject.parseObject(
                "{\"id\":\"3\",\"area\":\"440106\",\"area_name\":\"广东省广州市天河区\",\"address\":\"体育西路9号\"}"));
        MyInforActivity my = myInfo(signIn(), R.id.rb_third);
        AdapterView<?> list = my.findViewById(R.id.commonAList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("南京西路88号", text(row(list, 0), R.id.addAddress));
        // rb_receive switches the address tab to the list the "take" array feeds.
        click(my, R.id.rb_receive);
        waitFor(() -> list.getAdapter().getCount() == 2);
        type(my, R.id.search, "体育");
        click(my, R.id.btn_search);
        assertEquals("1 广东省广州市天河区", list.getAdapter().getCount() + " " + text(row(list, 0), R.id.addArea));
        AddEditActivity edit = open(my, list, 0);
        assertEquals("编辑送货地址 体育西路9号", text(edit.getWindow().getDecorView(), R.id.tv_title) + " "
                + text(edit.getWindow().getDecorView(), R.id.editAddress));
        click(edit, R.id.right);
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        back(my, edit);
        // After the delete, the remaining row is the address that was already stored.
        waitFor(() -> text(row(list, 0), R.id.addAddress).equals("解放路66号"));
        // The store and the list each hold one address.
        assertEquals("1 1", account().getJSONArray("take").size() + " " + list.getAdapter().getCount());
    }

    /** Common drivers: list, add one looked up by mobile, search by name, open a driver's page, delete after the confirm. */
    @Test
    public void commonDriversAddSearchOpenAndDelete() {
        DriverActivity drivers = drivers(signIn());
        AdapterView<?> list = drivers.findViewById(R.id.driverList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // addDriver looks up 13600000002 and waits until the form shows the driver's details.
        AddDriverActivity add = addDriver(drivers, "13600000002");
        // These fields come from the lookup reply, not from typing.
        assertEquals("周师傅 沪B67890 9.6米平板 平板货车 9.6米 18吨", String.join(" ", texts(add, R.id.addName, R.id.addCarNums,
                R.id.addCarBody, R.id.addCarType, R.id.addCarLength, R.id.addCarWeight)));
        type(add, R.id.addCarRemark, "冷链优先");
        click(add, R.id.addDriver);
        waitToast("成功添加常用司机");
        back(drivers, add);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("冷链优先", account().getJSONArray("often_driver").getJSONObject(1).getString("intro"));

        type(drivers, R.id.nameSearch, "周");
        click(drivers, R.id.btn_search);
        assertEquals("1 周师傅 平板货车", list.getAdapter().getCount() + " " + text(row(list, 0), R.id.driverName)
                + " " + text(row(list, 0), R.id.carTypeName));
        // Clicking a row opens DetailCarActivity with page DRIVER and the driver's poster id.
        list.performItemClick(row(list, 0), 0, 0);
        Intent page = shadowOf(drivers).getNextStartedActivity();
        assertEquals(DetailCarActivity.class.getName() + " DRIVER D3002", page.getComponent().getClassName() + " "
                + page.getStringExtra("page") + " " + page.getStringExtra("poster"));

        // The row's own delete button also asks for confirmation first. After it, 孙师傅 is the only
        // driver left.
        row(list, 0).findViewById(R.id.driver_delete).performClick();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        waitFor(() -> text(row(list, 0), R.id.driverName).equals("孙师傅"));
        assertEquals("1 1", account().getJSONArray("often_driver").size() + " " + list.getAdapter().getCount());
    }

    @Test
    public void addingADriverNeedsAValidLookupAndANewDriver() {
        DriverActivity drivers = drivers(signIn());
        // A ten-digit number is refused by the screen, so addDriver does not wait for a name.
        AddDriverActivity add = addDriver(drivers, "1360000000");
        assertEquals("请输入正确的手机号码", toast());
        click(add, R.id.addDriver);
        // Adding is refused until a lookup succeeds.
        assertEquals("请用手机号码搜索司机信息", toast());
        type(add, R.id.addPhone, "13900000009");
        click(add, R.id.btn_get);
        waitToast("未找到该手机号的司机");
        type(add, R.id.addPhone, "13600000001");
        click(add, R.id.btn_get);
        // 13600000001 is already a common driver (the one listed first), so adding it is refused
        // and the page stays open.
        waitFor(() -> text(add.getWindow().getDecorView(), R.id.addName).equals("孙师傅"));
        click(add, R.id.addDriver);
        waitToast("该司机已是常用司机");
        assertFalse(add.isFinishing());
    }

    /** From the "我的" tab's menu entry. */
    private static Activity fromMenu(MainActivity main, int entry, Class<? extends Activity> screen) {
        click(main, R.id.tab_four);
        // The menu fragment has a view only after the tab shows it; clicking before that would
        // find no entry.
        waitFor(() -> ((android.support.v4.app.Fragment) field(main, "guideFragment")).getView() != null);
        click(((android.support.v4.app.Fragment) field(main, "guideFragment")).getView(), entry);
        return next(main, screen);
    }

    private static MyInforActivity myInfo(MainActivity main, int tab) {
        MyInforActivity my = (MyInforActivity) fromMenu(main, R.id.ll_myfor, MyInforActivity.class);
        click(my, tab);
        return my;
    }

    private static DriverActivity drivers(MainActivity main) {
        return (DriverActivity) fromMenu(main, R.id.ll_driver, DriverActivity.class);
    }

    /** "+" on my info's consignee tab, then the customer type row of the type picker. */
    private static AddEditActivity addConsignee(MyInforActivity my, int type) {
        click(my, R.id.add_pic);
        AddEditActivity add = next(my, AddEditActivity.class);
        click(add, R.id.ll_type);
        ListActivity<?> types = next(add, ListActivity.class);
        // The type picker has two rows; the tests use row 0 for a person and row 1 for a company.
        // deliver confirms the choice, and back returns to the form.
        choose(rows(types, 2), type);
        click(types, R.id.deliver);
        back(add, types);
        return add;
    }

    /** The edit page of a row of my info's list. */
    private static AddEditActivity open(MyInforActivity my, AdapterView<?> list, int i) {
        // Each row's tv_edit button opens that entry in AddEditActivity.
        row(list, i).findViewById(R.id.tv_edit).performClick();
        return next(my, AddEditActivity.class);
    }

    private static AddDriverActivity addDriver(DriverActivity drivers, String mobile) {
        click(drivers, R.id.tv_right);
        AddDriverActivity add = next(drivers, AddDriverActivity.class);
        type(add, R.id.addPhone, mobile);
        click(add, R.id.btn_get);
        // Only an 11-digit number is looked up; a number of another length is refused (see the
        // ten-digit case), and waiting for a name would time out.
        if (mobile.length() == 11) {
            waitFor(() -> !text(add.getWindow().getDecorView(), R.id.addName).isEmpty());
        }
        return add;
    }

    private static String[] texts(Activity a, int... ids) {
        // Reads each id's text from the decor view, in the order given, so the caller can join
        // them into one string.
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = text(a.getWindow().getDecorView(), ids[i]);
        }
        return texts;
    }

    private static String waitToast(String text) {
        // The toast is shown once the reply is handled, so this waits until the latest toast
        // matches.
        waitFor(() -> text.equals(toast()));
        return text;
    }
}
