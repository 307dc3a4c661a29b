/*
 * Holds one station the user reported: its id, title, address, remark and review state, plus the
 * attached pictures. The pictures are a list of ImgsBean, each carrying one url. All other fields
 * are text.
 */
package com.app.hpyx.bean;

import java.util.List;

/**
 * 我发现的电站
 */
public class MyFind {

    /**
     * state: "0" not reviewed, "1" passed, "2" rejected.
     */
    private String id;
    private String title;
    private String address;
    private String remark;
    private String state;

    /**
     * Up to 4 pictures, each with a full url.
     */
    private List<ImgsBean> imgs;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the returned list reach the
     * bean. The list is null until it is set.
     */
    public List<ImgsBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImgsBean> imgs) {
        this.imgs = imgs;
    }

    /**
     * 图片
     */
    public static class ImgsBean {

        /**
         * Each picture holds only its url.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
