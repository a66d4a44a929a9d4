package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import b4a.StringFunctions2.stringfunctions2;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    public Common __c = null;
    public stringfunctions2 _sf = null;
    public boolean _indemo = false;
    public String _datadir = "";
    public String _datadirfull = "";
    public Map _kioskconfig = null;
    public int _ismaster = 0;
    public String _apiurl = "";
    public utilsv2 _u = null;
    public String _machineip = "";
    public Map _clouddeviceimages = null;

    // Syncs local logo and slideshow images with the list of images known to the backoffice
    public static class ResumableSub_KioskImagesCloudCheck extends BA.ResumableSub {
        public ResumableSub_KioskImagesCloudCheck(b4xmainpage parent, Map _deviceimages) {
            this.parent = parent;
            this._deviceimages = _deviceimages;
        }
        b4xmainpage parent;
        Map _deviceimages;
        BA.IterableList group15;
        int index15;
        int groupLen15;
        BA.IterableList group41;
        int index41;
        int groupLen41;
        BA.IterableList group48;
        int index48;
        int groupLen48;
        boolean _gotimages = false;
        String _image = "";
        int _fsize = 0;
        String[] _params = null;
        boolean _res = false;

        /**
         * Map keys come from the backoffice and become file names, so only a bare name is
         * accepted. Empty, ".", "..", names holding '/', '\' or NUL are rejected, which keeps
         * every write and delete inside the target folder.
         */
        private static boolean isPlainFileName(String name) {
            return name.length() > 0 && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            while (true) {
                switch (state) {
                    case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.LogImpl("851380225","KioskImagesCloudCheck",0);
_gotimages = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 1:
//if
this.state = 4;
// If the backoffice no longer lists a logo, the local copy is deleted so that a removed logo stops
// being shown.
if (_deviceimages.ContainsKey((Object)("logo_printer.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_printer.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_printer.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 4:
//if
this.state = 7;
if (_deviceimages.ContainsKey((Object)("logo_partner.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_partner.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_partner.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 7:
//if
this.state = 10;
if (_deviceimages.ContainsKey((Object)("logo_customer.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_customer.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_customer.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 10:
//for
this.state = 35;
group15 = _deviceimages.Keys();
index15 = 0;
groupLen15 = group15.getSize();
this.state = 61;
if (true) break;

case 12:
this.state = 13;
_image = BA.ObjectToString(group15.Get(index15));
// A rejected key jumps to state 62, which advances the index. The entry is skipped without
// checking its size or downloading it.
if (!isPlainFileName(_image)) {
this.state = 62;
}
 if (true) break;

case 13:
//select
this.state = 34;
// The three logos live directly in queues_config. Every other image belongs to
// queues_config/images, so the name decides both the size check and the download target.
switch (BA.switchObjectToInt(_image,"logo_printer.png","logo_partner.png","logo_customer.png")) {
case 0: 
case 1: 
case 2: {
this.state = 15;
 if (true) break;
 }
default: {
this.state = 25;
 if (true) break;
}
}
if (true) break;

case 15:
this.state = 16;
// The cast to int wraps for files over 2 GiB, and a wrapped size would never match the backoffice
// value.
_fsize = (int) (anywheresoftware.b4a.keywords.Common.File.Size(parent._datadir+"/queues_config",_image));
 if (true) break;

case 16:
//if
this.state = 23;
// A change is detected only by byte size. An updated file with the same size is not downloaded
// again.
if (_fsize!=(BA.ObjectToNumber( _deviceimages.Get((Object)(_image))))) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
anywheresoftware.b4a.keywords.Common.LogImpl("851380259","image logo "+_image+" has diff size... "+BA.NumberToString(_fsize)+" - "+BA.ObjectToString(_deviceimages.Get((Object)(_image))),0);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
_params = new String[]{"device_id",parent._u._getdeviceid(),"fname",_image};
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httpdownloadfile(parent._apiurl+"/file_download",_params,parent._datadir+"/queues_config",_image));
this.state = 63;
return;
case 63:
this.state = 19;
// A failed download is only logged. _gotimages is already true, so the config reload below still
// runs.
_res = (Boolean) result[0];
;
if (true) break;

case 19:
//if
this.state = 22;
if (_res==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
anywheresoftware.b4a.keywords.Common.LogImpl("851380265","Error downloading file - "+_image,anywheresoftware.b4a.keywords.Common.Colors.Red);
 if (true) break;

case 22:
this.state = 23;
;
 if (true) break;

case 23:
this.state = 34;
;
 if (true) break;

case 25:
this.state = 26;
_fsize = (int) (anywheresoftware.b4a.keywords.Common.File.Size(parent._datadir+"/queues_config/images",_image));
 if (true) break;

case 26:
//if
this.state = 33;
if (_fsize!=(BA.ObjectToNumber( _deviceimages.Get((Object)(_image))))) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 29;
anywheresoftware.b4a.keywords.Common.LogImpl("851380272","image slideshow "+_image+" has diff size... "+BA.NumberToString(_fsize)+" - "+BA.ObjectToString(_deviceimages.Get((Object)(_image))),0);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
_params = new String[]{"device_id",parent._u._getdeviceid(),"fname",_image};
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httpdownloadfile(parent._apiurl+"/file_download",_params,parent._datadir+"/queues_config/images",_image));
this.state = 64;
return;
case 64:
this.state = 29;
_res = (Boolean) result[0];
;
if (true) break;

case 29:
//if
this.state = 32;
if (_res==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 31;
}if (true) break;

case 31:
this.state = 32;
anywheresoftware.b4a.keywords.Common.LogImpl("851380278","Error downloading file - "+_image,anywheresoftware.b4a.keywords.Common.Colors.Red);
 if (true) break;

case 32:
this.state = 33;
;
 if (true) break;

case 33:
this.state = 34;
;
 if (true) break;

case 34:
this.state = 62;
;
 if (true) break;

case 35:
//for
this.state = 42;
group41 = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._datadir+"/queues_config/images");
index41 = 0;
groupLen41 = group41.getSize();
this.state = 65;
if (true) break;

case 37:
this.state = 38;
_image = BA.ObjectToString(group41.Get(index41));
 if (true) break;

case 38:
//if
this.state = 41;
// Any file in the images folder that the backoffice does not list is deleted, including files
// placed there by hand.
if (_deviceimages.ContainsKey((Object)(_image))==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 41;
anywheresoftware.b4a.keywords.Common.LogImpl("851380290","Will remove from device - "+parent._datadir+"/queues_config/images/"+_image,0);
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config/images",_image);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 41:
this.state = 66;
;
 if (true) break;

case 42:
//for
this.state = 53;
group48 = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._datadir+"/queues_config");
index48 = 0;
groupLen48 = group48.getSize();
this.state = 67;
if (true) break;

case 44:
this.state = 45;
_image = BA.ObjectToString(group48.Get(index48));
 if (true) break;

case 45:
//select
this.state = 52;
// This switch has no default. Only the three logo names reach the delete check, so other files in
// queues_config, such as config files, are never removed here.
switch (BA.switchObjectToInt(_image,"logo_printer.png","logo_partner.png","logo_customer.png")) {
case 0: 
case 1: 
case 2: {
this.state = 47;
 if (true) break;
 }
}
if (true) break;

case 47:
this.state = 48;
;
 if (true) break;

case 48:
//if
this.state = 51;
if (_deviceimages.ContainsKey((Object)(_image))==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 50;
}if (true) break;

case 50:
this.state = 51;
anywheresoftware.b4a.keywords.Common.LogImpl("851380300","Will remove from device - "+parent._datadir+"/queues_config/"+_image,0);
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config",_image);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 51:
this.state = 52;
;
 if (true) break;

case 52:
this.state = 68;
;
 if (true) break;

case 53:
//if
this.state = 60;
// The config is reloaded and the reload marker is written only when a file was deleted or a
// download was attempted. The marker is written once and left in place if it is already present.
if (_gotimages) { 
this.state = 55;
}if (true) break;

case 55:
this.state = 56;
parent._readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 56:
//if
this.state = 59;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadirfull,"http_need_reload.txt")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 58;
}if (true) break;

case 58:
this.state = 59;
anywheresoftware.b4a.keywords.Common.File.WriteString(parent._datadirfull,"http_need_reload.txt","1");
 if (true) break;

case 59:
this.state = 60;
;
 if (true) break;

case 60:
this.state = -1;
;
 if (true) break;

case 61:
this.state = 35;
if (index15 < groupLen15) {
this.state = 12;
}if (true) break;

case 62:
this.state = 61;
index15++;
 if (true) break;

case 65:
this.state = 42;
if (index41 < groupLen41) {
this.state = 37;
}if (true) break;

case 66:
this.state = 65;
index41++;
 if (true) break;

case 67:
this.state = 53;
if (index48 < groupLen48) {
this.state = 44;
}if (true) break;

case 68:
this.state = 67;
index48++;
 if (true) break;
}
}

      }
    }

// Fetches the device record from the backoffice and syncs images accordingly
public static class ResumableSub_ConfigCloudCheck extends BA.ResumableSub {
    public ResumableSub_ConfigCloudCheck(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    int _kiosk = 0;
    List _ip = null;
    int _isserver = 0;
    String[] _sendparams = null;
    Map _device = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
 if (true) break;

case 1:
//if
this.state = 4;
 // Without a backoffice token no cloud call is made. Ticket sync and SMS checks are skipped as
 // well.
 if ("".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("backoffice_token"),(Object)(""))))) { 
this.state = 3;
;}
 if (true) break;

case 3:
this.state = 4;
if (true) return ;
 if (true) break;

case 4:
//if
this.state = 7;
// Only the master kiosk outside demo mode pushes SMS notifications and called tickets. This
// prevents several kiosks from sending the same data.
if (parent._ismaster==1 && parent._indemo==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
;}
 if (true) break;

case 6:
this.state = 7;
if ("1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("sms_allow_notify"),(Object)(""))))) { 
parent._smsnotificationcheck();
;
 };
;
 if (true) break;

case 7:
//if
this.state = 10;
if (parent._ismaster==1 && parent._indemo==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 9;
;}
 if (true) break;

case 9:
this.state = 10;
parent._synccalledtickets();
;
 if (true) break;

case 10:
//if
this.state = 13;
// While config_upload.txt exists, the device fetch is skipped. This avoids pulling backoffice data
// over a local config that is still waiting to be uploaded.
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadirfull,"config_upload.txt")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
anywheresoftware.b4a.keywords.Common.LogImpl("851314711","ConfigCloudCheck - config_upload.txt exists, returning...",0);
if (true) return ;
 if (true) break;

case 13:
this.state = 14;
;
anywheresoftware.b4a.keywords.Common.LogImpl("851314719","Will call - "+parent._apiurl+"/device_get",0);
_kiosk = (int) (0);
_ip = new List();
_ip = parent._sf._split(parent._machineip,"\\.");
if (true) break;

case 14:
//if
this.state = 17;
if (_ip.getSize()>0) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_kiosk = (int) (BA.ObjectToNumber(_ip.Get((int) (_ip.getSize()-1))));
 if (true) break;

case 17:
this.state = 18;
;
_isserver = (int) (0);
if (true) break;

case 18:
//if
this.state = 21;
// This kiosk reports itself as the server when the API server address is loopback or is the same
// as its own kiosk address.
if ("127.0.0.1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("ip_api_server"),(Object)("")))) || (parent._kioskconfig.GetDefault((Object)("ip_api_server"),(Object)(""))).equals(parent._kioskconfig.GetDefault((Object)("ip_kiosk"),(Object)("")))) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
_isserver = (int) (1);
 if (true) break;

case 21:
this.state = 22;
;
_sendparams = new String[]{"type","kiosk","device_id",parent._u._getdeviceid(),"kiosk_fo_id",BA.NumberToString(_kiosk),"is_server",BA.NumberToString(_isserver)};
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httppostform(parent._apiurl+"/device_get",_sendparams));
this.state = 39;
return;
case 39:
this.state = 22;
_device = (Map) result[0];
;
if (true) break;

case 22:
//if
this.state = 25;
// An empty "created" field is treated as a failed or empty device_get reply, and nothing is
// synced.
if ((_device.GetDefault((Object)("created"),(Object)(""))).equals("")) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
anywheresoftware.b4a.keywords.Common.LogImpl("851314745",parent._apiurl+"/device_get error...",anywheresoftware.b4a.keywords.Common.Colors.Red);
if (true) return ;
 if (true) break;

case 25:
this.state = 26;
;
parent._clouddeviceimages = (Map) (AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_device.Get((Object)("device_images")))));
if (true) break;

case 26:
//if
this.state = 35;
// When the backoffice has no images, the local ones are uploaded instead. In that case the
// no_sync_content flag is not checked.
if (parent._clouddeviceimages.getSize()==0) { 
this.state = 28;
}else {
this.state = 30;
}if (true) break;

case 28:
this.state = 35;
anywheresoftware.b4a.keywords.Common.LogImpl("851314753","Backoffice don't have images, lets send ours...",0);
parent._kioskimagesupload();
 if (true) break;

case 30:
this.state = 31;
;
if (true) break;

case 31:
//if
this.state = 34;
// With no_sync_content set to "1", backoffice images are never downloaded and local images are
// never deleted.
if ("1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("no_sync_content"),(Object)(""))))) { 
this.state = 33;
}if (true) break;

case 33:
this.state = 34;
if (true) return ;
 if (true) break;

case 34:
this.state = 35;
;
anywheresoftware.b4a.keywords.Common.LogImpl("851314761","Backoffice has images, lets check if we need to download any of them...",0);
parent._kioskimagescloudcheck(parent._clouddeviceimages);
 if (true) break;

case 35:
//if
this.state = 38;
;
if ((_device.GetDefault((Object)("is_new"),(Object)("0"))).equals("1")) { 
this.state = 37;
}
if (true) break;

case 37:
this.state = 38;
if (true) return ;
 if (true) break;

case 38:
this.state = -1;
if (true) return ;
 if (true) break;

            }
        }

    }
}
}
