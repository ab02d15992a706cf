/*
 * Encrypts request bodies and decrypts response bodies for one appId, and rotates the keys they
 * use. Keys live in KeyTicket objects. The constructor derives one from the token's server key and
 * stores it in previousKey. A signed key-change response later becomes currentKey, and the ticket
 * it displaces moves into previousKey. encrypt picks a ticket through getKey, writes a tls-meta
 * header describing it and AES-encrypts the body. decrypt reads a header value whose first byte
 * says whether the server kept the key or sent a new one, tries one ticket and falls back to the
 * other. Every outcome is reported to TlsFactory's monitor under a trace id.
 */
package dianping.com.nvtls;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvtls.x.Aes;
import dianping.com.nvtls.x.BufferPool;
import dianping.com.nvtls.x.Codec;
import dianping.com.nvtls.x.Const;
import dianping.com.nvtls.x.KeyDerivation;
import dianping.com.nvtls.x.KeyUtil;
import dianping.com.nvtls.x.NVTLSException;
import dianping.com.nvtls.x.TraceIds;
import dianping.com.nvtls.x.Verifier;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * tls 会话 按照appId隔离
 */
public class TlsSession {
    /**
     * Static, so a single timestamp is shared by every session; getKey both reads and rewrites it.
     */
    public static long lastCheckTime;
    int appId;

    /**
     * Holds the token's 4 bytes, which TlsFactory sets right after construction; encodeHeader
     * copies them into every tls-meta header.
     */
    byte[] sessionId;
    byte[] clientPubKey;
    byte[] serverPubKey;

    /**
     * Stays null until the first key-change response; while it is null, getKey falls back to
     * previousKey.
     */
    private AtomicReference<KeyTicket> currentKey = new AtomicReference<>();
    /**
     * Holds the constructor's ticket until updateKey installs a different server key, and from
     * then on the displaced ticket; decryption uses it as the fallback.
     */
    private AtomicReference<KeyTicket> previousKey = new AtomicReference<>();
    private SecureRandom random = new SecureRandom();

    private ReentrantLock lock = new ReentrantLock();

    TlsSession(int appId, byte[] clientpubKey, byte[] serverPubKey) throws Exception {
        this.appId = appId;
        this.clientPubKey = clientpubKey;
        this.serverPubKey = serverPubKey;

        initCurrentKey();
    }

    /**
     * The derived ticket is stored in previousKey, not currentKey. Its type stays -1, so
     * encodeHeader writes a leading flag of 1 for it.
     */
    private void initCurrentKey() throws Exception {
        KeyTicket ticket = new KeyTicket();
        ticket.serverPubKey = serverPubKey;
        ticket.shortMd5 = KeyUtil.shortMd5(ticket.serverPubKey);
        KeyDerivation.Result result = KeyDerivation.derive(ticket.serverPubKey);
        ticket.clientPubKey = result.clientPubKey;
        ticket.ak = result.ak;
        ticket.cipherKey = result.cipherKey;
        previousKey.set(ticket);
    }

    private int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * 获取秘钥和sessionID，然后获取tls-meta，组装成 RP 要求的请求体
     */
    public byte[] encrypt(byte[] origin, HttpURLConnection connection) throws Exception {
        // When a tls-meta request header is already set, the body is returned untouched and no new
        // header is built. (Request headers are read with getRequestProperty: getHeaderField would
        // send the request before it is encrypted.)
        if (connection.getRequestProperty("tls-meta") != null) {
            return origin;
        }
        // The trace id is created before the try so that the failure report and the error log can
        // carry it too.
        String traceId = TraceIds.generate();
        try {
            KeyTicket keyTicket = getKey(true);
            // The same random value is written into tls-meta and passed to Aes.encrypt for the
            // body.
            int sessionId = nextRandomInt();

            String headerData = buildMetaHeader(keyTicket, sessionId);
            connection.setRequestProperty("tls-meta", headerData);
            // A null or empty body still gets tls-meta but is returned as is. It gets no
            // Content-Type change, no tls-traceid, no success report and no log. Example: a
            // request with no body returns null after only tls-meta is set.
            if (origin != null && origin.length != 0) {
                if (connection.getRequestProperty("Content-Type") != null) {
                    connection.setRequestProperty("Origin-Content-Type", connection.getRequestProperty("Content-Type"));
                }
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("tls-traceid", traceId);

                origin = Aes.encrypt(origin, keyTicket.ak, keyTicket.cipherKey, sessionId);
                reportEncrypt(null, traceId);
                NvtlsLog.logTls("encrypt", keyTicket, traceId);
                return origin;
            }
        } catch (Throwable throwable) {
            reportEncrypt(throwable, traceId);
            NvtlsLog.logError(traceId, throwable);
            throw throwable;
        }
        return origin;
    }

    /**
     * Success is reported with code 200, an NVTLSException with its own errorCode, and anything
     * else with -1. The message is URL-encoded, and String.valueOf turns a null message into
     * "null".
     */
    private void reportEncrypt(Throwable throwable, String traceId) {
        if (TlsFactory.getMonitor() == null) {
            return;
        }
        if (throwable == null) {
            TlsFactory.getMonitor().pv4(0, "nvtls_encrypt", appId, appId, 200, 0, 0, 0, "", "tls_id: " + traceId, 1);
        } else {
            if (throwable instanceof NVTLSException) {
                NVTLSException nvtlsException = (NVTLSException) throwable;
                TlsFactory.getMonitor().pv4(0, "nvtls_encrypt", appId, appId, nvtlsException.errorCode, 0, 0, 0, "", "tls_id: " + traceId + " ," + "exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(nvtlsException.getMessage())), 1);
            } else {
                TlsFactory.getMonitor().pv4(0, "nvtls_encrypt", appId, appId, -1, 0, 0, 0, "", "tls_id: " + traceId + " ," + " exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(throwable.getMessage())), 1);
            }
        }
    }

    /**
     * Works like reportEncrypt but reports under the nvtls_decrypt key, with the same choice of
     * codes.
     */
    private void reportDecrypt(Throwable throwable, String traceId) {
        if (TlsFactory.getMonitor() == null) {
            return;
        }
        if (throwable == null) {
            TlsFactory.getMonitor().pv4(0, "nvtls_decrypt", appId, appId, 200, 0, 0, 0, "", "tls_id: " + traceId, 1);
        } else {
            if (throwable instanceof NVTLSException) {
                NVTLSException nvtlsException = (NVTLSException) throwable;
                TlsFactory.getMonitor().pv4(0, "nvtls_decrypt", appId, appId, nvtlsException.errorCode, 0, 0, 0, "", "tls_id: " + traceId + " ," + "exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(nvtlsException.getMessage())), 1);
            } else {
                TlsFactory.getMonitor().pv4(0, "nvtls_decrypt", appId, appId, -1, 0, 0, 0, "", "tls_id: " + traceId + " ," + "exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(throwable.getMessage())), 1);
            }
        }
    }

    /**
     * A null encoding is turned into an NVTLSException carrying CLIENT_TOKEN_ERROR's status code
     * and message.
     */
    private String buildMetaHeader(KeyTicket keyTicket, int sessionId) throws Exception {
        String headerData = encodeHeader(keyTicket, sessionId);
        if (headerData == null) {
            throw new NVTLSException(Const.StatusCodeEnum.CLIENT_TOKEN_ERROR.statusCode(), Const.StatusCodeEnum.CLIENT_TOKEN_ERROR.getMsg());
        }
        return headerData;
    }


    /**
     * Expiry is checked only when check is true and a current key exists. The key expires once
     * more than getExpireMillis has passed since any session's last check, and a zero
     * lastCheckTime never counts as expired. Expiry clears currentKey and rebuilds previousKey
     * from the token key. The finally block restamps the time on every such call, even a failed
     * one, so the window measures the gap between checks, not the key's age. Example: under the
     * 5-hour default, hourly encrypts never expire the key, but a 6-hour gap does.
     */
    private KeyTicket getKey(boolean check) throws Exception {
        if (check && currentKey.get() != null) {
            try {
                lock.lock();
                if (lastCheckTime != 0 && now() - lastCheckTime > getExpireMillis()) {
                    currentKey.set(null);
                    initCurrentKey();
                }
            } finally {
                lastCheckTime = now();
                lock.unlock();
            }
        }

        KeyTicket current = currentKey.get();
        if (current == null) {
            current = previousKey.get();
        }

        return current;
    }

    /**
     * The hour count comes from the "expireTime" field of the "bbox" config when that field is
     * present and nonzero; for example, 2 gives 7,200,000 ms. Otherwise the default is 5 hours, or
     * 18,000,000 ms.
     */
    private long getExpireMillis() {
        if (NVLinker.getLuban() != null) {
            JsonObject bbox = NVLinker.getLuban().get("bbox");
            if (bbox != null && bbox.has("expireTime")) {
                int expireTime = bbox.get("expireTime").getAsInt();
                if (expireTime != 0) {
                    return TimeUnit.HOURS.toMillis(expireTime);
                }
            }
        }
        return TimeUnit.HOURS.toMillis(5);
    }


    /**
     * 获取密钥，用于解密
     */
    public byte[] decrypt(byte[] origin, String xnvIn, String traceId) throws Exception {
        // Every failure, including the header errors thrown below, is reported through
        // reportDecrypt and then rethrown.
        try {
            if (TextUtils.isEmpty(xnvIn)) {
                throw new NVTLSException(Const.StatusCodeEnum.RP_HEAD_PARSE_ERROR.statusCode(), Const.StatusCodeEnum.RP_HEAD_PARSE_ERROR.getMsg());
            }
            // In the decoded bytes, byte 0 is a flag: 0 means the key is unchanged, and any other
            // value sends the whole array to handleKeyChange.
            byte[] in = Codec.decode(xnvIn);
            ByteBuffer buffer = ByteBuffer.wrap(in);
            byte ayt = buffer.get();
            NvtlsLog.logTls("decrypt", getKey(false), traceId);
            // In the unchanged-key layout, the flag is followed by a 4-byte version and then a
            // 1-byte status code.
            if (ayt == 0) {
                //未变更密钥 只提取版本号进行解密
                //parse version
                NvtlsLog.log("NVTLS", "-----not change key--------------------");
                byte[] version = BufferPool.getInstance().acquire(4);
                buffer.get(version);
                byte code = buffer.get();

                // Decryption goes on only for a status of 1 or RP_BUSINESS_ERROR's code; any other
                // byte is mapped to its enum and thrown.
                if (code != 1 && code != Const.StatusCodeEnum.RP_BUSINESS_ERROR.getCode()) {
                    Const.StatusCodeEnum codeEnum = Const.StatusCodeEnum.getByCode(code);
                    throw new NVTLSException(codeEnum.statusCode(), codeEnum.getMsg());
                }

                //用客户端当前密钥解密
                KeyTicket ticket = getKey(false);
                NvtlsLog.log("decrypt input", "input : " + Arrays.toString(origin));
                NvtlsLog.log("decrypt ak", "AK : ***");
                NvtlsLog.log("decrypt seqNum", "SeqNum : " + Arrays.toString(version));
                NvtlsLog.log("decrypt seqNum int", "SeqNum int : " + ByteBuffer.wrap(version).getInt());
                // A null or empty body skips decryption, is returned as is, and is still reported
                // as a success.
                if (origin == null || origin.length == 0) {
                    return origin;
                }
                try {
                    // Each response key is derived from the ticket's cipherKey combined with the
                    // 4-byte version, and the fallback uses the same version.
                    origin = Aes.decrypt(origin, ticket.ak, KeyDerivation.derive(ticket.cipherKey, version));
                } catch (Throwable throwable) {
                    try {
                        NvtlsLog.log("decrypt error ak ,retry with old ak");
                        // The fallback uses the ticket from before the last rotation. If that also
                        // fails, the second failure is wrapped as RP_AES_ENCRYPT_ERROR.
                        KeyTicket preTicket = previousKey.get();
                        NvtlsLog.log("decrypt ak", "AK : ***");
                        origin = Aes.decrypt(origin, preTicket.ak, KeyDerivation.derive(preTicket.cipherKey, version));
                    } catch (Throwable e) {
                        NVTLSException nvtlsException = new NVTLSException(Const.StatusCodeEnum.RP_AES_ENCRYPT_ERROR.getMsg(), Const.StatusCodeEnum.RP_AES_ENCRYPT_ERROR.statusCode(), e);
                        throw nvtlsException;
                    }
                }
                BufferPool.getInstance().release(version);
            } else {
                //变更密钥
                NvtlsLog.log("NVTLS", "----- change key--------------------");
                origin = handleKeyChange(origin, in);
            }
            reportDecrypt(null, traceId);
            return origin;
        } catch (Throwable throwable) {
            reportDecrypt(throwable, traceId);
            throw throwable;
        }
    }

    /**
     * Same as the three-argument form with a null trace id, so its reports read "tls_id: null".
     */
    public byte[] decrypt(byte[] bytes, String xnvIn) throws Exception {
        return decrypt(bytes, xnvIn, null);
    }

    /**
     * Key-change layout: flag byte, 4-byte version, 1-byte status, 1-byte signature length n, n
     * signature bytes, then the 91-byte new server key. Example: n = 72 makes 1+4+1+1+72+91 = 170
     * bytes. The new key is used only if Verifier accepts its signature against clientPubKey. It
     * becomes the current ticket before the body is decrypted.
     */
    private byte[] handleKeyChange(byte[] origin, byte[] in) throws Exception {
        byte[] version = BufferPool.getInstance().acquire(4);
        byte[] ticketSvr = new byte[91];

        ByteBuffer buffer = ByteBuffer.wrap(in);
        buffer.position(1);
        //parse version
        buffer.get(version);
        // parse Code
        byte type = buffer.get();
        if (type != 1 && type != Const.StatusCodeEnum.RP_BUSINESS_ERROR.getCode()) {
            Const.StatusCodeEnum codeEnum = Const.StatusCodeEnum.getByCode(type);
            throw new NVTLSException(codeEnum.statusCode(), codeEnum.getMsg());
        }
        // parse signValueLen
        byte signValueLen = buffer.get();
        byte[] signValue = BufferPool.getInstance().acquire(signValueLen);
        buffer.get(signValue);
        //parse ticket
        buffer.get(ticketSvr);

        //verify ticket_svr
        if (!Verifier.verify(ticketSvr, signValue, clientPubKey)) {
            throw new NVTLSException(Const.StatusCodeEnum.VERIFY_KEY_ERROR.statusCode(), Const.StatusCodeEnum.VERIFY_KEY_ERROR.getMsg());
        }
        NvtlsLog.log("getKeychangeData ", "init ticket : " + Arrays.toString(ticketSvr));

        KeyTicket newTicket = new KeyTicket();
        newTicket.serverPubKey = ticketSvr;
        NvtlsLog.log("getKeychangeData ", "init pub_key_svr : " + Arrays.toString(newTicket.serverPubKey));
        newTicket.shortMd5 = KeyUtil.shortMd5(ticketSvr);
        // Type 1 marks a server-sent ticket, so headers built from it start with a 0 flag byte.
        newTicket.type = 1;

        KeyDerivation.Result result = KeyDerivation.derive(ticketSvr);
        newTicket.clientPubKey = result.clientPubKey;
        newTicket.cipherKey = result.cipherKey;
        newTicket.ak = result.ak;

        NvtlsLog.log("getKeychangeData ", "init done pub_key_svr : " + Arrays.toString(newTicket.serverPubKey));
        NvtlsLog.log("decrypt input", "input : " + Arrays.toString(origin));
        NvtlsLog.log("decrypt ak", "AK : ***");
        NvtlsLog.log("decrypt seqNum", "SeqNum : " + Arrays.toString(version));
        NvtlsLog.log("decrypt seqNum int", "SeqNum int : " + ByteBuffer.wrap(version).getInt());

        //update key
        updateKey(newTicket);

        // Because this is read after updateKey, it is the ticket just displaced. It stays the
        // older previous ticket when the key was unchanged or no current key existed.
        KeyTicket preTicket = previousKey.get();
        NvtlsLog.logTls(" getKeychangeData ", preTicket, " preTicket ");
        NvtlsLog.logTls(" getKeychangeData ", getKey(false), " change to ");
        NvtlsLog.log("decrypt ak", "AK : ***");

        // 业务错误或有响应体时先用之前的密钥解密，失败再用新密钥解密
        if (type == Const.StatusCodeEnum.RP_BUSINESS_ERROR.getCode() || (origin != null && origin.length != 0)) {
            try {
                origin = Aes.decrypt(origin, preTicket.ak, KeyDerivation.derive(preTicket.cipherKey, version));
            } catch (Throwable throwable) {
                try {
                    NvtlsLog.log("retry with current ticket", "AK : ***");
                    origin = Aes.decrypt(origin, newTicket.ak, KeyDerivation.derive(newTicket.cipherKey, version));
                } catch (Throwable e) {
                    // The wrapped cause is the first failure, from the old key, not the retry's
                    // failure.
                    NVTLSException nvtlsException = new NVTLSException(Const.StatusCodeEnum.RP_AES_ENCRYPT_ERROR.getMsg(), Const.StatusCodeEnum.RP_AES_ENCRYPT_ERROR.statusCode(), throwable);
                    throw nvtlsException;
                }
            } finally {
                BufferPool.getInstance().release(version);
                BufferPool.getInstance().release(signValue);
            }

        }
        return origin;
    }


    /**
     * Nothing changes when the incoming server key equals the current one, so a repeated
     * key-change response does not push the current ticket into previousKey. When no current
     * ticket exists, only currentKey is set, and previousKey keeps the constructor's ticket.
     */
    private void updateKey(KeyTicket ticket) {
        KeyTicket current = currentKey.get();
        if (current == null) {
            currentKey.set(ticket);
        } else {
            if (!Arrays.equals(current.serverPubKey, ticket.serverPubKey)) {
                currentKey.set(ticket);
                previousKey.set(current);
            }
        }
    }

    /**
     * Header bytes, in order: a flag (1 for type -1, else 0), the random sessionId int, the appId
     * int, the 4-byte token session id, shortMd5, and the client public key. The ints are
     * big-endian, ByteBuffer's default. The full 112-byte array is encoded, so unwritten tail
     * bytes are zero, and content longer than 112 bytes throws BufferOverflowException.
     */
    private String encodeHeader(KeyTicket ticket, int sessionId) throws UnsupportedEncodingException {
        ByteBuffer buffer = ByteBuffer.allocate(8 * 14);
        if (ticket.type == -1) {
            buffer.put((byte) 1);
        } else {
            buffer.put((byte) 0);
        }

        buffer.putInt(sessionId);
        buffer.putInt(appId);
        buffer.put(this.sessionId);
        buffer.put(ticket.shortMd5);
        buffer.put(ticket.clientPubKey);

        String enTicket = Codec.encode(buffer.array());
        buffer.clear();
        NvtlsLog.log("parseHeader", "short md5 : " + Arrays.toString(KeyUtil.shortMd5(ticket.serverPubKey)));
        NvtlsLog.log("pub_key_c", "public key : " + Arrays.toString(ticket.clientPubKey));
        return enTicket;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * A derived key set; as an inner class, each instance holds a reference to its TlsSession.
     */
    class KeyTicket {
        /**
         * -1 marks tickets derived from the token's key, and 1 marks tickets from a key-change
         * response.
         */
        public byte type = -1;
        public byte[] serverPubKey;
        public byte[] shortMd5;
        public byte[] clientPubKey;
        public byte[] ak;
        public byte[] cipherKey;

        /**
         * Identity rests on the server public key alone; hashCode hashes that key's shortMd5, so
         * equal keys hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof KeyTicket)) {
                return false;
            }

            KeyTicket t = (KeyTicket) o;
            return Arrays.equals(serverPubKey, t.serverPubKey);
        }

        @Override
        public int hashCode() {
            return KeyUtil.asKey(KeyUtil.shortMd5(serverPubKey)).hashCode();
        }

        /**
         * Prints only the type and the client public key, leaving out ak and cipherKey.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("type:").append(type).append("\n")
                    .append("pub_key_c:").append(Arrays.toString(clientPubKey)).append("\n");
            return sb.toString();
        }
    }
}
