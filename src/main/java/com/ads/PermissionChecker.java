/*
 * Order is ignored: "rwx" with type "xr" passes, "r-x" with "w" fails, and an empty type always
 * passes.
 */
package com.ads;

public class PermissionChecker {
	/**
	 * @return true when every character of type is found in permissions
	 */
	public boolean checkPermissions(String permissions, String type) {
		for (char c : type.toCharArray()) {
			if (permissions.indexOf(c) < 0)
				return false;
		}
		return true;
	}
}
