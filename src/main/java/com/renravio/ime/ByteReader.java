package com.renravio.ime;

/**
 * Big-endian integer decoding from byte arrays.
 */
public final class ByteReader {

    /**
     * Read a big-endian 4-byte integer from the byte array.
     */
    public static int readInt(byte[] buf, int offset) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result <<= 8;
            int byteVal = buf[offset + i];
            // Adds 256 to undo sign extension of the byte so that it contributes only its 8 bits.
            // For example, bytes 0x01 0xFF give 511.
            if (byteVal < 0) {
                byteVal += 256;
            }
            result |= byteVal;
        }
        return result;
    }

    /**
     * Read a big-endian 2-byte unsigned char from the byte array.
     */
    public static char readChar(byte[] buf, int offset) {
        int result = 0;
        for (int i = 0; i < 2; i++) {
            result <<= 8;
            int byteVal = buf[offset + i];
            if (byteVal < 0) {
                byteVal += 256;
            }
            result |= byteVal;
        }
        return (char) result;
    }
}
