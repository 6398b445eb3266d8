package com.lorvelio.general;

public interface RequestPermissionsCallback {
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted);
}
