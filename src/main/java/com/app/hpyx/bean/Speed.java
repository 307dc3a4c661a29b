package com.app.hpyx.bean;

/**
 * 充电方式统计（闪充/快充/慢充）
 */
public class Speed {

    /**
     * icon: "1" 闪充, "2" 快充, "3" 慢充. free and total are counts kept as text, because free is shown
     * with setText.
     */
    private String icon;
    private String title;
    private String free;
    private String total;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
