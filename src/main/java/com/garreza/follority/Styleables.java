package com.garreza.follority;

/**
 * Attribute arrays read by the custom views, in the order of their indices.
 */
public final class Styleables {

	// 0 progress, 1 mode, 2 secondary progress, 3 autoStart, 4 style
	public static final int[] CircularProgressView = R.styleable.CircularProgressView;
}
