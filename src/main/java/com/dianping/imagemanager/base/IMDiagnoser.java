/*
 * Callback that setDiagnoser stores globally in DiagnoseHelper, exposing triggerDiagnose.
 */
package com.dianping.imagemanager.base;

public interface IMDiagnoser {
    void triggerDiagnose();
}
