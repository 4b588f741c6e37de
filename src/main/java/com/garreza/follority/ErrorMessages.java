/*
 * Maps each error code to a string resource by offset: code 1001 is index 0, so 1004 reads the
 * fourth entry of each array. Both arrays must keep the same order, and a code outside 1001 to
 * 1008 throws ArrayIndexOutOfBoundsException.
 */
package com.garreza.follority;

/**
 * Titles and messages of the error dialogs, by error code (1001 to 1008).
 */
public class ErrorMessages {

	private static final int[] TITLES = {R.string.error_title_1001, R.string.error_title_1002,
			R.string.error_title_1003, R.string.error_title_1004, R.string.error_title_1005,
			R.string.error_title_1006, R.string.error_title_1007, R.string.error_title_1008};
	private static final int[] MESSAGES = {R.string.error_message_1001, R.string.error_message_1002,
			R.string.error_message_1003, R.string.error_message_1004, R.string.error_message_1005,
			R.string.error_message_1006, R.string.error_message_1007, R.string.error_message_1008};

	public static String getTitle(int code) {
		return App.getInstance().getString(TITLES[code - 1001]);
	}

	public static String getMessage(int code) {
		return App.getInstance().getString(MESSAGES[code - 1001]);
	}

}
