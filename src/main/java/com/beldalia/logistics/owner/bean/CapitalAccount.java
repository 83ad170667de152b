/*
 * Carries one fund account as nine text fields and one int flag behind getter and setter pairs
 * that store and return values unchanged; being Serializable, the whole object can go through Java
 * serialization.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A fund account (payment or collection).
 * String fields keep the text as received, and unset ones read back as null.
 */
public class CapitalAccount implements Serializable {
    /**
     * The balances bal, bal_refund and bal_freeze are text, not numbers, so any sum or comparison
     * needs the caller to parse them first and decide what a null or blank one means.
     */
    private String status, type, name, ctime, reg_no, user_fundaccno, bal, bal_refund, bal_freeze;
    /**
     * is_bind is an int, so an unset value reads back as 0.
     */
    private int is_bind;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getUser_fundaccno() {
        return user_fundaccno;
    }

    public void setUser_fundaccno(String user_fundaccno) {
        this.user_fundaccno = user_fundaccno;
    }

    /**
     * Returned as received; no formatting or rounding is applied.
     */
    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getBal_refund() {
        return bal_refund;
    }

    public void setBal_refund(String bal_refund) {
        this.bal_refund = bal_refund;
    }

    public String getBal_freeze() {
        return bal_freeze;
    }

    public void setBal_freeze(String bal_freeze) {
        this.bal_freeze = bal_freeze;
    }

    public int getIs_bind() {
        return is_bind;
    }

    /**
     * Stores any int as given; no range is enforced here.
     */
    public void setIs_bind(int is_bind) {
        this.is_bind = is_bind;
    }
}
