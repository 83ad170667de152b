/*
 * Carries one saved driver as ten text fields plus an int counts, with getters and setters that
 * store and return values unchanged; it does not implement Serializable.
 */
package com.beldalia.logistics.owner.bean;

/**
 * A saved driver.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Driver {
    /**
     * Accessor names keep the underscored keys such as driver_mobile and last_time, so a
     * property-name binder maps them directly; renaming one changes the key it binds.
     */
    private String id, driver_poster, driver_name, driver_mobile, car_num, car_type, car_type_name, car_height, district, last_time;
    /**
     * counts is an int, so an unset value reads back as 0.
     */
    private int counts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDriver_poster() {
        return driver_poster;
    }

    public void setDriver_poster(String driver_poster) {
        this.driver_poster = driver_poster;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public void setDriver_mobile(String driver_mobile) {
        this.driver_mobile = driver_mobile;
    }

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    /**
     * car_type and car_type_name are separate; setting one never changes the other, so keep them
     * in step when editing.
     */
    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }

    public String getCar_height() {
        return car_height;
    }

    public void setCar_height(String car_height) {
        this.car_height = car_height;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * last_time is text as received; compare or format it only after parsing.
     */
    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public int getCounts() {
        return counts;
    }

    /**
     * Any int is stored as given, negatives included.
     */
    public void setCounts(int counts) {
        this.counts = counts;
    }
}
