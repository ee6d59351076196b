/*
 * An AlertDialog whose only custom view is one check box. Callers set the message, the box label
 * and both buttons before showing it, and the button listeners read isChecked to learn the choice.
 */
package es.sydario.recordercore;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;

/**
 * A question with a check box under it and two buttons.
 */
class ConfirmDialog extends AlertDialog {
    private final CheckBox checkBox;

    ConfirmDialog(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        setView(checkBox);
    }

    void setMessageText(String message) {
        setMessage(message);
    }

    /**
     * Takes a string resource id, not text.
     */
    void setCheckboxLabel(int labelId) {
        checkBox.setText(labelId);
    }

    void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    void setNegativeButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    boolean isChecked() {
        return checkBox.isChecked();
    }
}
