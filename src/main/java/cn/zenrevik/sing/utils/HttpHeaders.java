package cn.zenrevik.sing.utils;

import java.util.HashMap;

/**
 * Header names map to a single value each, with names kept exactly as received.
 */
public class HttpHeaders {

    private HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Parses a raw request header block, one "Name: value" per line.
     */
    public void parseHeaders(String header) {
        String[] lines = header.split("\r\n");
        if (lines != null) {
            for (String line : lines) {
                parseHeaderLine(line);
            }
        }
    }

    private void parseHeaderLine(String headerLine) {
        if (headerLine.contains(":")) {
            // Only lines that split into exactly two parts on ": " are kept. The request line and
            // values containing ": " are dropped.
            String[] header = headerLine.split(": ");
            if (header != null && header.length == 2) {
                headers.put(header[0], header[1]);
            }
        }
    }

    public void setRangeStart(long start) {
        setHeader("Range", "bytes=" + start + "-");
    }

    public void setHeader(String key, String value) {
        headers.remove(key);
        headers.put(key, value);
    }

    /**
     * "bytes=500-" gives 500, and "bytes=500-999" also gives 500.
     */
    public long getRangeStart() {
        return parseRangeStart(getRange());
    }

    /**
     * @return the Range header value, or null if absent
     */
    public String getRange() {
        return headers.get("Range");
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Reads the start offset of a "bytes=start-" range; 0 when there is no range.
     */
    private long parseRangeStart(String range) {
        if (range == null) {
            return 0;
        }
        String second = range.substring(range.indexOf("=") + 1, range.indexOf("-"));
        return Long.parseLong(second);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return headers.toString();
    }
}
