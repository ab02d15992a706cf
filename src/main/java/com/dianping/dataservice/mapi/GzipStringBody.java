/*
 * Turns a string into a gzip-compressed UTF-8 body. The constructor only stores the text;
 * createDelegate compresses all of it in memory and returns a ByteArrayInputStream over the
 * result.
 */
package com.dianping.dataservice.mapi;

import com.dianping.util.LazyInputStream;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip 压缩的字符串 body <p/>
 *
 */
public class GzipStringBody extends LazyInputStream {

    static {
        PaladinResources.record("e0dce610f7ebcf34949fc018b3b75da9");
    }

    String content;

    public GzipStringBody(String content) {
        this.content = content;
    }

    @Override
    protected InputStream createDelegate() throws IOException {

        byte[] source = this.content.getBytes("UTF-8");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zipos = new GZIPOutputStream(baos);
        zipos.write(source);
        // finish() writes the last deflated block and the gzip trailer. Taking the bytes before it
        // would give a truncated stream.
        zipos.finish();
        zipos.close();
        byte[] gzipped = baos.toByteArray();
        baos.close();
        return new ByteArrayInputStream(gzipped);
    }
}
