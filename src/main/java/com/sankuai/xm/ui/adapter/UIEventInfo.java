/*
 * Event message body; createEventUIMessage sets the text and an empty type.
 */
package com.sankuai.xm.ui.adapter;

public class UIEventInfo {
    public String type;
    public String text;
}
