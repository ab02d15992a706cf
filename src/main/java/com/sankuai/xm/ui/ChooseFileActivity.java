/*
 * Lets the user pick a file from external storage and returns its path to the caller. onCreate
 * lists the storage root through filterFile, which keeps plain files, and keeps a directory only
 * when filterChildFile's recursive search finds at least one plain file under it. initView gives
 * that list to ChooseFileAdapter. Tapping a directory row runs filterFile on that directory and
 * refreshes the same adapter. Tapping a file row puts its path under the "path" extra of the
 * launching intent, sets RESULT_OK and finishes. mPaths is the list all three steps share.
 */
package com.sankuai.xm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xm.ui.adapter.ChooseFileAdapter;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

import java.io.File;
import java.util.ArrayList;

public class ChooseFileActivity extends BaseActivity {
    /**
     * Current listing of full child paths. Each navigation replaces it rather than adding to it,
     * and it stays null when the storage root is not a directory.
     */
    private ArrayList<String> mPaths;
    private ListView mListFile;
    private ChooseFileAdapter mAdapter;
    private LeftBackRightImageTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new LeftBackRightImageTitleBar(this);
        titleBar.onRreActivityLayout();
        setContentView(R.layout.chat_view_choose_file);
        titleBar.onPostActivityLayout();
        titleBar.setTitle("选择文件");
        // Storage must be mounted before its directory is listed; otherwise a toast is shown and
        // the activity finishes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path);
            if (file == null || !file.exists()) {
                Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (file.isDirectory()) {
                    // file.list() yields bare names, so the absolute root is passed along for
                    // filterFile to build full paths.
                    mPaths = filterFile(file.list(), file.getAbsolutePath());
                }
            }
        } else {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            finish();
        }
        initView();
    }

    /**
     * Builds each full path as rootPath + separator + name, so "/sdcard" and "DCIM" give
     * "/sdcard/DCIM". A null listing, which File.list returns when a directory cannot be read,
     * gives an empty list. The result is also stored in mPaths.
     */
    private ArrayList<String> filterFile(String[] childFilePaths, String rootPath) {
        mPaths = new ArrayList<>();
        if (childFilePaths != null) {
            for (String path : childFilePaths) {
                File file = new File(rootPath + File.separator + path);
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        // Empty directories, and ones holding only empty subdirectories, are left
                        // out, so the user never opens a directory with nothing to pick.
                        boolean isExistFile = filterChildFile(file);
                        if (isExistFile) {
                            mPaths.add(rootPath + File.separator + path);
                        }
                    } else {
                        mPaths.add(rootPath + File.separator + path);
                    }
                }
            }
        }
        return mPaths;
    }

    /**
     * Searches depth-first for a plain file under dir and returns false on a null listing. A file
     * gives true, and a directory gives true when its own search finds a file; otherwise the next
     * child is tried.
     */
    private boolean filterChildFile(File dir) {
        boolean isExistFile = false;
        String[] childFilePaths = dir.list();
        if (childFilePaths != null) {
            for (String path : childFilePaths) {
                File file = new File(dir.getAbsolutePath() + File.separator + path);
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        if (filterChildFile(file)) {
                            return true;
                        }
                    } else {
                        isExistFile = true;
                        return isExistFile;
                    }
                }
            }
        }
        return isExistFile;
    }

    private void initView() {
        mListFile = (ListView) findViewById(R.id.list_choose_file);
        mAdapter = new ChooseFileAdapter(this, mPaths);
        mListFile.setAdapter(mAdapter);
        mListFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter storing a ChooseFileAdapter.ViewHolder as each row's tag,
                // carrying the row's path and whether it is a directory.
                ChooseFileAdapter.ViewHolder viewHolder = (ChooseFileAdapter.ViewHolder) view.getTag();
                if (viewHolder.mIsDirectory) {
                    File file = new File(viewHolder.mFilePath);
                    if (file != null && file.exists()) {
                        mPaths = filterFile(file.list(), file.getAbsolutePath());
                        // The adapter gets the new list before notifyDataSetChanged, so the redraw
                        // shows the opened directory.
                        mAdapter.setPaths(mPaths);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Reuses the launching intent as the result, so the caller reads the chosen
                    // path from the "path" extra.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", viewHolder.mFilePath);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
