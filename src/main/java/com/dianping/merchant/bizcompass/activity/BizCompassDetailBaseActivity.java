/*
 * Abstract base for the compass detail screens. onCreate reads the shop id and calls setHeader,
 * which asks the subclass for its header through getHeaderView. When that header is not null,
 * setHeader fills a title/value summary from the "IndexItemDo" extra, finds the history row, the
 * title and the chart, initialises the chart and adds the header to the list. Subclasses then call
 * one of the setData overloads with response points to draw the line chart.
 */
package com.dianping.merchant.bizcompass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.bizcompass.utils.ChartUtils;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.utils.DSUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

public abstract class BizCompassDetailBaseActivity extends BizCompassBasePtrListActivity {

    /**
     * Shop id read from the shop config in onCreate, before setHeader runs, so subclasses can use
     * it for their requests.
     */
    String shopId;

    View header;

    LinearLayout history;
    TextView textTitle;

    TextView title1;
    TextView title2;

    TextView value1;
    TextView value2;

    LineChart chart;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = MerApplication.instance().bizShopConfig().shopId();

        setHeader();
    }

    void setHeader() {

        // A null header skips all view lookups, leaving history, textTitle and chart null for the
        // subclass.
        header = getHeaderView();

        if (header != null) {

            setTitleAndValue();

            history = (LinearLayout) header.findViewById(R.id.history);
            textTitle = (TextView) header.findViewById(R.id.texttitle);

            chart = (LineChart) header.findViewById(R.id.chart);

            ChartUtils.initChart(chart, -1);

            // Only the header is added here; each subclass sets its own adapter afterwards.
            listView.getRefreshableView().addHeaderView(header);
        }
    }

    void setTitleAndValue() {

        title1 = (TextView) header.findViewById(R.id.title1);
        title2 = (TextView) header.findViewById(R.id.title2);

        value1 = (TextView) header.findViewById(R.id.value1);
        value2 = (TextView) header.findViewById(R.id.value2);

        // DSUtils.isDPObjectof checks that the extra is an "IndexItemDo" object; if the check
        // fails, the summary views keep their layout text.
        DPObject dpObject = getIntent().getParcelableExtra("IndexItemDo");

        if (DSUtils.isDPObjectof(dpObject, "IndexItemDo")) {
            title1.setText(dpObject.getString("Title"));
            // Value is a string parsed to double before formatting, so a non-numeric value throws
            // NumberFormatException.
            value1.setText(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("Value"))));
            int direction = dpObject.getInt("TongbiDirection");
            title2.setText(dpObject.getString("TongbiTitle"));
            value2.setText(dpObject.getString("TongbiValue"));

            // TongbiDirection -1 gives the down colour, 0 gray and 1 new_bg; any other value
            // leaves the layout's colour.
            if (direction == -1) {
                int downColor = getResources().getColor(R.color.text_color_business_compass_down);
                value2.setTextColor(downColor);
            } else if(direction == 0) {
                int downColor = getResources().getColor(R.color.text_color_gray);
                value2.setTextColor(downColor);
            } else if(direction == 1) {
                int downColor = getResources().getColor(R.color.new_bg);
                value2.setTextColor(downColor);
            }

        }

    }

    /**
     * Called once from setHeader during onCreate; subclasses build the view there and must not
     * rely on their own onCreate state.
     */
    abstract View getHeaderView();


    /**
     * Variant whose marker text is only the formatted value, with no date or caption.
     */
    void setData(DPObject[] dataDpObject) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        String dateShow;
        float valueShow;

        if (dataDpObject != null) {

            for (int i = 0; i < dataDpObject.length; i++) {
                String date = dataDpObject[i].getString("Date");
                int length = date.length();
                // The x label is the last four characters of Date, so an eight-character string
                // gives characters 4 to 7; a shorter string throws
                // StringIndexOutOfBoundsException.
                dateShow = date.substring(length - 4, length);
                valueShow = Float.parseFloat(dataDpObject[i].getString("Value"));
                xVals.add(dateShow);
                yVals.add(new Entry(valueShow, i, StringConvertUtils.setCount(valueShow)));

            }

        }

        // A null array leaves both lists empty, giving an empty chart.
        LineData mLineData = ChartUtils.getLineData(xVals, yVals);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view, mLineData.getXValCount());

        ChartUtils.showChart(chart, mLineData, mv);
    }


    /**
     * Same as the one-argument version, except the marker text is the date label, the given title
     * and the formatted value, separated by spaces.
     */
    void setData(DPObject[] dataDpObject, String title) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        String dateShow;
        float valueShow;

        if (dataDpObject != null) {

            for (int i = 0; i < dataDpObject.length; i++) {
                String date = dataDpObject[i].getString("Date");
                int length = date.length();
                dateShow = date.substring(length - 4, length);
                valueShow = Float.parseFloat(dataDpObject[i].getString("Value"));
                xVals.add(dateShow);
                yVals.add(new Entry(valueShow, i, dateShow + " " + title + " " + StringConvertUtils.setCount(valueShow)));

            }

        }

        LineData mLineData = ChartUtils.getLineData(xVals, yVals);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view, mLineData.getXValCount());

        ChartUtils.showChart(chart, mLineData, mv);
    }

}
