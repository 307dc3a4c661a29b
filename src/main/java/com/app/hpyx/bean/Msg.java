/*
 * Holds one message: its id, title, content, creation time and read flag. All are text, each with
 * a getter and setter.
 */
package com.app.hpyx.bean;

/**
 * 消息
 */
public class Msg {

    /**
     * id is posted as message_id when a message is removed. state is the read flag.
     */
    private String id;
    private String title;
    private String content;
    private String create_time;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * The read flag is compared as text. This holder does not define which value means read.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
