/*
 * Narrows a module list to the entries that match a typed query, ignoring case. The query is
 * reduced with CharacterParser.getPinyinAbbreviation. That form is searched for in each URL field
 * and in the module name's own abbreviation, while the raw query is searched for only in the raw
 * module name.
 */
package com.sankuai.meituan.switchtestenv;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class UrlFilter {
    static {
        com.meituan.android.paladin.b.a("e89c84688080392f3a56f42fbd9f8ce6");
    }

    /**
     * A null or empty query returns the same list unfiltered. A real query with a null or empty
     * module list returns a new empty list, and matches keep their input order.
     */
    static List<TestEnvSwitcher.EnvModule> filter(CharSequence filterText, List<TestEnvSwitcher.EnvModule> modules) {
        if (filterText == null) {
            return modules;
        }
        String filterString = filterText.toString();
        if (TextUtils.isEmpty(filterString)) {
            return modules;
        }
        String abbFilterString = CharacterParser.getPinyinAbbreviation(filterString);
        List<TestEnvSwitcher.EnvModule> filteredModules = new ArrayList<>();
        if (modules == null || modules.size() <= 0) {
            return filteredModules;
        }
        for (TestEnvSwitcher.EnvModule module : modules) {
            boolean select = matchesModule(module, abbFilterString, filterString);
            if (select) {
                filteredModules.add(module);
            }
        }
        return filteredModules;
    }

    /**
     * Tries the abbreviated query against the five URL fields, then the abbreviated name, then the
     * raw query against the raw name; the first hit wins and a null module never matches.
     */
    private static boolean matchesModule(TestEnvSwitcher.EnvModule module, String abbFilterString, String rawFilterString) {
        if (module == null) {
            return false;
        }
        if (containsIgnoreCase(abbFilterString, module.envHttpUrl)) {
            return true;
        }
        if (containsIgnoreCase(abbFilterString, module.envHttpsUrl)) {
            return true;
        }
        if (containsIgnoreCase(abbFilterString, module.prodHttpUrl)) {
            return true;
        }
        if (containsIgnoreCase(abbFilterString, module.prodHttpsUrl)) {
            return true;
        }
        if (containsIgnoreCase(abbFilterString, module.effectUrl)) {
            return true;
        }
        if (matchesTransformed(abbFilterString, module.moduleName)) {
            return true;
        }
        if (containsIgnoreCase(rawFilterString, module.moduleName)) {
            return true;
        }
        return false;
    }

    private static boolean matchesTransformed(String abbFilterString, String rawModuleName) {
        String abbModuleName = CharacterParser.getPinyinAbbreviation(rawModuleName);
        return containsIgnoreCase(abbFilterString, abbModuleName);
    }

    /**
     * The first argument is searched for in the second, and a null or empty value for either means
     * no match. Both sides are lowercased, so a query of Pay matches a URL containing pay.
     */
    private static boolean containsIgnoreCase(String filterString, String urlString) {
        if (TextUtils.isEmpty(filterString)) {
            return false;
        }
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        return urlString.toLowerCase().contains(filterString.toLowerCase());
    }
}
