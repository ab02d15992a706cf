package com.soldedor.ad.resource.model;

/**
 * A cached ad cell: the script (js_string) that renders the cell of that name for an ad key.
 */
public class ResourceEntry {
    private final String adKey;
    private final String cellName;
    private final String jsString;

    public ResourceEntry(String adKey, String cellName, String jsString) {
        this.adKey = adKey;
        this.cellName = cellName;
        this.jsString = jsString;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getCellName() {
        return cellName;
    }

    public String getJsString() {
        return jsString;
    }
}
