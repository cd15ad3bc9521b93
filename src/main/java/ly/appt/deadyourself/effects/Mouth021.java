/*
 * Defines a free mouth effect for the picker. It supplies a drawable, the
 * DeadYourselfModel.MOUTH021 mode for either sex, an empty title and SKU, and a zero price.
 */
package ly.appt.deadyourself.effects;

import ly.appt.R;
import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class Mouth021 implements Effect {


    public int getImageResource() {
        return R.drawable.dy_effect_screen_fear_mouth_01;
    }


    public int getEffectMode(boolean male) {
        return DeadYourselfModel.MOUTH021;
    }

    @Override
    public String getTitle() {
        return "";
    }

    public boolean isFree() {
        return true;
    }

    public double getPrice() throws FreeEffectException {
        return 0.00;
    }

    public String getSKU() {
        return "";
    }

    /**
     * A free effect has no purchase state, so both reading and setting it throw
     * FreeEffectException; callers check isFree before asking.
     */
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }
}
