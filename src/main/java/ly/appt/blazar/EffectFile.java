package ly.appt.blazar;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

/**
 * The effect of a face and its male flag, kept with Java serialization: the Effect object, then
 * the flag. Subclasses append their own fields after the effect.
 */
public class EffectFile {
	public Effect effect;
	public boolean isMale;

	public EffectFile(Effect effect, boolean isMale) {
		this.effect = effect;
		this.isMale = isMale;
	}

	/**
	 * Replaces any file at path. A failure is logged and may leave the file partly written.
	 */
	public void writeFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(new FileOutputStream(file));
			os.writeObject(effect);
			os.writeBoolean(isMale);
			os.flush();
		} catch (Exception error) {
			Log.e("EffectFile", "Could not record effect", error);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception error) {
					Log.e("EffectFile", "Could not close ObjectOutputStream", error);
				}
			}
		}
	}

	/**
	 * A missing or unreadable file is replaced at path by the first of AppEffectFactory's effects
	 * with isMale true, as DeadYourselfEffectFile does with its defaults.
	 */
	public static EffectFile read(String path) {
		File f = new File(path);
		if (f.exists()) {
			try (FileInputStream in = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(in)) {
				Effect effect = (Effect) ois.readObject();
				return new EffectFile(effect, ois.readBoolean());
			} catch (Exception error) {
				Log.e("EffectFile", "Could not read effect file", error);
			}
		}
		EffectFile ret = new EffectFile(AppEffectFactory.getEffects()[0], true);
		ret.writeFile(path);
		return ret;
	}
}
