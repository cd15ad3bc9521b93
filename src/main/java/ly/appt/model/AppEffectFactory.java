package ly.appt.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;
import ly.appt.R;

public class AppEffectFactory {

    /**
     * Builds the app's top-level effects from the class names in R.array.app_effects, the way
     * DetailEffectFactory builds its own. Names that fail to load are logged and skipped.
     */
    public static Effect[] getEffects() {
        String[] classes = ApptlyApplication.context().getResources()
                .getStringArray(R.array.app_effects);

        List<Effect> eff = new ArrayList<Effect>(classes.length);
        for (String name : classes) {
            try {
                eff.add((Effect) Class.forName(name).getConstructor().newInstance());
            } catch (Exception e) {
                Log.w("AppEffectFactory", "Implementation for Effect " + name
                        + " not found or is not correct", e);
            }
        }

        Effect[] effects = new Effect[eff.size()];
        eff.toArray(effects);
        return effects;
    }
}
