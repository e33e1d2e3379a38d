/*
 * Holds EGL surface settings: 8-bit RGBA color, 16-bit depth, 8-bit stencil and 4 multisample
 * samples, as public, changeable fields.
 */
package biz.garvoza.nativeMap;

public class FatosMapEGLConfig {
	public int red = 8;
	public int green = 8;
	public int blue = 8;
	public int alpha = 8;
	public int depth = 16;
	public int stencil = 8;
	public int multisample = 4;
	
	public FatosMapEGLConfig() {
		super();
		
		this.red = 8;
		this.green = 8;
		this.blue = 8;
		this.alpha = 8;
		this.depth = 16;
		this.stencil = 8;
		this.multisample = 4;
	}
}
