/*
 * Filters lists of the app's beans by a search substring or by status codes, and toggles list or
 * grid views against an empty-state TextView. setNewList picks the bean type and field from a flag
 * constant and casts the list without checking. setDriverList and setPayList index the static
 * status arrays by a tab position, and setPayList hands the actual matching to setNewPay. Filtered
 * results are new lists, except that type 0 returns the input list itself.
 */
package com.beldalia.logistics.owner.utils;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Complaint;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.News;
import com.beldalia.logistics.owner.bean.PayCenter;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.bean.Waybill;

import java.util.ArrayList;
import java.util.List;

public class ListViewUtils<T> {
    /**
     * These values select the branch in setNewList. FLAG1 and FLAG2 are also reused by setPayList
     * to pick one of setNewPay's two match modes.
     */
    public final static String FLAG1 = "complaint";// 投诉纠纷里面查找信息
    public final static String FLAG2 = "pconPerson";// 货主联系人，姓名的查找
    public final static String FLAG3 = "sconPerson";// 企业联系人
    public final static String FLAG4 = "commonAddress";// 常用地址
    public final static String FLAG5 = "company";// 公司
    public final static String FLAG6 = "driver";// 司机
    public final static String FLAG7 = "news";
    public final static String FLAG8 = "waybill";// 货主运单列表
    public final static String FLAG9 = "pay";// 付款中心
    public final static String FLAG10 = "joinNet";// 货主加入企业网

    /**
     * Indexed by tab type in setPayList, whose valid range is 0 to 6. Index 0 is never read,
     * because type 0 returns early. The array is static and not final, so all instances share it.
     */
    public static String[] listStr = new String[]{"-1", "01", "0", "00", "3", "1", "2"};// 货主相关，全部、无异议、有异议、未处理、一次付款、二次付款、余量付款
    /**
     * Indexed by type in setDriverList, whose valid range is 0 to 8. Index 0 is never read,
     * because type 0 returns the input.
     */
    public static String[] statusList = new String[]{"-4", "0", "1", "2", "3", "4", "5", "-1", "-2"};//司机相关,全部、创建、发车、到达、回单、取消、过期、退单、删除

    // 过滤listView中的信息
    public List<T> setNewList(List<T> lists, String s, String flag) {
        List<T> list = new ArrayList<>();
        switch (flag) {
            case FLAG1:
                if (lists != null && lists.size() > 0) {//按标题查找
                    for (Complaint complaint : (List<Complaint>)lists) {
                        if (complaint.getTitle() != null && complaint.getTitle().contains(s)){
                            list.add((T)complaint);
                        }

                    }
                }
                break;
            case FLAG2:
                if (lists != null && lists.size() > 0) {//联系人姓名或者公司名称
                    // An item matches if either the contact name or the company name contains s.
                    for (Person personBean : (List<Person>)lists) {
                        if ((personBean.getPcon_contact() != null &&
                                personBean.getPcon_contact().contains(s))
                                || (personBean.getPcon_company() != null &&
                                personBean.getPcon_company().contains(s))) {
                            list.add((T)personBean);
                        }
                    }
                }
                break;
            case FLAG3:
                if (lists != null && lists.size() > 0) {
                    // Same rule as FLAG2, but on the scon contact and company fields.
                    for (Person personBean : (List<Person>)lists) {
                        if ((personBean.getScon_contact() != null &&
                                personBean.getScon_contact().contains(s))
                                || (personBean.getScon_company() != null &&
                                personBean.getScon_company().contains(s))) {
                            list.add((T)personBean);
                        }
                    }
                }
                break;
            case FLAG4:
                if (lists != null && lists.size() > 0) {//常用地址搜索
                    for (CommonAddress addressBean : (List<CommonAddress>)lists) {
                        if (addressBean.getAddress() != null && addressBean.getAddress().contains(s))
                            list.add((T)addressBean);
                    }
                }
                break;
            case FLAG5://公司名称搜索
                if (lists != null && lists.size() > 0) {
                    // FLAG5 and FLAG10 both take Company beans but search different fields:
                    // getCompany here and getName under FLAG10.
                    for (Company companyBean : (List<Company>)lists) {
                        if (companyBean.getCompany() != null && companyBean.getCompany().contains(s))
                            list.add((T)companyBean);
                    }
                }
                break;
            case FLAG6:
                if (lists != null && lists.size() > 0) {//司机姓名查找
                    for (Driver driver : (List<Driver>)lists) {
                        if (driver.getDriver_name() != null && driver.getDriver_name().contains(s))
                            list.add((T)driver);
                    }
                }
                break;
            case FLAG7:
                if (lists != null && lists.size() > 0) {//按标题查找
                    for (News news : (List<News>)lists) {
                        if (news.getTitle() != null && news.getTitle().contains(s))
                            list.add((T)news);
                    }
                }
                break;
            case FLAG8:
                if (lists != null && lists.size() > 0) {
                    // Waybills are searched by their product field.
                    for (Waybill waybill : (List<Waybill>)lists) {
                        if (waybill.getProduct() != null && waybill.getProduct().contains(s))
                            list.add((T)waybill);
                    }
                }
                break;
            case FLAG9:
                if (lists != null && lists.size() > 0) {//物流公司名称搜索
                    for (PayCenter payCenter : (List<PayCenter>)lists) {
                        if (payCenter.getLogistic_name() != null && payCenter.getLogistic_name().contains(s))
                            list.add((T)payCenter);
                    }
                }
                break;
            case FLAG10:
                if (lists != null && lists.size() > 0) {
                    for (Company company : (List<Company>)lists) {
                        if (company.getName() != null && company.getName().contains(s))
                            list.add((T)company);
                    }
                }
                break;
            default:
                break;
        }
        return list;
    }


    /**
     * 司机端全部，创建，发车，到达，回单，退单，取消
     *
     * @param driverList 需要过滤的数组
     * @param type 类型
     * @return 过滤好的集合
     */
    public List<Waybill> setDriverList(List<Waybill> driverList, int type) {
        // Type 0 returns the same list object, so later changes to the result also change the
        // input. Any other type keeps only exact status matches, e.g. type 2 keeps status "1".
        if (type == 0)
            return driverList;
        List<Waybill> list = new ArrayList<>();
        for (Waybill driverListBean : driverList) {
            if (statusList[type].equals(driverListBean.getStatus()))
                list.add(driverListBean);
        }
        return list;
    }

    public List<PayCenter> setPayList(List<PayCenter> payCenterList, int type) {
        if (type == 0) {
            return payCenterList;
        }
        String flag;
        // Types 1 and 3 use the direct mode, keeping status_ok "01" and "00" respectively. Types
        // 2, 4, 5 and 6 use the other mode: type 4, for example, keeps items whose status_ok is
        // "11" and whose status is "3".
        if (type == 1 || type == 3) {
            flag = FLAG1;
        } else {
            flag = FLAG2;
        }
        return setNewPay(payCenterList, listStr[type], flag);
    }

    //得到过滤的付款中心的集合
    private List<PayCenter> setNewPay(List<PayCenter> payCenterList, String status, String flag) {
        List<PayCenter> payCenterList1 = new ArrayList<>();
        // The loop needs a non-null list, and each item is tested against exactly one of the two
        // modes.
        for (PayCenter payCenter : payCenterList) {
            if (flag.equals(FLAG1)) {
                if (status.equals(payCenter.getStatus_ok())) {
                    payCenterList1.add(payCenter);
                }
            } else{
                if ("11".equals(payCenter.getStatus_ok())) {//有异议已处理，当成无异议
                    if (status.equals(payCenter.getStatus()))
                        payCenterList1.add(payCenter);
                }
            }
        }
        return payCenterList1;
    }


    /**
     * 设置搜索结果是否有数据和listView的显示
     *
     * @param lv 需要显示的listView
     * @param emptyView 空视图
     * @param list 需要判断的集合
     */
    public void setListVisible(ListView lv, TextView emptyView, List<T> list) {
        // Only visibility changes: a null or empty list shows emptyView and hides lv.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置搜索结果是否有数据和listView的显示，含两个listview
     *
     * @param lv 需要显示的listView
     * @param lv1 需要隐藏的listView
     * @param emptyView 空视图
     * @param list 需要判断的集合
     */
    public void setListVisible(ListView lv, ListView lv1, TextView emptyView, List<T> list) {
        // lv1 is hidden in both branches; only lv can ever be shown.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            lv1.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置搜索结果是否有数据和listView的显示
     *
     * @param lv 需要显示的listView
     * @param emptyView 空视图
     * @param list 需要判断的集合
     */
    public void setListVisible1(PullToRefreshListView lv, TextView emptyView, List<T> list) {
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置搜索结果是否有数据和listView的显示
     *
     * @param lv 需要显示的listView
     * @param lv1 需要隐藏的listView
     * @param lv2 需要隐藏的listView
     * @param emptyView 空视图
     * @param list 需要判断的集合
     */
    public void setListVisible1(PullToRefreshListView lv, PullToRefreshListView lv1, PullToRefreshListView lv2, TextView
            emptyView, List<T> list) {
        // lv1 and lv2 are hidden in both branches, so with data only lv is visible.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            lv1.setVisibility(View.GONE);
            lv2.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.GONE);
            lv2.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 同上
     */
    public void setGridVisible(GridView gridView, TextView emptyView, List<T> list){
        // The same rule applied to a GridView: a null or empty list shows emptyView instead of the
        // grid.
        if(list == null || list.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

}
