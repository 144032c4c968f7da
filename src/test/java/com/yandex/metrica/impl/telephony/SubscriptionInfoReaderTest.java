/*
 * Checks that SubscriptionInfoReader turns each active SIM subscription reported by the Android
 * SubscriptionManager into a SimInfo. The manager's Robolectric shadow supplies two subscriptions,
 * then none. MCC and MNC strings become Integers, and the roaming flag becomes a boolean.
 */
package com.yandex.metrica.impl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionInfoReaderTest {

    @Test
    public void readsEveryActiveSubscription() {
        Context context = RuntimeEnvironment.getApplication();
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        // The first entry roams (data roaming 1) and the second does not (0).
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01")
                        .setDataRoaming(1).setCarrierName("First").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260")
                        .setDataRoaming(0).setCarrierName("Second").buildSubscriptionInfo());

        List<SimInfo> sims = SubscriptionInfoReader.getActiveSubscriptionInfos(context);

        assertEquals(2, sims.size());
        assertEquals(Integer.valueOf(250), sims.get(0).mcc);
        // The MNC "01" is read as the number 1, so a leading zero is not kept.
        assertEquals(Integer.valueOf(1), sims.get(0).mnc);
        assertTrue(sims.get(0).roaming);
        assertEquals("First", sims.get(0).carrierName);
        assertEquals(Integer.valueOf(310), sims.get(1).mcc);
        assertEquals(Integer.valueOf(260), sims.get(1).mnc);
        assertFalse(sims.get(1).roaming);
        assertEquals("Second", sims.get(1).carrierName);

        // With no active subscriptions the reader returns an empty list, not null.
        shadowOf(manager).setActiveSubscriptionInfos();
        assertTrue(SubscriptionInfoReader.getActiveSubscriptionInfos(context).isEmpty());
    }
}
