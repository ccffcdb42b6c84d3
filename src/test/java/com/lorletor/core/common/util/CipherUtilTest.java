/*
 * Checks that the stored form of a password hides the plain text and decrypts back to it,
 * non-ASCII characters included, and that text which is not ciphertext decrypts to an empty
 * string.
 */
package com.lorletor.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 保存的登录密码可解回原文, 保存的形式不是原文 */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void storedPasswordRoundTripsAndIsNotPlainText() {
        String stored = CipherUtil.encrypt("abc12345密码");
        assertFalse(stored.contains("abc12345"));
        assertEquals("abc12345密码", CipherUtil.decrypt(stored));
        assertEquals("", CipherUtil.decrypt("not a cipher text"));
    }
}
