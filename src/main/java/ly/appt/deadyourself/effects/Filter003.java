/*
 * Free filter effect that reports a thumbnail drawable and a fixed mode constant; its public
 * no-argument constructor lets DetailEffectFactory create it by reflection.
 */
package ly.appt.deadyourself.effects;

import ly.appt.R;
import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Filter003 implements Effect {

	public Filter003() {

	}

	@Override
	public int getImageResource() {
		return R.drawable.dy_effect_screen_common_filter_03;
	}

	@Override
	public int getEffectMode(boolean male) {
		return DeadYourselfModel.FILTER003;
	}

	

	@Override
	public String getTitle() {
		return "";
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
