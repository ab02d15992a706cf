package com.dianping.parrot.kit.commons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * You must have a constructor (View view).
 * e.g.,
 * <pre>
 * public class YourViewHolder extends ViewHolder&lt;MESSAGE&gt; {
 *      public YourViewHolder(View view) {
 *          super(view);
 *              // Find your views in this scope.
 *              ...
 *          }
 *      }
 *   </pre>
 */
public abstract class ViewHolder<MESSAGE> extends RecyclerView.ViewHolder {
  public ViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * Per-message binding goes here, apart from the view lookup done in the constructor.
   */
  public abstract void onBind(MESSAGE message);
}
