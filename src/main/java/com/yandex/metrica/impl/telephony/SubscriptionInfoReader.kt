/*
 * Reads the device's active SIM subscriptions from SubscriptionManager and maps each to a SimInfo
 * with MCC, MNC, a roaming flag and the carrier name, or returns an empty list if the lookup gives
 * null.
 */
package com.yandex.metrica.impl.telephony

import android.annotation.TargetApi
import android.content.Context
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import com.yandex.metrica.DoNotInline

@TargetApi(23)
@DoNotInline
object SubscriptionInfoReader {

    /**
     * On API 29 and up, MCC and MNC come through SubscriptionInfoCompat, otherwise from the int
     * fields; roaming is true only when dataRoaming equals 1.
     */
    @JvmStatic
    fun getActiveSubscriptionInfos(context: Context): List<SimInfo> {
        // The cast keeps null, which the elvis below turns into emptyList.
        val subscriptionInfoList = SystemServiceHelper.getSystemServiceSafely(
            { subscriptionManager: SubscriptionManager -> subscriptionManager.activeSubscriptionInfoList },
            context,
            Context.TELEPHONY_SUBSCRIPTION_SERVICE,
            "getting active subcription info list",
            "SubscriptionManager"
        ) as List<SubscriptionInfo>?

        return subscriptionInfoList?.let { simInfoList ->
            simInfoList.map { simInfo ->
                SimInfo(
                    if (SystemServiceHelper.isSdkAtLeast(29)) SubscriptionInfoCompat.getMcc(simInfo) else simInfo.mcc,
                    if (SystemServiceHelper.isSdkAtLeast(29)) SubscriptionInfoCompat.getMnc(simInfo) else simInfo.mnc,
                    (simInfo.dataRoaming == 1),
                    simInfo.carrierName?.toString()
                )
            }
        } ?: emptyList()
    }
}
