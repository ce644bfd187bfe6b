package app.lib.net;

/*
 * Stand-in for app.lib.net.Assets, the reply callback of the game centre's network library,
 * which cannot be had here. ScoreBoardScreen implements it; Settings answers through it.
 */
public interface Assets {

    /**
     * The reply to a request: 2 upload, 3 ranking, 1 and 6 messages, 4 coin payment. plain is
     * true when text is a message to show as it is.
     */
    void onResponse(int requestId, boolean plain, String text);
}
