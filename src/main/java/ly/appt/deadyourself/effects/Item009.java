/*
 * Supplies one free entry for the effect list: the dy_effect_screen_item_09 drawable as its image
 * and DeadYourselfModel.ITEM009 as its mode. Because isFree is true, the purchase calls throw
 * FreeEffectException.
 */
package ly.appt.deadyourself.effects;

import ly.appt.R;
import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Item009 implements Effect{

	@Override
	public int getImageResource() {
		return R.drawable.dy_effect_screen_item_09;
	}
	
	/**
	 * The result does not depend on male; both values map to ITEM009.
	 */
	@Override
	public int getEffectMode(boolean male) {
		return DeadYourselfModel.ITEM009;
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

	/**
	 * Check isFree before any purchase call: getPrice returns 0, but this method, getSKU and
	 * setPurchased throw.
	 */
	@Override
	public boolean isPurchased() throws FreeEffectException {
		throw new FreeEffectException();
	}

	@Override
	public String getSKU() throws FreeEffectException {
		throw new FreeEffectException();
	}

	@Override
	public void setPurchased(boolean purchased) throws FreeEffectException {
		throw new FreeEffectException();
	}
}
