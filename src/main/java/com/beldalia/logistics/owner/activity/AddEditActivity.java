/*
 * Add or edit screen for four kinds of records: consignors, consignees, pickup addresses and
 * delivery addresses. The mode comes from the "from" intent extra. Edit modes also receive the
 * existing Person or CommonAddress, whose id is sent back with every save or delete. setData fills
 * the form and shows or hides sections for the mode, and onClick routes the save button to
 * addOrEditConsignor or addAddress. Every request is a POST or GET through ShipperHttpUtil whose
 * "exp" field decides between closing the screen and showing a toast; areaCode and creditCode hold
 * state shared between pickers, queries and saves.
 */
package com.beldalia.logistics.owner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.popup.CityBottomPop;
import com.beldalia.logistics.owner.utils.ProgressUtil;
import com.beldalia.logistics.owner.utils.RegularUtil;
import com.beldalia.logistics.owner.utils.ShipperHttpUtil;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for its own views; onClick switches on the clicked view id.
 */
public class AddEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Values expected in the "from" extra, in add/edit pairs: FLAG1/FLAG2 consignor, FLAG3/FLAG4
     * consignee, FLAG5/FLAG6 pickup address, FLAG7/FLAG8 delivery address; the flag string is also
     * sent to the server on delete.
     */
    public static final String FLAG1="addConsignor";
    public static final String FLAG2="editConsignor";
    public static final String FLAG3="addConsignee";
    public static final String FLAG4="editConsignee";
    public static final String FLAG5="addPickAddress";
    public static final String FLAG6="editPickAddress";
    public static final String FLAG7="addReceiveAddress";
    public static final String FLAG8="editReceiveAddress";
    /**
     * Request code for the type picker started from ll_type; onActivityResult only acts on results
     * carrying this code.
     */
    public static final int FLAG9=1;

    private LinearLayout ll_query,ll_company,ll_receive,ll_type,ll_name,ll_id,ll_code,ll_mobile,ll_body,choice,s_name,s_company;
    private EditText editName,editCompany,editMobile,editAddress,company,et_id,sName;
    private TextView editArea,query,code,tv_type,tv_modify,right;
    private String flag;
    private Button deliver;
    private CityBottomPop pop;
    private Person person;
    private CommonAddress commonAddress;
    /**
     * Filled from the edited record in setData or by the area popup listener; an empty value
     * blocks consignor and consignee saves.
     */
    private String areaCode="";//所选区域code
    /**
     * Unified credit code sent on consignee saves; set from the edited person in FLAG4 or by a
     * successful company query, not from the code TextView.
     */
    private String creditCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_edit);
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Every later branch compares flag, so a missing extra would fail at the first equals
        // call.
        flag=intent.getStringExtra("from");
        // Only edit modes carry an object; in add modes person and commonAddress stay null and no
        // id is sent.
        if(flag.equals(FLAG2)||flag.equals(FLAG4)){
            person= (Person) intent.getSerializableExtra("person");
        }
        if(flag.equals(FLAG6)||flag.equals(FLAG8)){
            commonAddress= (CommonAddress) intent.getSerializableExtra("address");
        }
        initData();
        setData();
    }

    private void initData(){
        deliver=(Button)findViewById(R.id.deliver);
        ll_name=(LinearLayout) findViewById(R.id.ll_name);
        ll_company=(LinearLayout)findViewById(R.id.ll_company);
        ll_mobile=(LinearLayout)findViewById(R.id.ll_mobile);
        editArea=(TextView)findViewById(R.id.editArea);
        editName=(EditText)findViewById(R.id.editName);
        editCompany=(EditText)findViewById(R.id.editCompany);
        editMobile=(EditText)findViewById(R.id.editMobile);
        editAddress=(EditText)findViewById(R.id.editAddress);
        s_company=(LinearLayout)findViewById(R.id.s_company);
        company=(EditText)findViewById(R.id.company);
        query=(TextView)findViewById(R.id.query);
        ll_code=(LinearLayout)findViewById(R.id.ll_code);
        code=(TextView)findViewById(R.id.code);
        ll_id=(LinearLayout) findViewById(R.id.ll_id);
        et_id=(EditText)findViewById(R.id.et_id);
        s_name=(LinearLayout) findViewById(R.id.s_name);
        sName=(EditText)findViewById(R.id.sName);
        ll_receive=(LinearLayout) findViewById(R.id.ll_receive);
        ll_type=(LinearLayout)findViewById(R.id.ll_type);
        tv_type=(TextView)findViewById(R.id.tv_type);
        tv_modify=(TextView)findViewById(R.id.tv_modify);
        choice=(LinearLayout) findViewById(R.id.choice);
        ll_body=(LinearLayout)findViewById(R.id.ll_body);
        ll_query=(LinearLayout) findViewById(R.id.ll_query);
        right=(TextView)findViewById(R.id.right);
        pop=new CityBottomPop(this);
    }

    /**
     * Deletes the edited record; the "right" button that leads here is only made visible in the
     * four edit modes, which is where an id exists.
     */
    private void delete(){
        Map<String,Object> map=new HashMap<>();
        map.put("login","1");
        map.put("flag",flag);
        // Person modes send the person id and address modes the address id; both use the key "id".
        if(flag.equals(FLAG2)||flag.equals(FLAG4)){
            map.put("id",person.getId());
        }
        if(flag.equals(FLAG6)||flag.equals(FLAG8)){
            map.put("id",commonAddress.getId());
        }
        // Spinner shown before the request and hidden inside the callback.
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.example/index.php", "delete", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                // The callback's work is posted to the UI thread because it changes views and may
                // finish the activity.
                AddEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Hidden before reading "exp", so the spinner also goes away when
                            // parsing the response throws and the catch only prints the trace.
                            progress.setVisibility(View.GONE);
                            // "active" means success and closes the screen; any other value is
                            // shown to the user as the error text.
                            switch (resData.getString("exp")){
                                case "active":
                                    backAty();
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoft();
        return super.onTouchEvent(event);
    }

    /**
     * Shows the ID card row once a consignee contact name is entered and the field loses focus, as
     * long as no credit code row is shown; the row decides which identity check addOrEditConsignor
     * applies.
     */
    private View.OnFocusChangeListener fListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String name=sName.getText().toString().trim();
            if(!hasFocus&&!name.isEmpty()&&ll_code.getVisibility()==View.GONE){
                ll_id.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs after initData, which it needs for every view reference, and sets the title, prefilled
     * values and visible sections for the current flag.
     */
    private void setData(){
        deliver.setText("保 存");
        StyleUtils.setRedFont(this, right);
        right.setText("删除");
        ll_base_back.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        // Edit cases copy the record into the form and set areaCode, so saving without reopening
        // the area picker keeps the old area.
        switch (flag){
            case FLAG1:
                tv_title.setText("添加发货人");
                break;
            case FLAG2:
                tv_title.setText("编辑发货人");
                right.setVisibility(View.VISIBLE);
                editName.setText(person.getPcon_contact());
                editCompany.setText(person.getPcon_company());
                editMobile.setText(person.getPcon_mobile());
                editArea.setText(person.getPcon_area_name());
                StyleUtils.setBlackFont(this,editArea);
                areaCode=person.getPcon_area();
                editAddress.setText(person.getPcon_address());
                break;
            case FLAG3:
                tv_title.setText("添加收货人");
                // A new consignee starts with only the type chooser visible; the body appears
                // after setInfor runs with the picked type.
                ll_body.setVisibility(View.GONE);
                choice.setVisibility(View.VISIBLE);
                break;
            case FLAG4:
                tv_title.setText("编辑收货人");
                right.setVisibility(View.VISIBLE);
                // A stored type of "2" maps to enterprise and anything else to personal, the
                // reverse of the "1"/"2" mapping used when saving.
                setInfor("2".equals(person.getType())?"企业":"个人");
                company.setText(person.getScon_company());
                code.setText(person.getCreditCode());
                et_id.setText(person.getIdcard());
                sName.setText(person.getScon_contact());
                editMobile.setText(person.getScon_mobile());
                editArea.setText(person.getScon_area_name());
                StyleUtils.setBlackFont(this,editArea);
                areaCode=person.getScon_area();
                editAddress.setText(person.getScon_address());
                // Restores the saved credit code so an unchanged enterprise consignee can be saved
                // without querying again.
                creditCode=person.getCreditCode();
                break;
            case FLAG5:
                tv_title.setText("添加取货地址");
                // Address modes hide the name, company and mobile rows, leaving only the area and
                // detailed address.
                hide();
                break;
            case FLAG6:
                tv_title.setText("编辑取货地址");
                right.setVisibility(View.VISIBLE);
                editArea.setText(commonAddress.getArea_name());
                StyleUtils.setBlackFont(this,editArea);
                areaCode=commonAddress.getArea();
                editAddress.setText(commonAddress.getAddress());
                hide();
                break;
            case FLAG7:
                tv_title.setText("添加送货地址");
                hide();
                break;
            case FLAG8:
                tv_title.setText("编辑送货地址");
                right.setVisibility(View.VISIBLE);
                editArea.setText(commonAddress.getArea_name());
                StyleUtils.setBlackFont(this,editArea);
                areaCode=commonAddress.getArea();
                editAddress.setText(commonAddress.getAddress());
                hide();
                break;
        }
        // Listeners are set after the switch for all modes alike; query and sName only matter in
        // the consignee layouts.
        editArea.setOnClickListener(this);
        pop.setAreaListener(alistener);
        deliver.setOnClickListener(this);
        right.setOnClickListener(this);
        query.setOnClickListener(this);
        sName.setOnFocusChangeListener(fListener);
    }

    /**
     * Saves a pickup ("1") or delivery ("2") address; the request differs between add and edit
     * only by the presence of "id".
     */
    private void addAddress(String addrType){//addrType地址类型 1为取货地址 2为送货地址
        String area=editArea.getText().toString().trim();
        String address=editAddress.getText().toString().trim();
        // Checks the displayed area text rather than areaCode, while areaCode is what gets sent.
        if(area.isEmpty()){
            toast("请选择区域");
            return;
        }
        if(address.isEmpty()){
            toast("请输入地址");
            return;
        }
        Map<String,Object> map=new HashMap<>();
        map.put("pickOrReceive",addrType);
        map.put("areaCode",areaCode);
        map.put("addStr",address);
        map.put("login","1");
        // Only FLAG6 and FLAG8 carry commonAddress, so add modes reach the server without an id.
        if(flag.equals(FLAG6)||flag.equals(FLAG8)){
            map.put("id",commonAddress.getId());
        }
        progress.setVisibility(View.VISIBLE);
        Log.v("PrintOut","areaCode:"+areaCode);
        ShipperHttpUtil.httpPost("https://app.example/index.php", "addAddress", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                AddEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")){
                                case "active":
                                    backAty();
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Validates and saves a consignor (true) or consignee (false); checks run in a fixed order and
     * the first failure shows a toast and returns without a request.
     */
    private void addOrEditConsignor(boolean isConsignor){//isConsignor：true 为发货人，false为收货人
        String type=tv_type.getText().toString().trim();
        String contact=editName.getText().toString().trim();
        String company=editCompany.getText().toString().trim();
        String mobile=editMobile.getText().toString().trim();
        String address=editAddress.getText().toString().trim();
        String idCard=et_id.getText().toString().trim();
        String sCompany=this.company.getText().toString().trim();
        String sContact=sName.getText().toString().trim();
        // The displayed code is only used to check that a query was done; the request sends the
        // creditCode field instead.
        String code=this.code.getText().toString();
        if(isConsignor&&contact.isEmpty()){
            toast("请输入发货联系人");
            return ;
        }
        // Consignor saves skip all type, company and identity checks, needing only a contact,
        // mobile, area and address.
        if(!isConsignor&&type.isEmpty()){
            toast("请选择收货人类型");
            return ;
        }

        if(!isConsignor&&type.equals("企业")&&sCompany.isEmpty()){
            toast("请输入收货公司");
            return ;
        }
        if(!isConsignor&&sContact.isEmpty()){
            toast("请输入收货联系人");
            return ;
        }
        // The visibility of ll_id picks the identity rule: a visible row needs a valid ID card, a
        // hidden row needs a queried credit code.
        if(!isConsignor&&ll_id.getVisibility()==View.VISIBLE&&idCard.isEmpty()){
            toast("请输入身份证号码");
            return ;
        }
        if(!isConsignor&&ll_id.getVisibility()==View.VISIBLE&&!RegularUtil.isIdCard(idCard)){
            toast("请输入正确的身份证号码");
            return ;
        }
        if(!isConsignor&&ll_id.getVisibility()==View.GONE&&code.isEmpty()){
            toast("请查询证件号");
            return ;
        }
        // A mobile passes only with exactly 11 characters and a leading '1', e.g. "13800000000";
        // "1380000000" (10 characters) or "23800000000" fails.
        if(mobile.isEmpty()||mobile.length()!=11||!"1".equals(String.valueOf(mobile.charAt(0)))){
            toast("请输入正确的手机号码");
            return ;
        }
        if(areaCode.isEmpty()){
            toast("请选择区域");
            return ;
        }
        if(address.isEmpty()){
            toast("请输入地址");
            return ;
        }
        Map<String,Object> map=new HashMap<>();
        map.put("isconsignor",isConsignor);
        map.put("contact",contact);
        map.put("scontact",sContact);
        // Both consignor and consignee fields are always sent, and the server is left to use the
        // ones matching "isconsignor".
        map.put("creditCode",creditCode);
        map.put("idcard",idCard);
        map.put("company",company);
        map.put("scompany",sCompany);
        map.put("mobile",mobile);
        map.put("areaCode",areaCode);
        map.put("addStr",address);
        // Only the exact text "个人" maps to "1"; any other label, including an empty one on the
        // consignor path, sends "2".
        map.put("type",type.equals("个人")?"1":"2");
        map.put("login","1");
        // The edit modes attach the existing id so the same "addPerson" call updates instead of
        // inserting.
        if(flag.equals(FLAG2)||flag.equals(FLAG4)){
            map.put("id",person.getId());
        }
        progress.setVisibility(View.VISIBLE);
        ShipperHttpUtil.httpPost("https://app.example/index.php", "addPerson", map, new ShipperHttpUtil.ShipperHttpCallBack() {
            @Override
            public void result(final JSONObject resData) {
                AddEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            switch (resData.getString("exp")){
                                case "active":
                                    // The success message picks add or edit wording from the flag
                                    // before the screen closes.
                                    toast(flag.equals(FLAG1)||flag.equals(FLAG3)?"添加成功":"编辑成功");
                                    backAty();
                                    break;
                                default:
                                    toast(resData.getString("exp"));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each popup selection overwrites areaCode and the label, whatever isFinish says, so the last
     * chosen area is the one saved.
     */
    private CityBottomPop.AreaListener alistener=new CityBottomPop.AreaListener() {
        @Override
        public void selectResult(String areaName, String areacode,boolean isFinish) {
            areaCode=areacode;
            editArea.setText(areaName);
            StyleUtils.setBlackFont(AddEditActivity.this,editArea);
        }
    };

    /**
     * Leaves the area and detailed address as the only inputs for address modes.
     */
    private void hide(){
        ll_name.setVisibility(View.GONE);
        ll_company.setVisibility(View.GONE);
        ll_mobile.setVisibility(View.GONE);
    }

    /**
     * Lays out the consignee body for a type label; "个人" (personal) shows the ID card row and
     * hides company, query and code rows, any other label does the reverse.
     */
    private void setInfor(String result){
        choice.setVisibility(View.VISIBLE);
        tv_type.setText(result);
        tv_type.setTextColor(getResources().getColor(R.color.black1));
        ll_body.setVisibility(View.VISIBLE);
        tv_modify.setVisibility(View.VISIBLE);
        ll_name.setVisibility(View.GONE);
        ll_company.setVisibility(View.GONE);
        ll_receive.setVisibility(View.VISIBLE);
        // Setting ll_id here also resets the identity rule that addOrEditConsignor checks on save.
        ll_id.setVisibility(result.equals("个人")?View.VISIBLE:View.GONE);
        s_company.setVisibility(result.equals("个人")?View.GONE:View.VISIBLE);
        ll_query.setVisibility(result.equals("个人")?View.GONE:View.VISIBLE);
        ll_code.setVisibility(result.equals("个人")?View.GONE:View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        hideSoft();
        switch (v.getId()) {
            case R.id.ll_base_back:
                finish();
                break;
            case R.id.editArea:
                // Opening only when not already showing keeps a second tap from stacking popups;
                // the inflated layout just serves as the anchor for a bottom placement.
                if(!pop.isShowing()){
                    View view= LayoutInflater.from(this).inflate(R.layout.activity_deliver,null);
                    pop.showAtLocation(view, Gravity.BOTTOM,0,0);
                    pop.setPopupBackGround(0.7f);
                    pop.setFlag(true);
                }
                break;
            case R.id.deliver:
                // The save button routes by flag, with add and edit of the same kind sharing one
                // method.
                switch (flag){
                    case FLAG1:
                    case FLAG2:
                        addOrEditConsignor(true);
                        break;
                    case FLAG3:
                    case FLAG4:
                        addOrEditConsignor(false);
                        break;
                    case FLAG5:
                    case FLAG6:
                        addAddress("1");
                        break;
                    case FLAG7:
                    case FLAG8:
                        addAddress("2");
                        break;
                }
                break;
            case R.id.ll_type:
                // The picked type comes back through onActivityResult under request code FLAG9.
                Intent intent=new Intent(AddEditActivity.this,ListActivity.class);
                intent.putExtra("from","type");
                startActivityForResult(intent,FLAG9);
                break;
            case R.id.query:
                query(company.getText().toString().trim());
                break;
            case R.id.right:
                // Deletion waits for confirmation in the dialog; the dialog is dismissed before
                // the request starts.
                new ProgressUtil(AddEditActivity.this, "确定删除吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delete();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored; the "result" extra feeds setInfor
        // directly.
        if(resultCode==RESULT_OK&&requestCode==FLAG9){
            setInfor(data.getStringExtra("result"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void query(String company){
        // Empty names or names failing RegularUtil.isCompany never reach the network; they get a
        // toast asking for the full company name.
        if(!company.isEmpty()&&RegularUtil.isCompany(company)){
            progress.setVisibility(View.VISIBLE);
            // The name is URI-encoded because it is placed straight into the query string.
            ShipperHttpUtil.httpGet("https://app.example/index.php?_a=shipper_info&f=tianyan_company&name="+Uri.encode(company), new ShipperHttpUtil.ShipperHttpCallBack() {
                @Override
                public void result(final JSONObject resData) {
                    AddEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progress.setVisibility(View.GONE);
                                switch (resData.getString("exp")){
                                    case "active":
                                        // A found company shows the code row and hides the ID row,
                                        // switching the save rule to requiring this credit code.
                                        ll_code.setVisibility(View.VISIBLE);
                                        ll_id.setVisibility(View.GONE);
                                        // Stored in the field as well as the view, since the field
                                        // is what addOrEditConsignor sends.
                                        creditCode=resData.getString("creditCode");
                                        code.setText(creditCode);
                                        break;
                                    default:
                                        toast(resData.getString("exp"));
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            toast("请输入完整的收货公司名称");
        }
    }

    /**
     * Clears the keyboard from the text inputs; onClick and onTouchEvent call it before doing
     * anything else.
     */
    private void hideSoft(){
        hideKeyboardFrom(editName);
        hideKeyboardFrom(editCompany);
        hideKeyboardFrom(editMobile);
        hideKeyboardFrom(editMobile);
        hideKeyboardFrom(company);
        hideKeyboardFrom(et_id);
        hideKeyboardFrom(sName);
    }
}
