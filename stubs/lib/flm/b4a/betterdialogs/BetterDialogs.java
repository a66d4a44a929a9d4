// Stand-in for the B4A BetterDialogs library: InputBox (a modal input box) with its InputParams, and
// the modal loop that InputDialog shares: the dialog blocks its caller in a nested loop that runs the
// main looper's messages until one of its buttons is pressed.
package flm.b4a.betterdialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.InputType;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.DialogResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BetterDialogs {
    public static int InputBox(String title, InputParams params, String positive, String cancel, String negative, Bitmap icon, BA ba) {
        EditText edit = newEdit(ba, params.answer, params.inputType, params.passwordMode);
        edit.setGravity(params.Gravity);
        if (params.inputTextSize > 0)
            edit.setTextSize(params.inputTextSize);
        if (!params.withSuggestions)
            edit.setInputType(edit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit.setPadding(params.spaceBetween, params.spaceBetween, params.spaceBetween, params.spaceBetween);
        int res = showModal(new AlertDialog.Builder(edit.getContext()).setTitle(title).setView(edit), positive, cancel, negative, icon);
        params.answer = res == DialogResponse.POSITIVE ? edit.getText().toString() : ""; // only an accepted answer counts
        return res;
    }

    /** An input field (id android.R.id.edit) for a modal dialog. */
    public static EditText newEdit(BA ba, String text, int inputType, boolean password) {
        EditText edit = new EditText(ba.activity != null ? ba.activity : BA.activityBA.activity);
        edit.setId(android.R.id.edit);
        edit.setSingleLine(true);
        edit.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : inputType);
        edit.setText(text);
        return edit;
    }

    /**
     * Shows the dialog and runs the main looper's messages until a button is pressed or the app
     * exits. Returns the DialogResponse of the button (CANCEL when the dialog is cancelled).
     */
    public static int showModal(AlertDialog.Builder b, String positive, String cancel, String negative, Bitmap icon) {
        final int[] res = {0};
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                res[0] = which;
            }
        };
        Common.dialogButtons(b, positive, cancel, negative, l);
        if (icon != null)
            b.setIcon(new BitmapDrawable(b.getContext().getResources(), icon));
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                res[0] = DialogResponse.CANCEL;
            }
        });
        AlertDialog d = b.show();
        try {
            Method next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);
            MessageQueue q = Looper.myQueue();
            long wall = System.nanoTime(), up = SystemClock.uptimeMillis();
            while (res[0] == 0 && !Common.exitRequested) {
                if (q.isIdle()) {
                    Thread.sleep(10);
                    // a paused test clock is brought up to the wall clock; on a device uptime already follows it
                    long lag = (System.nanoTime() - wall) / 1000000 - (SystemClock.uptimeMillis() - up);
                    if (lag > 0)
                        SystemClock.sleep(lag);
                    continue;
                }
                Message m = (Message) next.invoke(q);
                if (m == null)
                    break;
                m.getTarget().dispatchMessage(m);
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        if (res[0] == 0) {
            d.dismiss();
            return DialogResponse.CANCEL;
        }
        return res[0];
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
