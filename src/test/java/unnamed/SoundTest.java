package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The sound files are loaded as players and the theme starts with the main menu; an effect starts
 * its player with sound on, none with it off.
 */
public class SoundTest {

    @Test
    public void anEffectStartsAPlayerOnlyWithSoundOn() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            // Sounds stay null until the loading has run; if an earlier run already loaded them,
            // the boot question is not answered again.
            if (screen.sounds == null) {
                // Answering the boot's sound question queues the loading steps, sounds among them.
                Host.awaitTop(screen, 5);
                screen.handlePageCommand(null, 1, screen.getYesCommand());
                // After the loading, the first showing of the main menu plays the theme.
                for (int i = 0; i < 200 && (screen.sounds == null || screen.sounds[0] == null
                        || screen.sounds[0].getState() != Player.STARTED); i++) {
                    Host.sleep(50);
                }
                assertEquals(Player.STARTED, screen.sounds[0].getState());
            }
            // The array may exist before slot 12 is filled.
            for (int i = 0; i < 200 && screen.sounds[12] == null; i++) {
                Host.sleep(50);
            }
            boolean on = screen.soundOn;
            screen.setSoundOn(false);
            // Stops the menu theme, which would otherwise still be STARTED and fail the check
            // below.
            screen.stopSounds();
            // The reel effect, as TileMap.advanceSpin asks for it.
            screen.playSound(6, 0);
            for (int i = 0; i < screen.sounds.length; i++) {
                assertTrue("no player starts with sound off", screen.sounds[i].getState() != Player.STARTED);
            }
            screen.setSoundOn(true);
            screen.playSound(6, 0);
            assertEquals(Player.STARTED, screen.sounds[6].getState());
            screen.setSoundOn(on);
        }
    }
}
