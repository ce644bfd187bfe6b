/*
 * Runs the start-up screens from paint, which switches on GameCanvas.currentState: a timed logo
 * sequence in paintLogo, a loading state 9, a diagonal block wipe in state 1 and a two-entry sound
 * menu in state 7, both of which end in state 0. onStateEnter and onStateLeave load and free the
 * "load" sprite bank around state 9. Loading is paced through static fields shared with a
 * background thread: advanceLoading starts a LoaderThread for each even progress value and waits
 * until finishLoad sets loadDone, while runLoad performs the step through the owner canvas. At
 * progress 70, state 7 is requested and logoState becomes -100, which stops runLoad.
 */
package game;

import app.lib.ui.GraphicsUtil;
import app.lib.ui.LoaderThread;
import engine.core.media.SpriteBank;
import board.BoardLogic;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen{
	
	
    private int frame;
    private int key;
    /**
     * In state 1 it rises by one per paint and shrinks the wipe; in state 9, 0 runs the recolour
     * stage and 1 the loading stage, which onStateEnter selects directly.
     */
    private int phase;

    private int[] colorsA;
    private int[] colorsB;
    /**
     * Recolour table, one entry per three frames: bit i (0 to 3) enables pass i, bit i+4 picks
     * image slot 0 or 1, and bits 12+2i and 13+2i choose which 4-bit field of key supplies the
     * shade.
     */
    private int[] colorsC;
    public static int logoState;
    
    public LoadingScreen(GameCanvas canvas) {
        frame = 0;
        phase = 0;
        colorsA = (new int[] {
            5898289, 2293861, 1835040, 4259920
        });
        colorsB = (new int[] {
            5374004, 2424927, 2293796, 4259913
        });
        colorsC = (new int[] {
            360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575
        });
    	key = 0x3210;
    	// Static because runLoad is static and calls owner.runLoadStep, so a LoadingScreen must be
    	// built before any load runs.
    	owner = canvas;
    }

    
    public final void onStateEnter(){
        switch(GameCanvas.currentState)
        {
        
        case 9:
            frame = 0;
            phase = 1;
            try
            {
            	
                loadingImages = new SpriteBank("load", 1, 1);
                loadingImages.close();
            }
            catch(Exception exception) { }
            // Two idle paints follow entry. progress -1 is odd, so while loadDone is true the
            // first even tick starts no thread and only raises progress to 0; the next even tick
            // starts step 0.
            frame = -2;
        	progress=-1;      
        	break;    
        }
    }

    public final void paint() {
    	
        Graphics screen=GraphicsUtil.graphics;
        switch(GameCanvas.currentState) {

        case 1:
            {
                // block wipe: shrinking rectangles until the screen is clear
                GraphicsUtil.clearScreen(0xffffff);
                GraphicsUtil.graphics.setColor(0);
                boolean done = true;
                // A 9 by 11 grid of 30×32 cells (270×352, past the 240×320 screen) each draws a
                // centred black rectangle that shrinks as phase rises, and cells with a smaller
                // col+row shrink first, so the wipe runs diagonally from the top-left. Example:
                // col 2, row 3, phase 20 gives w 18 and h 20, drawn at x 66, y 102.
                for(int col = 0; col < 9; col++){
                    for(int row = 0; row < 11; row++){
                        int w = col + row + 30 - phase + 3;
                        int h = col + row + 32 - phase + 3;
                        if(w >= 0 && h >= 0){
                            if(w > 30){
                                w = 30;
                            }
                            if(h > 32){
                                h = 32;
                            }
                            GraphicsUtil.graphics.fillRect(col * 30 + (30 - w >> 1), (row << 5) + (32 - h >> 1), w, h);
                            done = false;
                        }
                    }
                }
                phase++;
                // The last cell (col 8, row 10) has w = 51 - phase and h is always w + 2, so done
                // first holds on a paint with phase at 52 or more.
                if(done){
                    GameCanvas.requestState(0);
                }
                break;
            }

        case 7:
            {
                GameScreen.drawScrollingBanner();
                GameScreen.drawDialog(-1, 15, 60, 210, 140, false, null, null);
                GameScreen.drawHighlight(28, 97 + 45 * menuIndex, 184, 26);
                for(int i = 0; i < 2; i++){
                    screen.drawImage(GameCanvas.resources[7].getImage(i + 43), 120, 110 + i * 45, 3);
                }
                screen.drawImage(GameCanvas.resources[0].getImage(70), 45, 110, 3);
                screen.drawImage(GameCanvas.resources[0].getImage(70, SpriteBank.DIMMED), 45, 155, 3);
                switch(GraphicsUtil.keyCode)
                {
                case -6: 
                case -5: 
                case 53: 
                case 103: 
	            	// Entry 0 sets the high or default volume chosen by
	            	// PlatformFlags.useHighVolume, entry 1 sets volume 0; either way the menu
	            	// leaves for state 0.
	            	switch (menuIndex) 
	            	{
	                case 0:
	                             	GameCanvas.setVolume(PlatformFlags.useHighVolume?
	                        			MenuModes.HIGH_VOLUME:
	                        		    MenuModes.DEFAULT_VOLUME);
	                                	break;
	                case 1:
	                           		GameCanvas.setVolume(0);
	                           		break;
	                }
	            	GameCanvas.requestState(0);
                break;

	            case -2: 
	            case -1: 
	            case 50: 
	            case 56: 
	            case 98: 
	            case 116: 
	            	menuIndex = ++menuIndex % 2;
	            	break;
                }
		 		break;
            }
        case 9:
        {
            if(frame < 0){
                frame++;
                break;
            }
            if(phase == 0)
            {
                if(frame < 22)
                {
                    // recolor the loading sprite during the opening frames
                    for(int i = 0; i < 4; i++)
                    {
                        if((colorsC[frame / 3] >> i & 1) != 0)
                        {
                            // The 2-bit selector times four shifts key: selector 2 shifts 0x3210
                            // right by 8, leaving 2 in the low four bits. The shade plus
                            // GameCanvas.paletteCount is the palette byte passed to getImage.
                            int shade = key >> (((colorsC[frame / 3] >> 12 + (i << 1)) & 3) << 2);
                            int slot = colorsC[frame / 3] >> i + 4 & 1;
                            loadingImages.getImage(slot, (byte)((shade & 0xf) + GameCanvas.paletteCount));
                        }
                    }

                }
                frame++;
                if(frame > 36){
                    frame = 0;
                    phase = 1;
                }
            }
            else{
                advanceLoading();
            }

            if(GameCanvas.world == null || GameCanvas.resources[7] == null){
            	break;
            }
	        GameScreen.drawScrollingBanner();
	        for(int k = 0; 240 / GameCanvas.resources[7].getImage(11).getWidth() + 1 > k; k++){
	            screen.drawImage(GameCanvas.resources[7].getImage(11), k * GameCanvas.resources[7].getImage(11).getWidth(), 137, 20);
	        }
	        screen.drawImage(GameCanvas.resources[7].getImage(9), 90, 208, 6);
	        for(int i = 0; i < 3; i++){
	            // progress/2 % 4 gives 0 to 3 dots, so progress 6 shows three dots and progress 8
	            // none.
	            if(progress / 2 % 4 > i)
	            {
	                screen.drawImage(GameCanvas.resources[7].getImage(10), 150 + (i * 15), 208, 6);
	            }
	        }

	        // Each of the 14 icons takes five progress values, so the 70 values before maxProgress
	        // cover them all. The icon at progress/5 plays step progress%5, four sprite frames and
	        // then its tile in style 11, while the others show their tile in style 4. Example:
	        // progress 23 animates icon 4 at step 3. At progress -1, -1%5 is -1, so icon 0 matches
	        // no step and is not drawn.
	        for(int icon = 0; icon < iconIds.length; icon++){
	            if(progress / 5 == icon){
	                int step = progress % 5;
	                int x = 1 + (icon * BoardLogic.tileWidth);
	                int y = 145;
	                switch(step)
	                {
						case 0:
							screen.drawImage(GameCanvas.resources[1].getImage(6), x, y + 10, 20);
			                break;
		
		                case 1:
		                    screen.drawImage(GameCanvas.resources[1].getImage(22), x + 1, y + 5, 20);
		                    break;
	                    case 2:
	                            screen.drawImage(GameCanvas.resources[1].getImage(9), x, y, 20);
	                            break;
                        case 3:
                        	screen.drawImage(GameCanvas.resources[1].getImage(7), x, y + 10, 20);
                            break;
                        case 4:
        		            GameScreen.setTileStyle((byte) 11, false);
        		            BoardLogic.drawTile(iconIds[icon], x, y);
                        	break;
                	}
	                }else{
		                	GameScreen.setTileStyle((byte) 4, false);
		                	BoardLogic.drawTile(iconIds[icon], 1 + (icon * BoardLogic.tileWidth), 145);
	            }
	        }
        	break;
        }
        }
    }

    
    
    public final void onStateLeave() {
        switch(GameCanvas.previousState) {
        
        case 9:
            loadingImages.free();
            loadingImages = null;
            System.gc();
        	break;
        }
    }


    
    public static void paintPaused() {
        GraphicsUtil.graphics.setColor(0);
        GraphicsUtil.graphics.fillRect(0, 0, 240, 320);
        GraphicsUtil.graphics.setColor(16777215);
        GraphicsUtil.graphics.drawString("游戏暂停中...", 120, (160 - GraphicsUtil.fontHeight / 2), 17);
        GameCanvas.drawFooter("继续游戏", 1048575);
    }
    
    
    private static SpriteBank loadingImages = null;
    private static GameCanvas owner = null;

    private static int loadTarget = 0;
    private static boolean loadDone = true;
    private static LoaderThread loaderThread = null;
    private static int maxProgress = 70;
    private static int progress = 0;

    private static final byte[] iconIds = 
    { 1, 2, 3, 20, 21, 22, 39, 49, 50, 51, 52, 53, 54, 55 };


    /**
     * Clears loadDone before the thread starts, so the next odd progress value waits for
     * finishLoad. It is synchronized on the class, like runLoad and finishLoad.
     */
    private static synchronized void startLoadThread(int target)
    {
    	loadTarget = target;
        loadDone = false;
        loaderThread = new LoaderThread();
        (new Thread(loaderThread)).start();
    }

    
    public static synchronized void finishLoad(){
        loadDone = true;
        loadTarget = -1;
        loaderThread = null;
    }


    
    /**
     * The class lock is held for all of owner.runLoadStep, so startLoadThread and finishLoad
     * called meanwhile block until the step returns; exceptions from the step are caught.
     */
    public static final synchronized void runLoad(){
        // Once advanceLoading sets logoState to −100, runLoad returns at once. Logo states are −1 or higher, so
        // it still runs during them.
        if(logoState < -1){
        	return;
        }
        try{
            owner.runLoadStep(loadTarget);
            return;
            
        }catch(Exception exception){
            (new StringBuffer()).append("loading err in loadByThread!!!").append(exception.getMessage()).toString();
            return;
        }
    }

    /**
     * Only even stateTick values do work. An even progress value starts a step with that value as
     * target and then increments; an odd value returns early while loadDone is false. Example: at
     * progress 4, step 4 starts and progress becomes 5, which holds over later even ticks until
     * finishLoad runs, then moves to 6, and step 6 starts on the next even tick.
     */
    private static void advanceLoading(){
    	
        if(GameCanvas.stateTick % 2 == 0){
            try{
                if(progress % 2 == 0){
                    startLoadThread(progress);
                }
                else if(!loadDone){
                    return;
                }
                
            }catch(Exception exception1){
                exception1.getMessage();
            }
        }
        
        // Target 70 still starts a load thread on this tick, but logoState −100 makes any later
        // runLoad return.
        if(progress >= maxProgress){
            GameCanvas.requestState(7);
            logoState = -100;
        }
        if(GameCanvas.stateTick % 2 == 0){
            progress++;
        }
    }

    private static Image logoImage;
    private static Image logoFlash;
    private static int menuIndex;

    // logo sequence: 0 -> 10 (hold) -> 1 (flash) -> 20 -> 2 (hold) -> -1 (done)
    public static void paintLogo(){
        try{
            if(logoImage == null){
                SpriteBank sb = new SpriteBank("logo", 0, 0);
            	logoImage = sb.nextImage();
                logoFlash = sb.nextImage();
                sb.close();
            }
            GraphicsUtil.graphics.setClip(0, 0, 240, 320);
            GraphicsUtil.clearScreen(0xff9100);
            GraphicsUtil.graphics.drawImage(logoImage, 120, 160, 3);
            switch(logoState){
	            case 0:
	                logoState = 10;
	                // State 10 counts stateTick down from 25 and leaves on the 26th paint; state 1
	                // counts from 5, so the flash image shows for 6 paints.
	                GameCanvas.stateTick = 25;
	                break;
	            case 1:
	                GraphicsUtil.clearScreen(0xffffff);
	                GraphicsUtil.graphics.drawImage(logoFlash, 120, 160, 3);
	                if(--GameCanvas.stateTick < 0)
		                 logoState = 20;
	                break;
	            case 2:
	                GraphicsUtil.clearScreen(0xffffff);
	                GraphicsUtil.graphics.drawImage(logoFlash, 120, 160, 3);
	                if(++GameCanvas.subTick == 10){
	                    logoImage = null;
		                logoFlash = null;
		                System.gc();
		                GameCanvas.requestState(9);
		                logoState = -1;
	                }
	                break;
	            case 10:
	                if(--GameCanvas.stateTick < 0){
		                 GameCanvas.stateTick = 5;
		                 logoState = 1;
	                }
	                break;
	            case 20:
	                GraphicsUtil.clearScreen(0xffffff);
	                GraphicsUtil.graphics.drawImage(logoFlash, 120, 160, 3);
	                logoState = 2;
	                break;
            }
      	} catch(Exception exception1){
    	    (new StringBuffer()).append("Loading Err @ ").append(logoState).toString();
      	}
    }
}
