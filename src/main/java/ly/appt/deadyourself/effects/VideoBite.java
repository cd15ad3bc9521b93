/*
 * Defines a free "Bite" action for the picker, drawn with the selection circle and mapped to
 * DeadYourselfModel.BITE_ACTION_INDEX for either sex, with no SKU and a zero price.
 */
package ly.appt.deadyourself.effects;

import ly.appt.R;
import ly.appt.deadyourself.DeadYourselfModel;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

public class VideoBite implements Effect {


    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        // The only non-empty title among these effects, so EffectView shows text for it; it is not
        // one of the cross-effect titles.
        return "Bite";
    }


    public int getEffectMode(boolean male) {
        return DeadYourselfModel.BITE_ACTION_INDEX;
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
     * A free effect has no purchase state, so reading or setting it throws FreeEffectException.
     */
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }
}
