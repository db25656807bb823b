package de.talmelin.apps;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop of MainGamePanel. While running, each pass locks the holder's canvas, lets the panel
 * update and draw, and posts the canvas. A pass that gets no canvas draws nothing.
 */
public class MainThread extends Thread {

	private final SurfaceHolder surfaceHolder;
	private final MainGamePanel gamePanel;
	private volatile boolean running = false;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				try {
					synchronized (surfaceHolder) {
						gamePanel.update();
						gamePanel.render(canvas);
					}
				} finally {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
