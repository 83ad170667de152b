/*
 * Carries one news item as five text fields with plain getters and setters; being Serializable, a
 * whole item can go through Java serialization.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

/**
 * A news item.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class News implements Serializable {
    /**
     * ctime and cdate are both kept as received text; neither is derived from the other here.
     */
    private String title, content, ctime, cdate, pic_name1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * content is stored as given, with no trimming or length limit.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getPic_name1() {
        return pic_name1;
    }

    public void setPic_name1(String pic_name1) {
        this.pic_name1 = pic_name1;
    }
}
