/*
 * Writes TL values into a growing byte buffer, or reads them from a byte array, one byte at a time
 * through write and read, so multi-byte values come out little-endian. The constructor picks the
 * mode: writer, reader, or a calculate-only writer that counts bytes without storing them. len
 * counts each byte passed, and getPosition and the calculate mode's length report it. cleanup
 * closes and drops the streams, so toByteArray must be called before it.
 */
package org.telegram.tgnet;

import org.telegram.messenger.FileLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

/** TL binary data: little-endian ints, TL strings and byte arrays padded to 4 bytes. */
public class SerializedData extends AbstractSerializedData {

    /**
     * The two 32-bit words that writeBool emits; readBool accepts only these two words as bools.
     */
    private static final int BOOL_TRUE = 0x997275b5;
    private static final int BOOL_FALSE = 0xbc799737;

    protected boolean isOut = true;
    private ByteArrayOutputStream outbuf;
    private DataOutputStream out;
    private ByteArrayInputStream inbuf;
    private DataInputStream in;
    /**
     * When true, write only counts into len and no buffer exists, so toByteArray cannot be used.
     */
    private boolean justCalc;
    private int len;

    public SerializedData() {
        outbuf = new ByteArrayOutputStream();
        out = new DataOutputStream(outbuf);
    }

    public SerializedData(int size) {
        outbuf = new ByteArrayOutputStream(size);
        out = new DataOutputStream(outbuf);
    }

    public SerializedData(boolean calculate) {
        if (!calculate) {
            outbuf = new ByteArrayOutputStream();
            out = new DataOutputStream(outbuf);
        }
        justCalc = calculate;
        len = 0;
    }

    /**
     * Reader mode: with isOut false, length reports the bytes still unread.
     */
    public SerializedData(byte[] data) {
        isOut = false;
        inbuf = new ByteArrayInputStream(data);
        in = new DataInputStream(inbuf);
        len = 0;
    }

    public void cleanup() {
        try {
            if (inbuf != null) {
                inbuf.close();
                inbuf = null;
            }
            if (in != null) {
                in.close();
                in = null;
            }
            if (outbuf != null) {
                outbuf.close();
                outbuf = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * DataOutputStream.write keeps only the low 8 bits, which the int writers rely on.
     */
    private void write(int b) {
        try {
            if (!justCalc) {
                out.write(b);
            }
            len++;
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void writeInt32(int x) {
        // For example, 0x01020304 is written as 04 03 02 01.
        for (int i = 0; i < 4; i++) {
            write(x >> (i * 8));
        }
    }

    @Override
    public void writeInt64(long x) {
        for (int i = 0; i < 8; i++) {
            write((int) (x >> (i * 8)));
        }
    }

    @Override
    public void writeBool(boolean value) {
        writeInt32(value ? BOOL_TRUE : BOOL_FALSE);
    }

    @Override
    public void writeBytes(byte[] b) {
        for (byte value : b) {
            write(value);
        }
    }

    @Override
    public void writeByte(int i) {
        write(i);
    }

    @Override
    public void writeString(String s) {
        writeByteArray(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeByteArray(byte[] b) {
        int header;
        // Up to 253 bytes take a one-byte length. Longer arrays take a 254 byte and then a 3-byte
        // little-endian length, so lengths must fit in 24 bits.
        if (b.length <= 253) {
            write(b.length);
            header = 1;
        } else {
            write(254);
            write(b.length);
            write(b.length >> 8);
            write(b.length >> 16);
            header = 4;
        }
        writeBytes(b);
        // Pads header plus data to a multiple of 4. For 5 bytes, (5+1)%4 = 2, so two zeros follow
        // and 8 bytes are written in total; 3 bytes need no padding.
        int i = (b.length + header) % 4;
        while (i != 0 && i < 4) {
            write(0);
            i++;
        }
    }

    @Override
    public void writeDouble(double d) {
        writeInt64(Double.doubleToRawLongBits(d));
    }

    private int read(boolean exception) {
        try {
            int b = in.read();
            // End of data is turned into an exception so that the flag below decides between
            // throwing and returning 0.
            if (b < 0) {
                throw new RuntimeException("end of data");
            }
            len++;
            return b;
        } catch (Exception e) {
            if (exception) {
                throw new RuntimeException("read error", e);
            }
            // On a failed read, len is not advanced.
            FileLog.e(e);
            return 0;
        }
    }

    @Override
    public int readInt32(boolean exception) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // read returns 0..255, so the shift by 24 puts the top byte into the sign bit.
            value |= read(exception) << (i * 8);
        }
        return value;
    }

    @Override
    public boolean readBool(boolean exception) {
        int consructor = readInt32(exception);
        if (consructor == BOOL_TRUE) {
            return true;
        } else if (consructor == BOOL_FALSE) {
            return false;
        }
        if (exception) {
            throw new RuntimeException("Not bool value!");
        }
        FileLog.e("Not bool value!");
        return false;
    }

    @Override
    public long readInt64(boolean exception) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) read(exception)) << (i * 8);
        }
        return value;
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) read(exception);
        }
    }

    @Override
    public String readString(boolean exception) {
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        int sl = 1;
        int l = read(exception);
        // Both 254 and 255 mean that a 3-byte length follows.
        if (l >= 254) {
            l = read(exception) | (read(exception) << 8) | (read(exception) << 16);
            sl = 4;
        }
        byte[] b = new byte[l];
        readBytes(b, exception);
        int i = sl;
        // Skips the same padding writeByteArray adds, counting from the header size.
        while ((l + i) % 4 != 0) {
            read(exception);
            i++;
        }
        return b;
    }

    @Override
    public double readDouble(boolean exception) {
        return Double.longBitsToDouble(readInt64(exception));
    }

    public byte[] toByteArray() {
        return outbuf.toByteArray();
    }

    @Override
    public int length() {
        if (!justCalc) {
            // For a writer, the bytes written; for a reader, the bytes left unread.
            return isOut ? outbuf.size() : inbuf.available();
        }
        return len;
    }

    @Override
    public int getPosition() {
        return len;
    }
}
