/*
 * Tracks the device's cellular signal strength together with the Wi-Fi signal level as one text
 * report, through a single shared instance. After start supplies a context, the system calls the
 * listener on each signal-strength change. The listener picks a branch by network type and reads a
 * strength value, by reflection for LTE, TD-SCDMA and the listed 3G types. It then maps the SIM
 * operator code to a carrier label and writes the label, the value and the Wi-Fi level into
 * signalInfo. The listener reads context and telephonyManager, so it works only once start has set
 * both.
 */
package com.baidu.signal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.baidu.util.TelephonyUtils;

import java.lang.reflect.Method;

public class SignalReporter {
    /**
     * Replaced by start on each call; until then getWifiSignalLevel returns 0 for lack of a
     * context.
     */
    private Context context;
    private static SignalReporter instance;

    /**
     * Creates the shared instance on first call; the second null check inside the lock stops a
     * thread that waited on the lock from creating another one.
     */
    public static SignalReporter getInstance() {
        if (instance == null) {
            synchronized (SignalReporter.class) {
                if (instance == null) {
                    instance = new SignalReporter();
                }
            }
        }
        return instance;
    }

    //信号强度
    private String signalInfo = "-1";
    private String extraInfo = "-1";

    // 获取信号强度
    private TelephonyManager telephonyManager;
    private PhoneStateListener signalListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                int lteSignalStrength = -1000;
                try {
                    // getLteRsrp is looked up by reflection; if the lookup, the invocation or the
                    // cast fails, the value reported is the -1000 fallback.
                    Method getLteRsrpMethod = signalStrength.getClass().getMethod("getLteRsrp");
                    lteSignalStrength = (Integer) getLteRsrpMethod.invoke(signalStrength);
                } catch (Exception ex) {
                    lteSignalStrength = -1000;
                }

                // An empty operator string, returned when the SIM is not ready, matches no group,
                // so the callback returns early.
                String operator = TelephonyUtils.getSimOperator(context);
                //判断是移动还是联通还是电信
                if(operator.equals("46001") || operator.equals("46006") || operator.equals("46009")){//中国联通
                    signalInfo = "联通4G_信号强度：" + lteSignalStrength;
                }else if(operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")){//中国移动
                    signalInfo = "移动4G_信号强度：" + lteSignalStrength;
                }else if(operator.equals("46003") || operator.equals("46005") || operator.equals("46011")){//中国电信
                    signalInfo = "电信4G_信号强度：" + lteSignalStrength;
                }else {
                    // Returning here leaves signalInfo as it was ("-1" if no report has been built
                    // yet), and the Wi-Fi level is not read.
                    return;
                }
                // For example, an RSRP of -95 and a Wi-Fi level of 60 give the carrier label
                // followed by -95, then the Wi-Fi text followed by 60.
                signalInfo = signalInfo + " wifi信号强度：" + getWifiSignalLevel();
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                // Unlike the other branches, a failed reflective read here prints the stack trace
                // and reports 0, not -1000.
                int tdScdmaSignalStrength = 0;
                try {
                    Method getTdScdmaDbmMethod = signalStrength.getClass().getMethod("getTdScdmaDbm");
                    tdScdmaSignalStrength = (Integer) getTdScdmaDbmMethod.invoke(signalStrength);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String operator = TelephonyUtils.getSimOperator(context);
                //判断是移动还是联通还是电信
                if(operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")){//中国移动
                    signalInfo = "移动3G_信号强度：" + tdScdmaSignalStrength;
                }else {
                    // Only the single operator group tested above is labelled on TD-SCDMA; any
                    // other code returns here.
                    return;
                }
                signalInfo = signalInfo + " wifi信号强度：" + getWifiSignalLevel();
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                //3G
                int gsmDbm = -1000;
                // Each listed 3G type reads getGsmDbm reflectively; a failure is swallowed
                // silently and -1000 is reported.
                try {
                    Method getGsmDbmMethod = signalStrength.getClass().getMethod("getGsmDbm");
                    gsmDbm = (Integer) getGsmDbmMethod.invoke(signalStrength);
                } catch (Exception ex) {
                    //反射失败
                }

                String operator = TelephonyUtils.getSimOperator(context);
                //判断是移动还是联通还是电信
                if(operator.equals("46001") || operator.equals("46006") || operator.equals("46009")){//中国联通
                    signalInfo = "联通3G_信号强度：" + gsmDbm;
                }else if(operator.equals("46003") || operator.equals("46005") || operator.equals("46011")){//中国电信
                    signalInfo = "电信3G_信号强度：" + gsmDbm;
                }else {
                    // Only two operator groups are labelled in this branch; codes of the group
                    // accepted on TD-SCDMA return here.
                    return;
                }
                signalInfo = signalInfo + " wifi信号强度：" + getWifiSignalLevel();
            } else {
                //2G及其他网络类型
                int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                // This branch is reached by every network type not listed above, including unknown
                // ones. It uses the public getGsmSignalStrength read above, without reflection,
                // and labels all three operator groups.
                String operator = TelephonyUtils.getSimOperator(context);
                //判断是移动还是联通还是电信
                if(operator.equals("46001") || operator.equals("46006") || operator.equals("46009")){//中国联通
                    signalInfo = "联通2G_信号强度：" + gsmSignalStrength;
                }else if(operator.equals("46003") || operator.equals("46005") || operator.equals("46011")){//中国电信
                    signalInfo = "电信2G_信号强度：" + gsmSignalStrength;
                }
                else if(operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")){//中国移动
                    signalInfo = "移动2G_信号强度：" + gsmSignalStrength;
                }else {
                    return;
                }
                signalInfo = signalInfo + " wifi信号强度：" + getWifiSignalLevel();
            }
        }
    };

    // 获取wifi信号强度
    private int getWifiSignalLevel() {
        // Returns a level from 0 to 99, as scaled by calculateSignalLevel with 100 levels. It
        // returns 0 when there is no context, Wi-Fi service, connection info or BSSID, so a real
        // level of 0 and "unavailable" look the same.
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    if (wifiInfo.getBSSID() != null) {
                        int rssi = wifiInfo.getRssi();
                        return WifiManager.calculateSignalLevel(rssi, 100);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Each call replaces the stored context, but the listener is registered only on the first
     * call, because telephonyManager is non-null afterwards.
     */
    public void start(Context ctx) {
        context = ctx;
        // 获取信号强度
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }
}
