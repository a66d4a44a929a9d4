// Stand-in for the B4A Dialogs library's InputDialog: a modal text input box (BetterDialogs' modal loop).
package anywheresoftware.b4a.agraham.dialogs2;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import flm.b4a.betterdialogs.BetterDialogs;

public class InputDialog {
    private String input = "", hint = "";
    private int inputType = 1, hintColor;
    private boolean passwordMode;

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHintColor(int color) {
        hintColor = color;
    }

    public void setInputType(int type) {
        inputType = type;
    }

    public void setPasswordMode(boolean password) {
        passwordMode = password;
    }

    /** Blocks until a button is pressed; returns its DialogResponse, the text typed in getInput. */
    public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
        EditText edit = BetterDialogs.newEdit(ba, input, inputType, passwordMode);
        edit.setHint(hint);
        edit.setHintTextColor(hintColor);
        int res = BetterDialogs.showModal(new AlertDialog.Builder(edit.getContext()).setTitle(title).setMessage(message).setView(edit),
                positive, cancel, negative, icon);
        input = edit.getText().toString();
        return res;
    }
}
