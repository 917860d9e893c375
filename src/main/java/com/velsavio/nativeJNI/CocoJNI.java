/*
 * Declares the native entry points through which Java reports to the engine: retina mode, run
 * start, ping and network time replies, message box button presses and date picker results.
 */
package com.velsavio.nativeJNI;

public class CocoJNI {
	public static native void MsetIsRetina(int isRetina);
	public static native void Mrun();
	public static native void MsimplePingResponce(int theId, int theStatus);
	public static native void MnetworkTimeResponce(int theStatus, double theTime, int theId);
	public static native void MonMessageBoxButtonPressed(int theResponce, int theId);
	public static native void MdatePickerResponce(int thePickedYear, int thePickedMonth, int thePickedDay);
	public static native void MdatePickerClosed();
}
