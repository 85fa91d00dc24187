/*
 * Value object for one home-page card, filled through setters. Its natural ordering puts the card
 * with the larger updatetime first, and fromImageObject turns a singer of the singer lists into a
 * card.
 */
package cn.zenrevik.sing.tv.bean;

import java.io.Serializable;

/**
 * A card of the home page, a song list or a chart: type 1 song list, 2 chart, 3 singer, 4 web page.
 * Cards sort newest first.
 */
public class HomeBean implements Serializable, Comparable<HomeBean> {
    private static final long serialVersionUID = 1L;

    /**
     * For a singer card this holds the singer id parsed from ImageObject.id.
     */
    private int bangid;
    private int type;
    private String info;
    private String pic1;
    private String pic2;
    private String title;
    private String url;
    /**
     * Defaults to 0, so a card that never had it set sorts after every card with a positive value.
     */
    private long updatetime;

    /** A singer of the singer lists as a singer card. */
    public static HomeBean fromImageObject(ImageObject imageObject) {
        HomeBean bean = new HomeBean();
        bean.setType(3);
        bean.setTitle(imageObject.name);
        bean.setPic1(imageObject.pic);
        // Integer.parseInt throws NumberFormatException when the id is null or not a decimal int;
        // updatetime and the other fields stay at their defaults.
        bean.setBangid(Integer.parseInt(imageObject.id));
        return bean;
    }

    @Override
    public int compareTo(HomeBean another) {
        // The arguments are swapped to sort descending: with a.updatetime 5 and b.updatetime 3,
        // a.compareTo(b) is Long.compare(3, 5), which is -1, so a comes first.
        return Long.compare(another.updatetime, updatetime);
    }

    public int getBangid() {
        return bangid;
    }

    public void setBangid(int bangid) {
        this.bangid = bangid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
