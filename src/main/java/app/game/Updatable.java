package app.game;

/**
 * An object held in one of GameCanvas.gameObjects' slots, updated once per game frame.
 */
interface Updatable {

	void update();

	/**
	 * Called with the slot index the object was stored in.
	 */
	void activate( int slot );
}
