/*
 * Keeps an in-memory environment tree and turns a chosen environment's module URLs into forward
 * rules of the form origin=>target. The environment list and each environment's URL list are
 * fetched through DevOnekeySwitchTestEnvRetrofit, whose results come back into the nested callback
 * objects. Those callbacks parse the maps into EnvGroup and EnvModule objects, build an
 * origin-to-target map and hand it to applyForwardRules. applyForwardRules stores the rule set,
 * refreshes the parsed in-memory pairs and notifies listeners. currentGroup is the environment
 * restored from the saved id and pendingGroup is the one last requested by switchToEnv;
 * setAppContext must run before anything that reads appContext.
 */
package com.sankuai.meituan.switchtestenv;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 一键切换测试环境: 管理环境列表, 并保存 url 转发规则
 */
public class TestEnvSwitcher {
    static {
        com.meituan.android.paladin.b.a("0e756c55a7750663d04320637e5597bd");
    }

    /**
     * Set by setAppContext; the preference methods and showToast dereference it without a null
     * check.
     */
    static volatile Context appContext = null;
    /**
     * Backed by a WeakHashMap, so a listener drops out once nothing else strongly references it,
     * and notification order is unspecified.
     */
    private static Set<SwitchStateListener> listeners = Collections.newSetFromMap(new WeakHashMap<SwitchStateListener, Boolean>());
    /**
     * Top-level environments in parse order: core environments first, then common groups, each
     * group holding its own children.
     */
    static List<EnvGroup> envGroups = new ArrayList<>();
    /**
     * Aliases the selected group's own module list rather than copying it; reloadCurrentRules sets
     * it to null.
     */
    static List<EnvModule> moduleList = new ArrayList<>();
    static EnvGroup currentGroup;
    /**
     * Compared with currentGroup by reference, not by id.
     */
    static EnvGroup pendingGroup;

    /**
     * Each callback object has a single slot, so a second request of the same kind replaces the
     * callback or toast flag set by the first.
     */
    static GroupCallback groupCallback = new GroupCallback();
    static ToastCallback toastCallback = new ToastCallback();
    static ListCallback listCallback = new ListCallback();
    /**
     * Parsed origin/target pairs; saveForwardRules replaces the list and clearForwardRules empties
     * it, both under the class lock.
     */
    private static List<String[]> forwardRules = new ArrayList<>();
    static ResultCallback resultCallback = new ResultCallback();

    static void setAppContext(Context appContext) {
        // Stores the application context, so the static field does not hold the Context that was
        // passed in.
        TestEnvSwitcher.appContext = appContext.getApplicationContext();
    }

    /**
     * Adds one rule for a fixed origin, using the environment's target if urlMap has one and the
     * built-in default otherwise. Only origins found in urlMap are recorded in rules, which stops
     * addRemainingRules from emitting them a second time.
     */
    private static void addForwardRule(Set<String> rules, List<String> forwardRules, String originUrl, String defaultUrl, Map<String, String> urlMap) {
        String effectUrl = urlMap.get(originUrl);
        if (effectUrl != null) {
            forwardRules.add(originUrl + "=>" + effectUrl);
            rules.add(originUrl);
        } else {
            // 有些 url 在环境列表中不存在, 需要补上默认的测试环境地址
            forwardRules.add(originUrl + "=>" + defaultUrl);
        }
    }

    /**
     * Emits origin=>target for each urlMap entry not already covered by a fixed rule; a null
     * effectUrl becomes the text null after the arrow.
     */
    private static void addRemainingRules(Set<String> rules, List<String> forwardRules, Map<String, String> urlMap) {
        for (String o : urlMap.keySet()) {
            // 把没有覆盖到的, 也一并加入到规则中
            if (rules.contains(o)) {
                continue;
            }
            forwardRules.add(o + "=>" + urlMap.get(o));
        }
    }

    /**
     * Builds the full rule list: the 14 fixed origins first, then the rest of urlMap. Example:
     * with urlMap {A: X, B: Y}, where A is a fixed origin and B is not, A's default is replaced by
     * X and B=>Y is appended. Listeners get onSwitched(false) only when envId differs from
     * getSavedEnvId. Callers here run saveSelectedEnv after this method, so the comparison uses
     * the previously saved id.
     */
    static void applyForwardRules(Map<String, String> urlMap, int envId) {
        HashSet<String> rules = new HashSet<>();
        List<String> forwardRules = new ArrayList<>();

        // WPT - 启用所有测试环境
        addForwardRule(rules, forwardRules, "https://passport.meituan.com", "https://passport.test.example", urlMap);
        addForwardRule(rules, forwardRules, "https://verify.meituan.com", "https://verify.dev.example", urlMap);
        addForwardRule(rules, forwardRules, "http://apimobile.meituan.com", "http://api.mobile.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://aop.meituan.com", "http://aop.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://open.meituan.com", "https://open.test.example", urlMap);
        addForwardRule(rules, forwardRules, "https://open.meituan.com", "https://open.test.example", urlMap);
        addForwardRule(rules, forwardRules, "https://mpay.meituan.com", "http://mpay.paydev.example", urlMap);
        addForwardRule(rules, forwardRules, "https://pay.meituan.com", "https://stable.pay.dev.example", urlMap);
        addForwardRule(rules, forwardRules, "http://rpc.meituan.com", "http://rpc.food.test.example", urlMap);
        addForwardRule(rules, forwardRules, "https://rpc.meituan.com", "https://rpc.food.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://apimeishi.meituan.com", "http://api.food.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://www.meituan.com", "http://www.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://ordercenter.meituan.com", "http://ordercenter.test.example", urlMap);
        addForwardRule(rules, forwardRules, "http://api.maoyan.com", "http://api.movie.test.example/api", urlMap);
        addRemainingRules(rules, forwardRules, urlMap);

        // The HashSet collapses duplicate rules; the same set is written under forward_rules and
        // parsed into the in-memory pairs.
        HashSet<String> ruleSet = new HashSet<>(forwardRules);
        String spName = appContext.getPackageName() + "_preferences";
        s.a(m.b(appContext)).a("forward_rules", ruleSet, spName);
        saveForwardRules(ruleSet);

        if (listeners == null) {
            // do nothing
        } else if (TestEnvSwitcher.getSavedEnvId() != envId) {
            // 发生变化则更新
            for (SwitchStateListener listener : listeners) {
                listener.onSwitched(false);
            }
        }
    }

    /**
     * Reverse of applyForwardRules: passes the forward_rules key with the same preferences name,
     * empties the in-memory pairs and sends onSwitched(true) to every listener, even when no rules
     * were set.
     */
    static void disableForwardRules() {
        String spName = appContext.getPackageName() + "_preferences";
        s.a(m.b(appContext)).b("forward_rules", spName);
        clearForwardRules();

        if (listeners != null) {
            for (SwitchStateListener listener : listeners) {
                listener.onSwitched(true);
            }
        }
    }

    /**
     * Maps a row index in the flattened list to its environment. Each top-level group takes one
     * row, and its children follow only when it has children and is expanded. Example: A expanded
     * with two children, then B: 0 is A, 1 and 2 are A's children, 3 is B, and 4 returns null.
     */
    static EnvGroup getEnvByPosition(int position) {
        if (position < 0) {
            return null;
        }
        int index = 0;

        for (EnvGroup group : envGroups) {
            if (index++ == position) {
                return group;
            }
            if (group.children.size() == 0) {
                continue;
            }
            if (!group.expanded) {
                continue;
            }
            for (EnvGroup child : group.children) {
                if (index++ == position) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Counts the rows getEnvByPosition walks, under the same expanded rule; for the example there
     * it returns 4, so valid positions are 0 to 3.
     */
    static int getEnvItemCount() {
        int count = 0;
        for (EnvGroup group : envGroups) {
            count++;
            if (group.children.size() == 0) {
                continue;
            }
            if (!group.expanded) {
                continue;
            }
            count += group.children.size();
        }
        return count;
    }

    /**
     * Checks each group's id and then its children, whether or not the group is expanded. Finding
     * a child sets its parent's expanded flag, which changes the row count. Negative ids,
     * including the -1 saved by resetEnv, return null.
     */
    static EnvGroup findEnvById(int id) {
        if (id < 0) {
            return null;
        }
        for (EnvGroup group : envGroups) {
            if (group.id == id) {
                return group;
            }
            for (EnvGroup child : group.children) {
                if (child.id != id) {
                    continue;
                }
                group.expanded = true;
                return child;
            }
        }
        return null;
    }

    static void restoreCurrentEnv() {
        int envId = getSavedEnvId();
        // Null when nothing is saved or when the saved id is not in the loaded tree.
        currentGroup = findEnvById(envId);
    }

    /**
     * Only the id call passes the package preferences name. A null or empty name takes the branch
     * that passes only the key, so resetEnv's null name never reaches the two-argument call.
     */
    static void saveSelectedEnv(int envId, String envName) {
        String FILE_PREFERENCES = appContext.getPackageName() + "_preferences";
        m cip = m.b(appContext);
        s.a(cip).a("key_dev_one_key_switch_test_env_id", envId, FILE_PREFERENCES);
        if (TextUtils.isEmpty(envName)) {
            cip.b("key_dev_one_key_switch_test_env_name");
        } else {
            cip.a("key_dev_one_key_switch_test_env_name", envName);
        }
    }

    static int getSavedEnvId() {
        String FILE_PREFERENCES = appContext.getPackageName() + "_preferences";
        // The default passed is -1, the same value resetEnv saves, and findEnvById maps it to
        // null.
        return s.a(m.b(appContext)).b("key_dev_one_key_switch_test_env_id", -1, FILE_PREFERENCES);
    }

    /**
     * Drops the in-memory selection, removes the rules (listeners hear onSwitched(true)) and saves
     * -1 with no name.
     */
    static void resetEnv() {
        TestEnvSwitcher.currentGroup = null;
        TestEnvSwitcher.disableForwardRules();
        TestEnvSwitcher.saveSelectedEnv(-1, null);
    }

    static void loadEnvs(final CompleteCallback callback) {
        // Clearing is what lets parseEnvGroups, which skips a non-empty list, parse the new
        // response when ListCallback fires.
        envGroups.clear();
        currentGroup = null;
        listCallback.setCallback(callback);
        DevOnekeySwitchTestEnvRetrofit.loadEnvList(listCallback);
    }

    /**
     * Fetches only when the saved id is missing from the tree, which also covers an empty tree;
     * otherwise nothing is fetched and callback is never called. The lookup may expand the saved
     * environment's parent group.
     */
    static void refreshEnvs(final CompleteCallback callback) {
        EnvGroup selectedEnv = findEnvById(getSavedEnvId());
        if (selectedEnv == null) {
            envGroups.clear();
            currentGroup = null;
        }
        if (envGroups.size() == 0) {
            listCallback.setCallback(callback);
            DevOnekeySwitchTestEnvRetrofit.loadEnvList(listCallback);
        }
    }

    /**
     * Builds envGroups from the map in DevOnekeySwitchTestEnvRetrofit.envList. data.coreEnv
     * entries become childless groups from envName and id. data.commonEnv entries become groups
     * from groupName and groupId, with children from commonEnvList. An entry with an empty name is
     * skipped, and for a common group its children are skipped with it.
     */
    static void parseEnvGroups() {
        // 已解析, 直接跳过
        if (envGroups.size() > 0) {
            return;
        }
        if (DevOnekeySwitchTestEnvRetrofit.envList == null) {
            return;
        }
        Map data = (Map) DevOnekeySwitchTestEnvRetrofit.envList.get("data");
        if (data == null) {
            return;
        }
        List coreEnv = (List) data.get("coreEnv");
        List commonEnv = (List) data.get("commonEnv");

        if (coreEnv != null) {
            for (Object oj : coreEnv) {
                Map m = (Map) oj;
                String envName = (String) m.get("envName");
                if (TextUtils.isEmpty(envName)) {
                    continue;
                }
                // The cast requires a Double here; the value is truncated to int, so 12.0 becomes
                // 12.
                int envId = (int) ((double) (Double) m.get("id"));
                envGroups.add(new EnvGroup(envName, envId));
            }
        }
        if (commonEnv != null) {
            for (Object oj : commonEnv) {
                Map m = (Map) oj;
                String envName = (String) m.get("groupName");
                if (TextUtils.isEmpty(envName)) {
                    continue;
                }
                int envId = (int) ((double) (Double) m.get("groupId"));
                EnvGroup group = new EnvGroup(envName, envId);
                envGroups.add(group);

                // A group without commonEnvList stays with no children, so it always takes exactly
                // one row.
                List children = (List) m.get("commonEnvList");
                if (children == null) {
                    continue;
                }
                for (Object aj : children) {
                    Map m2 = (Map) aj;
                    String envName2 = (String) m2.get("envName");
                    if (TextUtils.isEmpty(envName2)) {
                        continue;
                    }
                    int envId2 = (int) ((double) (Double) m2.get("id"));
                    group.children.add(new EnvGroup(envName2, envId2));
                }
            }
        }
    }

    // 待切换的环境就是当前环境时, 重新应用它的转发规则
    static void reloadCurrentRules() {
        // Cleared before the checks, so it is null afterwards even when nothing is reapplied.
        moduleList = null;

        if (pendingGroup != currentGroup) {
            return;
        }
        if (currentGroup == null) {
            return;
        }
        // 根据上次记录的envGroup, 更新到新的转发规则
        Map<String, String> urlMap = buildRuleMap(currentGroup.modules);
        if (urlMap == null) {
            return;
        }
        TestEnvSwitcher.applyForwardRules(urlMap, currentGroup.id);
        TestEnvSwitcher.saveSelectedEnv(currentGroup.id, currentGroup.name);
    }

    /**
     * Makes envId the pendingGroup and its modules available. Cached modules are reused and
     * callback fires at once. reloadAll empties the cache first, forcing the fetch path, where
     * GroupCallback parses the result, notifies the caller and writes rules only if pendingGroup
     * is currentGroup. An unknown id returns without calling callback.
     */
    static void switchToEnv(int envId, final SwitchCallback callback, boolean reloadAll) {
        pendingGroup = findEnvById(envId);
        if (pendingGroup == null) {
            return;
        }

        if (reloadAll) {
            pendingGroup.modules.clear();
        }

        if (pendingGroup.modules.size() > 0) {
            moduleList = pendingGroup.modules;
            if (callback != null) {
                callback.onApplied();
            }
        } else {
            groupCallback.setCallback(callback);
            DevOnekeySwitchTestEnvRetrofit.loadEnvUrlList(pendingGroup.id, groupCallback);
        }
    }

    /**
     * Writes rules for currentGroup, fetching its modules first when none are cached; prompt
     * decides whether ToastCallback shows messages for that fetch.
     */
    static void applyCurrentEnv(boolean prompt) {
        if (currentGroup == null) {
            return;
        }
        if (currentGroup.modules.size() > 0) {
            Map<String, String> urlMap = buildRuleMap(currentGroup.modules);
            if (urlMap == null) {
                return;
            }
            TestEnvSwitcher.applyForwardRules(urlMap, currentGroup.id);
            TestEnvSwitcher.saveSelectedEnv(currentGroup.id, currentGroup.name);
        } else {
            toastCallback.setToastEnabled(prompt);
            DevOnekeySwitchTestEnvRetrofit.loadEnvUrlList(currentGroup.id, toastCallback);
        }
    }

    /**
     * Maps both the production HTTP and HTTPS URLs of each module to its effectUrl; a later module
     * overwrites an earlier one with the same production URL. A null or empty list gives null,
     * which callers treat as nothing to apply.
     */
    private static Map<String, String> buildRuleMap(List<EnvModule> modules) {
        if (modules == null) {
            return null;
        } else if (modules.size() == 0) {
            return null;
        }
        Map<String, String> urlMap = new HashMap<>();
        for (EnvModule module : modules) {
            urlMap.put(module.prodHttpUrl, module.effectUrl);
            urlMap.put(module.prodHttpsUrl, module.effectUrl);
        }
        return urlMap;
    }

    /**
     * Appends to group.modules without clearing it, so a second call for the same group duplicates
     * the entries.
     */
    static void parseModulesInto(Map envUrlList, EnvGroup group) {
        if (envUrlList == null) {
            return;
        }
        if (group == null) {
            return;
        }

        List data = (List) envUrlList.get("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Map cz = (Map) data.get(i);
            EnvModule module = new EnvModule();
            // moduleId must be a Double in the map and is truncated to int.
            module.moduleId = (int) ((double) (Double) cz.get("moduleId"));
            module.moduleName = (String) cz.get("moduleName");
            module.envName = (String) cz.get("envName");
            module.envHttpUrl = (String) cz.get("envHttpUrl");
            module.envHttpsUrl = (String) cz.get("envHttpsUrl");
            module.prodName = (String) cz.get("prodName");
            module.prodHttpUrl = (String) cz.get("prodHttpUrl");
            module.prodHttpsUrl = (String) cz.get("prodHttpsUrl");
            module.effectUrl = (String) cz.get("effectUrl");
            group.modules.add(module);
        }
    }

    /**
     * Keeps only rules that split on => into exactly two parts. Example: A=>B gives [A, B]. A=>
     * gives only [A], because split drops trailing empty strings, so it is skipped; A=>B=>C gives
     * three parts and is skipped too.
     */
    static synchronized void saveForwardRules(Set<String> rules) {
        List<String[]> parsedRules = new ArrayList<>();
        for (String rule : rules) {
            String[] parts = rule.split("=>");
            if (parts.length != 2) {
                continue;
            }
            parsedRules.add(parts);
        }
        forwardRules = parsedRules;
    }

    private static synchronized void clearForwardRules() {
        forwardRules.clear();
    }

    @SuppressWarnings("unchecked")
    static List<EnvModule> parseModuleList(Map urlList) {
        List<EnvModule> modules = new ArrayList<>();
        if (urlList == null) {
            return modules;
        }
        List data = (List) urlList.get("data");
        if (data == null) {
            return modules;
        }
        for (int i = 0; i < data.size(); i++) {
            Map cz = (Map) data.get(i);
            EnvModule module = new EnvModule();
            module.moduleId = (int) ((double) (Double) cz.get("moduleId"));
            module.moduleName = (String) cz.get("moduleName");
            module.envName = (String) cz.get("envName");
            module.envHttpUrl = (String) cz.get("envHttpUrl");
            module.envHttpsUrl = (String) cz.get("envHttpsUrl");
            module.prodName = (String) cz.get("prodName");
            module.prodHttpUrl = (String) cz.get("prodHttpUrl");
            module.prodHttpsUrl = (String) cz.get("prodHttpsUrl");
            module.effectUrl = (String) cz.get("effectUrl");
            modules.add(module);
        }
        return modules;
    }

    /**
     * The message is the string resource plus the id, or the text null when the id is empty. It is
     * posted to the main looper so callers on any thread can use it. The toast is shown again on
     * each tick of a 3000 ms timer with a 1000 ms interval and cancelled when the timer finishes.
     */
    private static void showToast(int resId, final String envId) {
        String suffix = TextUtils.isEmpty(envId) ? "null" : envId;
        final String msg = appContext.getResources().getString(resId) + suffix;

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                long showDuration = TimeUnit.SECONDS.toMillis(3);
                final Toast toast = Toast.makeText(appContext.getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.show();
                CountDownTimer timer = new CountDownTimer(showDuration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        toast.cancel();
                    }
                };
                timer.start();
            }
        });
    }

    /**
     * One node of the environment tree, used for both groups and children. modules caches the URL
     * modules fetched for it, and expanded affects row counting only for top-level groups.
     */
    static final class EnvGroup {
        String name;
        int id;
        List<EnvGroup> children = new ArrayList<>();
        List<EnvModule> modules = new ArrayList<>();
        boolean expanded;

        EnvGroup(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * The production HTTP and HTTPS URLs are the rule origins and effectUrl is the target; the env
     * URLs take part in UrlFilter matching but not in rules.
     */
    static final class EnvModule {
        int moduleId;
        String moduleName;
        String envName;
        String effectUrl;
        String envHttpUrl;
        String envHttpsUrl;
        String prodName;
        String prodHttpUrl;
        String prodHttpsUrl;
    }

    interface SwitchCallback {
        void onApplied();
    }

    interface CompleteCallback {
        void onCompleted();
    }

    /**
     * After the list loads, parses the tree, rebinds currentGroup from the saved id and reapplies
     * its rules without toasts, then fires and clears the one-shot callback.
     */
    static final class ListCallback implements DevOnekeySwitchTestEnvRetrofit.EnvListListener {

        CompleteCallback callback;

        void setCallback(CompleteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onEnvListLoaded(Map envList) {
            parseEnvGroups();
            restoreCurrentEnv();
            applyCurrentEnv(false);

            if (callback != null) {
                callback.onCompleted();
            }
            callback = null;
        }
    }

    /**
     * Completes applyCurrentEnv's fetch: fills the group's modules, writes the rules and saves the
     * selection. A failure or an empty module list shows the failure toast only if the last
     * setToastEnabled call enabled toasts.
     */
    static final class ToastCallback implements DevOnekeySwitchTestEnvRetrofit.UrlListListener {

        private boolean toastEnabled;

        void setToastEnabled(boolean toastEnabled) {
            this.toastEnabled = toastEnabled;
        }

        @Override
        public void onEnvUrlLoaded(Map envUrlList, int envId) {
            EnvGroup group = findEnvById(envId);
            if (group == null) {
                return;
            }
            parseModulesInto(envUrlList, group);
            Map<String, String> urlMap = buildRuleMap(group.modules);
            if (urlMap == null) {
                if (toastEnabled) {
                    showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
                }
                return;
            }
            TestEnvSwitcher.applyForwardRules(urlMap, group.id);
            TestEnvSwitcher.saveSelectedEnv(group.id, group.name);
            if (toastEnabled) {
                showToast(R.string.dev_switch_test_env_success, String.valueOf(envId));
            }
        }

        @Override
        public void onEnvUrlError(int envId) {
            if (toastEnabled) {
                showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
            }
        }
    }

    /**
     * Completes switchToEnv's fetch. The callback is cleared on every outcome, so it fires at most
     * once per set; rules are written only when currentGroup and pendingGroup are the same object.
     */
    static final class GroupCallback implements DevOnekeySwitchTestEnvRetrofit.UrlListListener {

        SwitchCallback callback;

        void setCallback(SwitchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onEnvUrlLoaded(Map envUrlList, int envId) {
            EnvGroup group = findEnvById(envId);
            if (group == null) {
                callback = null;
                return;
            }
            TestEnvSwitcher.parseModulesInto(envUrlList, group);
            // Set before the callback runs, so the callback can already read moduleList.
            moduleList = group.modules;

            if (callback != null) {
                callback.onApplied();
            }
            callback = null;

            if (currentGroup == pendingGroup) {
                Map<String, String> urlMap = buildRuleMap(group.modules);
                if (urlMap == null) {
                    return;
                }
                TestEnvSwitcher.applyForwardRules(urlMap, group.id);
                TestEnvSwitcher.saveSelectedEnv(group.id, group.name);
            }
        }

        @Override
        public void onEnvUrlError(int envId) {
            callback = null;
        }
    }

    /**
     * Applies an environment straight from a fetched URL list without storing modules on any group
     * or checking currentGroup, and it always toasts. The saved name is the group's when the id is
     * in the tree and none otherwise.
     */
    static final class ResultCallback implements DevOnekeySwitchTestEnvRetrofit.UrlListListener {

        @Override
        public void onEnvUrlLoaded(Map envUrlList, int envId) {
            List<EnvModule> modules = parseModuleList(envUrlList);
            Map<String, String> urlMap = buildRuleMap(modules);
            if (urlMap == null) {
                showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
                return;
            }
            TestEnvSwitcher.applyForwardRules(urlMap, envId);
            EnvGroup group = findEnvById(envId);
            TestEnvSwitcher.saveSelectedEnv(envId, group != null ? group.name : null);
            showToast(R.string.dev_switch_test_env_success, String.valueOf(envId));
        }

        @Override
        public void onEnvUrlError(int envId) {
            showToast(R.string.dev_switch_test_env_fail, String.valueOf(envId));
        }
    }
}
