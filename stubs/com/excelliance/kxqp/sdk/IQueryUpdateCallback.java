// Stand-in for the update SDK's callback (the SDK is served by no registry).
package com.excelliance.kxqp.sdk;

public interface IQueryUpdateCallback {
	void onUpdateResult(int result);
}
