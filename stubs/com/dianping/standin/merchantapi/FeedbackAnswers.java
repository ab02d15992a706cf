package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for the app's feedback: the kinds of feedback a merchant can
 * give, in pages (/mapi/queryfeedbacktypelist.mp), and one feedback given under a kind
 * (/mapi/addfeedback.mp), kept with the account that gave it. A request with no session, an unknown
 * kind or empty text is refused. It gives the kinds and the feedback received, for a test to seed
 * and read.
 */
public class FeedbackAnswers {

    /** One feedback received: who gave it, under which kind, and its text. */
    public static class Received {
        public final int shopAccountId;
        public final int typeId;
        public final String text;

        Received(int shopAccountId, int typeId, String text) {
            this.shopAccountId = shopAccountId;
            this.typeId = typeId;
            this.text = text;
        }
    }

    /** The kinds by id, in id order, and the feedback received. */
    public static class Feedback {
        public final Map<Integer, String> types = new ConcurrentSkipListMap<>();
        public final List<Received> received = new CopyOnWriteArrayList<>();
    }

    public static Feedback register(MerchantApiServer server) {
        final Feedback feedback = new Feedback();
        feedback.types.put(1, "功能建议");
        feedback.types.put(2, "使用问题");
        feedback.types.put(3, "其他");
        server.route("/mapi/queryfeedbacktypelist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                List<DPObject> items = new ArrayList<>();
                for (Map.Entry<Integer, String> type : feedback.types.entrySet()) {
                    items.add(new DPObject("FeedBackType").edit().putInt("FeedBackTypeId", type.getKey())
                            .putString("FeedBackTypeName", type.getValue()).generate());
                }
                return SessionAnswers.page("ResultList", items, call.param("start"), 20, "List");
            }
        });
        server.route("/mapi/addfeedback.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int typeId = SessionAnswers.number(call.param("feedbacktypeid"));
                String type = feedback.types.get(typeId);
                if (type == null) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "反馈类型不存在");
                }
                String text = call.param("feedbackinfo");
                if (text == null || text.trim().isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "反馈内容不能为空");
                }
                feedback.received.add(new Received(account.shopAccountId, typeId, text));
                return new DPObject("SimpleMsg").edit().putString("Content", "感谢您的" + type + "反馈").generate();
            }
        });
        return feedback;
    }
}
