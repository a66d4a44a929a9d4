// Stand-in for the B4X B4XDialog class: a dialog drawn over the root panel it is given (a dimmed
// overlay holding a box with the title, the custom content and the buttons whose text is set).
// _showcustom's sub completes with the code _close is given (its own buttons: yes -1, no -2, cancel -3).
package org.valdevia.miravision.launcher.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/**
 * Shows the content in a box on a dimmed, clickable, raised overlay over the root panel, with a
 * button for each non-empty text. Yes maps to -1, no to -2 and cancel to -3. _close removes the
 * overlay and completes the resumable sub with the given code; a second _close returns false. Only
 * the latest overlay is tracked, so calling _showcustom again before _close replaces the
 * references to the first.
 */
public class b4xdialog {
    public int _backgroundcolor, _bordercolor, _buttonscolor, _buttonstextcolor, _buttonsheight;
    public Object _title = "";
    public boolean _putattop;
    private B4XViewWrapper root;
    private FrameLayout overlay;
    private BA.ResumableSub waiting;

    public String _initialize(BA ba, B4XViewWrapper root) {
        this.root = root;
        _backgroundcolor = 0xFF555555;
        _bordercolor = Color.LTGRAY;
        _buttonscolor = 0xFF555555;
        _buttonstextcolor = Color.WHITE;
        _buttonsheight = Common.DipToCurrent(40);
        return "";
    }

    public Common.ResumableSubWrapper _showcustom(B4XViewWrapper content, Object yes, Object no, Object cancel) {
        ViewGroup parent = (ViewGroup) root.getObject();
        Context c = parent.getContext();
        overlay = new FrameLayout(c);
        overlay.setBackgroundColor(0x80000000);
        overlay.setClickable(true); // the page below takes no touches while the dialog is shown
        overlay.setElevation(Common.DipToCurrent(100)); // above the page's raised buttons
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(_backgroundcolor);
        bg.setStroke(Common.DipToCurrent(1), _bordercolor);
        box.setBackground(bg);
        String title = BA.ObjectToString(_title);
        if (title.length() > 0) {
            TextView t = new TextView(c);
            t.setText(title);
            t.setTextColor(_buttonstextcolor);
            t.setGravity(Gravity.CENTER);
            box.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.DipToCurrent(30)));
        }
        View v = (View) content.getObject();
        box.addView(v, new LinearLayout.LayoutParams(v.getLayoutParams().width, v.getLayoutParams().height));
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        Object[] texts = {yes, no, cancel};
        for (int i = 0; i < 3; i++) {
            final int code = -1 - i;
            if (BA.ObjectToString(texts[i]).length() == 0)
                continue;
            Button b = new Button(c);
            b.setText(BA.ObjectToString(texts[i]));
            b.setBackgroundColor(_buttonscolor);
            b.setTextColor(_buttonstextcolor);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    _close(code);
                }
            });
            buttons.addView(b);
        }
        if (_buttonsheight > 0 && buttons.getChildCount() > 0)
            box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _buttonsheight));
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (_putattop ? Gravity.TOP : Gravity.CENTER_VERTICAL)));
        parent.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waiting = new BA.ResumableSub() {
            public void resume(BA ba, Object[] result) {
            }
        };
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), waiting);
    }

    /** Closes the shown dialog with that result; false when none is shown. */
    public boolean _close(int result) {
        if (overlay == null)
            return false;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        Common.ReturnFromResumableSub(waiting, result);
        return true;
    }
}
