/*
 * Checks how OperationResultHandler reads purchase result intents and bundles. A 0 code with a
 * signature counts as success, while a missing signature, code 1 or a null intent do not. The code
 * may be an Integer, a Long or absent, and a String is refused. Unreadable purchase data yields an
 * empty transaction id, and only some codes call for a dialog. Each test builds its extras with
 * purchaseIntent or a bare Bundle.
 */
package com.elmelin.anastasiadate.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationResultHandlerTest {

    /**
     * Puts RESPONSE_CODE under the Java type it is given, so tests can vary the extra's type: an
     * Integer or Long as such, any other non-null value as its string, and null not at all. The
     * purchase data with one order id is always present, and the signature only when non-null.
     */
    private static Intent purchaseIntent(Object responseCode, String signature) {
        Intent intent = new Intent();
        if (responseCode instanceof Integer) {
            intent.putExtra("RESPONSE_CODE", (Integer) responseCode);
        } else if (responseCode instanceof Long) {
            intent.putExtra("RESPONSE_CODE", (Long) responseCode);
        } else if (responseCode != null) {
            intent.putExtra("RESPONSE_CODE", responseCode.toString());
        }
        intent.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1234\"}");
        if (signature != null) {
            intent.putExtra("INAPP_DATA_SIGNATURE", signature);
        }
        return intent;
    }

    @Test
    public void okPurchaseIntentIsSuccessAndGivesItsOrderId() {
        Intent intent = purchaseIntent(0, "signature");

        assertTrue(OperationResultHandler.isPurchaseSuccess(intent));
        assertEquals("GPA.1234", OperationResultHandler.getTransactionId(intent));
    }

    @Test
    public void purchaseIsNotSuccessWithoutSignatureOrWithAnErrorCode() {
        assertFalse(OperationResultHandler.isPurchaseSuccess(purchaseIntent(0, null)));
        assertFalse(OperationResultHandler.isPurchaseSuccess(purchaseIntent(1, "signature")));
        assertFalse(OperationResultHandler.isPurchaseSuccess(null));
    }

    @Test
    public void responseCodeIsReadFromLongOrMissingExtra() {
        assertEquals(7, OperationResultHandler.getResponseCodeFromIntent(purchaseIntent(7L, "signature")));
        // An empty bundle has no code and reads as 0, the value the first test treats as success.
        assertEquals(0, OperationResultHandler.getResponseCodeFromBundle(new Bundle()));
    }

    @Test
    public void unexpectedResponseCodeTypeIsRefused() {
        Bundle bundle = new Bundle();
        bundle.putString("RESPONSE_CODE", "0");
        try {
            OperationResultHandler.getResponseCodeFromBundle(bundle);
            fail();
        } catch (RuntimeException e) {
            // The message must name the extra's actual class.
            assertTrue(e.getMessage().contains("java.lang.String"));
        }
    }

    @Test
    public void badPurchaseDataGivesEmptyTransactionId() {
        Intent intent = new Intent().putExtra("INAPP_PURCHASE_DATA", "not json");
        assertEquals("", OperationResultHandler.getTransactionId(intent));
    }

    @Test
    public void handledCodesShowNoDialog() {
        // Of these three codes, only 6 asks for a dialog.
        assertFalse(OperationResultHandler.needShowDialog(-1005));
        assertFalse(OperationResultHandler.needShowDialog(3));
        assertTrue(OperationResultHandler.needShowDialog(6));
    }
}
