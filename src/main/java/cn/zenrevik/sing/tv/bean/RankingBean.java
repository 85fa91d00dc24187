/*
 * Adds to a chart card a list of songs that starts as an empty ArrayList.
 */
package cn.zenrevik.sing.tv.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart card with its first songs.
 */
public class RankingBean extends HomeBean {
    private static final long serialVersionUID = 1L;

    /**
     * Stays non-null unless setSonglist(null) is called.
     */
    private List<CompatMtv> songlist = new ArrayList<CompatMtv>();

    public List<CompatMtv> getSonglist() {
        return songlist;
    }

    public void setSonglist(List<CompatMtv> songlist) {
        this.songlist = songlist;
    }
}
