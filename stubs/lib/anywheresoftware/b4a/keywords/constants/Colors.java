// Stand-in for the B4A runtime's Colors constants (ARGB ints as android.graphics.Color uses).
package anywheresoftware.b4a.keywords.constants;

public class Colors {
    public static final int Red = 0xFFFF0000, Blue = 0xFF0000FF, Gray = 0xFF888888;

    public static int RGB(int r, int g, int b) {
        return android.graphics.Color.rgb(r, g, b);
    }

    public static int ARGB(int a, int r, int g, int b) {
        return android.graphics.Color.argb(a, r, g, b);
    }
}
