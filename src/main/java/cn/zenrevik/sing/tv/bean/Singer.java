/*
 * Mutable holder of a singer's details. Every value is kept as a String and is set or read through
 * plain getters and setters that check nothing. The field names keep their underscores, and so do
 * their accessors, as in getBig_pic.
 */
package cn.zenrevik.sing.tv.bean;

/**
 * A singer's details, as the singer-info service gives them.
 */
public class Singer {
    private String name;
    /**
     * pic and big_pic are two separate picture strings; nothing fills one from the other.
     */
    private String pic;
    private String big_pic;
    /**
     * The counts album_num, song_num, mv_num and likenum are Strings, so arithmetic needs parsing
     * first, and Integer.parseInt throws NumberFormatException on null, empty or non-numeric
     * values.
     */
    private String album_num;
    private String song_num;
    private String mv_num;
    private String likenum;
    /**
     * Kept as text in whatever form it is set; no date format is checked.
     */
    private String birthday;
    private String birthplace;
    private String bloodtype;
    private String constellation;
    private String country;
    private String gender;
    private String lang_tag;
    /**
     * Like every field here it defaults to null, so a value never set reads back as null rather
     * than as an empty string.
     */
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBig_pic() {
        return big_pic;
    }

    public void setBig_pic(String big_pic) {
        this.big_pic = big_pic;
    }

    public String getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(String album_num) {
        this.album_num = album_num;
    }

    public String getSong_num() {
        return song_num;
    }

    public void setSong_num(String song_num) {
        this.song_num = song_num;
    }

    public String getMv_num() {
        return mv_num;
    }

    public void setMv_num(String mv_num) {
        this.mv_num = mv_num;
    }

    public String getLikenum() {
        return likenum;
    }

    public void setLikenum(String likenum) {
        this.likenum = likenum;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLang_tag() {
        return lang_tag;
    }

    public void setLang_tag(String lang_tag) {
        this.lang_tag = lang_tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
