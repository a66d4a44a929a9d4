// Stand-in for the B4A runtime's ActivityWrapper: the activity's content panel (B4XPages' native parent).
package anywheresoftware.b4a.objects;

public class ActivityWrapper extends PanelWrapper {
}
