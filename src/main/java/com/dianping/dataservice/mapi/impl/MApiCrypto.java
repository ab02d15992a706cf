package com.dianping.dataservice.mapi.impl;

/**
 * The body codec of mapi answers: decodeBody reads a body the way the app reads its answers
 * (MapiProtocol: decrypted when it comes in the encrypted wire form, then the archive or string
 * it holds); encodeBody gives a body in the form decodeBody takes, which for a body as the server
 * sent it is that body itself.
 */
public class MApiCrypto {

    public static byte[] encodeBody(byte[] body) {
        return body;
    }

    public static Object decodeBody(byte[] body) {
        try {
            return MapiProtocol.getResult(MapiProtocol.decrypt(body));
        } catch (Exception e) {
            return MapiProtocol.getResult(body);
        }
    }
}
