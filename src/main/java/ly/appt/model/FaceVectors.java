/*
 * Holds up to five face landmark points (eyes, ears, mouth), rescales them in place between two
 * image sizes, and writes them with its own fixed binary layout. readExternal and writeExternal
 * share one order of ten ints: leftEye, leftEar, rightEye, rightEar, mouth, each as x then y.
 * Missing ears are written as (0,0), so after a round trip every point is non-null and the ears
 * sit at the origin.
 */
package ly.appt.model;

import android.graphics.Point;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FaceVectors implements Externalizable {
    transient public Point leftEye;
    transient public Point rightEye;
    transient public Point mouth;
    transient public Point leftEar;
    transient public Point rightEar;

    /** Object deserialization of an Externalizable needs a public no-argument constructor. */
    public FaceVectors() {
    }

    public FaceVectors(Point leftEye, Point rightEye, Point mouth) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
    }

    public FaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
        this.leftEye = leftEye;
        this.leftEar = leftEar;
        this.rightEye = rightEye;
        this.rightEar = rightEar;
        this.mouth = mouth;
    }

    /**
     * Each group is scaled only when it is complete: the eyes and mouth need all three points, and
     * the ears need both. A partial group is left unchanged. For example, scale(480, 1080) moves
     * x=200 to 200*1080/480 = 450.
     */
    public void scale(int scaleFrom, int scaleTo) {
        if (leftEye != null && rightEye != null && mouth != null) {
            scale(leftEye, scaleFrom, scaleTo);
            scale(rightEye, scaleFrom, scaleTo);
            scale(mouth, scaleFrom, scaleTo);
        }

        if (leftEar != null && rightEar != null) {
            scale(leftEar, scaleFrom, scaleTo);
            scale(rightEar, scaleFrom, scaleTo);
        }
    }

    /**
     * Mutates the Point itself, so any other holder of the same Point object sees the new values.
     * Multiplying before dividing keeps precision, but the int product can overflow for very large
     * values. Division truncates toward zero, and a scaleFrom of 0 throws ArithmeticException.
     */
    private void scale(Point point, int scaleFrom, int scaleTo) {
        int newX = (point.x * scaleTo) / scaleFrom;
        int newY = (point.y * scaleTo) / scaleFrom;
        point.x = newX;
        point.y = newY;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // The read order must stay in step with writeExternal, or the points are swapped.
        leftEye = new Point(in.readInt(), in.readInt());
        leftEar = new Point(in.readInt(), in.readInt());
        rightEye = new Point(in.readInt(), in.readInt());
        rightEar = new Point(in.readInt(), in.readInt());
        mouth = new Point(in.readInt(), in.readInt());
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // leftEye, rightEye and mouth must be non-null here, or a NullPointerException is thrown.
        // Only the ears have a null fallback.
        out.writeInt(leftEye.x);
        out.writeInt(leftEye.y);
        if (leftEar != null) {
            out.writeInt(leftEar.x);
            out.writeInt(leftEar.y);
        } else {
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(rightEye.x);
        out.writeInt(rightEye.y);
        if (rightEar != null) {
            out.writeInt(rightEar.x);
            out.writeInt(rightEar.y);
        } else {
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(mouth.x);
        out.writeInt(mouth.y);
    }
}
