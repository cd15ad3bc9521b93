/*
 * Builds the effect objects for one category by choosing a string-array resource of class names,
 * picked by the category and by ALAppController.isTWD(), then creating each named class by
 * reflection. A class that fails to load is logged and skipped, so the result can be shorter than
 * the resource array but keeps its order.
 */
package ly.appt.deadyourself;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.model.Effect;

public class DetailEffectFactory {

	/**
	 * Overwritten by each getEffects call with the array that call returns.
	 */
	private static Effect[] effects = null;
	private static Effect[] cross_effects = null;

	public static Effect[] getEffects(int category) {

		boolean isTWD = ALAppController.isTWD();
		int resID = 0;
		switch (category) {
		case DeadYourselfModel.EYE:
			if (isTWD) {
				resID = R.array.deadyourself_eye_effects;
			} else {
				resID = R.array.fear_eye_effects;
			}
			break;
		case DeadYourselfModel.MOUTH:
			if (isTWD) {
				resID = R.array.deadyourself_mouth_effects;
			} else {
				resID = R.array.fear_mouth_effects;
			}
			break;
		case DeadYourselfModel.ITEM:
			if (isTWD) {
				resID = R.array.deadyourself_item_effects;
			} else {
				resID = R.array.fear_item_effects;
			}
			break;
		case DeadYourselfModel.FILTER:
			if (isTWD) {
				resID = R.array.deadyourself_filter_effects;
			} else {
				resID = R.array.fear_filter_effects;
			}
			break;
		default:
			break;
		}

		String[] classes = ApptlyApplication.context().getResources()
				.getStringArray(resID);

		List<Effect> eff = new ArrayList<Effect>(10);
		Class<?> cls = null;
		for (String name : classes) {
			try {
				// Each name must be a class with a public no-argument constructor that implements
				// Effect; any failure, including a failed cast, is caught below.
				cls = Class.forName(name);
				Effect effect = (Effect) cls.getConstructor().newInstance();
				eff.add(effect);
			} catch (Exception e) {
				Log.w("DetailEffectFactory", "Implementation for Effect " + name
						+ " not found or is not correct", e);
			}
		}

		effects = new Effect[eff.size()];
		eff.toArray(effects);

		return effects;

	}

}
