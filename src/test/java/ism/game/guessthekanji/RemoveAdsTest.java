package ism.game.guessthekanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemoveAdsTest extends AppTest {
    @Test
    public void onlyAPaidPurchaseRemovesAds() {
        start();
        // The billing connection must be up before a purchase flow starts.
        assertTrue(activity.purchaseManager.isConnected());

        // The store answers unpaid: nothing changes.
        selectMenu("Remove ads");
        assertFalse(activity.purchaseManager.getAdFreeStatus().getValue());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(menuItem("Remove ads").isVisible());

        // The hook covers only the next flow; a later one is unpaid again.
        BillingClient.answerNextPurchaseWith("gtk.adfree");
        selectMenu("Remove ads");
        assertTrue(activity.purchaseManager.getAdFreeStatus().getValue());
        assertEquals("Thank you for your purchase!", ShadowToast.getTextOfLatestToast());
        // Only the paid flow shows a toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(menuItem("Remove ads").isVisible());
    }
}
