// Stand-in for the text-recognition library's frame: the bitmap to read, built by new b.a().a(bitmap).a().
package com.google.android.gms.c;

import android.graphics.Bitmap;

public class b {

    private final Bitmap bitmap;

    private b(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class a {
        private Bitmap bitmap;

        public a a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public b a() {
            return new b(bitmap);
        }
    }
}
