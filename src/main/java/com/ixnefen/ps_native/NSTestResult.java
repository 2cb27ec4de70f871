/*
 * Plain holder, returned by the native PI_GetNSTestResult, for one test target's address, loss
 * rate and round-trip minimum, maximum, average and standard deviation; its fields are public and
 * toString prints all of them.
 */
package com.ixnefen.ps_native;

public class NSTestResult {
    public String targetAddr;
    public double lossRate;
    public double rttMin;
    public double rttMax;
    public double rttAvg;
    public double rttStd;

    public NSTestResult() {}

    @Override
    public String toString() {
        return "NSTestResult{"
                + "targetAddr='"
                + targetAddr
                + '\''
                + ", lossRate="
                + lossRate
                + ", rttMin="
                + rttMin
                + ", rttMax="
                + rttMax
                + ", rttAvg="
                + rttAvg
                + ", rttStd="
                + rttStd
                + '}';
    }
}
