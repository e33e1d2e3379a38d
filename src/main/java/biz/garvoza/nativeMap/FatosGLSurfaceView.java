/*
 * Keeps render state under one lock. UI-thread calls such as pause, resume, render requests and
 * the size and surface callbacks only set fields and notify. The render thread waits on the lock
 * until a surface with a positive size exists, rendering is not paused and there is work to do. It
 * then copies that state, leaves the lock and runs the renderer in order: onSurfaceCreated once
 * per surface, onSurfaceChanged on creation or resize, then onDrawFrame, the swap and onSwapEnd.
 * setRenderer starts the thread, detaching stops it, attaching restarts it, and surfaceDestroyed
 * blocks until the EGL surface is gone.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the map views: a SurfaceView with its own render thread that drives a {@link Renderer}
 * the way GLSurfaceView does, plus {@link Renderer#onSwapEnd(int)} after every buffer swap, where
 * the views pace their frames and count frames until the map is ready. The drawing itself is the
 * native engine's, in the EGL context this class makes current.
 *
 * When the holder has a Surface, EGL draws into it and the surface callbacks follow the holder.
 * When the holder has no Surface at all (no window system, e.g. on a JVM host), the surface
 * callbacks follow the view's layout size and frames run without EGL (gl and config are null).
 */
public class FatosGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * In this mode a frame is drawn only after requestRender, onResume, a size change or surface
     * creation.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onDrawFrame(GL10 gl);
        /** Called after each buffer swap; result is 0 on success, else the EGL error. */
        void onSwapEnd(int result);
    }

    /**
     * The EGL attribute key that selects the OpenGL ES version of a context; EGL10 has no constant
     * for it.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * The renderable-type bit for OpenGL ES 2 configs; chooseConfig asks for it when clientVersion
     * is 2 or more, else for bit 1.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final Object lock = new Object();
    private Renderer renderer;
    private RenderThread thread;
    /**
     * At 1 the context is made without attributes; 2 or more adds the client-version attribute.
     */
    private int clientVersion = 1;
    /**
     * Order is red, green, blue, alpha, depth, stencil, multisample; the default is 8-8-8 colour,
     * no alpha, 16-bit depth, no stencil, no multisampling.
     */
    private int[] configSpec = {8, 8, 8, 0, 16, 0, 0};
    /**
     * Volatile because getRenderMode reads it without the lock.
     */
    private volatile int renderMode = RENDERMODE_CONTINUOUSLY;

    // Guarded by lock.
    private boolean paused;
    private boolean holderSurface;      // the holder's Surface exists
    private boolean layoutSurface;      // headless: the view has a size
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean sizeChanged;
    private boolean renderRequested;
    /**
     * Starts true so a surfaceDestroyed before the first frame does not wait.
     */
    private boolean surfaceReleased = true;

    public FatosGLSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public FatosGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Read on the render thread without the lock, so it must be set before setRenderer; starting
     * the thread makes earlier writes visible to it.
     */
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil, int multisample) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil, multisample};
    }

    /**
     * Starts the render thread at once, even before the view is attached; a second call throws.
     */
    public void setRenderer(Renderer renderer) {
        if (this.renderer != null)
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        this.renderer = renderer;
        startThread();
    }

    public void setRenderMode(int mode) {
        synchronized (lock) {
            renderMode = mode;
            lock.notifyAll();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Several requests before the thread wakes merge into one frame, since the flag is just set
     * and cleared.
     */
    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    /**
     * Setting renderRequested draws one frame on resume even in dirty mode; the EGL surface
     * released while paused is made again at that point.
     */
    public void onResume() {
        synchronized (lock) {
            paused = false;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** Ends the render thread. */
    public void onDestroy() {
        stopThread();
    }

    /** The views hand the warning to the engine; the base holds nothing to free. */
    public void onMemoryWarnning() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            holderSurface = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The holder reports the size here; until then surfaceWidth and surfaceHeight stay 0 and
        // the thread keeps waiting.
        setSurfaceSize(w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            holderSurface = false;
            lock.notifyAll();
            // The EGL surface must be gone before the holder's Surface is.
            while (thread != null && !surfaceReleased) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only without a holder Surface does the layout size stand in for surface callbacks;
        // otherwise surfaceChanged supplies the size.
        if (getHolder().getSurface() == null) {
            synchronized (lock) {
                layoutSurface = w > 0 && h > 0;
            }
            setSurfaceSize(w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the thread that onDetachedFromWindow stopped, as long as a renderer was set.
        if (renderer != null && thread == null)
            startThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopThread();
        super.onDetachedFromWindow();
    }

    private void setSurfaceSize(int w, int h) {
        synchronized (lock) {
            surfaceWidth = w;
            surfaceHeight = h;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    /**
     * Makes no check for a running thread; callers check thread themselves.
     */
    private void startThread() {
        synchronized (lock) {
            thread = new RenderThread();
            thread.start();
        }
    }

    private void stopThread() {
        RenderThread t;
        synchronized (lock) {
            t = thread;
            if (t == null) return;
            t.exit = true;
            thread = null;
            lock.notifyAll();
        }
        // A call from the render thread itself, such as from a renderer callback, skips the join,
        // which would otherwise block for the full 2 s; the loop sees exit on its next pass.
        if (t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the renderer callbacks; owns the EGL display, context and surface. */
    private class RenderThread extends Thread {
        volatile boolean exit;
        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface surface;
        private GL10 gl;

        RenderThread() {
            super("FatosGLThread");
            // A daemon thread does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            // The finally block releases EGL and wakes a waiting surfaceDestroyed even when a
            // renderer callback throws.
            try {
                loop();
            } finally {
                releaseEgl();
                synchronized (lock) {
                    surfaceReleased = true;
                    lock.notifyAll();
                }
            }
        }

        private void loop() {
            boolean created = false;
            while (true) {
                boolean create;
                boolean change;
                int w;
                int h;
                boolean useEgl;
                synchronized (lock) {
                    while (true) {
                        if (exit) return;
                        // Example: the holder reports a Surface but surfaceChanged has not yet
                        // run, so the size is 0 by 0 and this is false.
                        boolean hasSurface = (holderSurface || layoutSurface) && surfaceWidth > 0 && surfaceHeight > 0;
                        // Releasing here, while holding the lock, lets surfaceDestroyed see
                        // surfaceReleased before the holder's Surface goes away.
                        if (created && (paused || !hasSurface)) {
                            // Surface lost or paused: the context goes with it, as in GLSurfaceView.
                            releaseEgl();
                            created = false;
                            surfaceReleased = true;
                            lock.notifyAll();
                        }
                        // A new surface, a resize, a request or continuous mode each warrant a
                        // frame; with none, for example dirty mode after a frame is drawn, the
                        // thread waits.
                        if (!paused && hasSurface
                                && (!created || sizeChanged || renderRequested || renderMode == RENDERMODE_CONTINUOUSLY))
                            break;
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // State is copied under the lock so that the callbacks below run without it
                    // and UI-thread calls are not blocked while a frame draws.
                    create = !created;
                    change = create || sizeChanged;
                    sizeChanged = false;
                    renderRequested = false;
                    w = surfaceWidth;
                    h = surfaceHeight;
                    // Without a holder Surface no EGL is made, so the renderer gets null gl and
                    // config and no swap happens.
                    useEgl = holderSurface;
                    // Marks the EGL surface as in use so surfaceDestroyed waits for this frame.
                    surfaceReleased = false;
                }

                if (create) {
                    // If EGL setup fails, partial objects are freed and the thread waits 500 ms
                    // before trying again, unless it is exiting.
                    if (useEgl && !createEgl()) {
                        releaseEgl();
                        synchronized (lock) {
                            surfaceReleased = true;
                            lock.notifyAll();
                            if (!exit) {
                                try {
                                    lock.wait(500);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                        continue;
                    }
                    created = true;
                    // Runs only after createEgl has made the context current on this thread.
                    renderer.onSurfaceCreated(gl, config);
                }
                // Also true on the first frame, so onSurfaceChanged always follows
                // onSurfaceCreated.
                if (change)
                    renderer.onSurfaceChanged(gl, w, h);
                renderer.onDrawFrame(gl);
                int result = 0;
                // surface is null when headless or released, so the result stays 0.
                if (surface != null && !egl.eglSwapBuffers(display, surface))
                    result = egl.eglGetError();
                renderer.onSwapEnd(result);
            }
        }

        private boolean createEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2]))
                return false;
            // Example: a multisample value of 4 with no matching config is retried with 0 before
            // giving up.
            config = chooseConfig(configSpec[6]);
            if (config == null && configSpec[6] > 0)
                config = chooseConfig(0);
            if (config == null)
                return false;
            // Null attributes give the EGL default context for version 1.
            int[] ctxAttribs = clientVersion >= 2
                    ? new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE} : null;
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttribs);
            if (context == null || context == EGL10.EGL_NO_CONTEXT)
                return false;
            // Binds EGL to the holder's Surface, which exists since useEgl was true.
            surface = egl.eglCreateWindowSurface(display, config, getHolder(), null);
            if (surface == null || surface == EGL10.EGL_NO_SURFACE)
                return false;
            if (!egl.eglMakeCurrent(display, surface, surface, context))
                return false;
            gl = (GL10) context.getGL();
            return true;
        }

        private EGLConfig chooseConfig(int samples) {
            // Asks for at most one config; the first one EGL returns is used.
            int[] spec = {
                    EGL10.EGL_RED_SIZE, configSpec[0],
                    EGL10.EGL_GREEN_SIZE, configSpec[1],
                    EGL10.EGL_BLUE_SIZE, configSpec[2],
                    EGL10.EGL_ALPHA_SIZE, configSpec[3],
                    EGL10.EGL_DEPTH_SIZE, configSpec[4],
                    EGL10.EGL_STENCIL_SIZE, configSpec[5],
                    EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
                    EGL10.EGL_SAMPLES, samples,
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                    EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!egl.eglChooseConfig(display, spec, configs, 1, num) || num[0] < 1)
                return null;
            return configs[0];
        }

        private void releaseEgl() {
            // A null egl means nothing is held, so repeated calls are harmless.
            if (egl == null) return;
            if (display != null) {
                // The context is unbound from this thread before the surface and context are
                // destroyed.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (surface != null && surface != EGL10.EGL_NO_SURFACE)
                    egl.eglDestroySurface(display, surface);
                if (context != null && context != EGL10.EGL_NO_CONTEXT)
                    egl.eglDestroyContext(display, context);
                egl.eglTerminate(display);
            }
            // Clearing surface stops swaps, and clearing egl makes the next release a no-op.
            egl = null;
            display = null;
            config = null;
            context = null;
            surface = null;
            gl = null;
        }
    }
}
