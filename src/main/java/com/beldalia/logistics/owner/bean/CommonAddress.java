package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A saved pick-up or delivery address.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class CommonAddress implements Serializable {
    private String id, area, area_name, address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
