package engine.core.ad;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for engine.core.ad.AdPlugin of the operator's SMS billing library, which cannot be
 * had here: the members the game calls.
 */
public interface AdPlugin {

    void start(MIDlet midlet);

    /** 0: sendRequest comes first; 1: ready for sendSms. */
    int getStatus();

    /** 0: a purchase takes two messages; else one. */
    int getType();

    void sendRequest(int kind, String a, String b);

    void sendSms(String number, String content);
}
