package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The merchant API stand-in's answers for a shop's knowledge base of customer questions (dzim
 * shell): wordcheck.bin names the first forbidden word the question and answer hold (checkResult,
 * empty when none); shopknowledgeinsert.bin adds a question with its answer to the shop's
 * knowledge; shopknowledgeedit.bin changes the one named by shopknowledgeid; shopknowledgeload.bin
 * gives it back with its replies' switches. Every call needs a signed-in session (pragma-token),
 * else 401. Register with {@code KnowledgeAnswers.register(server)}, which gives the knowledge
 * base and its forbidden words.
 */
public class KnowledgeAnswers {

    /** One question of a shop with its answer and where the robot replies with it. */
    public static class Knowledge {
        public final int id;
        public final String shopId;
        public String question;
        public String answer;
        public boolean online;
        public boolean offline;

        Knowledge(int id, String shopId) {
            this.id = id;
            this.shopId = shopId;
        }
    }

    /** The shops' knowledge and the words no question or answer may hold. */
    public static class Base {
        public final List<Knowledge> knowledge = Collections.synchronizedList(new ArrayList<Knowledge>());
        public final List<String> forbiddenWords = Collections.synchronizedList(new ArrayList<String>());

        Knowledge find(String id) throws MerchantApiServer.ApiError {
            synchronized (knowledge) {
                for (Knowledge k : knowledge) {
                    if (String.valueOf(k.id).equals(id)) {
                        return k;
                    }
                }
            }
            throw new MerchantApiServer.ApiError(400, "错误", "没有这个问题");
        }
    }

    static void signedIn(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        if (state.session(call.header("pragma-token")) == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
    }

    static void fill(Knowledge k, MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        String question = call.param("question");
        String answer = call.param("answer");
        if (question == null || question.isEmpty() || answer == null || answer.isEmpty()) {
            throw new MerchantApiServer.ApiError(400, "提交失败", "问题和答案不能为空");
        }
        k.question = question;
        k.answer = answer;
        k.online = "true".equals(call.param("addonlineqalist"));
        k.offline = "true".equals(call.param("addofflineqalist"));
    }

    static DPObject done() {
        return new DPObject("SimpleMsg").edit().putString("Title", "").putString("Content", "")
                .putInt("StatusCode", 200).generate();
    }

    public static Base register(MerchantApiServer server) {
        final Base base = new Base();
        server.route("/general/platform/dzim/shell/wordcheck.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                signedIn(call, state);
                String content = call.param("content") == null ? "" : call.param("content");
                String result = "";
                synchronized (base.forbiddenWords) {
                    for (String word : base.forbiddenWords) {
                        if (content.contains(word)) {
                            result = "内容含有违禁词：" + word;
                            break;
                        }
                    }
                }
                return new DPObject("WordCheckResult").edit().putString("checkResult", result).generate();
            }
        });
        server.route("/general/platform/dzim/shell/shopknowledgeinsert.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                signedIn(call, state);
                Knowledge k = new Knowledge(base.knowledge.size() + 1, call.param("shopid"));
                fill(k, call);
                base.knowledge.add(k);
                return done();
            }
        });
        server.route("/general/platform/dzim/shell/shopknowledgeedit.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                signedIn(call, state);
                fill(base.find(call.param("shopknowledgeid")), call);
                return done();
            }
        });
        server.route("/general/platform/dzim/shell/shopknowledgeload.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                signedIn(call, state);
                Knowledge k = base.find(call.param("shopknowledgeid"));
                return new DPObject("ShopKnowledge").edit()
                        .putString("question", k.question)
                        .putString("answer", k.answer)
                        .putString("replyTemplate", "")
                        .putBoolean("addOnlineQaBtnEnable", true)
                        .putBoolean("addOfflineQaBtnEnable", true)
                        .putBoolean("addOnlineQaList", k.online)
                        .putBoolean("addOfflineQaList", k.offline)
                        .putString("addOnlineQaBtnTip", "")
                        .putString("addOfflineQaBtnTip", "")
                        .generate();
            }
        });
        return base;
    }
}
