/*
 * Base of every TL wire object: subclasses override the read and write methods, and getObjectSize
 * serializes into a fresh SerializedData and returns its length.
 */
package org.telegram.tgnet;

public class TLObject {

    public TLObject() {

    }

    public void readParams(AbstractSerializedData stream, boolean exception) {

    }

    public void serializeToStream(AbstractSerializedData stream) {

    }

    public int getObjectSize() {
        SerializedData data = new SerializedData(true);
        serializeToStream(data);
        return data.length();
    }
}
