/*
 * Reads the saved level and the five-entry high-score table from record 1 of the "game"
 * RecordStore when constructed, and writes them back in save(). The record is one byte of level
 * followed by five pairs of a level byte and an int score, 26 bytes in all. addHighScore keeps the
 * table in descending score order, dropping the last entry, and saves after each insert. The three
 * fonts are built here so every screen shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/** The saved level and the high-score table, kept in one RecordStore, and the game's fonts. */
public final class GameSession {

    public byte savedLevel = 1;
    final byte[] levels = new byte[5];
    final int[] scores = new int[5];

    public final GameFont largeFont = new GameFont(Font.SIZE_LARGE);
    public final GameFont mainFont = new GameFont(Font.SIZE_MEDIUM);
    public final GameFont smallFont = new GameFont(Font.SIZE_SMALL);

    public GameSession() {
        try {
            RecordStore store = RecordStore.openRecordStore("game", true);
            // A record that is too short throws inside the try. Values read before the failure
            // stay, and the rest keep their defaults.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                savedLevel = in.readByte();
                for (int i = 0; i < scores.length; i++) {
                    levels[i] = in.readByte();
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Nothing saved can be read: start with level 1 and an empty table.
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(savedLevel);
            for (int i = 0; i < scores.length; i++) {
                out.writeByte(levels[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("game", true);
            // The first save adds the record to an empty store. Later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The phone's store is full or gone: the game goes on unsaved.
        }
    }

    /** True when a score above 0 would enter the table. */
    public boolean isHighScore(byte level, int score) {
        // The level is not compared. A score equal to the last entry does not enter: with a last
        // entry of 300, a score of 300 gives false.
        return score > 0 && score > scores[scores.length - 1];
    }

    public void addHighScore(byte level, int score) {
        if (!isHighScore(level, score)) {
            return;
        }
        int i;
        // Shifts lower scores down until the slot is found. For {500,300,200,0,0} and 350 the loop
        // moves 0, 200 and 300 down and stops at i 1, giving {500,350,300,200,0}. A tie goes below
        // the equal entries.
        for (i = scores.length - 1; i > 0 && scores[i - 1] < score; i--) {
            scores[i] = scores[i - 1];
            levels[i] = levels[i - 1];
        }
        scores[i] = score;
        levels[i] = level;
        save();
    }
}
