/*
 * Builds request URLs carrying the session parameters, and filters lists of companies or waybills
 * by the leading characters of a region code. The static urlChange reads the login, token and
 * editor values from ShipperApplication. The filter methods are instance methods of the generic
 * class and use FLAG1 or FLAG2 to decide which bean type to cast each element to.
 */
package com.beldalia.logistics.owner.utils;

import android.util.Log;

import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Waybill;

import java.util.ArrayList;
import java.util.List;

public class ValueChangeUtils<T> {
    /**
     * Passed as TAG to choose the element type: FLAG1 reads Company.getRegional and FLAG2 reads
     * Waybill.getTo_area. Any other TAG gives an empty result.
     */
    public static final String FLAG1 = "company";
    public static final String FLAG2 = "waybill";

    /**
     * 拼接请求地址及登录参数
     */
    public static String urlChange(String url, String a, String f) {
        // For example, url U, a A and f F give "U?_a=A&f=F". login and token are appended only
        // when a login is set, and editor only when it is non-empty.
        String url1 = url + "?_a=" + a + "&f=" + f;
        if (null != ShipperApplication.getLogin())
            url1 += "&login=" + ShipperApplication.getLogin() + "&token=" + ShipperApplication.getToken();
        if (ShipperApplication.getEditor() != null && !ShipperApplication.getEditor().isEmpty())
            url1 += "&editor=" + ShipperApplication.getEditor();
        return url1;
    }

    //省份信息筛选
    public List<T> screeningProvice(String province, List<T> list, String TAG) {
        // The first two characters of each code must equal province. An empty province copies the
        // whole list into the new list.
        List<T> list2 = new ArrayList<>();
        switch (TAG) {
            case FLAG1:
                for (Object o : list) {
                    if (province.isEmpty()) {
                        list2.addAll(list);
                        break;
                    }
                    Company c = (Company) o;
                    if (c.getRegional().length() >= 2
                            && c.getRegional().substring(0, 2).equals(province))
                        list2.add((T) o);
                }
                break;
            case FLAG2:
                for (Object o : list) {
                    if (province.isEmpty()) {
                        list2.addAll(list);
                        break;
                    }
                    Waybill c = (Waybill) o;
                    if (c.getTo_area().length() >= 2 && c.getTo_area().substring(0, 2).equals(province))
                        list2.add((T) o);
                }
                break;
        }
        return list2;
    }

    //城市信息筛选
    public List<T> screeningCity(String city, List<T> list, String TAG) {
        // Compares the first four characters. An empty city returns the caller's own list rather
        // than a copy, unless that list is empty.
        List<T> list2 = new ArrayList<>();
        switch (TAG) {
            case FLAG1:
                for (Object o : list) {
                    if (city.isEmpty()) {
                        return list;
                    }
                    Company c = (Company) o;
                    if (c.getRegional().length() >= 4
                            && c.getRegional().substring(0, 4).equals(city))
                        list2.add((T) o);
                }
                break;
            case FLAG2:
                for (Object o : list) {
                    if (city.isEmpty()) {
                        return list;
                    }
                    Waybill c = (Waybill) o;
                    Log.v("PrintOut","toarea:"+c.getTo_area());
                    if (c.getTo_area().length() >= 4 && c.getTo_area().substring(0, 4).equals(city))
                        list2.add((T) o);
                }
                break;

        }

        return list2;
    }

}
