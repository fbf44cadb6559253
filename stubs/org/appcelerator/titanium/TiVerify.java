// Stand-in for the Titanium runtime's TiVerify (the host, which no registry serves). The runtime's
// class decrypts the range with the app's key; this one hands back the range's bytes as they are.
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify {
	public static byte[] filterDataInRange(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
