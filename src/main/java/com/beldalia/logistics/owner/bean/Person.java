/*
 * Holds one record of sixteen String fields through getter and setter pairs and performs no checks
 * or formatting. Twelve fields form a pcon_ group and a scon_ group with the same six suffixes
 * (contact, mobile, company, area_name, area, address); the rest are id, type, idcard and
 * creditCode. The two groups are stored independently, and nothing copies one into the other.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

public class Person implements Serializable {
    /**
     * All fields start as null. Mobile numbers, idcard and creditCode are kept as strings, which
     * preserves leading zeros and any non-digit characters exactly as they were set.
     */
    private String id,type,pcon_contact, pcon_mobile, pcon_company, pcon_area_name, pcon_area, scon_contact, scon_mobile,idcard, scon_company, scon_area_name, scon_area, scon_address, pcon_address, creditCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * creditCode is the one camel-case field, so introspection names its property creditCode while
     * the rest keep underscores, for example pcon_area from getPcon_area.
     */
    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /**
     * pcon_area and pcon_area_name are separate values, and updating one leaves the other as it
     * was. A caller changing an area therefore sets both to keep them matched.
     */
    public String getPcon_area() {
        return pcon_area;
    }

    public void setPcon_area(String pcon_area) {
        this.pcon_area = pcon_area;
    }

    public String getScon_area() {
        return scon_area;
    }

    public void setScon_area(String scon_area) {
        this.scon_area = scon_area;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPcon_contact() {
        return pcon_contact;
    }

    public void setPcon_contact(String pcon_contact) {
        this.pcon_contact = pcon_contact;
    }

    public String getPcon_mobile() {
        return pcon_mobile;
    }

    public void setPcon_mobile(String pcon_mobile) {
        this.pcon_mobile = pcon_mobile;
    }

    public String getPcon_company() {
        return pcon_company;
    }

    public void setPcon_company(String pcon_company) {
        this.pcon_company = pcon_company;
    }

    public String getPcon_area_name() {
        return pcon_area_name;
    }

    public void setPcon_area_name(String pcon_area_name) {
        this.pcon_area_name = pcon_area_name;
    }

    public String getScon_contact() {
        return scon_contact;
    }

    public void setScon_contact(String scon_contact) {
        this.scon_contact = scon_contact;
    }

    public String getScon_mobile() {
        return scon_mobile;
    }

    public void setScon_mobile(String scon_mobile) {
        this.scon_mobile = scon_mobile;
    }

    public String getScon_company() {
        return scon_company;
    }

    public void setScon_company(String scon_company) {
        this.scon_company = scon_company;
    }

    public String getScon_area_name() {
        return scon_area_name;
    }

    public void setScon_area_name(String scon_area_name) {
        this.scon_area_name = scon_area_name;
    }

    public String getPcon_address() {
        return pcon_address;
    }

    public void setPcon_address(String pcon_address) {
        this.pcon_address = pcon_address;
    }

    public String getScon_address() {
        return scon_address;
    }

    /**
     * Like every setter here, this stores the argument unchanged, null included.
     */
    public void setScon_address(String scon_address) {
        this.scon_address = scon_address;
    }
}
