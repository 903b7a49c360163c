/*
 * A small replacement for the code-scanner library (com.budiyev.android.codescanner), written for this
 * project because no registry here serves it. The decoded content of a scanned code (the real library
 * hands over ZXing's Result, which is not on this project's classpath).
 */
package com.budiyev.android.codescanner;

public class Result {

    private final String text;

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
