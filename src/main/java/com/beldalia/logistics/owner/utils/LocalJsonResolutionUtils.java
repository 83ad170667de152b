package com.beldalia.logistics.owner.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.bean.Address;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JSON files in assets. The area data (area.json) is a tree of
 * {"id","name","children"} items: provinces have 2-digit ids, cities 4, districts 6.
 */
public class LocalJsonResolutionUtils {

    private static final String AREA_FILE = "area.json";

    private static JSONArray areas;

    // Text of the asset fileName, "" if it cannot be read
    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Provinces; with withAll a first "全部" item with id "" (no area limit)
    public static List<Address> getProvince(Context context, boolean withAll) {
        return fill(getAreas(context), "", withAll);
    }

    /**
     * Children of the province or city parentId, i.e. its cities or districts. With withAll a
     * first "全部" item carries parentId. Empty when parentId has no children.
     */
    public static List<Address> getCityOrArea(Context context, String parentId, boolean withAll) {
        JSONObject parent = find(getAreas(context), parentId);
        return fill(parent == null ? null : parent.getJSONArray("children"), parentId, withAll);
    }

    private static JSONArray getAreas(Context context) {
        if (areas == null) {
            areas = JSONArray.parseArray(getJson(context, AREA_FILE));
        }
        return areas;
    }

    private static JSONObject find(JSONArray array, String id) {
        if (array == null || id == null) {
            return null;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            String itemId = item.getString("id");
            if (id.equals(itemId)) {
                return item;
            }
            if (id.startsWith(itemId)) {
                return find(item.getJSONArray("children"), id);
            }
        }
        return null;
    }

    private static List<Address> fill(JSONArray array, String allId, boolean withAll) {
        List<Address> list = new ArrayList<Address>();
        if (array == null || array.isEmpty()) {
            return list;
        }
        if (withAll) {
            Address all = new Address();
            all.setId(allId);
            all.setName("全部");
            list.add(all);
        }
        list.addAll(JSONArray.parseArray(array.toJSONString(), Address.class));
        return list;
    }
}
