/*
 * Runs text through the registered processors in the order they were added, each receiving the
 * previous one's output. Null processors are never added.
 */
package com.sankuai.xm.imui.common.processors;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link TextProcessor}责任链
 */
public class ProcessorChain {
    private List<TextProcessor> processors;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public ProcessorChain() {
        processors = new ArrayList<>();
    }

    public void addProcessor(TextProcessor processor) {
        if (processor != null) {
            processors.add(processor);
        }
    }

    public CharSequence process(CharSequence input) {
        if (input == null) {
            // Null input returns an empty string without calling any processor.
            return "";
        }

        for (TextProcessor p : processors) {
            input = p.process(input);
        }
        return input;
    }

}
