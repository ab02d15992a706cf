/*
 * Reads an HTTP error response. It keeps the raw response and the status code. When the error body
 * has bytes available, it converts that body from XML into an Error model through a Simple XML
 * based converter.
 */
package com.meituan.android.mss.net.error;

import com.meituan.android.mss.converterxml.XmlResponseBodyConverter;
import com.meituan.android.mss.model.Error;
import com.meituan.android.mss.utils.LogUtils2;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

public class ResponseErrorParser {

    private int statusCode;// 状态码
    private Error error;
    private Response rawResponse; // raw response
    private XmlResponseBodyConverter<Error> converter = new XmlResponseBodyConverter<>(Error.class, new Persister(),
            false);

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ResponseErrorParser(Response response) {
        // A null response leaves every field at its default: status 0, no raw response and no
        // error.
        if (response == null) {
            return;
        }
        rawResponse = response;
        statusCode = response.code();
        InputStream inputStream = null;
        // Any exception is swallowed and leaves error null, so getError must be null-checked. This
        // includes a NullPointerException from a missing error body, which leaves the stream null
        // as well.
        try {
            inputStream = response.errorBody().source();
            if (inputStream != null && inputStream.available() > 0) {
                LogUtils2.log("ServiceException",
                        "inputStream.available() = " + inputStream.available());
                error = converter.fromResponseBody(response.errorBody());
            }
        } catch (IOException ignored) {
            error = null;
        } catch (Exception e) {
            // other exception
            error = null;
        } finally {
            // The source stream is closed whether or not parsing succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Error getError() {
        return error;
    }
}
