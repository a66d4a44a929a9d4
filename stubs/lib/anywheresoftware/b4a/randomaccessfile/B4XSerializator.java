// Stand-in for the B4X serializator: turns maps, lists, arrays and simple values into bytes and back
// (this project's own tagged binary format; maps come back as Map.MyMap, lists as java.util.List).
package anywheresoftware.b4a.randomaccessfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class B4XSerializator {
    public byte[] ConvertObjectToBytes(Object o) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        write(out, o);
        out.flush();
        return b.toByteArray();
    }

    public Object ConvertBytesToObject(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    private static void write(DataOutputStream out, Object o) throws IOException {
        if (o instanceof AbsObjectWrapper)
            o = ((AbsObjectWrapper<?>) o).getObjectOrNull();
        if (o == null) out.writeByte(0);
        else if (o instanceof String) { out.writeByte(1); byte[] b = ((String) o).getBytes(StandardCharsets.UTF_8); out.writeInt(b.length); out.write(b); }
        else if (o instanceof Integer) { out.writeByte(2); out.writeInt((Integer) o); }
        else if (o instanceof Long) { out.writeByte(3); out.writeLong((Long) o); }
        else if (o instanceof Double) { out.writeByte(4); out.writeDouble((Double) o); }
        else if (o instanceof Float) { out.writeByte(5); out.writeFloat((Float) o); }
        else if (o instanceof Boolean) { out.writeByte(6); out.writeBoolean((Boolean) o); }
        else if (o instanceof Short) { out.writeByte(7); out.writeShort((Short) o); }
        else if (o instanceof Byte) { out.writeByte(8); out.writeByte((Byte) o); }
        else if (o instanceof Character) { out.writeByte(9); out.writeChar((Character) o); }
        else if (o instanceof byte[]) { out.writeByte(10); out.writeInt(((byte[]) o).length); out.write((byte[]) o); }
        else if (o instanceof java.util.Map) {
            out.writeByte(11);
            out.writeInt(((java.util.Map<?, ?>) o).size());
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else if (o instanceof java.util.List || o instanceof Object[]) {
            java.util.List<?> l = o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : (java.util.List<?>) o;
            out.writeByte(o instanceof Object[] ? 13 : 12);
            out.writeInt(l.size());
            for (Object x : l)
                write(out, x);
        } else
            throw new IOException("Type not supported: " + o.getClass().getName());
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    /**
     * Only bytes made by write can be read back here, since the real library's serializator uses a
     * different format; data it produced ends in an IOException (such as "Bad data") or in wrong
     * values.
     */
    private static Object read(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case 0: return null;
            case 1: return new String(bytes(in), StandardCharsets.UTF_8);
            case 2: return in.readInt();
            case 3: return in.readLong();
            case 4: return in.readDouble();
            case 5: return in.readFloat();
            case 6: return in.readBoolean();
            case 7: return in.readShort();
            case 8: return in.readByte();
            case 9: return in.readChar();
            case 10: return bytes(in);
            case 11: {
                Map.MyMap m = new Map.MyMap();
                for (int i = in.readInt(); i > 0; i--)
                    m.put(read(in), read(in));
                return m;
            }
            case 12: case 13: {
                int n = in.readInt();
                ArrayList<Object> l = new ArrayList<Object>(n);
                for (int i = 0; i < n; i++)
                    l.add(read(in));
                return type == 12 ? l : l.toArray();
            }
            default: throw new IOException("Bad data");
        }
    }
}
