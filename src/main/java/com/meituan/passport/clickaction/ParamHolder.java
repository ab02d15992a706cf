/*
 * Holds either a fixed value or a ParamProvider that produces one on demand. Calling resolve
 * snapshots the provider's current result into value.
 */
package com.meituan.passport.clickaction;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ParamHolder<T> {

    static {
        com.meituan.android.paladin.b.a("6b341fd9c40974e52fe7e29efc5f74e9");
    }

    private ParamProvider<T> provider;

    private T value;

    private ParamHolder(ParamProvider<T> provider){
        setProvider(provider);
    }

    private ParamHolder(T value){
        setValue(value);
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setProvider(ParamProvider<T> provider) {
        this.provider = provider;
    }

    /**
     * After resolve, getValue returns that snapshot, unless the provider gave null, in which case
     * later calls keep asking the provider.
     */
    public void resolve(){
        if(provider != null){
            value = provider.getParam();
        }
    }

    /**
     * A stored value wins; otherwise the provider is asked on every call, with no caching. For
     * example, of("a") gives "a", while a provider over an EditTextParam gives the text as typed
     * at call time.
     */
    public T getValue() {
        return value == null && provider != null ? provider.getParam() : value;
    }

    public static <T> ParamHolder<T> of(T value){
        return new ParamHolder<>(value);
    }

    public static <T> ParamHolder<T> ofProvider(@NonNull ParamProvider<T> provider){
        return new ParamHolder<T>(provider);
    }
}
