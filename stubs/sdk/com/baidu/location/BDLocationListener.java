/* Device stand-in for the Baidu location SDK's listener (not the maker's code). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
