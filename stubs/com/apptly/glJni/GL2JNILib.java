package com.apptly.glJni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for the native face renderer (libgl2jni), which is not served and is not rebuilt here.
 *
 * What it does: it keeps what the app sets and reads back — the four DeadYourself modes (eye,
 * mouth, item, filter; the current prop id is the item mode), the two props' positions and
 * rotations (added up from resetPropEdit) and scales (multiplied), the prop a gesture picked, edit
 * mode (didEditEnough is true after a move in edit mode) and the face points of
 * FaceCoordinates.txt. faceInitializeRaw writes the pixels it is handed as the face picture (PNG)
 * and loads it; faceInitialize loads the face picture from its path. faceDraw(w, h) scales the
 * loaded face into a w x h frame (black when there is none) that FrameGL10.glReadPixels and
 * ffmpegPipe read. ffmpeg and ffmpegPipe run the program their newline-separated arguments name.
 *
 * What it does not do: no GL drawing, no zombie eyes, mouths, props, filters, bite or fat effects,
 * no meshes or textures read from the data files, no sounds, no animation; the feature points do
 * not move in edit mode. Calls for those are accepted and ignored.
 */
public class GL2JNILib {
	private static final String TAG = "GL2JNILib";

	/** Anchors of prop 1 and prop 2 in the unit square getPropNumber is given (y up). */
	private static final float PROP1_ANCHOR_X = 1f / 3, PROP2_ANCHOR_X = 2f / 3, PROP_ANCHOR_Y = 0.5f;

	private final int[] deadYourselfModes = new int[4];
	private float propX, propY, propRotation, propScale = 1;
	private float prop2X, prop2Y, prop2Rotation, prop2Scale = 1;
	private int propNumber = -1;
	private boolean editMode;
	private boolean didEdit;

	/** The face points as read from FaceCoordinates.txt, x and y in turn; null when none. */
	private int[] featurePoints;

	private int[] face;
	private int faceWidth, faceHeight;

	/** The last frame faceDraw made, ARGB, top row first. */
	int[] frame;
	int frameWidth, frameHeight;

	/*------------Ignored: a renderer's setup and effects------------*/
	public void initJNI() {}
	public void setDeviceParam(int param) {}
	public void initACP() {}
	public void setCurrFace(int face) {}
	public void setViewport(int width, int height) {}
	public void loadmodify(String path, int mode) {}
	public void initAnimate(int mode) {}
	public void setWolfMode(int mode) {}
	public void makeFatReq() {}
	public void setCrossEffect(int effect, boolean on) {}
	public void stopAllEvents() {}
	public void startBiteAnimation() {}
	public void stopBiteAnimation() {}
	public void zombieSoundLoop(int loop) {}
	public void updateThumbnail() {}
	public void handleActionDown(float x, float y) {}
	public void handleActionUp(float x, float y) {}

	/*------------Face------------*/
	/**
	 * Writes argb (width x height, row-major) as a PNG at facePath, then loads it and the points
	 * at faceCoordinatesPath. The other paths are not used. Returns 0 when the picture cannot be
	 * written, else 1.
	 */
	public int faceInitializeRaw(String faceMeshPath, String fatbMeshPath, String mrphMeshPath,
			String mrphPointPath, String teethTexturePath, String fatbPath, String fatsPath,
			String ufatPath, String wig2Path, String facePath, String teeth2TexturePath,
			String faceCoordinatesPath, int[] argb, int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		try {
			OutputStream out = new FileOutputStream(facePath);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + facePath, e);
			return 0;
		}
		face = argb.clone();
		faceWidth = width;
		faceHeight = height;
		readFeaturePoints(faceCoordinatesPath);
		return 1;
	}

	/**
	 * Loads the face picture at facePath and the points at faceCoordinatesPath. The other paths
	 * are not used. Returns 0 when there is no picture to load, else 1.
	 */
	public int faceInitialize(String faceMeshPath, String fatbMeshPath, String mrphMeshPath,
			String mrphPointPath, String teethTexturePath, String fatbPath, String fatsPath,
			String ufatPath, String wig2Path, String facePath, String teeth2TexturePath,
			String faceCoordinatesPath) {
		Bitmap bmp = null;
		try {
			InputStream in = new FileInputStream(facePath);
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "No face picture at " + facePath);
		}
		if (bmp == null) {
			face = null;
			return 0;
		}
		faceWidth = bmp.getWidth();
		faceHeight = bmp.getHeight();
		face = new int[faceWidth * faceHeight];
		bmp.getPixels(face, 0, faceWidth, 0, 0, faceWidth, faceHeight);
		readFeaturePoints(faceCoordinatesPath);
		return 1;
	}

	/**
	 * Makes the current frame: the loaded face scaled to width x height, or black without one.
	 */
	public void faceDraw(int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		frame = face == null ? new int[width * height] : scale(face, faceWidth, faceHeight, width, height);
		frameWidth = width;
		frameHeight = height;
	}

	/** Nearest-neighbour scaling of an ARGB picture. */
	static int[] scale(int[] src, int srcWidth, int srcHeight, int width, int height) {
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sy = (int) ((long) y * srcHeight / height);
			for (int x = 0; x < width; x++) {
				dst[y * width + x] = src[sy * srcWidth + (int) ((long) x * srcWidth / width)];
			}
		}
		return dst;
	}

	/** Keeps the "x y" lines of a FaceCoordinates.txt; none when it is missing or malformed. */
	private void readFeaturePoints(String path) {
		featurePoints = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				int[] points = new int[10];
				for (int i = 0; i < 5; i++) {
					String[] xy = reader.readLine().trim().split("\\s+");
					points[2 * i] = Integer.parseInt(xy[0]);
					points[2 * i + 1] = Integer.parseInt(xy[1]);
				}
				featurePoints = points;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not read face points from " + path, e);
		}
	}

	/**
	 * Writes the kept points to path in the FaceCoordinates.txt format. Nothing is written when no
	 * points were loaded.
	 */
	public void saveFeaturePoints(String path) {
		if (featurePoints == null) {
			Log.e(TAG, "No face points to save");
			return;
		}
		try {
			FileWriter writer = new FileWriter(path);
			try {
				for (int i = 0; i < 5; i++) {
					writer.write(featurePoints[2 * i] + " " + featurePoints[2 * i + 1] + "\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + path, e);
		}
	}

	/*------------Modes------------*/
	/**
	 * kind is 0 eye, 1 mouth, 2 item, 3 filter; mode is the selection within it.
	 */
	public void setDeadYourselfMode(int kind, int mode) {
		deadYourselfModes[kind] = mode;
	}

	public int getDeadYourselfMode(int kind) {
		return deadYourselfModes[kind];
	}

	/** The current prop is the item mode. */
	public int getCurrentPropId() {
		return deadYourselfModes[2];
	}

	/*------------Edit mode------------*/
	public void enterToEditMode() {
		editMode = true;
		didEdit = false;
	}

	public void handleActionMove(float x, float y) {
		if (editMode)
			didEdit = true;
	}

	public boolean didEditEnough() {
		return didEdit;
	}

	public void applyEditResult() {
		editMode = false;
		didEdit = false;
	}

	public void cancelEditResult() {
		editMode = false;
		didEdit = false;
	}

	/*------------Props------------*/
	public void resetPropEdit() {
		propX = propY = propRotation = 0;
		prop2X = prop2Y = prop2Rotation = 0;
		propScale = prop2Scale = 1;
	}

	/**
	 * The prop nearer to (x, y), 1 or 2, in the unit square with y up: prop 1 sits a third of the
	 * way across, prop 2 two thirds, both halfway up, each moved by its position. The choice is
	 * kept until setPropNumber(-1) ends the gesture.
	 */
	public int getPropNumber(float x, float y) {
		if (propNumber == -1) {
			float d1 = distance(x, y, PROP1_ANCHOR_X + propX, PROP_ANCHOR_Y + propY);
			float d2 = distance(x, y, PROP2_ANCHOR_X + prop2X, PROP_ANCHOR_Y + prop2Y);
			propNumber = d1 <= d2 ? 1 : 2;
		}
		return propNumber;
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x1 - x2, y1 - y2);
	}

	public void setPropNumber(int number) {
		propNumber = number;
	}

	public void setPropPosition(float dx, float dy) {
		propX += dx;
		propY += dy;
	}

	public void setProp2Position(float dx, float dy) {
		prop2X += dx;
		prop2Y += dy;
	}

	public void setPropRotation(float degrees) {
		propRotation += degrees;
	}

	public void setProp2Rotation(float degrees) {
		prop2Rotation += degrees;
	}

	public void setPropScale(float factor) {
		propScale *= factor;
	}

	public void setProp2Scale(float factor) {
		prop2Scale *= factor;
	}

	public float getCurrentPropX() {
		return propX;
	}

	public float getCurrentPropY() {
		return propY;
	}

	public float getCurrentPropRotation() {
		return propRotation;
	}

	public float getCurrentPropScale() {
		return propScale;
	}

	public float getCurrentProp2X() {
		return prop2X;
	}

	public float getCurrentProp2Y() {
		return prop2Y;
	}

	public float getCurrentProp2Rotation() {
		return prop2Rotation;
	}

	public float getCurrentProp2Scale() {
		return prop2Scale;
	}

	/*------------Video------------*/
	/**
	 * Runs the program args names (one argument a line, the program first) and writes to its input
	 * lengthMs * fps / 1000 frames of width x height RGBA, bottom row first as GL reads them: the
	 * current frame scaled, or black without one. Waits for the program to end. action and delayMs
	 * are not used.
	 */
	public void ffmpegPipe(String args, int width, int height, int action, int lengthMs, int delayMs, int fps) {
		byte[] rgba = new byte[width * height * 4];
		if (frame != null) {
			int[] argb = scale(frame, frameWidth, frameHeight, width, height);
			int i = 0;
			for (int y = height - 1; y >= 0; y--) {
				for (int x = 0; x < width; x++) {
					int p = argb[y * width + x];
					rgba[i++] = (byte) (p >> 16);
					rgba[i++] = (byte) (p >> 8);
					rgba[i++] = (byte) p;
					rgba[i++] = (byte) (p >>> 24);
				}
			}
		}
		try {
			Process process = start(args, false);
			OutputStream in = process.getOutputStream();
			try {
				for (int n = lengthMs * fps / 1000; n > 0; n--) {
					in.write(rgba);
				}
			} catch (IOException e) {
				Log.e(TAG, "ffmpeg stopped reading frames", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			waitFor(process);
		} catch (Exception e) {
			Log.e(TAG, "Could not run " + args.replace('\n', ' '), e);
		}
	}

	/**
	 * Runs the program args names (one argument a line, the program first) and waits for it.
	 */
	public void ffmpeg(String args) {
		try {
			waitFor(start(args, true));
		} catch (Exception e) {
			Log.e(TAG, "Could not run " + args.replace('\n', ' '), e);
		}
	}

	/** Its output is discarded; without noInput its input is left to the caller. */
	private static Process start(String args, boolean noInput) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(args.split("\n"));
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File("/dev/null"));
		if (noInput)
			builder.redirectInput(new File("/dev/null"));
		return builder.start();
	}

	private static void waitFor(Process process) throws InterruptedException {
		int code = process.waitFor();
		if (code != 0)
			Log.e(TAG, "ffmpeg exited with " + code);
	}
}
