/*
 * Carries one bank card record as six text fields behind getter and setter pairs, with no checks
 * or conversion; being Serializable, a whole instance can be written and read by Java
 * serialization.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A bound bank card.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Bank implements Serializable {
    /**
     * Accessor names keep the underscores, so a binder that matches by property name, as fastjson
     * does, maps keys like bank_accno straight onto these fields; renaming an accessor changes the
     * key.
     */
    private String id, mobile, bank_accname, card_id, bank_accno, bank_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBank_accname() {
        return bank_accname;
    }

    public void setBank_accname(String bank_accname) {
        this.bank_accname = bank_accname;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getBank_accno() {
        return bank_accno;
    }

    public void setBank_accno(String bank_accno) {
        this.bank_accno = bank_accno;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }
}
