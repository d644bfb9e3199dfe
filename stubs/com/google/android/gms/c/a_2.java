// Stand-in for the text-recognition library's detector: b(frame) detects and hands the detections to the
// processor set with a(processor).
package com.google.android.gms.c;

import android.util.SparseArray;

public abstract class a_2<T> {

    private b<T> processor;

    public void a(b<T> processor) {
        this.processor = processor;
    }

    public void b(com.google.android.gms.c.b frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.a(new a<T>(items));
        }
    }

    protected abstract SparseArray<T> detect(com.google.android.gms.c.b frame);

    /** Receives the detections of each frame. */
    public interface b<T> {
        void a(a<T> detections);
    }

    /** The detections of one frame. */
    public static class a<T> {
        private final SparseArray<T> items;

        a(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }
}
