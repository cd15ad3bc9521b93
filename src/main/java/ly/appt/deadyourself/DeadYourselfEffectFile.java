/*
 * Holds one Effect, five integer selections and the position, rotation and scale of two props,
 * saved with Java object serialization. writeFile emits the Effect and then the ints and floats in
 * a fixed order. read consumes them in that same order and accepts files that stop after the ints
 * or after the first prop. When the file is missing or unreadable, read turns to
 * createDefaultEffectFile, which builds the defaults and also writes them so the next read finds a
 * file.
 */
package ly.appt.deadyourself;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.blazar.EffectFile;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

class DeadYourselfEffectFile extends EffectFile {
    // DeadYourself configuration
    protected int eye;
    protected int mouth;
    protected int item;
    protected int filter;
    protected int effect_to_show;

    // Prop configuration
    protected float prop_x;
    protected float prop_y;
    protected float prop_rotation;
    protected float prop_scale;

    // Prop2 configuration
    protected float prop2_x;
    protected float prop2_y;
    protected float prop2_rotation;
    protected float prop2_scale;

    /**
     * Values are stored as given, without range checks.
     */
    DeadYourselfEffectFile(Effect e, int eye, int mouth, int item, int filter, int effect_to_show,
                           float prop_x, float prop_y, float prop_rotation, float prop_scale,
                           float prop2_x, float prop2_y, float prop2_rotation, float prop2_scale) {
        super(e, true);
        this.eye = eye;
        this.mouth = mouth;
        this.item = item;
        this.filter = filter;
        this.effect_to_show = effect_to_show;

        this.prop_x = prop_x;
        this.prop_y = prop_y;
        this.prop_rotation = prop_rotation;
        this.prop_scale = prop_scale;

        this.prop2_x = prop2_x;
        this.prop2_y = prop2_y;
        this.prop2_rotation = prop2_rotation;
        this.prop2_scale = prop2_scale;
    }

    @Override
    public void writeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        ObjectOutputStream os = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            // The Effect goes first because read casts the first object back to Effect. The ints
            // and floats follow as raw primitives.
            os.writeObject(effect);
            os.writeInt(eye);
            os.writeInt(mouth);
            os.writeInt(item);
            os.writeInt(filter);
            os.writeInt(effect_to_show);

            os.writeFloat(prop_x);
            os.writeFloat(prop_y);
            os.writeFloat(prop_rotation);
            os.writeFloat(prop_scale);

            os.writeFloat(prop2_x);
            os.writeFloat(prop2_y);
            os.writeFloat(prop2_rotation);
            os.writeFloat(prop2_scale);

            os.flush();
        } catch (Exception error) {
            Log.e("DeadYourselfEffectFile", "Could not record effect", error);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception error) {
                    Log.e("DeadYourselfEffectFile", "Could not close ObjectInputStream", error);
                }
            }
        }
    }

    /**
     * Takes the first effect from AppEffectFactory, fixed selection values and an effect_to_show
     * of 0, with both props at position 0, rotation 0 and scale 1, then writes them to `path`. An
     * empty effects array throws here.
     */
    private static DeadYourselfEffectFile createDefaultEffectFile(String path) {
        Effect[] e = AppEffectFactory.getEffects();
        DeadYourselfEffectFile ret = new DeadYourselfEffectFile(e[0], 101, 201, 300, 400, 0, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f);
        ret.writeFile(path);
        return ret;
    }

    /**
     * A missing file, or a failure reading the Effect or the five ints, replaces the file at
     * `path` with defaults. An older file without the second prop's floats keeps the first
     * prop's; one without prop floats keeps neither.
     */
    public static DeadYourselfEffectFile read(String path) {
        File f = new File(path);
        DeadYourselfEffectFile ret;
        if (f.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                Effect effect;
                int eye;
                int mouth;
                int item;
                int filter;
                int effect_to_show;

                fis = new FileInputStream(f);
                ois = new ObjectInputStream(fis);
                // A class mismatch, or a file that ends before the five ints, reaches the outer
                // catch, and the file is replaced with defaults.
                effect = (Effect)ois.readObject();
                eye = ois.readInt();
                mouth = ois.readInt();
                item = ois.readInt();
                filter = ois.readInt();
                effect_to_show = ois.readInt();

                float prop_x;
                float prop_y;
                float prop_rotation;
                float prop_scale;

                float prop2_x;
                float prop2_y;
                float prop2_rotation;
                float prop2_scale;
                // readFloat throws EOFException at the end of the data, and these nested catches
                // use that to tell shorter files apart.
                try {
                    prop_x = ois.readFloat();
                    prop_y = ois.readFloat();
                    prop_rotation = ois.readFloat();
                    prop_scale = ois.readFloat();

                    // A file that ends before the second prop's fields keeps the first prop's.
                    try {
                        prop2_x = ois.readFloat();
                        prop2_y = ois.readFloat();
                        prop2_rotation = ois.readFloat();
                        prop2_scale = ois.readFloat();
                    } catch (Exception error2) {
                        prop2_x = 0f;
                        prop2_y = 0f;
                        prop2_rotation = 0f;
                        prop2_scale = 1f;
                    }

                    ret = new DeadYourselfEffectFile(
                            effect, eye, mouth, item, filter, effect_to_show,
                            prop_x, prop_y, prop_rotation, prop_scale,
                            prop2_x, prop2_y, prop2_rotation, prop2_scale);
                } catch (Exception error) {
                    // Without the first prop's fields, both props get position 0, rotation 0 and
                    // scale 1.
                    prop_x = 0f;
                    prop_y = 0f;
                    prop_rotation = 0f;
                    prop_scale = 1f;

                    prop2_x = 0f;
                    prop2_y = 0f;
                    prop2_rotation = 0f;
                    prop2_scale = 1f;
                    ret = new DeadYourselfEffectFile(
                            effect, eye, mouth, item, filter, effect_to_show,
                            prop_x, prop_y, prop_rotation, prop_scale,
                            prop2_x, prop2_y, prop2_rotation, prop2_scale);
                }
            } catch (Exception error) {
                Log.e("DeadYourselfEffectFile", "Could not read effect file", error);
                ret = createDefaultEffectFile(path);
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception error) {
                        Log.e("DeadYourselfEffectFile", "Could not close ObjectInputStream", error);
                    }
                } else if (fis != null) {
                    // The stream header could not be read, so only the file is open.
                    try {
                        fis.close();
                    } catch (Exception error) {
                        Log.e("DeadYourselfEffectFile", "Could not close FileInputStream", error);
                    }
                }
            }
        } else {
            Log.i("DeadYourselfEffectFile", "Could not find an effect file. Setting defaults.");
            ret = createDefaultEffectFile(path);
        }
        return ret;
    }
}
