/*
 * Starts the game by giving a new GameScreen to BaseMidlet, which shows it and forwards lifecycle
 * calls to it.
 */
package com.ixtatec.slingoquest;

import unnamed.BaseMidlet;
import unnamed.GameScreen;

public class SlingoQuest extends BaseMidlet {

    public void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);
    }

    public SlingoQuest() {
        super(new GameScreen());
    }
}
