package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

public class LevelScratchTest {
    @Test
    public void scratch() throws Exception {
        Host.run(Probe.class.getName());
    }
    static void shot(String name) {
        try {
            Thread.sleep(400);
            javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(352, 416);
            GameScreen.instance.gameOver = true; GameScreen.instance.dirty = true;
            GameScreen.instance.paint(img.getGraphics());
            int w = 352, h = 416;
            int[] px = new int[w * h];
            img.getRGB(px, 0, w, 0, 0, w, h);
            BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            b.setRGB(0, 0, w, h, px, 0, w);
            ImageIO.write(b, "png", new File("/tmp/level/" + name + ".png"));
        } catch (Exception e) { throw new RuntimeException(e); }
    }
    static void key(GameScreen s, int action) {
        s.keyPressed(s.getKeyCode(action));
        try { Thread.sleep(250); } catch (InterruptedException e) {}
    }
    static void soft(GameScreen s, int code) {
        s.keyPressed(code);
        try { Thread.sleep(250); } catch (InterruptedException e) {}
    }
    static void p(GameScreen s, String what) {
        System.out.println("## " + what + ": top=" + s.peekValue() + " screen=" + s.currentScreen + " mode=" + s.activeWidget.getMode()
            + " left=" + (s.leftCommand == null ? null : new String((char[]) s.leftCommand))
            + " right=" + (s.rightCommand == null ? null : new String((char[]) s.rightCommand)) + " count=" + s.activeWidget.getCount());
    }
    public static class Probe implements Runnable {
        public void run() {
            GameScreen s = GameScreen.instance;
            Host.awaitTop(s, 5);
            p(s, "boot");
            shot("boot");
            s.hideNotify();
            p(s, "after hide");
            shot("pause");
            key(s, Canvas.FIRE);
            p(s, "after fire");
            s.pending(17);
            Host.awaitTop(s, 5);
            p(s, "after 17");
            s.hideNotify();
            p(s, "pause");
            shot("pause");
            key(s, Canvas.FIRE);
            p(s, "pause fire");
            s.initialize();
            s.finishFrame();
            s.pending(14);
            Host.awaitTop(s, 14);
            shot("map");
            s.pending(8);
            try { Thread.sleep(300); } catch (InterruptedException e) {}
            p(s, "fake8");
            s.requestMainMenu();
            p(s, "menu");
            key(s, Canvas.DOWN); key(s, Canvas.DOWN); p(s, "menu down2");
            key(s, Canvas.FIRE); p(s, "help menu"); shot("help");
            key(s, Canvas.FIRE); p(s, "how to play"); shot("howto");
            soft(s, -7); p(s, "back to help");
            key(s, Canvas.DOWN); p(s, "controls?"); key(s, Canvas.FIRE); p(s, "controls"); shot("controls");
            soft(s, -7); p(s, "back to help2");
            key(s, Canvas.DOWN); p(s, "help down");
            key(s, Canvas.FIRE); p(s, "back to menu");
            key(s, Canvas.DOWN); key(s, Canvas.FIRE); p(s, "sound toggled"); shot("sound");
            key(s, Canvas.DOWN); key(s, Canvas.DOWN); key(s, Canvas.FIRE); p(s, "quit page"); shot("quit");
            soft(s, -7); p(s, "quit no");
            key(s, Canvas.UP); key(s, Canvas.UP); key(s, Canvas.UP); key(s, Canvas.FIRE); p(s, "resume");
            s.requestMainMenu(); p(s, "menu again");
            key(s, Canvas.UP); key(s, Canvas.FIRE); p(s, "quit page2");
            soft(s, -6); p(s, "quit yes");
            try { Thread.sleep(1500); } catch (InterruptedException e) {}
            p(s, "after quit");
            s.initialize();
            s.finishFrame();
            s.pending(14);
            Host.awaitTop(s, 14);
            key(s, Canvas.FIRE);
            Host.awaitTop(s, 9);
            shot("loading");
            p(s, "loading");
            s.hideNotify();
            p(s, "loading+hide");
            shot("loading-menu");
            try { s.renderScreen(new TileMap(javax.microedition.lcdui.Image.createImage(352, 416).getGraphics())); } catch (Throwable t) { System.out.println("## render: " + t); StackTraceElement[] st = t.getStackTrace(); for (int i = 0; i < 6 && i < st.length; i++) System.out.println("##   " + st[i]); }
            key(s, Canvas.DOWN);
            p(s, "loading-menu down");
        }
    }
}
