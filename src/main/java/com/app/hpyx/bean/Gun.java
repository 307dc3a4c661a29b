package com.app.hpyx.bean;

/**
 * 充电枪
 */
public class Gun {

    /**
     * id travels as the String extra "gun_id".
     */
    private String id;
    private String title;

    /**
     * state: "1" idle, "2" charging, "3" offline, "4" fault, "5" reserved.
     */
    private String state;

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
