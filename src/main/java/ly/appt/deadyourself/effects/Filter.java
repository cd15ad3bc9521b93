/*
 * Free effect whose mode is the FILTER category constant that DetailEffectFactory.getEffects
 * switches on, shown with a button drawable.
 */
package ly.appt.deadyourself.effects;

import ly.appt.R;
import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Filter implements Effect{

	@Override
	public int getImageResource() {
		return R.drawable.dy_android_effect_screen_filters_bttn;
	}

	@Override
	public String getTitle() {
		return "";
	}
	
	@Override
	public int getEffectMode(boolean male) {
		return DeadYourselfModel.FILTER;
	}

	@Override
	public boolean isFree() {
		return true;
	}

	@Override
	public double getPrice() throws FreeEffectException {
		return 0;
	}

	@Override
	public boolean isPurchased() throws FreeEffectException {
		throw new FreeEffectException();
	}

	@Override
	public String getSKU() {
		return "";
	}
	
	@Override
	public void setPurchased(boolean purchased) throws FreeEffectException {
		throw new FreeEffectException();
	}

}
