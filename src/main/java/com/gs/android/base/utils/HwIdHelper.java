/*
 * Builds a device identifier from hardware sources and stores it through UDIDModel. getUdid
 * returns the stored value when there is one. Otherwise getHwId joins the Wi-Fi MAC, Bluetooth
 * address, MMC id and USB id with '|' separators, lowercased, and drops MACs that fail isValidMac.
 * It then scrambles the bytes and Base64-encodes them. The Wi-Fi, MMC and USB getters cache their
 * results in static fields under the class lock, so later calls skip the system lookups.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import com.gs.android.base.model.UDIDModel;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HwIdHelper {
	private static String sWifiMac;
	/**
	 * Tries the wlan.lge.wifimac property, then WifiManager's connection info, then the wlan0
	 * interface. The first non-null value is cached and returned on every later call. An exception
	 * keeps whatever was assigned so far.
	 */
	private static synchronized String getWifiMacAddr(Context ctx) {
		try {
			if(sWifiMac != null) return sWifiMac;
			sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
			if(sWifiMac.length() > 0) return sWifiMac;
			if(ctx == null) return sWifiMac;
			WifiManager wm = (WifiManager)ctx.getApplicationContext().getSystemService("wifi");
			if(wm == null) return sWifiMac;
			WifiInfo wi = wm.getConnectionInfo();
			if(wi == null) return sWifiMac;

			try {
				sWifiMac = wi.getMacAddress(); 
				if(!TextUtils.isEmpty(sWifiMac) && !"".equals(sWifiMac))
					return sWifiMac;
			} catch (Exception e) {}

			sWifiMac = getSupportWifiMacAdd();

		} catch(Exception e) {
		}
		return sWifiMac;
	}

	private static String sMmcId;
	/**
	 * A null result is not cached, so MmcId is asked again on the next call; getUsbId behaves the
	 * same way.
	 */
	private static synchronized String getMmcId() {
		if(sMmcId != null) return sMmcId;
		sMmcId = MmcId.getMyMmcId(); 
		return sMmcId;
	}

	private static String sUsbId;
	private static synchronized String getUsbId() {
		if(sUsbId != null) return sUsbId;
		sUsbId = UsbId.getMyUsbId();
		return sUsbId;
	}

	/**
	 * ignore the invalid mac address like one of the MAC address of the two SIMCard Phone IMEI Manager
	 * 12 zero digits
	 * one digit repeated 12 times
	 */
	private static boolean isValidMac(String mac) {
		if(mac == null) return false;
		// Returns true only for exactly 12 characters that are not all the same. Both
		// "000000000000" and any 11-character string are rejected.
		do {
		    if(mac.length() != 12) break;
			// check one digit
			char c = mac.charAt(0);
			for(int i = 1; i < mac.length(); ++i) {
				if(c != mac.charAt(i)) return true;
			}
		} while(false);
		return false;
	}
	
	/**
	 * 获取本机uuid，并且存储到本地
	 */
	public static String getUdid(Context ctx){
		UDIDModel model = new UDIDModel(ctx) ;
		String retUDID = model.getCachedUDID() ;
		if(!TextUtils.isEmpty(retUDID)){
			return retUDID ;
		}

		String hwid = getHwId(ctx).replaceAll("", "");
        LogUtils.d("UDID","hwid:" + hwid);
		// getHwId always emits three '|' separators, so a length of 3 means every source was
		// empty. That "|||" is replaced by a random UUID, which is then saved like any other
		// value.
		if(hwid.length() < 4) {
			hwid = UUID.randomUUID().toString();
            LogUtils.d("UDID","new_uuid:" + hwid);
		}
		model.saveUdid(hwid);
		return hwid;
	}

	private static String getHwId(Context ctx) {
		StringBuffer sb = new StringBuffer();

		String wifiMac = getWifiMacAddr(ctx);
		if(wifiMac != null) {
			wifiMac = wifiMac.replaceAll("", "");
			wifiMac = wifiMac.toLowerCase();
			if(isValidMac(wifiMac)) sb.append(wifiMac);
		}
		sb.append('|');

		String bdaddr = MiscHelper.getprop("persist.service.bdroid.bdaddr");
		if(bdaddr.length() > 0) {
			bdaddr = bdaddr.replaceAll("", "");
			bdaddr = bdaddr.toLowerCase();
			if(isValidMac(bdaddr)) sb.append(bdaddr);
		}
		sb.append('|');

		String mmcId = getMmcId();
		if(mmcId != null) sb.append(mmcId.toLowerCase());
		sb.append('|');

		String usbId = getUsbId();
		if(usbId != null) sb.append(usbId.toLowerCase());

		// Only "|||" is this short; it is returned unscrambled so getUdid can detect it.
		if(sb.length() < 4) return sb.toString();

		// simple encrypt
		byte[] buf = sb.toString().getBytes();
		// Chained XOR: the first byte is mixed with the total length, then each byte is XORed with
		// the already-transformed byte before it. A change in one input byte therefore alters
		// every byte after it.
		buf[0] ^= (buf.length & 0xff);
		for(int i = 1; i < buf.length; ++i)
			buf[i] = (byte)((buf[i-1] ^ buf[i]) & 0xff);

		String str;
		try {
			// Base64.DEFAULT wraps lines and ends with a newline. If encoding throws, the
			// unscrambled string is returned.
			str = new String(Base64.encode(buf, Base64.DEFAULT));
		} catch(Exception e) {
			str = sb.toString();
		}
		return str;
	}

	public static String getSupportWifiMacAdd(){
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				// The name match ignores case. An interface with no hardware address yields an
				// empty string, and the fallback text is returned when no interface matches or
				// enumeration throws.
				if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = networkInterface.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}
					StringBuilder macAdd = new StringBuilder();
					for (byte b : macBytes) {
                        macAdd.append(String.format("", b));
					}
					if (macAdd.length() > 0) {
						macAdd.deleteCharAt(macAdd.length() - 1);
					}
					return macAdd.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "can't get wifimac";
	}
}
