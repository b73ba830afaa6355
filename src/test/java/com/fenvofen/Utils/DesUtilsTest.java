/*
 * Checks that DesUtils encryption gives the same text from any instance, yields lowercase hex in
 * whole 16-digit blocks, and changes when one character changes. It also checks that ASCII,
 * Chinese and empty text round-trip, and that decrypting text that was never encrypted throws.
 */
package com.fenvofen.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DesUtilsTest {
    @Test
    public void passwordRoundTripsThroughStableHex() throws Exception {
        String stored = new DesUtils().encrypt("abc12345");
        // Prefs and the user table hold the same text, whichever instance made it.
        assertEquals(stored, new DesUtils().encrypt("abc12345"));
        // 16 hex digits are 8 bytes, so the stored text is always a whole number of 8-byte blocks,
        // even for the empty string.
        assertTrue(stored.matches("([0-9a-f]{16})+"));
        assertNotEquals(stored, new DesUtils().encrypt("abc12346"));
        assertEquals("abc12345", new DesUtils().decrypt(stored));
        assertEquals("密码 pass", new DesUtils().decrypt(new DesUtils().encrypt("密码 pass")));
        assertEquals("", new DesUtils().decrypt(new DesUtils().encrypt("")));
        try {
            // A stored password read back without encryption must fail loudly rather than return
            // some text.
            new DesUtils().decrypt("abc12345");
            fail("plain text is not cipher text");
        } catch (Exception expected) {
        }
    }
}
