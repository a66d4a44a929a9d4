package org.valdevia.miravision.launcher.app;

import android.graphics.Bitmap;
import android.text.Layout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

import b4a.StringFunctions2.stringfunctions2;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public stringfunctions2 _sf = null;
    public AsyncStreams _astreamsusb = null;
    public Map _usbselectedprinter = null;
    public boolean _usbconnected = false;
    public String _datadirfull = "";
    public Map _kioskconfig = null;
    public Map _printercustomconfigs = null;
    public utilsv2 _u = null;
    public AsyncStreams _astream = null;
    public utils _utils = null;
    public b4xpages _b4xpages = null;

	public static class ResumableSub_UsbPrintTicket extends BA.ResumableSub {
		BA.IterableList group47;
		BA.IterableList group49;
		int groupLen47;
		int groupLen49;
		int index47;
		int index49;
		int limit96;
		int step96;
		String _printwrite = "";
		String _ticketgenmethod = "";
		String _printerlogo = "";
		String _printerlogoimg = "";
		List _words = null;
		String _ticketnumber = "";
		String _queuenumformat = "";
		String _printgenmethod = "";
		String _printerip = "";
		String _networkprinterip = "";
		String _networkprinterport = "";
		List _info = null;
		String _priority_ticket_text = "";
		anywheresoftware.b4a.objects.CSBuilder _cs = null;
		anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
		anywheresoftware.b4a.objects.collections.List _lines = null;
		String _line = "";
		String _myline = "";
		String _k = "";
		int _numpops = 0;
		int _i = 0;
		anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmpx = null;
		anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
		anywheresoftware.b4a.objects.SocketWrapper _client = null;
		boolean _successful = false;
		String _papercut = "";
		String _newline = "";
		String _branding = "";
		Map _seqs = null;
		b4xmainpage parent;
		String _content;
		Map _queueinfo;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
//C
state = 1;
if (true) break;

case 1:
//if
state = 6;
// Without a USB connection the whole ticket is dropped, including the network-printer path.
if (!parent._usbconnected) { 
state = 3;
}if (true) break;

case 3:
//C
state = 6;
//Return
return;

case 6:
//C
state = 7;
_printwrite = "";
_ticketgenmethod = BA.ObjectToString(parent._kioskconfig.GetDefault("print_gen_ticket_method","1"));
Common.LogImpl("848889863","UsbPrintTicket - " + BA.ObjectToString(parent._usbconnected)+", ticketGenMethod: " + _ticketgenmethod,0);
_printerlogo = BA.ObjectToString(parent._kioskconfig.GetDefault("image_logo_printer",(Object)("")));
_printerlogoimg = "";
 if (true) break;

case 7:
//if
state = 10;
if (_printerlogo.equals((Object)(""))== false) { 
state = 9;
}if (true) break;

case 9:
//C
state = 10;
_words = new List();
_words = parent._sf._split(_printerlogo,"/");
// the logo file name is the last path segment
_printerlogoimg = BA.ObjectToString(_words.Get((int) (_words.getSize()-1)));
 if (true) break;

case 10:
//C
state = 11;
_ticketnumber = BA.ObjectToString(_queueinfo.GetDefault("number","00"));
// Only the format's length matters: with format "000", number 7 becomes "007". A non-numeric
// number throws at parseDouble.
_queuenumformat = BA.ObjectToString(parent._kioskconfig.GetDefault("queue_numbers_format","00"));
// pad the number with leading zeros to the length of the configured format
_ticketnumber = Common.NumberFormat2((double)(Double.parseDouble(_ticketnumber)),_queuenumformat.length(),(int) (0),(int) (0),Common.False);
 if (true) break;

case 11:
//if
state = 14;
// The value must be the string "1". A numeric 1 in the config would not match.
if ((parent._kioskconfig.GetDefault("show_queue_letter","1")).equals("1")) { 
state = 13;
}if (true) break;

case 13:
//C
state = 14;
// With queue "A" this gives "A007". A missing queue gives "-007".
_ticketnumber = BA.ObjectToString(_queueinfo.GetDefault("queue","-"))+_ticketnumber;
 if (true) break;

case 14:
//C
state = 15;
// These are stored before the template loop so #ticket_number# and #priority_ticket_text# resolve
// like any other key.
_queueinfo.Put((Object)("ticket_number"),(Object)(_ticketnumber));
_printgenmethod = BA.ObjectToString(b4xpages._mainpage(ba)._kioskconfig.Get((Object)("print_gen_ticket_method")));
_printerip = BA.ObjectToString(b4xpages._mainpage(ba)._kioskconfig.Get((Object)("printer_ip")));
_networkprinterip = "";
_networkprinterport = "";
 if (true) break;

case 15:
//if
state = 24;
// Method "3" with a printer IP forces bitmap rendering and sends it to the network printer.
if (_printgenmethod.equals("3") && _printerip.equals((Object)("")) == false) { 
state = 17;
}if (true) break;

case 17:
//C
state = 18;
_ticketgenmethod = BA.NumberToString(1);
_info = new List();
_info = parent._u._strsplit(_printerip,":");
 if (true) break;

case 18:
//if
state = 23;
// Any other part count leaves the network IP empty, so output falls back to USB at 74.
if (_info.getSize()==2) { 
state = 20;
}else if (_info.getSize()==1) {
state = 22;
}if (true) break;

case 20:
//C
state = 23;
_networkprinterip = BA.ObjectToString(_info.Get((int) (0)));
_networkprinterport = BA.ObjectToString(_info.Get((int) (1)));
 if (true) break;

case 22:
//C
state = 23;
// no port given: default raw printing port
_networkprinterip = BA.ObjectToString(_info.Get((int) (0)));
_networkprinterport = BA.NumberToString(9100);
 if (true) break;

case 23:
//C
state = 24;
 if (true) break;

case 24:
//C
state = 25;
_priority_ticket_text = BA.ObjectToString(parent._kioskconfig.GetDefault("priority_ticket_text","Senha Prioritaria"));
if (true) break;

case 25:
//if
state = 30;
// _queueinfo must contain "priority", since equals is called on the stored value.
if ((_queueinfo.Get((Object)("priority"))).equals((Object)("1"))) { 
state = 27;
}else 
{
state = 29;
}if (true) break;

case 27:
//C
state = 30;
_queueinfo.Put((Object)("priority_ticket_text"),(Object)(_priority_ticket_text));
 if (true) break;

case 29:
//C
state = 30;
_queueinfo.Put((Object)("priority_ticket_text"),(Object)(""));
 if (true) break;

case 30:
//if
state = 92;
if (_ticketgenmethod.equals(BA.NumberToString(1))) { 
state = 32;
}else 
{
state = 87;
}if (true) break;

case 32:
//C
state = 33;
_cs = new CSBuilder();
_cs.Initialize();
 if (true) break;

case 33:
//if
state = 36;
if (_printerlogoimg.equals("")==Common.False) { 
state = 35;
}if (true) break;

case 35:
//C
state = 36;
_bmp = new CanvasWrapper.BitmapWrapper();
_bmp = Common.LoadBitmap(parent._datadirfull,_printerlogoimg);
// The logo is drawn 575 wide, the same width the ticket is rendered at, but it keeps the bitmap's
// own height.
_cs.Image((android.graphics.Bitmap)(_bmp.getObject()),(int) (575),_bmp.getHeight(),Common.False).Append(BA.ObjectToCharSequence(Common.CRLF));
 if (true) break;

case 36:
//C
state = 37;
_lines = new List();
_lines = parent._sf._split(_content,Common.CRLF);
 if (true) break;

case 37:
//for
state = 73;
group47 = _lines;
index47 = 0;
groupLen47 = group47.getSize();
state = 104;
if (true) break;

case 39:
//C
state = 40;
_myline = _line;
if (true) break;

case 40:
//for
state = 43;
group49 = _queueinfo.Keys();
index49 = 0;
groupLen49 = group49.getSize();
state = 106;
if (true) break;

case 42:
//C
state = 107;
// replace each #key# placeholder with the queue info value
_myline = _myline.replace("#"+_k+"#",BA.ObjectToString(_queueinfo.Get((Object)(_k))));
 if (true) break;

case 43:
//C
state = 44;
// The count starts at 1 for the ALIGN_NORMAL pushed next, and every later push adds one, so the
// pop loop removes exactly this line's styles. Size always pushes, so each line pushes at least
// two.
_numpops = (int) (1);
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL"));
if (true) break;

case 44:
//if
state = 49;
// Center wins over right. Only one alignment applies per line, and an unused #right# tag stays in
// the text.
if (parent._sf._instring(_myline,"#center#")>=0) { 
state = 46;
}else if (parent._sf._instring(_myline,"#right#")>=0) {
state = 48;
}if (true) break;

case 46:
//C
state = 49;
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_CENTER"));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#center#","");
 if (true) break;

case 48:
//C
state = 49;
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_OPPOSITE"));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#right#","");
 if (true) break;

case 49:
//C
state = 50;
// #size_normal# is stripped first, so such lines take the default size 30.
_myline = _myline.replace("#size_normal#","");
if (true) break;

case 50:
//if
state = 59;
// Only the first matching size tag is applied. Any other size tag remains as text.
if (parent._sf._instring(_myline,"#size_double#")>=0) { 
state = 52;
}else if (parent._sf._instring(_myline,"#size_small#")>=0) {
state = 54;
}else if (parent._sf._instring(_myline,"#size_huge#")>=0) {
state = 56;
}else 
{
state = 58;
}if (true) break;

case 52:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,40));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_double#","");
 if (true) break;

case 54:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,20));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_small#","");
 if (true) break;

case 56:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,110));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_huge#","");
 if (true) break;

case 58:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,30));
_numpops = (int) (_numpops+1);
 if (true) break;

case 59:
//if
state = 62;
if (parent._sf._instring(_myline,"#underline#")>=0) { 
state = 61;
}if (true) break;

case 61:
//C
state = 62;
_cs.Underline();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#underline#","");
 if (true) break;

case 62:
//if
state = 65;
if (parent._sf._instring(_myline,"#bold#")>=0) { 
state = 64;
}if (true) break;

case 64:
//C
state = 65;
_cs.Bold();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#bold#","");
 if (true) break;

case 65:
//if
state = 68;
if (parent._sf._instring(_myline,"#strikethrough#")>=0) { 
state = 67;
}if (true) break;

case 67:
//C
state = 68;
_cs.Strikethrough();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#strikethrough#","");
 if (true) break;

case 68:
//C
state = 69;
_cs.Append(BA.ObjectToCharSequence(_myline)).Append(BA.ObjectToCharSequence(Common.CRLF));
if (true) break;

case 69:
//for
state = 72;
// pop every style pushed for this line
step96 = 1;
limit96 = _numpops;
_i = (int) (1) ;
state = 108;
if (true) break;

case 71:
//C
state = 109;
_cs.Pop();
 if (true) break;

case 72:
//C
state = 105;
 if (true) break;

case 73:
//C
state = 74;
// The footer styles are left open and closed by PopAll before rendering.
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_CENTER"));
_cs.Size(utils._fontsizenotscaled(ba,20)).Append(BA.ObjectToCharSequence("www.kioskvendor.example")).Append(BA.ObjectToCharSequence(Common.CRLF));
_bmpx = new B4XViewWrapper.B4XBitmapWrapper();
_bmpx = utils._texttobitmapfromcsbuilder(ba,575,_cs.PopAll().getObject());
if (true) break;

case 74:
//if
state = 85;
if (_networkprinterip.equals("")==Common.False && _networkprinterport.equals("")==Common.False) { 
state = 76;
}else 
{
state = 84;
}if (true) break;

case 76:
//C
state = 77;
_out = new File.OutputStreamWrapper();
// to_print.png is overwritten on every print and reused by the text method.
_out = Common.File.OpenOutput(parent._datadirfull,"to_print.png",Common.False);
_bmpx.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(Bitmap.CompressFormat.class,"PNG"));
_out.Close();
Common.LogImpl("848890017","wrote file to print to network printer",0);
_client = new SocketWrapper();
_client.Initialize("client");
// The port goes through parseDouble, so a non-numeric port throws. The connect timeout is 10000
// ms.
_client.Connect(ba,_networkprinterip,(int)(Double.parseDouble(_networkprinterport)),(int) (10000));
// This suspends the sub. Resume comes back with the connect result in result[0].
Common.WaitFor("client_connected", ba, this, null);
this.state = 110;
return;
case 110:
//C
this.state = 77;
_successful = (Boolean) result[0];
if (true) break;

case 77:
//if
state = 82;
if (_successful) { 
state = 79;
}else 
{
state = 81;
}if (true) break;

case 79:
//C
state = 82;
parent._astream.Initialize(ba,_client.getInputStream(),_client.getOutputStream(),"astream");
parent._astream.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
// ESC d 4 (feed 4 lines), ESC m (cut paper)
_papercut = BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x64)))+BA.ObjectToString(Common.Chr((int) (0x4)))+BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x6d)));
// Every byte in this sequence is below 0x80, so UTF-8 encoding sends each one as a single byte. A
// custom paper_cut value with higher codes would grow to two bytes each.
parent._astream.Write(_papercut.getBytes("UTF8"));
// AsyncStreams writes in the background, so the 200 ms wait lets the queued bytes leave before the
// socket closes.
Common.Sleep(ba,this,(int) (200));
this.state = 111;
return;
case 111:
//C
this.state = 82;
_client.Close();
 if (true) break;

case 81:
//C
state = 82;
Common.LogImpl("848890031","failed to connect: "+BA.ObjectToString(Common.LastException(ba)),0);
 if (true) break;

case 82:
//C
state = 85;
// The network path ends here and skips the USB cut steps below. Its own cut was already sent over
// the socket.
return;

case 84:
//C
state = 85;
parent._astreamsusb.Write(parent._u._b4ximagetobytes(_bmpx));
 if (true) break;

case 85:
//C
state = 92;
// Every bitmap-method print, USB or network, returns here, so the cut sequence from 92 on runs
// only for the text method.
return;

case 87:
//C
state = 88;
_bmp = new CanvasWrapper.BitmapWrapper();
if (true) break;

case 88:
//if
state = 91;
if (_printerlogoimg.equals("")==Common.False) { 
state = 90;
}if (true) break;

case 90:
//C
state = 91;
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,_printerlogoimg));
_newline = Common.CRLF;
parent._astreamsusb.Write(_newline.getBytes("UTF8"));
 if (true) break;

case 91:
//C
state = 92;
// The number and the queue name are drawn as images, at 575x90 and 575x35, so their tags are
// removed from the text.
parent._b4xpages._mainpage(ba)._texttopngfile(parent._datadirfull,"to_print.png",(int) (575),(int) (90),utils._fontsizenotscaled(ba,120),_ticketnumber);
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
_content = _content.replace("#ticket_number#","");
parent._b4xpages._mainpage(ba)._texttopngfile(parent._datadirfull,"to_print.png",(int) (575),(int) (35),utils._fontsizenotscaled(ba,45),BA.ObjectToString(_queueinfo.Get((Object)("queue_name"))));
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
_content = _content.replace("#queue_name#","");
// The remaining tags are filled from the queue info before the text is sent raw.
_content = utils._replaceticketpapertags(ba,_content,_queueinfo);
parent._astreamsusb.Write(_content.getBytes("UTF8"));
_branding = Common.CRLF+"www.kioskvendor.example";
parent._astreamsusb.Write(_branding.getBytes("UTF8"));
 if (true) break;

case 92:
//C
state = 93;
// ESC d 4 (feed 4 lines), GS V 1 (partial cut)
_papercut = BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x64)))+BA.ObjectToString(Common.Chr((int) (0x4)))+BA.ObjectToString(Common.Chr((int) (0x1D)))+BA.ObjectToString(Common.Chr((int) (0x56)))+BA.ObjectToString(Common.Chr((int) (0x31)));
if (true) break;

case 93:
//if
state = 100;
// A per-printer override is keyed by the USB product name, and its paper_cut replaces the default
// sequence.
if (parent._printercustomconfigs.ContainsKey(parent._usbselectedprinter.Get((Object)("mProductName")))) { 
state = 95;
}if (true) break;

case 95:
//C
state = 96;
_seqs = new Map();
_seqs = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(parent._printercustomconfigs.Get(parent._usbselectedprinter.Get((Object)("mProductName")))));
if (true) break;

case 96:
//if
state = 99;
if (_seqs.ContainsKey((Object)("paper_cut"))) { 
state = 98;
}if (true) break;

case 98:
//C
state = 99;
_papercut = BA.ObjectToString(_seqs.Get((Object)("paper_cut")));
 if (true) break;

case 99:
//C
state = 100;
 if (true) break;

case 100:
//if
state = 103;
// A printer config whose paper_cut is an empty string disables the cut altogether.
if (_papercut.equals("")==Common.False) { 
state = 102;
}if (true) break;

case 102:
//C
state = 103;
parent._astreamsusb.Write(_papercut.getBytes("UTF8"));
 if (true) break;

case 103:
//C
state = -1;
return;

case 104:
//for
state = 73;
if (index47 < groupLen47) {
state = 39;
_line = BA.ObjectToString(group47.Get(index47));
}if (true) break;

case 105:
//C
state = 104;
index47++;
 if (true) break;

case 106:
//for
state = 43;
if (index49 < groupLen49) {
state = 42;
_k = BA.ObjectToString(group49.Get(index49));
}if (true) break;

case 107:
//C
state = 106;
index49++;
 if (true) break;

case 108:
//for
state = 72;
// This runs _i from 1 to _numpops inclusive, so Pop runs exactly _numpops times.
if (step96 > 0 && _i <= limit96 || step96 < 0 && _i >= limit96) {
state = 71;
}if (true) break;

case 109:
//C
state = 108;
_i = _i + 0 + step96;
 if (true) break;

default:
 if (true) break;
            }
        }
    }
	}
}
