package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;
import static com.beldalia.logistics.stub.ShipperServer.isMobile;

/**
 * The stand-in's actions for publishing waybills, the pickers, the address book and common drivers.
 * The rows live in the account's consignor, consignee, pick, take and often_driver arrays, which
 * SignInActions lists; area names come from the app's own area asset.
 */
final class PublishActions {

    private static final String ASSETS = "src/main/assets/";

    private PublishActions() {
    }

    static void register(final ShipperServer s) {
        final Store st = s.store;
        final JSONArray areas = asset("area.json", JSONArray.class);
        final JSONArray goodsTypes = asset("type_of_goods.json", JSONObject.class).getJSONArray("category");

        // 发货人 / 收货人：新增(无 id)或编辑(带 id)
        s.on("shipper_info", "change_consignor", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            String error = person(p.get("pcon_contact"), p.get("pcon_mobile"), areas, p.get("pcon_area"), p.get("pcon_address"));
            if (error != null) {
                return exp(error);
            }
            JSONObject row = row(st, a.getJSONArray("consignor"), p.get("id"));
            if (row == null) {
                return exp("发货人不存在");
            }
            row.put("pcon_contact", p.get("pcon_contact"));
            row.put("pcon_mobile", p.get("pcon_mobile"));
            row.put("pcon_company", p.getOrDefault("pcon_company", ""));
            row.put("pcon_area", p.get("pcon_area"));
            row.put("pcon_area_name", areaName(areas, p.get("pcon_area")));
            row.put("pcon_address", p.get("pcon_address"));
            return exp("active");
        });
        s.on("shipper_info", "change_consignee", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            String error = person(p.get("scon_contact"), p.get("scon_mobile"), areas, p.get("scon_area"), p.get("scon_address"));
            boolean company = "2".equals(p.get("type"));
            if (error == null && !company && !"1".equals(p.get("type"))) {
                error = "请选择收货人类型";
            }
            if (error == null && (company ? p.get("creditCode") : p.get("idcard")) == null) {
                error = company ? "请查询证件号" : "请输入身份证号码";
            }
            if (error != null) {
                return exp(error);
            }
            JSONObject row = row(st, a.getJSONArray("consignee"), p.get("id"));
            if (row == null) {
                return exp("收货人不存在");
            }
            row.put("type", p.get("type"));
            row.put("scon_contact", p.get("scon_contact"));
            row.put("scon_mobile", p.get("scon_mobile"));
            row.put("scon_company", company ? p.get("scon_company") : "");
            row.put("creditCode", company ? p.get("creditCode") : "");
            row.put("idcard", company ? "" : p.get("idcard"));
            row.put("scon_area", p.get("scon_area"));
            row.put("scon_area_name", areaName(areas, p.get("scon_area")));
            row.put("scon_address", p.get("scon_address"));
            return exp("active");
        });

        // 取货(flag 1) / 送货(flag 2)地址
        s.on("shipper_info", "change_goods_address", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (!"1".equals(p.get("flag")) && !"2".equals(p.get("flag"))) {
                return exp("地址类型错误");
            }
            String error = place(areas, p.get("area"), p.get("address"));
            if (error != null) {
                return exp(error);
            }
            JSONObject row = row(st, a.getJSONArray("1".equals(p.get("flag")) ? "pick" : "take"), p.get("id"));
            if (row == null) {
                return exp("地址不存在");
            }
            row.put("area", p.get("area"));
            row.put("area_name", areaName(areas, p.get("area")));
            row.put("address", p.get("address"));
            return exp("active");
        });

        // 删除：发货人、收货人、地址(取货或送货，按 id 找)
        s.on("shipper_info", "delete_consignor", p -> delete(s.account(p), p.get("id"), "consignor"));
        s.on("shipper_info", "delete_consignee", p -> delete(s.account(p), p.get("id"), "consignee"));
        s.on("shipper_info", "delete_goods_address", p -> delete(s.account(p), p.get("id"), "pick", "take"));

        // 按公司名称查统一社会信用代码(不带 token)：登记表、物流公司、物流网络
        s.on("shipper_info", "tianyan_company", p -> {
            JSONArray registry = st.seed.getJSONArray("registry");
            JSONObject found = registry == null ? null : Store.find(registry, "name", p.get("name"));
            String code = found != null ? found.getString("creditCode") : null;
            for (JSONArray list : new JSONArray[]{st.companies, st.networks}) {
                JSONObject c = Store.find(list, "company", p.get("name"));
                code = code == null && c != null ? c.getString("reg_no") : code;
            }
            if (code == null) {
                return exp("未查询到该公司信息");
            }
            JSONObject r = exp("active");
            r.put("creditCode", code);
            return r;
        });

        // 常用司机：按手机号查、添加、删除
        s.on("shipper_info", "search_driver", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            JSONObject d = Store.find(st.drivers, "driver_mobile", p.get("mobile"));
            if (d == null) {
                return exp("未找到该手机号的司机");
            }
            JSONObject r = exp("active");
            r.putAll(st.driverRow(d));
            r.put("poster", d.getString("driver_poster"));
            return r;
        });
        s.on("shipper_info", "add_often_driver", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (st.driver(p.get("driver_poster")) == null) {
                return exp("司机不存在");
            }
            JSONArray often = a.getJSONArray("often_driver");
            if (Store.find(often, "driver_poster", p.get("driver_poster")) != null) {
                return exp("该司机已是常用司机");
            }
            JSONObject rel = new JSONObject(true);
            rel.put("id", st.nextId());
            rel.put("driver_poster", p.get("driver_poster"));
            rel.put("intro", p.getOrDefault("intro", ""));
            often.add(rel);
            return exp("active");
        });
        s.on("shipper_info", "cancel_often_driver", p -> delete(s.account(p), p.get("id"), "often_driver"));

        // 发布运单
        s.on("shipper_info", "create_order", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONObject pcon = Store.find(a.getJSONArray("consignor"), "id", p.get("pcon_id"));
            JSONObject scon = Store.find(a.getJSONArray("consignee"), "id", p.get("scon_id"));
            JSONObject pick = Store.find(a.getJSONArray("pick"), "id", p.get("pick_id"));
            JSONObject take = Store.find(a.getJSONArray("take"), "id", p.get("take_id"));
            JSONObject type = Store.find(goodsTypes, "code", p.get("product_type"));
            String style = p.get("style"), error = null;
            if (blank(p.get("product"))) {
                error = "请输入货物名称";
            } else if (type == null) {
                error = "请选择货物类型";
            } else if (pcon == null || scon == null) {
                error = pcon == null ? "发货人不存在" : "收货人不存在";
            } else if (pick == null || take == null) {
                error = pick == null ? "取货地址不存在" : "送货地址不存在";
            } else if (!"0".equals(style) && !"1".equals(style) && !"2".equals(style)) {
                error = "请选择承运人";
            } else if ("1".equals(style) && st.network(p.get("net_poster")) == null) {
                error = "未加入物流网络";
            } else if ("0".equals(style) && "1".equals(p.get("mold")) && !a.getJSONArray("wl").contains(p.get("logistic"))) {
                error = "请选择指定的物流公司";
            } else if ("2".equals(style) && "1".equals(p.get("mold")) && !drivers(a, p.get("driver_list"))) {
                error = "请选择指定的司机";
            }
            if (error != null) {
                return exp(error);
            }
            JSONObject o = new JSONObject(true);
            o.putAll(p);
            o.remove("token");
            o.remove("_a");
            o.remove("f");
            o.remove("login");
            Date now = new Date();
            o.put("id", st.nextId());
            o.put("owner", a.getString("login"));
            o.put("model", style);
            o.put("goods_name", type.getString("name"));
            o.put("status", "0");
            o.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            o.put("cdate", new SimpleDateFormat("yyyy-MM-dd").format(now));
            for (String key : new String[]{"pcon_contact", "pcon_mobile", "pcon_company", "pcon_area_name", "pcon_address"}) {
                o.put(key, pcon.getString(key));
            }
            for (String key : new String[]{"scon_contact", "scon_mobile", "scon_company", "scon_area_name", "scon_address"}) {
                o.put(key, scon.getString(key));
            }
            for (String[] end : new String[][]{{"from", "pick"}, {"to", "take"}}) {
                JSONObject place = "pick".equals(end[1]) ? pick : take;
                o.put(end[0] + "_area", place.getString("area"));
                o.put(end[0] + "_area_name", place.getString("area_name"));
                o.put(end[0] + "_address", place.getString("address"));
            }
            st.orders.add(o);
            return exp("active");
        });
    }

    /** The first failed rule of a contact person, or null. */
    private static String person(String contact, String mobile, JSONArray areas, String area, String address) {
        if (blank(contact)) {
            return "请输入联系人";
        }
        return isMobile(mobile) ? place(areas, area, address) : "请输入正确的手机号码";
    }

    /** The first failed rule of an area and address, or null. */
    private static String place(JSONArray areas, String area, String address) {
        if (areaName(areas, area) == null) {
            return "请选择区域";
        }
        return blank(address) ? "请输入地址" : null;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The row with the id (editing), or a new row added with a fresh id; null for an unknown id. */
    private static JSONObject row(Store st, JSONArray rows, String id) {
        if (id != null) {
            return Store.find(rows, "id", id);
        }
        JSONObject row = new JSONObject(true);
        row.put("id", st.nextId());
        rows.add(row);
        return row;
    }

    /** Removes the row with the id from the first of the account's arrays that holds it. */
    private static JSONObject delete(JSONObject a, String id, String... keys) {
        if (a == null) {
            return exp(SESSION_ERROR);
        }
        for (String key : keys) {
            JSONObject row = Store.find(a.getJSONArray(key), "id", id);
            if (row != null) {
                a.getJSONArray(key).remove(row);
                return exp("active");
            }
        }
        return exp("记录不存在");
    }

    /** True when every id of the comma list is one of the account's common drivers. */
    private static boolean drivers(JSONObject a, String ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        for (String id : ids.split(",")) {
            if (Store.find(a.getJSONArray("often_driver"), "id", id) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * "浙江省杭州市西湖区" for "330106": the names of the code's province, city and district, leaving
     * out the "市辖区" level; null for a code that is not in the area data.
     */
    static String areaName(JSONArray areas, String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        JSONArray level = areas;
        for (int len = 2; len <= code.length(); len += 2) {
            JSONObject item = Store.find(level == null ? new JSONArray() : level, "id", code.substring(0, len));
            if (item == null) {
                return null;
            }
            name.append("市辖区".equals(item.getString("name")) ? "" : item.getString("name"));
            level = item.getJSONArray("children");
        }
        return code.length() % 2 == 0 ? name.toString() : null;
    }

    private static <T> T asset(String name, Class<T> type) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(ASSETS + name)), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
