package com.dianping.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.IOException;

/**
 * The test host's application: Robolectric creates it in place of the manifest's ChannelApplication
 * (its "Test" prefix rule) and gives the app what an installed app's process has: a native library
 * folder (Robolectric's app info names none), with SoLoader set up on this app's folders. The host
 * runs every test's app in one process, where SoLoader, once set up, would keep an earlier test's
 * folders (gone by now) and React's host would not set it up again.
 */
public class TestChannelApplication extends ChannelApplication {
    @Override
    protected void attachBaseContext(Context base) {
        ApplicationInfo info = base.getApplicationInfo();
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        SoLoader.deinitForTest();
        try {
            SoLoader.init(base, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }
}
