/*
 * Prints a stack trace for the given exception as soon as it is constructed, so callers report
 * errors without throwing them; a null exception prints a NullPointerException.
 */
package com.talbetix.datacollector;

/**
 * 打印异常
 */
public class ExceptionPrinter {
    private Exception exception;

    public ExceptionPrinter(Exception exception) {
        this.exception = exception;
        printException();
    }

    private void printException() {
        try {
            throw exception;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
