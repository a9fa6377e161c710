/*
 * Lists the discover feed kinds, each with a numeric key and a string resource name, and turns a
 * kind into localized text by looking that name up at runtime.
 */
package org.telegram.ui.discover;

import android.content.Context;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;

public enum DiscoverType {

	RECOMMEND(0, "DiscoverTypeRecommend"),
	FRIENDS(1, "DiscoverTypeFriends"),
	FOLLOW(2, "DiscoverTypeFollow"),
	SAMECITY(3, "DiscoverTypeSameCity"),
	PROFILE(4, "DiscoverTypeProfile"),
	DETAIL(5, "detail");

	public int key;

	public String value;

	DiscoverType(int key, String value) {
		this.key = key;

		this.value = value;
	}

	public static String getStringResource(DiscoverType type) {
		if (type == null)
			return null;

		// The resource id is found by name in the app's package; a null type returns null before
		// this.
		Context context = ApplicationLoader.applicationContext;

		return LocaleController.getString(type.value,
				context.getResources().getIdentifier(type.value, "string",
						context.getPackageName()));
	}
}
