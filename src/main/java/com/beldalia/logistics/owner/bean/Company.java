/*
 * Carries one company or net as nineteen text fields behind getter and setter pairs that store and
 * return values unchanged. Because one class serves both the short list item and the full reply,
 * callers cannot take a detail field such as intro or email as set just because the object exists.
 * It does not implement Serializable.
 */
package com.beldalia.logistics.owner.bean;

/**
 * A logistics company or net, from a list item or a whole reply.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Company {
    /**
     * Accessor names keep the underscored keys, such as status_follow and pic_name1, so a
     * property-name binder like fastjson maps them directly; renaming an accessor changes the key
     * it binds.
     */
    private String logistic, logisticnet, status_follow, poster, name, company, company_short, regional, regional_name, address, reg_no, pic_name1, intro, contact, tel, fax, mobile, email, car_total;

    public String getLogistic() {
        return logistic;
    }

    public void setLogistic(String logistic) {
        this.logistic = logistic;
    }

    public String getLogisticnet() {
        return logisticnet;
    }

    public void setLogisticnet(String logisticnet) {
        this.logisticnet = logisticnet;
    }

    /**
     * status_follow is text; nothing here turns it into a boolean, so callers compare the string
     * themselves.
     */
    public String getStatus_follow() {
        return status_follow;
    }

    public void setStatus_follow(String status_follow) {
        this.status_follow = status_follow;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * company and company_short are independent; no short form is derived from the full name.
     */
    public String getCompany_short() {
        return company_short;
    }

    public void setCompany_short(String company_short) {
        this.company_short = company_short;
    }

    public String getRegional() {
        return regional;
    }

    public void setRegional(String regional) {
        this.regional = regional;
    }

    /**
     * regional and regional_name are separate fields; setting one never updates the other.
     */
    public String getRegional_name() {
        return regional_name;
    }

    public void setRegional_name(String regional_name) {
        this.regional_name = regional_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getPic_name1() {
        return pic_name1;
    }

    public void setPic_name1(String pic_name1) {
        this.pic_name1 = pic_name1;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * car_total is a count kept as text, so parse it before doing arithmetic or numeric sorting.
     */
    public String getCar_total() {
        return car_total;
    }

    public void setCar_total(String car_total) {
        this.car_total = car_total;
    }
}
