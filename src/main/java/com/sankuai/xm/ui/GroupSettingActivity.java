/*
 * Hosts the group settings screen. It builds the title bar, reads the group id from the "gid"
 * extra, and attaches GroupMemberListFragment to its container. A fragment instance the fragment
 * manager has already restored is reused. getGid exposes the id, which is 0 when the extra is
 * absent.
 */
package com.sankuai.xm.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.sankuai.xm.ui.groupsetting.GroupMemberListFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

public class GroupSettingActivity extends BaseActivity {
    private GroupMemberListFragment groupMemberListFragment;
    private LeftBackRightImageTitleBar titleBar;
    // 组id
    private long mGid = 0L;
    private CharSequence title = "群设置";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's pre-layout hook runs before setContentView and its post-layout hook
        // after it, the same order the other activities use.
        titleBar = new LeftBackRightImageTitleBar(this);
        titleBar.onRreActivityLayout();
        setContentView(R.layout.view_group_setting);
        mGid = getIntent().getLongExtra("gid", 0L);
        // 设置标题栏
        titleBar.onPostActivityLayout();
        titleBar.setTitle(title);
        groupMemberListFragment = (GroupMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.rl_grid_view_include);
        if (groupMemberListFragment == null) {
            groupMemberListFragment = new GroupMemberListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rl_grid_view_include, groupMemberListFragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item finishes the activity and reports the item as handled; any other item goes
        // to the superclass, whose result is returned.
        boolean rt = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                rt = super.onOptionsItemSelected(item);
                break;
        }
        return rt;
    }

    /**
     * 拿到点选中的群聊id
     */
    public long getGid() {
        return mGid;
    }

}
