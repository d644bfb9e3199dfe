// Stand-in for the text-recognition library's block of text: a() gives its lines.
package com.google.android.gms.c.a;

import java.util.ArrayList;

public class b {

    private final ArrayList<a> lines = new ArrayList<>();

    b(String[] texts) {
        for (String text : texts) {
            lines.add(new a(text));
        }
    }

    public ArrayList<a> a() {
        return lines;
    }
}
