package ly.appt.model;

import java.io.Serializable;

/**
 * One pickable effect. It is written into the effect file with ObjectOutputStream, so every
 * implementation must be Serializable. The purchase members throw FreeEffectException for a free
 * effect, so callers check isFree() first.
 */
public interface Effect extends Serializable {
    int getImageResource();

    String getTitle();

    /**
     * The mode the model switches on: hundreds digit for the category, the rest for the selection.
     */
    int getEffectMode(boolean male);

    boolean isFree();

    double getPrice() throws FreeEffectException;

    boolean isPurchased() throws FreeEffectException;

    String getSKU() throws FreeEffectException;

    void setPurchased(boolean purchased) throws FreeEffectException;
}
