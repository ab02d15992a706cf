/*
 * Stateless InputFilter kept as one shared instance that delegates every edit to
 * InputFilterUtils.filterAlnum. Because it holds no state, the same object can sit in the filter
 * arrays of several fields.
 */
package com.meituan.epassport.core.extra;

import android.text.InputFilter;
import android.text.Spanned;

final class AlnumInputFilter implements InputFilter {

  private static final AlnumInputFilter INSTANCE = new AlnumInputFilter();

  private AlnumInputFilter() {}

  public static InputFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    return InputFilterUtils.filterAlnum(source, start, end, dest, dstart, dend);
  }
}
