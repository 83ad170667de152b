package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.TOKEN_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;

/**
 * The stand-in's actions for the fund account (logistic_fund actions): the payment provider and the
 * banks behind it. State lives in seed-fund.json: "funds" (one per login: info, accounts "B" payment /
 * "S" collection, withdrawal cards, quick cards, withdrawals, recharges, transfers), "trades" (payment
 * orders between a buyer login and a seller), "sinopay" (provider accounts opened elsewhere) and
 * "banks" (opening bank names). Actions that move money or change cards need the fund password
 * (logistic_fund/login) first; until then they answer login_token_error.
 */
final class FundActions {

    private static final int PAGE = 5;
    private static final String WITHDRAW_FEE = "2.00";

    private FundActions() {
    }

    private static final class Who {
        JSONObject account, fund;
        JSONObject refusal;
    }

    static void register(final ShipperServer s) {
        final Store st = s.store;

        // 资金中心
        s.on("logistic_fund", "member_detail_hz", p -> {
            Who w = who(s, p, false, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject info = new JSONObject(true);
            if (w.fund != null) {
                for (String key : new String[]{"ctime", "type", "name", "reg_no"}) {
                    info.put(key, w.fund.getString(key));
                }
                info.put("status", live(w.fund, null, "1") ? "3" : "1");
                JSONArray rows = new JSONArray();
                for (Object o : w.fund.getJSONArray("accounts")) {
                    JSONObject row = (JSONObject) ((JSONObject) o).clone();
                    row.put("is_bind", live(w.fund, row.getString("user_fundaccno"), null) ? 1 : 0);
                    rows.add(row);
                }
                info.put("list_user_account_funds", rows);
            }
            JSONObject r = exp("success");
            r.put("info", info);
            return r;
        });
        s.on("logistic_fund", "detail_user_account_fund", p -> {
            Who w = who(s, p, true, false);
            JSONObject acc = w.refusal != null ? null : own(w.fund, p.get("user_fundaccno"));
            if (acc == null) {
                return w.refusal != null ? w.refusal : exp("资金账户不存在");
            }
            JSONObject r = exp("success");
            r.put("bal", acc.getString("bal"));
            r.put("bal_refund", acc.getString("bal_refund"));
            r.put("mobile", w.account.getString("mobile"));
            return r;
        });
        s.on("logistic_fund", "create_relate", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            if (own(w.fund, p.get("user_fundaccno")) == null) {
                return exp("请先开通付款账户");
            }
            for (Object o : w.fund.getJSONArray("accounts")) {
                if ("S".equals(((JSONObject) o).getString("type"))) {
                    return exp("收款账户已开通");
                }
            }
            w.fund.getJSONArray("accounts").add(newAccount(st, "S"));
            return exp("success");
        });

        // 开户 / 绑定已有的 sinopay 账户
        s.on("logistic_fund", "get_mobile_validate_hz", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            s.sendSms(a.getString("mobile"));
            JSONObject r = exp("success");
            r.put("txt", "验证码已发送至" + a.getString("mobile"));
            return r;
        });
        s.on("logistic_fund", "create_hz", p -> {
            Who w = who(s, p, false, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            if (w.fund != null) {
                return exp("资金账户已开通");
            }
            if (!s.checkSms(w.account.getString("mobile"), p.get("code"))) {
                return exp("验证码错误");
            }
            for (Object o : st.seed.getJSONArray("sinopay")) {
                JSONObject sp = (JSONObject) o;
                String status = sp.getString("mobile").equals(p.get("mobile")) ? "mobile_exists"
                        : sp.getString("reg_no").equals(p.get("reg_no")) ? "reg_no_exists" : null;
                if (status != null && sp.get("owner") == null) {
                    JSONObject r = exp("exists");
                    r.put("status", status);
                    r.put("sinopay_login", sp.getString("sinopay_login"));
                    return r;
                }
            }
            openFund(st, w.account, p.get("name"), p.get("reg_no"));
            w.account.put("pay_passwd", p.get("npasswd"));
            return exp("success");
        });
        s.on("logistic_fund", "bind_sinopay_hz", p -> {
            Who w = who(s, p, false, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject sp = Store.find(st.seed.getJSONArray("sinopay"), "sinopay_login", p.get("sinopay_login"));
            if (sp == null || sp.get("owner") != null) {
                return exp("sinopay账户不存在");
            }
            if (!sp.getString("passwd").equals(p.get("passwd"))) {
                return exp("密码错误");
            }
            sp.put("owner", w.account.getString("login"));
            openFund(st, w.account, sp.getString("name"), sp.getString("reg_no"));
            w.account.put("pay_passwd", sp.getString("passwd"));
            return exp("success");
        });

        // 提现银行卡
        s.on("logistic_fund", "search_bank_name", p -> {
            if (!s.session(p)) {
                return exp(SESSION_ERROR);
            }
            String[] words = p.getOrDefault("bank_name", "").trim().split("\\s+");
            JSONArray hits = new JSONArray();
            for (Object o : st.seed.getJSONArray("banks")) {
                boolean all = true;
                for (String word : words) {
                    all &= o.toString().contains(word);
                }
                if (all) {
                    JSONObject row = new JSONObject();
                    row.put("bank_name", o);
                    hits.add(row);
                }
            }
            JSONObject r = page(hits, p.get("p"), "pw_rec_list");
            r.put("pw_page_total", r.getJSONObject("result").get("pw_page_total"));
            r.remove("result");
            return r;
        });
        s.on("logistic_fund", "bind_list", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null || own(w.fund, p.get("user_fundaccno")) == null) {
                return w.refusal != null ? w.refusal : exp("资金账户不存在");
            }
            JSONArray rows = new JSONArray();
            for (Object o : w.fund.getJSONArray("binds")) {
                if (p.get("user_fundaccno").equals(((JSONObject) o).getString("user_fundaccno"))) {
                    rows.add(o);
                }
            }
            JSONObject r = exp("success");
            r.put("list_binds", rows);
            return r;
        });
        s.on("logistic_fund", "bind", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            String no = p.get("user_fundaccno");
            if (own(w.fund, no) == null) {
                return exp("资金账户不存在");
            }
            if (live(w.fund, no, "1")) {
                return exp("已绑定提现银行卡");
            }
            if (!p.getOrDefault("bank_accno", "").matches("\\d{12,19}")) {
                return exp("请输入正确的卡号");
            }
            if ("B".equals(w.fund.getString("type")) && (blank(p.get("legal_name")) || blank(p.get("lecerti_code")))) {
                return exp("请输入法人代表人信息");
            }
            JSONObject card = new JSONObject(true);
            card.put("id", st.nextId());
            card.put("user_fundaccno", no);
            card.put("state", "0");
            for (String key : new String[]{"bank_name", "bank_accno", "mobile", "bank_accname", "card_id"}) {
                card.put(key, p.get(key));
            }
            if ("B".equals(w.fund.getString("type"))) {
                // 鉴权金额：打到卡上的小额款项
                card.put("amt", String.format("0.%02d", ThreadLocalRandom.current().nextInt(1, 100)));
            }
            w.fund.getJSONArray("binds").removeIf(o -> no.equals(((JSONObject) o).getString("user_fundaccno")));
            w.fund.getJSONArray("binds").add(card);
            s.sendSms(card.getString("mobile"));
            JSONObject r = exp("success");
            r.put("bind_id", card.getString("id"));
            return r;
        });
        s.on("logistic_fund", "bind_check_backfill", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject card = Store.find(w.fund.getJSONArray("binds"), "id", p.get("id"));
            if (card == null || !"0".equals(card.getString("state"))) {
                return exp("绑定记录不存在");
            }
            if (card.get("amt") != null && !amount(card.getString("amt")).equals(amount(p.getOrDefault("amt", "")))) {
                return exp("鉴权金额错误");
            }
            if (!s.checkSms(card.getString("mobile"), p.get("code"))) {
                return exp("验证码错误");
            }
            card.put("state", "1");
            return exp("success");
        });
        s.on("logistic_fund", "bind_detail", p -> removeCard(s, p, "binds", "bind_id", "1".equals(p.get("cancel"))));
        s.on("logistic_fund", "bind_unbind", p -> removeCard(s, p, "binds", "bind_id", true));

        // 快捷充值卡：服务商的绑卡页面（WebView 打开），请求即绑定
        s.on("logistic_fund", "quick_bind", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject card = null;
            for (Object o : w.fund.getJSONArray("binds")) {
                if ("1".equals(((JSONObject) o).getString("state"))) {
                    card = (JSONObject) o;
                }
            }
            if (card == null) {
                return exp("请先绑定提现银行卡");
            }
            JSONObject quick = new JSONObject(true);
            quick.put("id", st.nextId());
            quick.put("status", "1");
            quick.put("accNo1", card.getString("bank_accno"));
            quick.put("plantBankName", card.getString("bank_name"));
            w.fund.getJSONArray("quick").add(quick);
            return exp("success");
        });
        s.on("logistic_fund", "list_quick_bind", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject r = exp("success");
            r.put("list_binds", w.fund.getJSONArray("quick"));
            return r;
        });
        s.on("logistic_fund", "quick_bind_detail", p -> removeCard(s, p, "quick", "id", "1".equals(p.get("unbind"))));

        // 提现
        s.on("logistic_fund", "refund_fee_query", p -> s.account(p) == null ? exp(TOKEN_ERROR) : fee(p.get("amt"), WITHDRAW_FEE));
        s.on("logistic_fund", "quick_fee_query", p -> s.account(p) == null ? exp(TOKEN_ERROR) : fee(p.get("amount"), "0.00"));
        s.on("logistic_fund", "refund_apply", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject acc = own(w.fund, p.get("user_fundaccno"));
            BigDecimal amt = amount(p.get("amt"));
            if (acc == null) {
                return exp("资金账户不存在");
            }
            JSONObject card = Store.find(w.fund.getJSONArray("binds"), "bank_accno", p.get("bank_accno"));
            if (card == null || !"1".equals(card.getString("state")) || !acc.getString("user_fundaccno").equals(card.getString("user_fundaccno"))) {
                return exp("提现银行卡无效");
            }
            if (amt == null || amt.signum() <= 0) {
                return exp("金额格式不正确");
            }
            if (amt.compareTo(amount(acc.getString("bal_refund"))) > 0) {
                return exp("可提余额不足");
            }
            JSONObject row = new JSONObject(true);
            row.put("id", st.nextId());
            row.put("user_fundaccno", acc.getString("user_fundaccno"));
            row.put("bank_accno", card.getString("bank_accno"));
            row.put("amt", money(amt));
            row.put("fee", WITHDRAW_FEE);
            row.put("real_amt", money(amt.subtract(new BigDecimal(WITHDRAW_FEE))));
            row.put("state", "");
            row.put("post_time", now());
            w.fund.getJSONArray("refunds").add(0, row);
            JSONObject r = exp("success");
            r.put("refund_id", row.getString("id"));
            return r;
        });
        s.on("logistic_fund", "refund", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject row = Store.find(w.fund.getJSONArray("refunds"), "id", p.get("refund_id"));
            if (row == null || !"".equals(row.getString("state"))) {
                return exp("提现申请不存在");
            }
            if (!p.getOrDefault("pay_passwd", "").equals(w.account.getString("pay_passwd"))) {
                return exp("支付密码错误");
            }
            move(own(w.fund, row.getString("user_fundaccno")), amount(row.getString("amt")).negate(), true);
            row.put("state", "0");
            return exp("success");
        });
        s.on("logistic_fund", "refund_able", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject row = Store.find(w.fund.getJSONArray("refunds"), "id", p.get("refund_id"));
            if (row == null || !"0".equals(row.getString("state"))) {
                return exp("该提现不能取消");
            }
            move(own(w.fund, row.getString("user_fundaccno")), amount(row.getString("amt")), true);
            row.put("state", "4");
            return exp("success");
        });
        s.on("logistic_fund", "refund_list", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONArray rows = new JSONArray();
            for (Object o : w.fund.getJSONArray("refunds")) {
                JSONObject row = (JSONObject) o;
                if (row.getString("user_fundaccno").equals(p.get("user_fundaccno")) && !row.getString("state").isEmpty()) {
                    rows.add(row);
                }
            }
            return page(rows, p.get("p"), "list_refund");
        });

        // 快捷充值
        s.on("logistic_fund", "quick_apply", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject quick = Store.find(w.fund.getJSONArray("quick"), "id", p.get("bind_id"));
            BigDecimal amt = amount(p.get("amount"));
            if (own(w.fund, p.get("user_fundaccno")) == null) {
                return exp("资金账户不存在");
            }
            if (quick == null) {
                return exp("快捷银行卡无效");
            }
            if (amt == null || amt.signum() <= 0) {
                return exp("金额格式不正确");
            }
            JSONObject row = new JSONObject(true);
            row.put("id", st.nextId());
            row.put("user_fundaccno", p.get("user_fundaccno"));
            row.put("amount", money(amt));
            row.put("fee", "0.00");
            row.put("real_amount", money(amt));
            row.put("accNo1", quick.getString("accNo1"));
            row.put("status", "3");
            row.put("post_time", now());
            w.fund.getJSONArray("quicks").add(0, row);
            s.sendSms(w.account.getString("mobile"));
            JSONObject r = exp("success");
            r.put("id", row.getString("id"));
            r.put("txt", "验证码已发送至" + w.account.getString("mobile"));
            return r;
        });
        s.on("logistic_fund", "quick_check", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject row = Store.find(w.fund.getJSONArray("quicks"), "id", p.get("id"));
            if (row == null || !"3".equals(row.getString("status"))) {
                return exp("充值申请不存在");
            }
            if (!s.checkSms(w.account.getString("mobile"), p.get("verifyCode"))) {
                return exp("验证码错误");
            }
            move(own(w.fund, row.getString("user_fundaccno")), amount(row.getString("real_amount")), true);
            row.put("status", "1");
            return exp("success");
        });
        s.on("logistic_fund", "list_quick", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONArray rows = new JSONArray();
            for (Object o : w.fund.getJSONArray("quicks")) {
                if (((JSONObject) o).getString("user_fundaccno").equals(p.get("user_fundaccno"))) {
                    rows.add(o);
                }
            }
            JSONObject r = exp("success");
            r.put("list_quicks", rows);
            return r;
        });

        // 付款/收款账户间转账
        s.on("logistic_fund", "create_tran", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject out = own(w.fund, p.get("out_user_fundaccno")), in = own(w.fund, p.get("in_user_fundaccno"));
            BigDecimal amt = amount(p.get("amt"));
            if (out == null || in == null || out == in) {
                return exp("转入账户无效");
            }
            if (amt == null || amt.signum() <= 0) {
                return exp("金额格式不正确");
            }
            if (amt.compareTo(amount(out.getString("bal"))) > 0) {
                return exp("可用余额不足");
            }
            JSONObject row = new JSONObject(true);
            row.put("id", st.nextId());
            row.put("out_user_fundaccno", out.getString("user_fundaccno"));
            row.put("s_user_fundaccno", in.getString("user_fundaccno"));
            row.put("amount", money(amt));
            row.put("ctime", now());
            row.put("status", "1");
            w.fund.getJSONArray("trans").add(0, row);
            JSONObject r = exp("success");
            r.put("id", row.getString("id"));
            return r;
        });
        s.on("logistic_fund", "tran_get_mobile_validate", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            if (Store.find(w.fund.getJSONArray("trans"), "id", p.get("id")) == null) {
                return exp("转账记录不存在");
            }
            s.sendSms(w.account.getString("mobile"));
            return exp("success");
        });
        s.on("logistic_fund", "tranpay", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject row = Store.find(w.fund.getJSONArray("trans"), "id", p.get("id"));
            if (row == null || !"1".equals(row.getString("status"))) {
                return exp("转账记录不存在");
            }
            if (!s.checkSms(w.account.getString("mobile"), p.get("mobile_code"))) {
                return exp("验证码错误");
            }
            JSONObject out = own(w.fund, row.getString("out_user_fundaccno"));
            BigDecimal amt = amount(row.getString("amount"));
            if (amt.compareTo(amount(out.getString("bal"))) > 0) {
                row.put("status", "3");
                return exp("可用余额不足");
            }
            // 不超过可提金额的部分当天可提，其余次日可提
            boolean withdrawable = amt.compareTo(amount(out.getString("bal_refund"))) <= 0;
            move(out, amt.negate(), withdrawable);
            move(own(w.fund, row.getString("s_user_fundaccno")), amt, withdrawable);
            row.put("status", "2");
            return exp("success");
        });
        s.on("logistic_fund", "tran_list", p -> {
            Who w = who(s, p, true, false);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONArray rows = new JSONArray();
            for (Object o : w.fund.getJSONArray("trans")) {
                if (((JSONObject) o).getString("out_user_fundaccno").equals(p.get("user_fundaccno"))) {
                    rows.add(o);
                }
            }
            return page(rows, p.get("p"), "list_refund");
        });

        // 交易订单
        s.on("logistic_fund", "poster_order_list", p -> orders(s, p, "buyer", "s_name"));
        s.on("logistic_fund", "seller_order_list", p -> orders(s, p, "seller", "b_name"));
        s.on("logistic_fund", "order_pay", p -> {
            boolean pay = "1".equals(p.get("flag"));
            Who w = who(s, p, pay, pay);
            if (w.refusal != null) {
                return w.refusal;
            }
            String login = w.account.getString("login");
            JSONObject order = Store.find(trades(st), "id", p.get("order_id"));
            if (order == null || !login.equals(order.getString("buyer")) && !login.equals(order.getString("seller"))) {
                return exp("订单不存在");
            }
            if (!pay) {
                JSONObject r = exp("success");
                r.put("order_info", order);
                return r;
            }
            if (!login.equals(order.getString("buyer")) || !order.getString("status").matches("1[012]")) {
                return exp("该订单不能支付");
            }
            if (!p.getOrDefault("pay_passwd", "").equals(w.account.getString("pay_passwd"))) {
                return exp("支付密码错误");
            }
            JSONObject acc = own(w.fund, order.getString("b_user_fundaccno"));
            BigDecimal amt = amount(order.getString("amt"));
            if (acc == null || amt.compareTo(amount(acc.getString("bal"))) > 0) {
                return exp("余额不足");
            }
            move(acc, amt.negate(), amt.compareTo(amount(acc.getString("bal_refund"))) <= 0);
            JSONObject seller = fund(st, order.getString("seller"));
            JSONObject in = seller == null ? null : account(seller, "S");
            if (in != null) {
                move(in, amount(order.getString("real_amt")), true);
            }
            order.put("status", "5");
            return exp("success");
        });
        s.on("logistic_fund", "create_order_pwd", p -> {
            Who w = who(s, p, true, true);
            if (w.refusal != null) {
                return w.refusal;
            }
            JSONObject acc = account(w.fund, "B");
            BigDecimal amt = amount(p.get("amount"));
            if (amt == null || amt.signum() <= 0) {
                return exp("金额格式不正确");
            }
            for (Object o : trades(st)) {
                JSONObject t = (JSONObject) o;
                if (t.getString("origin_id").equals(p.get("origin_id")) && !"6".equals(t.getString("status"))) {
                    return exp("该结算已创建支付订单");
                }
            }
            JSONObject company = st.company(p.get("seller"));
            JSONObject seller = fund(st, p.get("seller"));
            JSONObject order = new JSONObject(true);
            order.put("id", st.nextId());
            order.put("buyer", w.account.getString("login"));
            order.put("seller", p.get("seller"));
            order.put("s_name", company != null ? company.getString("company") : seller != null ? seller.getString("name") : p.get("seller"));
            order.put("b_name", w.fund.getString("name"));
            order.put("b_user_fundaccno", acc.getString("user_fundaccno"));
            order.put("amt", money(amt));
            order.put("fee", "0.00");
            order.put("real_amt", money(amt));
            order.put("ctime", now());
            order.put("remark", p.getOrDefault("remark", ""));
            order.put("status", "12");
            order.put("origin_id", p.get("origin_id"));
            trades(st).add(0, order);
            JSONObject r = exp("success");
            r.put("id", order.getString("id"));
            r.put("status", "12");
            return r;
        });

        // 支付密码
        s.on("logistic_fund", "query_pay_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (blank(a.getString("pay_passwd"))) {
                return exp("支付密码未设置");
            }
            JSONObject r = exp("success");
            r.put("mobile", a.getString("mobile"));
            return r;
        });
        s.on("logistic_fund", "create_pay_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (!blank(a.getString("pay_passwd"))) {
                return exp("支付密码已设置");
            }
            return setPayPasswd(a, p.get("npay_passwd"), p.get("cpay_passwd"));
        });
        s.on("logistic_fund", "get_mobile_validate_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            s.sendSms(a.getString("mobile"));
            return exp("success");
        });
        s.on("logistic_fund", "change_pay_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if (blank(a.getString("pay_passwd")) || !a.getString("pay_passwd").equals(p.get("opay_passwd"))) {
                return exp("原支付密码错误");
            }
            if (!s.checkSms(a.getString("mobile"), p.get("mobile_code"))) {
                return exp("验证码错误");
            }
            return setPayPasswd(a, p.get("npay_passwd"), p.get("cpay_passwd"));
        });
        s.on("logistic_fund", "reset_pay_passwd", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            if ("1".equals(p.get("flag"))) {
                s.sendSms(a.getString("mobile"));
                return exp("success");
            }
            if (!s.checkSms(a.getString("mobile"), p.get("code"))) {
                return exp("验证码错误");
            }
            return setPayPasswd(a, p.get("npay_passwd"), p.get("cpay_passwd"));
        });

        // 协议页面（WebView 打开）
        s.on("driver", "cDealOne", p -> page("平安数字用户服务协议"));
        s.on("driver", "get_faq_jzb", p -> page("平安银行电子商务“见证宝”商户服务协议"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The session's account and fund record. needFund: refuse when no fund account is open;
     * fundPwd: refuse with login_token_error until the session has given the fund password.
     */
    private static Who who(ShipperServer s, Map<String, String> p, boolean needFund, boolean fundPwd) {
        Who w = new Who();
        w.account = s.account(p);
        if (w.account == null) {
            w.refusal = exp(SESSION_ERROR);
            return w;
        }
        w.fund = fund(s.store, w.account.getString("login"));
        if (needFund && w.fund == null) {
            w.refusal = exp("请先开通付款账户");
        } else if (fundPwd && !s.fundSession(p)) {
            w.refusal = exp(TOKEN_ERROR);
        }
        return w;
    }

    private static JSONObject fund(Store st, String login) {
        return Store.find(st.seed.getJSONArray("funds"), "login", login);
    }

    private static JSONArray trades(Store st) {
        return st.seed.getJSONArray("trades");
    }

    /** One of the fund's own accounts by its number, or null. */
    private static JSONObject own(JSONObject fund, String no) {
        return fund == null ? null : Store.find(fund.getJSONArray("accounts"), "user_fundaccno", no);
    }

    private static JSONObject account(JSONObject fund, String type) {
        return Store.find(fund.getJSONArray("accounts"), "type", type);
    }

    /** True when the fund has a withdrawal card on the account (any account when no is null) in the state (0 or 1 when null). */
    private static boolean live(JSONObject fund, String no, String state) {
        for (Object o : fund.getJSONArray("binds")) {
            JSONObject card = (JSONObject) o;
            if ((no == null || no.equals(card.getString("user_fundaccno")))
                    && (state == null ? card.getString("state").matches("[01]") : state.equals(card.getString("state")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject removeCard(ShipperServer s, Map<String, String> p, String list, String key, boolean asked) {
        Who w = who(s, p, true, true);
        if (w.refusal != null) {
            return w.refusal;
        }
        JSONObject card = Store.find(w.fund.getJSONArray(list), "id", p.get(key));
        if (card == null || !asked) {
            return exp("绑定记录不存在");
        }
        w.fund.getJSONArray(list).remove(card);
        return exp("success");
    }

    private static void openFund(Store st, JSONObject a, String name, String regNo) {
        JSONObject f = new JSONObject(true);
        f.put("login", a.getString("login"));
        f.put("type", "1".equals(a.getJSONObject("profile").getString("type")) ? "C" : "B");
        f.put("name", name);
        f.put("reg_no", regNo);
        f.put("ctime", now());
        JSONArray accounts = new JSONArray();
        accounts.add(newAccount(st, "B"));
        f.put("accounts", accounts);
        for (String key : new String[]{"binds", "quick", "refunds", "quicks", "trans"}) {
            f.put(key, new JSONArray());
        }
        st.seed.getJSONArray("funds").add(f);
    }

    private static JSONObject newAccount(Store st, String type) {
        JSONObject acc = new JSONObject(true);
        acc.put("type", type);
        acc.put("state", "1");
        acc.put("user_fundaccno", "6" + st.nextId() + (type.equals("B") ? "01" : "02"));
        acc.put("bal", "0.00");
        acc.put("bal_refund", "0.00");
        acc.put("bal_freeze", "0.00");
        return acc;
    }

    /** Adds delta to the balance, and to the withdrawable balance when withdrawable (never above the balance). */
    private static void move(JSONObject acc, BigDecimal delta, boolean withdrawable) {
        BigDecimal bal = amount(acc.getString("bal")).add(delta);
        BigDecimal refund = amount(acc.getString("bal_refund")).add(withdrawable ? delta : BigDecimal.ZERO);
        acc.put("bal", money(bal));
        acc.put("bal_refund", money(refund.min(bal).max(BigDecimal.ZERO)));
    }

    private static JSONObject setPayPasswd(JSONObject a, String npasswd, String cpasswd) {
        if (blank(npasswd)) {
            return exp("请输入新支付密码");
        }
        if (!npasswd.equals(cpasswd)) {
            return exp("两次密码不一致");
        }
        a.put("pay_passwd", npasswd);
        return exp("success");
    }

    private static JSONObject fee(String amt, String fee) {
        BigDecimal a = amount(amt);
        if (a == null) {
            return exp("金额格式不正确");
        }
        JSONObject r = exp("success");
        r.put("fee", fee);
        return r;
    }

    private static JSONObject orders(ShipperServer s, Map<String, String> p, String side, String nameKey) {
        Who w = who(s, p, false, false);
        if (w.refusal != null) {
            return w.refusal;
        }
        String word = p.getOrDefault(nameKey, "").trim();
        JSONArray rows = new JSONArray();
        for (Object o : trades(s.store)) {
            JSONObject t = (JSONObject) o;
            if (w.account.getString("login").equals(t.getString(side)) && t.getString(nameKey).contains(word)) {
                rows.add(t);
            }
        }
        return page(rows, p.get("p"), "list_order");
    }

    /** One page of rows under key, with result.pw_page_total; past the last page the array is empty. */
    private static JSONObject page(JSONArray rows, String p, String key) {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(p));
        } catch (NumberFormatException e) {
            n = 1;
        }
        JSONObject r = exp("success");
        JSONObject result = new JSONObject();
        result.put("pw_page_total", Math.max(1, (rows.size() + PAGE - 1) / PAGE));
        r.put("result", result);
        r.put(key, new JSONArray(rows.subList(Math.min(rows.size(), (n - 1) * PAGE), Math.min(rows.size(), n * PAGE))));
        return r;
    }

    private static JSONObject page(String title) {
        JSONObject r = exp("success");
        r.put("title", title);
        return r;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean blank(String v) {
        return v == null || v.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
