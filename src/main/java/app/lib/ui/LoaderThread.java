package app.lib.ui;

import game.LoadingScreen;

/**
 * Runs one LoadingScreen load step on its own thread, then always ends it: finishLoad is what
 * sets loadDone, which LoadingScreen.advanceLoading waits for before the next step.
 */
public class LoaderThread implements Runnable {

    public void run() {
        try {
            LoadingScreen.runLoad();
        } finally {
            LoadingScreen.finishLoad();
        }
    }
}
