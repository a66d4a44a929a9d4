/*
 * Holds charset name strings and numeric printer code page numbers as static globals of a code
 * module; _process_globals assigns every value.
 */
package b4a.example;

import anywheresoftware.b4a.keywords.Common;

public class encoding {

private static encoding mostCurrent = new encoding();
public static String  _windows1252 = "";
public static String  _utf8 = "";
public static String  _iso8859 = "";
public static String  _chinese = "";
public static String  _chineses = "";
public static String  _ibm_pc = "";
public static String  _dos_latin_1 = "";
public static int  _code_pc437 = 0;
public static int  _code_pc850 = 0;
public static int  _code_pc860 = 0;
public static int  _code_pc863 = 0;
public static int  _code_wpc1252 = 0;
public static int  _code_pc857 = 0;
public static int  _code_pc858 = 0;
public Common __c = null;
public b4a.example.esc_pos _esc_pos = null;

/**
 * The module has only static members, so this accessor always throws instead of returning an
 * instance.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}

/**
 * Until this runs every string field is empty and every code page field is zero, so it has to run
 * before any of them is read.
 */
public static String  _process_globals() throws Exception{
// Charset names
_windows1252 = "windows-1252";
_utf8 = "UTF8";
_iso8859 = "ISO-8859-9";
_chinese = "GB18030";
_chineses = "GB2312";
_ibm_pc = "IBM437";
_dos_latin_1 = "IBM850";
// Printer code page numbers
_code_pc437 = 0;
_code_pc850 = 2;
_code_pc860 = 3;
_code_pc863 = 4;
_code_wpc1252 = 16;
_code_pc857 = 13;
_code_pc858 = 19;
return "";
}
}
