/*
 * Builds and sends the app's HTTP calls with OkHttp and hands each reply to a caller-supplied
 * callback as a fastjson JSONObject. Both request methods share one lazily built client, which
 * carries an interceptor that can send every request to the host in the shipper.server system
 * property. httpPost turns a behavior name plus a config map into form fields through
 * setRequestBody, which sets an action pair (_a and f) and the fields that action needs. Calls run
 * asynchronously, so results arrive on an OkHttp worker thread, and network errors or bodies that
 * are not JSON reach the callback as an object whose only key is exp.
 */
package com.beldalia.logistics.owner.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShipperHttpUtil {

    private static ShipperHttpUtil mInstance;
    /**
     * The one client that httpGet and httpPost both use, so the redirecting interceptor applies to
     * every request either of them sends.
     */
    private static OkHttpClient okHttpClient;
    private static final byte[] LOCKER = new byte[0];
    private static final MediaType JSON_2 = MediaType.parse("application/json; charset=utf-8");

    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 100;
    private static final int WRITE_TIMEOUT = 60;


    //=====get请求
    private static OkHttpClient getOkHttpClient() {
        // The client is built on the first request and reused after that; OkHttp's default
        // timeouts apply because the builder sets none.
        if (okHttpClient == null) {
            // 设置了 shipper.server 时，请求改发到该地址（只换协议、主机和端口）
            okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The property is read again for each request, so setting or clearing it
                    // affects later calls without rebuilding the client. When it is unset or
                    // cannot be parsed as a URL, parse yields null and the request goes out
                    // unchanged.
                    HttpUrl to = HttpUrl.parse(System.getProperty("shipper.server", ""));
                    Request r = chain.request();
                    // Only the scheme, host and port are swapped; the path, query, method, headers
                    // and body are kept. If the property names no port, to.port() gives the
                    // default for its scheme (443 for https, 80 for http), so that port replaces
                    // any explicit port in the original URL.
                    return chain.proceed(to == null ? r : r.newBuilder().url(r.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build());
                }
            }).build();
        }
        // Callers always get the same instance after the first call.
        return okHttpClient;
    }

    /**
     * Returns as soon as the call is queued, so callBack runs later on an OkHttp worker thread,
     * and code that touches the UI must move back to its own thread.
     */
    public static void httpGet(String url, final ShipperHttpCallBack callBack){
        Request request = new Request.Builder().get().url(url).build();
        // enqueue runs exactly one of onFailure or onResponse for this call, so callBack is
        // invoked once per request.
        getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The failure object has only the key exp, which lets a callback tell a transport
                // failure from a reply by looking for that key.
                JSONObject fail = new JSONObject();
                fail.put("exp", "网络连接失败");
                callBack.result(fail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp calls onResponse for any HTTP status, so a 4xx or 5xx reply with a JSON
                // body reaches callBack the same way a success does. string() reads the whole body
                // into memory and closes it. A body that is not JSON reaches callBack as a failure.
                try {
                    // parse never throws because it catches its own errors, so an exception caught
                    // below can only come from callBack itself. Such an exception is printed and
                    // goes no further.
                    callBack.result(parse(response));
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }



    //=====post请求
    public static void httpPost(String url, String behavior, Map<String, Object> config, final ShipperHttpCallBack callBack){

        // The body is built on the caller's thread before anything is queued. A missing config key
        // or a behavior of null throws to the caller of httpPost, no request is sent and callBack
        // is never invoked.
        RequestBody requestBody = setRequestBody(behavior, config);
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        // As with GET, both callbacks run on an OkHttp worker thread, and a body that is not JSON
        // reaches callBack as a failure.
        getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Same failure shape as in httpGet, so callbacks handle both methods alike.
                JSONObject fail = new JSONObject();
                fail.put("exp", "网络连接失败");
                callBack.result(fail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // As in httpGet, any HTTP status reaches this point, and only exceptions
                    // thrown by callBack are caught here.
                    callBack.result(parse(response));
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The reply's JSON body, or, for a body that can't be read as JSON, the same failure object
     * that a failed call gets.
     */
    private static JSONObject parse(Response response) {
        try {
            // string() reads the whole body into memory and closes it, so the response needs no
            // separate close on this path.
            return JSON.parseObject(response.body().string());
        } catch (Exception e){
            e.printStackTrace();
            // A body that is not JSON is printed and then replaced with the same exp-only object
            // that onFailure builds, so callers cannot tell these two cases apart.
            JSONObject fail = new JSONObject();
            fail.put("exp", "网络连接失败");
            return fail;
        }
    }

    /**
     * Turns a behavior name into url-encoded form fields. Fields are written in the order they are
     * added, and FormBody keeps repeated names instead of replacing them. Most values come from
     * config.get(key).toString() and most flags from a (boolean) cast, so a missing key or a null
     * value throws NullPointerException and a flag stored as a non-Boolean throws
     * ClassCastException. A behavior that matches no case still yields a valid body holding only
     * the optional login and token fields, or an empty form.
     */
    private static RequestBody setRequestBody(String behavior , Map<String, Object> config){

        FormBody.Builder builder = new FormBody.Builder();
        // Only the String "1" under key login adds the stored session login and token. Any other
        // value, a missing key or a non-String 1 leaves them out.
        if (("1").equals(config.get("login"))){
            builder.add("login", ShipperApplication.getLogin());
            builder.add("token", ShipperApplication.getToken());

        }


        // A switch on a String throws NullPointerException when behavior is null. Each case sets
        // _a to one of shipper_info, member_hz or logistic_fund and then sets f, and together
        // these two fields choose the server action.
        switch (behavior){
            // 1、手机号登录
            case "login":
                builder.add("_a", "member_hz");
                // passOrCode must be a Boolean. true sends the value under passsms as passwd with
                // f login_hz, and false sends that same value as verifiyCode with f login_sms.
                if ((boolean)config.get("passOrCode")){
                    builder.add("f", "login_hz");
                    builder.add("passwd", config.get("passsms").toString());
                } else {
                    builder.add("f", "login_sms");
                    builder.add("verifiyCode", config.get("passsms").toString());
                }


                builder.add("code", "wlhz");
                // If config also had login set to "1", the form now carries two login fields,
                // first the stored login and then this account value.
                builder.add("login", config.get("account").toString());
                builder.add("source", "android");
                builder.add("version", config.get("version").toString());
                break;

            // 2、登录验证码
            case "code":
                builder.add("_a", "member_hz");
                builder.add("f", "verification_binding");
                // Sends only the phone number; the code this requests is what bindmobile later
                // sends as verification.
                builder.add("mobile", config.get("phone").toString());   //注册登录验证码
                break;

            //3、绑定（手机号）
            case "bindmobile":
                builder.add("_a", "member_hz");
                builder.add("f", "binding");
                builder.add("mobile", config.get("phone").toString());
                builder.add("verification", config.get("code").toString());//验证码
                break;

            //4、注销
            case "loginOff":
                builder.add("_a", "member_hz");
                builder.add("f", "del_hz");
                // Sends nothing beyond the action pair and, when requested through config, the
                // session login and token.
                break;

            //5、当前账号加入
            case "join":
                builder.add("_a", "shipper_info");
                builder.add("f", "change_editor_hz");
                // As in the login case, this login field comes after any session login added
                // above, so the server can receive two of them.
                builder.add("login", config.get("loginStr").toString());    //当前用户
                builder.add("editor", config.get("poster").toString());     //加入信息部或指定接单员
                break;

            //6、修改登录密码请求验证码
            case "passwordCode":
                builder.add("_a", "member_hz");
                builder.add("f", "verification_passwd");
                // The mobile number comes from the profile cached in ShipperApplication, not from
                // config, so that profile must already be loaded.
                builder.add("mobile", ShipperApplication.getInfor().getMobile());
                break;

            //7、修改登录密码
            case "modifypass":
                builder.add("_a", "member_hz");
                builder.add("f", "change_passwd");
                builder.add("npasswd", config.get("newPassword").toString());
                builder.add("verification", config.get("verfication").toString());
                break;

            //8、关注/取消关注
            case "focus":
                builder.add("_a", "shipper_info");
                // companyOrNet true sends change_relation and false sends change_net_relation; the
                // same poster field goes with either.
                builder.add("f", ((boolean)config.get("companyOrNet")) ? "change_relation" : "change_net_relation");
                builder.add("poster", config.get("poster").toString());
                break;

            //9、添加常用司机
            case "addDriver":
                builder.add("_a", "shipper_info");
                builder.add("f", "add_often_driver");
                builder.add("driver_poster", config.get("poster").toString());
                builder.add("intro", config.get("intro").toString());
                break;

            //10、删除常用司机
            case "deleteDriver":
                builder.add("_a", "shipper_info");
                builder.add("f", "cancel_often_driver");
                builder.add("id", config.get("id").toString());
                break;

            //11、删除发货人/收货人/取卸货地址
            case "delete":
                builder.add("_a", "shipper_info");
                String flag = config.get("flag").toString();
                // Each of the four known flags picks an f value, and the receive and pick address
                // flags share delete_goods_address. Any other flag adds no f, but the id below is
                // still sent.
                switch (flag){
                    case "editConsignor":
                        builder.add("f", "delete_consignor");
                        break;
                    case "editConsignee":
                        builder.add("f", "delete_consignee");
                        break;
                    case "editReceiveAddress":
                            case "editPickAddress":
                        builder.add("f", "delete_goods_address");
                        break;
                }
                // id is required in every branch and is read after the flag switch.
                builder.add("id", config.get("id").toString());
                break;

            //12、添加/修改发货人信息     添加/修改收货人信息
            case "addPerson" :
                builder.add("_a", "shipper_info");
                // isconsignor chooses between the pcon_ field set for a consignor and the scon_
                // field set for a consignee.
                if ((boolean)config.get("isconsignor")){
                    builder.add("f", "change_consignor");
                    builder.add("pcon_contact", config.get("contact").toString());
                    // pcon_company is left out when the company text is empty, but the company key
                    // must still be present or toString throws.
                    if (!config.get("company").toString().isEmpty()){
                        builder.add("pcon_company", config.get("company").toString());
                    }
                    builder.add("pcon_mobile", config.get("mobile").toString());
                    builder.add("pcon_area", config.get("areaCode").toString());
                    builder.add("pcon_address", config.get("addStr").toString());
                    // id is sent only when present, so the same case serves both adding and
                    // editing.
                    if (null != config.get("id")){
                        builder.add("id", config.get("id").toString());
                    }
                } else {
                    builder.add("f", "change_consignee");
                    builder.add("type", config.get("type").toString());  //1：个人身份 2：公司身份
                    builder.add("scon_contact", config.get("scontact").toString());
                    // Consignee type "2" sends scon_company and creditCode; any other type sends
                    // idcard instead. For example, type "1" needs the idcard key and does not read
                    // scompany.
                    if (("2").equals(config.get("type").toString())){
                        builder.add("scon_company", config.get("scompany").toString());
                        builder.add("creditCode", config.get("creditCode").toString());
                    } else {
                        builder.add("idcard", config.get("idcard").toString());
                    }
                    builder.add("scon_mobile", config.get("mobile").toString());
                    builder.add("scon_area", config.get("areaCode").toString());
                    builder.add("scon_address", config.get("addStr").toString());
                    if (null != config.get("id")){
                        builder.add("id", config.get("id").toString());
                    }
                }
                break;

            //13、添加取/卸货地址
            case "addAddress":
                builder.add("_a", "shipper_info");
                builder.add("f", "change_goods_address");
                // id is optional here as well; the remaining fields are always required.
                if (null != config.get("id")){
                    builder.add("id", config.get("id").toString());
                }
                builder.add("area", config.get("areaCode").toString());
                builder.add("address", config.get("addStr").toString());
                // pickOrReceive is sent as the flag field and tells the server which kind of
                // address this is.
                builder.add("flag", config.get("pickOrReceive").toString());
                break;

            //14、释放订单
            case "release":
                builder.add("_a", "shipper_info");
                builder.add("f", "create_order");
                // belong is added only when the stored editor is non-empty; getEditor must not
                // return null, or isEmpty throws.
                if (!ShipperApplication.getEditor().isEmpty()){
                    builder.add("belong", ShipperApplication.getEditor());
                }
                //货物名称
                builder.add("product", config.get("product").toString());

                builder.add("product_type", config.get("product_type").toString());
                //货物数量1
                builder.add("num1", config.get("num1").toString());
                //货物数量2
                builder.add("num2", config.get("num2").toString());

                //发货人信息
                builder.add("pcon_id", config.get("pcon_id").toString());

                //收货人信息
                builder.add("scon_id", config.get("scon_id").toString());

                //取货地址
                builder.add("pick_id", config.get("pick_id").toString());
                builder.add("zc_date", config.get("zc_date").toString());
                //卸货地址
                builder.add("take_id", config.get("take_id").toString());
                builder.add("latest_date", config.get("latest_date").toString());
                //运费
                builder.add("amount", config.get("amount").toString());
                // 指派给
                String style = config.get("style").toString();
                builder.add("style", style);
                // Each known style adds its own fields, and any other style adds none of them.
                // Style "1" sends the stored editor as net_poster even when that editor is empty.
                switch (style){
                    case "0":
                        if ((boolean)config.get("mold")){
                            builder.add("mold", "1");
                            // The value under logistic must be a Net, because it is cast before
                            // getPoster is called.
                            builder.add("logistic", ((Net) config.get("logistic")).getPoster());
                        } else {
                            builder.add("mold", "0");
                        }
                        break;
                    case "1":  //信息部
                        builder.add("net_poster", ShipperApplication.getEditor());
                        break;
                    case "2":  //司机
                        if ((boolean)config.get("mold")){
                            builder.add("mold", "1");
                            // driver_list is sent as whatever text its toString gives, so the
                            // caller must store it already in the form the server expects.
                            builder.add("driver_list", config.get("driver_list").toString());
                        } else {
                            builder.add("mold", "0");
                        }
                        break;
                }
                builder.add("remark", config.get("remark").toString());
                break;

            //15、修改名字/邮箱/地区地址/认证信息
            case "uploadPic":
                builder.add("_a", "shipper_info");
                builder.add("f", "change_company");
                // All three flags are unboxed before any branch runs, so each must be a Boolean in
                // config even when its branch is not taken.
                boolean isAlter1 = (boolean)config.get("isAlter1");
                boolean isAlter2 = (boolean)config.get("isAlter2");
                boolean isAlter3 = (boolean)config.get("isAlter3");
                builder.add("type", config.get("type").toString());     //1：个人身份  2：公司身份
                builder.add("name", config.get("name").toString());
                builder.add("regional", config.get("regional").toString());
                builder.add("email", config.get("email").toString());
                builder.add("address", config.get("address").toString());
                // This test compares the raw value, while the type field above is sent through
                // toString. Only the String "1" picks the personal branch, so an Integer 1 sends
                // type=1 yet takes the company branch.
                if (("1").equals(config.get("type"))){  //个人
                    // Each flag chooses the field name for the same picture value. With isAlter1
                    // true the front picture goes out as pic_front, and with it false as pic1.
                    // isAlter2 with pic_back and pic2, and isAlter3 with pic_license and pic3,
                    // work the same way.
                    builder.add(isAlter1 ? "pic_front" : "pic1", config.get("pic_front").toString());
                    builder.add(isAlter2 ? "pic_back" : "pic2", config.get("pic_back").toString());
                    builder.add("idcard", config.get("idcard").toString());
                } else {
                    builder.add("fax", config.get("fax").toString());
                    builder.add("contact", config.get("contact").toString());
                    builder.add("tel", config.get("tel").toString());
                    builder.add("creditcode", config.get("creditcode").toString());
                    builder.add(isAlter3 ? "pic_license" : "pic3", config.get("pic_license").toString());
                }
                break;

            //16、接受司机/机构报价
            case "driverOffer":
                builder.add("_a", "shipper_info");
                // driverOrOrgan true sends accept_price_driver and false sends accept_price_jg;
                // the xid and price_id fields are the same for both.
                if ((boolean)config.get("driverOrOrgan")){
                    builder.add("f", "accept_price_driver");
                } else {
                    builder.add("f", "accept_price_jg");
                }
                builder.add("xid", config.get("xid").toString());
                // The server field is price_id, but its value is read from the config key
                // priceStr.
                builder.add("price_id", config.get("priceStr").toString());
                break;

            //17、司机/机构完成操作
            case "backOrComfirm":
                builder.add("_a", "shipper_info");
                // Model "2" selects the driver form of the action and any other model the jg form.
                // Model is also sent as a field of its own.
                builder.add("f", ("2").equals(config.get("model").toString()) ? "opera_finish_driver" : "opera_finish_jg");
                builder.add("xid", config.get("xid").toString());
                builder.add("send", config.get("send").toString());
                builder.add("model", config.get("model").toString());
                break;

            //18、取消/同意订单
            case "sBackOrComfirm":
                builder.add("_a", "shipper_info");
                // isCancel picks between cancel_order and agree_order for the same id.
                if ((boolean)config.get("isCancel")){
                    builder.add("f", "cancel_order");
                } else {
                    builder.add("f", "agree_order");
                }
                builder.add("id", config.get("id").toString());
                break;

            //19、评价
            case "evaluate":
                builder.add("_a", "shipper_info");
                builder.add("f", "create_appraise");
                // The config keys id and model are sent as xid and mold, as in the insurance and
                // complaint cases.
                builder.add("xid", config.get("id").toString());
                builder.add("mold", config.get("model").toString());
                builder.add("service", config.get("service").toString());
                builder.add("speed", config.get("speed").toString());
                builder.add("safety", config.get("safety").toString());
                builder.add("score", config.get("score").toString());
                builder.add("content", config.get("content").toString());
                break;

            //20、开通资金账户
            case "open":
                builder.add("_a", "logistic_fund");
                builder.add("f", "create_hz");
                // The one passwd value fills both npasswd and cpasswd, so the new and the confirm
                // password always match.
                builder.add("npasswd", config.get("passwd").toString());
                builder.add("cpasswd", config.get("passwd").toString());
                builder.add("mobile", ShipperApplication.getInfor().getMobile());
                builder.add("name", ShipperApplication.getInfor().getName());
                // reg_no takes the cached idcard when the profile type is "1" and the credit code
                // otherwise; all values come from the cached profile.
                builder.add("reg_no", ("1").equals(ShipperApplication.getInfor().getType()) ? ShipperApplication.getInfor().getIdcard() : ShipperApplication.getInfor().getCreditcode());
                builder.add("code", config.get("code").toString());
                break;

            //21、创建担保交易
            case "createTrade":
                builder.add("_a", "logistic_fund");
                builder.add("f", "create_order_pwd");
                builder.add("seller", config.get("seller").toString());
                builder.add("amount", config.get("amount").toString());
                builder.add("origin_id", config.get("origin_id").toString());
                builder.add("origin_type", "order_account");
                builder.add("remark", config.get("remark").toString());
                break;

            //22、创建转账
            case "transfer":
                builder.add("_a", "logistic_fund");
                builder.add("f", "create_tran");
                builder.add("out_user_fundaccno", config.get("out_user_fundaccno").toString());
                builder.add("in_user_fundaccno", config.get("in_user_fundaccno").toString());
                builder.add("amt", config.get("amt").toString());
                break;

            //23、修改支付密码
            case "modifyPwd":
                builder.add("_a", "logistic_fund");
                builder.add("f", "change_pay_passwd");
                builder.add("opay_passwd", config.get("passwd").toString());
                // The old password comes from the passwd key and the new one from cpasswd, which
                // fills both the new and the confirm fields.
                builder.add("npay_passwd", config.get("cpasswd").toString());
                builder.add("cpay_passwd", config.get("cpasswd").toString());
                builder.add("mobile_code", config.get("mobile_code").toString());
                break;

            //24、设置支付密码
            case "setPwd":
                builder.add("_a", "logistic_fund");
                builder.add("f", "create_pay_passwd");
                // As in the open case, one value fills both payment-password fields.
                builder.add("npay_passwd", config.get("passwd").toString());
                builder.add("cpay_passwd", config.get("passwd").toString());
                break;

            //25、申请垫款
            case "applyTran":
                builder.add("_a", "logistic_fund");
                builder.add("f", "tranpay");
                builder.add("id", config.get("id").toString());
                builder.add("mobile_code", config.get("mobile_code").toString());
                break;

            //26、(申请提现) 获取手机验证码接口
            case "cashCode":
                builder.add("_a", "logistic_fund");
                builder.add("f", "refund_get_mobile_validate");
                builder.add("user_fundaccno", config.get("user_fundaccno").toString());
                builder.add("refund_id", config.get("refund_id").toString());
                break;

            //27、(申请提现)
            case "apply":
                builder.add("_a", "logistic_fund");
                String origin = config.get("origin").toString();  //cashout提现   默认银行卡
                //付款途径资金账号
                builder.add("user_fundaccno", config.get("user_fundaccno").toString());
                // origin "cashout" sends refund_apply with bank_accno and amt. Any other origin
                // sends quick_apply, where the same two config values go out as bind_id and
                // amount.
                if (origin.equals("cashout")){
                    builder.add("f", "refund_apply");
                    builder.add("bank_accno", config.get("bank_accno").toString());  //银行卡号or银行绑定关系配置ID
                    builder.add("amt", config.get("amt").toString());
                } else {
                    builder.add("f", "quick_apply");
                    builder.add("bind_id", config.get("bank_accno").toString());  //银行卡号or银行绑定关系配置ID
                    builder.add("amount", config.get("amt").toString());
                }
                break;

            //28、(申请提现 二步)
            case "applyComfirm":
                String origin2 = config.get("origin").toString();  //cashout提现   默认银行卡
                builder.add("_a", "logistic_fund");
                builder.add("user_fundaccno", config.get("user_fundaccno").toString());
                // With cashout, the value under message_checkcode is sent as pay_passwd and
                // refund_id keeps its name. Otherwise refund_id goes out as id and the code key
                // goes out as verifyCode.
                if (origin2.equals("cashout")) {
                    builder.add("f", "refund");
                    builder.add("refund_id", config.get("refund_id").toString());
                    builder.add("pay_passwd", config.get("message_checkcode").toString());  //短信验证码
                } else {
                    builder.add("f", "quick_check");
                    builder.add("id", config.get("refund_id").toString());
                    builder.add("verifyCode", config.get("code").toString());
                }
                break;

            //29、(申请提现 取消)
            case "cashCancel":
                builder.add("_a", "logistic_fund");
                builder.add("f", "refund_able");
                builder.add("refund_id", config.get("refund_id").toString());
                break;

            //30、(选择银行)
            case "OpenBank":
                builder.add("_a", "logistic_fund");
                builder.add("f", "search_bank_name");
                builder.add("bank_name", config.get("bank_name").toString());
                // p is sent as given alongside the bank_name search text.
                builder.add("p", config.get("p").toString());
                break;

            //31、(绑定银行) 校验验证码
            case "bindCard":
                builder.add("_a", "logistic_fund");
                builder.add("f", "bind_check_backfill");
                builder.add("id", config.get("id").toString());
                builder.add("code", config.get("code").toString());
                // amt is added only when isPerson is false, and isPerson must be a Boolean.
                if (!((boolean)config.get("isPerson"))){
                    builder.add("amt", config.get("amt").toString());
                }
                break;

            //32、(绑定)
            case "cardCode":
                builder.add("_a", "logistic_fund");
                builder.add("f", "bind");
                builder.add("user_fundaccno", config.get("account").toString());
                builder.add("bank_name", config.get("bank_name").toString());
                builder.add("bank_accno", config.get("bank_accno").toString());
                builder.add("mobile", config.get("mobile").toString());
                builder.add("bank_accname", config.get("name").toString());
                // card_id carries the value under idOrReg, and account and name go out as
                // user_fundaccno and bank_accname.
                builder.add("card_id", config.get("idOrReg").toString());
                // Only type "B" adds the two legal-representative fields, and only then are
                // legal_name and lecerti_code read from config.
                if (("B").equals(config.get("type").toString())){  //B 公司
                    //法人姓名
                    builder.add("legal_name", config.get("legal_name").toString());
                    //身份证号码
                    builder.add("lecerti_code", config.get("lecerti_code").toString());
                }

                break;

            //33、(保险)
            case "insurance":
                builder.add("_a", "shipper_info");
                builder.add("f", "create_policy");
                builder.add("xid", config.get("id").toString());
                builder.add("mold", config.get("model").toString());
                builder.add("policyNumber", config.get("policyNumber").toString());
                builder.add("insuranceCompany", config.get("insuranceCompany").toString());
                break;

            //34、(取消订单)
            case "cancelWaybill":
                builder.add("_a", "shipper_info");
                // flag "organDetail" sends cancel_xunpan; any other flag sends
                // cancel_xunpan_driver for the same id.
                if (("organDetail").equals(config.get("flag").toString())){
                    builder.add("f", "cancel_xunpan");
                } else {
                    builder.add("f", "cancel_xunpan_driver");
                }
                builder.add("id", config.get("id").toString());
                break;

            //35、(投诉)
            case "complaint":
                builder.add("_a", "shipper_info");
                builder.add("f", "create_suggestion");
                builder.add("xid", config.get("id").toString());
                builder.add("mold", config.get("model").toString());
                builder.add("title", config.get("title").toString());
                builder.add("content", config.get("content").toString());
                builder.add("contact", config.get("contact").toString());
                builder.add("tel", config.get("tel").toString());
                break;

            //36、(删除投诉)
            case "deleteComplaint":
                builder.add("_a", "shipper_info");
                builder.add("f", "delete_suggestion");
                builder.add("id", config.get("id").toString());
                break;

            //37、(绑定解绑)
            case "unbind":
                builder.add("_a", "logistic_fund");
                // Here type is a Boolean, not a code. true sends bind_unbind with bind_id, and
                // false sends quick_bind_detail with the same value as id plus unbind=1.
                if ((boolean) config.get("type")){
                    builder.add("f", "bind_unbind");
                    builder.add("bind_id", config.get("bind_id").toString());
                } else {
                    builder.add("f", "quick_bind_detail");
                    builder.add("id", config.get("bind_id").toString());
                    builder.add("unbind", "1");
                }
                break;

            //38、(关联账户)
            case "relate":
                builder.add("_a", "logistic_fund");
                builder.add("f", "create_relate");
                builder.add("user_fundaccno", config.get("user_fundaccno").toString());
                break;

            //39、(绑定sinopay账户)
            case "bindAccount":
                builder.add("_a", "logistic_fund");
                builder.add("f", "bind_sinopay_hz");
                // The config key sinopayLogin goes out as sinopay_login.
                builder.add("sinopay_login", config.get("sinopayLogin").toString());
                builder.add("passwd", config.get("passwd").toString());
                break;

            //40、(添加补款、退款等信息)
            case "addPay":
                builder.add("_a", "shipper_info");
                builder.add("f", "change_claim_order");
                builder.add("xid", config.get("xid").toString());
                builder.add("type", config.get("type").toString());
                builder.add("cause", config.get("cause").toString());
                builder.add("price", config.get("price").toString());
                builder.add("remark", config.get("remark").toString());
                builder.add("mold", config.get("mold").toString());
                break;

            //41、(资金账户登录)
            case "fundLogin":
                builder.add("_a", "logistic_fund");
                builder.add("f", "login");
                builder.add("passwd", config.get("passwd").toString());
                break;
        }
        // Builds the form body that httpPost sends.
        return builder.build();
    }

    /**
     * Receives either the parsed reply body or the exp-only failure object, on an OkHttp worker
     * thread, and is called once for each request.
     */
    public interface ShipperHttpCallBack{

        void result(JSONObject info);

    }
}
