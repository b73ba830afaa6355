package com.fenvofen.bluetoothlegatt;

import com.fenvofen.Utils.Hex;
import com.fenvofen.Utils.TimeUtils;

import org.junit.Test;

import java.security.MessageDigest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The byte layouts written to the watch and the hex text of the SMS signature.
 */
public class EncodingsTest {
    @Test
    public void setValueIsLittleEndian() {
        byte[] b = new byte[8];
        BCDCodeUtils.setValue(14645, "UINT32", 0, b);
        BCDCodeUtils.setValue(0xABCD, "UINT16", 4, b);
        BCDCodeUtils.setValue(300, "UINT8", 6, b);
        assertArrayEquals(new byte[]{0x35, 0x39, 0, 0, (byte) 0xCD, (byte) 0xAB, 0x2C, 0}, b);
        BCDCodeUtils.setValue(-1, "UINT32", 4, b);
        assertArrayEquals(new byte[]{0x35, 0x39, 0, 0, -1, -1, -1, -1}, b);
    }

    @Test
    public void asciiDigitsPackToBcdAndDecodeBack() {
        assertArrayEquals(new byte[]{0x22, 0x00, 0x07, 0x00}, bcd("22000700"));
        assertArrayEquals(new byte[]{0x12, 0x30}, bcd("123"));
        // The clock frame: "yyyyMMddHHmmss0000" packs to 9 bytes whose first 7 are the timestamp.
        byte[] clock = bcd("202412312359070000");
        assertEquals(9, clock.length);
        assertEquals("2024-12-31 23:59:07", TimeUtils.dateTimeByteSwitcToString(clock));
    }

    @Test
    public void hexIsTwoLowerCaseDigitsPerByte() throws Exception {
        assertEquals("000fabff", Hex.encodeHexString(new byte[]{0, 0x0F, (byte) 0xAB, (byte) 0xFF}));
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                Hex.encodeHexString(MessageDigest.getInstance("MD5").digest("abc".getBytes("UTF-8"))));
    }

    private static byte[] bcd(String digits) {
        return BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(digits.getBytes(), digits.length());
    }
}
