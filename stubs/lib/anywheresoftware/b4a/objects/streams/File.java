// Stand-in for the B4A runtime's File object: static file helpers over java.io; the assets
// folder (DirAssets) is read through the application's AssetManager.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().getPath();
    }

    public static String getDirInternalCache() {
        return BA.applicationContext.getCacheDir().getPath();
    }

    public static String getDirRootExternal() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean getExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String Combine(String dir, String name) {
        return new java.io.File(dir, name).getPath();
    }

    public static boolean Exists(String dir, String name) {
        if (ASSETS.equals(dir)) {
            try {
                BA.applicationContext.getAssets().open(name).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new java.io.File(dir, name).exists();
    }

    public static boolean IsDirectory(String dir, String name) {
        return new java.io.File(dir, name).isDirectory();
    }

    public static long Size(String dir, String name) {
        return new java.io.File(dir, name).length();
    }

    public static boolean Delete(String dir, String name) {
        return new java.io.File(dir, name).delete();
    }

    public static void MakeDir(String parent, String dir) {
        new java.io.File(parent, dir).mkdirs();
    }

    public static List ListFiles(String dir) {
        String[] names = new java.io.File(dir).list();
        List l = new List();
        l.setObject(new ArrayList<Object>(Arrays.asList(names == null ? new String[0] : names)));
        return l;
    }

    private static InputStream in(String dir, String name) throws IOException {
        if (ASSETS.equals(dir))
            return BA.applicationContext.getAssets().open(name);
        return new FileInputStream(new java.io.File(dir, name));
    }

    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper w = new InputStreamWrapper();
        w.setObject(in(dir, name));
        return w;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(new java.io.File(dir, name), append));
        return w;
    }

    public static void Copy(String dir1, String name1, String dir2, String name2) throws IOException {
        byte[] data = Bit.InputStreamToBytes(in(dir1, name1));
        OutputStream o = new FileOutputStream(new java.io.File(dir2, name2));
        try {
            o.write(data);
        } finally {
            o.close();
        }
    }

    public static String ReadString(String dir, String name) throws IOException {
        return new String(Bit.InputStreamToBytes(in(dir, name)), StandardCharsets.UTF_8);
    }

    public static void WriteString(String dir, String name, String text) throws IOException {
        OutputStream o = new FileOutputStream(new java.io.File(dir, name));
        try {
            o.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            o.close();
        }
    }

    public static List ReadList(String dir, String name) throws IOException {
        String s = ReadString(dir, name);
        ArrayList<Object> lines = new ArrayList<Object>(Arrays.asList(s.split("\r?\n", -1)));
        if (s.endsWith("\n") || s.isEmpty())
            lines.remove(lines.size() - 1);
        List l = new List();
        l.setObject(lines);
        return l;
    }

    // key=value lines (java.util.Properties syntax, kept in file order)
    public static Map ReadMap(String dir, String name) throws IOException {
        // The overridden put hands each entry to the Map as it is read, so the result keeps the
        // file's order, unlike the B4A runtime's ReadMap, whose entries may come back in a
        // different order.
        final Map m = new Map();
        m.Initialize();
        new java.util.Properties() {
            @Override
            public synchronized Object put(Object k, Object v) {
                m.Put(k, v);
                return null;
            }
        }.load(new java.io.StringReader(ReadString(dir, name)));
        return m;
    }

    public static void WriteMap(String dir, String name, Map map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
            sb.append(esc(String.valueOf(e.getKey()))).append('=').append(esc(BA.ObjectToString(e.getValue()))).append('\n');
        WriteString(dir, name, sb.toString());
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("=", "\\=").replace(":", "\\:");
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void InitializeToBytesArray(int size) {
            setObject(new ByteArrayOutputStream(Math.max(32, size)));
        }

        public void WriteBytes(byte[] data, int start, int length) throws IOException {
            getObject().write(data, start, length);
        }

        public byte[] ToBytesArray() {
            return ((ByteArrayOutputStream) getObject()).toByteArray();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }
}
