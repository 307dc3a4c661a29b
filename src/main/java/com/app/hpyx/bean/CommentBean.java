package com.app.hpyx.bean;

/**
 * 评论（我的评论、电站评论）
 */
public class CommentBean {

    /**
     * id is the paging cursor (last_id) of both comment lists.
     */
    private String id;

    /**
     * user_image is loaded as a picture only when it is longer than 4 characters.
     */
    private String content;
    private String create_time;
    private String user_nick;
    private String user_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}
