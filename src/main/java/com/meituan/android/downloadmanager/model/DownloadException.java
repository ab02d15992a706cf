/*
 * Carries an exception across a Parcel by flattening its class name, message and stack frames into
 * parcelable fields, and toException turns that data back into a real Exception on the receiving
 * side. The exception constructor captures the data, and writeToParcel and the Parcel constructor
 * must use the same field order. StackTraceElementCustom does the same flattening for each frame,
 * since StackTraceElement itself cannot be written to a Parcel.
 */
package com.meituan.android.downloadmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DownloadException implements Parcelable {

    static {
        b.a("ebd1493e0c59190ad1e70a000c20c27f");
    }

    /**
     * Starts empty so the exception constructor can append frames; the Parcel constructor replaces
     * it with the list read back.
     */
    private List<StackTraceElementCustom> stackTraces = new ArrayList<>();

    private String className;

    private String message;

    /**
     * Reads in the order writeToParcel writes: frame list, class name, message; changing one side
     * alone misreads the parcel.
     */
    protected DownloadException(Parcel in) {
        stackTraces = in.createTypedArrayList(StackTraceElementCustom.CREATOR);
        className = in.readString();
        message = in.readString();
    }

    /**
     * Message may be null, and an exception with no frames yields an empty list.
     */
    public DownloadException(Exception exception) {
        className = exception.getClass().getName();
        message = exception.getMessage();
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            stackTraces.add(new StackTraceElementCustom(stackTraceElement));
        }
    }

    // Rebuilds the exception by its class name, falling back to UnKnowException
    public Exception toException() {
        Exception exception;
        try {
            // Rebuilding needs a loadable class with a public single-String constructor that is an
            // Exception. For example, IOException rebuilds as itself. A class with only a
            // no-argument constructor fails here and falls back, and so does a non-Exception
            // class, whose failed cast is also caught as a Throwable.
            Class exceptionClass = Class.forName(className);
            Constructor constructor = exceptionClass.getConstructor(String.class);
            exception = (Exception)constructor.newInstance(message);
        } catch (Throwable e) {
            e.printStackTrace();
            exception = new UnKnowException(message);
        }
        // Frames are copied back in captured order, so the rebuilt trace lists the same calls top
        // to bottom.
        StackTraceElement[] stackTraceElements = new StackTraceElement[stackTraces.size()];
        for (int i = 0; i < stackTraces.size(); i ++) {
            stackTraceElements[i] = stackTraces.get(i).toStackTraceElement();
        }
        // Replaces the trace recorded when the new exception was constructed here with the
        // captured frames.
        exception.setStackTrace(stackTraceElements);
        return exception;
    }

    public static final Creator<DownloadException> CREATOR = new Creator<DownloadException>() {
        @Override
        public DownloadException createFromParcel(Parcel in) {
            return new DownloadException(in);
        }

        @Override
        public DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: frame list, class name, message.
        dest.writeTypedList(stackTraces);
        dest.writeString(className);
        dest.writeString(message);
    }

    /**
     * Mirror of one stack frame holding the four parts the StackTraceElement constructor takes, so
     * a trace can cross a Parcel and be rebuilt.
     */
    private static class StackTraceElementCustom implements Parcelable {
        private String className;
        private String methodName;
        private String fileName;
        private int lineNumber;

        public StackTraceElementCustom(StackTraceElement stackTraceElement) {
            try {
                // Reads the declaring class straight from the element's private field
                Field field = stackTraceElement.getClass().getDeclaredField("declaringClass");
                field.setAccessible(true);
                className = (String)field.get(stackTraceElement);
            } catch (Exception e) {
                e.printStackTrace();
                // The private field could not be read, so this branch takes the class name from
                // the element's public getter.
                className = stackTraceElement.getClassName();
            }
            methodName = stackTraceElement.getMethodName();
            // File name can be null and line number negative when the frame lacks them; both are
            // copied as they are.
            fileName = stackTraceElement.getFileName();
            lineNumber = stackTraceElement.getLineNumber();
        }

        public StackTraceElement toStackTraceElement() {
            return new StackTraceElement(className, methodName, fileName, lineNumber);
        }

        /**
         * Read order mirrors writeToParcel below: class, method, file, line.
         */
        protected StackTraceElementCustom(Parcel in) {
            className = in.readString();
            methodName = in.readString();
            fileName = in.readString();
            lineNumber = in.readInt();
        }

        public static final Creator<StackTraceElementCustom> CREATOR = new Creator<StackTraceElementCustom>() {
            @Override
            public StackTraceElementCustom createFromParcel(Parcel in) {
                return new StackTraceElementCustom(in);
            }

            @Override
            public StackTraceElementCustom[] newArray(int size) {
                return new StackTraceElementCustom[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(className);
            dest.writeString(methodName);
            dest.writeString(fileName);
            dest.writeInt(lineNumber);
        }
    }
}
