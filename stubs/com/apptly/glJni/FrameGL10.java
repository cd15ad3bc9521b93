/*
 * Implements GL10 on a GL2JNILib so the app's pixel read-back runs without a GPU; glReadPixels
 * reads only that renderer's last frame fields, and nothing passed to the other calls changes
 * them.
 */
package com.apptly.glJni;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 * Stand-in for the GPU behind GLView's GL10: there is no GL here. glReadPixels returns the
 * renderer stand-in's current frame (GL2JNILib.faceDraw) as GL would: RGBA bytes, rows from the
 * bottom edge up, for the region asked for (pixels outside the frame read as 0). It fills a
 * ByteBuffer or an IntBuffer from its position; the format and type arguments are taken to be
 * GL_RGBA / GL_UNSIGNED_BYTE. Every other GL call does nothing (glGetError answers GL_NO_ERROR).
 */
public class FrameGL10 implements GL10 {
	private final GL2JNILib renderer;

	public FrameGL10(GL2JNILib renderer) {
		this.renderer = renderer;
	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		int[] frame = renderer.frame;
		int fw = renderer.frameWidth, fh = renderer.frameHeight;
		int pos = pixels.position();
		boolean littleEndian = pixels instanceof IntBuffer
				&& ((IntBuffer) pixels).order() == ByteOrder.LITTLE_ENDIAN;
		for (int j = 0; j < height; j++) {
			// GL row y + j counts from the bottom; the frame's rows count from the top.
			int row = fh - 1 - (y + j);
			for (int i = 0; i < width; i++) {
				int col = x + i;
				int p = frame != null && row >= 0 && row < fh && col >= 0 && col < fw ? frame[row * fw + col] : 0;
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff, a = p >>> 24;
				int k = j * width + i;
				if (pixels instanceof ByteBuffer) {
					ByteBuffer bytes = (ByteBuffer) pixels;
					bytes.put(pos + 4 * k, (byte) r);
					bytes.put(pos + 4 * k + 1, (byte) g);
					bytes.put(pos + 4 * k + 2, (byte) b);
					bytes.put(pos + 4 * k + 3, (byte) a);
				} else if (pixels instanceof IntBuffer) {
					// The four bytes R, G, B, A in memory, read as one int in the buffer's order.
					((IntBuffer) pixels).put(pos + k, littleEndian
							? a << 24 | b << 16 | g << 8 | r
							: r << 24 | g << 16 | b << 8 | a);
				}
			}
		}
	}

	public void glActiveTexture(int a0) {}
	public void glAlphaFunc(int a0, float a1) {}
	public void glAlphaFuncx(int a0, int a1) {}
	public void glBindTexture(int a0, int a1) {}
	public void glBlendFunc(int a0, int a1) {}
	public void glClear(int a0) {}
	public void glClearColor(float a0, float a1, float a2, float a3) {}
	public void glClearColorx(int a0, int a1, int a2, int a3) {}
	public void glClearDepthf(float a0) {}
	public void glClearDepthx(int a0) {}
	public void glClearStencil(int a0) {}
	public void glClientActiveTexture(int a0) {}
	public void glColor4f(float a0, float a1, float a2, float a3) {}
	public void glColor4x(int a0, int a1, int a2, int a3) {}
	public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {}
	public void glColorPointer(int a0, int a1, int a2, Buffer a3) {}
	public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) {}
	public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {}
	public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	public void glCullFace(int a0) {}
	public void glDeleteTextures(int a0, int[] a1, int a2) {}
	public void glDeleteTextures(int a0, IntBuffer a1) {}
	public void glDepthFunc(int a0) {}
	public void glDepthMask(boolean a0) {}
	public void glDepthRangef(float a0, float a1) {}
	public void glDepthRangex(int a0, int a1) {}
	public void glDisable(int a0) {}
	public void glDisableClientState(int a0) {}
	public void glDrawArrays(int a0, int a1, int a2) {}
	public void glDrawElements(int a0, int a1, int a2, Buffer a3) {}
	public void glEnable(int a0) {}
	public void glEnableClientState(int a0) {}
	public void glFinish() {}
	public void glFlush() {}
	public void glFogf(int a0, float a1) {}
	public void glFogfv(int a0, float[] a1, int a2) {}
	public void glFogfv(int a0, FloatBuffer a1) {}
	public void glFogx(int a0, int a1) {}
	public void glFogxv(int a0, int[] a1, int a2) {}
	public void glFogxv(int a0, IntBuffer a1) {}
	public void glFrontFace(int a0) {}
	public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5) {}
	public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) {}
	/**
	 * Unlike GL, which writes new texture names into the array, this leaves it as passed, so
	 * callers keep whatever ids it already held.
	 */
	public void glGenTextures(int a0, int[] a1, int a2) {}
	public void glGenTextures(int a0, IntBuffer a1) {}
	public int glGetError() { return 0; }
	/**
	 * Unlike GL, which stores the queried value, this leaves the array or buffer unchanged.
	 */
	public void glGetIntegerv(int a0, int[] a1, int a2) {}
	public void glGetIntegerv(int a0, IntBuffer a1) {}
	/**
	 * Returns null for every name, whereas GL returns a string for the vendor, renderer, version
	 * and extensions names.
	 */
	public String glGetString(int a0) { return null; }
	public void glHint(int a0, int a1) {}
	public void glLightModelf(int a0, float a1) {}
	public void glLightModelfv(int a0, float[] a1, int a2) {}
	public void glLightModelfv(int a0, FloatBuffer a1) {}
	public void glLightModelx(int a0, int a1) {}
	public void glLightModelxv(int a0, int[] a1, int a2) {}
	public void glLightModelxv(int a0, IntBuffer a1) {}
	public void glLightf(int a0, int a1, float a2) {}
	public void glLightfv(int a0, int a1, float[] a2, int a3) {}
	public void glLightfv(int a0, int a1, FloatBuffer a2) {}
	public void glLightx(int a0, int a1, int a2) {}
	public void glLightxv(int a0, int a1, int[] a2, int a3) {}
	public void glLightxv(int a0, int a1, IntBuffer a2) {}
	public void glLineWidth(float a0) {}
	public void glLineWidthx(int a0) {}
	public void glLoadIdentity() {}
	public void glLoadMatrixf(float[] a0, int a1) {}
	public void glLoadMatrixf(FloatBuffer a0) {}
	public void glLoadMatrixx(int[] a0, int a1) {}
	public void glLoadMatrixx(IntBuffer a0) {}
	public void glLogicOp(int a0) {}
	public void glMaterialf(int a0, int a1, float a2) {}
	public void glMaterialfv(int a0, int a1, float[] a2, int a3) {}
	public void glMaterialfv(int a0, int a1, FloatBuffer a2) {}
	public void glMaterialx(int a0, int a1, int a2) {}
	public void glMaterialxv(int a0, int a1, int[] a2, int a3) {}
	public void glMaterialxv(int a0, int a1, IntBuffer a2) {}
	public void glMatrixMode(int a0) {}
	public void glMultMatrixf(float[] a0, int a1) {}
	public void glMultMatrixf(FloatBuffer a0) {}
	public void glMultMatrixx(int[] a0, int a1) {}
	public void glMultMatrixx(IntBuffer a0) {}
	public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) {}
	public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) {}
	public void glNormal3f(float a0, float a1, float a2) {}
	public void glNormal3x(int a0, int a1, int a2) {}
	public void glNormalPointer(int a0, int a1, Buffer a2) {}
	public void glOrthof(float a0, float a1, float a2, float a3, float a4, float a5) {}
	public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) {}
	public void glPixelStorei(int a0, int a1) {}
	public void glPointSize(float a0) {}
	public void glPointSizex(int a0) {}
	public void glPolygonOffset(float a0, float a1) {}
	public void glPolygonOffsetx(int a0, int a1) {}
	public void glPopMatrix() {}
	public void glPushMatrix() {}
	public void glRotatef(float a0, float a1, float a2, float a3) {}
	public void glRotatex(int a0, int a1, int a2, int a3) {}
	public void glSampleCoverage(float a0, boolean a1) {}
	public void glSampleCoveragex(int a0, boolean a1) {}
	public void glScalef(float a0, float a1, float a2) {}
	public void glScalex(int a0, int a1, int a2) {}
	public void glScissor(int a0, int a1, int a2, int a3) {}
	public void glShadeModel(int a0) {}
	public void glStencilFunc(int a0, int a1, int a2) {}
	public void glStencilMask(int a0) {}
	public void glStencilOp(int a0, int a1, int a2) {}
	public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) {}
	public void glTexEnvf(int a0, int a1, float a2) {}
	public void glTexEnvfv(int a0, int a1, float[] a2, int a3) {}
	public void glTexEnvfv(int a0, int a1, FloatBuffer a2) {}
	public void glTexEnvx(int a0, int a1, int a2) {}
	public void glTexEnvxv(int a0, int a1, int[] a2, int a3) {}
	public void glTexEnvxv(int a0, int a1, IntBuffer a2) {}
	public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {}
	public void glTexParameterf(int a0, int a1, float a2) {}
	public void glTexParameterx(int a0, int a1, int a2) {}
	public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {}
	public void glTranslatef(float a0, float a1, float a2) {}
	public void glTranslatex(int a0, int a1, int a2) {}
	public void glVertexPointer(int a0, int a1, int a2, Buffer a3) {}
	public void glViewport(int a0, int a1, int a2, int a3) {}
}
