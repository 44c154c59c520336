/*
 * Hooks that the game calls for screens, level starts and ends, objectives and purchases. The
 * desktop launcher passes an AnalyticsStub.
 */
package com.pridanix.core.analytics;

import com.pridanix.client.credits.Product;

/**
 * Tracking calls of the game; the platform hands its implementation to the client.
 */
public interface Analytics {

	void trackScreen(String screen);

	void trackLevelStart(int level);

	void trackLevelEnd(int level, boolean success);

	void trackObjective(String objective);

	void trackPurchase(Product product);
}
