/*
 * Shows a filter popup with a grid of provinces or cities, a search box and labels that depend on
 * the caller's mode. The constructor inflates the layout, binds the views and the grid adapter in
 * initView, then shapes the header for the mode in setView. The caller then calls setPCData, whose
 * flag decides whether the grid holds provinces or the cities of a given address, and which
 * callback a grid tap fires. Grid taps and the search button both dismiss the popup and report
 * through the AreaListener, which must be set with setAreaListener before either can be used.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.adapter.CityItemAdapter;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.utils.ExtendedGridView;
import com.beldalia.logistics.owner.utils.ExtendedRadioButton;
import com.beldalia.logistics.owner.utils.LocalJsonResolutionUtils;
import com.beldalia.logistics.owner.utils.ScreenUtils;
import com.beldalia.logistics.owner.utils.StyleUtils;

import java.util.ArrayList;
import java.util.List;

public class CityTopPop extends BasePopup implements View.OnClickListener{
    /**
     * Mode keys matched against the constructor's from argument in setView. FLAG1 and FLAG2 only
     * relabel the list button; the other three hide the radio group.
     */
    public static final String FLAG1 = "driver";
    public static final String FLAG2 = "company";
    public static final String FLAG3 = "net";
    public static final String FLAG4 = "commonCompany";
    public static final String FLAG5 = "delivery";
    private AreaListener alistener;
    private LinearLayout companyHead;
    private ExtendedRadioButton rb_province;
    private ExtendedRadioButton rb_city;
    private RadioGroup rg_choice;
    private ExtendedGridView gvCity;
    /**
     * Last grid item the user tapped, overwritten on each tap.
     */
    private Address selectItem;
    /**
     * Backing list of the grid; setPCData replaces it wholesale and pushes it to the adapter.
     */
    private List<Address> list;
    private CityItemAdapter adapter;
    private EditText companySearch;
    private Button btn_search;
    private Activity context;
    private View contentView;
    private boolean flag;//是否选择市
    private RadioButton rb_list;
    private ExtendedRadioButton rb_status;
    private String from;
    /**
     * Layout params object taken from companyHead in initView; setView changes its margins in
     * place for the FLAG4 and FLAG5 modes.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Header margins in pixels, computed once in initView from density-independent sizes.
     */
    private int marginTop;
    private int marginLeft;
    private int marginRight;

    public CityTopPop(Activity context,String from) {
        super(context);
        this.context = context;
        this.from = from;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_top_city, null);
        setContentView(contentView);
        initView();
        setView();
    }
    /**
     * Fills the popup before it is shown: the search text with the cursor at its end, the province
     * and city labels and their styles, and the grid data. address is read only when flag is true,
     * so it may be null when loading provinces; searchText, province and city must be non-null.
     */
    public void setPCData(boolean flag, Address address, String province, String city,String searchText) {
        this.flag = flag;
        companySearch.setText(searchText);
        companySearch.setSelection(searchText.length());
        rb_province.setText(province);
        rb_city.setText(city);
        // These two strings are the placeholder city labels set by setView. A city label still
        // equal to one of them gets the black style, and any chosen city gets the yellow one.
        if (city.equals("收货地(市)") || city.equals("市级区域")) {
            StyleUtils.setBlackBottomStyle(context, rb_city);
        } else {
            StyleUtils.setYellowBottomStyle(context, rb_city);
        }
        if (flag) {
            StyleUtils.setYellowTopStyle(context, rb_city);
            // Loads the cities under the address's id; flag true also routes later grid taps to
            // selectCity.
            list = LocalJsonResolutionUtils.getCityOrArea(context, //获取市数据
                    address.getId(), true);
        } else {
            StyleUtils.setYellowTopStyle(context, rb_province);//初始化省选中
            list = LocalJsonResolutionUtils.getProvince(context, //获取省数据
                    true);
        }
        // The grid height is recomputed after each new list because the grid is sized to show
        // every row.
        adapter.setNewList(list);
        setGridViewHeight();
    }
    /**
     * Sizes the grid to fit all items, assuming four per row and equal item heights. Rows are
     * count / 4 rounded up: 34 items give 8.5, which ceil makes 9 rows, so the height is nine
     * times the first item's measured height. measure(0, 0) passes unspecified specs, so the item
     * reports its natural height. The adapter must hold at least one item, because item 0 is built
     * to be measured.
     */
    private void setGridViewHeight() {
        double i = adapter.getCount();
        i = i / 4;
        i = Math.ceil(i);
        int rate = (int) i;
        View item = adapter.getView(0, null, gvCity);
        item.measure(0, 0);
        int height = item.getMeasuredHeight() * rate;
        ViewGroup.LayoutParams layoutParams = gvCity.getLayoutParams();
        layoutParams.height = height;
        gvCity.setLayoutParams(layoutParams);
    }
    private void initView() {
        companyHead = (LinearLayout) contentView.findViewById(R.id.companyHead);
        rb_list = (RadioButton) contentView.findViewById(R.id.rb_list);
        rg_choice = (RadioGroup) contentView.findViewById(R.id.rg_choice);
        rb_province = (ExtendedRadioButton) contentView.findViewById(R.id.rb_province);
        rb_city = (ExtendedRadioButton) contentView.findViewById(R.id.rb_city);
        rb_status = (ExtendedRadioButton) contentView.findViewById(R.id.rb_status);
        btn_search = (Button) contentView.findViewById(R.id.btn_search);
        companySearch = (EditText) contentView.findViewById(R.id.companySearch);
        // The adapter starts on this empty list; setPCData supplies the real data later.
        list = new ArrayList<Address>();
        gvCity = (ExtendedGridView) contentView.findViewById(R.id.gvCity);
        adapter = new CityItemAdapter(context, list);
        gvCity.setAdapter(adapter);
        // Converts 23dp to pixels with rounding: density 2.0 gives 46.0 + 0.5, truncated to 46.
        // The 17dp side margins give 34 at the same density.
        marginTop = (int)(ScreenUtils.getScreenDensity(context) * 23.0F + 0.5F);
        marginLeft = (int)(ScreenUtils.getScreenDensity(context) * 17.0F + 0.5F);
        marginRight = (int)(ScreenUtils.getScreenDensity(context) * 17.0F + 0.5F);
        params = (LinearLayout.LayoutParams) companyHead.getLayoutParams();
    }
    /**
     * 通过传参设定显示界面
     */
    public void setView() {
        // Defaults are restored first, so each switch case states only what differs. A mode that
        // matches no case keeps all the defaults. from must not be null, since switching on a null
        // String throws.
        companySearch.setHint("商品名称");
        rg_choice.setVisibility(View.VISIBLE);//默认显示
        rb_list.setVisibility(View.VISIBLE);
        rb_status.setVisibility(View.GONE);
        rb_province.setText("收货地(省)");
        rb_city.setText("收货地(市)");
        switch (from){
            case FLAG1:
                rb_list.setText("司机列表");
                break;
            case FLAG2:
                rb_list.setText("物流公司列表");
                break;
            case FLAG4:
                rg_choice.setVisibility(View.GONE);
                companySearch.setHint("物流公司名称");
                rb_province.setText("省级区域");
                rb_city.setText("市级区域");
                //margin:设置筛选条件栏位置
                params.setMargins(marginLeft, marginTop, marginRight, 0);
                break;
            case FLAG3:
                rg_choice.setVisibility(View.GONE);
                break;
            case FLAG5://运单跟踪
                rg_choice.setVisibility(View.GONE);
                rb_status.setVisibility(View.VISIBLE);
                //margin:设置筛选条件栏位置
                params.setMargins(marginLeft, marginTop, marginRight, 0);
                break;
        }
        gvCity.setOnItemClickListener(pclistener);
        btn_search.setOnClickListener(this);
    }
    /**
     * Dismisses the popup, then writes the tapped name into the label, notifies the listener and
     * restyles the label. The flag set by the last setPCData call decides whether the tap counts
     * as a province or a city.
     */
    private AdapterView.OnItemClickListener pclistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem = adapter.getItem(position);
            dismiss();
            if (!flag) {//flag==>是否选择市
                rb_province.setText(selectItem.getName());
                alistener.selectProvince(selectItem);
                StyleUtils.setYellowBottomStyle(context, rb_province);//更改省选中区域
            } else {
                rb_city.setText(selectItem.getName());
                alistener.selectCity(selectItem);
                StyleUtils.setYellowBottomStyle(context, rb_city);//更改市选中区域
            }
        }
    };
    public void setAreaListener(AreaListener listener) {
        this.alistener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // The trimmed text is reported first. The keyboard is then hidden while the search box
                // is still attached, and the popup dismissed.
                alistener.searchContent(companySearch.getText().toString().trim());
                hideKeyboardFrom(companySearch);
                dismiss();
                break;
        }
    }
    @Override
    protected void hideKeyboardFrom(View view) {
        InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Callbacks to the host: a chosen province, a chosen city, or the trimmed search text.
     */
    public interface AreaListener {
        void selectProvince(Address province);
        void selectCity(Address city);
        void searchContent(String str);
    }
}
