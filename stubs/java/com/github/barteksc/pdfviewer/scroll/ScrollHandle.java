// Stand-in for android-pdf-viewer's scroll handle (a type only).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
