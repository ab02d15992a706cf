/*
 * Callback interface whose single method receives a list of strings.
 */
package com.dianping.codelog;

import java.util.List;

public interface IQueryLogLisnter {
    void queryLog(List<String> list);
}
