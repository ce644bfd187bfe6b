package app.lib.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
 * Stand-in for app.lib.net.Settings, the game centre's network loader, whose library and server
 * cannot be had here. It does the work on the phone: an upload (request 2) keeps the score in
 * the RecordStore "rank", and the ranking (request 3) answers the kept scores, best first, as
 * "score|nickname" rows joined by "|#|". There is no account (getUserInfo is null), no challenge
 * zone and no loader screen; messages (1, 6) say there is no game centre and coin payments (4)
 * are refused.
 */
public class Settings {

    private static final String NO_SERVER = "本机版本没有游戏中心";

    public final Client client = new Client();
    private final Assets callback;
    private boolean fetching;

    public Settings(MIDlet midlet, Display display, Displayable next, int leftKey, int rightKey,
            int width, int height, Assets callback, int gameId, int channelId, String prompt) {
        this.callback = callback;
    }

    /** The reply comes with the next poll. */
    public void fetchRanking() {
        fetching = true;
    }

    public void poll() {
        if (fetching) {
            fetching = false;
            callback.onResponse(3, false, ranking());
        }
    }

    public void uploadScore(int score, String nickname) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(score);
            out.writeUTF(nickname.length() > 0 ? nickname : "本机");
            RecordStore rs = RecordStore.openRecordStore("rank", true);
            rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            rs.closeRecordStore();
            callback.onResponse(2, true, "积分上传成功：" + score);
        } catch (Exception e) {
            callback.onResponse(2, false, "积分上传失败！");
        }
    }

    /** There is no challenge zone on the phone. */
    public void openChallengeZone() {
    }

    /** There is no loader screen to close. */
    public void dismiss() {
    }

    /** The kept scores, best first, as "score|nickname" rows joined by "|#|"; null if unreadable. */
    private static String ranking() {
        try {
            RecordStore rs = RecordStore.openRecordStore("rank", true);
            RecordEnumeration e = rs.enumerateRecords(null, new RecordComparator() {
                public int compare(byte[] a, byte[] b) {
                    int sa = score(a), sb = score(b);
                    return sa > sb ? PRECEDES : sa < sb ? FOLLOWS : EQUIVALENT;
                }
            }, false);
            StringBuffer rows = new StringBuffer();
            while (e.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
                rows.append(rows.length() > 0 ? "|#|" : "").append(in.readInt()).append('|').append(in.readUTF());
            }
            e.destroy();
            rs.closeRecordStore();
            return rows.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static int score(byte[] r) {
        return (r[0] << 24) | ((r[1] & 255) << 16) | ((r[2] & 255) << 8) | (r[3] & 255);
    }

    /** The account side of the game centre, which the phone does not have. */
    public final class Client {

        /** No account is signed in. */
        public UserInfo getUserInfo() {
            return null;
        }

        /** 1 and 6 (messages) and 4 (coin payment, refused) answer that there is no game centre;
         *  1002 (account refresh before an upload) has nothing to refresh and no reply. */
        public void requestData(int id) {
            if (id == 1 || id == 4 || id == 6) {
                callback.onResponse(id, true, NO_SERVER);
            }
        }
    }

    public static final class UserInfo {
        public int status;
    }
}
