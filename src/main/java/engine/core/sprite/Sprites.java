package engine.core.sprite;

import engine.core.media.SpriteBank;

/** The one shared bank of animation part images ("rp"), which Animator draws from. */
public class Sprites {
    public static SpriteBank cache;
}
