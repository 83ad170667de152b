/*
 * Carries the shipper's profile as seventeen text fields behind getters and setters that store and
 * return values unchanged. Identity numbers, status and the pic_ fields sit side by side as plain
 * strings, so nothing here checks that an idcard or creditcode is well formed or that status holds
 * a known value. It does not implement Serializable.
 */
package com.beldalia.logistics.owner.bean;

/**
 * The shipper's own profile.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Infor {
    /**
     * Accessor names keep the underscored keys such as pic_front and regional_name, so a
     * property-name binder like fastjson maps them directly; renaming an accessor changes the key
     * it binds.
     */
    private String mobile, name, type, idcard, creditcode, status, remark, pic_front, pic_back, pic_license, address, email, contact, tel, fax, regional, regional_name;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * type is text as received; any branching on it compares strings.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getCreditcode() {
        return creditcode;
    }

    public void setCreditcode(String creditcode) {
        this.creditcode = creditcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * pic_front, pic_back and pic_license hold whatever string was set; no URL or path is built
     * from them here.
     */
    public String getPic_front() {
        return pic_front;
    }

    public void setPic_front(String pic_front) {
        this.pic_front = pic_front;
    }

    public String getPic_back() {
        return pic_back;
    }

    public void setPic_back(String pic_back) {
        this.pic_back = pic_back;
    }

    public String getPic_license() {
        return pic_license;
    }

    public void setPic_license(String pic_license) {
        this.pic_license = pic_license;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getRegional() {
        return regional;
    }

    public void setRegional(String regional) {
        this.regional = regional;
    }

    /**
     * regional_name is independent of regional; setting one never updates the other.
     */
    public String getRegional_name() {
        return regional_name;
    }

    public void setRegional_name(String regional_name) {
        this.regional_name = regional_name;
    }
}
