// Stand-in for android-pdf-viewer's PDFView (renders through native pdfium). It shows nothing; load()
// reports the default page and the page count (read with the platform's PdfRenderer, 0 if it can't)
// to the page-change listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;

public class PDFView extends FrameLayout {
    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChange;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * The argument is ignored in this stub, as it is for the other setters here that only
         * return this. In android-pdf-viewer each of them changes how the document is shown or
         * handled.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator pageFling(boolean fling) {
            return this;
        }

        /**
         * Nothing is rendered in this stub, whereas android-pdf-viewer decodes and draws the
         * pages. Here the listener alone is called, once, with the default page and the page
         * count.
         */
        public void load() {
            if (onPageChange != null) onPageChange.onPageChanged(defaultPage, pageCount(file));
        }
    }

    private static int pageCount(File file) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            return renderer.getPageCount();
        } catch (Exception | LinkageError e) {
            return 0;
        }
    }
}
