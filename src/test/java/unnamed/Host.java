package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM as MicroEmulator starts it (headless, with the 352x416 device
 * and the JAD's properties), and runs test probes inside the MIDlet's own class loader, so they see
 * the same GameScreen and load resources the way the host serves them.
 */
final class Host {

    /**
     * One game per JVM. Once started, the MIDlet serves every later test in it.
     */
    private static MIDlet midlet;

    private static String started;

    static void run(String probe) throws Exception {
        run(probe, "slingoquest.jad");
    }

    /** As run(probe), with the game started on the given JAD (the first class to run in a JVM picks it). */
    static synchronized void run(String probe, String jad) throws Exception {
        if (midlet == null) {
            // host.classes lets a test put its own resources first on the class path. It is read
            // only here, on the first start.
            String classes = System.getProperty("host.classes", "target/classes" + java.io.File.pathSeparator + "target/test-classes");
            Headless.main(new String[] {"--device", "sq/device.xml", "--appclasspath", classes,
                    "--propertiesjad", jad, "com.ixtatec.slingoquest.SlingoQuest"});
            midlet = MIDletBridge.getCurrentMIDlet();
            started = jad;
        }
        // A later test that asks for another JAD fails here instead of running against the wrong
        // game.
        org.junit.Assert.assertEquals("the game in this JVM was started with", jad, started);
        ((Runnable) midlet.getClass().getClassLoader().loadClass(probe).newInstance()).run();
    }

    /** Waits up to ten seconds for the state stack's top to become state. */
    static void awaitTop(GameScreen screen, int state) {
        // At most 200 × 50 ms, ten seconds.
        for (int i = 0; i < 200 && screen.peekValue() != state; i++) {
            sleep(50);
        }
        org.junit.Assert.assertEquals(state, screen.peekValue());
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The checked exception is rethrown unchecked, so callers inside Runnable.run need no
            // throws clause.
            throw new RuntimeException(e.toString());
        }
    }
}
