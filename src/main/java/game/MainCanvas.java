package game;

import engine.core.media.SpriteBank;

/** MainCanvas is another name of GameCanvas; these are the names it is called by. */
final class MainCanvas extends GameCanvas {

    static SpriteBank[] imageSets = resources;

    private MainCanvas() {
        super(null);
    }

    static void setState(int state) {
        requestState(state);
    }
}
