/*
 * Checks, under Robolectric, IabResult's success rule and message format against
 * IabHelper.getResponseDesc. Code 0 alone succeeds, a given message gets the code's description
 * appended in parentheses, and a null or blank message is replaced by that description.
 */
package com.pridanix.billing;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabResultTest {

    @Test
    public void onlyCodeZeroIsASuccessAndTheMessageCarriesTheCodeDescription() {
        IabResult ok = new IabResult(0, "bought");
        assertTrue(ok.isSuccess());
        assertFalse(ok.isFailure());
        assertEquals(0, ok.getResponse());
        assertEquals("bought (response: " + IabHelper.getResponseDesc(0) + ")", ok.getMessage());
        // Both a positive and a negative code are tried, so failure does not depend on the sign.
        for (int code : new int[] {1, -1}) {
            IabResult failed = new IabResult(code, "not bought");
            assertTrue(failed.isFailure());
            assertFalse(failed.isSuccess());
            assertEquals("not bought (response: " + IabHelper.getResponseDesc(code) + ")", failed.getMessage());
        }
    }

    @Test
    public void aMissingOrBlankMessageIsReplacedByTheCodeDescription() {
        assertEquals(IabHelper.getResponseDesc(6), new IabResult(6, null).getMessage());
        assertEquals(IabHelper.getResponseDesc(1), new IabResult(1, "  ").getMessage());
    }
}
