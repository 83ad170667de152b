/*
 * Shows a status filter popup with a status list, a search box and province and city labels. The
 * constructor only builds the views. The caller then calls setInitView to show or hide the
 * province and city labels, and setView to fill the list, attach the list and search listeners and
 * size the list. A tapped status is shown on the status label and sent with its position to the
 * BackListener; the search button sends the trimmed text. Both paths dismiss the popup, and the
 * listener must first be set with setStatusListener.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.adapter.CarPopupAdapter;
import com.beldalia.logistics.owner.bean.TypeOfCar;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusPopup extends BasePopup implements View.OnClickListener{
    /**
     * Modes for setInitView and setView. In setView, FLAG2 selects StyleUtils.statusStr and any
     * other value selects statusStr1.
     */
    public static final String FLAG1 = "driver";
    public static final String FLAG2 = "pay";

    private BackListener listener;
    private ListView statusList;
    private TypeOfCar selectStatus;
    private Activity context;
    private View contentView;
    private EditText search;
    private ExtendedRadioButton statusChoice;//状态选择器
    private List<TypeOfCar> list;
    private CarPopupAdapter adapter;
    private Button btn_search;
    private JSONObject result;
    private ExtendedRadioButton rb_province;
    private ExtendedRadioButton rb_city;
    private boolean flag = false;


    public StatusPopup(Activity context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_status, null);
        setContentView(contentView);
        initView();
    }
    private void initView(){
        btn_search = (Button) contentView.findViewById(R.id.btn_search);
        search = (EditText) contentView.findViewById(R.id.companySearch);
        list = new ArrayList<TypeOfCar>();
        statusList = (ListView) contentView.findViewById(R.id.statusList);
        adapter = new CarPopupAdapter(context, list);
        statusList.setAdapter(adapter);
        statusChoice = (ExtendedRadioButton) contentView.findViewById(R.id.rb_status);
        rb_province = (ExtendedRadioButton) contentView.findViewById(R.id.rb_province);
        rb_city = (ExtendedRadioButton) contentView.findViewById(R.id.rb_city);
        // The status label gets the yellow top style before any data arrives.
        StyleUtils.setYellowTopStyle(context,statusChoice);
        rb_province.setText("收货地(省)");
        rb_city.setText("收货地(市)");
        search.setHint("商品名称");
    }
    /**
     * Makes the list tall enough to show every row without scrolling: 5 statuses whose first row
     * measures 40px give 200px. The list needs at least one row to measure.
     */
    private void setListViewHeight() {
        int rate = adapter.getCount();
        View item = adapter.getView(0, null, statusList);
        item.measure(0, 0);
        int height = item.getMeasuredHeight() * rate;
        ViewGroup.LayoutParams layoutParams = statusList.getLayoutParams();
        layoutParams.height = height;
        statusList.setLayoutParams(layoutParams);
    }
    /**
     * Only the two known modes change anything; any other non-null value leaves visibility and
     * hint as they are.
     */
    public void setInitView(String from) {
        switch (from){
            case FLAG1://运输中
                rb_province.setVisibility(View.VISIBLE);
                rb_city.setVisibility(View.VISIBLE);
                search.setHint("商品名称");
                break;
            case FLAG2://订单管理
                rb_province.setVisibility(View.GONE);
                rb_city.setVisibility(View.GONE);
                search.setHint("承运人名称");
                break;
            default:
                break;
        }
    }

    /**
     * 根据不同from设定界面
     * @param from ==> 做为区分
     * @param status ==> 订单状态
     * @param keyword ==> 查询关键字
     */
    public void setView(String from, String status, String keyword) {
        search.setText(keyword);//显示查询关键字
        search.setSelection(keyword.length());//将光标设置在字符尾部
        // Only a status equal to the first entry of StyleUtils.statusStr updates the label and its
        // style; any other value leaves the label unchanged.
        if (StyleUtils.statusStr[0].equals(status)) {
            statusChoice.setText(status);//显示传入的状态
            StyleUtils.setYellowTopStyle(context,statusChoice);//状态对应样式
        }
        String[] statusStr = null;
        // Cleared so that repeated setView calls rebuild the list instead of appending to it.
        list.clear();
        if (from.equals(FLAG2)) {
            statusStr = StyleUtils.statusStr;
        } else {
            statusStr = StyleUtils.statusStr1;
        }
        statusChoice.setVisibility(View.VISIBLE);
        // The item and search listeners are attached only here, so the list and search button do
        // nothing until setView has run.
        statusList.setOnItemClickListener(typelistener);
        for (int i = 0; i < statusStr.length; i++) {
            TypeOfCar detail = new TypeOfCar();
            // Ids are the indices as text, such as "0" and "1", matching the position later passed
            // to backStatus.
            detail.setId(String.valueOf(i));
            detail.setName(statusStr[i]);
            list.add(detail);
        }
        adapter.setNewList(list);
        btn_search.setOnClickListener(this);
        setListViewHeight();
    }
    private AdapterView.OnItemClickListener typelistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is an index into the statusStr array chosen by from, so the caller must
            // read it against that same array.
            selectStatus = adapter.getItem(position);
            dismiss();
            statusChoice.setText(selectStatus.getName());
            listener.backStatus(selectStatus.getName(), position);
            StyleUtils.setYellowBottomStyle(context, statusChoice);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                String str = search.getText().toString().trim();
                // The keyboard is hidden while the search box is still attached, then the popup is
                // dismissed before the text is reported.
                hideKeyboardFrom(search);
                dismiss();
                listener.searchLogistic(str);
                break;
        }
    }
    public void setStatusListener(BackListener listener){
        this.listener = listener;
    }
    /**
     * Callbacks: a chosen status with its index, or the trimmed search text.
     */
    public interface BackListener{
        void backStatus(String statusName, int index);
        void searchLogistic(String str);
    }
}
