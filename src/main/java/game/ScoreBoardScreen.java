/*
 * Shows an online score ranking and a score-upload page on top of a Settings loader that does the
 * network work. openRanking and uploadScore record where to return or what to send, then ask the
 * listener for state 60000 or 60001; onStateEnter starts the fetch or sets the upload text, and
 * paintState draws that state each frame and reads keys. Replies arrive in onResponse, which moves
 * listState (ranking) or mode (upload) and fills rows, the text lines that both pages share with
 * scrollPos. While showingMessage is set, paintMessage draws a separate pop-up.
 */
package game;

import app.lib.net.Assets;
import app.lib.net.Settings;
import engine.core.util.DataReader;
import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Drives two screens through the listener's levels: 60000 shows the ranking and 60001 uploads
 * kongOptions. Network replies come back through onResponse, keyed by request id.
 */
public final class ScoreBoardScreen implements Assets {

    /**
     * Set by replies to requests 1 and 6; while true, paintMessage covers the screen with message.
     */
    public boolean showingMessage;

    private Listener listener;
    private Settings dataLoader;
    private String prompt;
    private String[] rows;
    /**
     * Result of DataReader.wrapLines for the page text: index 0 is the line count, and index k is
     * the length of line k-1.
     */
    private byte[] lineLengths;
    /**
     * First visible row, shared by the text pages and the ranking list; it goes back to 0 whenever
     * rows are replaced.
     */
    private int scrollPos;
    /**
     * Upload page stage: 0 intro, 1 uploading, 2 failure with retry, 3 server reply.
     */
    private int mode;
    /**
     * Score stored by uploadScore and sent on every upload and retry.
     */
    private int pendingScore;
    /**
     * Ranking page stage: 1 waiting, 2 parsed entries, 3 plain text.
     */
    private int listState;
    /**
     * Read by the right soft key of the ranking page: 0 main menu, 1 game menu, any other value
     * stays put.
     */
    private int returnMenu;
    private String message;
    private byte[] messageLines;

    public ScoreBoardScreen(MIDlet midlet, Display display, Displayable nextScreen, int textX, int textY, int cursorX, int cursorY, int font, int brush, Listener listener)
    {
        this.listener = null;
        this.dataLoader = null;
        this.prompt = "";
        this.rows = null;
        this.lineLengths = null;
        this.scrollPos = 0;
        this.mode = 0;
        this.pendingScore = 0;
        this.listState = 0;
        this.returnMenu = 0;
        this.message = "";
        this.showingMessage = false;
        this.dataLoader = new Settings(midlet, display, nextScreen, -6, -7, 240, 320, this, 38, 64, this.prompt);
        this.listener = listener;
    }

    /**
     * Cuts text into rows at the lengths wrapLines reports for 230 pixels: row i starts at the sum
     * of lengths 1..i and takes length i+1, and the last row runs to the end of text. Example:
     * lengths {3,5,4,6} on 15 characters give rows 0–5, 5–9 and 9–15.
     */
    private void splitRows(String text, int x, int y)
    {
        this.lineLengths = DataReader.wrapLines(text, 230, 6);
        this.scrollPos = 0;
        int cursor = 0;
        this.rows = new String[this.lineLengths[0]];
        for (int i = 0; i < this.lineLengths[0]; i++)
        {
            if (i == 0)
            {
                cursor = 0;
            } else {
            	 cursor += this.lineLengths[i];
            }
            int end;
            if (i + 1 >= this.lineLengths[0])
            {
             	end = text.length();
            } else {
            	 end = cursor + this.lineLengths[i + 1];
            }
            if (end >= text.length())
            {
            	end = text.length();
            }
            this.rows[i] = text.substring(cursor, end);
        }
    }

    /**
     * Scrolls with the held key, going down only while rows remain below the 13 shown and up only
     * above row 0, then draws those rows 20 pixels apart from y 55, centred on x 120.
     */
    private void drawRows(int x, int y, int width, int height, int anchor, int color, int outlineColor)
    {
        switch (GraphicsUtil.heldKey)
        {
            case -2:
            case 56:
                if (this.scrollPos + 13 < this.rows.length)
                {
                    this.scrollPos = GraphicsUtil.next(this.scrollPos, this.rows.length, false);
                }
                break;
            case -1:
            case 50:
                if (this.scrollPos > 0)
                {
                    this.scrollPos = GraphicsUtil.previous(this.scrollPos, this.rows.length, false);
                }
        }
        int lineY = 55;
        // The scrollbar appears only past 13 rows. Its 265-pixel track gets a thumb of
        // 13*265/length pixels at 55 + scrollPos*265/length: with 26 rows the thumb is 132 pixels
        // and, at scrollPos 13, starts at y 187.
        if (13 < this.rows.length)
        {
            GraphicsUtil.graphics.setColor(9546);
            GraphicsUtil.graphics.drawRect(230, 55, 2, 265);
            GraphicsUtil.graphics.setColor(745597);
            GraphicsUtil.graphics.fillRect(231, 55, 1, 265);
            GraphicsUtil.graphics.setColor(4848122);
            GraphicsUtil.graphics.fillRect(231, 55 + this.scrollPos * 265 / this.rows.length, 1, 3445 / this.rows.length);
        }
        GraphicsUtil.graphics.setColor(16777215);
        for (int row = this.scrollPos; row < this.scrollPos + 13 && row < this.rows.length; ++row)
        {
            GameCanvas.drawOutlinedText(this.rows[row], 120, lineY, 17, color, outlineColor);
            lineY += 20;
        }
    }

    /**
     * Modes 0, 2 and 3 replace rows with the wrapped text; mode 1 keeps the previous rows and
     * ignores text, since its page draws its own line.
     */
    private void setMode(int modeId, String text)
    {
        this.mode = modeId;
        switch (this.mode)
        {
            case 0:
            case 2:
            case 3:
                this.splitRows(text, 230, 6);
                break;
            case 1:
        }
    }

    /**
     * State 2 splits a ranking reply into entries on "|#|", state 3 wraps plain text into rows,
     * and state 1 leaves rows as they are.
     */
    private void setListState(int state, String text)
    {
        switch (state)
        {
            case 2:
                this.rows = DataReader.split(text, "|#|");
                this.scrollPos = 0;
                break;
            case 3:
                this.splitRows(text, 230, 6);
        }
        this.listState = state;
    }

    public final void paintMessage(Graphics g)
    {
        // The right soft key dismisses the message. showingMessage is cleared along with messageLines, so
        // the still non-empty message is never painted with a null line table.
        if (GraphicsUtil.keyCode == -7)
        {
            this.messageLines = null;
            this.showingMessage = false;
        }
        if (!this.showingMessage)
        {
            return;
        }
        this.listener.clearBackground();
        g.setColor(16777215);
        if (this.message.length() > 0)
        {
            // The block of n lines, 20 pixels apart less 2, is centred in the 320-pixel height: 3
            // lines give top (320 - 58) / 2 = 131. Lines are sliced from message the same way
            // splitRows slices rows.
            int top = (320 - (20 * this.messageLines[0] - 2)) / 2;
            if (this.messageLines[0] == 1)
            {
                GameCanvas.drawOutlinedText(this.message, 120, top, 17, 16777215, 16777215);
                return;
            }
            int start = 0;
            for (int line = 0; line < this.messageLines[0]; line++)
            {
                int end;
                if (line == 0)
                {
                    start = 0;
                } else {
                	start += this.messageLines[line];
                }
                if (line + 1 >= this.messageLines[0])
                {
                    end =  this.message.length();
                } else {
                	 end = start + this.messageLines[line + 1];
                }
                if (end >= this.message.length())
                {
                    end = this.message.length();
                }
                GameCanvas.drawOutlinedText(this.message.substring(start, end), 120, top + 20 * line, 17, 16777215, 16777215);
            }
        }
    }

    public final void onVisibility(boolean visible)
    {
        this.listener.setVisible(visible);
    }

    /**
     * plain marks a reply to be shown as text; otherwise it is read as data. Request 2, the upload
     * result, moves the upload page to mode 3 either way.
     */
    public final void onResponse(int requestId, boolean plain, String response)
    {
        if (plain)
        {
            switch (requestId)
            {
                case 1:
                case 6:
                    this.message = response;
                    this.messageLines = DataReader.wrapLines(this.message, 230, 6);
                    this.showingMessage = true;
                    break;
                case 2:
                    this.setMode(3, response);
                    break;
                case 3:
                    // A plain reply to request 3 is shown as it is and is not parsed as ranking
                    // entries.
                    this.setListState(3, response);
                    break;
                case 4:
                    // Only rows change here; mode and listState stay as they were, so the text
                    // shows on whichever page currently draws rows.
                    this.splitRows("Q币支付失败：" + response, 230, 6);
            }
        } else {
            switch (requestId)
            {
                case 2:
                    this.setMode(3, response);
                    break;
                case 3:
                    // A reply to request 3 that is not plain is parsed as ranking rows. A null body
                    // or the text "null" shows the no-data message instead.
                    if (response == null || response.equals("null"))
                    {
                        this.setListState(3, "无排行榜数据");
                        break;
                    }
                    this.setListState(2, response);
                    break;
                case 4:
                    this.listener.render();
            }
        }
    }

    public final void onStateEnter(int commandId)
    {
        switch (commandId)
        {
            case 60000:
                // Start in the waiting state; paintState polls the loader each frame until a
                // request 3 reply moves listState on.
                this.setListState(1, "");
                this.dataLoader.fetchRanking();
                break;
            case 60001:
                // Mode 0 shows an invitation to upload the score to the challenge platform, with
                // upload and cancel keys.
                this.setMode(0, "想炫耀实力获取大奖吗？想要在挑战达人上留下自己的光辉足迹吗？赶快将手中的筹码积分免费上传到积分挑战平台，将自己精湛麻将技巧展示给他人的同时，挑战各路高手，享受与人斗的爽快感觉吧！");
        }
    }

    public final void paintState(int state, Graphics g)
    {
        switch (state)
        {
            case 60000:
                this.listener.clearBackground();
		        g.setColor(16711680);
		        GameCanvas.drawOutlinedText("积分排行榜", 120, 16, 17, 16777215, 16777215);

                g.setColor(16777215);
                g.drawLine(0, 50, 240, 50);
                g.setColor(16777215);
                int start;
                int indexx;
                switch (this.listState)
                {
                    case 1:
                        GameCanvas.drawOutlinedText("正在获取积分...", 120, 55, 17, 16777215, 16777215);
                        this.dataLoader.poll();
                        break;
                    case 2:
                        // An empty split result shows a no-data line instead of the table.
                        if (this.rows.length <= 0)
                        {
                            GameCanvas.drawOutlinedText("无积分数据", 120, 55, 17,16777215, 16777215);
                        } else {
                        start = 55;
                        // Ten entries per page from y 75, under the header row. The scrollbar
                        // works like the one in drawRows, with a 212-pixel track and a thumb of
                        // 10*212/length pixels.
                        int maxEntries = 10;
                        switch (GraphicsUtil.heldKey)
                        {
                            case -2:
                            case 56:
                                if (this.scrollPos + maxEntries < this.rows.length)
                                {
                                    this.scrollPos =  GraphicsUtil.next(this.scrollPos, this.rows.length,false);
                                }
                                break;
                            case -1:
                            case 50:
                                if (this.scrollPos > 0)
                                {
                                    this.scrollPos = GraphicsUtil.previous(this.scrollPos, this.rows.length,false);
                                }
                        }
                        int rowY = 75;
                        if (10 < this.rows.length)
                        {
                            GraphicsUtil.graphics.setColor(9546);
                            GraphicsUtil.graphics.drawRect(230, 75, 2, 212);
                            GraphicsUtil.graphics.setColor(745597);
                            GraphicsUtil.graphics.fillRect(231, 75, 1, 212);
                            GraphicsUtil.graphics.setColor(4848122);
                            GraphicsUtil.graphics.fillRect(231, 75 + this.scrollPos * 212 / this.rows.length, 1, 2120 / this.rows.length);
                        }
                        GraphicsUtil.graphics.setColor(16777215);

                        GameCanvas.drawOutlinedText("排名", 20, start, 17,16777215, 16777215);
                        GameCanvas.drawOutlinedText("分数", 105, start, 24,16777215, 16777215);
                        GameCanvas.drawOutlinedText("QQ昵称", 135, start, 20,16777215, 16777215);

                        for (int row = this.scrollPos; row < this.scrollPos + maxEntries && row < this.rows.length; ++row)
                        {
                            // each row is "score|nickname"; rows without a separator are shown whole
                            if ((indexx = this.rows[row].indexOf("|")) <= 0)
                            {

                                GameCanvas.drawOutlinedText(new StringBuffer().append(row + 1).append(".").append(this.rows[row].substring(0, this.rows[row].length())).toString(), 10, rowY, 20, 16777215,16777215);
                            }
                            else
                            {
                                GameCanvas.drawOutlinedText(new StringBuffer().append("").append(row + 1).toString(), 20, rowY, 17, 16777215,16777215);
                                GameCanvas.drawOutlinedText(this.rows[row].substring(0, indexx), 105, rowY, 24, 16777215,16777215);
                                GameCanvas.drawOutlinedText(this.rows[row].substring(indexx + 1,  this.rows[row].length()), 135, rowY, 20, 16777215,16777215);
                            }
                            rowY += 20;
                        }
                        }
                        break;
                    case 3:
                        this.drawRows(120, 55, 230, 265, 17, 16777215, 16777215);
                }
                // Keys act only once listState is past 1; while the ranking is still loading, no
                // labels are drawn and keys are ignored.
                if (this.listState > 1)
                {
                    this.listener.drawLeftSoftKeyLabel("挑战专区");
                    this.listener.drawRightSoftKeyLabel("返回");
                    switch (GraphicsUtil.keyCode)
                    {
                        case -7:
                            if (this.returnMenu == 0)
                            {
                                this.listener.returnToMainMenu();
                                break;
                            }

                            if (this.returnMenu == 1)
                            {
                                this.listener.returnToGameMenu();
                            }
                            break;
                        case -6:
                            this.dataLoader.openChallengeZone();
                    }
                }
                break;
            case 60001:
                this.listener.clearBackground();
                g.setColor(16777215);
        		GameCanvas.drawOutlinedText("上传积分", 120, 16, 17,16777215, 16777215);
                g.setColor(16777215);
                g.drawLine(0, 50, 240, 50);
                g.setColor(16777215);
                switch (this.mode)
                {
                    case 0:
                        this.drawRows(120, 55, 230, 265, 17, 16777215,
                                16777215);
                        this.listener.drawLeftSoftKeyLabel("上传");
                        this.listener.drawRightSoftKeyLabel("取消"); 
                        switch (GraphicsUtil.keyCode)
                        {
                            case -7:
                            	this.listener.returnToSettlement();
                            	this.dataLoader.client.getUserInfo();
                                break;
                            case -6:
                            case -5:
                                // Before each upload, request 1002 is sent only when the loader's
                                // user info exists and has status 1; the page then switches to
                                // mode 1 and pendingScore is passed to uploadScore.
                                if (this.dataLoader.client.getUserInfo() != null && this.dataLoader.client.getUserInfo().status == 1)
                                {
                                    this.dataLoader.client.requestData(1002);
                                }
                                this.setMode(1, "正在上传...");
                                this.dataLoader.uploadScore(this.pendingScore, "");
                        }
                        break;
                    case 1:
                        // Mode 1 is drawn for one frame and then switches to mode 2 with the
                        // upload-failed text; a later request 2 reply still replaces it with mode
                        // 3.
                        GameCanvas.drawOutlinedText("正在上传...", 120, 55, 17, 16777215,16777215);
                        this.setMode(2, "积分上传失败！");
                        break;
                    case 2:
                        this.drawRows(120, 55, 230, 265, 17, 16777215,
                                16777215);
                        this.listener.drawLeftSoftKeyLabel("重新上传");
                        this.listener.drawRightSoftKeyLabel("取消上传");
                        // Only -6 retries here, while mode 0 also accepts -5.
                        switch (GraphicsUtil.keyCode)
                        {
                            case -7:
                            	this.listener.returnToSettlement();
                            	this.dataLoader.client.getUserInfo();
                                break;
                            case -6:
                                if (this.dataLoader.client.getUserInfo() != null && this.dataLoader.client.getUserInfo().status == 1)
                                {
                                    this.dataLoader.client.requestData(1002);
                                }
                                this.setMode(1, "");
                                this.dataLoader.uploadScore(this.pendingScore, "");
	                            break;
                        }
                        break;
                    case 3:
                        this.drawRows(120, 55, 230, 265, 17, 16777215,
                                16777215);
                        this.listener.drawLeftSoftKeyLabel("更多挑战");
                        this.listener.drawRightSoftKeyLabel("返回游戏");
                        switch (GraphicsUtil.keyCode)
                        {
                            case -7:
                                this.listener.returnToSettlement();
                                this.dataLoader.client.getUserInfo();
                                break;
                            case -6:
                                this.dataLoader.openChallengeZone();
                        }
                }
        }
    }

    public final void returnToMenu(int side)
    {
        // The loader is dismissed before the listener switches menus; a side other than 0 or 1
        // only dismisses it.
        this.dataLoader.dismiss();
        if (side == 0)
        {
            this.listener.returnToMainMenu();
        }
        if (side == 1)
        {
            this.listener.returnToGameMenu();
        }
    }

    public final void openRanking(int page)
    {
        // page becomes returnMenu, which the ranking page reads when its right soft key is
        // pressed.
        this.returnMenu = page;
        this.listener.goToState(60000);
    }

    public final void uploadScore(int score)
    {
        this.pendingScore = score;
        this.listener.goToState(60001);
    }

    /**
     * Opens the game community for the menu on the given side (0 main menu, 1 in-game menu): the
     * screen of that side comes back, and the loader's answer (request 1) shows over it.
     */
    public final void openCommunity(int side)
    {
        returnToMenu(side);
        this.dataLoader.client.requestData(1);
    }
}
