/*
 * Keeps three cities: the located city, the user's selected city and a cache of the latest located
 * city. The located and selected cities are each read lazily from their own SharedPreferences file
 * on first access and fall back to City.DEFAULT. Each change is written back later through a
 * Handler on the Daemon.looper() looper. Switching the selected city to one with a different id
 * notifies the registered listeners on the main thread.
 */
package com.dianping.base.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.dianping.util.Daemon;
import com.dianping.util.URLBase64;
import com.dianping.utils.DSLog;

import java.util.ArrayList;

/**
 * Location & user selected city.
 */
public class CityConfig {

    /**
     * A null value means not loaded yet; the getters fill it from preferences or with
     * City.DEFAULT.
     */
    private City locationCity;
    private City selectedCity;
    /**
     * Set only by updateCity, or by currentCity() from locationCity() when still null.
     */
    private City mCurrentCity;
    private Context mContext;

    /**
     * Each flag picks one file: FLAG_SELECTED_CITY uses CITY_CONFIG_FILE, and any other flag uses
     * CITY_LOCATION_FILE.
     */
    private static final String CITY_CONFIG_FILE = "MP2014DS11ITVNE04CC";
    private static final String CITY_LOCATION_FILE = "MP2014DS11FTUNE13LC";
    private static final int FLAG_SELECTED_CITY = 1;
    private static final int FLAG_LOCATION_CITY = 2;

    /**
     * addListener skips a listener already present, so each one is called once per switch.
     */
    private ArrayList<CityConfig.CitySwitchListener> mListeners = new ArrayList<CityConfig.CitySwitchListener>();

    /**
     * msg.what carries the flag, and doSave reads the field when the message is handled, so the
     * value written is the newest one at that moment.
     */
    private Handler mSaveHandler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            doSave(msg.what);
        }
    };

    public interface CitySwitchListener {
        public void onCitySwitched(City from, City to);
    }

    /**
     * add CitySwitchListener
     */
    public void addListener(CitySwitchListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    /**
     * remove CitySwitchListener
     */
    public void removeListener(CitySwitchListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    public CityConfig(Context context) {
        mContext = context;
    }

    /**
     * Same as {@link #locationCity()}.
     */
    public City city() {
        return locationCity();
    }

    /**
     * Real user current location city. Or {@link City#DEFAULT} if has no
     * location city.
     */
    public City locationCity() {
        if (locationCity == null) {
            doLoad(FLAG_LOCATION_CITY);
        }
        // Storing City.DEFAULT means an empty or failed load does not reread preferences on later
        // calls.
        if (locationCity == null) {
            locationCity = City.DEFAULT;
        }
        return locationCity;
    }

    /**
     * Set location city
     */
    public void setLocationCity(City city) {
        locationCity = city;
        // Returns before anything is written, because the write runs on the save handler's looper.
        save(FLAG_LOCATION_CITY);
    }

    /**
     * Records the city of the latest location; a null city changes nothing.
     */
    public void updateCity(com.dianping.model.City located) {
        if (located != null) {
            // Only the id and name of the located model are copied into the stored City.
            City city = new City(located.id(), located.name());
            mCurrentCity = city;
            setLocationCity(city);
        }
    }

    /**
     * User selected city, or {@link City#DEFAULT}
     */
    public City selectedCity() {
        if (selectedCity == null) {
            doLoad(FLAG_SELECTED_CITY);
        }
        if (selectedCity == null) {
            selectedCity = City.DEFAULT;
        }
        return selectedCity;
    }

    /**
     * 最新的位置缓存
     */
    public City currentCity() {
        if (mCurrentCity == null) {
            mCurrentCity = locationCity();
        }
        if (mCurrentCity == null) {
            mCurrentCity = City.DEFAULT;
        }
        return mCurrentCity;
    }

    private void doLoad(int type) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(type == FLAG_SELECTED_CITY ? CITY_CONFIG_FILE
                    : CITY_LOCATION_FILE, Context.MODE_PRIVATE);
            // A missing key gives -1, and only a positive id leads to reading the profile; a
            // stored ID of 0 loads nothing, so the getter returns City.DEFAULT.
            int id = pref.getInt("ID", -1);
            if (id > 0) {
                String profile = pref.getString("profile", null);
                if (!TextUtils.isEmpty(profile)) {
                    // The profile is the URL-safe Base64 of the archived City that doSave writes,
                    // and it is unarchived with City.DECODER.
                    byte[] realCity = URLBase64.decode(profile);
                    Unarchiver ar = new Unarchiver(realCity);
                    if (type == FLAG_SELECTED_CITY) {
                        selectedCity = ar.readObject(City.DECODER);
                    } else {
                        locationCity = ar.readObject(City.DECODER);
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the field stays null, so the caller uses City.DEFAULT.
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void doSave(int type) {
        try {
            City city = type == FLAG_LOCATION_CITY ? locationCity : selectedCity;
            if (city != null) {
                SharedPreferences pref = mContext.getSharedPreferences(type == FLAG_SELECTED_CITY ? CITY_CONFIG_FILE
                        : CITY_LOCATION_FILE, Context.MODE_PRIVATE);
                // Writes the id that doLoad checks next to the encoded profile; apply() commits
                // asynchronously.
                pref.edit().putInt("ID", city.id())
                        .putString("profile", URLBase64.encode(city.toDPObject().toByteArray())).apply();
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void save(int type) {
        mSaveHandler.sendEmptyMessage(type);
    }

    /**
     * Switch to a new city
     */
    public void switchCity(DPObject newCity) {
        // The old city is taken before the overwrite, and selectedCity() falls back to
        // City.DEFAULT, so curCity is never null.
        City curCity = selectedCity();
        try {
            // An object that is not of class City leaves the selected city unchanged.
            if (newCity.isClass("City")) {
                selectedCity = newCity.decodeToObject(City.DECODER);
            }
        } catch (ArchiveException e) {
            DSLog.e(e.getLocalizedMessage());
        }
        if (selectedCity != null) {
            save(FLAG_SELECTED_CITY);
            // Listeners are told only when the id changes; switching from id 1 to another id-1
            // city is saved but not announced.
            if (curCity.id() != selectedCity.id()) {
                notifySwitch(curCity, selectedCity);
            }
        }
    }

    /**
     * 通知切换
     */
    private void notifySwitch(final City from, final City to) {
        // Posting to the main looper runs the listeners on the main thread after switchCity has
        // returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CitySwitchListener l : mListeners) {
                    l.onCitySwitched(from, to);
                }
            }
        });
    }

    /**
     * Reset selected city and its pref
     */
    public void reset() {
        // With the field null and the file cleared, the next selectedCity() finds no ID and
        // returns City.DEFAULT; no listener is notified.
        selectedCity = null;
        SharedPreferences pref = mContext.getSharedPreferences(CITY_CONFIG_FILE, Context.MODE_PRIVATE);
        pref.edit().clear().apply();
    }

}
