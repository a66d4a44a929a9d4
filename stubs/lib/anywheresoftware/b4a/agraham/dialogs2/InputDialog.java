// Stand-in for the B4A Dialogs library's InputDialog (a modal text input box). The modal Show is
// not there yet (issue 8).
package anywheresoftware.b4a.agraham.dialogs2;

import android.graphics.Bitmap;

import anywheresoftware.b4a.BA;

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

    public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
        throw new UnsupportedOperationException("modal dialogs: issue 8");
    }
}
