package ly.appt.blazar;

import com.apptly.glJni.GL2JNILib;

/**
 * Holds the face renderer of one model and the paths of the renderer's data files. blazarPath is
 * DataManager.getBlazarPath(), which ends with a slash, so the file names are appended directly.
 */
public class Engine {
	private final String blazarPath;
	private final GL2JNILib gl2jniLib = new GL2JNILib();

	public Engine(String blazarPath) {
		this.blazarPath = blazarPath;
	}

	/**
	 * The same renderer for the life of the engine.
	 */
	public GL2JNILib getGl2jniLib() {
		return gl2jniLib;
	}

	public String getFaceModifyPath() {
		return blazarPath + "face_modify.dat";
	}

	public String getFace_meshpath() {
		return blazarPath + "face_mesh.dat";
	}

	public String getFatb_mesh_path() {
		return blazarPath + "fatb_mesh.dat";
	}

	public String getMrph_mesh_path() {
		return blazarPath + "mrph_mesh.dat";
	}

	public String getMrph_point_path() {
		return blazarPath + "mrph_point.dat";
	}

	public String getTeeth_texture_path() {
		return blazarPath + "teeth.png";
	}

	public String getTeeth2_texture_path() {
		return blazarPath + "teeth2.png";
	}
}
