/*
 * Carries one offer on a waybill as fourteen text fields with getters and setters that store and
 * return values unchanged; it does not implement Serializable.
 */
package com.beldalia.logistics.owner.bean;

/**
 * An offer on a waybill.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Offer {
    /**
     * Accessor names keep the underscored keys such as logistic_net and net_poster, so a
     * property-name binder maps them directly; renaming an accessor changes the key it binds.
     */
    private String id, status, price, remark, cdate, logistic_name, net_name, driver_name, car_type, driver_poster, logistic, logistic_net, trader, net_poster;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * status is plain text; nothing here limits it to known values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * price is text, so totals or comparisons need parsing and a rule for null or blank values.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getLogistic_name() {
        return logistic_name;
    }

    public void setLogistic_name(String logistic_name) {
        this.logistic_name = logistic_name;
    }

    public String getNet_name() {
        return net_name;
    }

    public void setNet_name(String net_name) {
        this.net_name = net_name;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getDriver_poster() {
        return driver_poster;
    }

    public void setDriver_poster(String driver_poster) {
        this.driver_poster = driver_poster;
    }

    /**
     * logistic and logistic_name are separate fields, as are logistic_net and net_name; setting
     * one never updates its pair.
     */
    public String getLogistic() {
        return logistic;
    }

    public void setLogistic(String logistic) {
        this.logistic = logistic;
    }

    public String getLogistic_net() {
        return logistic_net;
    }

    public void setLogistic_net(String logistic_net) {
        this.logistic_net = logistic_net;
    }

    /**
     * trader is stored as given with no check.
     */
    public String getTrader() {
        return trader;
    }

    public void setTrader(String trader) {
        this.trader = trader;
    }

    public String getNet_poster() {
        return net_poster;
    }

    public void setNet_poster(String net_poster) {
        this.net_poster = net_poster;
    }
}
