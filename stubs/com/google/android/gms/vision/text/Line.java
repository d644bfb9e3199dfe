// Stand-in for the text-recognition library's line of text: getValue() gives its text.
package com.google.android.gms.vision.text;

public class Line {

    private final String text;

    Line(String text) {
        this.text = text;
    }

    public String getValue() {
        return text;
    }
}
