package game;
import javax.microedition.lcdui.Image;
import engine.core.util.DataReader;
import engine.core.util.Engine;
import logic.MapSprite;
import logic.Table;

public final class GameScreen {
   public static boolean busy;
   public static boolean soundOn;
   public static int baseScore = 500;
   public static int goldCoinsAlt = 500;
   public static int maxScroll = 100;
   public static boolean flashing;
   public static boolean active4 = true;
   public static int selectedIndex;
   public static int lastIndex;
   public static int isSmallScreen;
   public static int timer;
   public static int counter = 0;
   public boolean dirty2;
   public static int hideTitle;
   public static MapSprite[] frameSprites;
   public static int[] pathIds;
   public static int[] lengths;
   static int[] pieceKinds;
   public static int[] positions;
   public static int[] hitCounts;
   public static int[] attackValues;
   public static MapSprite activePlayer;
   public static int cursor = 0;
   public static byte difficulty = 3;
   private static int[] timerValues = new int[]{20, 80, 60, 50, 30, 30, 70, 100, 100, 100, 100, 300, 300, 300, 500, 500, 500, 500};
   public static boolean useCard;
   public static boolean active2;
   public static boolean allUnlocked;
   public static byte[] actionType;
   public static int[] cooldowns = new int[18];
   public static boolean autoHide = true;
   public static byte dataIndex = -1;
   private static int flagBits;
   public static boolean bonusActive = true;
   private static long[] bitmaskTemp = new long[4];
   private static byte[] bonusFlags = new byte[14];
   private static int[] cooldowns2;
   public static boolean[] busyFlags;
   public static String[] iconNames;
   private int idleCounter;
   private int idleLimit = 100;
   private int lastChoice = -1;
   private static int[] baseX = new int[]{187, 400, 517, 73, 573, 136, 235, 633, 13, 458};
   public static final int[] cardWidths = new int[]{10, 9, 13, 11, 11, 9, 10, 12, 11, 12};
   private static int[] baseY = new int[]{197, 409, 530, 111, 584, 145, 245, 645, 24, 470};
   public static final int[] cardHeights = new int[]{8, 8, 9, 9, 8, 8, 9, 13, 12, 8};
   private static int[] baseW = new int[]{205, 417, 539, 120, 604, 153, 254, 658, 36, 478};
   public static final int[] cardRows = new int[]{6, 9, 8, 6, 7, 7, 8, 10, 8, 8};
   private static int[] baseH = new int[]{211, 426, 547, 126, 592, 160, 262, 668, 44, 486};
   public static final int[] cardCols = new int[]{10, 11, 11, 10, 12, 11, 10, 9, 13, 12};
   private static int[] baseS = new int[]{221, 437, 558, 84, 611, 171, 272, 677, 57, 498};
   public static final int[] cardCosts = new int[]{7, 13, 7, 19, 14, 8, 20, 6, 6, 9};
   private static int[] baseT = new int[]{228, 450, 565, 103, 625, 179, 292, 683, 63, 507};
   public static final int[] cardLevels = new int[]{7, 8, 8, 8, 8, 8, 8, 7, 10, 10};
   static boolean[] enemyAlive;
   static boolean[] aiFlags;
   static int animFrame;
   static int animTimer;
   static int cursorMode;
   static boolean allSelected;
   private static boolean awaitingInput;
   private static boolean multiSelect;
   private static boolean bonusOne;
   private static boolean bonusTwo;
   private static boolean bonusThree;
   private static boolean extraOne;
   private static boolean extraTwo;
   public static boolean canClaim;
   public static int boardWidth;
   public static int boardHeight;
   public static int boardTop;
   static boolean hasPending;
   static int pendingSlot;
   public static int difficulty2;
   private int menuIndex;
   private static boolean dirty;
   public static byte menuKind;
   public static int claimMask;

   /**
    * pathIds selects the table and pieceKinds the column. Any path other than 0..5 reads baseH.
    */
   private static int tileKindOf(int slot) {
      switch(pathIds[slot]) {
      case 0:
         return baseX[pieceKinds[slot]];
      case 1:
         return baseY[pieceKinds[slot]];
      case 2:
         return baseH[pieceKinds[slot]];
      case 3:
         return baseW[pieceKinds[slot]];
      case 4:
         return baseS[pieceKinds[slot]];
      case 5:
         return baseT[pieceKinds[slot]];
      default:
         return baseH[pieceKinds[slot]];
      }
   }

   /**
    * Cycles positions[slot] through the table that goes with the same path in tileKindOf. For path
    * 0, kind 0 and position 23, this gives 23 % 10 = 3. Unknown paths return 0.
    */
   private static int tileRemainder(int slot) {
      switch(pathIds[slot]) {
      case 0:
         return positions[slot] % cardWidths[pieceKinds[slot]];
      case 1:
         return positions[slot] % cardHeights[pieceKinds[slot]];
      case 2:
         return positions[slot] % cardCols[pieceKinds[slot]];
      case 3:
         return positions[slot] % cardRows[pieceKinds[slot]];
      case 4:
         return positions[slot] % cardCosts[pieceKinds[slot]];
      case 5:
         return positions[slot] % cardLevels[pieceKinds[slot]];
      default:
         return 0;
      }
   }

   public static void initSlot(int slot, byte path) {
      hitCounts[slot] = 0;
      pathIds[slot] = path;
      positions[slot] = 0;
      if(path == 6) {
         attackValues[slot] = Engine.random(25, 60);
      }

   }

   public final void tickIdle() {
      if(Table.mode == 1 && MainCanvas.state == 32) {
         ++this.idleCounter;
         if(this.idleCounter == this.idleLimit) {
            if(Engine.random(0, 99) < 60) {
               int choice;
               // A repeat of the last choice moves on by one mod 3: last 2, rolled 2, gives 0.
               if((choice = Engine.random(0, 2)) == this.lastChoice) {
                  ++choice;
                  choice %= 3;
               }

               this.lastChoice = choice;
            }

            GameScreen screen = this;
            this.idleCounter = 0;
            // The wait to the next idle line is picked again each time, between 80 and 100 ticks.
            screen.idleLimit = Engine.random(80, 100);
            if(MainCanvas.twoPlayerMode) {
               initSlot(0, (byte)4);
               loadPage(0, 0);
               if(pieceKinds[0] == 0) {
                  return;
               }
            } else {
               int speaker;
               // A roll of 1 maps to seat 3, so seat 1 never speaks; loadPage ignores slot 1 as
               // well.
               initSlot((speaker = Engine.random(0, 2)) == 1?3:speaker, (byte)4);
               loadPage(speaker == 1?3:speaker, 0);
            }
         }
      } else if(this.idleCounter != 0) {
         this.idleCounter = 0;
      }

   }

   public static void tickBusy() {
      if(busyFlags != null) {
         if(busyFlags.length >= 1) {
            for(int index = 0; index < busyFlags.length; ++index) {
               if(index != 1) {
                  if(busyFlags[index]) {
                     ++cooldowns2[index];
                     // A busy flag clears on the 31st tick after being set. Slot 1 is never
                     // ticked.
                     if(cooldowns2[index] > 30) {
                        cooldowns2[index] = 0;
                        busyFlags[index] = false;
                     }
                  }
               }
            }
         }

      }
   }

   public static void clearBusy() {
      if(busyFlags != null) {
         if(busyFlags.length >= 1) {
            for(int index = 0; index < busyFlags.length; ++index) {
               busyFlags[index] = false;
            }
         }

      }
   }

   public static void loadPage(int slot, int page) {
      if(slot != 1) {
         try {
            DataReader reader = new DataReader(MainCanvas.resources.open(36 + pieceKinds[slot]));
            // Each page holds three variant lines starting at page * 3; page 2 picks one of
            // strings 6..8. If reading fails, neither the cooldown nor the busy flag is set.
            iconNames[slot] = reader.readString(page * 3 + Engine.random(0, 2));
            cooldowns2[slot] = 0;
            busyFlags[slot] = true;
            reader.close();
         } catch (Exception e) {
            // the line stays unchanged when the resource can't be read
         }
      }

   }

   public static void drawNothing(int first, int second, boolean flag) {
   }

   public static int textWidth(String text) {
      return Engine.font.stringWidth(text);
   }

   public static int levelBase(int value) {
      return activePlayer.meldCount * 3 + value;
   }

   public static byte levelHalf(int value) {
      // With two melds and value 1: 2 * 3 + 1 = 7, then 7 / 2 + 1 = 4.
      return (byte)(levelBase(value) / 2 + 1);
   }

   public static void setState(byte kind, boolean flag) {
      // emphasis is cleared before the switch, so only state 16 leaves it on. States 10, 12 and
      // any unknown kind change nothing else.
      Table.emphasized = false;
      menuKind = kind;
      switch(kind) {
      case 1:
         MainCanvas.imageSets[1].getImage(10);
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(13), MainCanvas.imageSets[1].getImage(13).getWidth() - 4, 1, 6);
         return;
      case 2:
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(14), MainCanvas.imageSets[1].getImage(14).getWidth() - 3, 1, 6);
         return;
      case 3:
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(15), MainCanvas.imageSets[1].getImage(15).getWidth() - 1, 1, 6);
         return;
      case 4:
         MainCanvas.imageSets[1].getImage(9);
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(12), MainCanvas.imageSets[1].getImage(12).getWidth(), 1, 6);
         return;
      case 5:
         Table.flipped = true;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(15), MainCanvas.imageSets[1].getImage(15).getWidth() - 2, 2, 6);
         return;
      case 6:
         Table.flipped = true;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(14), MainCanvas.imageSets[1].getImage(14).getWidth() - 3, 3, 6);
         return;
      case 7:
         Table.flipped = true;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(13), MainCanvas.imageSets[1].getImage(13).getWidth() - 4, 4, 6);
         return;
      case 8:
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(28));
         Table.setPose(MainCanvas.imageSets[1].getImage(11), MainCanvas.imageSets[1].getImage(11).getWidth(), 7, 4);
         return;
      case 9:
         MainCanvas.imageSets[1].getImage(10);
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(29));
         Table.setPose(MainCanvas.imageSets[1].getImage(17), MainCanvas.imageSets[1].getImage(17).getWidth() - 7, 1, 1);
         return;
      case 10:
      case 12:
      default:
         return;
      case 11:
         MainCanvas.imageSets[1].getImage(8);
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(26));
         Table.setPose(MainCanvas.imageSets[1].getImage(16), MainCanvas.imageSets[1].getImage(16).getWidth() - 3, 4, 2);
         return;
      case 13:
         Table.flipped = true;
         Table.setFrame(MainCanvas.imageSets[1].getImage(30));
         Table.setPose(MainCanvas.imageSets[1].getImage(17), MainCanvas.imageSets[1].getImage(17).getWidth() - 6, 4, 1);
         return;
      case 14:
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(25));
         Table.setPose(MainCanvas.imageSets[1].getImage(18), MainCanvas.imageSets[1].getImage(18).getWidth() - 1, 1, 1);
         return;
      case 15:
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(12), MainCanvas.imageSets[1].getImage(12).getWidth() - 1, 1, 2);
         return;
      case 16:
         MainCanvas.imageSets[1].getImage(9);
         Table.emphasized = true;
         Table.flipped = false;
         Table.setFrame(MainCanvas.imageSets[1].getImage(27));
         Table.setPose(MainCanvas.imageSets[1].getImage(12), MainCanvas.imageSets[1].getImage(12).getWidth(), 0, 3);
      }
   }

   public static void selectSlotsA(int offset) {
      claimMask = 0;
      int lastTile = 0;

      for(int step = 0; step < 3; ++step) {
         for(int slot = 0; slot <= Table.handSize; ++slot) {
            // The suit stays that of boardTop, and the rank runs offset..offset+2. With boardTop
            // 0x23 and offset 1, it looks for 0x21, 0x22 and 0x23. The board tile itself and any
            // tile just matched are skipped, and only the first matching slot per step is taken.
            if(Table.handTiles[slot] == (boardTop & 240) + offset + step && Table.handTiles[slot] != boardTop && Table.handTiles[slot] != lastTile) {
               lastTile = (boardTop & 240) + offset + step;
               claimMask |= 1 << slot;
               break;
            }
         }
      }

   }

   private static void selectSlotsB(boolean pairOnly) {
      claimMask = 0;
      byte previous = 0;
      int run = 0;

      for(int slot = 0; slot <= Table.handSize; ++slot) {
         byte last;
         // When a board tile exists, or only a pair is wanted, this marks the hand slots equal to
         // boardTop. pairOnly stops after the second match.
         if(pairOnly || boardTop != -1) {
            if(Table.handTiles[slot] == boardTop) {
               claimMask |= 1 << slot;
               ++run;
               if(run == 2 && pairOnly) {
                  break;
               }
            }
         } else if(slot != Table.handSize) {
            last = previous;
            previous = Table.handTiles[slot];
            if(last == previous) {
               ++run;
               // run counts equal neighbouring slots, so run 3 means slots slot-3..slot hold four
               // copies, and 15 << (slot - 3) marks all four.
               if(run == 3) {
                  claimMask |= 15 << slot - 3;
               }
            } else {
               // Three copies ended at slot-1; when they match the drawn tile, they are marked
               // together with the drawn slot at index handSize.
               if(run == 2 && last == Table.drawnTile) {
                  claimMask |= 7 << slot - 3;
                  claimMask |= 1 << Table.handSize;
               }

               run = 0;
            }
         }
      }

      if(!pairOnly && boardTop == -1) {
         for(int slot = 0; slot <= Table.handSize; ++slot) {
            for(int meld = 1; meld <= activePlayer.meldCount; ++meld) {
               // Melds typed 512 or 2560 in bits 8..11 take a matching hand tile, which is found
               // by joining the meld's suit and rank nibbles.
               switch(activePlayer.melds[meld] & 3840) {
               case 512:
               case 2560:
                  int suit = activePlayer.melds[meld] & 240;
                  int rank = activePlayer.melds[meld] & 15;
                  if(slot == Table.handSize && Table.drawnTile > 0) {
                     if((suit | rank) == Table.handTiles[slot]) {
                        claimMask |= 1 << slot;
                     }
                  } else if((suit | rank) == Table.handTiles[slot]) {
                     claimMask |= 1 << slot;
                  }
               }
            }
         }
      }

   }

   public static void selectSlotsC(int tile) {
      claimMask = 0;

      for(int slot = 0; slot <= Table.handSize; ++slot) {
         if(slot == Table.handSize) {
            if(Table.drawnTile > 0 && Table.drawnTile == tile) {
               claimMask |= 1 << slot;
            }
         } else if(Table.handTiles[slot] == tile) {
            claimMask |= 1 << slot;
         }
      }

   }

   public static void selectByMode(int mode) {
      switch(mode) {
      case 0:
         claimMask = 0;
         int lastTile = 0;

         // boardHeight is a bit set of starting offsets 0..7 to try. lastTile is shared across
         // offsets, so one tile is never selected twice in a row.
         for(int offset = 0; offset < 8; ++offset) {
            if((boardHeight & 1 << offset) != 0) {
               for(int step = 0; step < 3; ++step) {
                  for(int slot = 0; slot <= Table.handSize; ++slot) {
                     if(Table.handTiles[slot] == (boardTop & 240) + offset + step && Table.handTiles[slot] != boardTop && Table.handTiles[slot] != lastTile) {
                        lastTile = (boardTop & 240) + offset + step;
                        claimMask |= 1 << slot;
                        break;
                     }
                  }
               }
            }
         }

         return;
      case 1:
         selectSlotsB(true);
         return;
      case 2:
         selectSlotsB(false);
         return;
      case 3:
         bonusActive = true;
         multiSelect = false;
         if(!bonusActive) {
            return;
         }

         // With one hand tile plus a drawn tile, the drawn tile sits at index handSize = 1, so
         // mask 3 selects both slots.
         if(Table.drawnTile > 0 && Table.handSize == 1) {
            multiSelect = true;
            claimMask = 3;
            return;
         }

         bonusActive = false;
         claimMask = 0;
         byte previous = 0;
         int found = 0;

         for(int slot = 0; slot <= Table.handSize; ++slot) {
            // A tile equal to the one in the previous slot is not tested again; only a change of
            // tile starts a new trial.
            if(previous != Table.handTiles[slot]) {
               previous = Table.handTiles[slot];

               // Both copies are refreshed for every candidate, so each trial discard starts from
               // the unchanged hand, not from the previous trial.
               for(int index = 0; index < bitmaskTemp.length; ++index) {
                  bitmaskTemp[index] = activePlayer.handMasks[index];
               }

               for(int index = 0; index < Table.handTiles.length; ++index) {
                  bonusFlags[index] = Table.handTiles[index];
               }

               // try the hand without this tile, with the drawn tile added instead
               if(slot < Table.handSize) {
                  bitmaskTemp[bonusFlags[slot] >> 4] = Table.removeTile(bitmaskTemp[bonusFlags[slot] >> 4], bonusFlags[slot]);
                  if(Table.drawnTile > 0) {
                     bitmaskTemp[Table.currentSuit] = Table.addTile(bitmaskTemp[Table.currentSuit], Table.drawnTile);
                  }

                  int count = 0;

                  for(int suit = 0; suit < 4; ++suit) {
                     long bits = bitmaskTemp[suit];
                     int bit = 0;
                     while(bits > 0L) {
                        if((bits & 1L) == 1L) {
                           // Rebuilds the flat tile list from the trial masks, using the same
                           // encoding as findSlotByRank: bit 13 of suit 2 gives (13 >> 2) | (2 <<
                           // 4) = 0x23.
                           bonusFlags[count] = (byte)(bit >> 2 | suit << 4);
                           ++count;
                        }

                        bits >>= 1;
                        ++bit;
                     }
                  }
               }

               // Every slot whose removal still leaves a winning hand gets its bit set. Finding
               // more than one turns on multiSelect.
               if(Table.isWinningHand(bitmaskTemp, activePlayer.meldCount == 0)) {
                  claimMask |= 1 << slot;
                  ++found;
                  if(found > 1) {
                     multiSelect = true;
                  }
               }
            }
         }

         return;
      case 4:
      case 5:
         claimMask = 0;
      default:
      }
   }

   private static void drawDigits(Image image, int value, int x, int y, int digitWidth, int extra, boolean flag) {
      // Negative values draw as 0. Each digit is cut from a strip at digit * digitWidth, so 305
      // with width 8 reads from x = 24, 0 and 40.
      if(value < 0) {
         value = 0;
      }

      String digits;
      int length = (digits = "" + value).length();

      int drawX = x;

      for(int index = 0; index < length; ++index) {
         int digit = Integer.parseInt(new StringBuffer().append(digits.charAt(index)).append("").toString());
         Engine.drawRegion(image, drawX, y, digit * digitWidth, 0, digitWidth, image.getHeight());
         drawX += digitWidth;
      }

   }

   public static void setFlag(byte flag) {
      // flag must be 0..31 to land in the int.
      flagBits |= 1 << flag;
   }

   private static boolean hasFlag(byte flag) {
      return (flagBits >> flag & 1) > 0?true:false;
   }

   public static boolean isFlagSet(byte flag) {
      // A flag counts only while autoHide is on and dataIndex names that same flag. With dataIndex
      // at -1, no flag counts.
      return autoHide && dataIndex == flag && hasFlag(flag);
   }

   /**
    * Returns 1 when everything is unlocked, -1 when the item can't apply now, 5 or 4 when its
    * category is locked, and 3 when baseScore is below the cost. Otherwise it returns 0.
    */
   public static int canUse(byte id) {
      if(allUnlocked) {
         return 1;
      } else {
         switch(categoryOf(id)) {
         case 10:
            if(active2 && !extraOne) {
               if(id == 1) {
                  int limit = MainCanvas.twoPlayerMode?2:4;
                  boolean allDone = true;

                  for(int player = 0; player < limit; ++player) {
                     // Item 1 is refused once every opponent seat in play, which excludes seat 1,
                     // has won.
                     if(player != 1 && !frameSprites[player].hasWon) {
                        allDone = false;
                        break;
                     }
                  }

                  if(allDone) {
                     return -1;
                  }
               }

               // Item 7 needs at least three tiles still undrawn. The wall is 72 tiles in
               // two-player mode and Table.tileLimit otherwise.
               if(id == 7 && ((MainCanvas.twoPlayerMode?72:Table.tileLimit) - Table.tilesDrawn < 3?0:1) == 0) {
                  return -1;
               }
               break;
            } else {
               return 5;
            }
         case 20:
            if(!useCard || extraTwo) {
               return 4;
            }
         default:
         }

         return cooldowns[id] <= 0?(baseScore >= costOf(id)?0:3):0;
      }
   }

   /**
    * Costs come from timerValues by id. Flag 7 halves category 10 and flag 8 halves category 20,
    * so item 11 drops from 300 to 150. Ids outside 0..17 cost -1.
    */
   public static int costOf(byte id) {
      switch(categoryOf(id)) {
      case 10:
         return timerValues[id] / (isFlagSet((byte)7)?2:1);
      case 20:
         return timerValues[id] / (isFlagSet((byte)8)?2:1);
      default:
         return -1;
      }
   }

   public static byte categoryOf(byte id) {
      return (byte)(id >= 8 && id <= 17?20:(id >= 0 && id <= 7?10:-1));
   }

   private static boolean isTargetable(int player) {
      if(frameSprites[player] == null) {
         return false;
      } else if(player != 1 && isFlagSet((byte)2)) {
         return true;
      } else {
         // During states 43 and 38, and state 40 entered from 43, every seat is targetable.
         // Otherwise only seats with actionType 0 are.
         if(MainCanvas.state == 40 && MainCanvas.previousState == 43 || MainCanvas.state == 43 || MainCanvas.state == 38) {
            return true;
         }

         return actionType[player] == 0;
      }
   }

   /**
    * Takes card cardIndex from player dir's concealed hand and gives back hand slot slotRank, or
    * the drawn tile when slotRank equals handSize. cardIndex must stay below the concealed count:
    * with two melds it is 13 - 6 = 7.
    */
   public final boolean tryMove(int slotRank, int dir, int cardIndex) {
      if(frameSprites[dir].hasWon) {
         return false;
      } else if(slotRank >= Table.handSize + (Table.drawnTile > 0?1:0)) {
         return false;
      } else if(cardIndex >= 13 - frameSprites[dir].meldCount * 3) {
         return false;
      } else {
         GameScreen screen = this;
         byte taken = findSlotByRank(dir, cardIndex);
         byte given = cursor == Table.handSize?Table.drawnTile:Table.handTiles[slotRank];
         if(slotRank == Table.handSize && Table.drawnTile > 0) {
            screen.swapPieces(dir, cardIndex, Table.drawnTile);
            Table.drawnTile = taken;
         } else {
            screen.swapPieces(dir, cardIndex, Table.handTiles[slotRank]);
            Table.handTiles[slotRank] = taken;
         }

         // Hand masks change only for a hand slot; a drawn-tile swap only replaces drawnTile.
         // currentSuit is set from the new tile first, so the add below goes into the taken tile's
         // suit.
         if(slotRank != Table.handSize || Table.drawnTile <= 0) {
            Table.currentSuit = Table.handTiles[slotRank] >> 4;
            Table.currentRank = Table.handTiles[slotRank] & 15;
            activePlayer.handMasks[given >> 4] = Table.removeTile(activePlayer.handMasks[given >> 4], given);
            activePlayer.handMasks[Table.currentSuit] = Table.addTile(activePlayer.handMasks[Table.currentSuit], taken);
            Table.rebuildHand(activePlayer.handMasks);
         }

         // Afterwards the current suit and rank always describe the drawn tile again.
         Table.currentSuit = Table.drawnTile >> 4;
         Table.currentRank = Table.drawnTile & 15;
         refreshSelection();
         return true;
      }
   }

   private void swapPieces(int player, int rank, int added) {
      // The outgoing tile is looked up before the new one is added, so rank counts positions in
      // the hand as it was.
      byte removed = findSlotByRank(player, rank);
      frameSprites[player].handMasks[removed >> 4] = Table.removeTile(frameSprites[player].handMasks[removed >> 4], removed);
      frameSprites[player].handMasks[added >> 4] = Table.addTile(frameSprites[player].handMasks[added >> 4], added);
   }

   public static void refreshSelection() {
      canClaim = true;
      dirty = true;
      Table.evaluate(activePlayer.handMasks, Table.drawnTile > 0?Table.drawnTile:0, 31);
      // tryScore is called exactly once on every path; its result only chooses the next state.
      // With a pending discard the player may act on, the next state is 34 whatever it returns.
      if(Table.pendingDiscard == 0 || !allowAction(1, 4)) {
         if(shouldAutoPlay()) {
            tryScore();
            MainCanvas.setState(34);
         } else if(tryScore()) {
            MainCanvas.setState(34);
         } else {
            MainCanvas.setState(32);
         }
      } else {
         awaitingInput = false;
         boardWidth = 8;
         boardTop = Table.drawnTile;
         if(shouldAutoPlay()) {
            tryScore();
            MainCanvas.setState(34);
         } else if(tryScore()) {
            MainCanvas.setState(34);
         } else {
            MainCanvas.setState(34);
         }
      }

   }

   // Returns the tile (suit << 4 | rank) at the given position in the player's hand masks.
   private static byte findSlotByRank(int player, int rank) {
      int position = 0;

      for(int suit = 0; suit < 4; ++suit) {
         for(int bit = 0; bit < 64; ++bit) {
            if((frameSprites[player].handMasks[suit] >> bit & 1L) == 1L) {
               if(position == rank) {
                  // Each rank takes four bits of a suit mask, one per copy, so bit / 4 is the rank
                  // and the position counts every copy separately. A position past the last tile
                  // falls through and returns 0.
                  return (byte)(suit << 4 | bit / 4);
               }

               ++position;
            }
         }
      }

      return 0;
   }

   public static boolean chance(int percent) {
      return Engine.random(0, 99) < percent?true:false;
   }

   private static boolean allowAction(int player, int action) {
      // Seats other than 1 are refused when a roll of Engine.random(0, 3) exceeds difficulty, so
      // the default of 3 never refuses and lower values refuse more often.
      if(player != 1 && Engine.random(0, 3) > difficulty) {
         return false;
      } else {
         switch(action) {
         case 0:
            if(bonusTwo && player == 1) {
               return false;
            }

            if(actionType[player] == 4) {
               return false;
            }
            break;
         case 1:
            if(bonusThree && player == 1) {
               return false;
            }

            if(actionType[player] == 5) {
               return false;
            }
            break;
         case 2:
            if(bonusOne && player == 1) {
               return false;
            }

            if(player != 1 && isFlagSet((byte)0)) {
               return false;
            }
            break;
         case 3:
         default:
            break;
         case 4:
         case 7:
            if(actionType[player] == 6) {
               return false;
            }
         }

         return true;
      }
   }

   public final void resetCursor() {
      cacheImage(0, 0, 60);
      cacheImage(1, 16777215, 60);
      this.menuIndex = 0;
   }

   private static void drawBar(int index, int y, int extra) {
      MainCanvas.imageSets[0].getImage(14);
      Engine.graphics.setClip(17, y, 206, MainCanvas.imageSets[0].currentImage.getHeight());

      // One extra tile covers the remainder of the 206-pixel width: tiles 20 wide give 11 tiles,
      // 220 pixels, clipped to 206.
      for(int tile = 0; tile < 206 / MainCanvas.imageSets[0].currentImage.getWidth() + 1; ++tile) {
         Engine.drawImage(MainCanvas.imageSets[0].currentImage, 17 + MainCanvas.imageSets[0].currentImage.getWidth() * tile, y, 20);
      }

      // Restores the full 240 x 320 clip for later drawing.
      Engine.graphics.setClip(0, 0, 240, 320);
   }

   public static void finishScroll() {
      difficulty2 = 0;
      Engine.queueEvent(0, 20, 0);
      // goldCoinsAlt is raised to at least 50, and the raise is queued as its own event.
      if(goldCoinsAlt < 50) {
         goldCoinsAlt = 50;
         Engine.queueEvent(50, 212, 0);
      }

      Engine.flush();
   }

}
