/*
 * Runs one log collection session as a singleton driven by activity lifecycle events. start()
 * records the activity, a weak Application reference and the configs. onStart creates a
 * timestamped directory, builds the collectors into it, requests their permissions, starts them
 * and shows a floating upload button. Pause and resume are passed on to every collector. onStop
 * stops each collector, unpacks zip outputs, archives the directory into one zip for getZipFile
 * and removes the button.
 */
package com.meituan.android.mrn.logCollector;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.mrn.utils.FloatViewManager;
import com.meituan.android.mrn.utils.ZipUtil;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LogCollectorManager extends BaseActivityLifecycleWorker {
    static {
        PaladinResources.record("8a2500ab4019c6f887296f42170e7602");
    }

    public static final LogCollectorManager INSTANCE = new LogCollectorManager();
    /**
     * Prefix inside the mrn_default storage area, used for both the per-session directories and
     * the final archives.
     */
    private final String LOG_DIRECTION = "logs/";
    private WeakReference<Application> mApplicationWeakReference;
    private List<ILogCollector<File>> mCollectors;
    private FloatViewManager.FloatViewConfig mFloatViewConfig;
    private File mLogDir;
    private File mZipFile;
    private Map<String, Map<String, Object>> mCollectorConfigs;
    /**
     * Stays -1 until onStart stamps it. It names the session directory and forms the middle part
     * of the zip name.
     */
    private long mStartTime = -1;

    private LogCollectorManager() {
        mLogDir = null;
        mZipFile = null;
        mCollectors = null;
    }

    @Override
    protected boolean needMonitorActivityLifecycle() {
        return true;
    }

    public void start(Activity context) {
        start(context, null);
    }

    public synchronized void start(Activity activity, Map<String, Map<String, Object>> configs) {
        // A second start while running, or one without an activity, is ignored, and any configs
        // passed with it are dropped.
        if (isStarted() || activity == null) {
            return;
        }

        setCurrentActivity(activity);
        // Later storage and float view calls read the Application through this reference, so it is
        // set before super.start().
        mApplicationWeakReference = new WeakReference<>(activity.getApplication());
        mCollectorConfigs = configs;

        super.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mStartTime = System.currentTimeMillis();
        showUploadFloatView();


        // Named by start time, so a session started at 5000 ms writes into logs/5000. The
        // directory must exist before the collectors are built, because each one gets a file
        // inside it.
        mLogDir = CIPStorageCenter.requestFile(mApplicationWeakReference.get(),
                "mrn_default", LOG_DIRECTION + mStartTime, StorageType.DEFAULT);
        mLogDir.mkdirs();

        mCollectors = LogCollectorConfigManager.getLogCollectors(mApplicationWeakReference.get(), mLogDir,
                mCollectorConfigs);
        // Permissions come from the freshly built collectors, so this runs after getLogCollectors
        // and before any collector starts.
        checkPermissions();

        for (ILogCollector<File> collector : mCollectors) {
            collector.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        for (ILogCollector<File> collector : mCollectors) {
            collector.stop();
            // Stopping first lets the collector finish writing before its file is examined.
            handleLogFile(collector.getLog());
        }

        mZipFile = zipLogDir();
        // The raw directory is deleted only when an archive was produced. If zipping failed,
        // mZipFile is null and the logs stay on disk.
        if(mZipFile != null && mZipFile.exists()) {
           FileUtil.deleteDirectory(mLogDir);
        }
        removeUploadFloatView();

        mLogDir = null;
    }

    /**
     * Zip outputs such as compiler-logs.zip are unpacked into the session directory and then
     * removed, so the final archive holds their contents as plain entries rather than a nested
     * zip. Any other file is left in place.
     */
    private void handleLogFile(File logFile) {
        if(logFile == null || !logFile.exists()) {
            return;
        }
        if(logFile.isFile() && logFile.getName().endsWith(".zip")) {
            ZipUtil.unzip(logFile, mLogDir);
            logFile.delete();
        }
    }

    public File getZipFile() {
        return mZipFile;
    }

    private File zipLogDir() {
        final String fileName;
        // Uses the app's device id and falls back to product and model when it is empty. For
        // example, id abc, start 5000 and stop 9000 give abc-5000-9000.zip.
        String deviceId = AppProvider.instance().getUUID();
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = Build.PRODUCT + "_" + Build.MODEL;
        }
        fileName = String.format("%s-%s-%s.zip", deviceId, mStartTime, System.currentTimeMillis());
        File zipFile = CIPStorageCenter.requestFile(mApplicationWeakReference.get(),
                "mrn_default", LOG_DIRECTION + fileName, StorageType.DEFAULT);
        // The archive is placed in logs/ next to the session directories, outside the directory
        // being zipped.
        zipFile.getParentFile().mkdirs();
        if(!ZipUtil.zip(mLogDir, zipFile)) {
            return null;
        }

        return zipFile;
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (ILogCollector<File> collector : mCollectors) {
            collector.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (ILogCollector<File> collector : mCollectors) {
            collector.resume();
        }
    }

    /**
     * Reads the weak reference, so it needs start() to have run and returns null if the referent
     * was cleared.
     */
    @Override
    protected Application getApplication() {
        return mApplicationWeakReference.get();
    }

    private void showUploadFloatView() {
        FloatViewManager.getInstance().register(getApplication());
        final FloatViewManager.BehaviorConfig behaviorConfig = new FloatViewManager.BehaviorConfig();
        behaviorConfig.draggable = true;
        behaviorConfig.x = 100;
        behaviorConfig.y = 100;
        // The creator receives the activity the button is shown in, and a tap opens the
        // LogCollectionPage debug page there.
        mFloatViewConfig = new FloatViewManager.FloatViewConfig(behaviorConfig, new FloatViewManager.IViewCreator() {
            @Override
            public View onCreateView(final Activity activity) {
                Button button = new Button(activity);
                button.setText("上传日志");
                button.setTextColor(Color.GREEN);
                button.setBackgroundColor(Color.GRAY);
                button.getBackground().setAlpha(100);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MRNDebugUtils.startDebugPage(activity, "LogCollectionPage", null);
                    }
                });
                return button;
            }
        });

        FloatViewManager.getInstance().addConfig(mFloatViewConfig, getCurrentActivity());
    }


    private void removeUploadFloatView() {
        // Removal passes the same config object that showUploadFloatView added, together with the
        // current activity.
        FloatViewManager.getInstance().removeConfig(mFloatViewConfig, getCurrentActivity());
    }

    private void checkPermissions() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A set, so a permission needed by several collectors is checked and requested only once.
        Set<String> permissions = new HashSet<>();
        for (ILogCollector<File> collector : mCollectors) {
            if (collector instanceof IRequsetPermission) {
                String[] needRequestPermissions = ((IRequsetPermission) collector).getPermissions();
                if (needRequestPermissions != null) {
                    permissions.addAll(Arrays.asList(needRequestPermissions));
                }
            }
        }

        if (permissions.size() <= 0) {
            return;
        }


        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(permission);
            }
        }

        if (needRequestPermissions.size() > 0) {
            // Only permissions not yet granted are requested, in one batch with request code 1.
            ActivityCompat.requestPermissions(activity, needRequestPermissions.toArray(
                    new String[needRequestPermissions.size()]), 1);
        }
    }
}
