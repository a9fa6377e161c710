/*
 * Declares the read and write operations for TL binary data, which SerializedData implements. On
 * each read, the exception flag chooses in SerializedData between throwing a RuntimeException and
 * logging with a zero or false result.
 */
package org.telegram.tgnet;

public abstract class AbstractSerializedData {

    public abstract void writeInt32(int x);

    public abstract void writeInt64(long x);

    public abstract void writeBool(boolean value);

    public abstract void writeBytes(byte[] b);

    public abstract void writeByte(int i);

    public abstract void writeString(String s);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeDouble(double d);

    public abstract int readInt32(boolean exception);

    public abstract boolean readBool(boolean exception);

    public abstract long readInt64(boolean exception);

    public abstract void readBytes(byte[] b, boolean exception);

    public abstract String readString(boolean exception);

    public abstract byte[] readByteArray(boolean exception);

    public abstract double readDouble(boolean exception);

    /**
     * In SerializedData, getPosition counts the bytes written or read so far, while length can
     * report a buffer size.
     */
    public abstract int length();

    public abstract int getPosition();
}
