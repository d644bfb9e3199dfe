// Stand-in for the text-recognition library's block of text: getComponents() gives its lines.
package com.google.android.gms.vision.text;

import java.util.ArrayList;
import java.util.List;

public class TextBlock {

    private final ArrayList<Line> lines = new ArrayList<>();

    TextBlock(String[] texts) {
        for (String text : texts) {
            lines.add(new Line(text));
        }
    }

    public List<Line> getComponents() {
        return lines;
    }
}
