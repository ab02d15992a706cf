/*
 * Debug detail screen for one cached Picasso JS file or group, chosen by the name and type extras
 * from the cache list. onCreate wires the update button and calls showJS or showGroup, which fill
 * the text view from PicassoCache and bind the delete button. Update asks PicassoClient to fetch
 * the item again on an io thread, then posts the result back through the button's view to show a
 * toast and redraw the details. Delete removes the entry from the cache, broadcasts delete_js so
 * the list can drop the name, and closes this screen.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoRequestParameter;

import java.util.Arrays;

public class DebugPicassoJSDetailActivity extends Activity {

    private TextView textView;

    private Button deleteButton;

    private Button updateButton;

    static {
        com.meituan.android.paladin.b.a("e14a6193a94840b6e5efa074a518e567");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.picasso_cache_debug_js_info));
        // The list screen sets type to file or group.
        String type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");
        // Without a type nothing is looked up and no button gets a listener, so the screen shows
        // the bare layout.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        textView = (TextView) findViewById(R.id.picassocache_js_info_tv);
        deleteButton = (Button) findViewById(R.id.picassocache_delete);
        updateButton = (Button) findViewById(R.id.picassocache_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PicassoRequestParameter requestParam = new PicassoRequestParameter();
                // A file is requested through jsList with a single entry, and a group through
                // groupName.
                if (TextUtils.equals(type, "file")) {
                    requestParam.jsList = Arrays.asList(name);
                } else if (TextUtils.equals(type, "group")) {
                    requestParam.groupName = name;
                }
                // The request runs on an io scheduler, so both callbacks may arrive off the main
                // thread.
                PicassoClient.getInstance().requestJs(Arrays.asList(requestParam), false).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(
                        new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                handleUpdateSuccess((PicassoCdnDo) o);
                            }

                            public void handleUpdateSuccess(PicassoCdnDo picassoCdnsDo) {
                                // view.post moves the toast and the redraw onto the main thread,
                                // where views must be touched.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(view.getContext(), "更新成功", Toast.LENGTH_LONG).show();
                                        // Re-reads the cache for the same name and type.
                                        if (TextUtils.equals(type, "file")) {
                                            showJS(name);
                                        } else if (TextUtils.equals(type, "group")) {
                                            showGroup(name);
                                        }
                                    }
                                });
                            }
                        },
                        new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                handleUpdateFailure((Throwable) o);
                            }

                            public void handleUpdateFailure(Throwable throwable) {
                                // On failure only a toast is shown, and the displayed details stay
                                // as they were.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(view.getContext(), "更新失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }
        });
        if (TextUtils.equals(type, "file")) {
            showJS(name);
        } else if (TextUtils.equals(type, "group")) {
            showGroup(name);
        }
    }

    /**
     * Shows the name, version, preload or normal type and path for one JS entry; when no entry is
     * cached it says so and hides the delete button.
     */
    private void showJS(final String name) {
        StringBuilder content = new StringBuilder();
        content.append("name: ").append(name).append("\n\n");
        final PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(name);
        if (entry == null) {
            content.append("不存在该js的缓存");
            deleteButton.setVisibility(View.GONE);
        } else {
            content.append("versioin: ").append(entry.version).append("\n\n");
            content.append("type: ").append(entry.valid ? "preload" : "normal").append("\n\n");
            content.append("content:\n").append(entry.path);
            deleteButton.setVisibility(View.VISIBLE);
            // The listener captures this entry, so a later showJS call replaces it with one bound
            // to the re-read entry.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the version that was read when the details were drawn, along with the
                    // name.
                    PicassoCache.INSTANCE.deleteJsFileIfMatch(entry.name, entry.version);
                    Intent intent = new Intent();
                    // The list's receiver treats type js as the JS section and any other value as
                    // the Group section, so sending js here rather than file is what routes the
                    // name there.
                    intent.setAction("delete_js");
                    intent.putExtra("name", entry.name);
                    intent.putExtra("type", "js");
                    sendBroadcast(intent);
                    Context context = view.getContext();
                    // When the view's context is an Activity, finishing it closes this screen
                    // after the delete.
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
            });
        }
        textView.setText(content.toString());
    }

    /**
     * Lists the file names PicassoCache returns for the group; a null array means no cached group
     * and hides the delete button.
     */
    private void showGroup(final String groupName) {
        StringBuilder content = new StringBuilder();
        content.append("Group Name:").append(groupName).append("\n");
        String[] names = PicassoCache.INSTANCE.getGroupNames(groupName);
        if (names == null) {
            content.append("不存在该group的缓存");
            deleteButton.setVisibility(View.GONE);
        } else {
            content.append("Files:").append(Arrays.toString(names));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the whole group, then sends type group so the list's receiver edits
                    // its Group section.
                    PicassoCache.INSTANCE.removeGroup(groupName);
                    Intent intent = new Intent();
                    intent.setAction("delete_js");
                    intent.putExtra("name", groupName);
                    intent.putExtra("type", "group");
                    sendBroadcast(intent);
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
            });
        }
        textView.setText(content.toString());
    }
}
