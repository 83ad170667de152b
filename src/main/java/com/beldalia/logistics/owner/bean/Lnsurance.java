package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * An insurance company or goods type: name and code.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Lnsurance implements Serializable {
    private String name, code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
