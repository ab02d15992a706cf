/*
 * Holds named arguments in a local ArgumentMap and answers lookups from it first, falling back to
 * an optional parent ArgumentSource when the local value is null. Writes and removals touch only
 * the local map, never the parent.
 */
package com.meituan.passport.base.argument;

public final class ArgumentHolder implements ArgumentSource {

    static {
        com.meituan.android.paladin.b.a("105bc6d3eda82fcd5f069bc47b00251c");
    }

    private boolean resolved = false;

    private String name;

    private ArgumentMap values = new ArgumentMap();

    private ArgumentSource parent;

    public ArgumentHolder(String name) {
        this.name = name;
    }

    public boolean hasParent(){
        return parent != null;
    }

    /**
     * A local null triggers the parent lookup, whether the key is absent or was stored with null.
     * The cast is unchecked, so a wrong T fails only where the caller uses the result.
     */
    @Override
    public <T> T getArgument(String key) {
        Object obj = values.get(key);
        if (obj == null && hasParent()) {
            obj = parent.getArgument(key);
        }
        return (T) obj;
    }

    public <T> T getArgumentOrDefault(String key, T defVal){
        Object obj = getArgument(key);
        return (obj == null) ? defVal : (T) obj;
    }

    public ArgumentMap getValues() {
        return values;
    }

    public void putArgument(String key, Object obj){
        values.put(key, obj);
    }

    public void removeArgument(String key){
        values.remove(key);
    }

    /**
     * This goes through getArgument, so a key stored as null counts as absent and a value found
     * only in the parent counts as present.
     */
    public boolean hasArgument(String key){
        return getArgument(key) != null;
    }

    /**
     * A null map is ignored, so values is never null; otherwise the given map replaces the current
     * one by reference.
     */
    public void setValues(ArgumentMap argumentMap) {
        if (argumentMap == null) return;
        this.values = argumentMap;
    }
}
