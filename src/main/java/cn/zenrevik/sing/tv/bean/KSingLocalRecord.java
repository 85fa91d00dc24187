package cn.zenrevik.sing.tv.bean;

/**
 * A saved recording (table K_SING_LOCAL_RECORD): the mixed .m4a file and its song.
 */
public class KSingLocalRecord {
    public Long id;
    public String rid;
    public String name;
    public String artistName;
    public String file;
    public Long duration;
    public long compoundTime;
    /** Whether its row plays now; screen state, not stored. */
    public transient boolean isOpening;

    /** The file name of a recording of song rid mixed at time. */
    public static String getComposeProductName(long time, String rid) {
        return rid + "_" + time + ".m4a";
    }
}
