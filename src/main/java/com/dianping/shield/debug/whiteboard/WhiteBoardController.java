/*
 * Builds a debug screen that lists cached key-value pairs in a RecyclerView. The constructor reads
 * the value map from DebugCache and turns each pair into a WhiteBoardEntry. Each entry gets a type
 * number chosen from the value's runtime class. The filled list goes to WhiteBoardAdapter, sorted
 * ascending by type. The constructor then wires the title bar: an add button opens a dialog that
 * records a new key in DebugCache's key-type map and inserts a row, and the key and type headers
 * toggle the sort direction.
 */
package com.dianping.shield.debug.whiteboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.debug.DebugCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteBoardController {
    /**
     * Filled by addEntry during construction, one element per cached pair, and only then passed to
     * the adapter's constructor, so loading must come first.
     */
    private List<WhiteBoardEntry> entries = new ArrayList<>();
    private Context context;
    private WhiteBoardAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null when DebugCache.getInstance() returns null, in which case loadSavedValues adds
     * nothing and the list starts empty.
     */
    private HashMap<String, Object> savedValues = null;
    /**
     * Fetched lazily by recordKey on the first added key. While DebugCache has no instance it
     * stays null and is fetched again on the next add.
     */
    private HashMap<String, Integer> keyTypes = null;

    public WhiteBoardController(Context context, RecyclerView recyclerView, TitleLayout titleLayout) {
        this.context = context;
        DebugCache debugCache = DebugCache.getInstance();
        if (debugCache != null) {
            savedValues = debugCache.getValueMap();
        }
        //设置列表Layout
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        //加载Key-Value缓存
        loadSavedValues();
        //设置列表适配器
        adapter = new WhiteBoardAdapter(entries, context);
        // The initial order is ascending by type. The title layout's sort state is not set here,
        // so its own starting state decides what the first header click does.
        adapter.sort(WhiteBoardAdapter.SortStyle.ASC, TitleLayout.SortRule.TYPE);
        recyclerView.setAdapter(adapter);
        //设置分割线
        addDivider(recyclerView);
        //设置添加按钮弹窗
        setupAddDialog(titleLayout);
        //绑定key排序事件
        bindKeySort(adapter, titleLayout);
        //绑定typeView排序事件
        bindTypeSort(adapter, titleLayout);
    }

    //加载key-value缓存
    private void loadSavedValues() {
        if (savedValues == null) {
            return;
        }
        // HashMap iteration order is unspecified; the sort applied in the constructor is what
        // fixes the displayed order.
        for (Map.Entry<String, Object> entry : savedValues.entrySet()) {
            addEntry(entry.getKey(), entry.getValue());
        }
    }

    //按值的类型创建条目，第三个参数为类型编号
    private void addEntry(String key, Object value) {
        WhiteBoardEntry entry = null;
        // A null value matches none of the instanceof or list tests below, so the entry built here
        // is the one that is kept. It is formatted as a null String with type 8.
        if (value == null) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((String) null), 8);
        }
        // Branch order matters where types overlap. Bundle is tested before Parcelable, String
        // before CharSequence, String lists before CharSequence lists, and every Parcelable form
        // before Serializable, so the more specific type number wins. For example, an ArrayList of
        // String fails isIntegerList at its first element, passes isStringList and gets 22. An
        // ArrayList mixing Integer and String fails every list test and, being Serializable, gets
        // 27.
        if (value instanceof Bundle) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((Bundle) value), 28);
        } else if (value instanceof Byte) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((byte) value), 5);
        } else if (value instanceof byte[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((byte[]) value), 15);
        } else if (value instanceof Boolean) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((boolean) value), 8);
        } else if (value instanceof boolean[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((boolean[]) value), 9);
        } else if (value instanceof Integer) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((int) value), 1);
        } else if (value instanceof int[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((int[]) value), 11);
        } else if (isIntegerList(value)) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((ArrayList) value), 21);
        } else if (value instanceof Long) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((long) value), 2);
        } else if (value instanceof long[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((long[]) value), 12);
        } else if (value instanceof Short) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((short) value), 0);
        } else if (value instanceof short[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((short[]) value), 10);
        } else if (value instanceof Float) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((float) value), 4);
        } else if (value instanceof float[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((float[]) value), 14);
        } else if (value instanceof Double) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((double) value), 3);
        } else if (value instanceof double[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((double[]) value), 13);
        } else if (value instanceof Character) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((char) value), 6);
        } else if (value instanceof char[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((char[]) value), 16);
        } else if (value instanceof String) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((String) value), 7);
        } else if (value instanceof String[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((String[]) value), 17);
        } else if (isStringList(value)) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((ArrayList) value), 22);
        } else if (value instanceof CharSequence) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((CharSequence) value), 18);
        } else if (value instanceof CharSequence[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((CharSequence[]) value), 19);
        } else if (isCharSequenceList(value)) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((ArrayList) value), 20);
        } else if (value instanceof Parcelable) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((Parcelable) value), 23);
        } else if (value instanceof Parcelable[]) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((Parcelable[]) value), 24);
        } else if (isParcelableList(value)) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((ArrayList) value), 25);
        } else if (isParcelableSparseArray(value)) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((SparseArray<Parcelable>) value), 26);
        } else if (value instanceof Serializable) {
            entry = new WhiteBoardEntry(key, WhiteBoardValues.format((Serializable) value), 27);
        }
        // Nothing here notifies the adapter. addEntry is only reached from loadSavedValues, which
        // runs before the adapter is created.
        entries.add(entry);
    }

    /**
     * Only an ArrayList whose every element is an Integer qualifies; a null element fails
     * instanceof and makes the result false. The next three checks follow the same pattern for
     * their element types.
     */
    protected boolean isIntegerList(Object value) {
        if (!(value instanceof ArrayList<?>)) {
            return false;
        }

        ArrayList<?> list = ((ArrayList<?>) value);
        for (Object element : list) {
            if (!(element instanceof Integer)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isStringList(Object value) {
        if (!(value instanceof ArrayList<?>)) {
            return false;
        }

        ArrayList<?> list = ((ArrayList<?>) value);
        for (Object element : list) {
            if (!(element instanceof String)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isCharSequenceList(Object value) {
        if (!(value instanceof ArrayList<?>)) {
            return false;
        }

        ArrayList<?> list = ((ArrayList<?>) value);
        for (Object element : list) {
            if (!(element instanceof CharSequence)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isParcelableList(Object value) {
        if (!(value instanceof ArrayList<?>)) {
            return false;
        }

        ArrayList<?> list = ((ArrayList<?>) value);
        for (Object element : list) {
            if (!(element instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests each stored value by index through valueAt and ignores the int keys; an empty
     * SparseArray returns true.
     */
    protected boolean isParcelableSparseArray(Object value) {
        if (!(value instanceof SparseArray<?>)) {
            return false;
        }

        SparseArray<?> list = ((SparseArray<?>) value);
        for (int i = 0; i < list.size(); i++) {
            Object element = list.valueAt(i);
            if ((element instanceof Parcelable) == false) {
                return false;
            }
        }
        return true;
    }

    //设置分隔线
    private void addDivider(RecyclerView recyclerView) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(""));
        // In a VERTICAL DividerItemDecoration only the drawable's intrinsic height, 30 pixels
        // here, sets the gap. Its horizontal extent comes from the RecyclerView's width and
        // padding, so the MATCH_PARENT width plays no part.
        gradientDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        dividerItemDecoration.setDrawable(gradientDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    //设置添加按钮弹窗
    private void setupAddDialog(TitleLayout layout) {
        // The dialog content is built once per controller: an editable key field above a message
        // line, each with fixed pixel side margins.
        LinearLayout all = new LinearLayout(context);
        all.setOrientation(LinearLayout.VERTICAL);
        all.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams params3_edit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3_edit.setMargins(40, 0, 40, 0);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        all.addView(editText, params3_edit);

        final TextView textView = new TextView(context);
        LinearLayout.LayoutParams params3_text = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3_text.setMargins(60, 0, 60, 0);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor(""));
        all.addView(textView, params3_text);

        // Created once and reused on every add click. The positive button gets a null listener
        // here and its real handler is attached in onShow. A listener set through the builder
        // would always dismiss the dialog, even for a blank key.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Add Keys")
                .setView(all)
                .setPositiveButton("", null)
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        layout.setAddOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click clears the key and message left from the previous use, then
                // re-registers the show listener so the handler is bound before the dialog
                // appears.
                editText.setText("");
                textView.setText("");
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // getButton only returns the button once the dialog has been shown, which
                        // is why this lookup lives in onShow.
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String key = editText.getText().toString().trim();
                                // After trim, any non-empty key starts with a character above
                                // space, so this test rejects exactly the keys that are empty or
                                // all whitespace. In that case the dialog stays open and the
                                // message line is reset.
                                if (key.replaceAll(" ", "").length() <= 0) {
                                    textView.setText("");
                                } else {
                                    // The key is recorded in DebugCache as NEW_KEY before the row
                                    // is inserted. The row starts with the literal value "null"
                                    // and type number 8, the same number addEntry gives a null
                                    // cached value.
                                    recordKey(key);
                                    String type = adapter.resolveType(key, "null", 8);
                                    adapter.insertEntry(key, type, 8, -1);
                                    // The list returns to the top after the insert, and the dialog
                                    // closes only on this accepted path.
                                    layoutManager.scrollToPosition(0);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    //绑定key排序事件
    private void bindKeySort(WhiteBoardAdapter adapter, TitleLayout layout) {
        layout.setKeySortOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleLayout.SortRule rule = TitleLayout.SortRule.KEY;
                // If the title layout reports KEY as ascending, this switches to descending,
                // otherwise to ascending. The header state is updated before the adapter reorders.
                if (layout.isSortASC(rule, "")) {
                    layout.setSortDESC(rule);
                    adapter.sort(WhiteBoardAdapter.SortStyle.DESC, rule);
                } else {
                    layout.setSortASC(rule);
                    adapter.sort(WhiteBoardAdapter.SortStyle.ASC, rule);
                }
            }
        });
    }

    //绑定typeView排序事件
    private void bindTypeSort(WhiteBoardAdapter adapter, TitleLayout layout) {
        layout.setTypeSortOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleLayout.SortRule rule = TitleLayout.SortRule.TYPE;
                // Same toggle as the key header, applied to TYPE. Each header's direction is
                // tracked separately through the rule passed to the title layout.
                if (layout.isSortASC(rule, "")) {
                    layout.setSortDESC(rule);
                    adapter.sort(WhiteBoardAdapter.SortStyle.DESC, rule);
                } else {
                    layout.setSortASC(rule);
                    adapter.sort(WhiteBoardAdapter.SortStyle.ASC, rule);
                }
            }
        });
    }

    //记录key
    private void recordKey(String key) {
        // Looked up at most once successfully; later calls reuse the map reference.
        if (keyTypes == null) {
            DebugCache debugCache = DebugCache.getInstance();
            if (debugCache != null) {
                keyTypes = debugCache.getKeyTypeMap();
            }
        }
        if (keyTypes != null) {
            // Re-adding an existing key overwrites its recorded type with NEW_KEY, since put
            // replaces the mapping.
            keyTypes.put(key, DebugCache.NEW_KEY);
        }
    }
}
