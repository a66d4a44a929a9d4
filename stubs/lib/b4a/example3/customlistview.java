// Stand-in for the B4X CustomListView class: a scrolling vertical list of text items in the
// designer's base view; a click on an item raises <event>_ItemClick(index, value).
package b4a.example3;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.util.ArrayList;

/**
 * Items are TextViews in a vertical LinearLayout inside a ScrollView. _designercreateview must run
 * before any item is added. The values list matches the children by index, which the click handler
 * and _removeat rely on.
 */
public class customlistview {
    private BA ba;
    private String eventName;
    private LinearLayout items;
    private final ArrayList<Object> values = new ArrayList<Object>();

    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        return "";
    }

    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        ViewGroup b = (ViewGroup) base;
        ScrollView sv = new ScrollView(b.getContext());
        items = new LinearLayout(b.getContext());
        items.setOrientation(LinearLayout.VERTICAL);
        sv.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        b.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public int _getsize() {
        return values.size();
    }

    public String _clear() {
        items.removeAllViews();
        values.clear();
        return "";
    }

    public String _removeat(int index) {
        items.removeViewAt(index);
        values.remove(index);
        return "";
    }

    public String _addtextitem(Object text, Object value) {
        Context c = items.getContext();
        TextView t = new TextView(c);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, c.getResources().getDisplayMetrics());
        t.setPadding(pad, pad, pad, pad);
        t.setText(BA.ObjectToCharSequence(text));
        t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = items.indexOfChild(v);
                ba.raiseEvent(customlistview.this, eventName + "_itemclick", i, values.get(i));
            }
        });
        items.addView(t, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        values.add(value);
        return "";
    }
}
