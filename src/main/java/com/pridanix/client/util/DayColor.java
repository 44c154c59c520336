/*
 * Computes a time-of-day ambient tint by writing into a caller-supplied Color instead of
 * allocating one. The two apply methods then blend a wave or warning tint into whatever that Color
 * already holds.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;

public class DayColor {
	
	/**
	 * Interpolates in place between six key colours by time of day; a quarter day is 360 minutes,
	 * so minutes 0 to 1439 give quarters 0 to just under 4.
	 */
	public static void calculateAmbientColor(Color ambientColor, int minuteOfTheDay) {
		final float quarters = minuteOfTheDay / SIX_HOURS;
		Color a;
		Color b;
		float t;

		// The span from night to midnight covers quarters 0 to 0.8, and the factor 1.25 stretches
		// it to t from 0 to 1; for example, minute 144 gives 0.4 quarters and t = 0.5.
		if (quarters < 0.8f) {
			a = NIGHT;
			b = MIDNIGHT;
			t = quarters * 1.25f;
		} else if (quarters < 1) {
			a = MIDNIGHT;
			b = MORNING;
			t = (quarters-0.8f) * 5;
		} else if (quarters < 2) {
			a = MORNING;
			b = NOON;
			t = quarters-1;
		} else if (quarters < 3) {
			a = NOON;
			b = AFTERNOON;
			t = quarters-2;
		} else if (quarters < 3.2f) {
			a = AFTERNOON;
			b = EVENING;
			t = (quarters-3) * 5;
		} else {
			a = EVENING;
			b = NIGHT;
			t = (quarters-3.2f) * 1.25f;
		}
		ambientColor.r = a.r*(1-t) + b.r*t;
		ambientColor.g = a.g*(1-t) + b.g*t;
		ambientColor.b = a.b*(1-t) + b.b*t;
		ambientColor.a = a.a*(1-t) + b.a*t;
	}

	public static void applyWaveColor(Color ambientColor, float alpha) {
		ambientColor.r = ambientColor.r*(1-alpha) + WAVE.r*alpha;
		ambientColor.g = ambientColor.g*(1-alpha) + WAVE.g*alpha;
		ambientColor.b = ambientColor.b*(1-alpha) + WAVE.b*alpha;
		// Alpha is scaled toward ambientColor.a × WAVE.a rather than moved toward WAVE.a; for
		// example, a = 0.8 with alpha 0.5 gives 0.4 + 0.2 = 0.6.
		ambientColor.a = ambientColor.a*(1-alpha) + ambientColor.a*WAVE.a*alpha;
	}

	public static void applyWarningColor(Color ambientColor, float alpha) {
		ambientColor.r = ambientColor.r*(1-alpha) + WARNING.r*alpha;
		ambientColor.g = ambientColor.g*(1-alpha) + WARNING.g*alpha;
		ambientColor.b = ambientColor.b*(1-alpha) + WARNING.b*alpha;
		ambientColor.a = ambientColor.a*(1-alpha) + ambientColor.a*WARNING.a*alpha;
	}

	final static float SIX_HOURS = 360;
	final static Color NIGHT = new Color(0,0,.4f,.3f);
	final static Color MIDNIGHT = new Color(0,0,.3f,.2f);
	final static Color MORNING = new Color(.4f,.071f,.2f,.9f);
	final static Color NOON = new Color(.1f,.1f,.1f,1);
	final static Color AFTERNOON = new Color(.25f,.126f,.3f,.9f);
	final static Color EVENING = new Color(.5f,0,.1f,.7f);
	final static Color WAVE = new Color(0,.3f,.6f,.5f);
	final static Color WARNING = new Color(.5f,.2f,.2f,.5f);
}
