/*
 * Loads two Roboto fonts from the assets once per process and keeps them in static fields, so
 * later calls return the same Typeface objects.
 */
package kk.securenote.utility;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceHelper {

	private static Typeface robotoRegular;
	private static Typeface robotoLight;

	public static Typeface getRobotoRegular(Context context) {
		// Only the first call uses the context to read the asset; later calls ignore it.
		if (robotoRegular == null)
			robotoRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		return robotoRegular;
	}

	public static Typeface getRobotoLight(Context context) {
		if (robotoLight == null)
			robotoLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		return robotoLight;
	}
}
