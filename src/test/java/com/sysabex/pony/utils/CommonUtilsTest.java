package com.sysabex.pony.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void moneyAddAndSubAreExactInCents() {
        assertEquals(0.3, CommonUtils.add(0.1, 0.2), 0);
        assertEquals(0.1, CommonUtils.sub(1.0, 0.9), 0);
        // ticket price minus coupon, plus breakfast, as the shuttle-bus pay screen adds it up
        assertEquals(9.65, CommonUtils.add(CommonUtils.sub(10.5, 3.2), 2.35), 0);
    }

    @Test
    public void couponLargerThanPriceGoesNegative() {
        assertTrue(CommonUtils.sub(5.0, 8.0) < 0);
        assertEquals(-3.0, CommonUtils.sub(5.0, 8.0), 0);
    }

    @Test
    public void mobileNumberAcceptsElevenDigitNumbers() {
        assertTrue(CommonUtils.isMobileNO("13812345678"));
        assertTrue(CommonUtils.isMobileNO("19900001111"));
    }

    @Test
    public void mobileNumberRejectsWrongLengthPrefixAndText() {
        assertFalse(CommonUtils.isMobileNO("1381234567"));
        assertFalse(CommonUtils.isMobileNO("138123456789"));
        assertFalse(CommonUtils.isMobileNO("12812345678"));
        assertFalse(CommonUtils.isMobileNO("23812345678"));
        assertFalse(CommonUtils.isMobileNO("1381234567a"));
        assertFalse(CommonUtils.isMobileNO(""));
        assertFalse(CommonUtils.isMobileNO(null));
    }
}
