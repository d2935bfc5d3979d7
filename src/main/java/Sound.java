import javax.microedition.media.Manager;

/** Plays tune id from /tune<id>.mid; the tunes are blank placeholders (an empty MIDI track). */
public final class Sound {

    private static javax.microedition.media.Player current;

    public static void play(int id, boolean loop) {
        stopAll();
        try {
            current = Manager.createPlayer(Sound.class.getResourceAsStream("/tune" + id + ".mid"), "audio/midi");
            current.setLoopCount(loop ? -1 : 1);
            current.start();
        } catch (Exception e) {
            // No sound device, or no player for MIDI: the game goes on silent.
            current = null;
        }
    }

    public static void stopAll() {
        if (current != null) {
            try {
                current.close();
            } catch (Exception e) {
            }
            current = null;
        }
    }
}
