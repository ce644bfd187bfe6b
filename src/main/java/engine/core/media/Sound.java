package engine.core.media;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A named clip: /snd/NAME.mid (MIDI) or else /snd/NAME.wav. A name with neither file throws
 * here, so the caller's catch drops the play call; no clip ships, so nothing plays.
 */
public class Sound {

    private static final String[] TYPES = {".mid", "audio/midi", ".wav", "audio/x-wav"};

    private String path;
    private String type;

    public Sound(String name) throws IOException {
        for (int i = 0; i < TYPES.length; i += 2) {
            InputStream in = Sound.class.getResourceAsStream("/snd/" + name + TYPES[i]);
            if (in != null) {
                in.close();
                path = "/snd/" + name + TYPES[i];
                type = TYPES[i + 1];
                return;
            }
        }
        throw new IOException("no clip " + name);
    }

    /** A new, unrealized player for this clip. */
    public Player createPlayer() throws IOException, MediaException {
        return Manager.createPlayer(Sound.class.getResourceAsStream(path), type);
    }
}
