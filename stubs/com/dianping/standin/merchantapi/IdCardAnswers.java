package com.dianping.standin.merchantapi;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the pay server's ID-card check (paybase's IdCardOcrRequestService; the paths are
 * this build's own): an account's real name counts as verified once the wallet has a bank card
 * bound to it (binding checks the holder), and is then its contact name; each uploaded photo is
 * kept under an address made from its bytes; the check passes when both sides are two different
 * photos this account uploaded.
 */
final class IdCardAnswers {

    private IdCardAnswers() {
    }

    static void register(MerchantApiServer server, final WalletAnswers.Wallet wallet) {
        final Map<Integer, Set<String>> uploads = new ConcurrentHashMap<>();
        server.route("/api/mpm/idcard/authentication", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                if (wallet.cards(account.shopAccountId).isEmpty()) {
                    return "{\"isAuthenticated\":0}";
                }
                String name = account.name == null ? account.accountName : account.name;
                return "{\"isAuthenticated\":1,\"identityCardInfo\":{\"userName\":\"" + name.replace("\"", "") + "\"}}";
            }
        });
        PayAnswers.SdkRoute upload = new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state)
                    throws PayAnswers.SdkError {
                if (call.body == null || call.body.length == 0) {
                    throw new PayAnswers.SdkError(400, "照片为空，请重新拍摄", 1);
                }
                String url = "/api/mpm/idcard/img/" + digest(call.body);
                uploads.computeIfAbsent(account.shopAccountId, k -> ConcurrentHashMap.newKeySet()).add(url);
                return "{\"url\":\"" + url + "\"}";
            }
        };
        server.route("/api/mpm/idcard/uploadidimg", upload);
        server.route("/api/mpm/idcard/uploadhandheldimg", upload);
        server.route("/api/mpm/idcard/authenticate", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                Set<String> mine = uploads.get(account.shopAccountId);
                String front = call.param("frontUrl");
                String back = call.param("backUrl");
                boolean passed = mine != null && front != null && back != null && !front.equals(back)
                        && mine.contains(front) && mine.contains(back);
                return "{\"isAccessed\":" + (passed ? 1 : 0) + "}";
            }
        });
    }

    private static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
