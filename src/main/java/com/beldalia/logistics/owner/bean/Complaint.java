/*
 * Carries one complaint row as five text fields with getters and setters that store and return
 * values unchanged; it does not implement Serializable.
 */
package com.beldalia.logistics.owner.bean;

/**
 * A complaint row.
 * String fields keep the text as received, and unset ones read back as null.
 */
public class Complaint {
    /**
     * ctime is kept as received text, so any date sorting or formatting is left to the caller.
     */
    private String id, title, respondent_name, ctime, reply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRespondent_name() {
        return respondent_name;
    }

    public void setRespondent_name(String respondent_name) {
        this.respondent_name = respondent_name;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
