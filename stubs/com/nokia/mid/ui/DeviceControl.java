/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The emulator has no
 * vibrator, so startVibra only reports the request on the console.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
		System.out.println("Vibra: " + freq + "% for " + duration + " ms");
	}
}
