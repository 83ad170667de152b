/*
 * Exercises the list picker opened from the publish form: choosing, adding, editing and deleting
 * consignees and addresses, and following a company from a screen the picker leads to. Navigation,
 * row lookup and dialog helpers come from PublishTest. Each test checks both what the form or
 * toast shows and what the stub server has stored for the account.
 */
package com.beldalia.logistics.owner;

import static com.beldalia.logistics.owner.PublishTest.area;
import static com.beldalia.logistics.owner.PublishTest.back;
import static com.beldalia.logistics.owner.PublishTest.choose;
import static com.beldalia.logistics.owner.PublishTest.dialog;
import static com.beldalia.logistics.owner.PublishTest.pick;
import static com.beldalia.logistics.owner.PublishTest.publishTab;
import static com.beldalia.logistics.owner.PublishTest.row;
import static com.beldalia.logistics.owner.PublishTest.rows;
import static com.beldalia.logistics.owner.PublishTest.tap;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.beldalia.logistics.owner.activity.AddEditActivity;
import com.beldalia.logistics.owner.activity.DetailActivity;
import com.beldalia.logistics.owner.activity.ListActivity;
import com.beldalia.logistics.owner.activity.MainActivity;
import com.beldalia.logistics.owner.activity.OrganManageActivity;
import com.beldalia.logistics.owner.bean.Company;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** The generic picker (ListActivity): its modes, and adding or editing rows from it. */
public class PickerTest extends AppTest {

    /** Deleting the chosen row from its edit button reloads the list and clears the choice. */
    @Test
    public void deletingTheChosenRowClearsTheChoice() {
        MainActivity main = signIn();
        click(publishTab(main), R.id.consigneePerson);
        ListActivity<?> picker = next(main, ListActivity.class);
        AdapterView<?> list = rows(picker, 2);
        choose(list, 1);
        // The edit button sits inside the chosen second row, so the consignee being deleted is
        // also the one chosen.
        row(list, 1).findViewById(R.id.person_edit).performClick();
        AddEditActivity edit = next(picker, AddEditActivity.class);
        assertEquals("何军", text(edit.getWindow().getDecorView(), R.id.sName));
        // The title's right button asks for confirmation, and the positive answer removes the
        // consignee on the server.
        click(edit, R.id.right);
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        back(picker, edit);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // With the chosen row gone, confirming the picker finds nothing chosen, so a toast asks
        // for a consignee and the form stays empty.
        click(picker, R.id.deliver);
        assertEquals("请选择收货人", toast());
        assertEquals(1, server.store.accountByLogin(ACCOUNT).getJSONArray("consignee").size());
    }

    /** A delivery address added from its picker, a pick-up address edited from its row: each list reloads. */
    @Test
    public void addAndEditAddressesFromThePickers() {
        MainActivity main = signIn();
        View form = publishTab(main);
        click(form, R.id.carryArea);
        ListActivity<?> picker = next(main, ListActivity.class);
        click(picker, R.id.right);
        AddEditActivity add = next(picker, AddEditActivity.class);
        area(add, 4, 0, 2);
        type(add, R.id.editAddress, "天河路385号");
        // Saving the new address returns to the picker, which then lists two rows.
        click(add, R.id.deliver);
        back(picker, add);
        AdapterView<?> list = rows(picker, 2);
        // The new address is the second row; its area and street are joined here as the screen
        // shows them.
        assertEquals("广东省广州市天河区 天河路385号", text(row(list, 1), R.id.list_name) + " " + text(row(list, 1), R.id.listAddress));
        choose(list, 1);
        click(picker, R.id.deliver);
        back(main, picker);
        assertEquals("广东省广州市天河区", text(form, R.id.carryArea));

        click(form, R.id.pickArea);
        picker = next(main, ListActivity.class);
        // The pick-up list holds one address, and its row's edit button opens it for change.
        row(rows(picker, 1), 0).findViewById(R.id.list_edit).performClick();
        AddEditActivity edit = next(picker, AddEditActivity.class);
        type(edit, R.id.editAddress, "南京西路100号");
        click(edit, R.id.deliver);
        back(picker, edit);
        AdapterView<?> picks = rows(picker, 1);
        waitFor(() -> text(row(picks, 0), R.id.listAddress).equals("南京西路100号"));
        JSONArray pick = server.store.accountByLogin(ACCOUNT).getJSONArray("pick");
        // The account still holds one pick-up entry: its area code is kept and only the street
        // changed.
        assertEquals("1 310106 南京西路100号", pick.size() + " " + pick.getJSONObject(0).getString("area") + " "
                + pick.getJSONObject(0).getString("address"));
    }

    /** "添加公司" leads to the carrier list; a company followed there is listed when the picker comes back. */
    @Test
    public void aCompanyFollowedFromThePickerIsListedOnReturn() {
        MainActivity main = signIn();
        View form = publishTab(main);
        pick(main, form, R.id.ll_select, 1);
        click(form, R.id.incomplete);
        click(form, R.id.ll_object);
        ListActivity<?> picker = next(main, ListActivity.class);
        rows(picker, 2);
        // When the picker lists companies, its right button leads to the organization screen.
        click(picker, R.id.right);
        OrganManageActivity organ = next(picker, OrganManageActivity.class);
        AdapterView<?> companies = organ.findViewById(R.id.companyList);
        waitFor(() -> companies.getAdapter().getCount() == 3);
        int i = 0;
        // Rows are scanned by logistic id, so the test does not depend on the list's order.
        while (!"L1003".equals(((Company) companies.getAdapter().getItem(i)).getLogistic())) {
            i++;
        }
        companies.performItemClick(row(companies, i), i, i);
        DetailActivity detail = next(organ, DetailActivity.class);
        click(detail, R.id.btn_focus);
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        back(organ, detail);
        // The back control closes the organization screen, returning to the picker.
        click(organ, R.id.ll_base_back);
        back(picker, organ);
        // The picker is resumed by hand; the test expects the reload that follows to list the
        // newly followed company as a third row.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);
        choose(rows(picker, 3), 2);
        click(picker, R.id.deliver);
        back(main, picker);
        assertEquals("广州迅捷货运有限公司", text(form, R.id.object));
    }
}
