/*
 * Converts 16-bit values to and from little-endian byte arrays through ByteBuffer views.
 */
package cn.zenrevik.sing.base.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ByteShortConverter {

    public static byte[] shortsToBytes(short[] src, int offset, int length) {
        // Each short takes two bytes, low byte first: 0x0102 becomes 0x02, 0x01.
        byte[] destination = new byte[length * 2];
        ByteBuffer buffer = ByteBuffer.wrap(destination);
        ShortBuffer shortBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        shortBuffer.put(src, offset, length);
        return destination;
    }

    public static short[] bytesToShorts(byte[] src, int offset, int length) {
        // An odd byte length drops the last byte, so 5 bytes give 2 shorts. The short view starts
        // at offset because wrap sets the buffer position there.
        short[] destination = new short[length / 2];
        ByteBuffer byteBuffer = ByteBuffer.wrap(src, offset, length);
        ShortBuffer shortBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        shortBuffer.get(destination);
        shortBuffer.clear();
        return destination;
    }
}
