package engine.core.ad;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for engine.core.ad.AdPluginImpl, the operator's SMS billing library, which cannot be
 * had here. It sends nothing and never reports a payment: every purchase is answered unpaid with
 * onCommand(-1), the path the game takes for a cancelled payment, so the offer closes the
 * game's own way and no screen waits for an answer.
 */
public class AdPluginImpl implements AdPlugin {

    private final AdCallback callback;

    public AdPluginImpl(AdCallback callback) {
        this.callback = callback;
    }

    /** Nothing to start: there is no operator service. */
    public void start(MIDlet midlet) {
    }

    /** Always ready, so each purchase goes straight to sendSms. */
    public int getStatus() {
        return 1;
    }

    /** One message per purchase. */
    public int getType() {
        return 1;
    }

    public void sendRequest(int kind, String a, String b) {
        callback.onCommand(-1);
    }

    public void sendSms(String number, String content) {
        callback.onCommand(-1);
    }
}
