/*
 * Stand-in for the AdRequest of Google's Mobile Ads SDK, which no registry here serves. It holds
 * nothing: the stand-in AdView asks for no ad.
 */
package com.google.android.gms.ads;

/**
 * Only build exists here; the real Builder also has setters, such as addKeyword, that this one
 * lacks.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
