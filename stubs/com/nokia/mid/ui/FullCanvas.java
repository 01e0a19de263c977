/*
 * Stand-in for the handset maker's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves.
 * A plain MIDP Canvas in full-screen mode, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
