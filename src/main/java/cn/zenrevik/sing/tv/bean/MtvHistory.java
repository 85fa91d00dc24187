/*
 * Mutable holder of one history row: the same song values CompatMtv has, plus a count. getMtv
 * turns the entry back into a song, and the phone dispatcher builds one from a CompatMtv with
 * count 1 when it deletes history.
 */
package cn.zenrevik.sing.tv.bean;

/**
 * A song that was sung (table MTV_HISTORY), with how often.
 */
public class MtvHistory {

    /**
     * Row id in the history table; boxed, so null is possible.
     */
    private Long id;
    private String rid;
    private Long date;
    private String name;
    private String artist;
    private Boolean hasEcho;
    private Boolean hasKdatx;
    /**
     * Boxed, so it is null unless set, and getMtv drops it, so the song it returns carries no
     * count.
     */
    private Integer count;

    public MtvHistory() {
    }

    /**
     * count comes last, after the seven song values in the same order as CompatMtv's constructor.
     */
    public MtvHistory(Long id, String rid, Long date, String name, String artist, Boolean hasEcho, Boolean hasKdatx, Integer count) {
        this.id = id;
        this.rid = rid;
        this.date = date;
        this.name = name;
        this.artist = artist;
        this.hasEcho = hasEcho;
        this.hasKdatx = hasKdatx;
        this.count = count;
    }

    /** The song of this entry, without an id: a history id is no queue id. */
    public CompatMtv getMtv() {
        // The strings and boxed values are shared with the new song, not copied.
        return new CompatMtv(null, rid, date, name, artist, hasEcho, hasKdatx);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Boolean getHasEcho() {
        return hasEcho;
    }

    public void setHasEcho(Boolean hasEcho) {
        this.hasEcho = hasEcho;
    }

    public Boolean getHasKdatx() {
        return hasKdatx;
    }

    public void setHasKdatx(Boolean hasKdatx) {
        this.hasKdatx = hasKdatx;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
