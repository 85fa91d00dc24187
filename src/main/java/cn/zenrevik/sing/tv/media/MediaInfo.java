/*
 * Holds one song's media details and offers two static parsers: parseSignature turns a numeric key
 * string into a Signature, and parseMusicId reads a numeric id with or without a "MUSIC_" prefix.
 */
package cn.zenrevik.sing.tv.media;

public class MediaInfo {
    public String format; // 文件格式
    public String url; // 返回的url，http具体下载地址
    public Signature signature;
    public int bitrate; // 比特率
    public long fileSize; // 文件大小
    public String rid; // 歌曲rid
    public String name; // 歌曲名称

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Fields are joined with ",,", followed by the signature halves as high+low or "sig null".
        sb
                .append("format:").append(format).append(",,")
                .append("url:").append(url).append(",,")
                .append("bitrate:").append(bitrate).append(",,")
                .append("fileSize:").append(fileSize).append(",,")
                .append("rid:").append(rid).append(",,")
                .append("name:").append(name).append(",,")
        ;
        if (signature != null) {
            sb.append("sig1:").append(signature.high).append("+").append(signature.low);
        } else {
            sb.append("sig null");
        }

        return sb.toString();
    }

    /**
     * 由字符串计算签名，无法解析时返回null
     */
    public static Signature parseSignature(String key) {

        Signature sig = null;

        if (key != null && key.length() > 0) {
            // 这是一个sig,按照算法来计算
            try {
                // The last digit is c and the rest is sigSrc. For "1234", c=4 and sigSrc=123, so
                // sig1 = 61*10 + 1*5 + 2 = 617, sig2 = 0 + 617*2 = 1234, and the result is
                // Signature(0, 1234). A one-character key leaves an empty prefix that fails to
                // parse and returns null, as does any non-digit.
                long c = Long.parseLong(key.substring(key.length() - 1));
                long sigSrc = Long.parseLong(key.substring(0, key.length() - 1));
                long sig1 = sigSrc / 2 * 10 + sigSrc % 2 * 5 + c / 2;
                long sig2 = c % 2 + ((sig1 & 0x7FFFFFFF) * 2) + 0;
                sig = new Signature(sig1 >> 31, sig2);
            } catch (NumberFormatException nfe) {
            }
        }

        return sig;
    }

    public static long parseMusicId(String id) {

        long ret = 0;
        try {
            // "MUSIC_42" and "42" both give 42; anything unparseable gives 0.
            if (id.startsWith("MUSIC_")) {
                ret = Long.parseLong(id.substring("MUSIC_".length()));
            } else {
                ret = Long.parseLong(id);
            }
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

}
