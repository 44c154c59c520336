/*
 * Lists the credit products returned by C.events.onRequestProducts() as rows of BuyButtons. The
 * list is rebuilt when the window is shown and again whenever C.credits.lastModified changes. Each
 * button draws a cluster of gem icons sized by the product's credit amount, a title, and a price
 * box unless a purchase is in progress. Clicking a button either restores the pending purchase or
 * records analytics and requests a new one.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.credits.Product;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

import java.util.List;

public class CreditStoreWindow extends Group {

	/**
	 * One store row for a product, built entirely in the constructor.
	 */
	class BuyButton extends Button {

		final float spacing = 10;

		BuyButton(final Product product, float w, float h) {
			super(HudAssets.skinButtonUp, HudAssets.skinButtonDown);

			// Read once at construction; since rows are only rebuilt in update(), the click
			// handler and price box reflect the state at the last rebuild.
			final boolean isPurchasing = C.credits.isPurchasing(product);

			setColor(0.6f, 0.2f, 0.8f, 1);
			setSize(w, h);

			Group icons = new Group();
			icons.setSize(60, 60);
			// Vertical offset of the 60x60 icon group; for h = 100 it is (100 - 60 + 20) / 2 = 30.
			icons.setPosition(spacing, (h - icons.getHeight() + spacing * 2) / 2);
			addActor(icons);

			// Tiers: up to 1 credit shows 2 gems, up to 100 shows 3, up to 5000 shows 6, up to
			// 10000 shows 9, and more than 10000 shows none. Zero or negative amounts fall into
			// the first tier.
			if (product.credits <= 1) {
				for (int x = -1; x <= 0; x++) {
					Image icon = new Image(HudAssets.iconGem);
					icon.setSize(40, 40);
					// x = -1 puts a gem at (0, 0) and x = 0 puts one at (10, 10), so the two
					// overlap diagonally.
					icon.setPosition(spacing + x * spacing, spacing + x * spacing);
					icons.addActor(icon);
				}
			} else if (product.credits <= 100) {
				for (int x = -1; x <= 1; x++) {
					Image icon = new Image(HudAssets.iconGem);
					icon.setSize(40, 40);
					// Positions (0, 20), (10, 10) and (20, 20) form a V, because the y term uses x
					// squared.
					icon.setPosition(spacing + x * spacing, spacing + x * x * spacing);
					icons.addActor(icon);
				}
			} else if (product.credits <= 5000) {
				for (int x = -1; x <= 1; x++) {
					for (int y = -1; y <= 0; y++) {
						Image icon = new Image(HudAssets.iconGem);
						icon.setSize(30, 30);
						// Two rows of the same V shape, one spacing apart, using smaller 30px
						// gems.
						icon.setPosition(spacing + x * spacing, spacing * 2 + x * x * spacing + y * spacing);
						icons.addActor(icon);
					}
				}
			} else if (product.credits <= 10000) {
				for (int x = -1; x <= 1; x++) {
					for (int y = -1; y <= 1; y++) {
						Image icon = new Image(HudAssets.iconGem);
						icon.setSize(30, 30);
						// The 1.5 factor spreads the V wider, and y from -1 to 1 stacks three
						// rows, giving 9 gems.
						icon.setPosition(spacing * 1.5f + x * spacing * 1.5f,
								spacing * 1.5f + x * x * spacing * 1.5f + y * spacing);
						icons.addActor(icon);
					}
				}
			}

			// The amount label spans the icon group's width and sits 20 below it; non-positive
			// amounts get no label.
			if (product.credits > 0) {
				Label creditsLabel = new Label(product.credits + "", HudAssets.labelLightStyle);
				creditsLabel.setAlignment(Align.center);
				creditsLabel.setSize(icons.getWidth(), 20);
				creditsLabel.setPosition(icons.getX(), icons.getY() - 2 * spacing);
				creditsLabel.setColor(.9f, .5f, 1, 1);
				addActor(creditsLabel);
			}

			String title;

			// IAP products use the title provided with the product; every other type uses the
			// translation key "credits.product." plus the product id.
			if (product.type == Product.Type.IAP) {
				title = product.title;
			} else {
				title = Ge.translate("credits.product." + product.id);
			}

			Label nameLabel = new Label(title, HudAssets.labelLightStyle);
			// The name fills the width right of the icons, less one spacing.
			nameLabel.setSize(w - icons.getWidth() - icons.getX() - spacing, h);
			nameLabel.setPosition(icons.getX() + icons.getWidth() + spacing, 0);
			addActor(nameLabel);

			if (!isPurchasing) {
				Image priceBg = new Image(HudAssets.skinPaper);
				priceBg.setColor(getColor());
				priceBg.setSize(spacing * 12, spacing * 6);
				// The 120x60 price box is centred vertically, with its right edge 20 in from the
				// button's right edge: x = w - 20 - 120.
				priceBg.setPosition(w - 1 * spacing - spacing - priceBg.getWidth(), (h - priceBg.getHeight()) / 2);
				addActor(priceBg);

				// Stays empty for any type other than IAP, CHARTBOOST or PREMIUM.
				String price = "";
				if (product.type == Product.Type.IAP) {
					price = product.price;
				} else if (product.type == Product.Type.CHARTBOOST) {
					price = Ge.translate("credits.store.Watch");
				} else if (product.type == Product.Type.PREMIUM) {
					price = Ge.translate("credits.store.Collect");
				}

				Label priceLabel = new Label(price, HudAssets.labelLightStyle);
				priceLabel.setAlignment(Align.center, Align.center);
				priceLabel.setBounds(priceBg.getX(), priceBg.getY(), priceBg.getWidth(), priceBg.getHeight());
				addActor(priceLabel);
			}

			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A row built while a purchase was in progress restores it instead of starting
					// another.
					if (isPurchasing) {
						C.credits.restorePurchase(product);
					} else {
						C.analytics.trackPurchase(product);
						C.credits.requestPurchase(product);
					}
				}
			});
		}

	}

	private Image bg;
	private Label titleLabel;
	private Image titleIcon;
	private Group itemsPanel;
	/**
	 * Margin between the window border and the product panel.
	 */
	private float pad = 10;
	/**
	 * Last seen C.credits.lastModified; act() rebuilds when they differ.
	 */
	private long lastModified;

	public CreditStoreWindow(float w, float h) {
		setSize(w, h);

		bg = new Image(HudAssets.skinWindow);
		bg.setColor(0.5f, 0.1f, 0.7f, 1);
		bg.setSize(w, h);
		addActor(bg);

		// The X has no listener of its own. The title label, added later over the same top band at
		// full width, is hit first, so clicks on the X reach the title label's close handler.
		Label closeIcon = new Label("X", HudAssets.labelLightStyle);
		closeIcon.setColor(1, 1, 1, .75f);
		closeIcon.setAlignment(Align.center);
		closeIcon.setSize(50f, 50f);
		closeIcon.setPosition(w - closeIcon.getWidth() - 10f, getHeight() - closeIcon.getHeight());
		addActor(closeIcon);

		titleIcon = new Image(HudAssets.iconGem);
		titleIcon.setWidth(50f);
		titleIcon.setHeight(50f);
		titleIcon.setX(10f);
		titleIcon.setY(getHeight() - titleIcon.getHeight());
		addActor(titleIcon);

		titleLabel = new Label(Ge.translate("credits.store.Title"), HudAssets.labelLightStyle);
		titleLabel.setBounds(0, getHeight() - titleIcon.getHeight(), w, titleIcon.getHeight());
		titleLabel.setAlignment(Align.center, Align.center);
		titleLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.hud.setWindowState(Hud.WindowState.NONE);
			}
		});
		addActor(titleLabel);

		itemsPanel = new Group();
		// The product panel fills the window below the 50px title band, inside a 10px margin.
		itemsPanel.setBounds(pad, pad, w - pad * 2, h - pad * 2 - titleIcon.getHeight());
		addActor(itemsPanel);

		setVisible(false);
	}

	public void show() {
		setVisible(true);
		// Rebuilds immediately, so products are current even if the credits stamp has not changed.
		update();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (C.credits.lastModified != lastModified) {
			lastModified = C.credits.lastModified;
			update();
		}
	}

	private void update() {
		// Drops the previous rows; rows are rebuilt each time because their content depends on
		// purchase state at construction.
		itemsPanel.clear();

		List<Product> products = C.events.onRequestProducts();
		// Rows share the panel height equally, capped at 200. A 400-high panel with 5 products
		// gives 80 each; with 1 product it gives 200. An empty list makes the float division
		// infinite, min returns 200, and no rows are added.
		float buttonHeight = Math.min(itemsPanel.getHeight() / products.size(), 200f);
		// Rows are stacked from the top down.
		float y = itemsPanel.getHeight() - buttonHeight;
		for (Product product : products) {
			BuyButton buyButton = new BuyButton(product, itemsPanel.getWidth(), buttonHeight);
			buyButton.setY(y);
			itemsPanel.addActor(buyButton);
			y -= buttonHeight;
		}
	}

}
