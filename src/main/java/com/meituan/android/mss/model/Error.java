/*
 * Maps the XML error body the service returns. All five elements are required, so a body missing
 * any of them fails to parse, while strict = false tolerates extra ones.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Error", strict = false)
@Keep
public class Error {
    @Element(name = "Code")
    public String code;

    @Element(name = "Message")
    public String message;

    @Element(name = "Resource")
    public String resource;

    @Element(name = "RequestId")
    public String requestId;

    @Element(name = "HostId")
    public String hostId;

    static {
        b.a("afd010da44a1b466965efa67f1a4efde");
    }

    /**
     * Joins the five fields into one line for logging; an unset field prints as null.
     */
    @Override
    public String toString() {
        return "code = " + code + " message = " + message + " resource = " + resource + " requestId = " + requestId + " HostId = " + hostId;
    }
}
