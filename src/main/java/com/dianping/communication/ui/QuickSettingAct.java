/*
 * Lets the user list, add, edit and delete quick replies through ParrotApi. Loading fills two
 * parallel lists, the display names shown by the ListView adapter and the reply objects holding
 * ids, and every successful add, edit or delete reloads them. A long press records the row in
 * index and opens an edit/delete dialog; adding and editing go through AddQuickFragment, which
 * calls back doClickAdd or doClickEdit, and those callbacks reuse index and dismiss the dialog by
 * its tag.
 */
package com.dianping.communication.ui;

import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dianping.communication.utils.ToastUtils;
import com.dianping.dppos.R;
import com.dianping.models.QuickReplyDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.dianping.parrot.parrotlib.ParrotClient;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;

import java.util.ArrayList;
import java.util.List;

public class QuickSettingAct extends FragmentActivity implements
        AddQuickFragment.QuickAddListener {

    ListView listView;
    ArrayAdapter adapter;

    ParrotApi data;
    /**
     * Holds the same positions as quickReplyDoList; the adapter reads this list directly.
     */
    List<String> list = new ArrayList<String>();
    List<QuickReplyDo> quickReplyDoList = new ArrayList<QuickReplyDo>();
    AlertDialog dialog;
    /**
     * Position of the last long-pressed row, read later by delete, edit and doClickEdit; only a
     * long press sets it.
     */
    int index = 0;

    static {
        com.meituan.android.paladin.b.a("506c0dd90360dc416b20c1a63b95d04d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before getQuickList runs at the end of onCreate.
        data = new ParrotClient();
        setContentView(com.meituan.android.paladin.b.a(R.layout.parrot_add_qick));
        listView = (ListView) findViewById(R.id.quickList);
        findViewById(R.id.quickAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddQuickFragment addQuickFragment = new AddQuickFragment();
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                addQuickFragment.show(ft, "addQuick");
            }
        });
        findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built before the long-press listener is attached, since that listener skips showing when
        // dialog is null.
        createListDialog();

        // The adapter wraps list itself, so clearing and refilling list and then calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new ArrayAdapter<String>(this,
                com.meituan.android.paladin.b.a(R.layout.item_quick_text), list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    index = position;
                    dialog.show();
                }
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
        getQuickList();
    }

    private void getQuickList() {
        // setEnabled(true, ...) is the call that loads the list here; its result is cast to
        // QuickReplyListDo, so any other result type would throw ClassCastException.
        data.setEnabled(true, new BusinessCardCallback() {
            @Override
            public void onReceive(Object object) {
                onQuickListReceived((QuickReplyListDo) object);
            }

            public void onQuickListReceived(QuickReplyListDo quickDo) {
                // A null result leaves the current rows in place. Any other result, empty included
                // (an empty list comes as a null array), replaces both lists, which are cleared
                // together so positions stay aligned.
                if (quickDo != null) {
                    list.clear();
                    quickReplyDoList.clear();
                    for (QuickReplyDo quickReplyDo : quickDo.quickReplyDoList != null ? quickDo.quickReplyDoList : new QuickReplyDo[0]) {
                        quickReplyDoList.add(quickReplyDo);
                        list.add(quickReplyDo.quickReplyName);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onReceiveError(String error) {
            }
        });
    }

    private void createListDialog() {
        // The item order sets which: 0 "编辑" (edit) calls doEditQuick, 1 "删除" (delete) calls
        // doDeleteQuick.
        String[] items = {"编辑", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        doEditQuick();
                        break;
                    case 1:
                        doDeleteQuick();
                        break;
                }
            }
        });
        dialog = builder.create();
    }

    private void doDeleteQuick() {
        // Deletes by the quickReplyId of the row at index; the guard skips an empty list or a null
        // entry.
        if (quickReplyDoList != null && quickReplyDoList.size() > 0
                && quickReplyDoList.get(index) != null) {
            QuickReplyDo temp = quickReplyDoList.get(index);
            data.deleteQuickReply(temp.quickReplyId,
                    new BusinessCardCallback() {
                        @Override
                        public void onReceive(Object object) {
                            onOperateResult((QuickReplyOperateResultDo) object);
                        }

                        public void onOperateResult(
                                QuickReplyOperateResultDo result) {
                            // The returned result is not inspected; any reply triggers a reload.
                            getQuickList();
                        }

                        @Override
                        public void onReceiveError(String error) {
                        }
                    });
        }
    }

    private void doEditQuick() {
        // This local Bundle shadows the data field. The title and the current reply name go in as
        // arguments, and the "editQuick" tag lets doClickEdit find and dismiss this dialog later.
        Bundle data = new Bundle();
        data.putString("title", "编辑快捷回复");
        data.putString("content", list.get(index));
        AddQuickFragment addQuickFragment = new AddQuickFragment();
        addQuickFragment.setArguments(data);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        addQuickFragment.show(ft, "editQuick");
    }

    @Override
    public void doClickAdd(String content) {
        // requestUnreadByKey is the call this class uses to add a reply with the entered content.
        data.requestUnreadByKey(content,
                new BusinessCardCallback() {
                    @Override
                    public void onReceive(Object object) {
                        onOperateResult((QuickReplyOperateResultDo) object);
                    }

                    public void onOperateResult(
                            QuickReplyOperateResultDo result) {
                        // On success the list reloads and the add dialog, found by its "addQuick"
                        // tag, is dismissed; the result itself is not read.
                        getQuickList();
                        DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                                .findFragmentByTag("addQuick");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onReceiveError(String error) {
                        // On failure the add dialog is not dismissed and "添加失败" (add failed) is
                        // shown.
                        ToastUtils.showToast(QuickSettingAct.this, "添加失败");
                    }
                });
    }

    @Override
    public void doClickEdit(String content) {
        // Edits the row chosen by the long press that opened the edit dialog, sending its
        // quickReplyId with the new content.
        if (quickReplyDoList != null && quickReplyDoList.size() > 0
                && quickReplyDoList.get(index) != null) {
            QuickReplyDo temp = quickReplyDoList.get(index);
            data.requestNamedDetail(temp.quickReplyId, content,
                    new BusinessCardCallback() {
                        @Override
                        public void onReceive(Object object) {
                            onOperateResult((QuickReplyOperateResultDo) object);
                        }

                        public void onOperateResult(
                                QuickReplyOperateResultDo result) {
                            // Same flow as adding: reload, then dismiss the dialog tagged
                            // "editQuick".
                            getQuickList();
                            DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                                    .findFragmentByTag("editQuick");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onReceiveError(String error) {
                            // On failure the edit dialog is not dismissed and an edit-failed toast
                            // is shown.
                            ToastUtils.showToast(QuickSettingAct.this, "编辑失败");
                        }
                    });
        }

    }

}
