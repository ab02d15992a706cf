/*
 * Shows a title and one radio button per option from a DPObject, then writes the user's choice
 * back into that DPObject. The DPObject constructor reads PeopleProperty and PropertyList, builds
 * the buttons, and keeps both of them plus the whole object. getRadioGroupTemp later turns each
 * button's checked state into a SelectedFlag and rebuilds the stored object. Only the DPObject
 * constructor inflates the layout and fills these fields.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;

public class TitleRadioGroup extends RadioGroup
{
    private TextView titleView;
    /**
     * Same length and order as list, so index i of one matches index i of the other.
     */
    private RadioButton[] radioButtons;

    private DPObject radioGroupTemp;
    private DPObject[] list;
    private DPObject peopleProperty;

    public TitleRadioGroup(Context context)
    {
        super(context);
    }

    public TitleRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TitleRadioGroup(Context context, DPObject radioGroup)
    {
        super(context);
        radioGroupTemp = radioGroup;
        inflateLayout(context);
        setMinimumHeight(PXUtils.dip2px(context, 50f));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Looked up after inflateLayout, so any layout an override inflates must contain
        // R.id.title.
        titleView = (TextView) findViewById(R.id.title);

        peopleProperty = radioGroup.getObject("PeopleProperty");
        String title = peopleProperty.getString("Name");
        titleView.setText(title);

        list = radioGroup.getArray("PropertyList");

        if (list != null)
        {
            radioButtons = new RadioButton[list.length];

            for (int i = 0; i < list.length; i++)
            {
                radioButtons[i] = new RadioButton(context);

                // Width 0 with weight 1 splits the row's leftover width evenly, so three options
                // each get a third.
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

                radioButtons[i].setText(list[i].getString("Name"));
                radioButtons[i].setTag(i);
                addView(radioButtons[i], layoutParams);

                if (list[i].getInt("SelectedFlag") == 1)
                {
                    radioButtons[i].setChecked(true);
                }
            }
        }
    }

    protected void inflateLayout(Context context)
    {
        inflate(context, R.layout.title_radio_group, this);
    }

    public DPObject getRadioGroupTemp()
    {
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                if (radioButtons[i].isChecked())
                {
                    // Each entry is rebuilt through edit()/generate() and stored back into list.
                    // With three options and the second one checked, the flags become 0, 1, 0.
                    list[i] = list[i].edit().remove("SelectedFlag").putInt("SelectedFlag", 1).generate();
                }
                else
                {
                    list[i] = list[i].edit().remove("SelectedFlag").putInt("SelectedFlag", 0).generate();
                }
            }
        }
        radioGroupTemp = radioGroupTemp.edit().remove("PeopleProperty").putObject("PeopleProperty", peopleProperty)
                .remove("PropertyList").putArray("PropertyList", list).generate();
        return radioGroupTemp;
    }
}
