/*
 * Registers the sign-in and account handlers on the ShipperServer. They cover login by account or
 * mobile (with a password or an SMS code), registration, joining a network, profile and list
 * reads, password and mobile changes, logout, the update check and the fund password. Registration
 * adds an account to the Store's accounts with an empty profile and empty lists. All handlers read
 * and change the Store's accounts, sessions and fundTokens in place. The handlers used after login
 * resolve the account from the request's session through s.account(p), and each SMS-checked step
 * expects a code sent earlier through sendSms.
 */
package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;
import static com.beldalia.logistics.stub.ShipperServer.isMobile;
import static com.beldalia.logistics.stub.ShipperServer.list;

/**
 * The stand-in's actions for sign-in, registration, joining a network, the profile and the lists loaded after login, the
 * account settings, the update check and the fund password check.
 */
public class SignInActions {

    private static final String[] PROFILE_KEYS = {"name", "status", "type", "idcard", "creditcode", "pic_front",
            "pic_back", "pic_license", "address", "email", "contact", "tel", "fax", "regional", "regional_name"};

    static void register(final ShipperServer s) {
        final Store st = s.store;

        // 登录：账号(或手机号)+密码 / 手机号+短信验证码
        s.on("member_hz", "login_hz", p -> {
            JSONObject a = st.account(p.get("login"));
            if (a == null || !a.getString("passwd").equals(p.get("passwd"))) {
                return exp("账号或密码错误");
            }
            return loginReply(s, a);
        });
        s.on("member_hz", "login_sms", p -> {
            JSONObject a = st.accountByMobile(p.get("login"));
            if (a == null) {
                return exp("该手机号未注册");
            }
            if (!s.checkSms(a.getString("mobile"), p.get("verifiyCode"))) {
                return exp("验证码错误");
            }
            return loginReply(s, a);
        });
        s.on("member_hz", "verification_mess", p -> {
            if (!isMobile(p.get("mobile"))) {
                return exp("请输入正确的手机号码");
            }
            if (st.accountByMobile(p.get("mobile")) == null) {
                return exp("该手机号未注册");
            }
            s.sendSms(p.get("mobile"));
            return exp("active");
        });

        // 注册
        s.on("member_hz", "verification", p -> {
            if (!isMobile(p.get("mobile"))) {
                return exp("请输入正确的手机号码");
            }
            if (st.accountByMobile(p.get("mobile")) != null) {
                return exp("该手机号已注册");
            }
            s.sendSms(p.get("mobile"));
            return exp("active");
        });
        s.on("shipper_info", "reg_hz", p -> {
            String login = p.get("login"), passwd = p.get("passwd"), mobile = p.get("mobile");
            if (login == null || login.isEmpty() || passwd == null || passwd.isEmpty()) {
                return exp("请输入账号和密码");
            }
            if (!isMobile(mobile)) {
                return exp("请输入正确的手机号码");
            }
            if (st.accountByLogin(login) != null) {
                return exp("该账号已存在");
            }
            if (st.accountByMobile(mobile) != null) {
                return exp("该手机号已注册");
            }
            if (!s.checkSms(mobile, p.get("verification"))) {
                return exp("验证码错误");
            }
            JSONObject profile = new JSONObject(true);
            for (String key : PROFILE_KEYS) {
                profile.put(key, "");
            }
            profile.put("status", "0");
            profile.put("type", "0");
            JSONObject a = new JSONObject(true);
            a.put("login", login);
            a.put("mobile", mobile);
            a.put("passwd", passwd);
            a.put("pay_passwd", "");
            a.put("editor", "");
            a.put("profile", profile);
            for (String key : new String[]{"wl", "net", "often_driver", "consignor", "consignee", "pick", "take"}) {
                a.put(key, new JSONArray());
            }
            st.accounts.add(a);
            JSONObject r = exp("active");
            r.put("login", login);
            r.put("token", s.newSession(login));
            r.put("editor", "");
            return r;
        });

        // 加入物流网络（不带 token，login 为账号或手机号）
        s.on("shipper_info", "list_net_relation", p -> list("active", st.networks));
        s.on("shipper_info", "change_editor_hz", p -> {
            JSONObject a = st.account(p.get("login"));
            if (a == null) {
                return exp("账号不存在");
            }
            if (st.network(p.get("editor")) == null) {
                return exp("该物流网络不存在");
            }
            a.put("editor", p.get("editor"));
            if (!a.getJSONArray("net").contains(p.get("editor"))) {
                a.getJSONArray("net").add(p.get("editor"));
            }
            return exp("active");
        });

        // 资料
        s.on("shipper_info", "view_shipper", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONObject r = exp("active");
            r.putAll(a.getJSONObject("profile"));
            r.put("mobile", a.getString("mobile"));
            return r;
        });
        s.on("shipper_info", "view_company", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            // A company's record by its id, else the network named by poster, else the joined one.
            String poster = p.get("poster");
            JSONObject net = st.company(poster);
            if (net == null) {
                net = st.network(poster == null || poster.isEmpty() || "null".equals(poster) ? a.getString("editor") : poster);
            }
            if (net == null) {
                return exp("未加入物流网络");
            }
            JSONObject r = exp("active");
            r.putAll(net);
            return r;
        });

        // 登录后读取的 8 个常用列表
        s.on("shipper_info", "list_wl", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (Object logistic : a.getJSONArray("wl")) {
                JSONObject c = st.company((String) logistic);
                if (c != null) {
                    rows.add(net(c.getString("company"), c.getString("logistic")));
                }
            }
            return list("active", rows);
        });
        s.on("shipper_info", "list_net", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (Object poster : a.getJSONArray("net")) {
                JSONObject n = st.network((String) poster);
                if (n != null) {
                    rows.add(net(n.getString("company"), n.getString("poster")));
                }
            }
            return list("active", rows);
        });
        s.on("shipper_info", "list_often_driver", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < a.getJSONArray("often_driver").size(); i++) {
                JSONObject rel = a.getJSONArray("often_driver").getJSONObject(i);
                JSONObject d = st.driver(rel.getString("driver_poster"));
                if (d != null) {
                    JSONObject row = st.driverRow(d);
                    row.putAll(rel);
                    rows.add(row);
                }
            }
            return list("active", rows);
        });
        ownList(s, "list_often_consignor", "consignor");
        ownList(s, "list_often_consignee", "consignee");
        ownList(s, "list_often_pick_goods", "pick");
        ownList(s, "list_often_take_goods", "take");
        s.on("shipper_info", "list_insurance", p -> s.session(p) ? list("active", st.insurers) : exp(SESSION_ERROR));

        // 账号设置
        s.on("member_hz", "verification_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (!a.getString("mobile").equals(p.get("mobile"))) {
                return exp("手机号码与账号不符");
            }
            s.sendSms(a.getString("mobile"));
            return exp("active");
        });
        s.on("member_hz", "change_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (p.get("npasswd") == null || p.get("npasswd").isEmpty()) {
                return exp("请输入新密码");
            }
            if (!s.checkSms(a.getString("mobile"), p.get("verification"))) {
                return exp("验证码错误");
            }
            a.put("passwd", p.get("npasswd"));
            st.sessions.values().removeIf(a.getString("login")::equals);
            return exp("active");
        });
        s.on("member_hz", "verification_binding", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            if (!isMobile(p.get("mobile"))) {
                return exp("请输入正确的手机号码");
            }
            if (st.accountByMobile(p.get("mobile")) != null) {
                return exp("该手机号已被绑定");
            }
            s.sendSms(p.get("mobile"));
            return exp("active");
        });
        s.on("member_hz", "binding", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (st.accountByMobile(p.get("mobile")) != null) {
                return exp("该手机号已被绑定");
            }
            if (!s.checkSms(p.get("mobile"), p.get("verification"))) {
                return exp("验证码错误");
            }
            a.put("mobile", p.get("mobile"));
            return exp("active");
        });
        s.on("member_hz", "del_hz", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            st.sessions.remove(p.get("token"));
            st.fundTokens.remove(p.get("token"));
            return exp("active");
        });

        // 版本更新
        s.on("apk", null, p -> {
            if (!"android_hz".equals(p.get("name"))) {
                return exp("未知应用");
            }
            JSONObject r = exp("active");
            r.put("res", st.apk);
            return r;
        });

        // 资金账户密码登录
        s.on("logistic_fund", "login", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            String pay = a.getString("pay_passwd");
            if (pay == null || pay.isEmpty()) {
                return exp("支付密码未设置");
            }
            if (!pay.equals(p.get("passwd"))) {
                return exp("支付密码错误");
            }
            st.fundTokens.add(p.get("token"));
            return exp("success");
        });
    }

    private static JSONObject loginReply(ShipperServer s, JSONObject a) {
        JSONObject r = exp("active");
        r.put("status", 1);
        r.put("login", a.getString("login"));
        r.put("token", s.newSession(a.getString("login")));
        r.put("editor", a.getString("editor"));
        return r;
    }

    private static JSONObject net(String company, String poster) {
        JSONObject n = new JSONObject(true);
        n.put("company", company);
        n.put("poster", poster);
        return n;
    }

    /** A list kept whole in the account. */
    private static void ownList(final ShipperServer s, String f, final String key) {
        s.on("shipper_info", f, (Map<String, String> p) -> {
            JSONObject a = s.account(p);
            return a == null ? exp(SESSION_ERROR) : list("active", a.getJSONArray(key));
        });
    }
}
