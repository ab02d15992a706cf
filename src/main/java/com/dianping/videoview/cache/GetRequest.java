/*
 * read gathers the request's header lines, joined by newlines, and the constructor takes the start
 * byte and the url path out of that one string with the two patterns. A request with no GET line
 * throws IllegalArgumentException.
 */
package com.dianping.videoview.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A player's GET request to the proxy: the video's url (encoded in the path) and the byte it asks
 * to start from (its Range header; a request with one is partial).
 */
class GetRequest {
    /**
     * Group 1 holds the start digits, which may be empty, as in "bytes=-500".
     */
    private static final Pattern RANGE_HEADER_PATTERN = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    /**
     * The greedy group takes the path after the first slash up to the last " HTTP" on that line:
     * "GET /abc HTTP/1.1" gives "abc".
     */
    private static final Pattern URL_PATTERN = Pattern.compile("GET /(.*) HTTP");

    public final String uri;
    public final int rangeOffset;
    public final boolean partial;

    GetRequest(String request) {
        Preconditions.checkNotNull(request);
        int offset = findRangeOffset(request);
        // "Range: bytes=1024-" gives rangeOffset 1024 and partial true; no header, or an empty
        // start, gives 0 and false.
        this.rangeOffset = Math.max(0, offset);
        this.partial = offset >= 0;
        this.uri = findUri(request);
    }

    static GetRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringRequest = new StringBuilder();
        String line;
        // Reading stops at the blank line that ends the headers, or at the end of the stream, so
        // no body is read.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            stringRequest.append(line).append('\n');
        }
        return new GetRequest(stringRequest.toString());
    }

    private int findRangeOffset(String request) {
        Matcher matcher = RANGE_HEADER_PATTERN.matcher(request);
        if (matcher.find()) {
            String rangeValue = matcher.group(1);
            // A number too big for an int makes parseInt throw NumberFormatException, which is an
            // IllegalArgumentException.
            return rangeValue.length() > 0 ? Integer.parseInt(rangeValue) : -1;
        }
        return -1;
    }

    private String findUri(String request) {
        Matcher matcher = URL_PATTERN.matcher(request);
        if (matcher.find()) {
            return matcher.group(1);
        }
        throw new IllegalArgumentException("Invalid request `" + request + "`: url not found!");
    }

    @Override
    public String toString() {
        return "GetRequest{rangeOffset=" + rangeOffset + ", partial=" + partial + ", uri='" + uri + "'}";
    }
}
