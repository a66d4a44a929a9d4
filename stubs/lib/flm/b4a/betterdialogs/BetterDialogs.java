// Stand-in for the B4A BetterDialogs library: InputBox (a modal input box) with its InputParams.
// The modal InputBox is not there yet (issue 8).
package flm.b4a.betterdialogs;

import android.graphics.Bitmap;

import anywheresoftware.b4a.BA;

public class BetterDialogs {
    public static int InputBox(String title, InputParams params, String positive, String cancel, String negative, Bitmap icon, BA ba) {
        throw new UnsupportedOperationException("modal dialogs: issue 8");
    }

    public static class InputParams {
        public int Gravity;
        private String answer, validationCallback;
        private int spaceBetween, inputType;
        private float inputTextSize;
        private boolean withSuggestions, passwordMode;

        public void Initialize() {
            answer = "";
        }

        public String getAnswer() {
            return answer;
        }

        public void setSpaceBetween(int space) {
            spaceBetween = space;
        }

        public void setInputTextSize(float size) {
            inputTextSize = size;
        }

        public void setInputType(int type) {
            inputType = type;
        }

        public void setValidationCallback(String sub) {
            validationCallback = sub;
        }

        public void setWithSuggestions(boolean suggestions) {
            withSuggestions = suggestions;
        }

        public void setPasswordMode(boolean password) {
            passwordMode = password;
        }
    }
}
