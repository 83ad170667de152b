package com.beldalia.logistics.owner.bean;

/**
 * A province, city or district entry: id and name.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Address {
    private String id, name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
