package game;

/**
 * Callbacks a screen implements for entering, exiting, per-frame updating and rendering.
 */
public interface Listener {
    void onEnter();

    void showText(String text);

    void showHint(String hint);

    void setVisible(boolean visible);

    void onExit();

    void reset();

    void update();

    void render();

    void setLevel(int level);
}
