package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import org.junit.Test;

/**
 * Wheel challenge in the trial: only the character house and the first arena can be chosen; the house picks seat 1's
 * character and answers an unaffordable skill; then an arena hand runs from the wheel to its result, which judges the
 * wheel's condition (after a failure, even in a hand that the player won, "retry" keeps the condition for the next
 * hand without a spin; the box comes only with a met condition).
 */
public class WheelTest {

    @Test
    public void characterHouseThenAnArenaHandFromTheWheelToItsResult() throws Exception {
        Steps.toMenu();
        Steps.menu(1);
        assertTrue("arena map", Emu.waitState(91, 3000));
        closeTip();
        assertEquals(1, GameScreen.currentNode);
        Emu.key(Emu.RIGHT);
        assertEquals("the locked arenas are passed over", 0, GameScreen.currentNode);
        Emu.key(Emu.FIRE);
        assertTrue("character house", Emu.waitState(95, 3000));
        closeTip();
        Emu.key(Emu.UP);                                // the player's seat
        Emu.key(Emu.RIGHT);                             // a new career has unlocked character 0 only
        assertEquals(0, GameScreen.seatCharacters[1]);
        assertTrue("its skill", ((String) field("infoText")).endsWith(GameCanvas.skillTexts.getString(1)));
        Emu.key('0');
        assertTrue("unlock the skill for 1000?", GameScreen.buyConfirm);
        Steps.answerYes();
        Emu.waitFrames(8, 3000);
        assertEquals("\u5143\u5b9d\u4e0d\u8db3", dialogLines()[0]);        // not enough ingots
        assertEquals(500, GameScreen.ingots);
        Steps.answerYes();
        assertTrue(Steps.pressUntilState(Emu.FIRE, 91));
        assertEquals("the skill set", 0, GameScreen.playerSkill);
        assertFalse("but not owned", GameScreen.isSkillActive((byte) 0));

        assertEquals(1, GameScreen.currentNode);
        Emu.key(Emu.FIRE);                              // the first arena, free in the trial
        assertTrue("wheel", Emu.waitState(82, 3000));
        closeTip();
        Emu.key(Emu.FIRE);                              // stop
        assertTrue("condition", Emu.waitState(83, 20000));
        assertEquals("spins counted", 1, GraphicsUtil.getInt(1505, 0));
        int a = GameCanvas.world.angleIndex;
        assertEquals(a == 0 ? 20 : -1, GameScreen.wheelRoundLimit);             // beginner arena: win within 20 rounds
        assertEquals(a == 1 ? 15 : -1, field("readyRoundLimit"));               // ready within 15 rounds
        assertEquals(a == 4 ? 62 : a == 5 ? 63 : a == 6 ? 56 : -1, field("requiredFan"));   // a fan in the win
        Steps.answerYes();
        assertTrue("pre-deal table", Emu.waitState(80, 3000));
        closeTip();
        Emu.key('0');
        Emu.waitFrames(8, 3000);
        assertTrue("the condition again", dialogLines().length > 0);
        Emu.key(Emu.DOWN);
        assertTrue("fan lookup", Emu.waitState(92, 3000));
        assertTrue(Steps.pressUntilState(Emu.RSK, 80));

        play();
        assertEquals("result", 43, GameCanvas.currentState);
        boolean met = BoardLogic.winnerSeat == 1 && (a < 4 || BoardLogic.fanCounts[(Integer) field("requiredFan")] > 0)
                && (a != 0 || GameScreen.roundNumber <= 20) && (a != 1 || GameScreen.readyRound <= 15);
        assertEquals(met ? "\u8F6C\u76D8\u6311\u6218\u6210\u529F" : "\u8F6C\u76D8\u6311\u6218\u5931\u8D25", dialogLines()[0]);
        Steps.answerYes();
        if (!met) {
            Emu.waitFrames(8, 3000);
            assertEquals("retry the condition?", 43, GameCanvas.currentState);
            Steps.answerYes();
        }
        for (int i = 0; i < 40 && GameCanvas.currentState != 82; i++) {
            Emu.key(GameCanvas.currentState == 115 ? Emu.RSK : GameCanvas.currentState == 44 ? Emu.LSK : Emu.FIRE);
        }
        assertTrue("next hand", Emu.waitState(82, 3000));
        Emu.waitFrames(3, 2000);
        assertEquals("a retry keeps the condition, a new one spins", !met, GameCanvas.currentState == 80);
        assertTrue(met || a == GameCanvas.world.angleIndex);
        assertEquals(met ? 2 : 1, GraphicsUtil.getInt(1505, 0));
    }

    /**
     * Plays as a player until the result: buys card 8 before the deal (100 ingots: a hand waiting on two tiles),
     * keeps that hand (discards the drawn tile), takes a win, passes other offers; a drawn game starts the next hand.
     */
    static void play() throws Exception {
        long end = System.currentTimeMillis() + 480000;
        while (GameCanvas.currentState != 43 && System.currentTimeMillis() < end) {
            int s = GameCanvas.currentState;
            if (Steps.tip() || s == 106) {
                Emu.key(Emu.FIRE);
            } else if (s == 80) {
                Emu.key(Emu.RSK);
                closeTip();
                Emu.key(Emu.FIRE);
                Steps.answerYes();
                Emu.waitState(33, 5000);
            } else if (s == 32 && BoardLogic.currentSeat == 1 && BoardLogic.drawnTile > 0) {
                Emu.key(Emu.FIRE);
            } else if (s == 34 && GameScreen.actionBarReady) {
                Emu.key((GameScreen.offeredClaims & 8) == 0 ? Emu.RSK : GameScreen.selectedAction == 4 ? Emu.FIRE : Emu.RIGHT);
            } else {
                Emu.waitFrames(1, 2000);
            }
        }
    }

    static void closeTip() throws Exception {
        Emu.waitFrames(8, 3000);
        for (int i = 0; i < 10 && Steps.tip(); i++) {
            Emu.key(Emu.FIRE);
        }
    }

    static String[] dialogLines() throws Exception {
        return (String[]) Steps.field(GameCanvas.class, "wrappedLines");
    }

    static Object field(String name) throws Exception {
        return Steps.field(GameScreen.class, name);
    }
}
