/*
 * Holds one record of fourteen String fields behind plain getter and setter pairs, with no logic
 * beyond storing and returning each value. Unset fields read as null, and price and ctime stay as
 * text for the caller to parse. As a Serializable class without a declared serialVersionUID, its
 * set of fields determines serialization compatibility.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

public class Payfor implements Serializable {
    /**
     * cause and cause_name, like remark and remark_payer, are unrelated fields as far as this
     * class goes, and setting one never fills the other.
     */
    private String payer_name, remark,mold, remark_payer, cause,price, ctime, status_name, type, id, xid, poster_name,fund_order_id, cause_name;

    /**
     * mold is a distinct field from type, and both are free text with no checks.
     */
    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public String getCause_name() {
        return cause_name;
    }

    public void setCause_name(String cause_name) {
        this.cause_name = cause_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFund_order_id() {
        return fund_order_id;
    }

    public void setFund_order_id(String fund_order_id) {
        this.fund_order_id = fund_order_id;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getPoster_name() {
        return poster_name;
    }

    public void setPoster_name(String poster_name) {
        this.poster_name = poster_name;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }


    public String getRemark_payer() {
        return remark_payer;
    }

    public void setRemark_payer(String remark_payer) {
        this.remark_payer = remark_payer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayer_name() {
        return payer_name;
    }

    public void setPayer_name(String payer_name) {
        this.payer_name = payer_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * Only status_name is kept here. The class has no separate status field, so no status code
     * behind this text is stored.
     */
    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }
}
