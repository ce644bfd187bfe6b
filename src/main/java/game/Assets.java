package game;

import engine.core.media.SpriteBank;

/** Assets is another name of GameCanvas; these are the names it is called by. */
final class Assets extends GameCanvas {

    static SpriteBank[] sprites = resources;

    private Assets() {
        super(null);
    }

    /** Closes GameCanvas's message dialog behind the purchase dialog that has just closed. */
    static void hideDialog() {
        closeDialog();
    }
}
