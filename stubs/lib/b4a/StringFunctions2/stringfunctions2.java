// Stand-in for the B4A StringFunctions library class: the string helpers the app calls.
package b4a.StringFunctions2;

import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class stringfunctions2 {
    /** Splits text around each match of the regular expression separator. */
    public List _split(String text, String separator) {
        return (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                new ArrayList<Object>(Arrays.asList((Object[]) text.split(separator))));
    }

    /** Position of search in text, -1 when it is absent. */
    public int _instring(String text, String search) {
        return text.indexOf(search);
    }

    public String _addspaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(' ');
        return sb.toString();
    }
}
