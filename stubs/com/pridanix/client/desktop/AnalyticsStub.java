package com.pridanix.client.desktop;

import com.pridanix.client.credits.Product;
import com.pridanix.core.analytics.Analytics;

import fabrica.ge.Ge;

/**
 * Stand-in for an analytics service: each call is written to the log and goes nowhere else.
 */
public class AnalyticsStub implements Analytics {

	@Override
	public void trackScreen(String screen) {
		Ge.log.v("Analytics: screen " + screen);
	}

	@Override
	public void trackPurchase(Product product) {
		Ge.log.v("Analytics: purchase " + product.id);
	}

	@Override
	public void trackLevelStart(int level) {
		Ge.log.v("Analytics: level start " + level);
	}

	@Override
	public void trackLevelEnd(int level, boolean success) {
		Ge.log.v("Analytics: level end " + level + " " + success);
	}

	@Override
	public void trackObjective(String objective) {
		Ge.log.v("Analytics: objective " + objective);
	}
}
