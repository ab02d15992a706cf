/*
 * One text-transform step that MarkupParser chains, mapping a CharSequence to a CharSequence.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

public interface Processor {

    CharSequence process(CharSequence original);

}
