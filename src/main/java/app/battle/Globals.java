/*
 * Holds the shared TextRenderer that GameScreen's constructor loads from /font.
 */
package app.battle;

import game.core.text.TextRenderer;

public class Globals {

	public static TextRenderer textRenderer;
}
