package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A choice item: id and name.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class TypeOfCar implements Serializable {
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
