/*
 * Pairs an option's id with its display title. It is a plain holder with a getter and setter for
 * each and no other logic.
 */
package com.app.hpyx.bean;

/**
 * 资料选项（学历、职业、收入）
 */
public class InfoBean {

    private String id;
    private String title;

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
}
