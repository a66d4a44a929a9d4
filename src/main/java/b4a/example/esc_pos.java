/*
 * Builds ESC/POS printer commands as Java strings, one character per command byte, and keeps each
 * in a static field. _process_globals first sets the five control characters (ESC, GS, '!', DLE,
 * EOT) and then concatenates them with argument characters to form fixed sequences. These
 * sequences cover printer initialization, bold, font, size, rotation and underline, plus status
 * queries.
 */
package b4a.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class esc_pos {

private static esc_pos mostCurrent = new esc_pos();
public static String  _esc = "";
public static String  _gs = "";
public static String  _exl = "";
public static String  _dle = "";
public static String  _eot = "";
public static String  _initializeprinter = "";
public static String  _boldon = "";
public static String  _boldoff = "";
public static String  _doubleon = "";
public static String  _doubleoff = "";
public static String  _fonta_normal = "";
public static String  _fonta_bold = "";
public static String  _fontb_normal = "";
public static String  _fontb_bold = "";
public static String  _fonta_doublehight = "";
public static String  _fonta_doublewide = "";
public static String  _fonta_doublewideheight = "";
public static String  _fontb_doubleheight = "";
public static String  _fontb_doublewide = "";
public static String  _fontb_doublewideheight = "";
public static String  _horizzontal = "";
public static String  _vertical = "";
public static String  _nounderline = "";
public static String  _underline1 = "";
public static String  _underline2 = "";
public static String  _queryprinterstatus = "";
public static String  _queryofflinecauses = "";
public static String  _queryerrorcauses = "";
public static String  _querypaperstatus = "";
public Common __c = null;
public b4a.example.encoding _encoding = null;

public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}

/**
 * Fields stay empty strings until this runs. The order inside matters because each command reads
 * _esc, _gs, _exl, _dle or _eot, and a command built before those were set would lack its leading
 * bytes.
 */
public static String  _process_globals() throws Exception{
// ESC
_esc = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0x1b));
// GS
_gs = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(29));
// '!'
_exl = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(33));
// DLE
_dle = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(16));
// EOT
_eot = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(4));
// ESC @: initialize printer
_initializeprinter = _esc+"@";
// ESC E n: bold on/off
_boldon = _esc+"E"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(1));
_boldoff = _esc+"E"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0));
// GS ! n: double height and width on/off
_doubleon = _gs+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0x11));
_doubleoff = _gs+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0));
// ESC ! n: print mode (font, bold, double height/width)
_fonta_normal = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0));
_fonta_bold = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(8));
_fontb_normal = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(1));
_fontb_bold = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(9));
_fonta_doublehight = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(16));
_fonta_doublewide = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(32));
// Sums combine flags: 16+32 = 48 gives font A at double height and width, and 16+32+1 = 49 below
// adds font B.
_fonta_doublewideheight = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(16+32));
_fontb_doubleheight = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(17));
// Here 33 is 32+1, font B at double width; as a character it equals '!', the same value held in
// _exl.
_fontb_doublewide = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(33));
_fontb_doublewideheight = _esc+_exl+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(16+32+1));
// ESC V receives the digit characters '0' and '1' here, not the raw bytes 0 and 1 that the other
// commands use.
_horizzontal = _esc+"V0";
_vertical = _esc+"V1";
// ESC - n: underline off, 1-dot, 2-dot
_nounderline = _esc+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(45))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0));
_underline1 = _esc+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(45))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(1));
_underline2 = _esc+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(45))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(2));
// DLE EOT n: real-time status queries
_queryprinterstatus = _dle+_eot+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(1));
_queryofflinecauses = _dle+_eot+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(2));
_queryerrorcauses = _dle+_eot+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(3));
_querypaperstatus = _dle+_eot+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(4));
return "";
}
}
