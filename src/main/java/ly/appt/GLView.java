package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

/**
 * The effects screen's face view: a GLSurfaceView that renders its model itself. Each frame calls
 * model.render with the surface size, and every touch goes to the model's action and gesture
 * handlers.
 */
public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private Model model;
	private int surfaceWidth;
	private int surfaceHeight;

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts rendering the model with an OpenGL ES 2 context. Call once, before the view is
	 * attached.
	 */
	public void initRenderer(Model model) {
		this.model = model;
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		model.render(getContext(), gl, surfaceWidth, surfaceHeight);
	}

	/**
	 * The model's pan, rotation and scale handlers run their own gesture detectors on the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (model == null)
			return false;
		model.handleAction(getContext(), event, getWidth(), getHeight());
		model.handlePanGesture(event);
		model.handleRotationGesture(event);
		model.handleScaleGesture(event);
		return true;
	}
}
