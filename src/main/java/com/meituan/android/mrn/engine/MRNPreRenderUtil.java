package com.meituan.android.mrn.engine;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNErrorType;

import java.util.ArrayList;
import java.util.List;

/** Loading a bundle's JS ahead of its page. */
public class MRNPreRenderUtil {

    /** Hears whether a bundle was loaded ahead. */
    public interface IMRNPreLoadCallback {
        void onPreLoadSuccess();

        void onPreLoadError(MRNErrorType errorType);
    }

    /**
     * The React packages the bundle's page registers when loaded ahead: the launcher's base
     * packages (once MRN is started), then the given ones.
     */
    public static List<ReactPackage> getRegisterPackages(String bundleName, List<ReactPackage> packages) {
        List<ReactPackage> registered = new ArrayList<>();
        if (MRNLauncher.isCreateInit()) {
            registered.addAll(MRNLauncher.createInstance(AppContextGetter.getContext()).getBasePackages());
        }
        if (packages != null) {
            registered.addAll(packages);
        }
        return registered;
    }
}
