package com.meituan.android.yoda.interfaces;

/**
 * A page that takes the country code the user picks (the SMS page): the host hands it the choice.
 */
public interface CountryCodeReceiver extends Messenger {
}
