// Stand-in for the B4A RandomAccessFile library: reads and writes numbers at positions of a byte array.
package anywheresoftware.b4a.randomaccessfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RandomAccessFile {
    public long CurrentPosition;
    private ByteBuffer buffer;

    public void Initialize3(byte[] data, boolean littleEndian) {
        buffer = ByteBuffer.wrap(data).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        CurrentPosition = 0;
    }

    public void WriteBytes(byte[] data, int start, int length, long position) {
        buffer.position((int) position);
        buffer.put(data, start, length);
        CurrentPosition = position + length;
    }

    public void WriteByte(byte b, long position) {
        buffer.put((int) position, b);
        CurrentPosition = position + 1;
    }

    public void WriteShort(short s, long position) {
        buffer.putShort((int) position, s);
        CurrentPosition = position + 2;
    }

    public void WriteInt(int i, long position) {
        buffer.putInt((int) position, i);
        CurrentPosition = position + 4;
    }

    public void Close() {
        buffer = null;
    }
}
