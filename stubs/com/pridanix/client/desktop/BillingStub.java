package com.pridanix.client.desktop;

import com.pridanix.client.credits.Product;

import fabrica.ge.Ge;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the store's in-app billing and ad services, which the desktop lacks. It lists a
 * small catalogue, one product of each Product.Type, and answers every purchase unpaid: nothing
 * here ever confirms one.
 */
public class BillingStub {

	public List<Product> products() {
		return Arrays.asList(
				new Product("gems100", Product.Type.IAP, "100 gems", "$0.99", 100),
				new Product("video", Product.Type.CHARTBOOST, null, null, 5),
				new Product("premium", Product.Type.PREMIUM, null, null, 50));
	}

	/**
	 * Always unpaid.
	 */
	public boolean purchase(Product product) {
		Ge.log.i("Billing stand-in: " + product.id + " not paid");
		return false;
	}
}
