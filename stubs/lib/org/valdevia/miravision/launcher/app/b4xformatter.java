// Stand-in for the B4X B4XFormatter class: numbers written with the default format's fraction digits.
package org.valdevia.miravision.launcher.app;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import anywheresoftware.b4a.BA;

public class b4xformatter {
    public static class _b4xformatdata {
        public int MinimumFractions = 0, MaximumFractions = 2;
    }

    private final _b4xformatdata defaultFormat = new _b4xformatdata();

    public String _initialize(BA ba) {
        return "";
    }

    public _b4xformatdata _getdefaultformat() {
        return defaultFormat;
    }

    /** Grouped by thousands with ",", "." before the fractions. */
    public String _format(double number) {
        DecimalFormat f = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        f.setMinimumFractionDigits(defaultFormat.MinimumFractions);
        f.setMaximumFractionDigits(defaultFormat.MaximumFractions);
        return f.format(number);
    }
}
