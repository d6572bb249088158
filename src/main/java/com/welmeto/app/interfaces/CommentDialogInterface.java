package com.welmeto.app.interfaces;

import com.welmeto.app.view.dialog.CommentDialog;

/**
 * Lets a comment dialog hand itself to its host activity, which forwards results to it.
 * Java, because implementers override it with both CommentDialog and CommentDialog? parameters.
 */
public interface CommentDialogInterface {
    /**
     * The dialog passes itself; the host keeps it as the target for results.
     */
    void setCommenDialog(CommentDialog dialog);
}
