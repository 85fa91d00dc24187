/*
 * Plain mutable record of one song, readable through the public fields or through getters and
 * setters that only read or write them. Every field is boxed, so any of them may be null, and
 * serialization carries all of them.
 */
package cn.zenrevik.sing.tv.bean;

import java.io.Serializable;

/**
 * A song (MTV) as the lists, the play queue (table MTV) and the phone protocol carry it.
 */
public class CompatMtv implements Serializable {
    /**
     * Fixed, so the serialized form's version does not follow the computed class hash; changing
     * fields still has to keep older serialized data readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null means the song has no queue row of its own yet; the phone dispatcher clears it before
     * MtvQueue.add.
     */
    public Long id;
    public String rid;
    public Long date;
    public String name;
    public String artist;
    public Boolean hasEcho;
    public Boolean hasKdatx;

    public CompatMtv() {
    }

    /**
     * Arguments follow field order and id is stored as given, so pass null for a song not yet
     * queued.
     */
    public CompatMtv(Long id, String rid, Long date, String name, String artist, Boolean hasEcho, Boolean hasKdatx) {
        this.id = id;
        this.rid = rid;
        this.date = date;
        this.name = name;
        this.artist = artist;
        this.hasEcho = hasEcho;
        this.hasKdatx = hasKdatx;
    }

    /** Copies everything but the id, so that inserting the copy gets a new row id. */
    public CompatMtv(CompatMtv other) {
        // Throws a NullPointerException when other is null; the remaining values are shared by
        // reference, not copied.
        this(null, other.rid, other.date, other.name, other.artist, other.hasEcho, other.hasKdatx);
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
}
