/*
 * Carries one car row as six text fields with plain getters and setters; it does not implement
 * Serializable, so Java serialization of an instance throws NotSerializableException.
 */
package com.beldalia.logistics.owner.bean;

/**
 * A car row of a company.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Car {
    /**
     * car_length and car_height are text, so sizes compare as strings unless parsed first; each
     * accessor keeps the underscored key name for property-name binding.
     */
    private String poster, car_num, car_type_name, car_length, car_height, logistic_name;

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }

    public String getCar_length() {
        return car_length;
    }

    public void setCar_length(String car_length) {
        this.car_length = car_length;
    }

    public String getCar_height() {
        return car_height;
    }

    public void setCar_height(String car_height) {
        this.car_height = car_height;
    }

    public String getLogistic_name() {
        return logistic_name;
    }

    public void setLogistic_name(String logistic_name) {
        this.logistic_name = logistic_name;
    }
}
