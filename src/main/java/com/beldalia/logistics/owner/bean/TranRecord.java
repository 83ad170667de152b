/*
 * Carries one transfer record as five text fields with plain getters and setters; being
 * Serializable, it can go through Java serialization.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A transfer record.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class TranRecord implements Serializable {
    private String id, s_user_fundaccno, amount, ctime, status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getS_user_fundaccno() {
        return s_user_fundaccno;
    }

    public void setS_user_fundaccno(String s_user_fundaccno) {
        this.s_user_fundaccno = s_user_fundaccno;
    }

    /**
     * amount is text, so sums or comparisons need parsing first, and a null amount has to be
     * handled by the caller.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * status is plain text with no set of allowed values here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
