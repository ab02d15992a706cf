/*
 * Builds input filters that restrict an EditText to letters, digits and underscores, with a length
 * cap.
 */
package com.meituan.epassport.core.extra;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

public class InputFilterUtils {

  static {
    com.meituan.android.paladin.b.a("f632212d692fae5613522a3adeba3a7f");
  }

  public static InputFilter getAlnumFilter() {
    return AlnumInputFilter.getInstance();
  }

  static CharSequence filterAlnum(CharSequence source, int start, int end, Spanned dest,
                                  int dstart, int dend) {
    // The whole inserted text must match. Returning "" drops the insertion, and returning null
    // keeps it.
    Pattern pattern = Pattern.compile("[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_]+");
    if (!pattern.matcher(source.toString()).matches()) {
      return "";
    }
    return null;
  }

  public static void applyAlnumFilter(EditText target, int maxLength) {
    if (target == null) {
      return;
    }
    // setFilters replaces any filters already on the field.
    target.setFilters(
        new InputFilter[]{
            InputFilterUtils.getAlnumFilter(),
            new InputFilter.LengthFilter(maxLength)
        }
    );
  }
}
