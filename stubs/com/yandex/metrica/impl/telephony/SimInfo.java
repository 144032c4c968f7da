// Stand-in for the Yandex AppMetrica SDK's SIM description: one active subscription.
package com.yandex.metrica.impl.telephony;

public final class SimInfo {
    public final Integer mcc;
    public final Integer mnc;
    public final boolean roaming;
    public final String carrierName;

    public SimInfo(Integer mcc, Integer mnc, boolean roaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.roaming = roaming;
        this.carrierName = carrierName;
    }
}
