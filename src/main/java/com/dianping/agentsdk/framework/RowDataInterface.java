package com.dianping.agentsdk.framework;

/** A cell that names the data of each row (a row keeps its view while its data stays the same). */
public interface RowDataInterface {
    Object getData(int section, int row);
}
