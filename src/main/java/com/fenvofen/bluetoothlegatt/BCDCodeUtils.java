/*
 * Static helpers that fill byte arrays for writing to the watch: one writes an unsigned integer in
 * little-endian order, the other packs ASCII digits as BCD. Neither keeps any state.
 */
package com.fenvofen.bluetoothlegatt;

/**
 * Byte encodings of the values the app writes to the watch.
 */
public class BCDCodeUtils {
    /**
     * Writes value as an unsigned little-endian integer of 1, 2 or 4 bytes ("UINT8", "UINT16",
     * "UINT32") into dst at offset, the layout BluetoothGattCharacteristic.getIntValue reads back.
     */
    public static void setValue(int value, String formatType, int offset, byte[] dst) {
        int size;
        switch (formatType) {
            case "UINT8":
                size = 1;
                break;
            case "UINT16":
                size = 2;
                break;
            case "UINT32":
                size = 4;
                break;
            default:
                throw new IllegalArgumentException(formatType);
        }
        for (int i = 0; i < size; i++) {
            // Low byte first: 0x1234 as UINT16 gives 0x34, 0x12. Bits above the chosen size are
            // dropped, and dst must hold offset + size bytes.
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Packs the first len ASCII digits two to a byte, the first digit in the high nibble: "2024"
     * gives 0x20 0x24. An odd count leaves the last low nibble 0.
     */
    public static byte[] ascii_byte_array_to_bcd_byte_array(byte[] ascii, int len) {
        byte[] bcd = new byte[(len + 1) / 2];
        for (int i = 0; i < len; i++) {
            // Keeps the low nibble, which for '0' to '9' is the digit's value: '7' is 0x37 and
            // gives 7.
            int digit = ascii[i] & 0x0F;
            bcd[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return bcd;
    }
}
