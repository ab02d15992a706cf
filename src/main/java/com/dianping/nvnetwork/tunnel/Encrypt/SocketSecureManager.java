/*
 * Managers are shared per name through a static map. Each holds one current key and a map of keys
 * by key id and token; install fills that map and only removeSecureInfo2Local empties it. To send,
 * a packet goes through createProtocolData, which reads the current key without locking. To
 * receive, a key is found with getB2keyByB2 and the bytes are opened with decryptData. An exchange
 * needs a connected cell added first, then init, then the server's answer passed to
 * handlerSecureProtocol; the pending key pair links the two and is cleared once the answer is
 * taken.
 */
package com.dianping.nvnetwork.tunnel.Encrypt;

import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvnetwork.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import android.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tunnel's session keys, one manager per tunnel name. init() sends CREATE_KEY_REQUEST with a
 * fresh EC (P-256) public key over a registered connection; the server answers CREATE_KEY_RESPONSE
 * (or CHANGE_KEY_RESPONSE) with its public key, a key id "b", a token "t", the key's lifetime in
 * seconds "e" and "g", HMAC-SHA256(key, token), which confirms the key when signing is on. The key
 * is SHA-256 of the ECDH secret; secure parts are AES/GCM with a 12-byte IV in front. Key errors
 * from the server drop the key and start a new exchange; "soon expire" starts one and keeps the
 * key until the new one comes.
 */
public class SocketSecureManager {

    /**
     * Both events carry the trace id sent as "r". onSignB2KeyEvent fires only when signing is
     * enabled and the response parsed up to the check, and it comes before onCreateB2KeyInfoEvent.
     */
    public interface OnSocketSecureManagerEventLisenter {
        void onCreateB2KeyInfoEvent(boolean success, String traceId, int code);

        void onSignB2KeyEvent(boolean success, String traceId, int code);
    }

    private static final String DEFAULT_NAME = "nvtunnel";
    /**
     * Guarded by its own monitor in newInstance. Entries are only added, so a name keeps its
     * manager for the life of the process.
     */
    private static final Map<String, SocketSecureManager> MANAGERS = new HashMap<>();
    /** How long a key request may stay unanswered before init() sends another. */
    private static final long REQUEST_WAIT = 10000;

    /**
     * b2 and token name the key on the wire, and b2Key is the Base64 of the 32-byte AES key.
     * expireAt is in epoch ms, and 0 means the key never expires.
     */
    private static final class Key {
        final String b2;
        final String token;
        final String b2Key;
        final long expireAt;

        Key(String b2, String token, String b2Key, long expireAt) {
            this.b2 = b2;
            this.token = token;
            this.b2Key = b2Key;
            this.expireAt = expireAt;
        }

        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() >= expireAt;
        }

        String toJson() {
            try {
                return new JSONObject().put("b", b2).put("t", token).put("k", b2Key).put("x", expireAt).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Any parse failure, such as an empty cache or a missing field, gives null, which callers
         * treat as no cached key. A missing "x" reads as 0, which means a key without expiry.
         */
        static Key fromJson(String s) {
            try {
                JSONObject o = new JSONObject(s);
                return new Key(o.getString("b"), o.getString("t"), o.getString("k"), o.optLong("x"));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * New cells go in at index 0, so init prefers the most recently added connection that is still
     * connected. Copy-on-write lets connection threads add cells and iterate without locking.
     */
    private final List<SocketSecureCell> cells = new CopyOnWriteArrayList<>();
    private final List<OnSocketSecureManagerEventLisenter> listeners = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * isEncrypted and createProtocolData read this without a lock; only the synchronized install
     * and removeSecureInfo2Local write it.
     */
    private volatile Key key;
    /** Keys still accepted for packets the server sent before a key change. */
    private final Map<String, Key> known = new HashMap<>();
    /**
     * These three fields describe the one outstanding request and are only touched under this. A
     * non-null pendingPair younger than REQUEST_WAIT blocks another init.
     */
    private KeyPair pendingPair;
    private String pendingTrace;
    private long pendingSince;
    private volatile boolean signB2key;
    private AndroidCacheSecureInfo cache;
    private String deviceModel = "";
    private String systemVersion = "";
    private String androidId = "";
    private String display = "";

    public static SocketSecureManager newInstance() {
        return newInstance(DEFAULT_NAME);
    }

    public static SocketSecureManager newInstance(String name) {
        synchronized (MANAGERS) {
            SocketSecureManager m = MANAGERS.get(name);
            if (m == null) {
                m = new SocketSecureManager();
                MANAGERS.put(name, m);
            }
            return m;
        }
    }

    public void enableSignB2key(boolean enable) {
        signB2key = enable;
    }

    public boolean isEncrypted() {
        Key k = key;
        return k != null && !k.expired();
    }

    public void setDeviceInfo(String model, String systemVersion, String androidId, String display) {
        this.deviceModel = model == null ? "" : model;
        this.systemVersion = systemVersion == null ? "" : systemVersion;
        this.androidId = androidId == null ? "" : androidId;
        this.display = display == null ? "" : display;
    }

    /** Keys are kept in the cache and taken from it while they last. */
    public synchronized void setCacheSecureInfo(AndroidCacheSecureInfo info) {
        // A cached key is installed only when none is held, so a key negotiated in this run is not
        // replaced. An expired cached key is ignored but left in the store.
        cache = info;
        if (info != null && key == null) {
            Key cached = Key.fromJson(info.load());
            if (cached != null && !cached.expired()) {
                install(cached);
            }
        }
    }

    public void addOnSocketSecureManagerEventLisenter(OnSocketSecureManagerEventLisenter l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void addSocketSecureHandler(SocketSecureCell cell) {
        if (cell != null && !cells.contains(cell)) {
            // A cell already present keeps its place; duplicates are not added.
            cells.add(0, cell);
        }
    }

    public void removeSocketSecureHandler(SocketSecureCell cell) {
        cells.remove(cell);
    }

    /** Starts a key exchange over the newest connected cell, unless one is under way. */
    public void init() {
        SecureProtocolData request;
        SocketSecureCell cell = null;
        synchronized (this) {
            // While a request younger than 10 s is unanswered, repeated triggers, such as
            // soon-expire and error packets arriving together, start no second exchange.
            if (pendingPair != null && System.currentTimeMillis() - pendingSince < REQUEST_WAIT) {
                return;
            }
            // With no connected cell, nothing is sent and no pending state is set.
            for (SocketSecureCell c : cells) {
                if (c.isSocketConnected()) {
                    cell = c;
                    break;
                }
            }
            if (cell == null) {
                return;
            }
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                gen.initialize(new ECGenParameterSpec("secp256r1"), random);
                pendingPair = gen.generateKeyPair();
                pendingTrace = UUID.randomUUID().toString();
                pendingSince = System.currentTimeMillis();
                JSONObject json = new JSONObject();
                // The public key travels as its X.509 encoding in Base64 without line breaks, the
                // same form the response's "k" is decoded from.
                json.put("k", Base64.encodeToString(pendingPair.getPublic().getEncoded(), Base64.NO_WRAP));
                json.put("r", pendingTrace);
                json.put("m", deviceModel);
                json.put("o", systemVersion);
                json.put("a", androidId);
                json.put("d", display);
                request = new SecureProtocolData();
                // isSecure is left false, so this part goes unencrypted even while a key is held.
                request.flag = SecureProtocol.DataPacketType.CREATE_KEY_REQUEST.getType();
                request.securePayload = json.toString();
            } catch (Exception e) {
                Log.e("SocketSecureManager", "key request: " + e);
                pendingPair = null;
                return;
            }
        }
        // The write runs outside the lock. If it fails, the pending pair is cleared so the next
        // init can retry at once instead of waiting out REQUEST_WAIT.
        if (!cell.writeSecure(request)) {
            synchronized (this) {
                pendingPair = null;
            }
        }
    }

    /** Handles a key packet from the server (its type in encryptFlag). */
    public void handlerSecureProtocol(SocketSecureCell cell, SecureProtocolData data) {
        if (data == null) {
            return;
        }
        // If encryptFlag was not set (still -1), the type falls back to flag.
        int type = data.encryptFlag >= 0 ? data.encryptFlag : data.flag;
        if (type == SecureProtocol.DataPacketType.CREATE_KEY_RESPONSE.getType()
                || type == SecureProtocol.DataPacketType.CHANGE_KEY_RESPONSE.getType()) {
            onKeyResponse(data);
        } else if (type == SecureProtocol.DataPacketType.KEY_SOONEXPIRE_RESPONSE.getType()) {
            // The current key stays installed while the new exchange runs, until install replaces
            // it.
            init();
        } else if (SecureProtocol.DataPacketType.isSecureException(type)) {
            // Both the in-memory keys and the cached copy are dropped, so the rejected key is not
            // reloaded later. Clearing pendingPair also lets this init start at once.
            removeSecureInfo2Local();
            clearFromCache();
            init();
        }
    }

    private void onKeyResponse(SecureProtocolData data) {
        String trace;
        KeyPair pair;
        synchronized (this) {
            // Taking and clearing the pair under the lock means each request's answer is used
            // once. A duplicate or unrequested response finds null and is dropped without any
            // listener call.
            trace = pendingTrace;
            pair = pendingPair;
            pendingPair = null;
        }
        if (pair == null) {
            return;
        }
        Key created = null;
        int code = -1;
        try {
            JSONObject json = new JSONObject(SecureTools.parseData(data.zip, data.array).secureLoad);
            PublicKey server = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(json.getString("k"), Base64.DEFAULT)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(server, true);
            // SHA-256 of the raw ECDH secret gives exactly 32 bytes, so encryptData and
            // decryptData use AES-256.
            byte[] raw = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            String token = json.getString("t");
            long life = json.optLong("e", 0);
            created = new Key(json.getString("b"), token, Base64.encodeToString(raw, Base64.NO_WRAP),
                    life > 0 ? System.currentTimeMillis() + life * 1000 : 0);
            if (signB2key) {
                // A missing "g" reads as an empty string and never matches, so the key is rejected
                // with code -2.
                boolean signed = sign(raw, token).equals(json.optString("g"));
                for (OnSocketSecureManagerEventLisenter l : listeners) {
                    l.onSignB2KeyEvent(signed, trace, signed ? 200 : -1);
                }
                if (!signed) {
                    created = null;
                    code = -2;
                }
            }
        } catch (Exception e) {
            Log.e("SocketSecureManager", "key response: " + e);
            created = null;
        }
        // Only a confirmed key is installed and cached; on any failure the previous key, if there
        // is one, stays current.
        if (created != null) {
            install(created);
            AndroidCacheSecureInfo c = cache;
            if (c != null) {
                c.save(created.toJson());
            }
            code = 200;
        }
        // Listeners receive 200 on success, -2 when the signature did not match, and -1 for any
        // other failure.
        for (OnSocketSecureManagerEventLisenter l : listeners) {
            l.onCreateB2KeyInfoEvent(created != null, trace, code);
        }
    }

    /**
     * The map key joins key id and token with "|", the form getB2keyByB2 looks up. Packets naming
     * an earlier key still decrypt until the map is cleared.
     */
    private synchronized void install(Key k) {
        key = k;
        known.put(k.b2 + "|" + k.token, k);
    }

    static String sign(byte[] key, String token) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // The token's UTF-8 bytes are signed with the raw key. The result is Base64 without line
        // breaks, to compare with "g".
        return Base64.encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The key named by a packet's token and key id, or null when it is not known. */
    public synchronized String getB2keyByB2(String token, String b2) {
        Key k = known.get(b2 + "|" + token);
        return k == null ? null : k.b2Key;
    }

    public byte[] decryptData(byte[] data, String b2Key) throws Exception {
        // The first 12 bytes are the IV; shorter data cannot hold one and is refused before the
        // cipher is set up.
        if (data == null || data.length < 12) {
            throw new IOException("short secure data");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag sits at the end of the data, and doFinal checks it, throwing when the
        // bytes or the key do not match.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(b2Key, Base64.DEFAULT), "AES"),
                new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    byte[] encryptData(byte[] data, String b2Key) throws Exception {
        // A fresh random IV on each call keeps every key and IV pair unique, which GCM requires.
        // The IV goes in front so decryptData can read it back.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(b2Key, Base64.DEFAULT), "AES"),
                new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        // For example, 100 plain bytes give 12 + 100 + 16 = 128 bytes: IV, ciphertext and tag.
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    /**
     * Fills a packet to send from its securePayload and source: the plain JSON, the secure part
     * (encrypted when isSecure asks for it and a key is held; isSecure is cleared otherwise) and
     * the lengths.
     */
    public void createProtocolData(SecureProtocolData writer) throws IOException {
        // Heartbeats carry no payload: nothing is built, and the lengths keep their old values.
        if (writer.flag == SecureProtocol.DataPacketType.HEARTBEAT.getType()) {
            return;
        }
        try {
            JSONObject plain = new JSONObject();
            if (writer.id != null) {
                plain.put("i", writer.id);
            }
            if (writer.zip != 0) {
                plain.put("z", writer.zip);
            }
            byte[] part = SecureTools.buildData(writer.zip, writer.securePayload, writer.source);
            // The key is read once into a local, so a concurrent removeSecureInfo2Local cannot
            // change it between the check and the encryption.
            Key k = key;
            if (writer.isSecure && k != null && !k.expired()) {
                part = encryptData(part, k.b2Key);
                plain.put("b", k.b2);
                plain.put("t", k.token);
            } else {
                // Without a valid key the part is sent unencrypted and isSecure is cleared, so the
                // header's secure byte matches the bytes. No "b" or "t" is added.
                writer.isSecure = false;
            }
            writer.payload = plain.toString();
            writer.array = part;
            writer.noSecureLength = writer.payload.getBytes(StandardCharsets.UTF_8).length;
            // For example, 40 bytes of JSON and a 128-byte part give 2 + 40 + 128 = 170.
            writer.totalLength = 2 + writer.noSecureLength + part.length;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // JSON and cipher errors are wrapped, so callers handle only IOException.
            throw new IOException(e);
        }
    }

    public SecureProtocolData getProtocolData(SecureProtocolData data) throws IOException {
        createProtocolData(data);
        return data;
    }

    /** Drops the key held; the next secure packet waits for a new exchange. */
    public synchronized void removeSecureInfo2Local() {
        // Clearing known also leaves packets under any earlier key undecryptable.
        key = null;
        known.clear();
        pendingPair = null;
    }

    public void clearFromCache() {
        AndroidCacheSecureInfo c = cache;
        // Only the stored copy goes; a key held in memory stays until removeSecureInfo2Local.
        if (c != null) {
            c.clear();
        }
    }
}
