// Stand-in for the text-recognition library's line of text: a() gives its text.
package com.google.android.gms.c.a;

public class a {

    private final String text;

    a(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }
}
