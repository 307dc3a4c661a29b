package com.app.hpyx.bean;

/**
 * 帮助条目
 */
public class HelpBean {

    /**
     * id travels as the String extra "id".
     */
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
