/*
 * Holds one record of nine String fields behind getter and setter pairs, with no logic of its own;
 * unset fields read as null.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    /**
     * real_amt, fee and amt are independent text values, and the class computes none from the
     * others. For example, setting amt to 100 and fee to 2 leaves real_amt null until it is set
     * itself.
     */
    private String real_amt, user_fundaccno, remark, fee, id, bank_accno, state, amt, post_time;

    public String getReal_amt() {
        return real_amt;
    }

    public void setReal_amt(String real_amt) {
        this.real_amt = real_amt;
    }

    public String getUser_fundaccno() {
        return user_fundaccno;
    }

    public void setUser_fundaccno(String user_fundaccno) {
        this.user_fundaccno = user_fundaccno;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBank_accno() {
        return bank_accno;
    }

    public void setBank_accno(String bank_accno) {
        this.bank_accno = bank_accno;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getState() {
        return state;
    }

    /**
     * state is free text and is never checked here against any set of allowed values.
     */
    public void setState(String state) {
        this.state = state;
    }
}
