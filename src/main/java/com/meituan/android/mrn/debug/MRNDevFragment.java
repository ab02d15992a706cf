/*
 * Implements a developer menu for the React Native container. Buttons open other debug screens,
 * reload the current bundle or close pages, and switches change dev settings on the current
 * ReactInstanceManager and flags held by the updater, downgrade and environment singletons. The
 * environment dialog resets bundle state: it persists the new choice, clears stored bundles,
 * re-initialises the bundle manager on the updater's looper, queues a full update and destroys
 * pooled instances. The type argument given to newInstance is read in onCreate, hides or shows the
 * current-page section and is forwarded to the load screen. onCreateView must run before the
 * environment dialog can switch anything, since it assigns the label the dialog checks.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.downgrade.MRNDownGrade;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.MRNUpdater;

import java.util.Queue;

public class MRNDevFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; the environment dialog callback does nothing but dismiss while it
     * is still null.
     */
    private TextView environmentText;
    public static final int TYPE_FULL = 0;
    public static final int TYPE_DIALOG = 1;
    /**
     * Read from the arguments in onCreate; stays 0 (TYPE_FULL) when the fragment has no arguments.
     */
    private int type;

    public MRNDevFragment() {
    }

    /**
     * Offers the names from getCheckUpdateEnvArray and applies the chosen one in a fixed order:
     * label and persisted env first, then stored bundles cleared, then re-init, update and
     * instance teardown. Any exception in the reset steps is caught and reported in an alert
     * dialog, and the list dialog is dismissed in every case.
     */
    private void changeEnvironmentDialog() {
        final String[] environments = MRNBundleEnvironment.getCheckUpdateEnvArray();
        AlertDialog environmentDialog = new AlertDialog.Builder(getActivity()).setTitle("环境切换").setCancelable(true)
                .setItems(environments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MRNDevFragment.this.environmentText != null) {
                            environmentText.setText("环境切换 (" + environments[which] + ")");
                            MRNBundleEnvironment.setCheckUpdateEnv(MRNDevFragment.this.getContext(),
                                    environments[which]);
                            try {
                                MRNStorageManager.sharedInstance().clearAllBundles();

                                // Posting to the updater's looper runs init on that looper's
                                // thread, queued behind any work already posted there, rather than
                                // on the UI thread.
                                new Handler(MRNUpdater.getShareInstance().getLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MRNBundleManager.sharedInstance().init();
                                    }
                                });
                                // updateAll is deferred until the bundle manager reports business
                                // initialisation, so it runs only after the re-init above has made
                                // progress.
                                MRNBundleManager.sharedInstance().executeWhenBusinessInitialized(new Runnable() {
                                    @Override
                                    public void run() {
                                        MRNUpdater.getShareInstance().updateAll(0L);
                                    }
                                });
                                // Runs after the bundle reset has been scheduled; every pooled
                                // instance is destructed and the pool emptied.
                                destroyAllInstance();
                            } catch (Exception e) {
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(MRNDevFragment.this
                                                .getContext());
                                builder.setMessage("环境切换出现异常，请手动杀掉进程后重试");
                                builder.setNegativeButton("知道了", null);
                                builder.show();
                            }
                        }
                        dialog.dismiss();
                    }
                }).create();
        environmentDialog.setCanceledOnTouchOutside(true);
        // Showing a dialog for a detached or finishing activity would fail, so the dialog is shown
        // only while the activity is alive.
        if (MRNDevFragment.this.getActivity() != null && !MRNDevFragment.this.getActivity().isFinishing()) {
            environmentDialog.show();
        }
    }

    /**
     * Returns early for a null or empty pool. Otherwise it destructs each non-null instance,
     * skipping null entries, then clears the queue so none of them can be handed out again.
     */
    private void destroyAllInstance() {
        Queue<MRNInstance> queue;
        queue = MRNInstancePool.getPool().getQueue();
        if (queue == null || queue.size() == 0) {
            return;
        }

        for (MRNInstance instance : queue) {
            if (instance == null) {
                continue;
            }
            instance.destruct();
        }

        MRNInstancePool.getPool().getQueue().clear();
    }

    /**
     * Returns null when the manager singleton or its current instance is missing, so every caller
     * null-checks the result before use.
     */
    private ReactInstanceManager getReactInstanceManager() {

        if ((MRNInstanceManager.getInstance() == null) ||
                (MRNInstanceManager.getInstance().getCurrentInstance() == null)) {
            return null;
        }

        return MRNInstanceManager.getInstance().getCurrentInstance().getReactInstanceManager();
    }


    /**
     * Storing type in the arguments lets onCreate read it back, including when the system
     * re-creates the fragment. For example, newInstance(TYPE_DIALOG) leads onCreate to read 1, and
     * the current-page section stays visible.
     */
    public static MRNDevFragment newInstance(int type) {
        MRNDevFragment fragment = new MRNDevFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings.canDrawOverlays exists only from API 23 (M), so the version check must come
        // before it. The toast appears when the overlay permission is still not granted.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Toast.makeText(getActivity(), "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show();
        }
        // This branch checks only resultCode, not requestCode. A non-empty "url" extra reloads the
        // current bundle's JS, when an instance exists, and closes the host activity.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("url"))) {
                ReactInstanceManager manager = getReactInstanceManager();
                if (manager != null) {
                    manager.getDevSupportManager().handleReloadJS();
                }
                getActivity().finish();
            }
        }
    }

    /**
     * Dispatches by view id. Every id tested here is wired to this listener in onCreateView, and
     * the environment label uses the same listener.
     */
    @Override
    public void onClick(View v) {
        // Dev support is enabled before handleReloadJS so the reload goes through the dev support
        // manager. The host activity is finished whether or not an instance exists.
        if (v.getId() == R.id.mrn_dev_rn) {
            ReactInstanceManager instance = getReactInstanceManager();
            Log.d("MRNDevFragment", String.valueOf(instance) + " null?");
            if (instance != null && instance.getDevSupportManager() != null) {
                instance.getDevSupportManager().setDevSupportEnabled(true);
                Log.d("MRNDevFragment", instance.getDevSupportManager()
                        .getDevSupportEnabled() + " boolean?");
                instance.getDevSupportManager().handleReloadJS();
            }
            getActivity().finish();
        } else if (v.getId() == R.id.mrn_dev_engine) {
            startActivity(new Intent(getActivity(), MRNDevEngineActivity.class));
        } else if (v.getId() == R.id.mrn_dev_bundle) {
            startActivity(new Intent(getActivity(), MRNDevBundleListActivity.class));
        } else if (v.getId() == R.id.mrn_dev_log) {
            startActivity(new Intent(getActivity(), MRNJNIErrorActivity.class));
        } else if (v.getId() == R.id.mrn_dev_scan) {
            // The fragment's type is forwarded, and the result comes back through
            // onActivityResult.
            Intent intent = new Intent(getActivity(), MRNDevLoadActivity.class);
            intent.putExtra("type", type);
            startActivityForResult(intent, 1234);
        } else if (v.getId() == R.id.mrn_change_environment) {
            changeEnvironmentDialog();
        } else if (v.getId() == R.id.mrn_dev_close) {
            // Finishes the menu's own activity, then also finishes the activity attached to the
            // current React context, when one exists.
            getActivity().finish();
            final ReactInstanceManager instance = getReactInstanceManager();
            if (instance != null) {
                try {
                    if (instance.getCurrentReactContext() != null && instance.getCurrentReactContext()
                            .getCurrentActivity() != null) {
                        instance.getCurrentReactContext().getCurrentActivity().finish();
                    }
                } catch (Exception e) {
                }
            }
        } else if (v.getId() == R.id.mrn_app_info) {
            startActivity(new Intent(getActivity(), MRNBaseInfoActivity.class));
        } else if (v.getId() == R.id.resetBundleHost) {
            startActivity(new Intent(getActivity(), MRNDevSetBundleHostActivity.class));
        } else if (v.getId() == R.id.mrn_dev_router_info) {
            startActivity(new Intent(getActivity(), MRNDevRouterActivity.class));
        } else if (v.getId() == R.id.mrn_dev_meta_info) {
            startActivity(new Intent(getActivity(), MRNDevMetaInfoActivity.class));
        } else if (v.getId() == R.id.mrn_dev_remote_bundle) {
            startActivity(new Intent(getActivity(), MRNDevUpdateConfigActivity.class));
        } else if (v.getId() == R.id.mrn_dev_download_bundle_prod) {
            Intent intent = new Intent(getActivity(), MRNDevListBundleActivity.class);
            intent.putExtra(MRNDevListBundleActivity.INTENT_PRODUCTION_ENV, true);
            startActivity(intent);
        } else if (v.getId() == R.id.mrn_dev_download_bundle_test) {
            Intent intent = new Intent(getActivity(), MRNDevListBundleActivity.class);
            intent.putExtra(MRNDevListBundleActivity.INTENT_PRODUCTION_ENV, false);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, type keeps its default of TYPE_FULL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.mrn_common_dev, null);

        // In full mode the current-page tip and operation section are hidden; dialog mode leaves
        // them visible.
        if (type == TYPE_FULL) {
            view.findViewById(R.id.current_operation_tips).setVisibility(View.GONE);
            view.findViewById(R.id.mrn_current_page_operation).setVisibility(View.GONE);
        }

        SwitchCompat mDebugSwitch = (SwitchCompat) view.findViewById(R.id.mrn_remoteJS_debug);
        SwitchCompat mPerfSwitch = (SwitchCompat) view.findViewById(R.id.mrn_perf_monitor_debug);
        SwitchCompat mInspectSwitch = (SwitchCompat) view.findViewById(R.id.mrn_inspect_debug);
        SwitchCompat mCheckupdateSwitch = (SwitchCompat) view.findViewById(R.id.mrn_checkupdate_rightnow);
        SwitchCompat mDowngradeSwitch = (SwitchCompat) view.findViewById(R.id.mrn_downgrade_debug);
        SwitchCompat mDebugKitSwitch = (SwitchCompat) view.findViewById(R.id.mrn_debug_kit);

        // All six switches share the same track and thumb selectors.
        mDebugSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mDebugSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);
        mPerfSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mPerfSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);
        mInspectSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mInspectSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);
        mCheckupdateSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mCheckupdateSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);
        mDowngradeSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mDowngradeSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);
        mDebugKitSwitch.setTrackResource(R.drawable.mrn_dev_switch_track_selector);
        mDebugKitSwitch.setThumbResource(R.drawable.mrn_dev_switch_thumb_selector);

        environmentText = (TextView) view.findViewById(R.id.mrn_change_environment);
        // Shows the environment currently stored; the dialog rewrites this label after a new
        // choice.
        environmentText.setText("环境切换 (" + MRNBundleEnvironment.getCurrentMrnEnvironment(getContext()) + ")");
        environmentText.setOnClickListener(this);

        view.findViewById(R.id.mrn_dev_rn).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_engine).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_bundle).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_log).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_scan).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_close).setOnClickListener(this);
        view.findViewById(R.id.mrn_app_info).setOnClickListener(this);
        view.findViewById(R.id.resetBundleHost).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_router_info).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_meta_info).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_remote_bundle).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_download_bundle_prod).setOnClickListener(this);
        view.findViewById(R.id.mrn_dev_download_bundle_test).setOnClickListener(this);

        // Listeners are attached before the initial setChecked calls below, and CompoundButton
        // fires its listener only when the state actually changes. For example, if remote
        // debugging is already on, setChecked(true) fires this listener, which enables dev support
        // but finds the setting equal to isChecked and skips the reload.
        mDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReactInstanceManager instance = getReactInstanceManager();
                Log.d("MRNDevFragment", String.valueOf(instance) + " null?");
                if (instance != null && instance.getDevSupportManager() != null) {
                    instance.getDevSupportManager().setDevSupportEnabled(true);
                    DeveloperSettings settings = instance.getDevSupportManager().getDevSettings();
                    // Reload only on a real change, because switching remote JS debugging takes
                    // effect through a JS reload.
                    if (settings != null && settings.isRemoteJSDebugEnabled() != isChecked) {
                        settings.setRemoteJSDebugEnabled(isChecked);
                        instance.getDevSupportManager().handleReloadJS();
                    }
                }
            }
        });

        mPerfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReactInstanceManager instance = getReactInstanceManager();
                if (instance != null && instance.getDevSupportManager() != null) {
                    instance.getDevSupportManager().setDevSupportEnabled(true);
                    DeveloperSettings settings = instance.getDevSupportManager().getDevSettings();
                    // FPS debugging can only be set on DevInternalSettings; any other
                    // DeveloperSettings implementation leaves the toggle without effect.
                    if (settings instanceof DevInternalSettings) {
                        ((DevInternalSettings) settings).setFpsDebugEnabled(isChecked);
                    }
                }
            }
        });

        mInspectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReactInstanceManager instance = getReactInstanceManager();
                if (instance != null && instance.getDevSupportManager() != null) {
                    instance.getDevSupportManager().setDevSupportEnabled(true);
                    DeveloperSettings settings = instance.getDevSupportManager().getDevSettings();
                    ReactContext context = instance.getCurrentReactContext();
                    // Changes only when the stored value differs. The "toggleElementInspector"
                    // event is emitted to JS only while the context has an active catalyst
                    // instance; otherwise only the setting is stored.
                    if (settings instanceof DevInternalSettings && settings.isElementInspectorEnabled() != isChecked) {
                        ((DevInternalSettings) settings).setElementInspectorEnabled(isChecked);
                        if (context != null && context.hasActiveCatalystInstance()) {
                            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("toggleElementInspector", null);
                        }
                    }
                }
            }
        });

        // This switch and the next two write straight to singletons and need no React instance.
        mCheckupdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MRNUpdater.getShareInstance().setCheckUpdateRightNow(isChecked);
            }
        });

        mDowngradeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MRNDownGrade.getShareInstance().setDownGradeOnDebugEnv(isChecked);
            }
        });

        mDebugKitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Environments.setDebugkitEnable(MRNDevFragment.this.getActivity(), isChecked);
            }
        });

        // 做一下初始化
        ReactInstanceManager instance = getReactInstanceManager();
        // The three dev-setting switches are initialised only when settings are reachable;
        // otherwise they stay unchecked until toggled.
        if (instance != null && instance.getDevSupportManager() != null &&
                instance.getDevSupportManager().getDevSettings() != null) {
            mDebugSwitch.setChecked(instance.getDevSupportManager().getDevSettings().isRemoteJSDebugEnabled());
            mPerfSwitch.setChecked(instance.getDevSupportManager().getDevSettings().isFpsDebugEnabled());
            mInspectSwitch.setChecked(instance.getDevSupportManager()
                    .getDevSettings().isElementInspectorEnabled());
        }
        // These switches always reflect the singletons' current flags. Setting them here can fire
        // their listeners, but those only write back the same value.
        mCheckupdateSwitch.setChecked(MRNUpdater.getShareInstance().shouldCheckUpdateRightNow());
        mDowngradeSwitch.setChecked(MRNDownGrade.getShareInstance().isDownGradeOnDebugEnv());
        mDebugKitSwitch.setChecked(Environments.isDebugkitEnable(getActivity()));

        return view;
    }
}
