package com.meituan.android.common.holmes.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one diagnosis command collected, under its name and type: the objects it captured (by
 * name), notes on what it could not capture, and the errors it met.
 */
public class Data {

    private final String name;
    private final String type;
    private final Map<String, Object> objects = new LinkedHashMap<>();
    private final List<String> infos = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /** Where collected files can be fetched (an uploaded memory dump). */
    private final List<String> links = new ArrayList<>();
    /** For a watched request: the response's status code and its text. */
    private int code;
    private String response;
    /** For a trace query: the traced calls found, one list per trace. */
    private List<List<TraceLog>> traceLog;

    public Data(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void addOriginalObject(String key, Object value) {
        objects.put(key, value);
    }

    public void addInfo(String info) {
        infos.add(info);
    }

    public void addError(Throwable error) {
        errors.add(String.valueOf(error));
    }

    public void addError(String error) {
        errors.add(error);
    }

    public void addLink(String link) {
        links.add(link);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setTraceLog(List<List<TraceLog>> traceLog) {
        this.traceLog = traceLog;
    }

    public Map<String, Object> getObjects() {
        return objects;
    }

    public List<String> getInfos() {
        return infos;
    }

    public List<String> getErrors() {
        return errors;
    }
}
