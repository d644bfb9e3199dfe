// Stand-in for the text-recognition library's recognizer, built by
// new TextRecognizer.Builder(context).build(). It reads the frame's bitmap with Tesseract (Debian's
// tesseract-ocr and its English data, through tess4j); blocks are the runs of lines that Tesseract's
// text output separates with a blank line.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;

public class TextRecognizer extends Detector<TextBlock> {

    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private final Tesseract tesseract = new Tesseract();

    private TextRecognizer() {
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
    }

    @Override
    protected SparseArray<TextBlock> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        SparseArray<TextBlock> blocks = new SparseArray<>();
        String text;
        try {
            text = tesseract.doOCR(image);
        } catch (TesseractException e) {
            return blocks;
        }
        for (String block : text.trim().split("\\n\\s*\\n")) {
            if (!block.isBlank()) {
                blocks.put(blocks.size(), new TextBlock(block.trim().split("\\n")));
            }
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
