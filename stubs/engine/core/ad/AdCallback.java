package engine.core.ad;

/*
 * Stand-in for engine.core.ad.AdCallback of the operator's SMS billing library, which cannot be
 * had here. GameCanvas implements it; AdPluginImpl answers through it.
 */
public interface AdCallback {

    /** -1: payment cancelled or failed; 1: paid. */
    void onCommand(int result);

    /** Paid. */
    void onSuccess();
}
