/*
 * Finds a device serial once and caches it. It reads the USB gadget iSerial sysfs file first, then
 * a list of system properties in order, and takes the first value that passes isValidId.
 */
package com.gs.android.base.utils;

import java.io.File;

public class UsbId {
	private static String sUsbId;
	
	/**
	 * Rejects null, empty and single-repeated-character values, such as "0000" or "a"; "0a00"
	 * passes.
	 */
	private static boolean isValidId(String id) {
		if(id == null || id.length() == 0) return false;
		char c = id.charAt(0);
		for(int i = 1; i < id.length(); ++i) {
			if(c != id.charAt(i))
				return true;
		}
		return false;
	}
	
	public static String getMyUsbId() {
		synchronized(UsbId.class) {
			if(sUsbId != null) return sUsbId;

			do {
				// android_usb gadget driver
				String sn = MiscHelper.fileGetLine(new File("/sys/class/android_usb/android0/iSerial"));
				if(isValidId(sn)) {
					sUsbId = sn;
					return sn;
				}

				String[] props = new String[] {
						"ro.serialno",
						"ro.boot.serialno",
						"",
						"gsm.baseband.imei",
						"gsm.sim.imei",
						"persist.radio.device.imei",
						"ro.aliyun.clouduuid",
						"ril.barcode",
				};
				for(int i = 0; i < props.length; ++i) {
					sn = MiscHelper.getprop(props[i]);
					if(sn == null || sn.length() == 0) continue;
					sn = sn.trim();
					if(!isValidId(sn)) continue;
					sUsbId = sn;
					return sn;
				}

			} while(false);
		}
		// When no candidate is found, null is returned and not cached, so the next call searches
		// again.
		return null;
	}
}
