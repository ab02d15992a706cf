/*
 * Debug screen that shows the MRN engine instances held in MRNInstancePool and lets a developer
 * destroy idle ones or set the engine recycle timeout. Each row shows the instance's bundle name
 * and version, its state, its reference count, and the JS bundle loaders its Catalyst instance has
 * run, read by reflection. The adapter copies the pool's queue into an array when created and
 * again after each destroy, so the list does not follow pool changes made elsewhere while the
 * screen is open.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNInstanceState;

import java.lang.reflect.Field;
import java.util.List;

public class MRNDevEngineActivity extends AppCompatActivity {

  /**
   * Reads the private mJSBundleHasLoaded field of CatalystInstanceImpl by reflection. If the field
   * is missing or unreadable, the stack trace is printed and null is returned, which getView
   * treats as having no loaders.
   */
  private static List<JSBundleLoader> getJsBundleLoaders(CatalystInstanceImpl impl) {
    try {
      Field field = impl.getClass().getDeclaredField("mJSBundleHasLoaded");
      field.setAccessible(true);
      return (List<JSBundleLoader>) field.get(impl);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static final class EngineAdapter extends BaseAdapter {

    /**
     * Snapshot of the pool queue; the recycle button's handler retakes it after a destroy.
     */
    private Object[] mrnInstances;

    private Context mContext;

    public EngineAdapter(Context context) {
      this.mContext = context;
      mrnInstances = MRNInstancePool.getPool().getQueue().toArray();
    }

    @Override
    public int getCount() {
      return mrnInstances != null ? mrnInstances.length : 0;
    }

    @Override
    public Object getItem(int position) {
      return mrnInstances != null ? mrnInstances[position] : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.mrn_common_engine_item, null);
      }
      TextView name = (TextView) convertView.findViewById(R.id.mrn_engine_name);
      TextView status = (TextView) convertView.findViewById(R.id.mrn_engine_status);
      TextView reference = (TextView) convertView.findViewById(R.id.mrn_engine_reference);
      TextView version = (TextView) convertView.findViewById(R.id.mrn_engine_version);
      Button recycle = (Button) convertView.findViewById(R.id.mrn_engine_recycle);
      LinearLayout bundles = (LinearLayout) convertView.findViewById(R.id.mrn_engine_bundle_list);
      // Rows are reused, so loader labels left from the previous instance are removed before new
      // ones are added.
      bundles.removeAllViews();
      final MRNInstance instance = (MRNInstance) mrnInstances[position];
      if (instance != null) {
        if (instance.bundle != null) {
          name.setText(instance.bundle.name);
          version.setText(instance.bundle.version);
        }
        status.setText(instance.instanceState.name());
        reference.setText(String.valueOf(instance.getReferenceCount()));
        if (instance.getReactInstanceManager() != null && instance.getReactInstanceManager().getCurrentReactContext() != null) {
          // Loaders are read only once a React context exists; each one is shown through its
          // toString.
          List<JSBundleLoader> loaders = MRNDevEngineActivity.getJsBundleLoaders((CatalystInstanceImpl) instance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance());
          if (loaders != null && loaders.size() > 0) {
            for (JSBundleLoader loader : loaders) {
              TextView tv = new TextView(mContext);
              tv.setText(String.valueOf(loader));
              bundles.addView(tv);
            }
          }
        }
      }
      recycle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (instance == null) {
            return;
          }
          // An instance in the USED state is refused. An instance in any other state is
          // destructed, and the snapshot is then retaken so the list reflects the pool after
          // destruct.
          if (instance.instanceState == MRNInstanceState.USED) {
            Toast.makeText(mContext, "引擎正在使用，不可销毁", Toast.LENGTH_SHORT).show();
          } else {
            instance.destruct();
            Toast.makeText(mContext, "销毁成功", Toast.LENGTH_SHORT).show();
          }
          mrnInstances = MRNInstancePool.getPool().getQueue().toArray();
          notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  private ListView mEngineListView;
  private View mEngineEmptyView;

  private EditText mEngineRecycleTime;
  private Button mRecycleBtn;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle("引擎管理");
    this.setContentView(R.layout.mrn_common_dev_engine_list);

    if (this.getSupportActionBar() != null) {
      this.getSupportActionBar().setHomeButtonEnabled(true);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    mEngineListView = (ListView) this.findViewById(R.id.mrn_engine_list);
    mEngineEmptyView = this.findViewById(R.id.mrn_engine_empty);
    mEngineListView.setAdapter(new EngineAdapter(this));
    mEngineListView.setEmptyView(mEngineEmptyView);
    mEngineRecycleTime = (EditText) this.findViewById(R.id.mrn_bundle_recycle_time);
    mRecycleBtn = (Button) this.findViewById(R.id.mrn_bundle_recycle_btn);
    // Sets the recycle timeout from the input field. Empty input and non-numeric input get
    // different toasts: for example "30" passes 30 to setRecycleTimeOut, while "3s" fails parseInt
    // and nothing is changed.
    mRecycleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String time = mEngineRecycleTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
          Toast.makeText(MRNDevEngineActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
          return;
        }
        try {
          int timeOut = Integer.parseInt(time);
          MRNInstance.setRecycleTimeOut(timeOut);
          Toast.makeText(MRNDevEngineActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          Toast.makeText(MRNDevEngineActivity.this, "格式错误，请输入数字", Toast.LENGTH_SHORT).show();
        }
      }
    });


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home button enabled in onCreate closes the screen.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
