// Stand-in for the AMap location SDK's com.amap.api.location.core.AMapLocException:
// the error state of a fix; code 0 means a good fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
