package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A logistics company or net chosen from a list.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Net implements Serializable {
    private String company, poster;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
