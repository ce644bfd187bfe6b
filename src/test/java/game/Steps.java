package game;

import static org.junit.Assert.assertTrue;

/** Player steps shared by the tests of saving, billing and the ranking: keys only, read back from the game's fields. */
final class Steps {

    /** Starts the MIDlet and goes to the main menu, with the welcome message closed. */
    static void toMenu() throws Exception {
        Emu.start();
        assertTrue("sound question", Emu.waitState(7, 30000));
        Emu.key(Emu.FIRE);
        for (int i = 0; i < 40 && (GameCanvas.currentState != 2 || GameScreen.welcomeDialogOpen); i++) {
            Emu.key(GameCanvas.currentState == 2 ? Emu.FIRE : Emu.RSK);
        }
        assertTrue("main menu", Emu.waitState(2, 5000) && !GameScreen.welcomeDialogOpen);
    }

    /** Picks main-menu entry n (0 career, 1 wheel, 2 star battle, 5 ranking, 7 settings). */
    static void menu(int n) throws Exception {
        for (int i = 0; i < 10 && (Integer) field(GameCanvas.world, "selectedMenuEntry") != n; i++) {
            Emu.key(Emu.RIGHT);
        }
        Emu.key(Emu.FIRE);
    }

    /** Presses key (at most 30 times) until the game is in state; false if it never is. */
    static boolean pressUntilState(int key, int state) throws Exception {
        for (int i = 0; i < 30 && GameCanvas.currentState != state; i++) {
            Emu.key(key);
            Thread.sleep(100);
        }
        return Emu.waitState(state, 2000);
    }

    /** Waits until the game's message box is fully open, then answers it with FIRE (yes / close). */
    static void answerYes() throws Exception {
        for (int i = 0; i < 40 && !(GameCanvas.dialogState == 2 && (Integer) field(GameCanvas.class, "dialogTick") > 1); i++) {
            Emu.waitFrames(1, 1000);
        }
        Emu.key(Emu.FIRE);
    }

    /** A first-time tip is on screen (FIRE closes it). */
    static boolean tip() throws Exception {
        return (Boolean) field(GameScreen.class, "tipShowing");
    }

    /** A private field of the game, read as the screen would show it. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void setField(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
