/*
 * Hosts a playground fragment in the android.R.id.primary container and adds three title bar
 * items: Setting, Add and Refresh. Setting opens a dialog that either puts a setting fragment over
 * the hidden playground on the back stack or clears stored settings. Refresh swaps in a new
 * playground. A back-stack listener shows or hides the title bar items to fit whichever fragment
 * it takes to be on top. Subclasses supply the playground through createPlayground, which
 * getFragment calls lazily.
 */
package com.dianping.shield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.picassomodule.playground.PMModuleListFragment;
import com.dianping.shield.dynamic.playground.DMPlaygroundFragment;
import com.dianping.shield.dynamic.playground.DMPlaygroundSettingFragment;
import com.meituan.android.paladin.b;

import java.util.List;

public abstract class BasePlaygroundActivity extends ShieldActivity implements DMPlaygroundSettingFragment.PicassoListLauncher {

    /**
     * Created once by getFragment and replaced only by Refresh; the click handlers and the
     * back-stack listener use it without a null check.
     */
    protected DMPlaygroundFragment playgroundFragment;
    /**
     * Set by changeModules; the Add button calls into it and is visible only while a setting
     * fragment is on top.
     */
    private DMPlaygroundSettingFragment settingFragment;
    private PMModuleListFragment mModuleListFragment;
    /**
     * Assigned after the back-stack listener is registered, which is fine because the listener
     * reads them only when the back stack later changes.
     */
    protected View viewAdd, viewRefresh, viewSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView refresh = (ImageView) LayoutInflater.from(this).inflate(b.a(R.layout.playground_icon), null);
        refresh.setImageResource(b.a(R.drawable.picasso_module_playground_refresh));
        ImageView setting = (ImageView) LayoutInflater.from(this).inflate(b.a(R.layout.playground_icon), null);
        setting.setImageResource(b.a(R.drawable.picasso_module_playground_setting));

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Shows the title bar items that fit the fragment on top
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                if (fragmentList != null && fragmentList.size() > 0) {
                    // The last entry of getFragments is taken as the fragment on top. For example,
                    // after changeModules the list ends with the setting fragment, so Add is shown
                    // and Refresh and Setting are hidden.
                    Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
                    if (lastFragment instanceof DMPlaygroundFragment) {
                        viewAdd.setVisibility(View.GONE);
                        viewRefresh.setVisibility(View.VISIBLE);
                        viewSetting.setVisibility(View.VISIBLE);
                        // Runs each time the back stack returns to the playground, so it is reset
                        // after leaving the setting or module list screens.
                        playgroundFragment.reset();
                    } else if (lastFragment instanceof DMPlaygroundSettingFragment) {
                        viewAdd.setVisibility(View.VISIBLE);
                        viewRefresh.setVisibility(View.GONE);
                        viewSetting.setVisibility(View.GONE);
                        ((DMPlaygroundSettingFragment) lastFragment).updateInfo();
                    } else if (lastFragment instanceof PMModuleListFragment) {
                        viewAdd.setVisibility(View.GONE);
                        viewRefresh.setVisibility(View.GONE);
                        viewSetting.setVisibility(View.GONE);
                    }
                }
            }
        });

        viewSetting = getTitleBar().addRightViewItem(setting, "Setting", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog indexes map as follows: 0 opens the setting fragment with type 2, 1 opens
                // it with type 1, and 2 clears settings.
                String[] items = new String[]{"Modules", "WhiteBoard", "Reset"};
                new AlertDialog.Builder(BasePlaygroundActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    changeModules(2);
                                } else if (which == 1) {
                                    changeModules(1);
                                } else if (which == 2) {
                                    reset();
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();
            }
        });
        viewAdd = getTitleBar().addRightViewItem("Add", "Add", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingFragment.addNewItem();
            }
        });
        viewRefresh = getTitleBar().addRightViewItem(refresh, "Refresh", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the current playground, then puts a newly created one in the same
                // container under the tag "fragment". commitAllowingStateLoss lets this commit
                // even after the activity state has been saved.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(playgroundFragment);
                playgroundFragment = createPlayground();
                transaction.replace(android.R.id.primary, playgroundFragment, "fragment").commitAllowingStateLoss();
            }
        });
        // Add starts hidden because the playground is shown first, and Add only applies to the
        // setting fragment.
        viewAdd.setVisibility(View.GONE);
    }

    @Override
    protected DMPlaygroundFragment getFragment() {
        // A playground is created only once and reused until Refresh replaces the field.
        if (playgroundFragment == null) {
            playgroundFragment = createPlayground();
        }
        return playgroundFragment;
    }

    protected abstract DMPlaygroundFragment createPlayground();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calling getFragment here creates the playground if none exists yet, so the result always
        // reaches a playground fragment.
        if (getFragment() != null) {
            getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void gotoPicassoList() {
        mModuleListFragment = PMModuleListFragment.newInstance();
        // The playground is hidden rather than replaced, so it keeps its state. The back-stack
        // entry lets Back pop to it and fires the listener.
        getSupportFragmentManager().beginTransaction().hide(playgroundFragment).add(android.R.id.primary, mModuleListFragment, "ModuleListFragment").addToBackStack(null).commit();
    }

    private void reset() {
        // Clears every key in this preferences file before resetting the playground.
        getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE).edit().clear().apply();
        playgroundFragment.reset();
    }

    private void changeModules(int type) {
        settingFragment = DMPlaygroundSettingFragment.newInstance(type);
        getSupportFragmentManager().beginTransaction().hide(playgroundFragment).add(android.R.id.primary, settingFragment, "SettingFragment").addToBackStack(null).commit();
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back pops any fragment pushed by changeModules or gotoPicassoList first; the activity
        // handles Back itself only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
