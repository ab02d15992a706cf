/*
 * Packs a UTN response into a gzip stream and splits it into numbered blocks, and rebuilds the
 * response once all blocks have arrived. The stream holds a JSON header with the status code under
 * "c" and the optional headers under "h", then a single zero byte, then the raw body. The sending
 * constructor cuts the compressed bytes into 1384-byte fragments, each tagged with the request id,
 * protocol version, block count and index. The receiving side calls append for each incoming block
 * and checks isFinished, then getResponse joins the fragments, decompresses them, splits at the
 * first zero byte and parses the header.
 */
package com.dianping.nvnetwork.utn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class ResponseChain {

    public ResponseBlock[] blocks;

    public ResponseChain() {
    }

    public ResponseChain(BaseRequest req, UtnResponse resp) {
        byte[]  bytes = null;
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(o);
            JSONObject json = new JSONObject();
            json.put("c", resp.statusCode);
            if (resp.headers != null) {
                JSONObject headerJson = new JSONObject();
                for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                    headerJson.put(e.getKey(), e.getValue());
                }
                json.put("h", headerJson);
            }
            gzip.write(json.toString().getBytes("utf-8"));
            // The zero byte is the separator that getResponse searches for, so the header JSON
            // must come before it and the body after it.
            gzip.write(0);
            if (resp.body != null) {
                gzip.write(resp.body);
            }
            gzip.close();
            o.close();
            bytes = o.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // split the compressed payload into fragments of 1384 bytes
        int     count = (bytes.length + 1384 - 1) / 1384;
        // Guards an empty payload so that at least one block, holding an empty fragment, is still
        // produced.
        if (count == 0) {
            count = 1;
        }
        blocks = new ResponseBlock[count];
        for (int i = 0; i < count; ++i) {
            ResponseBlock   blk = new ResponseBlock();
            blk.requestId = req.requestId;
            blk.protocolVersion = req.protocolVersion;
            blk.count = count;
            blk.index = i;
            int len;
            // Only the last block can be shorter than 1384 bytes; every earlier block is full.
            if (i < count - 1) {
                len = 1384;
            } else {
                len = bytes.length - i * 1384;
            }
            byte[]  buf = new byte[len];
            System.arraycopy(bytes, i * 1384, buf, 0, len);
            blk.fragment = buf;
            blocks[i] = blk;
        }
    }

    public int total() {
        return blocks == null ? 0 : blocks.length;
    }

    /**
     * Counts the filled slots. append fills slots out of order, so a block arriving late leaves a
     * null gap that this count skips.
     */
    public int finished() {
        int count = 0;
        if (blocks != null) {
            for (int i = 0, n = blocks.length; i < n; ++i) {
                if (blocks[i] != null) {
                    ++count;
                }
            }
        }
        return count;
    }

    public boolean isFinished() {
        int count = total();
        // A chain with no array yet is never finished, even though 0 filled slots equals 0 total.
        return count > 0 && finished() == count;
    }

    public void append(ResponseBlock block) {
        if (blocks == null) {
            if (block.count <= 0) {
                return;
            }
            // The first accepted block fixes the array size from its own count; later blocks are
            // not checked against that size.
            blocks = new ResponseBlock[block.count];
        }
        // Out-of-range indexes are dropped without error, and a repeated index overwrites the
        // earlier block.
        if (block.index < 0 || block.index >= blocks.length) {
            return;
        }
        blocks[block.index] = block;
    }

    public UtnResponse getResponse() throws Exception {
        if (!isFinished()) {
            throw new Exception("response chain not finished");
        }
        ByteArrayOutputStream blockOut = new ByteArrayOutputStream(blocks.length * 1384);
        for (ResponseBlock b : blocks) {
            blockOut.write(b.fragment);
        }
        blockOut.close();

        ByteArrayInputStream blockIn = new ByteArrayInputStream(blockOut.toByteArray());
        GZIPInputStream ungzip = new GZIPInputStream(blockIn);
        // toByteArray has already copied the joined fragments into blockIn, so the same buffer can
        // be cleared and reused for the decompressed output.
        blockOut.reset();

        {
            byte[]  buf = new byte[4096];
            int     l;
            while ((l = ungzip.read(buf)) != -1) {
                blockOut.write(buf, 0, l);
            }
        }

        ungzip.close();
        blockIn.close();
        blockOut.close();

        byte[]  buf = blockOut.toByteArray();
        int     headerLen;
        // Stops at the first zero byte, so headerLen is the byte length of the UTF-8 header JSON.
        for (headerLen = 0; headerLen < buf.length; ++headerLen) {
            if (buf[headerLen] == 0) {
                break;
            }
        }

        String  headerStr = new String(buf, 0, headerLen, "utf-8");
        JSONObject json = new JSONObject(headerStr);
        byte[]  body = new byte[buf.length - headerLen - 1];
        System.arraycopy(buf, headerLen + 1, body, 0, buf.length - headerLen - 1);

        UtnResponse resp = new UtnResponse();
        // getInt throws if "c" is absent; getResponse passes that exception to its caller.
        resp.statusCode = json.getInt("c");
        JSONObject headerJson = json.optJSONObject("h");
        if (headerJson != null) {
            Map<String, String> headers = new HashMap<>();
            Iterator<String> itr = headerJson.keys();
            while (itr.hasNext()) {
                String  key = itr.next();
                headers.put(key, headerJson.getString(key));
            }
            resp.headers = headers;
        }
        resp.body = body;
        return resp;
    }
}
