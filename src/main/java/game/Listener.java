package game;

/**
 * What the score overlay asks of the game: clear the screen, draw the soft-key labels, show or
 * hide the game, go back to a state, or go to one.
 */
public interface Listener {
    void clearBackground();

    void drawLeftSoftKeyLabel(String text);

    void drawRightSoftKeyLabel(String text);

    void setVisible(boolean visible);

    void returnToSettlement();

    void returnToMainMenu();

    void returnToGameMenu();

    void render();

    void goToState(int state);
}
