/*
 * Checks IdCardUtil.isValidIdCard. An 18-digit number passes only with a valid birth date and a
 * matching check digit, which may be an upper or lower case X. A 15-digit number is accepted. A
 * wrong check digit, an impossible date, a phone number or null is rejected.
 */
package com.lorletor.user.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 登录、注册和个人信息据此判断输入是不是身份证号 */
public class IdCardUtilTest {

    @Test
    public void idCardNeedsAValidBirthDateAndCheckDigit() {
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002x"));
        assertTrue(IdCardUtil.isValidIdCard("440524188001010014"));
        assertTrue(IdCardUtil.isValidIdCard("110105491231002"));
        assertFalse(IdCardUtil.isValidIdCard("110105194912310021"));
        assertFalse(IdCardUtil.isValidIdCard("110105200002300011"));
        assertFalse(IdCardUtil.isValidIdCard("13800000000"));
        assertFalse(IdCardUtil.isValidIdCard(null));
    }
}
