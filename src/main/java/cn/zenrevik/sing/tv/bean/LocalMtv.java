/*
 * Mutable holder of one cached video's row: a nullable id, two file names, a size and the two
 * longs sign1 and sign2, set through the constructor or the setters.
 */
package cn.zenrevik.sing.tv.bean;

/**
 * A video kept in the video cache (table LOCAL_MTV).
 */
public class LocalMtv {
    /**
     * Boxed, so it can be null, unlike the three primitive longs, which default to 0.
     */
    private Long id;
    private String rid;
    private String mvFileName;
    private String mapFileName;
    /**
     * Kept as a long, so sizes above 2 GB fit.
     */
    private long fileSize;
    private long sign1;
    private long sign2;

    public LocalMtv() {
    }

    /**
     * Arguments follow field order; mvFileName and mapFileName are both Strings and sign1 and
     * sign2 are both longs, so swapped arguments still compile.
     */
    public LocalMtv(Long id, String rid, String mvFileName, String mapFileName, long fileSize, long sign1, long sign2) {
        this.id = id;
        this.rid = rid;
        this.mvFileName = mvFileName;
        this.mapFileName = mapFileName;
        this.fileSize = fileSize;
        this.sign1 = sign1;
        this.sign2 = sign2;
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

    public String getMvFileName() {
        return mvFileName;
    }

    public void setMvFileName(String mvFileName) {
        this.mvFileName = mvFileName;
    }

    public String getMapFileName() {
        return mapFileName;
    }

    public void setMapFileName(String mapFileName) {
        this.mapFileName = mapFileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSign1() {
        return sign1;
    }

    public void setSign1(long sign1) {
        this.sign1 = sign1;
    }

    public long getSign2() {
        return sign2;
    }

    public void setSign2(long sign2) {
        this.sign2 = sign2;
    }
}
