package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the mock-case platform of the UI inspector's mock screens (the tool's server,
 * `HttpHelper.host`, and its case-posting address): the categories (`/allCategory`), a category's
 * sub-categories with their tasks, and the tasks' cases when asked (`/subCategory`, sorted by id),
 * a case's API answers (`/caseDetail`; overflow 1 repeats each text value ten times, 2 gives empty
 * answers), and the posting of a case for a user (`/postCase`, kept). {@link #register} gives back
 * the catalog a test puts in and the posted cases.
 */
public class MockCaseAnswers {

    public static class Case {
        public final int id;
        public final String name;
        /** The API answer this case gives: its path and its JSON. */
        public final String apiPath;
        public final String mockData;

        public Case(int id, String name, String apiPath, String mockData) {
            this.id = id;
            this.name = name;
            this.apiPath = apiPath;
            this.mockData = mockData;
        }
    }

    public static class Task {
        public final int id;
        public final String name;
        public final String landPageUrl;
        public final List<Case> cases = new ArrayList<>();

        public Task(int id, String name, String landPageUrl) {
            this.id = id;
            this.name = name;
            this.landPageUrl = landPageUrl;
        }
    }

    /** A category, or a sub-category of one (which holds the tasks). */
    public static class Category {
        public final int id;
        public final String name;
        public final List<Category> subCategories = new ArrayList<>();
        public final List<Task> tasks = new ArrayList<>();

        public Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Store {
        public final List<Category> categories = new CopyOnWriteArrayList<>();
        /** The cases posted, each as its form (user, groupName, rule, desc, response). */
        public final List<Map<String, String>> posted = new CopyOnWriteArrayList<>();
    }

    public static Store register(MerchantApiServer server) {
        final Store store = new Store();
        server.route("/allCategory", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                JSONArray data = new JSONArray();
                try {
                    for (Category category : store.categories) {
                        data.put(new JSONObject().put("categoryID", category.id).put("categoryName", category.name));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return ok(data);
            }
        });
        server.route("/subCategory", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Category category = null;
                for (Category c : store.categories) {
                    if (String.valueOf(c.id).equals(call.param("categoryID"))) {
                        category = c;
                    }
                }
                if (category == null) {
                    return error(1, "分类不存在");
                }
                List<Category> subs = new ArrayList<>(category.subCategories);
                if ("0".equals(call.param("sort"))) {
                    subs.sort(Comparator.comparingInt(c -> c.id));
                }
                boolean withCase = "1".equals(call.param("withCase"));
                JSONArray data = new JSONArray();
                try {
                    for (Category sub : subs) {
                        JSONArray tasks = new JSONArray();
                        for (Task task : sub.tasks) {
                            JSONObject t = new JSONObject().put("taskID", task.id).put("taskName", task.name)
                                    .put("landPageURL", task.landPageUrl == null ? "" : task.landPageUrl);
                            if (withCase) {
                                JSONArray cases = new JSONArray();
                                for (Case c : task.cases) {
                                    cases.put(new JSONObject().put("caseID", c.id).put("caseName", c.name));
                                }
                                t.put("caseList", cases);
                            }
                            tasks.put(t);
                        }
                        data.put(new JSONObject().put("subCategoryID", sub.id).put("subCategoryName", sub.name).put("taskList", tasks));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return ok(data);
            }
        });
        server.route("/caseDetail", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Case found = null;
                for (Category category : store.categories) {
                    for (Category sub : category.subCategories) {
                        for (Task task : sub.tasks) {
                            for (Case c : task.cases) {
                                if (String.valueOf(c.id).equals(call.param("caseID"))) {
                                    found = c;
                                }
                            }
                        }
                    }
                }
                if (found == null) {
                    return error(1, "case不存在");
                }
                String overflow = call.param("overflow");
                try {
                    String mockData = found.mockData;
                    if ("1".equals(overflow)) {
                        mockData = lengthened(new JSONObject(found.mockData)).toString();
                    } else if ("2".equals(overflow)) {
                        mockData = "{}";
                    }
                    return ok(new JSONArray().put(new JSONObject().put("mockDataID", found.id)
                            .put("APIPath", found.apiPath).put("mockData", mockData)));
                } catch (JSONException e) {
                    return error(2, "mock数据不是JSON");
                }
            }
        });
        server.route("/postCase", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Map<String, String> form = new HashMap<>();
                for (String key : new String[]{"user", "groupName", "rule", "desc", "response"}) {
                    String value = call.param(key);
                    if (value == null) {
                        return error(1, "缺少" + key);
                    }
                    form.put(key, value);
                }
                store.posted.add(form);
                return ok(new JSONArray());
            }
        });
        return store;
    }

    /** Each text value (at any depth) ten times over. */
    private static JSONObject lengthened(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof String) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    text.append(value);
                }
                object.put(key, text.toString());
            } else if (value instanceof JSONObject) {
                lengthened((JSONObject) value);
            }
        }
        return object;
    }

    private static byte[] ok(JSONArray data) {
        try {
            return new JSONObject().put("code", 0).put("message", "").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
