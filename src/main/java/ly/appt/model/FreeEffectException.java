package ly.appt.model;

/**
 * Thrown by the purchase members of a free effect, which has no price, SKU or purchase state.
 */
public class FreeEffectException extends Exception {
}
