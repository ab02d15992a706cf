package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A first-meaningful-paint report of one page: the steps reached after the page started (each as
 * the time since the start), handed to the PicassoDiagnoser when the report ends.
 */
public class FmpReport {

    private final String page;
    private final long startTime;
    private final LinkedHashMap<String, Long> steps = new LinkedHashMap<String, Long>();

    public FmpReport(String page, long startTime) {
        this.page = page;
        this.startTime = startTime;
    }

    /** Adds a step: its name and the time since the page started (the page's extra text is not kept). */
    public FmpReport addStep(String step, long sinceStart, String extraInfo) {
        steps.put(step, sinceStart);
        return this;
    }

    /** Ends the report: each step goes to the diagnoser under "page.step". */
    public void end() {
        PicassoDiagnoser diagnoser = PicassoDiagnoser.getInstance();
        diagnoser.onDiagnoseStart(page);
        for (Map.Entry<String, Long> step : steps.entrySet()) {
            diagnoser.onDiagnoseEnd(page + "." + step.getKey(), step.getValue());
        }
    }
}
