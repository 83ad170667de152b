package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;
import static com.beldalia.logistics.stub.ShipperServer.list;

/**
 * The stand-in's actions for the home tab (承运中心): the waybills that drivers, companies and networks carry for the shipper,
 * the drivers and the companies; a company's record, its cars, follow and unfollow; a car's record.
 * A carried waybill is an order of the shipper with its carrier set (driver for model "2", logistic
 * for "0", trader = the network's poster for "1") and a status above "0".
 */
final class HomeActions {

    /** Rows per page of the home lists. */
    static final int PAGE = 5;

    private static final String[] CAR_KEYS = {"remark", "grossMass", "useCharacter", "tax_num", "tax_trans", "car_pic1"};

    private HomeActions() {
    }

    static void register(final ShipperServer s) {
        final Store st = s.store;
        // a seeded car photo is drawn like the other seeded pictures
        for (int i = 0; i < st.drivers.size(); i++) {
            String pic = st.drivers.getJSONObject(i).getJSONObject("car").getString("car_pic1");
            if (pic != null) {
                st.pictures.putIfAbsent(pic, "#455A64");
            }
        }

        carried(s, "list_cy_driver_order", "2", "driver");
        carried(s, "list_cy_logistic_order", "0", "logistic");
        carried(s, "list_cy_net_order", "1", "trader");
        s.on("shipper_info", "list_editor_driver", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < st.drivers.size(); i++) {
                JSONObject d = st.drivers.getJSONObject(i);
                if (d.getString("driver_name").contains(terms(p))) {
                    rows.add(st.driverRow(d));
                }
            }
            return page(rows, p);
        });
        // paged on the home tab; whole (no p) for carrier organization management
        s.on("shipper_info", "list_logistic", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < st.companies.size(); i++) {
                JSONObject c = st.companies.getJSONObject(i);
                if (c.getString("company").contains(terms(p))) {
                    JSONObject row = new JSONObject(true);
                    row.putAll(c);
                    row.put("car_total", String.valueOf(cars(st, c.getString("logistic")).size()));
                    row.put("status_follow", a.getJSONArray("wl").contains(c.getString("logistic")) ? "1" : "0");
                    rows.add(row);
                }
            }
            return page(rows, p);
        });
        s.on("shipper_info", "view_cy_order_driver", p -> carriedOrder(s, p, true));
        s.on("shipper_info", "view_cy_order_jg", p -> carriedOrder(s, p, false));

        s.on("shipper_info", "list_logistic_car", p -> s.session(p) ? list("active", cars(st, p.get("poster")))
                : exp(SESSION_ERROR));
        s.on("shipper_info", "view_car", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            JSONObject d = st.driver(p.get("poster"));
            if (d == null) {
                return exp("车辆不存在");
            }
            JSONObject r = exp("active");
            for (String key : CAR_KEYS) {
                r.put(key, "");
            }
            r.putAll(st.driverRow(d));
            return r;
        });
        s.on("shipper_info", "change_relation", p -> follow(s, p, "wl", st.company(p.get("poster"))));
        s.on("shipper_info", "change_net_relation", p -> follow(s, p, "net", st.network(p.get("poster"))));
    }

    /** A home list of the shipper's orders that carriers of the model carry, by goods name and destination. */
    private static void carried(final ShipperServer s, String f, final String model, final String carrierKey) {
        s.on("shipper_info", f, (Map<String, String> p) -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            String area = p.get("area") == null ? "" : p.get("area");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < s.store.orders.size(); i++) {
                JSONObject o = s.store.orders.getJSONObject(i);
                if (isCarried(o, a) && model.equals(o.getString("model")) && o.getString(carrierKey) != null
                        && o.getString("product").contains(terms(p)) && o.getString("to_area").startsWith(area)) {
                    rows.add(o);
                }
            }
            return page(rows, p);
        });
    }

    private static boolean isCarried(JSONObject o, JSONObject a) {
        String status = o.getString("status");
        return a.getString("login").equals(o.getString("owner")) && status != null && status.matches("[1-9]");
    }

    /** The carried waybill summary: the order with its carrier's name and mobile (ty_name, ty_mobile). */
    private static JSONObject carriedOrder(ShipperServer s, Map<String, String> p, boolean driver) {
        JSONObject a = s.account(p);
        if (a == null) {
            return exp(SESSION_ERROR);
        }
        JSONObject o = Store.find(s.store.orders, "id", p.get("id"));
        String model = o == null ? null : o.getString("model");
        if (o == null || !isCarried(o, a) || driver != "2".equals(model)) {
            return exp("运单不存在");
        }
        JSONObject r = exp("active");
        r.putAll(o);
        if (driver) {
            JSONObject d = s.store.driver(o.getString("driver"));
            r.put("ty_name", d == null ? "" : d.getString("driver_name"));
            r.put("ty_mobile", d == null ? "" : d.getString("driver_mobile"));
        } else {
            JSONObject c = "0".equals(model) ? s.store.company(o.getString("logistic")) : s.store.network(o.getString("trader"));
            r.put("ty_name", c == null ? "" : c.getString("company"));
            r.put("ty_mobile", c == null ? "" : c.getString("mobile"));
        }
        return r;
    }

    /** Follows the company or network, or unfollows it when already followed. */
    private static JSONObject follow(ShipperServer s, Map<String, String> p, String key, JSONObject target) {
        JSONObject a = s.account(p);
        if (a == null) {
            return exp(SESSION_ERROR);
        }
        if (target == null) {
            return exp("该物流公司不存在");
        }
        JSONArray followed = a.getJSONArray(key);
        if (!followed.remove(p.get("poster"))) {
            followed.add(p.get("poster"));
        }
        return exp("active");
    }

    /** The cars (Car rows) of a company's drivers. */
    private static JSONArray cars(Store st, String logistic) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < st.drivers.size(); i++) {
            JSONObject d = st.drivers.getJSONObject(i);
            if (d.getString("logistic").equals(logistic)) {
                JSONObject row = st.driverRow(d);
                JSONObject car = new JSONObject(true);
                for (String key : new String[]{"car_num", "car_type_name", "car_length", "car_height", "logistic_name"}) {
                    car.put(key, row.getString(key));
                }
                car.put("poster", d.getString("driver_poster"));
                rows.add(car);
            }
        }
        return rows;
    }

    /** Page p of the rows (all of them when p is not sent), with result.pw_page_total. */
    private static JSONObject page(JSONArray rows, Map<String, String> p) {
        JSONArray shown = rows;
        if (p.get("p") != null) {
            int from = Math.min(rows.size(), (Integer.parseInt(p.get("p")) - 1) * PAGE);
            shown = new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE)));
        }
        JSONObject r = list("active", shown);
        JSONObject result = new JSONObject();
        result.put("pw_page_total", p.get("p") == null ? 1 : (rows.size() + PAGE - 1) / PAGE);
        r.put("result", result);
        return r;
    }

    private static String terms(Map<String, String> p) {
        return p.get("terms") == null ? "" : p.get("terms");
    }
}
