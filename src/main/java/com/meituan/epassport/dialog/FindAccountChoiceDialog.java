/*
 * Shows a two-item chooser for account recovery. showDialog removes any fragment already tagged
 * "dialogFragment" and shows a new instance in the same transaction, and onCreateDialog lists the
 * two strings in a ListView. Picking the first item calls forgetAccount and the second
 * forgetAccAndPwd, first on EPassportSDK and then on the registered UI callback when one is set.
 * Every pick then dismisses the dialog.
 */
package com.meituan.epassport.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.StringUtils;

import java.util.Arrays;

public class FindAccountChoiceDialog extends BaseDialogFragment {

    static {
        PaladinResources.register("6c885a584bcdaa679369159743ab3533");
    }

    /**
     * Order matters: indexes 0 and 1 here are the positions checked in onItemClick. The strings
     * are resolved when each instance is created.
     */
    private String[] choiceList =
            {StringUtils.getString(R.string.epassport_forget_password), StringUtils.getString(R.string.epassport_forget_acc_pw)};

    /**
     * 展示弹窗
     *
     * @param fragmentManager fragment管理器
     */
    public static void showDialog(FragmentManager fragmentManager) {
        // The removal and the show share one transaction, which show commits, so only the new
        // dialog remains under this tag.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("dialogFragment");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        FindAccountChoiceDialog.newInstance("dialogFragment").show(fragmentTransaction, "dialogFragment");
    }

    public static FindAccountChoiceDialog newInstance(String arg) {
        FindAccountChoiceDialog f = new FindAccountChoiceDialog();
        Bundle args = new Bundle();
        args.putString("message", arg);
        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog builder attaches it through setView.
        final View content = inflater.inflate(PaladinResources.resolve(R.layout.epassport_find_account_choice_dialog), null);
        final ListView listView = (ListView) content.findViewById(R.id.biz_find_account_listview);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                PaladinResources.resolve(R.layout.epassport_find_account_item), Arrays.asList(choiceList));
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In each branch the SDK runs first, and then the plugin callback, which is
                // skipped when no UI callback is registered.
                if (position == 0) {
                    EPassportSDK.getInstance().forgetAccount(getActivity());
                    if (PluginRegistry.getInstance().getUiCallback() != null) {
                        PluginRegistry.getInstance().getUiCallback().onForgetAccount(getActivity());
                    }
                }
                if (position == 1) {
                    EPassportSDK.getInstance().forgetAccAndPwd(getActivity());
                    if (PluginRegistry.getInstance().getUiCallback() != null) {
                        PluginRegistry.getInstance().getUiCallback().onForgetAccAndPwd(getActivity());
                    }
                }
                // dismissAllowingStateLoss tolerates a click that arrives after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
    }
}
