/*
 * On register, gives each seeded order any missing sender and from-address fields, taken from its
 * owner's first consignor and first pick-up address. It then registers the handlers for waybill
 * lists, details, cancelling, accepting offers, confirming reports, pictures, policies,
 * complaints, appraisals, claims, claim payments and settlements. Per-order handlers go through
 * onOrder and per-row handlers through onRecord. Both reject a missing session and any row whose
 * owner is not the signed-in login. Offers are created by offers() on the first read of an open
 * order and stored on it, so later reads and hasBid see the same rows.
 */
package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.TOKEN_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;
import static com.beldalia.logistics.stub.ShipperServer.list;

/**
 * The stand-in's actions for waybills, offers, reports, insurance, complaints, evaluations, claims and settlements.
 *
 * An order (Store.orders) may also hold: offers (Offer rows), Report {type, cause, price, view, cdate, p_status,
 * l_status}, pics (voucher picture names) and policy {policyNumber, insuranceCompany}. The seed parts "claims"
 * (Payfor keys), "complaints", "appraisals" and "settlements" (PayCenter keys plus xids, the covered waybills)
 * carry an "owner" login each. The fund's payment orders (seed part "trades") tell whether a settlement is paid.
 */
final class WaybillActions {

    /** Rows per page of the paged lists. */
    static final int PAGE = 4;
    private static final List<String> CAUSES = Arrays.asList("货物损坏", "未在规定内送达", "其他");
    private static final List<String> HIDDEN = Arrays.asList("owner", "offers", "Report", "pics", "policy", "xids");

    private WaybillActions() {
    }

    /** An action on one order of the signed-in shipper. */
    private interface OrderAction {
        JSONObject handle(JSONObject account, JSONObject order, Map<String, String> p);
    }

    static void register(final ShipperServer s) {
        final Store st = s.store;
        final JSONArray claims = part(st, "claims"), complaints = part(st, "complaints"),
                appraisals = part(st, "appraisals"), settlements = part(st, "settlements");
        for (int i = 0; i < st.orders.size(); i++) {
            JSONObject o = st.orders.getJSONObject(i), a = st.accountByLogin(o.getString("owner"));
            for (Object pic : orNew(o.getJSONArray("pics"))) {
                st.pictures.putIfAbsent((String) pic, "#607D8B");
            }
            // A seeded waybill may leave out its sender: the owner's first consignor, from his first pick-up address.
            if (a != null && !orNew(a.getJSONArray("consignor")).isEmpty() && !orNew(a.getJSONArray("pick")).isEmpty()) {
                JSONObject c = a.getJSONArray("consignor").getJSONObject(0), k = a.getJSONArray("pick").getJSONObject(0);
                for (String key : new String[]{"pcon_contact", "pcon_mobile", "pcon_company", "pcon_area_name", "pcon_address"}) {
                    o.putIfAbsent(key, c.get(key));
                }
                for (String key : new String[]{"area", "area_name", "address"}) {
                    o.putIfAbsent("from_" + key, k.get(key));
                }
            }
        }

        // 发货中心：机构承运、司机承运运单（分页，商品名称、收货地、状态筛选）
        for (final boolean driver : new boolean[]{false, true}) {
            s.on("shipper_info", driver ? "list_order_driver" : "list_order_jg", p -> {
                JSONObject a = s.account(p);
                if (a == null) {
                    return exp(SESSION_ERROR);
                }
                String status = nz(p.get("status"));
                JSONArray rows = new JSONArray();
                for (int i = st.orders.size() - 1; i >= 0; i--) {
                    JSONObject o = st.orders.getJSONObject(i);
                    if (mine(a, o) && driver == "2".equals(o.getString("model"))
                            && nz(o.getString("product")).contains(nz(p.get("terms")))
                            && nz(o.getString("to_area")).startsWith(nz(p.get("to_area")))
                            && (status.isEmpty() || "-4".equals(status) || status.equals(o.getString("status")))) {
                        rows.add(row(st, o));
                    }
                }
                return page(rows, p);
            });
        }

        // 运单详情（含报价和运输汇报）
        onOrder(s, "view_order", "id", false, (a, o, p) -> detail(st, o));
        onOrder(s, "view_order_driver", "id", true, (a, o, p) -> detail(st, o));

        // 取消无报价的运单
        OrderAction cancel = (a, o, p) -> {
            if (!"0".equals(o.getString("status"))) {
                return exp("该运单不能取消");
            }
            if (hasBid(st, o)) {
                return exp("该运单已有报价，不能取消");
            }
            o.put("status", "-1");
            for (Object f : offers(st, o)) {
                ((JSONObject) f).put("status", "-1");
            }
            return exp("active");
        };
        onOrder(s, "cancel_xunpan", "id", false, cancel);
        onOrder(s, "cancel_xunpan_driver", "id", true, cancel);

        // 选择报价：price_id = 报价ID|价格|接单人|接单机构
        OrderAction accept = (a, o, p) -> {
            String[] v = (nz(p.get("price_id")) + "|").split("\\|");
            JSONObject f = Store.find(offers(st, o), "id", v[0]);
            if (!"0".equals(o.getString("status"))) {
                return exp("该运单已不能选择报价");
            }
            if (f == null || !"2".equals(f.getString("status")) || !v[1].equals(f.getString("price"))) {
                return exp("报价不存在");
            }
            f.put("status", "1");
            o.put("status", "1");
            o.put("status_position", "0");
            o.put("js_price", f.getString("price"));
            if ("2".equals(o.getString("model"))) {
                o.put("driver", f.getString("driver_poster"));
                o.put("logistic", f.getString("logistic"));
            } else if ("1".equals(o.getString("model"))) {
                o.put("trader", f.getString("trader"));
            } else {
                o.put("logistic", f.getString("logistic"));
            }
            return exp("active");
        };
        onOrder(s, "accept_price_jg", "xid", false, accept);
        onOrder(s, "accept_price_driver", "xid", true, accept);

        // 确认（11）或退回（00）承运方的运输汇报；确认后运单按汇报结果完成或终止
        OrderAction finish = (a, o, p) -> {
            JSONObject r = o.getJSONObject("Report");
            if (r == null || !"1".equals(o.getString("status")) || !"01".equals(statusOk(r))) {
                return exp("没有待确认的运输汇报");
            }
            if ("11".equals(p.get("send"))) {
                r.put("p_status", "1");
                o.put("status", r.getString("type"));
            } else if ("00".equals(p.get("send"))) {
                r.put("l_status", "0");
            } else {
                return exp("操作无效");
            }
            return exp("active");
        };
        onOrder(s, "opera_finish_jg", "xid", false, finish);
        onOrder(s, "opera_finish_driver", "xid", true, finish);

        // 运输凭证
        onOrder(s, "show_pic", "xid", null, (a, o, p) -> {
            JSONArray pics = new JSONArray();
            for (Object name : orNew(o.getJSONArray("pics"))) {
                JSONObject pic = new JSONObject();
                pic.put("pic_name", name);
                pics.add(pic);
            }
            return list("active", pics);
        });

        // 运单保险：已登记的保单（无则 exp 为空），登记或修改
        onOrder(s, "detail_policy", "xid", null, (a, o, p) -> {
            JSONObject policy = o.getJSONObject("policy");
            if (policy == null) {
                return exp("");
            }
            JSONObject r = exp("active");
            r.putAll(policy);
            r.put("insuranceName", Store.find(st.insurers, "code", policy.getString("insuranceCompany")).getString("name"));
            return r;
        });
        onOrder(s, "create_policy", "xid", null, (a, o, p) -> {
            if (nz(p.get("policyNumber")).isEmpty()) {
                return exp("请输入保险单号");
            }
            if (Store.find(st.insurers, "code", p.get("insuranceCompany")) == null) {
                return exp("请选择保险公司");
            }
            JSONObject policy = new JSONObject(true);
            policy.put("policyNumber", p.get("policyNumber"));
            policy.put("insuranceCompany", p.get("insuranceCompany"));
            o.put("policy", policy);
            return exp("active");
        });

        // 投诉：提交、列表、详情（含回复）、删除
        onOrder(s, "create_suggestion", "xid", null, (a, o, p) -> {
            if (nz(p.get("title")).isEmpty() || nz(p.get("content")).isEmpty()) {
                return exp("请输入投诉标题和内容");
            }
            if (o.getIntValue("tousu") == 1) {
                return exp("该运单已投诉");
            }
            JSONObject c = record(st, a, o, p, "mold", "title", "content", "contact", "tel");
            c.put("respondent_name", carrier(st, o));
            complaints.add(c);
            o.put("tousu", 1);
            o.put("tousu_id", c.getIntValue("id"));
            return exp("active");
        });
        s.on("shipper_info", "list_suggestion", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (int i = complaints.size() - 1; i >= 0; i--) {
                JSONObject c = complaints.getJSONObject(i);
                if (mine(a, c)) {
                    JSONObject r = new JSONObject(true);
                    for (String key : new String[]{"id", "title", "respondent_name", "ctime"}) {
                        r.put(key, c.get(key));
                    }
                    if (!nz(c.getString("reply")).isEmpty()) {
                        JSONObject reply = new JSONObject();
                        reply.put("reply", c.getString("reply"));
                        r.put("Reply", reply);
                    }
                    rows.add(r);
                }
            }
            return list("active", rows);
        });
        onRecord(s, complaints, "detail_suggestion", "id", "投诉不存在", (a, c, p) -> whole(c));
        onRecord(s, complaints, "delete_suggestion", "id", "投诉不存在", (a, c, p) -> {
            complaints.remove(c);
            JSONObject o = Store.find(st.orders, "id", c.getString("xid"));
            if (o != null) {
                o.put("tousu", 0);
                o.put("tousu_id", 0);
            }
            return exp("active");
        });

        // 评价：三项星级（1-5）、好评/中评/差评与评论；查看
        onOrder(s, "create_appraise", "xid", null, (a, o, p) -> {
            for (String key : new String[]{"service", "speed", "safety"}) {
                if (!nz(p.get(key)).matches("[1-5]")) {
                    return exp("请选择评分");
                }
            }
            if (!Arrays.asList("good", "medium", "bad").contains(p.get("score"))) {
                return exp("请选择综合评价");
            }
            if (!"1".equals(o.getString("status")) && !"2".equals(o.getString("status"))) {
                return exp("该运单当前不能评价");
            }
            if (o.getIntValue("pingjia") == 1) {
                return exp("该运单已评价");
            }
            JSONObject e = record(st, a, o, p, "service", "speed", "safety", "score", "content");
            appraisals.add(e);
            o.put("pingjia", 1);
            o.put("pingjia_id", e.getIntValue("id"));
            return exp("active");
        });
        onRecord(s, appraisals, "detail_appraise", "id", "评价不存在", (a, e, p) -> whole(e));

        // 赔付：申请或修改、列表（分页、按承运方或运单号搜索）、详情
        onOrder(s, "change_claim_order", "xid", null, (a, o, p) -> {
            int cause = CAUSES.size();
            while (cause > 0 && !String.valueOf(cause).equals(p.get("cause"))) {
                cause--;
            }
            if (cause == 0) {
                return exp("请选择理赔理由");
            }
            if (!nz(p.get("price")).matches("\\d+(\\.\\d+)?") || Double.parseDouble(p.get("price")) < 0.01) {
                return exp("请输入正确的理赔金额");
            }
            JSONObject c = claim(claims, a, o.getString("id"));
            if (c == null) {
                if (!"1".equals(o.getString("status"))) {
                    return exp("该运单当前不能申请赔付");
                }
                c = record(st, a, o, p, "mold");
                c.put("payer_name", carrier(st, o));
                c.put("poster_name", a.getJSONObject("profile").getString("name"));
                c.put("remark_payer", "");
                c.put("fund_order_id", "");
                claims.add(c);
                o.put("claim", "1");
                o.put("claim_id", c.getString("id"));
            } else if ("支付成功".equals(c.getString("status_name"))) {
                return exp("该赔付已支付，不能修改");
            }
            for (String key : new String[]{"type", "cause", "price", "remark"}) {
                c.put(key, p.get(key));
            }
            c.put("cause_name", CAUSES.get(cause - 1));
            c.put("status_name", "赔付待确认");
            o.put("status_claim", "01");
            return exp("active");
        });
        s.on("shipper_info", "list_claim_order", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            String terms = nz(p.get("terms"));
            JSONArray rows = new JSONArray();
            for (int i = claims.size() - 1; i >= 0; i--) {
                JSONObject c = claims.getJSONObject(i);
                if (mine(a, c) && (c.getString("payer_name").contains(terms) || c.getString("xid").contains(terms))) {
                    rows.add(whole(c));
                }
            }
            return page(rows, p);
        });
        onOrder(s, "detail_claim_order", "xid", null, (a, o, p) -> {
            JSONObject c = claim(claims, a, o.getString("id"));
            return c == null ? exp("赔付不存在") : whole(c);
        });
        // 赔付的支付订单（收款方为货主）
        s.on("logistic_fund", "order_detail_seller", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(TOKEN_ERROR);
            }
            JSONObject c = Store.find(claims, "fund_order_id", p.get("order_id"));
            if (c == null || !mine(a, c)) {
                return exp("订单不存在");
            }
            JSONObject r = new JSONObject(true);
            r.put("id", c.getString("fund_order_id"));
            r.put("s_name", c.getString("poster_name"));
            r.put("b_name", c.getString("payer_name"));
            r.put("amount", c.getString("price"));
            r.put("fee", "0.00");
            r.put("fee_real", c.getString("price"));
            r.put("ctime", c.getString("ctime"));
            r.put("remark", c.getString("cause_name"));
            r.put("status", "支付成功".equals(c.getString("status_name")) ? "5" : "1");
            r.put("seller", a.getString("login"));
            JSONObject reply = exp("success");
            reply.put("result", r);
            return reply;
        });

        // 付款中心：结算单列表（分页、按承运人搜索、状态筛选）、详情（含所结运单）、同意或拒绝
        s.on("shipper_info", "list_order_payment", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (int i = settlements.size() - 1; i >= 0; i--) {
                JSONObject j = settlements.getJSONObject(i);
                JSONObject r = settleRow(st, j);
                if (mine(a, j) && j.getString("logistic_name").contains(nz(p.get("terms"))) && payStatus(nz(p.get("status")), r)) {
                    rows.add(r);
                }
            }
            return page(rows, p);
        });
        onRecord(s, settlements, "view_order_payment", "id", "结算单不存在", (a, j, p) -> {
            JSONObject r = settleRow(st, j);
            JSONArray orders = new JSONArray();
            for (Object xid : j.getJSONArray("xids")) {
                JSONObject o = Store.find(st.orders, "id", (String) xid), w = new JSONObject(true);
                for (String key : new String[]{"from_area_name", "to_area_name", "product", "cdate", "amount"}) {
                    w.put(key, o.get(key));
                }
                w.put("mold", "2".equals(o.getString("model")) ? "1" : "0");
                w.put("xid", xid);
                orders.add(w);
            }
            r.put("list_account", orders);
            return r;
        });
        for (final boolean agree : new boolean[]{true, false}) {
            onRecord(s, settlements, agree ? "agree_order" : "cancel_order", "id", "结算单不存在", (a, j, p) -> {
                if (!"01".equals(j.getString("status_ok"))) {
                    return exp("该结算单已处理");
                }
                j.put("status_ok", agree ? "11" : "00");
                if (agree) {
                    j.put("status", "0");
                    j.put("agree_date", now().substring(0, 10));
                }
                return exp("active");
            });
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Registers an action on the shipper's order named by p[idKey]; driver true/false limits it to model "2" or the others. */
    private static void onOrder(final ShipperServer s, String f, final String idKey, final Boolean driver, final OrderAction act) {
        s.on("shipper_info", f, p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONObject o = Store.find(s.store.orders, "id", p.get(idKey));
            if (o == null || !mine(a, o) || driver != null && driver != "2".equals(o.getString("model"))) {
                return exp("运单不存在");
            }
            return act.handle(a, o, p);
        });
    }

    /** Registers an action on the shipper's row of a seed part named by p[idKey]. */
    private static void onRecord(final ShipperServer s, final JSONArray rows, String f, final String idKey,
                                 final String missing, final OrderAction act) {
        s.on("shipper_info", f, p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONObject r = Store.find(rows, "id", p.get(idKey));
            return r == null || !mine(a, r) ? exp(missing) : act.handle(a, r, p);
        });
    }

    private static JSONArray part(Store st, String key) {
        if (st.seed.getJSONArray(key) == null) {
            st.seed.put(key, new JSONArray());
        }
        return st.seed.getJSONArray(key);
    }

    private static JSONArray orNew(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static boolean mine(JSONObject account, JSONObject row) {
        return account.getString("login").equals(row.getString("owner"));
    }

    /** One page (p, from 1) of the rows, with result.pw_page_total; past the last page the list is empty. */
    private static JSONObject page(JSONArray rows, Map<String, String> p) {
        int n = Math.max(1, Integer.parseInt(p.getOrDefault("p", "1")));
        JSONObject r = list("active", new JSONArray(rows.subList(Math.min((n - 1) * PAGE, rows.size()),
                Math.min(n * PAGE, rows.size()))));
        JSONObject result = new JSONObject();
        result.put("pw_page_total", (rows.size() + PAGE - 1) / PAGE);
        r.put("result", result);
        return r;
    }

    /** A copy of the row without the stand-in's own keys, with exp "active". */
    private static JSONObject whole(JSONObject row) {
        JSONObject r = exp("active");
        r.putAll(row);
        r.keySet().removeAll(HIDDEN);
        return r;
    }

    /** A new row of a seed part for the order, with an id, the owner, the time and the named fields of p. */
    private static JSONObject record(Store st, JSONObject a, JSONObject o, Map<String, String> p, String... keys) {
        JSONObject r = new JSONObject(true);
        r.put("id", st.nextId());
        r.put("owner", a.getString("login"));
        r.put("xid", o.getString("id"));
        r.put("ctime", now());
        for (String key : keys) {
            r.put(key, p.get(key));
        }
        return r;
    }

    private static String statusOk(JSONObject report) {
        return report.getString("p_status") + report.getString("l_status");
    }

    /** A list row of the order: status_a "1" once a carrier has quoted, status_ok from its report. */
    private static JSONObject row(Store st, JSONObject o) {
        JSONObject r = whole(o);
        r.remove("exp");
        r.put("status_a", hasBid(st, o) ? "1" : "0");
        if (o.getJSONObject("Report") != null) {
            r.put("status_ok", statusOk(o.getJSONObject("Report")));
        }
        return r;
    }

    private static JSONObject detail(Store st, JSONObject o) {
        JSONObject r = whole(o);
        r.put("Report", o.getJSONObject("Report"));
        String model = o.getString("model");
        r.put("0".equals(model) ? "list_logistic" : "1".equals(model) ? "list_net" : "list_driver", offers(st, o));
        return r;
    }

    private static boolean hasBid(Store st, JSONObject o) {
        return "0".equals(o.getString("status")) && Store.find(offers(st, o), "status", "2") != null;
    }

    /**
     * The order's offers. A waybill published without any is quoted once, when first read, by the carriers it
     * was offered to: its designated company, its network, or every company or driver for the model.
     */
    private static JSONArray offers(Store st, JSONObject o) {
        JSONArray offers = o.getJSONArray("offers");
        if (offers != null) {
            return offers;
        }
        offers = new JSONArray();
        o.put("offers", offers);
        if (!"0".equals(o.getString("status"))) {
            return offers;
        }
        String model = o.getString("model"), price = nz(o.getString("amount")).matches("\\d+(\\.\\d+)?")
                && Double.parseDouble(o.getString("amount")) > 0 ? o.getString("amount") : "1000";
        JSONArray carriers = "2".equals(model) ? st.drivers : "1".equals(model) ? new JSONArray() : st.companies;
        if ("1".equals(model) && st.network(o.getString("net_poster")) != null) {
            carriers.add(st.network(o.getString("net_poster")));
        } else if ("0".equals(model) && st.company(o.getString("logistic")) != null) {
            carriers = new JSONArray();
            carriers.add(st.company(o.getString("logistic")));
        }
        for (int i = 0; i < carriers.size(); i++) {
            JSONObject c = carriers.getJSONObject(i), f = new JSONObject(true);
            f.put("id", st.nextId());
            f.put("status", "2");
            f.put("price", price);
            f.put("remark", "可按时装车");
            f.put("cdate", now().substring(0, 10));
            if ("2".equals(model)) {
                f.put("driver_poster", c.getString("driver_poster"));
                f.put("driver_name", c.getString("driver_name"));
                f.put("car_type", c.getJSONObject("car").getString("car_type_name"));
                f.put("logistic", c.getString("logistic"));
            } else if ("1".equals(model)) {
                f.put("trader", c.getString("poster"));
                f.put("net_poster", c.getString("poster"));
                f.put("net_name", c.getString("name"));
            } else {
                f.put("logistic", c.getString("logistic"));
                f.put("logistic_name", c.getString("company"));
                f.put("logistic_net", "");
            }
            offers.add(f);
        }
        return offers;
    }

    /** The name of the order's carrier: its driver, network or company. */
    private static String carrier(Store st, JSONObject o) {
        JSONObject c = st.driver(o.getString("driver"));
        if ("2".equals(o.getString("model"))) {
            return c == null ? "" : c.getString("driver_name");
        }
        c = "1".equals(o.getString("model")) ? st.network(o.getString("trader")) : st.company(o.getString("logistic"));
        return c == null ? "" : c.getString("1".equals(o.getString("model")) ? "name" : "company");
    }

    private static JSONObject claim(JSONArray claims, JSONObject a, String xid) {
        for (int i = 0; i < claims.size(); i++) {
            JSONObject c = claims.getJSONObject(i);
            if (mine(a, c) && xid.equals(c.getString("xid"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * A settlement's row. Once agreed, its payment state follows the fund's payment order (seed part "trades")
     * made for it (origin_id): none "0", paying "3", paid "1", failed "2".
     */
    private static JSONObject settleRow(Store st, JSONObject j) {
        JSONObject r = whole(j), t = Store.find(part(st, "trades"), "origin_id", j.getString("id"));
        r.put("record", String.valueOf(j.getJSONArray("xids").size()));
        if ("11".equals(j.getString("status_ok"))) {
            String paid = t == null ? "" : t.getString("status");
            r.put("status", t == null ? "0" : "5".equals(paid) ? "1" : "6".equals(paid) ? "2" : "3");
            r.put("fund_order_id", t == null ? "" : t.getString("id"));
        }
        return r;
    }

    /**
     * The pay center's status codes: "" all, "12" awaiting the shipper, "13" refused, "11" agreed and unpaid,
     * "3", "1", "2" paying, paid, failed.
     */
    private static boolean payStatus(String code, JSONObject j) {
        String ok = j.getString("status_ok");
        switch (code) {
            case "":
                return true;
            case "12":
                return "01".equals(ok);
            case "13":
                return "00".equals(ok);
            case "11":
                code = "0";
            default:
                return "11".equals(ok) && code.equals(j.getString("status"));
        }
    }
}
