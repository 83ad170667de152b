/*
 * Carries one record as twenty-six String fields, each exposed through a plain getter and setter
 * pair with no validation, conversion or derived values. Callers fill an instance by calling
 * setters in any order and read it back through getters, and an unset field reads as null.
 * Amounts, dates and statuses are all held as text, so any parsing or arithmetic is left to the
 * caller. It implements Serializable without declaring serialVersionUID, so the runtime computes
 * one from the class shape; adding, removing or renaming a field then breaks deserialization of
 * instances serialized earlier.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

public class PayCenter implements Serializable {
    /**
     * All fields share this one declaration, so every one is a String that starts as null with no
     * initialiser. A field added here also needs its own getter and setter, because the class
     * reaches each field only through its named accessor pair.
     */
    private String b_name, b_user_fundaccno, s_name, s_user_fundaccno, logistic_name,fee,real_amt, seller, poster_name, origin_id, amt, ctime, remark, status_ok, id, agree_date, payer, payerName, payee, payeeName, amount, cdate, status, record,fund_order_id, js_price;

    public String getFund_order_id() {
        return fund_order_id;
    }

    public void setFund_order_id(String fund_order_id) {
        this.fund_order_id = fund_order_id;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public String getB_user_fundaccno() {
        return b_user_fundaccno;
    }

    public void setB_user_fundaccno(String b_user_fundaccno) {
        this.b_user_fundaccno = b_user_fundaccno;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getOrigin_id() {
        return origin_id;
    }

    public void setOrigin_id(String origin_id) {
        this.origin_id = origin_id;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getReal_amt() {
        return real_amt;
    }

    public void setReal_amt(String real_amt) {
        this.real_amt = real_amt;
    }

    public String getS_user_fundaccno() {
        return s_user_fundaccno;
    }

    public void setS_user_fundaccno(String s_user_fundaccno) {
        this.s_user_fundaccno = s_user_fundaccno;
    }

    /**
     * payerName and payeeName are camel case while the other fields use underscores, so bean
     * introspection reports a payerName property beside, for example, b_name from getB_name.
     */
    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    /**
     * amt, amount, real_amt, fee and js_price are separate fields and none is computed from
     * another. Setting one leaves the rest unchanged, so a caller wanting them consistent sets
     * each of them.
     */
    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPoster_name() {
        return poster_name;
    }

    public void setPoster_name(String poster_name) {
        this.poster_name = poster_name;
    }

    /**
     * payer and payerName are stored independently, so the class does not keep a name in step with
     * its identifier.
     */
    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogistic_name() {
        return logistic_name;
    }

    public void setLogistic_name(String logistic_name) {
        this.logistic_name = logistic_name;
    }

    public String getJs_price() {
        return js_price;
    }

    public void setJs_price(String js_price) {
        this.js_price = js_price;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getAgree_date() {
        return agree_date;
    }

    public void setAgree_date(String agree_date) {
        this.agree_date = agree_date;
    }

    /**
     * status_ok and status hold separate values, and nothing in the class links them.
     */
    public String getStatus_ok() {
        return status_ok;
    }

    public void setStatus_ok(String status_ok) {
        this.status_ok = status_ok;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores the given reference as it is, including null or an empty string.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
