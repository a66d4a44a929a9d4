/*
 * Static helper module for the launcher app. It covers SQLite access that turns query rows into
 * lists of string-valued maps, and a key-value config table built on those calls. It builds
 * printer data, turning bitmaps and tagged ticket text into ESC/POS-style byte sequences or a
 * 24-bit BMP file. It also pads and formats strings and numbers for fixed-width tickets, and
 * queries the device for IP addresses, screen size, USB ids and connectivity. _process_globals
 * must run before any sub that reads the static fields (_su, _sf, _xui, _decimals,
 * _currencysymbol, _ipscache), since they start out null. _configget and _configset go through
 * _dbselect and _dbdo, _usbprintbitmap relies on its two pixel helpers, and _objtostr and
 * _strtoobj are inverses joined by Base64 text.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4j.object.JavaObject;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.bitmapcreator;
import b4a.example.dateutils;
import b4a.example.encoding;
import b4a.example.esc_pos;

public class utils {
    /**
     * The only place this module reads mostCurrent is _replaceticketpapertags, which uses it to
     * reach the instance field _esc_pos; all the subs themselves are static.
     */
    private static utils mostCurrent = new utils();

    /**
     * Throws on every call, because the module exposes only static subs and there is no object to
     * hand back.
     */
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    public static String _badgecreate(BA ba) throws Exception { return ""; }

    public static byte[] _bitmaptobmp(BA ba, B4XViewWrapper.B4XBitmapWrapper _b) throws Exception {
        // 24-bit BMP: rows are written bottom-up, each padded to a multiple of 4 bytes
        double _rowlenwithoutpad = _b.getWidth()*3;
        // Pads each row to a multiple of 4 bytes. Width 5 gives 15 bytes and 4 - 15 % 4 = 1 pad
        // byte. Width 4 gives 12 bytes and 4 - 0 = 4, which the next step turns into 0 so aligned
        // rows get no padding.
        int _padding = (int)(4-(_rowlenwithoutpad) % 4);
        _padding = _padding==4?0:_padding;
        // Total size is the 54-byte header (a 14-byte file header plus a 40-byte info header) plus
        // the pixel and pad bytes. A 5x2 image gives 54 + 30 + 2 = 86. The buffer is allocated to
        // exactly this size, so every write below has to fit inside it.
        int _filesize = (int)(54+(_b.getWidth()*_b.getHeight()*3)+_b.getHeight()*_padding);
        RandomAccessFile _r = new RandomAccessFile();
        byte[] _res = new byte[(int)(_filesize)];
        // Wraps the buffer in little-endian order, as BMP fields require. Each write advances
        // CurrentPosition, so passing CurrentPosition as the offset lays the header fields out
        // back to back.
        _r.Initialize3(_res,anywheresoftware.b4a.keywords.Common.True);
        _r.WriteBytes(new byte[]{(byte)(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(""))),(byte)(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("")))},(int) (0),(int) (2),_r.CurrentPosition);
        // Writes the file size, then skips four reserved bytes rather than writing them; the array
        // is new, so they stay zero.
        _r.WriteInt((int) (_filesize),_r.CurrentPosition);
        _r.CurrentPosition = _r.CurrentPosition+4;
        // Writes the pixel data offset (54), then the info header size (40), then width and
        // height. A positive height tells readers the rows are stored bottom-up.
        _r.WriteInt((int) (54),_r.CurrentPosition);
        _r.WriteInt((int) (40),_r.CurrentPosition);
        _r.WriteInt((int) (_b.getWidth()),_r.CurrentPosition);
        _r.WriteInt((int) (_b.getHeight()),_r.CurrentPosition);
        // Writes one color plane and 24 bits per pixel. The six zero ints that follow fill
        // compression, image size, both resolutions and the two palette counts, which ends the
        // header at byte 54.
        _r.WriteShort((short) (1),_r.CurrentPosition);
        _r.WriteShort((short) (24),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        _r.WriteInt((int) (0),_r.CurrentPosition);
        bitmapcreator _bc = new bitmapcreator();
        // Copies the bitmap into a bitmapcreator so each pixel can be read by coordinate through
        // _getargb into the reused _c.
        _bc._initialize /*String*/ (ba.processBA==null ? ba : ba.processBA,(int) (_b.getWidth()),(int) (_b.getHeight()));
        _bc._copypixelsfrombitmap /*String*/ (_b);
        bitmapcreator._argbcolor _c;
        _c = new bitmapcreator._argbcolor();
        {
        final int step9 = -1;
        final int limit9 = 0;
        // Walks rows from the last (bottom) row up to 0, matching the bottom-up order the header
        // declares. Within a row each pixel goes out as blue, green, red, and alpha is dropped.
        for (int _row = (int) (_bc._mheight-1) ; (step9 > 0 && _row <= limit9) || (step9 < 0 && _row >= limit9); _row = ((int)(0 + _row + step9)) ) {
            {
            final int step10 = 1;
            final int limit10 = (int) (_bc._mwidth-1);
            for (int _col = 0 ; (step10 > 0 && _col <= limit10) || (step10 < 0 && _col >= limit10); _col = ((int)(0 + _col + step10)) ) {
                _bc._getargb /*String*/ (_col,_row,_c);
                _r.WriteByte((byte) (_c.b),_r.CurrentPosition);
                _r.WriteByte((byte) (_c.g),_r.CurrentPosition);
                _r.WriteByte((byte) (_c.r),_r.CurrentPosition);
            }
            };
            {
            final int step17 = 1;
            final int limit17 = (int) (_padding-1);
            // Closes each row with pad bytes. When _padding is 0 the limit is -1 and the loop body
            // never runs.
            for (int _i = 0 ; (step17 > 0 && _i <= limit17) || (step17 < 0 && _i >= limit17); _i = ((int)(0 + _i + step17)) ) {
                _r.WriteByte((byte) (0),_r.CurrentPosition);
            }
            };
        }
        };
        _r.Close();
        // _res is the array the writer filled in place, so after Close it holds the complete file.
        return _res;
    }

    public static int _colorrandom(BA ba) throws Exception {
        // Rnd takes an inclusive minimum and an exclusive maximum. As ints these bounds are
        // 0xff000000 (a negative number) and -1, so every result has alpha 0xff, and 0xffffffff
        // (opaque white) is never returned.
        return (int) (anywheresoftware.b4a.keywords.Common.Rnd(0xff000000,(int) (0xffffffff)));
    }

    public static String _configget(BA ba, anywheresoftware.b4a.sql.SQL _mysql,String _key) throws Exception {
        anywheresoftware.b4a.objects.collections.List _r = new anywheresoftware.b4a.objects.collections.List();
        Object _res = null;
        // Rows come back as maps from column name to string. An unknown key gives an empty list
        // and an empty-string result. If several rows share the key, only the first is read.
        _r = _dbselect /*anywheresoftware.b4a.objects.collections.List*/ (ba,_mysql,"SELECT value FROM config WHERE key = ?",new String[]{_key});
        if (_r.getSize()==0) { 
            _res = "";
        }
        else {
            Map _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) (_r.Get((int) (0))));
            // GetDefault covers a row map that has no value column and returns an empty string for
            // it.
            _res = _m.GetDefault((Object)("value"),(Object)(""));
        };
        return BA.ObjectToString(_res);
    }

    public static String _configset(BA ba, anywheresoftware.b4a.sql.SQL _mysql,String _key,String _val) throws Exception {
        anywheresoftware.b4a.objects.collections.List _r = new anywheresoftware.b4a.objects.collections.List();
        // The lookup chooses INSERT for a new key and UPDATE for an existing one. Parameters bind
        // by position, so the UPDATE array lists the value before the key to match its
        // placeholders.
        _r = _dbselect /*anywheresoftware.b4a.objects.collections.List*/ (ba,_mysql,"SELECT value FROM config WHERE key = ?",new String[]{_key});
        if (_r.getSize()==0) { 
            _dbdo /*String*/ (ba,_mysql,"INSERT INTO config (key, value) VALUES (?, ?)",new String[]{_key,_val});
        }
        else {
            _dbdo /*String*/ (ba,_mysql,"UPDATE config SET value = ? WHERE key = ?",new String[]{_val,_key});
        };
        return "";
    }

    public static anywheresoftware.b4a.objects.NotificationWrapper _createnotification(BA ba, String asubtext) throws Exception {
        anywheresoftware.b4a.objects.NotificationWrapper _n = new anywheresoftware.b4a.objects.NotificationWrapper();
        _n.Initialize2(2);
        _n.setIcon("icon");
        // The title is fixed text and only the subtext varies per call. main.getObject() is the
        // target the notification opens when tapped.
        _n.SetInfoNew(ba.processBA==null ? ba : ba.processBA,BA.ObjectToCharSequence("Tracking location"),BA.ObjectToCharSequence(asubtext),main.getObject());
        return _n;
    }

    public static String _dbapplydbchanges(BA ba, anywheresoftware.b4a.sql.SQL _mysql,String _path,String _fn) throws Exception {
        anywheresoftware.b4a.objects.collections.List _l = new anywheresoftware.b4a.objects.collections.List();
        String _s = "";
        // A missing file is not an error: nothing runs and the method returns.
        if (anywheresoftware.b4a.keywords.Common.File.Exists(_path,_fn)) { 
            // Treats every line of the file as one complete statement after trimming, so a
            // statement spread over several lines is run piece by piece.
            _l = anywheresoftware.b4a.keywords.Common.File.ReadList(_path,_fn);
            {
            final int step3 = 1;
            final int limit3 = _l.getSize()-1;
            for (int _i = 0 ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
                _s = _strtrim /*String*/ (ba,BA.ObjectToString(_l.Get(_i)));
                // Logs and executes only the lines for which the "--" search result is not 0; no
                // other filter applies before ExecNonQuery.
                if (_sf._instring /*int*/ (_s,"--")!=0) { 
                    anywheresoftware.b4a.keywords.Common.LogImpl("","Will apply from " + anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_fn)) + " : " + anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_s)),anywheresoftware.b4a.keywords.Common.Colors.Blue);
                    // Runs each statement in its own try. A failure is stored as the last
                    // exception and the loop moves on, so one bad line does not stop later ones
                    // and the caller gets no error.
                    try {
                        _mysql.ExecNonQuery(_s);
                    } catch (Exception e9) {
                        (ba.processBA == null ? ba : ba.processBA).setLastException(e9);
                    };
                };
            }
            };
        };
        return "";
    }

    public static String _dbdo(BA ba, anywheresoftware.b4a.sql.SQL _mysql,String _sql,String[] _par) throws Exception {
        // A null parameter array selects the plain form, for statements without placeholders.
        // Otherwise the array is bound in order to the ? marks.
        if (_par==null) { 
            _mysql.ExecNonQuery(_sql);
        }
        else {
            _mysql.ExecNonQuery2(_sql,anywheresoftware.b4a.keywords.Common.ArrayToList(_par));
        };
        return "";
    }

    public static anywheresoftware.b4a.objects.collections.List _dblistfromresultset(BA ba, anywheresoftware.b4a.sql.SQL.ResultSetWrapper _rs) throws Exception {
        anywheresoftware.b4a.objects.collections.List _res = new anywheresoftware.b4a.objects.collections.List();
        Map _m = new Map();
        _res.Initialize();
        while (_rs.NextRow()) {
            // Initialize gives the wrapper a new underlying map for each row. Without it every
            // list entry would be the same map holding only the last row.
            _m.Initialize();
            {
            final int step4 = 1;
            final int limit4 = (int) (_rs.getColumnCount()-1);
            for (int _i = 0 ; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int)(0 + _i + step4)) ) {
                // Reads every column with GetString2, so numbers come back as text. If two columns
                // share a name, only the later value is kept.
                _m.Put(_rs.GetColumnName(_i),_rs.GetString2(_i));
            }
            };
            _res.Add((Object)(_m.getObject()));
        }
        // This sub does not close the result set, unlike _dbselect, so the caller keeps ownership
        // of it.
        return _res;
    }

    public static anywheresoftware.b4a.objects.collections.List _dbselect(BA ba, anywheresoftware.b4a.sql.SQL _mysql,String _sql,String[] _par) throws Exception {
        anywheresoftware.b4a.sql.SQL.ResultSetWrapper _r = null;
        anywheresoftware.b4a.objects.collections.List _listaux = new anywheresoftware.b4a.objects.collections.List();
        Map _m = new Map();
        _listaux.Initialize();
        // Binds the parameters as a string array, so every bound value is text. The rows are then
        // copied into maps the same way as in _dblistfromresultset.
        _r = (anywheresoftware.b4a.sql.SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.ResultSetWrapper(), _mysql.ExecQuery2(_sql,_par));
        while (_r.NextRow()) {
            _m.Initialize();
            {
            final int step6 = 1;
            final int limit6 = (int) (_r.getColumnCount()-1);
            for (int _i = 0 ; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int)(0 + _i + step6)) ) {
                _m.Put(_r.GetColumnName(_i),_r.GetString2(_i));
            }
            };
            _listaux.Add((Object)(_m.getObject()));
        }
        // Closes the cursor only after every row is copied, so the returned list does not depend
        // on it.
        _r.Close();
        return _listaux;
    }

    public static byte[] _escpos_getbytesforbitmap(BA ba, String _bitmap_dir,String _bitmap_fn) throws Exception {
        anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
        File.OutputStreamWrapper _os = new File.OutputStreamWrapper();
        byte _av = 0;
        int _y = 0;
        int _row = 0;
        _b = anywheresoftware.b4a.keywords.Common.LoadBitmap(_bitmap_dir,_bitmap_fn);
        _os.InitializeToBytesArray((int) (0));
        // ESC @ (initialize), ESC 3 24 (line spacing of one 24-dot stripe)
        _os.WriteBytes(new byte[]{(byte) 0x1b,(byte) 0x40},(int) (0),(int) (2));
        _os.WriteBytes(new byte[]{(byte) 0x1b,(byte) 0x33,(byte) 24},(int) (0),(int) (3));
        _y = 0;
        // the image is sent in stripes 24 dots high, 3 bytes per column
        while (_y<_b.getHeight()) {
            // ESC * 33 nL nH: 24-dot double-density bit image, width in dots
            _os.WriteBytes(new byte[]{(byte) 0x1b,(byte) 0x2a,(byte) 33},(int) (0),(int) (3));
            // Sends the width in dots as low byte then high byte: a 300-dot image gives 0x2C then
            // 0x01.
            _os.WriteBytes(new byte[]{(byte)(anywheresoftware.b4a.keywords.Common.Bit.And(_b.getWidth(),(int) (0xff))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_b.getWidth(),(int) (8)))},(int) (0),(int) (2));
            {
            final int step14 = 1;
            final int limit14 = (int) (_b.getWidth()-1);
            for (int _x = 0 ; (step14 > 0 && _x <= limit14) || (step14 < 0 && _x >= limit14); _x = ((int)(0 + _x + step14)) ) {
                // For column x, the three bytes cover rows y to y+7, y+8 to y+15 and y+16 to y+23,
                // in that order. The top row of each group of eight goes in the high bit.
                for (int _j = (int) (0); _j <= (int) (2); _j = _j + (int) (1)) {
                    _av = (byte) (0);
                    for (int _i = (int) (0); _i <= (int) (7); _i = _i + (int) (1)) {
                        _row = (int) (_j*8+_y+_i);
                        // Rows past the bottom edge stay as 0 bits. A 50-row image is sent as
                        // stripes at y 0, 24 and 48, and the last stripe holds 2 real rows and 22
                        // blank ones.
                        if (_row<_b.getHeight()) { 
                            // A pixel prints when its RGB is anything other than pure white. Alpha
                            // is masked off, so a transparent pixel with white RGB stays blank,
                            // while one with black RGB prints.
                            if (anywheresoftware.b4a.keywords.Common.Bit.And(_b.GetPixel(_x,_row),(int) (0xffffff))!=0xffffff) { 
                                _av = (byte) (anywheresoftware.b4a.keywords.Common.Bit.Or(_av,anywheresoftware.b4a.keywords.Common.Bit.ShiftRight((int) (0x80),_i)));
                            };
                        };
                    }
                    _os.WriteBytes(new byte[]{(byte)(_av)},(int) (0),(int) (1));
                }
            }
            };
            // A line feed after each stripe moves the paper by the stripe height, so consecutive
            // stripes sit flush with no gap.
            _os.WriteBytes(new byte[]{(byte) 0x0a},(int) (0),(int) (1));
            _y = _y+24;
        }
        // ESC 3 30: back to the usual line spacing
        _os.WriteBytes(new byte[]{(byte) 0x1b,(byte) 0x33,(byte) 30},(int) (0),(int) (3));
        return _os.ToBytesArray();
    }

    public static byte[] _escpos_getbytesforbitmap2(BA ba, String _bitmap_dir,String _bitmap_fn,boolean _newlineoneachstripe) throws Exception {
        anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
        File.OutputStreamWrapper _os = new File.OutputStreamWrapper();
        byte _av = 0;
        int _bytesinline = 0;
        _b = anywheresoftware.b4a.keywords.Common.LoadBitmap(_bitmap_dir,_bitmap_fn);
        _os.InitializeToBytesArray((int) (0));
        _os.WriteBytes(new byte[]{},(int) (0),(int) (2));
        if (_newlineoneachstripe) { 
            _os.WriteBytes(new byte[]{},(int) (0),(int) (3));
        };
        _os.WriteBytes(new byte[]{},(int) (0),(int) (4));
        // Row width in bytes is the width rounded up to whole bytes. 300 dots give 307 / 8 =
        // 38.375, truncated to 38; the cast truncates, so the +7 is what rounds up.
        _bytesinline = (int) ((_b.getWidth()+7) /(double)8);
        // Sends the row width in bytes and the height in dots, each as low byte then high byte.
        _os.WriteBytes(new byte[]{(byte)(anywheresoftware.b4a.keywords.Common.Bit.And(_bytesinline,(int) (0xff))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_bytesinline,(int) (8))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.And(_b.getHeight(),(int) (0xff))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_b.getHeight(),(int) (8)))},(int) (0),(int) (4));
        {
        final int step15 = 1;
        final int limit15 = (int) (_b.getHeight()-1);
        // Sends the image in raster order: one pixel row at a time, 8 horizontal pixels per byte,
        // with the leftmost pixel in the high bit.
        for (int _y = 0 ; (step15 > 0 && _y <= limit15) || (step15 < 0 && _y >= limit15); _y = ((int)(0 + _y + step15)) ) {
            {
            final int step16 = 8;
            final int limit16 = (int) (_b.getWidth()-1);
            for (int _x = 0 ; (step16 > 0 && _x <= limit16) || (step16 < 0 && _x >= limit16); _x = ((int)(0 + _x + step16)) ) {
                _av = (byte) (0);
                for (int _i = (int) (0); _i <= (int) (7); _i = _i + (int) (1)) {
                    // Positions past the right edge stay 0 in the last byte of each row. At width
                    // 300 that byte covers x 296 to 303, so its low 4 bits are always blank.
                    if (_x+_i<_b.getWidth()) { 
                        if (anywheresoftware.b4a.keywords.Common.Bit.And(_b.GetPixel(_x+_i,_y),(int) (0xffffff))!=0xffffff) { 
                            _av = (byte) (anywheresoftware.b4a.keywords.Common.Bit.Or(_av,anywheresoftware.b4a.keywords.Common.Bit.ShiftRight((int) (0x80),_i)));
                        };
                    };
                }
                _os.WriteBytes(new byte[]{(byte)(_av)},(int) (0),(int) (1));
            }
            };
        }
        };
        return _os.ToBytesArray();
    }

    public static byte[] _escpos_getbytesforbitmap3(BA ba, String _bitmap_dir,String _bitmap_fn,int _leftmargin) throws Exception {
        anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
        File.OutputStreamWrapper _os = new File.OutputStreamWrapper();
        byte _av = 0;
        int _bytesinline = 0;
        _b = anywheresoftware.b4a.keywords.Common.LoadBitmap(_bitmap_dir,_bitmap_fn);
        _os.InitializeToBytesArray((int) (0));
        _os.WriteBytes(new byte[]{},(int) (0),(int) (2));
        // the margin is rounded down to whole bytes
        _leftmargin = (int) (anywheresoftware.b4a.keywords.Common.Bit.And(_leftmargin,(int) (65528)));
        _os.WriteBytes(new byte[]{},(int) (0),(int) (4));
        // The 65528 mask keeps only bits 3 to 15, so a margin of 21 becomes 16, and margins of
        // 65536 or more also lose their high bits. The margin bytes are added to the row width:
        // width 300 with margin 16 gives 38.375 + 2 = 40.375, stored as 40.
        _bytesinline = (int) ((_b.getWidth()+7) /(double)8+_leftmargin /(double)8);
        _os.WriteBytes(new byte[]{(byte)(anywheresoftware.b4a.keywords.Common.Bit.And(_bytesinline,(int) (0xff))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_bytesinline,(int) (8))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.And(_b.getHeight(),(int) (0xff))),(byte)(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_b.getHeight(),(int) (8)))},(int) (0),(int) (4));
        {
        final int step20 = 1;
        final int limit20 = (int) (_b.getHeight()-1);
        for (int _y = 0 ; (step20 > 0 && _y <= limit20) || (step20 < 0 && _y >= limit20); _y = ((int)(0 + _y + step20)) ) {
            {
            final int step21 = 1;
            // The margin byte count is leftmargin / 8, a whole number thanks to the mask. A margin
            // of 16 gives a limit of 1, so two passes per row.
            final int limit21 = (int) (_leftmargin/(double)8-1);
            for (int _i = 0 ; (step21 > 0 && _i <= limit21) || (step21 < 0 && _i >= limit21); _i = ((int)(0 + _i + step21)) ) {
                _os.WriteBytes(new byte[]{},(int) (0),(int) (1));
            }
            };
            {
            final int step22 = 8;
            final int limit22 = (int) (_b.getWidth()-1);
            // Image bytes follow the margin bytes on every row and are packed the same way as in
            // _escpos_getbytesforbitmap2.
            for (int _x = 0 ; (step22 > 0 && _x <= limit22) || (step22 < 0 && _x >= limit22); _x = ((int)(0 + _x + step22)) ) {
                _av = (byte) (0);
                for (int _i = (int) (0); _i <= (int) (7); _i = _i + (int) (1)) {
                    if (_x+_i<_b.getWidth()) { 
                        if (anywheresoftware.b4a.keywords.Common.Bit.And(_b.GetPixel(_x+_i,_y),(int) (0xffffff))!=0xffffff) { 
                            _av = (byte) (anywheresoftware.b4a.keywords.Common.Bit.Or(_av,anywheresoftware.b4a.keywords.Common.Bit.ShiftRight((int) (0x80),_i)));
                        };
                    };
                }
                _os.WriteBytes(new byte[]{(byte)(_av)},(int) (0),(int) (1));
            }
            };
        }
        };
        return _os.ToBytesArray();
    }

    public static String _fileappend(BA ba, String _path,String _fn,String _line) throws Exception {
        String _s = "";
        if (anywheresoftware.b4a.keywords.Common.File.Exists(_path,_fn)) { 
            _s = anywheresoftware.b4a.keywords.Common.File.ReadString(_path,_fn);
        };
        // Reads and rewrites the whole file on every call, so each append costs more as the file
        // grows. Each new line is preceded by a newline, so a file that did not exist yet starts
        // with an empty first line.
        anywheresoftware.b4a.keywords.Common.File.WriteString(_path,_fn,_s+"\n"+_line);
        return "";
    }

    public static byte[] _filetobytes(BA ba, String _path,String _fn) throws Exception {
        // Reads the input stream to its end in one call, so the whole file is held in memory.
        return anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes((java.io.InputStream)(anywheresoftware.b4a.keywords.Common.File.OpenInput(_path,_fn)/*File.InputStreamWrapper*/.getObject()));
    }

    public static int _fontsizenotscaled(BA ba, int _fontsize) throws Exception {
        anywheresoftware.b4a.keywords.LayoutValues _lv = null;
        _lv = anywheresoftware.b4a.keywords.Common.GetDeviceLayoutValues(ba);
        // Divides by the device scale and truncates. 30 at scale 2 gives 15; 20 at scale 1.5 gives
        // 13.33, returned as 13.
        return (int) (_fontsize/(double)_lv.Scale);
    }

    public static anywheresoftware.b4a.objects.collections.List _getdeviceips(BA ba) throws Exception {
        anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper _ss = null;
        anywheresoftware.b4a.objects.collections.List _lret = new anywheresoftware.b4a.objects.collections.List();
        String _wifi = "";
        String _eth = "";
        // _process_globals leaves the cache as a new but uninitialized List, so it is initialized
        // here on first use.
        if (utils._ipscache.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
            utils._ipscache.Initialize();
        };
        // Queries only while the cache is empty. Once it holds one or two entries, every later
        // call returns that same list without asking again, so address changes after the first
        // call are not seen.
        if (utils._ipscache.getSize()==0) { 
            _ss = new anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper();
            _lret.Initialize();
            _wifi = _ss.GetMyWifiIP();
            _eth = _ss.GetMyIP();
            // Stores identical Wi-Fi and general addresses once, so the list has 1 entry in that
            // case and 2 otherwise.
            if (_wifi.equals(_eth)) { 
                _lret.Add((Object)(_wifi));
            }
            else {
                _lret.Add((Object)(_wifi));
                _lret.Add((Object)(_eth));
            };
            utils._ipscache = _lret;
        };
        return utils._ipscache;
    }

    public static float _getdevicephysicalsize(BA ba) throws Exception {
        anywheresoftware.b4a.keywords.LayoutValues _lv = null;
        double _width_pix = 0;
        double _height_pix = 0;
        double _width_inc = 0;
        double _height_inc = 0;
        _lv = anywheresoftware.b4a.keywords.Common.GetDeviceLayoutValues(ba);
        _width_pix = _lv.Width;
        _height_pix = _lv.Height;
        // Dividing pixels by the scale gives density-independent units, and 160 of those make an
        // inch. 1920x1080 pixels at scale 2 give 6 by 3.375 inches.
        _width_inc = _width_pix/(double)_lv.Scale/(double)160;
        _height_inc = _height_pix/(double)_lv.Scale/(double)160;
        // Returns the diagonal: for the 6 by 3.375 example, sqrt(36 + 11.39) is about 6.88 inches.
        return (float) (anywheresoftware.b4a.keywords.Common.Sqrt(anywheresoftware.b4a.keywords.Common.Power(_width_inc,2)+anywheresoftware.b4a.keywords.Common.Power(_height_inc,2)));
    }

    public static boolean _hourrangeisvalid(BA ba, String _lasi,String _lasf) throws Exception {
        anywheresoftware.b4a.objects.collections.List _li = null;
        anywheresoftware.b4a.objects.collections.List _lf = null;
        String _asi = "";
        String _asf = "";
        long _nowhour = 0;
        long _rangesi = 0;
        long _rangesf = 0;
        // Start and end times arrive as parallel comma-separated lists and are paired by index.
        // Lists of different lengths skip the loop and return false.
        _li = anywheresoftware.b4a.keywords.Common.ArrayToList(anywheresoftware.b4a.keywords.Common.Regex.Split(",",_lasi));
        _lf = anywheresoftware.b4a.keywords.Common.ArrayToList(anywheresoftware.b4a.keywords.Common.Regex.Split(",",_lasf));
        if (_li.getSize()==_lf.getSize()) { 
            // Sets the process-wide time format that TimeParse uses. It stays set after return, so
            // other DateTime calls in the process see it too.
            anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm");
            _nowhour = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
            {
            final int step7 = 1;
            final int limit7 = _li.getSize()-1;
            for (int _i = 0 ; (step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7); _i = ((int)(0 + _i + step7)) ) {
                _asi = BA.ObjectToString(_li.Get(_i));
                _asf = BA.ObjectToString(_lf.Get(_i));
                _rangesi = (long) (Double.parseDouble(_asi.replace(":",".")));
                _rangesf = (long) (Double.parseDouble(_asf.replace(":",".")));
                // TimeParse gives today's ticks at each time, and both ends count as inside the
                // range. A range whose end is earlier than its start, such as 22:00 to 02:00,
                // matches no time of day. The first matching pair returns true.
                _rangesi = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(BA.ObjectToString(_li.Get(_i)));
                _rangesf = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(BA.ObjectToString(_lf.Get(_i)));
                if (_nowhour>=_rangesi && _nowhour<=_rangesf) { 
                    return true;
                };
            }
            };
        };
        return false;
    }

    public static boolean _internetconnected(BA ba) throws Exception {
        anywheresoftware.b4a.phone.Phone _ph = new anywheresoftware.b4a.phone.Phone();
        anywheresoftware.b4a.keywords.StringBuilderWrapper _sbStd = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
        anywheresoftware.b4a.keywords.StringBuilderWrapper _sbErr = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
        _sbStd.Initialize();
        _sbErr.Initialize();
        // Runs one ping through the shell and blocks until it exits, capturing standard output and
        // error in the two builders.
        int _exitcode = _ph.Shell("ping -c 1 8.8.8.8",(java.lang.String[])(anywheresoftware.b4a.keywords.Common.Null),_sbStd/*StringBuilderWrapper*/.getObject(),_sbErr/*StringBuilderWrapper*/.getObject());
        // Reports connected only when ping exits with 0 and wrote nothing to standard error.
        if (_exitcode == 0 && _sbErr.ToString().equals("")) { 
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean _isimagefile(BA ba, String _fn) throws Exception {
        String[] _ext = null;
        // Lowercasing makes the check case-insensitive: "A.PNG" matches, while "photo.jpeg" does
        // not, since .jpeg is not in the list.
        _fn = _fn.toLowerCase();
        _ext = new String[]{".jpg",".png",".gif",".bmp"};
        {
            final String[] group3 = _ext;
            final int groupLen3 = group3.length
            ;int index3 = 0;
            ;
            for (; index3 < groupLen3;index3++) {
                Object _e = group3[index3];
                if (_fn.endsWith(BA.ObjectToString(_e))) { 
                    return true;
                };
            }
        };
        return false;
    }

    public static String _l(BA ba, String _message) throws Exception {
        anywheresoftware.b4a.keywords.Common.LogImpl("",_message,anywheresoftware.b4a.keywords.Common.Colors.Blue);
        return "";
    }

    public static String _listjoin(BA ba, String _separator,anywheresoftware.b4a.objects.collections.List _l,String _end) throws Exception {
        anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
        String _item = "";
        _sb.Initialize();
        {
        final int step3 = 1;
        final int limit3 = _l.getSize()-1;
        for (int _i = 0 ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
            _item = BA.ObjectToString(_l.Get(_i));
            // With no _end, each item is followed by the separator. With an _end, each item
            // becomes item + end + separator + end, so the text already opens the next item's
            // quotes.
            if (_end.equals("")) { 
                _sb.Append(_item).Append(_separator);
            }
            else {
                _sb.Append(_item).Append(_end).Append(_separator).Append(_end);
            };
        }
        };
        if (_sb.getLength()>0) { 
            // Cuts the trailing separator and end. For items a and b with separator "," and end
            // "'", the builder holds a','b',' (8 characters), and cutting from 6 leaves a','b'.
            _sb.Remove((int) (_sb.getLength()-_separator.length()-_end.length()),_sb.getLength());
        };
        // Adds the opening end marker in front, giving 'a','b' for the example. An empty list
        // skips the cut and returns either an empty string or the end marker alone.
        return _end.equals("")?_sb.ToString():_end+_sb.ToString();
    }

    public static anywheresoftware.b4a.objects.collections.Map _loadsettingsfile(BA ba, String _path,String _fn) throws Exception {
        // Reads a key-value settings file straight into a Map.
        return anywheresoftware.b4a.keywords.Common.File.ReadMap(_path,_fn);
    }

    public static String _loadtextfile(BA ba, String _path,String _fn) throws Exception {
        return anywheresoftware.b4a.keywords.Common.File.ReadString(_path,_fn);
    }

    public static String _md5fromstring(BA ba, String _s) throws Exception {
        anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper _hash = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper();
        byte[] _bts = _s.getBytes("UTF8");
        // Hashes the UTF-8 bytes of the string, so the same text gives the same digest on any
        // device. The 16-byte MD5 digest comes back as 32 hex characters.
        byte[] _dig = _hash.GetMessageDigest(_bts,"MD5");
        return (new anywheresoftware.b4a.agraham.byteconverter.ByteConverter()).HexFromBytes(_dig);
    }

    public static String _now(BA ba) throws Exception {
        // Changes the process-wide date format and leaves it set, so later DateTime.Date calls
        // anywhere use this pattern.
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
    }

    public static String _objtostr(BA ba, Object _obj) throws Exception {
        anywheresoftware.b4a.randomaccessfile.B4XSerializator _ser = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
        byte[] _bts = _ser.ConvertObjectToBytes(_obj);
        // Serializes with B4XSerializator and then Base64-encodes, so the object can be stored as
        // text; _strtoobj reverses it. Relies on _su, which _process_globals sets.
        return _su.EncodeBase64(_bts);
    }

    public static String _process_globals() throws Exception {
        // Sets the statics the other subs read: _su for Base64 and text measuring, _sf for
        // padding, _xui for colors, and 2 as the _decimals used by _stramount. _ipscache starts
        // empty and uninitialized, which _getdeviceips handles.
        utils._su = new anywheresoftware.b4a.objects.StringUtils();
        utils._sf = new b4a.StringFunctions2.stringfunctions2();
        utils._currencysymbol = "";
        utils._decimals = (int) (2);
        utils._xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
        utils._deviceidcache = "";
        utils._sf = new b4a.StringFunctions2.stringfunctions2();
        utils._ipscache = new anywheresoftware.b4a.objects.collections.List();
        return "";
    }

    public static String _readutf8filemaybewithbom(BA ba, String _path,String _fn) throws Exception {
        String _content = "";
        _content = anywheresoftware.b4a.keywords.Common.File.ReadString(_path,_fn);
        // Removes a leading byte order mark (U+FEFF), which otherwise shows up as the first
        // character of the decoded text.
        if (_content.startsWith(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0xfeff))))) { 
            _content = _content.substring((int) (1));
        };
        return _content;
    }

    public static String _replaceticketpapertags(BA ba, String _data,anywheresoftware.b4a.objects.collections.Map _tagreplace) throws Exception {
        String _tag = "";
        // Bold becomes the code held by esc_pos. Strikethrough and underline tags are simply
        // removed, so their text prints unstyled.
        _data = _data.replace("#bold#",mostCurrent._esc_pos._boldon).replace("#strikethrough#","").replace("#underline#","");
        // Each of the date, hour and datetime tags sets the process-wide date format before
        // formatting the current time. The last format, yyyy-MM-dd HH:mm, remains set after
        // return.
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
        _data = _data.replace("#date#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("HH:mm");
        _data = _data.replace("#hour#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm");
        _data = _data.replace("#datetime#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        // Alignment tags become ESC, the letter a and a digit ('1', '0' or '2') appended as a text
        // character, not as a raw byte value.
        _data = _data.replace("#center#",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x61)))+BA.NumberToString(1));
        _data = _data.replace("#left#",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x61)))+BA.NumberToString(0));
        _data = _data.replace("#right#",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x61)))+BA.NumberToString(2));
        // Size tags become three-character sequences built with Chr. Small uses a different second
        // character from normal, double and huge, which share one and differ only in the last
        // character.
        _data = _data.replace("#size_small#",anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x4d)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x01))));
        _data = _data.replace("#size_normal#",anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x21)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x00))));
        _data = _data.replace("#size_double#",anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x21)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x20))));
        _data = _data.replace("#size_huge#",anywheresoftware.b4a.keywords.Common.Chr((int) (0x1b))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x21)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0x30))));
        {
        final int step18 = 1;
        // Caller tags are applied after the built-in ones, so a key such as date never sees its
        // placeholder. Replacement is literal and done in key order, so a value containing #key#
        // for a later key is replaced as well.
        final int limit18 = _tagreplace.Keys().getSize()-1;
        for (int _i = 0 ; (step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18); _i = ((int)(0 + _i + step18)) ) {
            _tag = BA.ObjectToString(_tagreplace.Keys().Get(_i));
            _data = _data.replace("#"+_tag+"#",BA.ObjectToString(_tagreplace.Get((Object)(_tag))));
        }
        };
        return _data;
    }

    public static String _replaceticketpapertagscustom(BA ba, String _data,anywheresoftware.b4a.objects.collections.Map _tagreplace) throws Exception {
        String _tag = "";
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
        // Like _replaceticketpapertags but with no printer codes: only the date, hour and datetime
        // tags and the caller's tags are replaced.
        _data = _data.replace("#date#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("");
        _data = _data.replace("#hour#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm");
        _data = _data.replace("#datetime#",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
        {
        final int step13 = 1;
        final int limit13 = _tagreplace.Keys().getSize()-1;
        // Caller tags come after the date tags, with the same ordering effects as in
        // _replaceticketpapertags.
        for (int _i = 0 ; (step13 > 0 && _i <= limit13) || (step13 < 0 && _i >= limit13); _i = ((int)(0 + _i + step13)) ) {
            _tag = BA.ObjectToString(_tagreplace.Keys().Get(_i));
            _data = _data.replace("#"+_tag+"#",BA.ObjectToString(_tagreplace.Get((Object)(_tag))));
        }
        };
        return _data;
    }

    public static String _stramount(BA ba, float _flo) throws Exception {
        b4xformatter _bf = null;
        _bf = new b4xformatter();
        // Builds a new formatter on each call, with both the minimum and maximum fraction digits
        // set to _decimals (2 unless changed), so amounts keep a fixed number of decimals. The
        // currency symbol is appended with no space.
        _bf._initialize /*String*/ (ba.processBA==null ? ba : ba.processBA);
        _bf._getdefaultformat().MaximumFractions = utils._decimals;
        _bf._getdefaultformat().MinimumFractions = utils._decimals;
        return _bf._format /*String*/ (_flo)+utils._currencysymbol;
    }

    public static String _strqty(BA ba, float _flo) throws Exception {
        b4xformatter _bf = null;
        String _res = "";
        _res = BA.NumberToString(_flo);
        // Whole numbers come back exactly as NumberToString writes them, with no decimals. Only a
        // value with a fractional part is reformatted with exactly 3 decimals.
        if (_res.indexOf(".")!=-1) { 
            _bf = new b4xformatter();
            _bf._initialize /*String*/ (ba.processBA==null ? ba : ba.processBA);
            _bf._getdefaultformat().MaximumFractions = (int) (3);
            _bf._getdefaultformat().MinimumFractions = (int) (3);
            _res = _bf._format /*String*/ (_flo);
        };
        return _res;
    }

    public static String _strspacecenter(BA ba, String _s,int _maxlen) throws Exception {
        String _sres = "";
        _sres = "";
        // The spaces on each side are half the missing length, truncated. "abc" centered in 10
        // gets 3 spaces on each side, so the result is 9 characters, one short of maxlen.
        _maxlen = (int) ((_maxlen-_s.length())/(double)2);
        _sres = _sf._addspaces /*String*/ (_maxlen)+_s+_sf._addspaces /*String*/ (_maxlen);
        return _sres;
    }

    public static String _strspaceright(BA ba, String _s,int _maxlen) throws Exception {
        String _sres = "";
        // Left-pads by the missing length and never truncates: "42" in a width of 6 gets 4 spaces
        // in front.
        _maxlen = (int) (_maxlen-_s.length());
        _sres = _sf._addspaces /*String*/ (_maxlen)+_s;
        return _sres;
    }

    public static String _strspacesend(BA ba, String _s,int _maxlen) throws Exception {
        String _sres = "";
        // Cuts longer strings to maxlen. Shorter ones get one space appended per missing
        // character, so "ab" in 5 becomes "ab   ", and a string of exactly maxlen is returned
        // unchanged.
        if (_s.length()>_maxlen) { 
            _sres = _s.substring((int) (0),(int) (_maxlen));
        }
        else {
            _sres = "";
            {
            final int step5 = 1;
            final int limit5 = (int) (_maxlen-1);
            for (int _i = _s.length() ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5)) ) {
                _s = _s+" ";
            }
            };
            _sres = _s;
        };
        return _sres;
    }

    public static String _strspacesstart(BA ba, String _s,int _maxlen) throws Exception {
        String _sres = "";
        // Works like _strspacesend but puts the spaces in front: "ab" in 5 becomes "   ab". Longer
        // strings keep their first maxlen characters.
        if (_s.length()>_maxlen) { 
            _sres = _s.substring((int) (0),(int) (_maxlen));
        }
        else {
            _sres = "";
            {
            final int step5 = 1;
            final int limit5 = (int) (_maxlen-1);
            for (int _i = _s.length() ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5)) ) {
                _s = " "+_s;
            }
            };
            _sres = _s;
        };
        return _sres;
    }

    public static Object _strtoobj(BA ba, String _s) throws Exception {
        anywheresoftware.b4a.randomaccessfile.B4XSerializator _ser = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
        byte[] _bts = null;
        // Reverses _objtostr: decodes the Base64 text with _su, then deserializes it with
        // B4XSerializator.
        _bts = _su.DecodeBase64(_s);
        return _ser.ConvertBytesToObject(_bts);
    }

    public static String _strtrim(BA ba, String _s) throws Exception {
        return _s.trim();
    }

    public static anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _texttobitmap(BA ba, int _width,anywheresoftware.b4a.objects.B4XViewWrapper.B4XFont _font,int _backcolor,int _textcolor,Object _text) throws Exception {
        anywheresoftware.b4a.objects.LabelWrapper _l = new anywheresoftware.b4a.objects.LabelWrapper();
        anywheresoftware.b4a.objects.B4XViewWrapper _b4xl = null;
        // The label is never added to a layout; it exists only to be sized, measured and
        // snapshotted.
        _l.Initialize(ba,"");
        _b4xl = (anywheresoftware.b4a.objects.B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _l.getObject());
        _b4xl.setColor(_backcolor);
        _b4xl.setFont(_font);
        _b4xl.setTextColor(_textcolor);
        // Fixes the width first with height 0 so the text wraps at _width. The height is then set
        // to the measured multiline height before Snapshot, so no line is clipped.
        _b4xl.SetLayoutAnimated((int) (0),(int) (0),(int) (0),_width,(int) (0));
        _b4xl.setText(BA.ObjectToCharSequence(_text));
        _b4xl.setHeight(_su.MeasureMultilineTextHeight((android.widget.TextView)(_b4xl.getObject()),BA.ObjectToCharSequence(_text)));
        return _b4xl.Snapshot();
    }

    public static anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _texttobitmapfromcsbuilder(BA ba, int _width,Object _text) throws Exception {
        anywheresoftware.b4a.objects.LabelWrapper _l = new anywheresoftware.b4a.objects.LabelWrapper();
        anywheresoftware.b4a.objects.B4XViewWrapper _b4xl = null;
        _l.Initialize(ba,"");
        _b4xl = (anywheresoftware.b4a.objects.B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _l.getObject());
        // Same steps as _texttobitmap, but with a white background, black text and the label's
        // default font.
        _b4xl.setColor(utils._xui.Color_White);
        _b4xl.setTextColor(utils._xui.Color_Black);
        _b4xl.SetLayoutAnimated((int) (0),(int) (0),(int) (0),_width,(int) (0));
        _b4xl.setText(BA.ObjectToCharSequence(_text));
        _b4xl.setHeight(_su.MeasureMultilineTextHeight((android.widget.TextView)(_b4xl.getObject()),BA.ObjectToCharSequence(_text)));
        return _b4xl.Snapshot();
    }

    public static anywheresoftware.b4a.objects.collections.Map _usbdevicesvidpid(BA ba) throws Exception {
        anywheresoftware.b4a.objects.collections.List _l = new anywheresoftware.b4a.objects.collections.List();
        Map _devicevidpid = null;
        Map _mix = new Map();
        String _dev = "";
        String _vid = "";
        String _pid = "";
        String _nom = "";
        String _fn = "";
        int _ndev = 0;
        _mix.Initialize();
        // Reads each entry under the sysfs USB device directory, and within it the idVendor,
        // idProduct and product files as text.
        _l = anywheresoftware.b4a.keywords.Common.File.ListFiles("/sys/bus/usb/devices");
        // _ndev counts every entry, including skipped ones, so a device without a name is keyed by
        // its position in the listing, starting at 1.
        _ndev = 1;
        {
        final int step5 = 1;
        final int limit5 = _l.getSize()-1;
        for (int _i = 0 ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5)) ) {
            _dev = BA.ObjectToString(_l.Get(_i));
            anywheresoftware.b4a.objects.collections.List _devdir = null;
            _devdir = anywheresoftware.b4a.keywords.Common.File.ListFiles("/sys/bus/usb/devices/"+_dev);
            _vid = "";
            _pid = "";
            _nom = "";
            {
            final int step8 = 1;
            final int limit8 = _devdir.getSize()-1;
            for (int _j = 0 ; (step8 > 0 && _j <= limit8) || (step8 < 0 && _j >= limit8); _j = ((int)(0 + _j + step8)) ) {
                _fn = BA.ObjectToString(_devdir.Get(_j));
                // Reads only plain files, and the switch ignores any file other than those three
                // names.
                if (anywheresoftware.b4a.keywords.Common.File.IsDirectory("/sys/bus/usb/devices/"+_dev,_fn)==anywheresoftware.b4a.keywords.Common.False) { 
                    switch (BA.switchObjectToInt(_fn,"idVendor","idProduct","product")) {
                        case 0: {
                            _vid = anywheresoftware.b4a.keywords.Common.File.ReadString("/sys/bus/usb/devices/"+_dev,_fn);
                            break;
                        }
                        case 1: {
                            _pid = anywheresoftware.b4a.keywords.Common.File.ReadString("/sys/bus/usb/devices/"+_dev,_fn);
                            break;
                        }
                        case 2: {
                            _nom = anywheresoftware.b4a.keywords.Common.File.ReadString("/sys/bus/usb/devices/"+_dev,_fn);
                            break;
                        }
                    }
;
                };
            }
            };
            // devices without a product name are keyed by their position
            if (_nom.equals("")) { 
                _nom = BA.NumberToString(_ndev);
            };
            // Sysfs values end with a newline, which is stripped here so the stored ids and names
            // hold only their text.
            _vid = _vid.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"");
            _pid = _pid.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"");
            _nom = _nom.replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (10))),"");
            // Keeps an entry only when both ids were found; its value maps vendor and product to
            // the id strings. Two devices with the same product name share a key, so the later one
            // replaces the earlier.
            if (!_pid.equals("") && !_vid.equals("")) { 
                _devicevidpid = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("vendor"),(Object)(_vid),(Object)("product"),(Object)(_pid)});
                _mix.Put(_nom,_devicevidpid.getObject());
            };
            _ndev = _ndev+1;
        }
        };
        return _mix;
    }

    public static String _usbprintbitmap(BA ba, String _path,String _fn,anywheresoftware.b4a.randomaccessfile.AsyncStreams _streams) throws Exception {
        anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
        File.OutputStreamWrapper _os = new File.OutputStreamWrapper();
        int[] _colors = null;
        String _bits = "";
        _b = anywheresoftware.b4a.keywords.Common.LoadBitmap(_path,_fn);
        _os.InitializeToBytesArray((int) (0));
        _os.WriteBytes(new byte[]{},(int) (0),(int) (1));
        _os.WriteBytes(new byte[]{},(int) (0),(int) (1));
        // The header carries the width in bytes (width / 8, truncated) and the height, each
        // narrowed to a single byte, so a height above 255 wraps.
        _os.WriteBytes(new byte[]{(byte)(_b.getWidth()/(double)8)},(int) (0),(int) (1));
        _os.WriteBytes(new byte[]{(byte)(_b.getHeight())},(int) (0),(int) (1));
        // Fetches all pixels, row by row, into one array of width * height colors.
        _colors = _usbprintbitmapgetpixels(ba,_b,(int) (0),_b.getWidth(),(int) (0),(int) (0),_b.getWidth(),_b.getHeight());
        _bits = "";
        // every 8 pixels become one byte, white pixels are 0 bits
        {
        final int step15 = 1;
        final int limit15 = _colors.length-1;
        for (int _i = 0 ; (step15 > 0 && _i <= limit15) || (step15 < 0 && _i >= limit15); _i = ((int)(0 + _i + step15)) ) {
            // A pixel counts as white only when its color equals opaque white exactly. Any other
            // value, including transparent pixels, becomes a 1 bit.
            if (_colors[_i]==utils._xui.Color_White) { 
                _bits = _bits+"0";
            }
            else {
                _bits = _bits+"1";
            };
            // Packs every 8 bits into one byte, with the first pixel in the high bit. Any leftover
            // bits at the end of the array, fewer than 8, are dropped.
            if (_bits.length()==8) { 
                _os.WriteBytes(new byte[]{(byte)(_usbprintbitmapretbytepos(ba,_bits))},(int) (0),(int) (1));
                _bits = "";
            };
        }
        };
        _streams.Write(new byte[]{});
        _streams.Write(_os.ToBytesArray());
        // Sends GS / 0, the ESC/POS command that prints the bit image just downloaded at normal
        // scale.
        _streams.Write(new byte[]{(byte)(0x1d),(byte)(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("/"))),(byte)(0x00)});
        return "";
    }

    public static int[] _usbprintbitmapgetpixels(BA ba, anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b,int _offset,int _stride,int _x,int _y,int _width,int _height) throws Exception {
        JavaObject _joanimage = null;
        int[] _pixels = null;
        _joanimage = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _b.getObject());
        // Fills the array with width * height colors in row-major order by calling Android's
        // Bitmap.getPixels through JavaObject, which invokes it by reflection.
        _pixels = new int[(int) (_width*_height)];
        _joanimage.RunMethod("getPixels",new Object[]{(Object)(_pixels),(Object)(_offset),(Object)(_width),(Object)(_x),(Object)(_y),(Object)(_width),(Object)(_height)});
        return _pixels;
    }

    public static int _usbprintbitmapretbytepos(BA ba, String _pixelbits) throws Exception {
        // Treats the first character of the 8-character bit string as bit 7: "10000001" gives 128
        // + 1 = 129. Each character is parsed as a number, so the string must contain only digits.
        return (int) (Double.parseDouble(_pixelbits.substring((int) (7),(int) (8)))*1+Double.parseDouble(_pixelbits.substring((int) (6),(int) (7)))*2+Double.parseDouble(_pixelbits.substring((int) (5),(int) (6)))*4+Double.parseDouble(_pixelbits.substring((int) (4),(int) (5)))*8+Double.parseDouble(_pixelbits.substring((int) (3),(int) (4)))*16+Double.parseDouble(_pixelbits.substring((int) (2),(int) (3)))*32+Double.parseDouble(_pixelbits.substring((int) (1),(int) (2)))*64+Double.parseDouble(_pixelbits.substring((int) (0),(int) (1)))*128);
    }
    public Common __c = null;
    /**
     * Supplies the color constants used by _texttobitmapfromcsbuilder and _usbprintbitmap.
     */
    public static B4XViewWrapper.XUI _xui = null;
    public static String _deviceidcache = "";
    /**
     * Appended as-is after every amount that _stramount formats; empty by default.
     */
    public static String _currencysymbol = "";
    /**
     * Sets both fraction limits in _stramount; _process_globals sets it to 2.
     */
    public static int _decimals = 0;
    /**
     * Holds the addresses found by the first _getdeviceips call and is returned unchanged on every
     * later call.
     */
    public static List _ipscache = null;
    public static stringfunctions2 _sf = null;
    /**
     * Provides Base64 for _objtostr and _strtoobj, and text height measuring for the
     * text-to-bitmap subs.
     */
    public static StringUtils _su = null;
    public dateutils _dateutils = null;
    public encoding _encoding = null;
    public esc_pos _esc_pos = null;
    public main _main = null;
    public mdb _mdb = null;
    public acitivtyutils _acitivtyutils = null;
    public reboot _reboot = null;
    public starter _starter = null;
    public b4xpages _b4xpages = null;
    public b4xcollections _b4xcollections = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;
}
