package game;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import board.MapSprite;
import engine.core.anim.Animator;
import engine.core.image.ImageRenderer;
import engine.core.media.SpriteBank;
import engine.core.sprite.Sprites;
import engine.core.util.DataReader;
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public static boolean lockedModeDialogOpen;
    public static boolean backPressed;
    public static boolean welcomeDialogOpen;
    private static int dialogState;
    public static boolean dialogOpen;
    public static byte phase;
    private static int seenTips = 0;
    public static int ingots = 500;
    public static int chips = 500;
    public static int opponentPurse = 100;
    /**
     * There are ten entries rising by 50, so index i costs 100 + 50·i: index 0 is 100 and index 9
     * is 550.
     */
    private static int[] hallPurses = {100, 150, 200, 250, 300, 350, 400, 450, 500, 550};
    private static String[] soulNames = {"\u82f1\u9b44", "\u7cbe\u9b44", "\u4e2d\u67a2\u9b44", "\u529b\u9b44", "\u6c14\u9b44",
            "\u7075\u6167\u9b44", "\u5929\u51b2\u9b44", "\u547d\u9b42", "\u5730\u9b42", "\u5929\u9b42"};
    public static boolean cursorVisible;
    public static boolean seatFiguresVisible = true;
    public static int selectedRow;
    public static int selectedColumn;
    static boolean redrawPending;
    static int menuOffset;
    static int menuLength;
    public static int currentScene;
    public static boolean sceneChanged;
    public static int scrollX;
    public static int scrollY;
    public static int scrollLimit;
    public static int touchX = 0;
    public static int touchY = 0;
    /**
     * This blank final is set only by the boardMargin initializer below. It is 70, or 60 when
     * PlatformFlags.useFeatureE is set, which makes boardMargin 69 or 59. The flag is read once at
     * class initialization, so changing it later does not alter either value.
     */
    public static final int boardSize;
    // boardSize is assigned inside this initializer; the margin is one less
    public static final int boardMargin = (boardSize = 70 - (PlatformFlags.useFeatureE ? 10 : 0)) - 1;
    private static int focusIndex;
    /**
     * Both focus fields use -1 for none; commitPendingFocus relies on a negative pendingFocus to
     * mean nothing is queued.
     */
    private int previousFocus = -1;
    private int pendingFocus = -1;
    public static GameCanvas canvas;
    public boolean dirty2;
    public static int totalFan;
    public static int cursorRow;
    private static Animator animator;
    public static boolean[] tileSeen = new boolean[136];
    public static MapSprite[] seatSprites;
    public static int[] seatPoses;
    public static int[] seatNextPoses;
    static int[] seatCharacters;
    private static int[] fourSeatCharacters = new int[4];
    private static int[] twoSeatCharacters = new int[2];
    public static int[] seatPoseFrames;
    public static int[] seatFrameTicks;
    public static int[] seatIdleFrames;
    public static MapSprite activePlayer;
    public static int cursor = 0;
    int lastMove = -1;
    private static int[][] readyMarkerPos = {{188, 154}, {106, 247}, {32, 154}, {106, 157}};
    private static int buttonIndex;
    private static boolean awaitingInput;
    private static int decisionTimer;
    private static int decisionStep;
    private static long[][] cellBits = new long[4][2];
    private static boolean settlementWon;
    static boolean closingAnimDone;
    static boolean settlementClosing;
    private static int closingAnimTick;
    public static final String[] markers = {"@", "#", "$"};
    private static int[] colorTable = {16580608, 379139, 16092426};
    private static int animPhase;
    private static int chipDigitCount;
    private static int animStep;
    public static byte difficulty = 3;
    private static byte lastDifficulty;
    private static int foundIndex;
    public static boolean itemsEnabled = true;
    public static final byte[] itemEffectTurns = {5, 0, 3, 3, 3, 3, 3, 0};
    /**
     * itemPrices, cardFans and itemStock all have 18 entries. Keep their lengths equal when
     * editing one.
     */
    private static int[] itemPrices = {20, 80, 60, 50, 30, 30, 70, 100, 100, 100, 100, 300, 300, 300, 500, 500, 500, 500};
    /**
     * The first eight entries are -1, and only indices 8..17 carry a value.
     */
    public static final byte[] cardFans = {-1, -1, -1, -1, -1, -1, -1, -1, 19, 21, 24, 11, 12, 13, 9, 3, 4, 0};
    public static byte selectedCard;
    public static byte selectedItem;
    public static boolean useCard;
    public static boolean cardActive;
    public static boolean itemUsedThisTurn;
    public static byte[] seatEffectItems;
    public static byte[] seatEffectTurns;
    public static int[] itemStock = new int[18];
    public static boolean skillEnabled = true;
    public static byte playerSkill = -1;
    public static int readyRound;
    public static int roundNumber;
    public static boolean bonusActive = true;
    private static long[] bitmaskTemp = new long[4];
    private static byte[] bonusFlags = new byte[14];
    public static final int[][] buttonPositions = {{192, 47}, {182, 0}, {48, 47}, {120, 29}};
    public static final int[][] buttonPositionsAlt = {{207, 67}, {120, 206}, {33, 67}, {120, 29}};
    public static final int[][] buttonOffsets = {{92, 13}, {-1, -1}, {0, 13}, {63, 0}};
    private static int[] speechTicks;
    public static boolean[] speechShown;
    public static String[] speechLines;
    private int challengeCounter;
    private int challengePeriod = 100;
    private int pendingChallengeIndex = -1;
    public static int dealerSeat;
    private static int pageOffset;
    private static int[][] pageRects;
    private int[][] anchorPos = {{120, 110}, {120, 115}, {120, 117}, {120, 120}, {120, 113}, {120, 122}, {120, 105},
            {120, 112}, {122, 117}, {125, 115}};
    private int[][] buttonPos = {{223, 155}, {218, 165}, {216, 160}, {218, 161}, {223, 155}, {214, 162}, {223, 157},
            {223, 161}, {218, 160}, {218, 164}};
    /**
     * The first frame and the frame count of each pose, one entry per character: each of these
     * tables holds ten entries. Changing the count in one means changing all of them.
     */
    private static int[] pose0FirstFrames = {187, 400, 517, 73, 573, 136, 235, 633, 13, 458};
    public static final int[] pose0FrameCounts = {10, 9, 13, 11, 11, 9, 10, 12, 11, 12};
    private static int[] pose1FirstFrames = {197, 409, 530, 111, 584, 145, 245, 645, 24, 470};
    public static final int[] pose1FrameCounts = {8, 8, 9, 9, 8, 8, 9, 13, 12, 8};
    private static int[] pose3FirstFrames = {205, 417, 539, 120, 604, 153, 254, 658, 36, 478};
    public static final int[] pose3FrameCounts = {6, 9, 8, 6, 7, 7, 8, 10, 8, 8};
    private static int[] pose2FirstFrames = {211, 426, 547, 126, 592, 160, 262, 668, 44, 486};
    public static final int[] pose2FrameCounts = {10, 11, 11, 10, 12, 11, 10, 9, 13, 12};
    private static int[] pose4FirstFrames = {221, 437, 558, 84, 611, 171, 272, 677, 57, 498};
    public static final int[] pose4FrameCounts = {7, 13, 7, 19, 14, 8, 20, 6, 6, 9};
    private static int[] pose5FirstFrames = {228, 450, 565, 103, 625, 179, 292, 683, 63, 507};
    public static final int[] pose5FrameCounts = {7, 8, 8, 8, 8, 8, 8, 7, 10, 10};
    public static int[] bestScores;
    public static int[] displayChips;
    public static int[] defensePoints;
    int handCount;
    public static int[] fanList;
    public static int fanListCount;
    public static int damageTotal;
    public static byte specialWin;
    static boolean[] enemyAlive;
    static boolean[] aiFlags;
    static int animFrame;
    private static int closingDelay;
    static int animTimer;
    static int cursorMode;
    static boolean allSelected;
    static boolean enemyFlag;
    static int actionBarTick;
    static int iconRevealTick;
    static int iconRevealSubTick;
    static int enemyAction;
    static int selectStart;
    static int revealedIcons;
    static int selectEnd;
    static int selectCount;
    static int selectLimit;
    static int drawnGameSparkleTick;
    static boolean drawnGameLanded;
    static boolean drawnGameSparkling;
    static boolean drawnGameShakeFlip;
    public static boolean autoPlay;
    static int[][] seatIconPos;
    static int[][] seatLabelPos;
    private static boolean seatsReady;
    private int seatAnimTick;
    public static int turnCount;
    private static int turnTimer;
    private static boolean turnPaused;
    private static int turnDelay;
    static boolean exitRequested;
    static boolean phaseNext;
    private int angle;
    private boolean resultFlag;
    private int resultCount;
    private int resultTimer;
    private static boolean highlight;
    private static int highlightTicks;
    private static int[] highlightCells;
    private int resultStep;
    private int resultDelayTicks;
    int resultIndex = 0;
    private boolean resultDone;
    private int resultFrame = 0;
    private boolean resultSkipped;
    private static boolean promptOpen;
    private static int requiredFan;
    private static int introTimer;
    public static int introFrame;
    private static int introSelection;
    private static int introCount;
    private static boolean kongBanned;
    private static boolean chowBanned;
    private static boolean pungBanned;
    private static boolean bonusFour;
    private static boolean itemsBanned;
    private static boolean cardsBanned;
    private static int headerFlashWait;
    private static int headerFlashInterval;
    private static boolean headerFlashing;
    private static int headerFlashTick;
    private static int headerFlashLength;
    private static boolean headerSwingForward;
    private static int headerSwingX;
    private static int headerSwingTick;
    private static int keyRepeatTick;
    public static int spunRoundLimit;
    public static boolean canClaim;
    public static long kongOptions;
    public static int offeredClaims;
    public static int chowOptions;
    public static int offeredTile;
    public static long readyDiscards;
    static boolean prizesShown;
    static int pendingSlot;
    static boolean scoreSorted;
    static int prizeSinkTick;
    static boolean scoreVisible;
    static int menuState;
    static boolean boxesPickable;
    static boolean boxChosen;
    static boolean rewardDialogShown;
    static int boxOpenTick;
    static int selectedBox;
    private static int[] lowPoolWeights;
    private static int[] lowPoolKinds;
    private static int[] lowPoolValues;
    private static int[] midPoolWeights;
    private static int[] midPoolKinds;
    private static int[] midPoolValues;
    private static int[] highPoolWeights;
    private static int[] highPoolKinds;
    private static int[] highPoolValues;
    private static int[] topPoolWeights;
    private static int[] topPoolKinds;
    private static int[] topPoolValues;
    private static int poolIndex;
    public static final int[] entryFees;
    public static boolean blockedLeft;
    public static boolean blockedRight;
    public static boolean lockedMessage;
    public static int prizeLevel;
    private static int[][] mapNodes;
    private static int[][] mapNodesAlt;
    static int framesElapsed;
    static int frameCount;
    public static boolean reliefDialogOpen;
    public static int currentNode;
    private String[] roomNames = {"\u5e7a\u4e5d\u9986", "\u98ce\u5b57\u9986", "\u4e07\u5b57\u9986", "\u7d22\u5b57\u9986",
            "\u7b52\u5b57\u9986", "\u56db\u559c\u9986", "\u4e09\u5143\u9986", "\u4eba\u548c\u9986",
            "\u5730\u548c\u9986", "\u5929\u548c\u9986"};
    private String[] areaNames = {"\u660e\u661f\u4e4b\u5bb6", "\u83dc\u9e1f\u573a", "\u4e13\u4e1a\u573a", "\u9ad8\u624b\u573a",
            "\u5927\u5e08\u573a"};
    private static int orbitPhaseL;
    private static int orbitPhaseM;
    private static int flagIndex;
    private static int bubbleIndex;
    private static int markIndex;
    private static int tagIndex;
    private static int[][] flagPositions;
    private static int[] flagFrames;
    private static int[][] bubblePositions;
    private static int[] bubbleFrames;
    private static int[][] markPositions;
    private static int[] markFrames;
    private static int[][] seatPoints;
    private static int[] seatSizes;
    private static int[][] bannerPoints;
    private static int[] bannerFrames;
    private static int bannerTick;
    private int animCounter;
    private int activeNode;
    public static byte mapMode;
    private boolean endRequested;
    private boolean complete;
    private boolean cartSeen;
    private int textSize;
    private String currentLine;
    private int lineOffset = 0;
    private int textPage;
    private int textFocus;
    private int pendingCount = 0;
    private byte[] lineLengths = null;
    private String pageText = null;
    private DataReader dataReader;
    private String[] lines = new String[0];
    private int textRowIndex = 0;
    int bannerStep;
    boolean bannerShown;
    boolean fanBarMoving;
    boolean bannerClosing;
    int fanListTicks;
    private int fanSlideFromTop;
    private int fanSlideToTop;
    private int tipStep;
    private int tipCursorY;
    /**
     * tipStarts has one entry more than fanGroupValues (16 against 15). Both ascend or descend strictly,
     * and fanGroupValues falls from 168 to 1.
     */
    private int[] fanGroupValues = {168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1};
    private int[] tipStarts = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};
    int fanListTop;
    private static int menuBaseY;
    private int menuFrame = 0;
    private static String[] menuNames;
    private int[] glyphTable = {24, 25, 26, 30, 31, 32, 33, 34, 35, 18, 19, 20, 39, 40, 41, 21, 22, 23, 12, 13, 14, 36, 37, 38,
            15, 16, 17, 27, 28, 29, 36, 37, 38};
    private boolean menuSliding = false;
    private boolean menuSlidingForward = false;
    private int menuSlideStep = 0;
    private int selectedMenuEntry = 0;
    private final int[] digitTable = {1, 6, 9, 3, 0, 8, 7, 1, 6, 9};
    private int menuWidth = 70;
    private int menuHeight = 40;
    private static int titlePromptBlinkTick;
    private static boolean titleSkipRequested;
    private static int titleAnimTick;
    static int slideX;
    static int slideY;
    static int slideTargetX;
    static int slideTargetY;
    static int slideSpeed;
    static int introShakeTick;
    static int flashTimer;
    static int fadeLevel;
    static int fadeTarget;
    static int itemListCursor;
    static int expandTick;
    static int expandLimit;
    private static int menuAnimTick;
    static boolean introSkipRequested;
    static boolean menuToggle;
    private static int menuDelay;
    static boolean menuLocked;
    static boolean menuClosing;
    static int introScene;
    public static int introCaption;
    private static int[] introCaptionY;
    private static int[][] seatNamePos;
    private static String[] helpTopics;
    public static int menuSelection;
    int menuIndex;
    public static int helpPage;
    public static boolean featureEnabled;
    private int helpScroll;
    private static int pauseIndex;
    private static String bannerText;
    private static int menuColor;
    private static boolean menuVisible;
    static int pauseCount;
    private static String infoText;
    private static boolean backdropPanForward;
    public static int backdropPan;
    private static int menuTick;
    private static int[][] buttonCenters;
    private int[][] buttonAreas;
    private boolean focusReady = true;
    public static boolean buyConfirm;
    public static boolean unlockMessageOpen;
    private static int barPhase;
    public static int menuAnimIndex;
    public static boolean exiting;
    public static boolean wheelActive;
    static boolean featureLocked;
    static boolean menuBusy;
    public static int menuSeq;
    private int levelIndex;
    private static int[] shadeTileColors;
    private static Image[] shadeTiles;
    static String menuCaption;
    private static String[] arenaDescriptions;
    public static boolean hintsEnabled;
    public static boolean arenaLocked;
    public static int arenaIndex;
    private static boolean arenaChosen;
    private static boolean arenaConfirmed;
    static boolean arenaPending;
    private static boolean firstVisit;
    static int scrollOffset;
    private int scrollTarget;
    private boolean scrolling = false;
    private byte scrollDirection;
    int cardCount;
    public static byte[] lastDiscards;
    public static byte currentCard;
    private static int cardX;
    private static int cardY;
    private static int cardFrame;
    public static int rewardX;
    public static int rewardY;
    public static int rewardFrame;
    Image rewardImage;
    private int rewardTick;
    static int rewardCountdown;
    static boolean rewardShown;
    public static boolean uploadOffered;
    private static int finishTimer;
    static int closingKey;
    public static boolean exitPromptShown;
    public static boolean exitAccepted;
    private static int[] keyBuffer;
    public static byte menuKind;
    public static int claimMask;
    private static int claimX;
    private static int claimY;
    private static int claimTimer;
    private static int claimStep;


    static {
        String[] softKeyLabels = {"\u786e\u5b9a", "\u5f00\u5c40", "\u8fdb\u5165", "\u4f7f\u7528", "\u83dc\u5355", "\u7ee7\u7eed",
                "\u8fd4\u56de", "\u8df3\u8fc7", "\u53d6\u6d88", "\u9053\u5177", "\u5361\u7247"};
        fanList = new int[20];
        fanListCount = 0;
        drawnGameSparkleTints = new int[]{0, 5, 3, 6};
        characterItems = new byte[]{4, 5, 2, 3, 4, 2, 2, 3, 3, 3};
        characterSecondItems = new byte[]{-1, -1, -1, -1, 5, 4, 5, 4, 5, 2};
        characterItemChances = new byte[]{2, 2, 3, 3, 4, 4, 4, 5, 5, 5};
        seatIconPos = new int[][]{{158, 178}, {104, 209}, {52, 178}, {104, 156}};
        seatLabelPos = new int[][]{{160, 184}, {110, 215}, {58, 184}, {110, 162}};
        seatsReady = false;
        turnCount = 0;
        turnTimer = 0;
        int[] highlightColors = {0, 14060125, 12484174, 14456935, 12484174};
        introSelection = -1;
        headerFlashWait = 0;
        headerFlashInterval = 50;
        headerFlashLength = 8;
        spunRoundLimit = 0;
        readyDiscards = -1L;
        boxPrizeIndices = new int[3];
        // The low, mid and high pools each use eleven parallel Weights/Kinds/Values entries. Each
        // weight table sums to 100: 20+15+15+10+7·4+4·3.
        lowPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        lowPoolKinds = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        lowPoolValues = new int[]{1, 5, 10, 30, 0, 4, 5, 3, 2, 6, 50};
        midPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        midPoolKinds = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        midPoolValues = new int[]{5, 10, 30, 50, 3, 2, 6, 8, 9, 10, 100};
        highPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        highPoolKinds = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        highPoolValues = new int[]{10, 30, 50, 100, 1, 7, 17, 11, 12, 13, 150};
        // The top pool has thirteen parallel entries, and its weights also sum to 100:
        // 20+20+15+10+5·4+3·5. Add or remove entries in all three arrays together.
        topPoolWeights = new int[]{20, 20, 15, 10, 5, 5, 5, 5, 3, 3, 3, 3, 3};
        topPoolKinds = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1};
        topPoolValues = new int[]{30, 50, 100, 150, 1, 7, 2, 6, 14, 15, 16, 17, 200};
        entryFees = new int[]{100, 300, 500, 1000};
        prizeLevel = 0;
        // This table holds ten node points. mapNodesAlt below reuses five of them.
        mapNodes = new int[][]{{207, 236}, {161, 242}, {74, 205}, {14, 187}, {119, 183}, {193, 164}, {74, 144}, {88, 92},
                {179, 93}, {144, 114}};
        // Each entry here is a copy of a mapNodes point: indices 1, 4, 5, 6 and 9, in that order.
        // Keep them in step if mapNodes moves.
        mapNodesAlt = new int[][]{{161, 242}, {119, 183}, {193, 164}, {74, 144}, {144, 114}};
        currentNode = 0;
        flagPositions = new int[][]{{222, 285}, {199, 290}, {183, 300}, {168, 305}, {153, 308}, {133, 310}, {119, 313}, {104, 313},
                {89, 313}, {76, 313}, {57, 315}, {40, 311}, {24, 308}, {8, 301}, {-10, 298}, {-20, 295}};
        flagFrames = new int[]{13, 13, 14, 13, 14, 13, 15, 16, 15, 16, 17, 18, 17, 18};
        // The position and frame tables pair by index: bubbles 8/8, marks 15/15, seat points and
        // sizes 8/8, banners 3/3. Grow them together.
        bubblePositions = new int[][]{{133, 27}, {118, 34}, {118, 41}, {121, 53}, {137, 53}, {148, 44}, {162, 39}, {148, 25}};
        bubbleFrames = new int[]{5, 6, 7, 8, 9, 10, 11, 11};
        markPositions = new int[][]{{192, 65}, {185, 69}, {178, 79}, {166, 80}, {152, 82}, {142, 80}, {139, 70}, {133, 62},
                {134, 54}, {144, 50}, {158, 48}, {159, 53}, {177, 50}, {187, 51}, {192, 58}};
        markFrames = new int[]{4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 11, 10};
        seatPoints = new int[][]{{199, 96}, {178, 99}, {167, 101}, {159, 110}, {161, 117}, {176, 120}, {182, 114}, {190, 105}};
        seatSizes = new int[]{7, 8, 9, 10, 11, 5, 6, 6};
        bannerPoints = new int[][]{{460, 19}, {260, 250}, {600, 160}};
        bannerFrames = new int[]{24, 23, 22};
        menuBaseY = 120;
        menuNames = new String[]{"\u96c0\u795e\u4e89\u9738", "\u8f6c\u76d8\u6311\u6218", "\u660e\u661f\u5bf9\u6218",
                "QQ\u793e\u533a", "QQ\u6e38\u620f\u4e2d\u5fc3", "\u79ef\u5206\u699c\u5355", "\u66f4\u591a\u6e38\u620f",
                "\u7cfb\u7edf\u8bbe\u7f6e", "\u5e2e\u52a9\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        introCaptionY = new int[]{40, 120, 250, 236, 188, 188};
        String[] seatNames = {"\u4e0b\u5bb6", "\u672c\u5bb6", "\u4e0a\u5bb6", "\u5bf9\u5bb6"};
        seatNamePos = new int[][]{{155, 118}, {80, 188}, {40, 118}, {80, 49}};
        helpTopics = new String[]{"\u6e38\u620f\u7b80\u4ecb", "\u6e38\u620f\u89c4\u5219", "\u6309\u952e\u64cd\u4f5c",
                "\u5ba2\u670d\u4fe1\u606f", "\u5173\u4e8e\u6e38\u620f"};
        featureEnabled = PlatformFlags.extrasEnabled;
        int[] barColors = {16432128, 16411136, 16402176, 16384000};
        String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u5c40", "\u6e38\u620f\u8bbe\u7f6e",
                "\u756a\u578b\u901f\u67e5", "\u5e2e\u52a9\u5173\u4e8e", "\u6280\u80fd\u8bf4\u660e",
                "\u8f6c\u76d8\u6761\u4ef6", "\u4e3b\u83dc\u5355", "QQ\u793e\u533a"};
        bannerText = "";
        int[] panelColors = {553926, 553926, 1145806, 559558};
        buttonCenters = new int[][]{{207, 27}, {110, 116}, {33, 27}, {120, -1}};
        // Every id starts at -1, one slot for each entry of the three-element shadeTiles array.
        shadeTileColors = new int[]{-1, -1, -1};
        shadeTiles = new Image[3];
        arenaDescriptions = new String[]{"\u521d\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u5c11\u91cf\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u521d\u7ea7\u9053\u5177\u5361\u7247\u548c\u5c11\u91cf\u5143\u5b9d",
                "\u4e2d\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u8f83\u591a\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u4e2d\u7ea7\u9053\u5177\u5361\u7247\u548c\u8f83\u591a\u5143\u5b9d",
                "\u9ad8\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u5927\u91cf\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u9ad8\u7ea7\u9053\u5177\u5361\u7247\u548c\u5927\u91cf\u5143\u5b9d",
                "\u9876\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u8d85\u591a\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u9876\u7ea7\u9053\u5177\u5361\u7247\u548c\u8d85\u591a\u5143\u5b9d"};
        hintsEnabled = true;
        arenaChosen = false;
        arenaConfirmed = false;
        arenaPending = false;
        firstVisit = true;
        lastDiscards = new byte[4];
        keyBuffer = null;
        claimMask = 0;
    }


    /**
     * The result depends only on useCard: 8 when set, otherwise 0.
     */
    public static int firstListedItemId()
    {
        if(useCard)
            return 8;
        else
            return 0;
    }


    /**
     * The result depends only on useCard: 10 when set, otherwise 8. Unlike firstListedItemId, it is never
     * zero.
     */
    public static int listedItemCount()
    {
        if(useCard)
            return 10;
        else
            return 8;
    }


    public GameScreen(GameCanvas gameCanvas)
    {
        new Vector();
        canvas = gameCanvas;
        Calendar.getInstance();
        // The Animator is static and created only by the first construction; every later
        // GameScreen shares it. canvas is also static, so the most recently constructed screen's
        // canvas replaces any earlier one.
        if(animator == null)
            animator = new Animator("rd", 690);
    }


    /**
     * pendingFocus below zero means nothing is queued. In that case the call changes nothing,
     * including focusReady. pendingFocus is per instance, but focusIndex is shared by all
     * GameScreen instances.
     */
    public final void commitPendingFocus() {

        if (pendingFocus < 0) {
            return;
        }

        // The old focus must be saved before it is overwritten, or previousFocus would end up
        // equal to the new value.
        previousFocus = focusIndex;
        focusIndex = pendingFocus;


        // Clearing this makes a second call a no-op until a new pending value is set.
        pendingFocus = -1;
        // A committed focus change re-arms focusReady if it was false.
        if (!focusReady) {
            focusReady = true;
            return;
        }
    }


    // wraps an index into the range 0..9
    private static int wrapIndex(int index) {
        // This corrects the index once only, so the input must lie in -10..19. For example, -3
        // gives 7 and 12 gives 2, but 25 gives 15.
        if (index < 0) {
            return index + 10;
        } else if (index >= 10) {
            return index - 10;
        }
        return index;
    }


    public static void drawScrollingBanner()
    {
        // The shift is three pixels per backdropPan step, clamped to 0..(frame width − 240), so the
        // banner never slides past its right edge. With a 400-pixel frame, backdropPan 20 gives 60,
        // backdropPan 60 gives 180 clamped to 160, and a negative backdropPan gives 0.
        int offset = 3 * backdropPan > GameCanvas.resources[7].getImage(1).getWidth() - 240 ? GameCanvas.resources[7].getImage(1).getWidth() - 240 : backdropPan * 3 < 0 ? 0 : backdropPan * 3;
        // In the MIDP Graphics constants, anchor 36 is BOTTOM|LEFT and 33 (next line) is
        // BOTTOM|HCENTER. So y 330 and y 320 are the bottom edges of the images.
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[7].getImage(1), 0 - offset, 330, 36);
        // This cycles frames 46, 47 and 48, holding each for two calls. menuTick 0 and 1 show 46,
        // 2 and 3 show 47, 4 and 5 show 48, and 6 returns to 46.
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[7].getImage(46 + (menuTick / 2 % 3)), 120, 320, 33);
        if(backdropPanForward)
        {
            // Growth stops once three times the scroll reaches the clamp limit, so backdropPan does
            // not keep climbing after the image has reached its end. Because the check uses
            // Math.abs, a negative backdropPan is measured by its size.
            if(3 * Math.abs(backdropPan) < GameCanvas.resources[7].getImage(1).getWidth() - 240)
                backdropPan++;
        } else
        if(backdropPan > 0)
            backdropPan--;
        // menuTick counts calls to this method and drives only the frame cycle above, so the cycle
        // speed follows the call rate.
        menuTick++;
    }
  public static byte subState;
  public static boolean flashing;
  public static int itemListTop;
  public static int scrollTimer;
  public static int lastIndex = 0;
  public static int[] slotValues = new int[18];
  public static boolean visible = true;
  public static byte charIndex;
  static int cursorX;
  static int fanBarFromY;
  static int cursorXB;
  static int cursorYB;
  static int maskB;
  static boolean maskA;
  public static byte mode;
  boolean selectionTouched;
  public static int listIndex;
  public static int optionIndex;
  public static boolean menuReady;
  private static int menuColIndex;
  static int selectedSeat;
  private static boolean menuMode;
  private int[][] seatPreviewPos;
  private static int leftArrowTick;
  private static int rightArrowTick;


  /**
   * Draws the seat-selection screen. Seat coordinates are rebuilt every frame from row 0 of
   * anchorPos and buttonPos.
   */
  public final void paintSeatSelect(Graphics g) {
    drawScrollingBanner();
    g.drawImage(GameCanvas.resources[0].getImage(66), 120, 110, 24);
    GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(66), 120, 110, 20);
    seatPreviewPos = new int[4][2];

    if (GameCanvas.twoPlayers) {
      seatPreviewPos[3][0] = anchorPos[0][0];
      seatPreviewPos[3][1] = anchorPos[0][1] + 4;
    } else {
      seatPreviewPos[3][0] = anchorPos[0][0];
      seatPreviewPos[3][1] = anchorPos[0][1] + 4;
      seatPreviewPos[0][0] = buttonPos[0][0] - 16;
      seatPreviewPos[0][1] = buttonPos[0][1];
      // Mirrors the right seat across the 240 px width: 223 - 16 = 207 on one side, 240 - 223 + 16
      // = 33 on the other.
      seatPreviewPos[2][0] = 240 - buttonPos[0][0] + 16;
      seatPreviewPos[2][1] = buttonPos[0][1];
    }

    seatPreviewPos[1][0] = anchorPos[0][0];
    // The bottom seat sits 111 px below the top one: 110 + 111 = 221.
    seatPreviewPos[1][1] = anchorPos[0][1] + 111;

    // With two players only seats 3 and 1 are drawn, so loop index 0 maps to seat 3.
    if (GameCanvas.twoPlayers) {
      for (int idx = 0; idx < 2; idx++) {
        // Clipping at the seat's y keeps the tiles, drawn 45 px above the anchor, from spilling
        // below it. The full 240x320 clip is restored afterwards.
        g.setClip(0, 0, 240, seatPreviewPos[idx == 0 ? 3 : 1][1]);
        // Each seatCharacters entry indexes pose4FirstFrames, so it must stay within 0..9.
        drawFigureFrame(pose4FirstFrames[seatCharacters[idx]], seatPreviewPos[idx == 0 ? 3 : 1][0], seatPreviewPos[idx == 0 ? 3 : 1][1] - 45, idx == 0 ? 0 : 2, false);
        g.setClip(0, 0, 240, 320);
      }
    } else {
      for (int idx = 0; idx < 4; idx++) {
        g.setClip(0, 0, 240, seatPreviewPos[idx][1]);
        drawFigureFrame(pose4FirstFrames[seatCharacters[idx]], seatPreviewPos[idx][0], seatPreviewPos[idx][1] - 45, idx == 0 || idx == 1 ? 2 : 0, false);
        g.setClip(0, 0, 240, 320);
      }
    }

    for (int idx = 0; idx < 4; idx++) {
      // In two-player mode only the top and bottom seats are shown
      if (GameCanvas.twoPlayers && (idx == 0 || idx == 2)) {
        continue;
      }

      g.drawImage(GameCanvas.resources[0].getImage(61 + idx), seatPreviewPos[idx][0], seatPreviewPos[idx][1], 3);
    }

    // In two-player mode selection 0 is seat 3, so the cursor uses seat 3's position there.
    g.drawImage(GameCanvas.resources[0].getImage(44), buttonCenters[!GameCanvas.twoPlayers || selectedSeat != 0 ? selectedSeat : 3][0], buttonCenters[!GameCanvas.twoPlayers || selectedSeat != 0 ? selectedSeat : 3][1], 17);
    leftArrowTick++;
    // leftArrowTick / 2 % 2 alternates between 0 and 1 every two frames, so the arrows wobble by 1 px.
    GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(67), 8 - leftArrowTick / 2 % 2, 265, 20);
    rightArrowTick++;
    GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(68), 216 + rightArrowTick / 2 % 2, 265, 20);

    for (int idx = -1; idx < 2; idx++) {
      // Shows the previous, current and next kind at x = 60, 120 and 180.
      int kind = wrapIndex(idx + seatCharacters[selectedSeat]);
      g.drawImage(GameCanvas.resources[4].getImage(kind, (byte) -1), 60 * (2 + idx), 275, 3);

      if (selectedSeat == 1 && !isUnlocked(wrapIndex(idx + seatCharacters[selectedSeat])) && (selectedSeat == 1 && !isUnlocked(wrapIndex(idx + seatCharacters[selectedSeat])) || wrapIndex(idx + seatCharacters[selectedSeat]) >= 3)) {
        g.drawImage(GameCanvas.resources[0].getImage(34), 60 * (2 + idx), 275, 3);
      }
    }

    drawLeftSoft(mode == 3 ? 0 : 1, mode == 3 ? "确定" : "开局");
    drawRightSoft(6, "返回");

    if (mode == 3 && selectedSeat == 1 && !isSkillUnlocked((byte) seatCharacters[selectedSeat]) && infoText != null) {
      g.drawImage(GameCanvas.resources[0].getImage(65), 120, 320, 33);
    }

    if (mode == 3 && infoText != null && selectedSeat == 1) {
      shadeTextStrip(0, 0, 235, 241, 20, 0, -1);
      drawScrollingText(infoText, 0, 236, 0x00ffffff, 240, true);
    }

    drawCurrencyCounter(0, 0, true);
    if (buyConfirm || unlockMessageOpen) {
      GameCanvas.updateDialog();
    }
    // The tip is updated before the dialog is painted.
    updateTip();
    paintDialog();
  }


  // Text wider than the screen scrolls horizontally inside a clipped strip
  private static void drawScrollingText(final String text, final int x, final int y, int color, int CutX, boolean isScroll) {
    if (text == null) {
      return;
    }

    if (text.length() < 1) {
      return;
    }

    // menuColor receives the measured width as a side effect.
    if ((menuColor = GraphicsUtil.font.stringWidth(text)) > 240) {
      // Only a new string restarts the scroll, so redrawing the same text every frame keeps its
      // position.
      if (!text.equals(bannerText)) {
        bannerText = text;
        menuColIndex = -40;
        menuVisible = false;
      }

      // Limits drawing to a 22 px strip so scrolled text does not cover anything else.
      GraphicsUtil.graphics.setClip(0, y, 240, 22);
      drawText(text, 0 - (menuColIndex << 1), y, 20, color);
      GraphicsUtil.graphics.setClip(0, 0, 240, 320);

      if ((++menuColIndex << 1) > GraphicsUtil.font.stringWidth(bannerText)) {
        menuColIndex = (-GraphicsUtil.font.stringWidth(bannerText) / 2);
      }
    } else {
      drawText(text, 0, y, 20, color);
    }
  }


  public static void updateInfoText() {
    // Descriptions are the odd entries of skillTexts. For kind 3 this reads entry 7.
    infoText = getSkillName(seatCharacters[selectedSeat]) +
               "：" + GameCanvas.skillTexts.getString((seatCharacters[selectedSeat] << 1) + 1);
  }


  /**
   * seatCharacters must hold at most 2 entries in two-player mode and at most 4 otherwise, the sizes
   * of twoSeatCharacters and fourSeatCharacters.
   */
  private static void saveSeatCharacters() {
    for (int idx = 0; idx < seatCharacters.length; idx++) {
      if (GameCanvas.twoPlayers) {
        twoSeatCharacters[idx] = seatCharacters[idx];
      } else {
        fourSeatCharacters[idx] = seatCharacters[idx];
      }
    }
  }


  public final void updateSeatSelect() {
    // Open dialogs take the key first. The selection keys below act only when none is showing.
    if (updateDialog()) {
      return;
    }

    if (dismissTip()) {
      return;
    }

    if (unlockMessageOpen) {
      GameCanvas.handleDialogKey(true);
      return;
    }

    if (buyConfirm) {
      GameCanvas.handleKeyNav(2, true, true);
      return;
    }

    if (GraphicsUtil.keyCode >= 1001 && GraphicsUtil.keyCode <= 1004) {
      // Touch codes 1001..1004 select a seat directly.
      selectedSeat = GraphicsUtil.keyCode - 1001;
    }

    switch (GraphicsUtil.keyCode) {
      case -2:
      case 56:
      case 98: {
        GameCanvas.playSfx((byte) 1);
        selectedSeat = GraphicsUtil.previous(selectedSeat, GameCanvas.twoPlayers ? 2 : 4, true);
        updateInfoText();
      }
      return;

      case -1:
      case 50:
      case 116: {
        GameCanvas.playSfx((byte) 1);
        selectedSeat = GraphicsUtil.next(selectedSeat, GameCanvas.twoPlayers ? 2 : 4, true);
        updateInfoText();
      }
      return;

      case -4:
      case 54:
      case 104: {
        GameCanvas.playSfx((byte) 1);

        if (selectedSeat == 1) {
          // Seat 1 cycles only through the unlocked kinds. The other seats cycle through all 10
          // kinds in pose4FirstFrames.
          seatCharacters[selectedSeat] = GraphicsUtil.next(seatCharacters[selectedSeat], countUnlocked(), true);
        } else {
          seatCharacters[selectedSeat] = GraphicsUtil.next(seatCharacters[selectedSeat], 10, true);
        }

        updateInfoText();
        menuMode = true;
      }
      return;

      case -3:
      case 52:
      case 102: {
        GameCanvas.playSfx((byte) 1);

        if (selectedSeat == 1) {
          seatCharacters[selectedSeat] = GraphicsUtil.previous(seatCharacters[selectedSeat], countUnlocked(), true);
        } else {
          seatCharacters[selectedSeat] = GraphicsUtil.previous(seatCharacters[selectedSeat], 10, true);
        }

        updateInfoText();
        menuMode = false;
      }
      return;

      case -7: {
        saveSeatCharacters();

        if (mode == 3) {
          GameCanvas.requestState(91);
          return;
        }

        GameCanvas.requestState(104);
      }
      break;

      case -5:
      case -6:
      case 53:
      case 103: {
        // Records seat 1's kind before the selection is saved.
        playerSkill = (byte) seatCharacters[1];
        saveSeatCharacters();

        if (mode == 3) {
          GameCanvas.requestState(91);
          return;
        }

        initSeatPositions();
        GameCanvas.requestState(82);
      }
      return;

      case 48:
      case 109: {
        // Only mode 3 offers to unlock a kind that isSkillUnlocked does not report for seat 1.
        if (mode == 3 && selectedSeat == 1 && !isSkillUnlocked((byte) seatCharacters[selectedSeat])) {
          buyConfirm = true;
          String strPrefix = "需花费1000元宝，是否开启" + getSkillName((byte) seatCharacters[selectedSeat]) + "？";
          GameCanvas.showDialog(160, 119, 0, strPrefix, 2, false);
          return;
        }
      }
      break;

      default:
        break;
    }
  }


  /**
   * barPhase runs from -10 to 10 and shifts the fill by h * phase / 10, so it sweeps from -h to
   * +h. The clip keeps it inside the bar. A cycle takes 21 calls.
   */
  public static void drawHighlight(int x, int y, int w, int h) {
    GraphicsUtil.graphics.setColor(0xdeef6b);
    GraphicsUtil.graphics.fillRect(x, y, w, h);
    GraphicsUtil.graphics.setColor(0x8ce74a);
    GraphicsUtil.graphics.setClip(x, y, w, h);
    GraphicsUtil.graphics.fillRect(x, y + h * barPhase / 10, w, h);
    GraphicsUtil.graphics.setClip(0, 0, 240, 320);

    if (++barPhase > 10) {
      barPhase = -10;
    }
  }


  public final void paintPauseMenu(Graphics g) {
    paintTable(g);
    fillWithShade(0, 0, 0, 240, 320);

    drawDialog(5, 20, 30, 200, 270, false, "确定", "返回");
    // Menu rows are 22 px apart, starting at y 70.
    drawHighlight(40, 70 + 22 * menuIndex, 160, 22);

    for (int idx = 0; idx < 9; idx++) {
      g.drawImage(GameCanvas.resources[0].getImage(48 + idx), 120, 71 + 22 * idx, 17);
    }

    if (exiting) {
      GameCanvas.updateDialog();
    }
  }


  private void handleMenuSelect() {
    // When menuReady is set, pending keys are cleared before the state changes.
    if (menuReady) {
      GraphicsUtil.clearKeys();
    }

    switch (menuIndex) {
      case (0): {
        GameCanvas.requestState(32);
        GameCanvas.playTableMusic();
        return;
      }

      case (1): {
        wheelActive = false;
        GameCanvas.requestState(82);
        return;
      }

      case (2): {
        GameCanvas.requestState(102);
        return;
      }

      case (3): {
        GameCanvas.requestState(92);
        GameCanvas.playDefaultMusic();
        return;
      }

      case (4): {
        GameCanvas.requestState(4);
        GameCanvas.playDefaultMusic();
        return;
      }

      case (5): {
        GameCanvas.requestState(103);
        GameCanvas.playDefaultMusic();
        return;
      }

      case (6): {
        GameCanvas.requestState(105);
        GameCanvas.playDefaultMusic();
        return;
      }

      case (7): {
        // exiting sends the next key press to the dialog instead of the menu.
        exiting = true;
        GameCanvas.showDialog(160, 119, 60, "是否回主菜单？", 2, false);
      }
      return;

      case (8): {
        GraphicsUtil.clearKeys();
        GraphicsUtil.setPaused(true);
        GameCanvas.overlay.openCommunity(1);
        System.out.println("QQ社区");
      }
      break;

      default:
        break;
    }
  }


  public final void updatePauseMenu() {
    if (exiting) {
      GameCanvas.handleKeyNav(2, true, true);
      return;
    }

    if (GameCanvas.identity(GraphicsUtil.keyCode) >= 1001 && GameCanvas.identity(GraphicsUtil.keyCode) <= 1020) {
      // A tap on the already selected item activates it. A tap on any other item only moves the
      // selection.
      if (menuIndex == GameCanvas.identity(GraphicsUtil.keyCode) - 1001) {
        handleMenuSelect();
      } else {
        menuIndex = GameCanvas.identity(GraphicsUtil.keyCode) - 1001;
        GameCanvas.playSfx((byte) 1);
      }
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7: {
        GameCanvas.requestState(32);
        GameCanvas.playTableMusic();
        return;
      }

      case -6:
      case -5:
      case 53:
      case 103: {
        handleMenuSelect();
      }
      break;

      case -2:
      case 56:
      case 98: {
        menuIndex = GraphicsUtil.next(menuIndex, 9, true);
        GameCanvas.playSfx((byte) 1);
      }
      return;

      case -1:
      case 50:
      case 116: {
        menuIndex = GraphicsUtil.previous(menuIndex, 9, true);
        GameCanvas.playSfx((byte) 1);
      }
      return;

      default:
        break;
    }
  }


  private static void confirmReset() {
    // While setting 1489 is below 2 only an informational dialog appears. featureLocked makes the
    // next key close it.
    if (GraphicsUtil.readSetting(1489, 0) < 2) {
      featureLocked = true;
      GameCanvas.showDialog(160, 119, 0, "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u653e", 0, false);
      return;
    }

    menuBusy = true;
    GameCanvas.showDialog(160, 119, 0,
        "\u662f\u5426\u521d\u59cb\u5316\u96c0\u795e\u4e89\u9738\u6a21\u5f0f\uff1f|@\u6ce8\u610f\uff1a\u672c\u64cd\u4f5c\u4f1a\u6e05\u7a7a\u60a8\u7684\u5173\u5361\u8fdb\u5ea6\uff01@",
        2, false);
  }


  public final void updateSettings() {
    boolean fromGame = GameCanvas.previousState == 2;

    if (featureLocked) {
      GameCanvas.handleDialogKey(true);
      return;
    }

    if (menuBusy) {
      GameCanvas.handleKeyNav(2, true, true);
      return;
    }

    if (GameCanvas.identity(GraphicsUtil.keyCode) >= 1001 && GameCanvas.identity(GraphicsUtil.keyCode) <= 1005) {
      optionIndex = GameCanvas.identity(GraphicsUtil.keyCode) - 1001;
      selectionTouched = true;
      return;
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7:
        GameCanvas.requestState(GameCanvas.previousState);
        return;

      case -6:
      case -5:
      case 53:
      case 103:
        // The reset row is index 2 with extraOption set and index 1 without it.
        switch (optionIndex) {
          case 1:
            if (!PlatformFlags.extraOption) {
              confirmReset();
            }
            break;
          case 2:
            if (PlatformFlags.extraOption) {
              confirmReset();
            }
            break;
          default:
            break;
        }
        return;

      case -4:
      case 54:
      case 104:
        switch (optionIndex) {
          case 0:
            // In on/off sound mode the volume toggles between 0 and the maximum. Otherwise it
            // steps by one.
            if (PlatformFlags.soundOnOff) {
              GameCanvas.setVolume(GameCanvas.volume == 0 ? MenuModes.MAX_VOLUME : 0);
            } else {
              GameCanvas.setVolume(GameCanvas.volume + 1);
            }
            GameCanvas.playSfx((byte) 1);
            return;
          case 1:
            if (PlatformFlags.extraOption) {
              menuReady = !menuReady;
            }
            break;
          default:
            break;
        }
        return;

      case -3:
      case 52:
      case 102:
        switch (optionIndex) {
          case 0:
            if (PlatformFlags.soundOnOff) {
              GameCanvas.setVolume(GameCanvas.volume == 0 ? MenuModes.MAX_VOLUME : 0);
            } else {
              GameCanvas.setVolume(GameCanvas.volume - 1);
            }
            GameCanvas.playSfx((byte) 1);
            return;
          case 1:
            if (PlatformFlags.extraOption) {
              menuReady = !menuReady;
            }
            break;
          default:
            break;
        }
        return;

      case -2:
      case 56:
      case 98:
        // Row count: volume, the extra toggle when extraOption is set, and the reset row when
        // entered from state 2. From state 2 without extraOption that gives 2 rows.
        optionIndex = GraphicsUtil.next(optionIndex, (fromGame ? 3 : 2) - (PlatformFlags.extraOption ? 0 : 1), true);
        return;

      case -1:
      case 50:
      case 116:
        optionIndex = GraphicsUtil.previous(optionIndex, (fromGame ? 3 : 2) - (PlatformFlags.extraOption ? 0 : 1), true);
        return;

      default:
        break;
    }
  }


  private void drawPreviousScreen(Graphics g) {
    // Only states 2 and 100 draw a backdrop. Any other previous state leaves the background
    // untouched.
    switch (GameCanvas.previousState) {
      case 2:
        paintMainMenu(g);
        break;
      case 100:
        paintTable(g);
        return;
      default:
        break;
    }
  }


  public final void paintSettings(Graphics g) {
    drawPreviousScreen(g);
    boolean fromGame = GameCanvas.previousState == 2;
    // The confirm label appears only on the reset row.
    drawDialog(1, 0, 0, 240, 320, false, optionIndex == (PlatformFlags.extraOption ? 2 : 1) ? "确定" : "", "返回");
    g.drawImage(GameCanvas.resources[0].getImage(76), 80, 132, 36);

    if (PlatformFlags.soundOnOff) {
      drawText(GameCanvas.volume == 0 ? "关" : "开", 142, 114, 17, 0xffee08, 0x8c1c09, (byte) 3);
    } else {
      g.drawImage(GameCanvas.resources[0].getImage(71), 132, 132, 36);
      for (int idx = 0; idx < MenuModes.MAX_VOLUME; idx++) {
        if (idx < GameCanvas.volume) {
          // Volume bars are 9 px apart: 133, 142, 151, and so on.
          g.drawImage(GameCanvas.resources[0].getImage(idx + 72), 133 + idx * 8 + idx, 130, 36);
        }
      }
    }

    if (PlatformFlags.extraOption) {
      g.drawImage(GameCanvas.resources[0].getImage(77), 80, 172, 36);
      g.drawImage(GameCanvas.resources[0].getImage(78 + (menuReady ? 0 : 1)), 133, 172, 36);
    }

    if (fromGame) {
      g.drawImage(GameCanvas.resources[0].getImage(40), 80, 130 + 40 * (PlatformFlags.extraOption ? 2 : 1), 36);
    }

    // Option rows are 40 px apart, starting at y 120.
    GraphicsUtil.drawTransformed(GameCanvas.resources[0].getImage(44), 40, 120 + 40 * optionIndex, 4);

    // Wobble arrows mark only the adjustable rows, never the reset row.
    if (optionIndex < (PlatformFlags.extraOption ? 2 : 1)) {
      drawLeftWobble(115, 119 + optionIndex * 40, false);
      drawRightWobble(170, 119 + optionIndex * 40, false);
    }

    if (menuBusy || featureLocked) {
      GameCanvas.updateDialog();
    }
  }


  public final void handleListKey() {
    // heldKey scrolls continuously while a key is held. The offset stops when the last of the 10
    // visible lines reaches the end.
    switch (GameCanvas.identity(GraphicsUtil.heldKey)) {
      case -2:
      case 56:
      case 98: {
        if (scrollOffset + 10 < GameCanvas.cachedTexts.length) {
          scrollOffset++;
        }
      }
      break;

      case -1:
      case 50:
      case 116: {
        if (scrollOffset > 0) {
          scrollOffset--;
        }
      }
      break;

      default:
        break;
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7:
      case -6:
      case -5:
      case 53:
      case 103: {
        GameCanvas.requestState(GameCanvas.previousState);
      }
      break;

      case -4:
      case 54:
      case 104: {
        // Page 3 is skipped
        if ((listIndex = GraphicsUtil.next(listIndex, helpTopics.length, true)) == 3) {
          listIndex++;
        }

        loadHelpTopic();
        scrollOffset = 0;
        GameCanvas.playSfx((byte) 1);
      }
      return;

      case -3:
      case 52:
      case 102: {
        // Stepping down onto page 3 moves on to page 2.
        if ((listIndex = GraphicsUtil.previous(listIndex, helpTopics.length, true)) == 3) {
          listIndex--;
        }

        loadHelpTopic();
        scrollOffset = 0;
        GameCanvas.playSfx((byte) 1);
      }
      return;

      default:
        break;
    }
  }


  /**
   * Read failures are ignored, so whatever text was read, possibly none, is still wrapped into
   * cachedTexts. Lines are split at '|' and at a width of 200.
   */
  public static void loadHelpTopic() {
    String text = "";
    DataReader reader = null;

    try {
      reader = new DataReader(GameCanvas.textRes.readEntry(30 + listIndex));
      // The resource is closed as soon as its bytes are read, before the records are parsed.
      GameCanvas.textRes.close();
      for (int idx = 0; idx < reader.count; idx++) {
        text += reader.getString(idx);
      }
    } catch (Exception e) {
    }

    GameCanvas.cachedTexts = GameCanvas.wrapText(text, '|', 200);

    // The reader is closed only if it was constructed.
    if (reader == null) {
      return;
    }

    reader.close();
  }


  public final void drawListPage(Graphics g) {
    drawPreviousScreen(g);

    // The scroll indicator is shown only when there are more than the 10 visible lines.
    drawDialog(8, 5, 5, 230, 310, 10 < GameCanvas.cachedTexts.length, "确定", "返回");

    drawLeftWobble(40, 50, false);
    drawRightWobble(191, 50, false);
    drawText(helpTopics[listIndex], 120, 45, 17, 0xffee08, 0x8c1c09, (byte) 3);

    // Draws at most 10 lines from scrollOffset, 20 px apart from y 80.
    for (int idx = scrollOffset; idx < 10 + scrollOffset && idx < GameCanvas.cachedTexts.length; idx++) {
      drawText(GameCanvas.cachedTexts[idx], 20, 80 + 20 * (idx - scrollOffset), 20, 0x943b23);
    }
  }
    public static boolean autoFight;
    public static int selectedIndex;
    
    static boolean bonusReady;
    static int battleTurn;
    static int battleCount;
    
    public static int wallSwapSettleTick;
    public static boolean wallSwapSettling;
    public static int hitCount;
    public static int missCount;
    public static int selectedFan;
    
    public static int careerIntroSeen;
    static int introScrollTick;
    static int introRevealTick;
    static int introSlideTick;
    static int introCaption1Tick;
    static int introZoomTick;
    static int introCaption2Tick;
    static int introCaption3Tick;
    static int introCaption4Tick;
    static int introDropTick;
    static int introFinaleTick;
    private static int introFrameTick;
    static boolean introSkipUsed;
    
    static int introFadeTick;
    
    static boolean introFading;
    static boolean introCaptionShown;
    private int cursorIndex2;
    
    public static boolean wheelMode;

    
    public final void paintPage(Graphics g) {
        
        paintTable(g);
        
        fillWithShade(0, 0, 0, 240, 320);
        
        // The page number is added to the dialog id, so pages 0 and 1 use 2 and 3.
        drawDialog(2+menuSeq, 10, 15, 220, 280, false, "确定", "返回");
        
        drawLeftWobble(86, 272, false);
        drawRightWobble(143, 272, false);
        drawText("翻页", 120, 272, 17, 16772616, 9182217, (byte)3);
        
        switch (menuSeq) {
        case 0: 
            drawWallTilesLeft(g);

            setTileStyle((byte)14, false);
            int cellW = BoardLogic.tileWidth;
            int cellH = BoardLogic.tileHeight;
            
            // per seat: number of cells drawn so far and index of the last one
            int counters[] = new int[4];
            int lastIds[] = new int[4];
            // Both start at -1, so a seat's first cell lands in slot 0. After the loop,
            // counters[k] is the slot of the seat's last cell, and lastIds[k] stays -1 for a seat
            // with no cells.
            for (int k = 0; k < counters.length; k++) {
                lastIds[k] = -1;
                counters[k] = -1;
            }
            for (int k = 0; k < BoardLogic.discardCount; k++) {

                int id = BoardLogic.discardInfo[k] &0x0F;
                // The low nibble of kinds[k] is the seat. counters and lastIds hold 4 entries, so
                // a nibble above 3 would index past them.
                counters[id]++;
                lastIds[id] = k;
                // With two players, seat 0 uses the menuGrid[3] origin with 8 cells per row.
                if (GameCanvas.twoPlayers && id == 0) {

                    BoardLogic.drawTile(BoardLogic.discardTiles[k], seatNamePos[3][0] + counters[id] % 8 * BoardLogic.tileWidth, seatNamePos[3][1] + counters[id] / 8 * BoardLogic.tileHeight);

                } else {
                    // Even seats wrap every 5 cells and odd seats every 8. Slot 7 of an even seat
                    // is column 2, row 1 (7 % 5, 7 / 5); in an odd seat it is column 7, row 0.
                    if (id % 2 == 0) {

                        BoardLogic.drawTile(BoardLogic.discardTiles[k], seatNamePos[id][0] + counters[id] % 5 * BoardLogic.tileWidth, seatNamePos[id][1] + counters[id] / 5 * BoardLogic.tileHeight);
                    } else {

                        BoardLogic.drawTile(BoardLogic.discardTiles[k], seatNamePos[id][0] + counters[id] % 8 * BoardLogic.tileWidth, seatNamePos[id][1] + counters[id] / 8 * BoardLogic.tileHeight);

                    }
                }
            }
            setTileStyle((byte)15, false);
            
            // This second pass redraws each seat's last cell with drawTile at the slot found
            // above, after the state has switched to 15. Empty seats are skipped, and so is the
            // selected seat while the canvas is in state 34.
            for (int k = 0; k < lastIds.length; k++) {
                if (lastIds[k] != -1) {
                    if (GameCanvas.currentState != 34 || BoardLogic.currentSeat != k) {
                        if (GameCanvas.twoPlayers && k == 0) {

                            BoardLogic.drawTile(BoardLogic.discardTiles[lastIds[k]], seatNamePos[3][0] + counters[k] % 8 * cellW, seatNamePos[3][1] + counters[k] / 8 * cellH);

                        } else {
                            if (k % 2 == 0) {

                                BoardLogic.drawTile(BoardLogic.discardTiles[lastIds[k]], seatNamePos[k][0] + counters[k] % 5 * cellW, seatNamePos[k][1] + counters[k] / 5 * cellH);
                            } else {
                                BoardLogic.drawTile(BoardLogic.discardTiles[lastIds[k]], seatNamePos[k][0] + counters[k] % 8 * cellW, seatNamePos[k][1] + counters[k] / 8 * cellH);

                            }
                        }
                    }
                }
            }
            
            break;
            
        case 1: 
            drawWallTilesLeft(g);
            
            if (GameCanvas.twoPlayers) {
                for (int i = 0; i < seatSprites[0].meldCount; i++) {

                    setTileStyle((byte)14, false);
                    
                    // melds is read from index 1, so melds must hold meldCount + 1 entries. Each
                    // entry takes three slots: i = 2 gives x = 50 + 6 * cellW + 2.
                    BoardLogic.drawMeld(seatSprites[0].melds[i + 1], 50 + i * 3 * BoardLogic.tileWidth + 2, 48);
                }
            } else {
                for (int i = 0; i < seatSprites[0].meldCount; i++) {

                    setTileStyle((byte)14, false);
                    
                    BoardLogic.drawStack(seatSprites[0].melds[i + 1], 198, 70 + i * 3 * BoardLogic.tileWidth - 3, false);
                }
            }
            
            if (!GameCanvas.twoPlayers) {
                for (int i = 0; i < seatSprites[2].meldCount; i++) {

                    setTileStyle((byte)14, false);
                    
                    BoardLogic.drawStack(seatSprites[2].melds[i + 1], 25, 70 + i * 3 * BoardLogic.tileWidth - 3, true);
                }
                for (int i = 0; i < seatSprites[3].meldCount; i++) {

                    setTileStyle((byte)14, false);
                    
                    BoardLogic.drawMeld(seatSprites[3].melds[i + 1], 50 + i * 3 * BoardLogic.tileWidth + 2, 48);
                }
            }
            
            setTileStyle((byte)14, false);
            for (int i = 0; i < activePlayer.meldCount; i++) {

                setTileStyle((byte)14, false);
                
                // The active player's row at y 230 is drawn in both layouts.
                BoardLogic.drawMeld(activePlayer.melds[i + 1], 50 + i * 3 * BoardLogic.tileWidth + 2, 230);
            }
            
            if (GameCanvas.twoPlayers) {
                if (isHandRevealed(0)) {

                    setTileStyle((byte)14, false);
                    BoardLogic.drawConcealedRow(g, seatSprites[0].hand, 53 + seatSprites[0].meldCount * 3 * BoardLogic.tileWidth, 48);
                    
                } else {

                    setTileStyle((byte)14, false);
                    // The rest of the 13-slot row is filled with frame 21. A count of 2 fills
                    // slots 6 to 12, and nothing is drawn once count * 3 reaches 13.
                    for (int i1 = seatSprites[0].meldCount * 3; i1 < 13; i1++) {

                        // Anchor 20 is TOP | LEFT in MIDP Graphics.
                        g.drawImage(GameCanvas.resources[1].getImage(21), 50 + BoardLogic.tileWidth * i1, 48, 20);
                    }
                }
            } else {
                if (isHandRevealed(0)) {
                    
                    setTileStyle((byte)14, false);
                    BoardLogic.drawStack(seatSprites[0].hand, 198, 70 + seatSprites[0].meldCount * 3 * BoardLogic.tileWidth, false);
                    
                } else {
                    
                    setTileStyle((byte)14, false);
                    for (int i = seatSprites[0].meldCount * 3; i < 13; i++) {

                        GraphicsUtil.drawTransformed(GameCanvas.resources[1].getImage(21), 198, 70 + GameCanvas.resources[1].getImage(21).getWidth() * i, 6);
                    }
                }
            }
            
            if (!GameCanvas.twoPlayers) {
                if (isHandRevealed(2)) {

                    setTileStyle((byte)14, false);
                    BoardLogic.drawStack(seatSprites[2].hand, 25, 70 + seatSprites[2].meldCount * 3 * BoardLogic.tileWidth, true);
                    
                } else {

                    setTileStyle((byte)14, false);
                    for (int i = seatSprites[2].meldCount * 3; i < 13; i++) {

                        GraphicsUtil.drawTransformed(GameCanvas.resources[1].getImage(21), 25, 70 + GameCanvas.resources[1].getImage(21).getWidth() * i, 5);
                    }
                }
                if (isHandRevealed(3)) {

                    setTileStyle((byte)14, false);
                    BoardLogic.drawConcealedRow(g, seatSprites[3].hand, 53 + seatSprites[3].meldCount * 3 * BoardLogic.tileWidth, 48);
                    
                } else {

                    setTileStyle((byte)14, false);
                    for (int i = seatSprites[3].meldCount * 3; i < 13; i++) {

                        // This filler row is shifted right by twice seat 3's count.
                        g.drawImage(GameCanvas.resources[1].getImage(21), 50 + BoardLogic.tileWidth * i + (seatSprites[3].meldCount << 1), 48, 20);
                    }
                }
            }
            
            setTileStyle((byte)14, false);
            BoardLogic.drawConcealedRow(g, activePlayer.hand, 53 + activePlayer.meldCount * 3 * BoardLogic.tileWidth, 230);
            
            // The drawn tile is shown only while seat 1 is selected and drawnTile is positive.
            if (BoardLogic.currentSeat == 1 && BoardLogic.drawnTile > 0) {

                BoardLogic.drawTile(BoardLogic.drawnTile, 200, 230);
            }
            break;
        }
    }

    
    public static void handlePageKeys() {
        switch (GraphicsUtil.keyCode) {
            case -7: 
            case -6: 
            case -5: 
            case -2:
            case 53: 
            case 56: 
            case 98: 
            case 103: 
                GameCanvas.requestState(GameCanvas.previousState);
                break;
            case -4: 
            case -3: 
            case 52: 
            case 54: 
            case 102: 
            case 104: 
                // Left and right flip menuSeq between 0 and 1. The increment happens first, so 1
                // becomes 2 % 2 = 0.
                menuSeq = ++menuSeq%2;
                GameCanvas.playSfx((byte)1);
                break;
            default:
                break;
        }
    }

    
    public static void loadIntroCaption() {
        String contents = "";
        DataReader rs = null;
        try {
            // The resource id is 1 + introCaption, so introCaption 3 reads resource 4.
            rs = new DataReader(GameCanvas.textRes.readEntry(1 + introCaption));
            GameCanvas.textRes.release();
            
            for (int i = 0; i < rs.count; i++) {
                contents += rs.getString(i);
            }
        } catch (Exception e) {
        }
        
        GameCanvas.cachedTexts = GameCanvas.wrapText(contents, '|', 220);
        
        // rs stays null only when opening failed. Otherwise it is closed, even after a read error.
        if (rs == null) return;
        rs.close();
    }

    
    public static void paintSequence(Graphics g) {
        GraphicsUtil.clearScreen(0x000000);
        
        if (introCaptionShown) {
            for (int i = 0; i < GameCanvas.cachedTexts.length; i++) {
                // Text lines are 20 px apart, starting at a y chosen by introCaption.
                drawText(GameCanvas.cachedTexts[i], 10, introCaptionY[introCaption] + i * 20, 20, 0xFFFFFF);
            }
        }
        
        switch (introScene) {
            case 1:
                
                // The clip opens upward from y 117 over 10 ticks of introRevealTick. At 5 its top is 38
                // + 79 * 5 / 10 = 77 and its height 39; at 10 it covers 38 to 117.
                g.setClip((240 - GameCanvas.resources[8].getImage(1).getWidth()) / 2, 38 + 79 * (10 - introRevealTick) / 10, GameCanvas.resources[8].getImage(1).getWidth(), 79 * introRevealTick / 10);
                // As introScrollTick goes from 0 to 30, the image scrolls up until only its last 79 px
                // show.
                int flashOffset = (GameCanvas.resources[8].getImage(1).getHeight() - 79) * introScrollTick / 30;
                
                g.drawImage(GameCanvas.resources[8].getImage(1), 120, 38 - flashOffset, 1|16);
                
                g.drawImage(GameCanvas.resources[8].getImage(5), 120 - GameCanvas.resources[8].getImage(1).getWidth() / 2, 38, 4|16);
                
                // Frame 0 slides out to the left from the right edge of frame 1 as introSlideTick
                // reaches 20.
                g.drawImage(GameCanvas.resources[8].getImage(0), (240 + GameCanvas.resources[8].getImage(1).getWidth()) / 2 - GameCanvas.resources[8].getImage(0).getWidth() * introSlideTick/20, 117, 4|32);
                g.setClip(0, 0, 240, 320);
                
                // The clip grows from the centre of frame 4 over 16 steps of introZoomTick. At 8 it
                // shows half the width and half the height.
                int flashWidth = GameCanvas.resources[8].getImage(4).getWidth() * introZoomTick / 16;
                int flashHeight = GameCanvas.resources[8].getImage(4).getHeight() * introZoomTick / 16;
                g.setClip(120 - flashWidth / 2, 157 + GameCanvas.resources[8].getImage(4).getHeight() / 2 - flashHeight / 2, flashWidth, flashHeight);
                g.drawImage(GameCanvas.resources[8].getImage(4), 120, 157, 1|16);
                
                int narrowOffset = 0;
                // While 0 < introShakeTick < 40, frame 2 shifts right by introShakeTick % 3 px, a shake of
                // 0 to 2 px.
                if (introShakeTick > 0 && introShakeTick < 40) {
                    switch (introShakeTick % 3) {
                        case 1:
                            narrowOffset = 1;
                            break;
                        case 2:
                            narrowOffset = 2;
                            break;
                        case 3:
                            narrowOffset = -1;
                            break;
                        case 4:
                            narrowOffset = -2;
                            break;
                    }
                }
                g.drawImage(GameCanvas.resources[8].getImage(2), 75 + narrowOffset, 157, 4|16);
                
                // Frame 3 shows only for introShakeTick 1 to 3, moving 4 px right and down each tick.
                if (introShakeTick > 0 && introShakeTick < 4) {
                    g.drawImage(GameCanvas.resources[8].getImage(3), 111 + 4 * introShakeTick, 212 + 4 * introShakeTick, 4|16);
                }
                
                g.setClip(0, 0, 240, 320);
                break;
                
            case 2:
                
                // y runs from minus the image height at introDropTick 0 to 0 at 30, sliding the image
                // down into place.
                g.drawImage(GameCanvas.resources[8].getImage(6), 0, GameCanvas.resources[8].getImage(6).getHeight() * (introDropTick - 30) / 30, 4|16);
                
                if (introCaptionShown) {
                    // This image bobs by one pixel, switching every two ticks of introCaption3Tick.
                    g.drawImage(GameCanvas.resources[8].getImage(7), 117, 15 + (introCaption3Tick / 2) % 2, 4|16);
                }
                break;
                
            case 3:
                
                int expandHeight = GameCanvas.resources[8].getImage(8).getHeight() + GameCanvas.resources[8].getImage(9).getHeight();
                // The clip opens evenly about the middle of frames 8 and 9 stacked, over 12 ticks.
                // Integer division reaches the full height only at 12.
                g.setClip(0, 57 + expandHeight / 2 - expandHeight * expandTick / 12 / 2, 240, expandHeight * expandTick / 12);
                
                g.drawImage(GameCanvas.resources[8].getImage(8), 120, 57, 1|16);
                // One extra tile covers the remainder when 240 is not a multiple of the tile
                // width.
                for (int i2 = 0; i2 < 240 / GameCanvas.resources[8].getImage(9).getWidth() + 1; i2++) {
                    g.drawImage(GameCanvas.resources[8].getImage(9), GameCanvas.resources[8].getImage(9).getWidth() * i2, 57 + GameCanvas.resources[8].getImage(8).getHeight(), 4|16);
                }
                
                // Frame 10 sits at its base for introFinaleTick 0 and 1, rises 20 px at 2 and 3, and is
                // gone from 4.
                if (introFinaleTick < 4) {
                    g.drawImage(GameCanvas.resources[8].getImage(10), 103, expandHeight + 57 - 13 - ((introFinaleTick < 2) ? 0 : 20), 1|32);
                }
                
                if (introFinaleTick > 1) {
                    if (introFinaleTick == 2) {
                        g.drawImage(GameCanvas.resources[8].getImage(12), 120, expandHeight + 57  -20, 1|32);
                    } else {
                        // After tick 2, frames 13 and 14 alternate, and frame 15 switches tint on
                        // every tick.
                        g.drawImage(GameCanvas.resources[8].getImage(13 + (introFinaleTick % 2)), 120, expandHeight + 57  -20, 1|32);
                        g.drawImage(GameCanvas.resources[8].getImage(15, (byte)(introFinaleTick % 2 == 0 ? -1 : 0)), 120, expandHeight + 57  -20, 1|32);
                    }
                } else {
                    g.drawImage(GameCanvas.resources[8].getImage(11), 120, expandHeight + 57, 1|32);
                }
                
                if (introFinaleTick > 0) {
                    switch (introFinaleTick) {
                        case 1:
                            g.drawImage(GameCanvas.resources[8].getImage(16), 95, expandHeight + 57 -75, 1|32);
                            break;
                        default:
                            // From tick 2, frames 16 to 19 cycle, each one shown for two ticks.
                            g.drawImage(GameCanvas.resources[8].getImage(16 + ((introFinaleTick / 2) % 4)), 95, expandHeight + 57 -20, 1|32);
                            break;
                    }
                }
                g.drawImage(GameCanvas.resources[8].getImage(20 + ((introFrameTick / 2) % 3)), 120, 57, 1|16);
                
                g.setClip(0, 0, 240, 320);
                break;
        }
        
        if (introFading) {
            // The fade overlay uses introFadeTick / 2, so each of levels 0, 1 and 2 lasts two ticks.
            fillWithShade(introFadeTick / 2, 0, 0, 240, 320);
        }
        
        if (introFinaleTick == 2) {
            GraphicsUtil.clearScreen(0xFFFFFF);
        }
        
        drawRightSoft(7, "跳过");
        
        if (!introSkipRequested) {
            drawText("按5键继续", 120, 319, 33, 16772616, 9182217, (byte)3);
        }
    }

    
    public final void handleSequenceKeys() {
        switch (GraphicsUtil.keyCode) {
            case -7: 
                finishCareerIntro();
                break;
                
            case -5:
            case 53: 
            case 103: 
                if (!introSkipRequested) {
                    introSkipRequested = true;
                    return;
                }
                break;
        }
    }

    
    private static void finishCareerIntro() {
        GameCanvas.requestState(91);
        careerIntroSeen = 1;
    }

    
    // Advances the intro scenes; a short fade runs between scenes.
    public final void updateSequence() {
        introFrameTick++;
        // A skip starts one fade that jumps to the next scene. introSkipUsed is never cleared here,
        // so the skip key can cut short only one scene.
        if (introSkipRequested && !introSkipUsed && !introFading) {
            introSkipUsed = true;
            introFading = true;
            introFadeTick = 0;
        }
        // The fade lasts six ticks. introFadeTick runs 1 to 5, and the sixth increment clears the
        // text, ends the fade and moves to the next scene. After scene 3 the intro ends through
        // finishCareerIntro.
        if (introFading) {
            introFadeTick++;
            if (introFadeTick > 5) {
                introCaptionShown = false;
                introFading = false;
                introFadeTick = 0;
                introScene++;
                if (introScene > 3) {
                    finishCareerIntro();
                    return;
                }
            }
        }
        // Each branch advances only the first counter still below its limit and then returns. The
        // phases of a scene therefore play one after another, one tick per step, and reordering
        // these checks reorders the animation.
        switch (introScene) {
            case 1:
                
                if (introRevealTick < 10) {
                    introRevealTick++;
                    return;
                }
                if (introScrollTick < 30) {
                    introScrollTick++;
                    return;
                }
                
                if (introSlideTick < 20) {
                    introSlideTick++;
                    return;
                }
                
                if (introCaption1Tick < 40) {
                    if (!introCaptionShown) {
                        introCaptionShown = true;
                        // introCaption must be set before loadIntroCaption, which reads it to pick the
                        // resource. The introCaptionShown guard loads each text only once per phase.
                        introCaption = 1;
                        loadIntroCaption();
                    }
                    introCaption1Tick++;
                    return;
                }
                
                if (introZoomTick < 16) {
                    if (introCaptionShown) {
                        introCaptionShown = false;
                    }
                    introZoomTick++;
                    return;
                }
                
                if (introShakeTick < 40) {
                    introShakeTick++;
                    return;
                }
                
                if (introCaption2Tick < 40) {
                    if (!introCaptionShown) {
                        introCaptionShown = true;
                        introCaption = 2;
                        loadIntroCaption();
                    }
                    introCaption2Tick++;
                    return;
                }
                
                // A scene ends by starting the fade. While the fade runs, every counter is already
                // full, so later ticks reach this check and fall through to break.
                if (!introFading) {
                    introFading = true;
                    introFadeTick = 0;
                    return;
                }
                break;
            case 2:
                
                if (introDropTick < 30) {
                    introDropTick++;
                    return;
                }
                
                if (introCaption3Tick < 40) {
                    if (!introCaptionShown) {
                        introCaptionShown = true;
                        introCaption = 3;
                        loadIntroCaption();
                    }
                    introCaption3Tick++;
                    return;
                }
                
                if (!introFading) {
                    introFading = true;
                    introFadeTick = 0;
                    return;
                }
                break;
            case 3:
                
                if (expandTick < 12) {
                    expandTick++;
                    return;
                }
                
                if (introCaption4Tick < 40) {
                    if (!introCaptionShown) {
                        introCaptionShown = true;
                        introCaption = 4;
                        loadIntroCaption();
                    }
                    introCaption4Tick++;
                    return;
                }
                
                if (introFinaleTick < 50) {
                    // For the first five ticks the earlier text stays hidden. At tick 6 the text
                    // for introCaption 5 appears and stays while the counter runs on to 50.
                    if (introFinaleTick < 5) {
                        if (introCaptionShown) {
                            introCaptionShown = false;
                        }
                    } else if (introFinaleTick == 6 && !introCaptionShown) {
                        introCaptionShown = true;
                        introCaption = 5;
                        loadIntroCaption();
                    }
                    introFinaleTick++;
                    return;
                }
                
                if (!introFading) {
                    // These calls run only once, because introFading is set in the same step.
                    createShadeTile(0, 0xFFFFFF, 30);
                    createShadeTile(1, 0xFFFFFF, 60);
                    createShadeTile(2, 0xFFFFFF, 100);
                    introFading = true;
                    introFadeTick = 0;
                }
                break;
        }
    }

    
    public static void paintTitle(Graphics g) {
        drawScrollingBanner();
        
        // Frames advance once every two paints. titleAnimTick stops at 196, so the last frame is 301 +
        // 98 = 399.
        animator.setFrame(301 + titleAnimTick / 2);
        animator.paint(0, 0, 0);
        g.drawImage(GameCanvas.resources[7].getImage(2), 120, 319, 1|32);
        // A skip request takes effect during paint, after the current frame has been drawn.
        if (titleSkipRequested) {
            GameCanvas.requestState(2);
        }
        
        // Painting also advances titleAnimTick, so the animation speed follows the paint rate.
        if (titleAnimTick / 2 < 98) {
            titleAnimTick++;
            drawRightSoft(7, "跳过");
            return;
        }
        
        titlePromptBlinkTick++;
        // After the animation the prompt blinks, shown for 4 of every 7 ticks.
        if (titlePromptBlinkTick % 7 < 4) {
            g.drawImage(GameCanvas.resources[7].getImage(0), 120, 302, 1|32);
        }
    }

    
    public static void updateTitle() {
        // During the animation only key -7 skips. Afterwards any keyCode other than NO_KEY
        // does.
        if (titleAnimTick / 2 < 98) {
            if (GraphicsUtil.keyCode == -7) {
                titleSkipRequested = true;
            }
        } else if (GraphicsUtil.keyCode != GraphicsUtil.NO_KEY) {
            titleSkipRequested = true;
        }
    }

    
    public final void updateMainMenu() {
        // exiting takes priority over everything. While welcomeDialogOpen or lockedModeDialogOpen is set, a key only calls
        // handleDialogKey(true) and is consumed.
        if (exiting) {
            GameCanvas.handleKeyNav(2, true, true);
            return;
        }
        if (welcomeDialogOpen || lockedModeDialogOpen) {
            GameCanvas.handleDialogKey(true);
            return;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            
            case -6: 
            case -5:
            case 53: 
            case 103: 

                switch (selectedMenuEntry) {
                    case 0:
                        setTwoPlayer(true);
                        initSeatCharacters();
                        mode = 0;
                        skillEnabled = false;
                        wheelMode = false;
                        itemsEnabled = true;
                        // finishCareerIntro sets careerIntroSeen to 1, so after the intro this entry goes to
                        // state 91; with 0 it goes to state 8.
                        if (careerIntroSeen > 0) {
                            GameCanvas.requestState(91);
                        } else {
                            GameCanvas.requestState(8);
                        }
                        break;
                    case 1:
                        setTwoPlayer(false);
                        mode = 3;
                        skillEnabled = true;
                        wheelMode = true;
                        itemsEnabled = true;
                        GameCanvas.requestState(91);
                        break;
                    case 2:
                        // Entry 2 stays locked until counter 1489 reaches 2. Setting lockedModeDialogOpen sends
                        // the next key to handleDialogKey instead of the menu.
                        if (GraphicsUtil.getCounter(1489, 0) < 2) {
                            lockedModeDialogOpen = true;
                            GameCanvas.showDialog(160, 119, 0, "此模式暂未开启，请先进入其他推荐模式进行挑战！", 1, false);
                        } else {
                            initSeatCharacters();
                            mode = 1;
                            skillEnabled = false;
                            wheelMode = false;
                            itemsEnabled = false;
                            GameCanvas.requestState(104);
                        }
                        break;
                    case 3:
                        GraphicsUtil.clearKeys();
                        GraphicsUtil.setPaused(true);
                        GameCanvas.overlay.openCommunity(0);
                        
                        System.out.println("QQ社区");
                        break;
                    case 4:
                        System.out.println("QQ游戏中心");
                        GraphicsUtil.setPaused(true);
                        STA.canvas.hideNotify();
                        STA.openUrl(STA.instance.getAppProperty("GameCenterUrl"), true);
                        break;
                    case 5:
                        GraphicsUtil.clearKeys();
                        GameCanvas.overlay.openRanking(0);
                        System.out.println("积分榜单");
                        break;
                    case 6:
                        GameCanvas.requestState(125);
                        canvas.loadMoreGame();
                        break;
                    case 7:
                        GameCanvas.requestState(102);
                        break;
                    case 8:
                        GameCanvas.requestState(4);
                        break;
                    case 9:
                        GameCanvas.requestState(125);
                        canvas.loadMoreGame();
                        canvas.openedForExit = true;
                        break;                                              
                    default:
                        break;
                }
                break;
            
            case -4:
            
            case 54: 
            
            case 104:  {
                backdropPanForward = false;
                menuSliding = true;
                menuSlidingForward = true;
                menuSlideStep = 0;
                // The menu has ten entries, 0 to 9, and wraps at both ends. backdropPanForward is true
                // only after an upward move.
                selectedMenuEntry++;
                if (selectedMenuEntry > 9) {
                    selectedMenuEntry = 0;
                }
               break;
            }
            
            case -3:
            
            case 52: 
            
            case 102:  {
                backdropPanForward = true;
                menuSliding = true;
                menuSlidingForward = false;
                menuSlideStep = 0;
                selectedMenuEntry--;
                if (selectedMenuEntry < 0) {
                    selectedMenuEntry = 9;
                }
                break;
            }
            
        }
    }

    
    /**
     * Resets difficulty to 1 and puts the cursor on the first row.
     */
    public final void prepareTableSize() {
        difficulty = 1;
        cursorIndex2 = 0;
    }

    
    private void confirm() {
        // Row 0 enables and row 1 disables; either way the next state is 95.
        switch(cursorIndex2) {
            case 0:
                setTwoPlayer(true);
                break;
            case 1:
                setTwoPlayer(false);
                break;
        }
        GameCanvas.requestState(95);
    }

    
    public final void updateTableSize() {
        // Identities 1001 and 1002 map to rows 0 and 1. Touching the highlighted row confirms it;
        // touching the other row only selects it. Neither value matches a case in the switch
        // below.
        if (GameCanvas.identity(GraphicsUtil.keyCode) >= 1001 && GameCanvas.identity(GraphicsUtil.keyCode) <= 1002) {
            if (cursorIndex2 == GameCanvas.identity(GraphicsUtil.keyCode) - 1001) {
                confirm();
            } else {
                cursorIndex2 = GameCanvas.identity(GraphicsUtil.keyCode) - 1001;
                GameCanvas.playSfx((byte)1);
            }
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -7: 
                 GameCanvas.requestState(2);
                 break;
            case -6: 
            case -5:
            case 53: 
            case 103: 
                 confirm();
                 break;
            case -1:
            case 50: 
            case 116: 
                 // Both moves wrap over the two rows.
                 cursorIndex2 = GraphicsUtil.previous(cursorIndex2, 2, true);
                 GameCanvas.playSfx((byte)1);
                 break;
            case -2:
            case 56: 
            case 98: 
                 cursorIndex2 = GraphicsUtil.next(cursorIndex2, 2, true);
                 GameCanvas.playSfx((byte)1);
                 break;
        }
    }

    
    public final void paintTableSize(Graphics g) {
        
        drawScrollingBanner();
        
        drawDialog(-1, 15, 60, 210, 140, false, null, null);
        
        // The 26 px bar starts 13 px above a row's centre: row 1, centred at y 155, gets a bar at
        // 97 + 45 = 142.
        drawHighlight(28, 97 + 45 * cursorIndex2, 184, 26);
        
        for (int i2 = 0; i2 < 2; i2++) {
            
            // Anchor 3 is HCENTER | VCENTER, which centres each label on its row.
            g.drawImage(GameCanvas.resources[0].getImage(i2 + 90), 120, 110 + i2 *45, 3);
            
        }
        
        g.drawImage(GameCanvas.resources[0].getImage(11), 45, 110, 3);
        g.drawImage(GameCanvas.resources[0].getImage(11), 195, 110, 3);
        g.drawImage(GameCanvas.resources[0].getImage(57), 45, 155, 3);
        g.drawImage(GameCanvas.resources[0].getImage(57), 195, 155, 3);
        
        drawLeftSoft(0, "确定");
        drawRightSoft(6, "返回");
    }
    public static int timer;
    static boolean cancelled;
    public static boolean feePaidDialogOpen;
    private int pageIndex;
    private int storySpeaker;
    int firstFanGroupShown;
    boolean fanDetailOpen;
    boolean fanListSliding;
    private int fanSlideStep;
    private int[] fanGroupStarts = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};
    private static int baseY2;
    private int digitWheelTick = 0;


    public final void paintMainMenu(Graphics g) {
        if (PlatformFlags.demoMode) {
            drawScrollingBanner();
            g.drawImage(GameCanvas.resources[7].getImage(-3), 120, 67, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(GameCanvas.resources[7].getImage(-4), 120, 67 + GameCanvas.resources[7].getImage(-3).getHeight(), Graphics.TOP | Graphics.HCENTER);
            drawText(menuNames[0 + selectedMenuEntry], 120, 240, Graphics.TOP | Graphics.HCENTER, selectedMenuEntry == 4 || selectedMenuEntry == 6 ? 0xFF0000 : 0xFFD700, 0, (byte) 3);
            switch (selectedMenuEntry) {
               case 0:
               case 1:
                  g.drawImage(GameCanvas.resources[7].getImage(0x2d), 120, 261, Graphics.TOP | Graphics.HCENTER);
               default:
                  break;
            }
            drawLeftWobble(4, 241, false);
            drawRightWobble(227, 241, false);
            g.drawImage(GameCanvas.resources[7].getImage(2), 120, 319, Graphics.BOTTOM | Graphics.HCENTER);
            if (exiting || welcomeDialogOpen || lockedModeDialogOpen) {
               GameCanvas.updateDialog();
            }
            return;
         }
         drawScrollingBanner();
         g.drawImage(GameCanvas.resources[7].getImage(2), 120, 319, Graphics.BOTTOM | Graphics.HCENTER);
         int focusY = selectedMenuEntry;
         // The transition lasts two frames, menuSlideStep 0 then 1. menuSlidingForward picks which way the
         // wheels shift by thirds of menuWidth (70/3 = 23, 140/3 = 46).
         if (menuSliding) {
            if (menuSlidingForward) {
               if (menuSlideStep < 1) {
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3 + menuWidth, 129, baseY2, focusY + 1, false);
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3, 160, baseY2 + menuHeight/3, focusY, false);
                  drawDigitWheel(g, 120 - menuWidth/3, 129, baseY2 + (menuHeight << 1)/3, focusY - 1, false);
                  drawDigitWheel(g, 120 - menuWidth/3 - menuWidth, 129, baseY2, focusY - 2, false);
               } else {
                  drawDigitWheel(g, 120 + menuWidth/3 + menuWidth, 129, baseY2, focusY + 1, false);
                  drawDigitWheel(g, 120 + menuWidth/3, 160, baseY2 + (menuHeight << 1)/3, focusY, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3, 129, baseY2 + menuHeight/3, focusY - 1, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3 - menuWidth, 129, baseY2, focusY - 2, false);
               }
            } else {
               if (menuSlideStep < 1) {
                  drawDigitWheel(g, 120 + menuWidth/3 + menuWidth, 129, baseY2, focusY + 2, false);
                  drawDigitWheel(g, 120 + menuWidth/3, 129, baseY2 + (menuHeight << 1)/3, focusY + 1, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3, 160, baseY2 + menuHeight/3, focusY, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3 - menuWidth, 129, baseY2, focusY - 1, false);
               } else {
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3 + menuWidth, 129, baseY2, focusY + 2, false);
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3, 129, baseY2 + menuHeight/3, focusY + 1, false);
                  drawDigitWheel(g, 120 - menuWidth/3, 160, baseY2 + (menuHeight << 1)/3, focusY, false);
                  drawDigitWheel(g, 120 - menuWidth/3 - menuWidth, 129, baseY2, focusY - 1, false);
               }
            }
            menuSlideStep++;
            if (menuSlideStep > 1) {
               menuSliding = false;
            }
         } else {
            // At rest the selected wheel is centred, with its neighbours 70 pixels to either side
            // and 30 pixels lower.
            drawDigitWheel(g, 120, 160, baseY2, focusY, true);
            drawDigitWheel(g, 120 - menuWidth, 129, baseY2 + 30, focusY - 1, false);
            drawDigitWheel(g, 120 + menuWidth, 129, baseY2 + 30, focusY + 1, false);
         }
         animator.setFrame(399);
         animator.paint(0, 0, 0);
         if (exiting || welcomeDialogOpen || lockedModeDialogOpen) {
             GameCanvas.updateDialog();
         }
    }


   // Draws one digit wheel hanging from a line; the selected wheel is animated.
   private void drawDigitWheel(Graphics g, int posX, int glyph, int k, int animFrame2, boolean isSelected) {
      // Neighbouring wheels pass focusY-2 to focusY+2, so values wrap round the ten digits: 10 and
      // 11 become 0 and 1, -1 and -2 become 9 and 8.
      if (animFrame2 > 9) {
         animFrame2 -= 10;
      } else if (animFrame2 < 0) {
         animFrame2 += 10;
      }

      int i = 0;
      int c = 0;

      g.setColor(0xfc051e);

      if (!isSelected) {
         g.drawLine(posX, glyph, posX, k + glyph - 50);
         drawGlyph(g, posX, k + glyph - 50, digitTable[animFrame2], 0);

         GameCanvas.resources[7].getImage(6);
         g.drawImage(GameCanvas.resources[7].image, posX, k + glyph - 50, 17);
         GameCanvas.resources[7].getImage(4);
         // The digit strip holds ten equal columns, and column animFrame2 is drawn. 17 is TOP |
         // HCENTER.
         i = GameCanvas.resources[7].image.getWidth()/10;
         c = animFrame2;
         ImageRenderer.drawRegion(GameCanvas.resources[7].image, posX, k + glyph - 50 + 5, c*i, 0, i, 320, 17);
      } else {
         g.drawLine(posX, glyph, posX, k + glyph);
         // digitWheelTick/4 % 4 steps through phases 0-3, four frames each. Phases 0 and 2 use offset
         // 0, phase 1 uses 1 and phase 3 uses 2. The strip frame instead shifts by +1 in phase 1
         // and by -1 in phase 3.
         drawGlyph(g, posX, k + glyph - 10, digitTable[animFrame2], 0 + ((digitWheelTick/4 % 4 % 2 != 0) ? digitWheelTick/4 % 4 != 1 ? 2 : 1 : 0));

         GameCanvas.resources[7].getImage(6 + ((digitWheelTick/4 % 4 % 2 != 0) ? digitWheelTick/4 % 4 != 1 ? 2 : 1 : 0));
         g.drawImage(GameCanvas.resources[7].image, posX, k + glyph - 10, 17);
         GameCanvas.resources[7].getImage(4 + ((digitWheelTick/4 % 4 % 2 != 0) ? digitWheelTick/4 % 4 != 1 ? -1 : 1 : 0));
         i = GameCanvas.resources[7].image.getWidth()/10;
         c = animFrame2;
         ImageRenderer.drawRegion(GameCanvas.resources[7].image, posX, k + glyph - 10 + 5, c*i, 0, i, 320, 17);
         digitWheelTick++;
         switch (animFrame2) {
            case 0:
            case 1:
               g.drawImage(GameCanvas.resources[7].getImage(0x2d), posX, k + glyph + 2 + 10, 17);
            default:
               break;
         }
      }
   }


   private void drawGlyph(Graphics g, int posX, int posY, int glyph, int animFrame2) {
      if (PlatformFlags.demoMode) {
         return;
      }
      // glyphTable has three frames per glyph, so glyph 9 frame 2 reads index 29. Frames must stay
      // within 0 to 2.
      GameCanvas.resources[7].getImage(glyphTable[glyph*3 + animFrame2]);
      g.drawImage(GameCanvas.resources[7].image, posX, posY, Graphics.BOTTOM | Graphics.HCENTER);
   }


    public static void clearShadeTiles() {
        for (int i = 0; i < shadeTiles.length; i++) {
            shadeTiles[i] = null;
            shadeTileColors[i] = -1;
        }
        
    }


    public static void createShadeTile(int slot, int color, int opacityPercent) {
        shadeTileColors[slot] = color;
        shadeTiles[slot] = ImageRenderer.createTile(30, 30, color, color, opacityPercent, true);
    }


   private static void fillWithShade(int slot, int x, int y, int width, int height) {
      // A slot past the end falls back to the last cached image, and an empty slot draws
      // nothing.
      if (slot >= shadeTiles.length)
         slot = shadeTiles.length - 1;
      if (shadeTiles[slot] == null)
         return;
      GraphicsUtil.graphics.setClip(x, y, width, height - 1);
      // Tile counts round up and the loops run one past them. For example, 241 pixels with
      // 30-pixel tiles gives 9, and 10 columns are drawn; the clip trims the excess.
      int columns = width/shadeTiles[slot].getWidth();
      if (columns * shadeTiles[slot].getWidth() < width) columns++;
      int rows = height/shadeTiles[slot].getHeight();
      if (rows * shadeTiles[slot].getHeight() < height) rows++;
      for (int column = 0; column <= columns; column++) {
         for (int row = 0; row <= rows; row++)
            GraphicsUtil.graphics.drawImage(shadeTiles[slot], x + column*shadeTiles[slot].getWidth(), y + row*shadeTiles[slot].getHeight(), 20);
      }
      // Restores the full 240x320 clip for later drawing.
      GraphicsUtil.graphics.setClip(0, 0, 240, 320);
   }


   private static void shadeTextStrip(int index, int i, int j, int k, int l, int i1, int j1) {
      fillWithShade(0, 0, j, 241, 20);
   }


    public final void paintFanList(Graphics g) {
        drawPreviousScreen(g);
        fillWithShade(0, 0, 0, 240, 320);
        drawDialog(4, 10, 15, 220, 280, false, "确定", "返回");
        drawBar(17, 59, 206);
        drawBar(17, 265, 206);
        drawLeftWobble(28, 40, false);
        drawRightWobble(200, 40, false);
        drawDownWobble(112, 85, false);
        drawUpWobble(112, 243, false);

        int x = 0;

        g.setClip(40, 40, 160, 34);
        // Labels start at firstFanGroupShown and are clipped to the 160-pixel strip. The group containing
        // selectedFan is highlighted.
        for (int i = firstFanGroupShown; i < fanGroupStarts.length && i < fanGroupStarts.length - 1; i++) {
            if (selectedFan >= fanGroupStarts[i] && selectedFan < fanGroupStarts[i + 1]) {
               drawText(new StringBuffer().append("").append(fanGroupValues[i]).append(" ").toString(), x + 40, 40, 20, 0xffffff, 0xff0000, (byte) 3);
            } else {
               drawText(new StringBuffer().append("").append(fanGroupValues[i]).append(" ").toString(), x + 40, 40, 20, 0x943b23);
            }
            x += GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(fanGroupValues[i]).append(" ").toString());
        }
        g.setClip(0, 0, 240, 320);

        if (fanBarMoving) {
            // fanBarFromY holds the bar position from before the move (see rememberFanBarY). The bar
            // slides from there to the new row as fanSlideStep goes 0 to 4; at step 0 it sits at 83
            // plus the old row times 22.
            int selHeight = fanBarFromY - (17 + (selectedFan - fanListTop + 1) * 22);
            drawHighlight((240 - 186)/2, 83 + (selectedFan - fanListTop + 1) * 22 + selHeight*(4 - fanSlideStep)/4, 186, 22);
        } else {
            drawHighlight((240 - 186)/2, 83 + (selectedFan - fanListTop + 1) * 22, 186, 22);
        }

        drawText("序号", 30 + 8, 65, 17, 0x943b23);

        if (fanListSliding) {
            // The clip is exactly six 22-pixel rows (132 high).
            g.setClip(10, 107, 220, 132);
            // Rows from both the old and the new top are drawn. Each moves up by (fanSlideToTop -
            // fanSlideFromTop)*22*fanSlideStep/4; for example, fanSlideFromTop 0 and fanSlideToTop 3 at step 2 shifts 33 pixels.
            for (int i = fanSlideFromTop > fanSlideToTop ? fanSlideToTop : fanSlideFromTop; i < 6 + (fanSlideFromTop > fanSlideToTop ? fanSlideFromTop : fanSlideToTop) && i < GameCanvas.fanTexts.count/4; i++) {
                drawText(new StringBuffer().append(i + 1 > 9 ? "" : "0").append(i + 1).toString(), 20 + 10 + 8, 85 + (i + 1 - fanSlideFromTop) * 22 - (fanSlideToTop - fanSlideFromTop)*22 * fanSlideStep/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + fanListTop; i < 6 + fanListTop && i < GameCanvas.fanTexts.count/4; i++) {
                drawText(new StringBuffer().append(i + 1 > 9 ? "" : "0").append(i + 1).toString(), 20 + 10 + 8, 85 + (i + 1 - fanListTop) * 22, 17, 0x943b23);
            }
        }

        drawText("番型", 100 + 20, 65, 17, 0x943b23);

        if (fanListSliding) {
            g.setClip(10, 107, 220, 132);
            for (int i = fanSlideFromTop > fanSlideToTop ? fanSlideToTop : fanSlideFromTop; i < 6 + (fanSlideFromTop > fanSlideToTop ? fanSlideFromTop : fanSlideToTop) && i < GameCanvas.fanTexts.count/4; i++) {
               drawText(GameCanvas.fanTexts.getString(i << 2), 100 + 20, 85 + (i + 1 - fanSlideFromTop) * 22 - (fanSlideToTop - fanSlideFromTop)*22 * fanSlideStep/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + fanListTop; i < 6 + fanListTop && i < GameCanvas.fanTexts.count/4; i++) {
               drawText(GameCanvas.fanTexts.getString(i << 2), 100 + 20, 85 + (i + 1 - fanListTop) * 22, 17, 0x943b23);
            }
        }

        drawText("番数", 190 + 12, 65, 17, 0x943b23);

        if (fanListSliding) {
            g.setClip(10, 107, 220, 132);
            for (int i = fanSlideFromTop > fanSlideToTop ? fanSlideToTop : fanSlideFromTop; i < 6 + (fanSlideFromTop > fanSlideToTop ? fanSlideFromTop : fanSlideToTop) && i < GameCanvas.fanTexts.count/4; i++) {
               drawText(new StringBuffer().append(fanValueOfEntry(i) > 9 ? "" : "0").append(fanValueOfEntry(i)).toString(), 190 + 12, 85 + (i + 1 - fanSlideFromTop) * 22 - (fanSlideToTop - fanSlideFromTop)*22 * fanSlideStep/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + fanListTop; i < 6 + fanListTop && i < GameCanvas.fanTexts.count/4; i++) {
               drawText(new StringBuffer().append(fanValueOfEntry(i) > 9 ? "" : "0").append(fanValueOfEntry(i)).toString(), 190 + 12, 85 + (i + 1 - fanListTop) * 22, 17, 0x943b23);
            }
        }

        if (fanDetailOpen && GameCanvas.updateDialog()) {
            String xx, yy;
            // Each entry takes four strings in fanTexts: the name at i*4, the description at +1
            // and the tile pattern at +2. widths[0] is the line count and widths[1..] the
            // character count of each line.
            byte[] widths = DataReader.wrapLines(xx = GameCanvas.fanTexts.getString((selectedFan << 2) + 1), 210, 8);
            int q = 0;
            int j = 77;
            g.setColor(0x943b23);
            for (int i = 1; i <= widths[0]; i++) {
                  g.drawSubstring(xx, q, widths[i], 15, j, 20);
                  j += 18;
                  q += widths[i];
            }
            int size = (yy = GameCanvas.fanTexts.getString((selectedFan << 2) + 2)).length();
            int j2 = j + 20;
            j = 15;
            setTileStyle((byte) 11, false);
            // Control characters in the pattern text move the pen; other characters are tile glyphs.
            for (int i1 = 0; i1 < size; i1++) {
                  char ch = yy.charAt(i1);
                  switch (ch) {
                     case '-':
                        break;
                     case '&':
                        j -= BoardLogic.tileWidth;
                        j2 -= 5;
                        break;
                     case '/':
                        j = 15;
                        j2 += BoardLogic.tileHeight + 10;
                        break;
                     case '0':
                        j += BoardLogic.tileWidth;
                        break;
                     case '*':
                        j2 += 5;
                        break;
                     // Draws frame 8 of resources[1] two character widths back and 5 pixels
                     // higher, then restores the pen.
                     case '#': {
                        int left = j - (BoardLogic.tileWidth << 1);
                        j2 -= 5;
                        g.drawImage(GameCanvas.resources[1].getImage(8), left, j2, 20);
                        j = left + (BoardLogic.tileWidth << 1);
                        j2 += 5;
                        break;
                     }
                     default:
                        // Letters map to glyph numbers starting at 'A' = 1.
                        BoardLogic.drawTile(ch - 64, j, j2);
                        j += BoardLogic.tileWidth;
                  }
            }
        }
    }


    public final void updateFanList() {
        fanListTicks++;
        // A slide or bar move lasts five ticks, fanSlideStep 0 to 4. Clearing the flags lets
        // handleFanListKeys accept input again.
        if (fanListSliding || fanBarMoving) {
            fanSlideStep++;
            if (fanSlideStep > 4) {
               fanSlideStep = 0;
               fanListSliding = false;
               fanBarMoving = false;
            }
        }
    }


    private void startSlide(int i, int j) {
        fanListSliding = true;
        fanSlideFromTop = i;
        fanSlideToTop = j;
    }


   public final void scrollWindow() {
      // The strip moves at most one label per call. It moves back when selectedFan's group lies left
      // of firstFanGroupShown, and forward when that group does not fit in the 160-pixel strip.
      if (firstFanGroupShown > fanGroupOfEntry(selectedFan)) {
         firstFanGroupShown--;
         return;
      }
      int ix = firstFanGroupShown;
      textRowIndex = 0;
      int j = 160;
      // Counts how many labels from firstFanGroupShown fit in 160 pixels. A label that would leave
      // exactly 0 pixels counts as not fitting.
      for (int k = firstFanGroupShown; k < fanGroupValues.length && j - GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(fanGroupValues[k]).append(" ").toString()) > 0; k++) {
         j -= GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(fanGroupValues[k]).append(" ").toString());
         textRowIndex++;
      }
      if (ix + textRowIndex <= fanGroupOfEntry(selectedFan)) {
         firstFanGroupShown++;
      }
   }


    public final void handleFanListKeys() {
        if (fanListSliding || fanBarMoving){
            return;
        }
        // Input is ignored until updateFanList has raised fanListTicks to 3.
        if (fanListTicks < 3) {
            return;
        }
        if (!fanDetailOpen) {
            switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            default:
               break;
            case -4:
            case 54:
            case 104:
               rememberFanBarY();
               fanBarMoving = true;
               int i = 0;
               // Moves to the first entry of the next group, e.g. from 5 (group 3..9) to 10. The
               // walk never goes past 71, the start of the last group.
               while (fanValueOfEntry(selectedFan + i) == fanValueOfEntry(selectedFan) && selectedFan + i < fanGroupStarts[fanGroupStarts.length - 2]) {
                  i++;
               }
               selectedFan += i;
               scrollWindow();
               break;
            case -3:
            case 52:
            case 102:
               rememberFanBarY();
               fanBarMoving = true;
               i = 0;
               // Walks back to the last entry of the previous group, e.g. from 12 to 9, not to
               // that group's start. It stops at 0.
               while (fanValueOfEntry(selectedFan - i) == fanValueOfEntry(selectedFan) && selectedFan - i > 0) {
                  i++;
               }
               selectedFan -= i;
               scrollWindow();
               break;
            case -2:
            case 56:
            case 98:
               rememberFanBarY();
               fanBarMoving = true;
               selectedFan = GraphicsUtil.next(selectedFan, GameCanvas.fanTexts.count/4, false);
               scrollWindow();
               break;
            case -1:
            case 50:
            case 116:
               rememberFanBarY();
               fanBarMoving = true;
               selectedFan = GraphicsUtil.previous(selectedFan, GameCanvas.fanTexts.count/4, false);
               scrollWindow();
               break;
            case -6:
            case -5:
            case 53:
            case 103:
                // Opens the detail view. While fanDetailOpen is set, keys only call
                // GameCanvas.handleDialogKey.
                fanDetailOpen = true;
                GameCanvas.showDialog(160, 119, 111, null, 0, false);
                break;
            case -7:
               // State 0x53 goes to state 80 instead of back to itself.
               switch (GameCanvas.previousState) {
                  case 0x53: GameCanvas.requestState(80); break;
                  default: GameCanvas.requestState(GameCanvas.previousState);
               }
               break;
            }
            // Keeps selectedFan inside the six visible rows starting at fanListTop. startSlide records
            // the old and new top rows so paintFanList can animate between them.
            if (fanListTop > selectedFan) {
                startSlide(fanListTop, selectedFan);
                fanListTop = selectedFan;
            } else if (fanListTop <= selectedFan - 6) {
                // Puts selectedFan on the bottom row; for example, selectedFan 12 gives top row 7.
                int k = selectedFan - 6 + 1;
                if (k < 0) {
                    k = 0;
                }
                startSlide(fanListTop, k);
                fanListTop = k;
            }
        } else {
            GameCanvas.handleDialogKey(true);
        }
    }


    private void splitLines() {
        int l = 0;
        int i1 = pageText.length();
        int j = 0;
        // Line j starts after the previous one (the first at pendingCount) and is lineLengths[j+1]
        // characters long. The last line runs to the end of pageText.
        for (j = 0; j < lineLengths[0]; j++) {
            if (j == 0) {
                l = pendingCount;
            } else {
                l += lineLengths[j];
            }
            int j1;
            if (j + 1 >= lineLengths[0]) {
                j1 = i1;
            } else {
                j1 = l + lineLengths[j + 1];
            }
            lines[j] = pageText.substring(l, j1);
        }
        // A line with an odd number of '|' marks is closed and the marker reopened on the next line.
        for (j = 0; j < lines.length; j++) {
            String line = lines[j];
            String sub = "|";
            int num = 0;
            for (int k = 0; (k = line.indexOf(sub, k)) >= 0; k++) {
                num++;
            }
            if (num % 2 == 1) {
                lines[j] = new StringBuffer().append(lines[j]).append("|").toString();
                if (j < lines.length - 1) {
                    lines[j + 1] = new StringBuffer().append("|").append(lines[j + 1]).toString();
                }
            }
        }
    }


    public final void reload() {
        cartSeen = false;
        textSize = 0;
        pendingCount = 0;
        lineOffset = 0;
        pageIndex = 0;
        // The first two characters of a line are a header read by readStorySpeaker. Only the rest is
        // wrapped at 204 pixels.
        pageText = dataReader.getString(pendingCount).substring(2);
        lineLengths = DataReader.wrapLines(pageText, 204, 1);
        lines = new String[lineLengths[0]];
        readStorySpeaker();
        splitLines();
    }


    private void readStorySpeaker() {
        if (dataReader.getString(pageIndex).substring(0, 2).equals("aa")) {
            storySpeaker = -2;
        } else if (dataReader.getString(pageIndex).substring(0, 2).equals("pl")) {
            storySpeaker = -1;
        } else {
            // Two digits: the tens go to seatCharacters[0] and the units to slot 0, so "37" gives 3
            // and 7. Any other non-numeric header makes parseInt throw.
            storySpeaker = Integer.parseInt(dataReader.getString(pageIndex).substring(0, 2));
            seatCharacters[0] = storySpeaker/10;
            startSeatPose(0, (byte) (storySpeaker%10));
        }
    }


    /**
     * Maps an entry index to its group's fanGroupValues value; 5 lies in 3..9 and gives 88. Returns -1
     * outside 0 to 82.
     */
    private int fanValueOfEntry(int start) {
        for (int i = 0; i < fanGroupStarts.length - 1; i++) {
            if (start >= fanGroupStarts[i] && start < fanGroupStarts[i + 1]) {
                return fanGroupValues[i];
            }
        }
        return -1;
    }


    private void rememberFanBarY() {
        fanBarFromY =  17 + (selectedFan - fanListTop + 1)*22;
    }


    /**
     * Returns the group number of value, using the same ranges as fanValueOfEntry, or -1 outside them.
     */
    private int fanGroupOfEntry(int value) {
        for (int i = 0; i < fanGroupStarts.length - 1; i++) {
            if (value >= fanGroupStarts[i] && value < fanGroupStarts[i + 1]) {
               return i;
            }
        }
        return -1;
    }


    private void loadStory(int text) {
      try {
         dataReader = new DataReader(GameCanvas.textRes.readEntry(text));
         GameCanvas.textRes.close();
      } catch (Exception localException) {
      }
      reload();
      GameCanvas.playSceneMusic((byte) 3);
   }
    private static String[] spiritNames = {"\u82f1\u9b44", "\u7cbe\u9b44", "\u4e2d\u67a2\u9b44", "\u529b\u9b44", "\u6c14\u9b44",
            "\u7075\u6167\u9b44", "\u5929\u51b2\u9b44", "\u547d\u9b42", "\u5730\u9b42", "\u5929\u9b42"};
    public static boolean hidden;
    public static int cursorCol;
    public static int[] splitTiles;
    public static boolean reverseOrder = true;
    private static int offsetY;
    public static byte remainingTiles;
    static int timerInterval;
    static int score;
    static boolean soundFlag;
    public static boolean bonusTriggered;
    static boolean waiting;
    static boolean ready;
    private static int[] boxPrizeIndices;
    public static boolean feeRefusedDialogOpen;
    public static int unlockedFlags = 1;
    private static int animFrame2;
    private static int blinkFrame2;
    private static int bannerIndex;
    public static boolean arenaSelected;


    public final void paintStory(Graphics g)
    {
        g.drawImage(GameCanvas.resources[2].getImage(getTier()), 120, 0, 17);
        if(storySpeaker != -2)
        {
            if(storySpeaker == -1)
                g.drawImage(GameCanvas.resources[0].getImage(38), 10, 233, 36);
            else
            {
                computeFigureOffsetY(0);
                // The piece is shifted by how far the seatCharacters[0] entry of buttonPos differs
                // from entry 0. seatCharacters[0] must therefore be 0 to 9.
                drawFigureFrame(poseFirstFrame(0) + poseFrameOffset(0), 240 + (buttonPos[seatCharacters[0]][0] - buttonPos[0][0]) - 30, 320 + (buttonPos[seatCharacters[0]][1] - buttonPos[0][1]) - 87 + offsetY - 45, 2, false);
            }
        }
        GraphicsUtil.graphics.setClip(0, 0, 235, 320);
        // The clip is narrowed to 235 so the repeated frame 36 strip, which starts right of frame
        // 35, stops short of the right edge. The clip goes back to 240 afterwards.
        for(int i = 0; i < 240 / GameCanvas.resources[0].getImage(36).getWidth(); i++)
            GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(36), 0 + GameCanvas.resources[0].getImage(35).getWidth() + i * GameCanvas.resources[0].getImage(36).getWidth(), 320, 36);
        GraphicsUtil.graphics.setClip(0, 0, 240, 320);
        GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(35), 0, 320, 36);
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(35), 240, 320, 40);
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(37), 0, 238, 36);
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(2), 220, 242, 40);
        int n = 0;

        // At most two lines are drawn, starting at lineOffset. lineLengths[0] holds the number of
        // lines on the current page.
        while(n < 2 && lineOffset + n < lineLengths[0])
        {
            currentLine = lines[lineOffset + n];
            // a line ending in "cart" plus two digits stops the listing
            if(currentLine.length() < 6 || !currentLine.substring(currentLine.length() - 6, currentLine.length() - 2).equals("cart"))
            {
                // segments split by '|' are drawn in alternating colours
                String rest = currentLine;
                // The two rows sit at y 248 and 274.
                int y = 248 + n * 26;
                int x = 18;
                int separator = rest.indexOf("|");
                boolean highlight = true;
                // Every '|' flips the colour, even around an empty segment, so "||" flips it twice
                // and draws nothing. For "a|b|c", a and c use 9714467 and b uses 16711680.
                for(; separator >= 0; separator = (rest = rest.substring(separator + 1, rest.length())).indexOf("|"))
                {
                    GraphicsUtil.graphics.setColor(highlight ? 9714467 : 16711680);
                    highlight = !highlight;
                    if(separator > 0)
                    {
                        String part = rest.substring(0, separator);
                        GraphicsUtil.graphics.drawString(part, x, y, 20);
                        x += GraphicsUtil.font.stringWidth(part);
                    }
                }
                // The text after the last '|' takes the colour left by the final flip.
                GraphicsUtil.graphics.setColor(highlight ? 9714467 : 16711680);
                GraphicsUtil.graphics.drawString(rest, x, y, 20);
                ++n;
                continue;
            }
            // Once cartSeen is set, advanceStoryText stops paging on confirm keys.
            if(!cartSeen)
                cartSeen = true;
            Integer.parseInt(currentLine.substring(currentLine.length() - 2, currentLine.length()));
            break;
        }
        drawPointer(210, 315);
        CardSwapScreen.advanceSeatPoses(false, false);
        updateTip();
    }


    private void enterSelectedLevel()
    {
        // currentNode must be 0 to 9 to index hallPurses. For example, node 3 gives opponentPurse
        // 250.
        opponentPurse = hallPurses[currentNode];
        GameCanvas.twoPlayers = true;
        seatCharacters[0] = currentNode;
        seatCharacters[1] = 3;
        initSeatPositions();
        initScores();
        GraphicsUtil.clearKeys();
        GameCanvas.requestState(82);
    }


    public final void handleStoryKeys()
    {
        if(dismissTip())
            return;
        switch(GraphicsUtil.keyCode)
        {
            // Keys 48 and 109 skip the text and enter the level right away. Other keys page
            // through it, and the level starts only after the last page.
            case 48:
            case 109:
                enterSelectedLevel();
                return;
            default:
                if(advanceStoryText())
                    enterSelectedLevel();
                return;
        }
    }


    public final void handlePostStoryKeys()
    {
        switch(GraphicsUtil.keyCode)
        {
            // Keys 48 and 109 leave right away. Other keys leave only once the paged text is used
            // up.
            case 48:
            case 109:
                GameCanvas.requestState(94);
                return;
            default:
                if(advanceStoryText())
                    GameCanvas.requestState(94);
                return;
        }
    }


    public final void paintSummary(Graphics g)
    {
        paintMap(g);
        if(!complete)
        {
            // 2047 has bits 0 to 10 set, so this test means all eleven nodes are unlocked.
            if(currentNode - 1 == 9 && unlockedFlags == 2047)
            {
                complete = true;
                endRequested = true;
            } else
            {
                GameCanvas.resources[6].getImage(21);
                // The sheet holds frames laid side by side, each one sixth of its width.
                // animCounter / 2 picks the frame; it runs to 6 (9 on node 9), and the last frame, 5, holds.
                int w = GameCanvas.resources[6].image.getWidth() / 6, h = GameCanvas.resources[6].image.getHeight();
                GameCanvas.drawImageRegion(GameCanvas.resources[6].image, (mode == 3 ? mapNodesAlt[currentNode][0] : mapNodes[activeNode][0]) - w / 2, (mode == 3 ? mapNodesAlt[currentNode][1] : mapNodes[activeNode][1]) - 25 - h / 2, w * Math.min(animCounter / 2, 5), 0, w, h);
            }
        }
        if(currentNode == 9 && unlockedFlags == 2047)
        {
            if(complete && endRequested)
                GameCanvas.updateDialog();
        } else
        if(complete)
            GameCanvas.updateDialog();
    }


    public final void updateSummary()
    {
        updateMap();
        if(!complete)
        {
            animCounter++;
            // The animation ends when animCounter reaches 14, or 20 on node 9, and the screen is
            // then marked complete.
            if(animCounter / 2 > 6 + (currentNode == 9 ? 3 : 0))
            {
                animCounter = 0;
                complete = true;
            }
        }
    }


    public final void handleSummary()
    {
        if(complete && GameCanvas.identity(GraphicsUtil.keyCode) != GraphicsUtil.NO_KEY)
        {
            // On node 9 the first key only sets endRequested, and a second key closes the dialog.
            if(activeNode == 9)
            {
                if(!endRequested)
                {
                    endRequested = true;
                    return;
                }
                GameCanvas.closeDialog();
                return;
            }
            GameCanvas.closeDialog();
        }
    }


    public final void completeLevel()
    {
        endRequested = false;
        animCounter = 0;
        complete = false;
        switch(mode)
        {
            case 0:
                activeNode = 0;
                // activeNode becomes the lowest bit not yet set. With unlockedFlags 0b111, node 3
                // is unlocked and spiritNames[2] is shown.
                while((unlockedFlags >> activeNode & 1) == 1)
                    activeNode++;
                currentNode = activeNode;
                updateLevelIndex();
                unlockedFlags |= 1 << activeNode;
                // From activeNode 11 upward no dialog is shown, and currentNode is clamped to 9.
                if(activeNode - 1 >= spiritNames.length)
                {
                    if(currentNode > 9)
                    {
                        currentNode = 9;
                        updateLevelIndex();
                    }
                    break;
                }
                // Node 10 is the last one and gets the final clear message instead of the unlock
                // message.
                if(activeNode == 10)
                {
                    GameCanvas.showDialog(160, 119, 50, "\u83b7\u5f97\u201c" + spiritNames[activeNode - 1] + "\u201d\uff0c\u606d\u559c\u901a\u5173\uff01", 1, false);
                    break;
                }
                GameCanvas.showDialog(160, 119, 50, "\u83b7\u5f97\u201c" + spiritNames[activeNode - 1] + "\u201d\uff0c\u98de\u5165\u4e3b\u4eba\u516c\u4f53\u5185\uff0c\u4e0b\u4e00\u5173\u5361\u89e3\u9501\uff0c\u5bf9\u624b\u89d2\u8272\u89e3\u9501", 1, false);
                break;
            default:
                break;
        }
        // The state is saved whatever the mode.
        saveState();
    }


    public static void paintCredits()
    {
        GraphicsUtil.setFontStyle(0);
        GameCanvas.drawWrapped(menuCaption, 5, 30, 230, 19, 16777215);
        // Any key other than the "no key" value moves on to state 91.
        if(GraphicsUtil.keyCode != GraphicsUtil.NO_KEY)
            GameCanvas.requestState(91);
    }


    /**
     * On a confirm key, moves forward two lines and adds the lengths of those lines to
     * pendingCount. Past the end of a page, it loads the next page from dataReader without its
     * first two characters. Returns true only after the last page has been read.
     */
    private boolean advanceStoryText()
    {
        switch(GameCanvas.identity(GraphicsUtil.keyCode))
        {
            case -6:
            case -5:
            case 53:
            case 103:
                if(cartSeen)
                    return false;
                for(int i = 1; i <= 2; i++)
                {
                    if(lineOffset + i < lineLengths[0])
                        pendingCount += lineLengths[lineOffset + i];
                }
                lineOffset += 2;
                if(lineOffset >= lineLengths[0])
                {
                    pageIndex++;
                    if(pageIndex < dataReader.count)
                    {
                        pageText = dataReader.getString(pageIndex).substring(2);
                        readStorySpeaker();
                        pendingCount = 0;
                        lineLengths = DataReader.wrapLines(pageText, 204, 1);
                        lineOffset = 0;
                        lines = new String[lineLengths[0]];
                        splitLines();
                        break;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    public static void updateLevelIndex()
    {
        // bannerIndex is currentNode minus 9, with a floor of 0. Node 10 gives 1 and nodes 0 to 9
        // give 0.
        if((bannerIndex = currentNode - 10 + 1) < 0)
            bannerIndex = 0;
    }


    public final void paintMap(Graphics g)
    {
        // Nothing is drawn until updateMap has run at least once.
        if(frameCount < 1)
            return;
        g.drawImage(GameCanvas.resources[6].getImage(0), 120, 0, 17);
        g.drawImage(GameCanvas.resources[6].getImage(12), 0 + (orbitPhaseM << 1), 138, 40);
        g.drawImage(GameCanvas.resources[6].getImage(1), 120, 320 - GameCanvas.resources[6].getImage(2).getHeight(), 33);
        if(mode == 0)
        {
            for(int i = 0; i < mapNodes.length; i++)
            {
                // Node 0 always counts as unlocked, and the others follow their bit in
                // unlockedFlags.
                if(isUnlocked(i))
                    g.drawImage(GameCanvas.resources[6].getImage(currentNode == i ? 19 : 20), mapNodes[i][0], mapNodes[i][1], 3);
                else
                    g.drawImage(GameCanvas.resources[0].getImage(34), mapNodes[i][0], mapNodes[i][1], 3);
            }
        } else
        {
            for(int i = 0; i < mapNodesAlt.length; i++)
            {
                // While the value stored at 1489 is below 2, every node past index 1 is drawn
                // locked. Arena navigation is limited to the same first two nodes.
                if(i > 1 && GraphicsUtil.loadInt(1489, 0) < 2)
                    g.drawImage(GameCanvas.resources[0].getImage(34), mapNodesAlt[i][0], mapNodesAlt[i][1], 3);
                else
                    g.drawImage(GameCanvas.resources[6].getImage(currentNode == i ? 19 : 20), mapNodesAlt[i][0], mapNodesAlt[i][1], 3);
            }
        }
        // In mode 0, currentNode can reach 10, so it is clamped to 9 to stay inside mapNodes.
        if(mode == 0)
            drawCursor(mapNodes[currentNode > 9 ? 9 : currentNode][0], mapNodes[currentNode > 9 ? 9 : currentNode][1] - 35, false);
        else
            drawCursor(mapNodesAlt[currentNode][0], mapNodesAlt[currentNode][1] - 35, false);
        // animFrame2 cycles from 0 to 5, so this alternates frames 2 and 3 every three ticks.
        g.drawImage(GameCanvas.resources[6].getImage(2 + animFrame2 / 3), 120, 320, 33);
        // The flag appears only while flagIndex / 2 is inside flagPositions. The counter keeps
        // running to 50 past that, which gives a hidden pause of about a hundred ticks.
        if(flagIndex / 2 < flagPositions.length)
            g.drawImage(GameCanvas.resources[6].getImage(flagFrames[flagIndex / 2 >= flagFrames.length ? flagFrames.length - 1 : flagIndex / 2]), flagPositions[flagIndex / 2][0], flagPositions[flagIndex / 2][1] + 10, 36);
        g.drawImage(GameCanvas.resources[6].getImage(bubbleFrames[bubbleIndex / 2]), bubblePositions[bubbleIndex / 2][0], bubblePositions[bubbleIndex / 2][1], 20);
        g.drawImage(GameCanvas.resources[6].getImage(markFrames[markIndex / 2]), markPositions[markIndex / 2][0], markPositions[markIndex / 2][1], 20);
        g.drawImage(GameCanvas.resources[6].getImage(seatSizes[tagIndex / 2]), seatPoints[tagIndex / 2][0], seatPoints[tagIndex / 2][1], 20);
        for(int i = 0; i < bannerFrames.length; i++)
            g.drawImage(GameCanvas.resources[6].getImage(bannerFrames[i], (byte)-1, 60), bannerPoints[i][0] - (orbitPhaseL << 1), bannerPoints[i][1], 20);

        g.drawImage(GameCanvas.resources[2].getImage(4, (byte)-1, glowOpacity()), 0, 0, 20);
        if(mode == 0)
        {
            drawTopBar(120, 10, 100);
            drawText(roomNames[currentNode > 9 ? 9 : currentNode], 120, 14, 17, 7288529, 1706100, (byte)2);
        } else
        {
            drawTopBar(120, 10, 118);
            drawText(areaNames[currentNode], 120, 14, 17, 7288529, 1706100, (byte)2);
        }
        if(mode == 3 && currentNode > 0)
        {
            shadeTextStrip(0, 0, 40, 241, 20, 0, -1);
            drawScrollingText(arenaDescriptions[currentNode - 1], 0, 41, 16777215, 240, true);
        } else
        {
            // bannerText is cleared whenever no title row is shown.
            bannerText = null;
        }
        if(lockedMessage || reliefDialogOpen || feePaidDialogOpen || feeRefusedDialogOpen)
            GameCanvas.updateDialog();
        drawLeftSoft(2, "\u8fdb\u5165");
        drawRightSoft(6, "\u8fd4\u56de");
        drawCurrencyCounters();
        updateTip();
    }


    private static boolean isUnlocked(int i)
    {
        if(i == 0)
            return true;
        if((unlockedFlags >> i & 1) > 0)
            return true;
        return false;
    }


    private int countUnlocked()
    {
        int count = 0;
        for(int i = 0; i < 10; i++)
            if(isUnlocked(i))
                count++;
        return count;
    }


    public final void updateMap()
    {
        if(mode == 0)
        {
            // opponentPurse is set back to 1 so that this block runs once each time it drops to zero.
            if(opponentPurse <= 0)
            {
                opponentPurse = 1;
                activeNode = 0;
                while((unlockedFlags >> activeNode & 1) == 1)
                    activeNode++;
                if(currentNode == activeNode - 1)
                {
                    currentNode = activeNode;
                    updateLevelIndex();
                    if((unlockedFlags >> currentNode & 1) == 0)
                    {
                        // Loads entry 9 + 2 × (node − 1). For example, node 4 loads 15.
                        loadStory(9 + (currentNode - 1 << 1));
                        GameCanvas.requestState(101);
                    }
                }
            } else if(chips <= 0 && !reliefDialogOpen)
            {
                reliefDialogOpen = true;
                GameCanvas.showDialog(160, 119, 0, "\u5f97\u523050\u7b79\u7801\u7684\u6551\u52a9\u91d1", 1, false);
            }
        }
        if(mode == 3 && chips <= 0 && !reliefDialogOpen)
        {
            reliefDialogOpen = true;
            GameCanvas.showDialog(160, 119, 0, "\u5f97\u523050\u7b79\u7801\u7684\u6551\u52a9\u91d1", 1, false);
        }
        frameCount++;
        // The music starts exactly on the second tick and is not restarted later.
        if(++framesElapsed == 2)
            GameCanvas.playSceneMusic((byte)1);

        // blinkFrame2 runs from 0 to 19, so glowOpacity sees groups 0 to 4 and yields 90, 60, 30, 30
        // and 60 degrees in turn.
        blinkFrame2 = (blinkFrame2 + 1) % 20;
        animFrame2 = (animFrame2 + 1) % 6;
        // orbitPhaseM wraps after 181, once its doubled value passes 360.
        if(++orbitPhaseM << 1 > 360)orbitPhaseM = 0;
        if(++flagIndex / 2 > flagPositions.length + 50)flagIndex = 0;
        if(++bubbleIndex / 2 > bubbleFrames.length - 1)bubbleIndex = 0;
        if(++markIndex / 2 > markFrames.length - 1)markIndex = 0;
        if(++tagIndex / 2 > seatSizes.length - 1)tagIndex = 0;
        // orbitPhaseL wraps after 361, once its doubled value passes 720.
        if(++orbitPhaseL << 1 > 720)orbitPhaseL = 0;
    }


    private static int glowOpacity()
    {
        switch(blinkFrame2 / 4)
        {
            case 0:
                return 90;
            case 1:
            case 4:
                return 60;
            case 2:
            case 3:
                return 30;
            default:
                return 90;
        }
    }


    public final void handleMapInput()
    {
        if(dismissTip())
            return;
        if(!lockedMessage && !reliefDialogOpen)
        {
            // taps on a map node come as 1051 + node; tapping the selected node confirms it
            if(GameCanvas.identity(GraphicsUtil.keyCode) >= 1051 && GameCanvas.identity(GraphicsUtil.keyCode) < 1051 + mapNodes.length)
            {
                if(currentNode == GameCanvas.identity(GraphicsUtil.keyCode) - 1051)
                    GraphicsUtil.keyCode = 103;
                else
                    currentNode = GameCanvas.identity(GraphicsUtil.keyCode) - 1051;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -4:
                case -2:
                case 54:
                case 56:
                case 98:
                case 104:
                    currentNode = GraphicsUtil.next(currentNode, 10, true);
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                case 102:
                case 116:
                    currentNode = GraphicsUtil.previous(currentNode, 10, true);
                    break;
                default:
                    break;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -7:
                    GameCanvas.requestState(2);
                    break;
                case -6:
                case -5:
                case 53:
                case 103:
                    // An unlocked node whose next node is still locked first shows entry 8 + 2 ×
                    // node, for example 12 for node 2. Otherwise the level is entered directly.
                    if((unlockedFlags >> currentNode & 1) > 0)
                    {
                        if((unlockedFlags >> currentNode + 1 & 1) == 0)
                        {
                            loadStory(8 + (currentNode << 1));
                            GameCanvas.requestState(93);
                            return;
                        }
                        enterSelectedLevel();
                        return;
                    }
                    lockedMessage = true;
                    GameCanvas.showDialog(160, 119, 0, "\u8be5\u573a\u666f\u6682\u672a\u89e3\u9501", 1, false);
                    return;
                default:
                    break;
            }
            return;
        }
        GameCanvas.handleDialogKey(true);
    }


    public final void handleArenaInput()
    {
        if(dismissTip())
            return;
        if(!feePaidDialogOpen && !feeRefusedDialogOpen && !reliefDialogOpen)
        {
            if(lockedMessage)
            {
                GameCanvas.handleKeyNav(2, true, true);
                return;
            }
            if(GameCanvas.identity(GraphicsUtil.keyCode) >= 1051 && GameCanvas.identity(GraphicsUtil.keyCode) < 1051 + mapNodesAlt.length)
            {
                if(currentNode == GameCanvas.identity(GraphicsUtil.keyCode) - 1051)
                    GraphicsUtil.keyCode = 103;
                else
                    currentNode = GameCanvas.identity(GraphicsUtil.keyCode) - 1051;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -4:
                case -2:
                case 54:
                case 56:
                case 98:
                case 104:
                    // Navigation wraps over 2 nodes while the value stored at 1489 is below 2, and
                    // over 5 nodes otherwise.
                    currentNode = GraphicsUtil.next(currentNode, GraphicsUtil.loadInt(1489, 0) < 2 ? 2 : 5, true);
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                case 102:
                case 116:
                    currentNode = GraphicsUtil.previous(currentNode, GraphicsUtil.loadInt(1489, 0) < 2 ? 2 : 5, true);
                    break;
                default:
                    break;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -7:
                    GameCanvas.requestState(2);
                    break;
                case -6:
                case -5:
                case 53:
                case 103:
                    arenaSelected = true;
                    // Node 0 opens state 95. Nodes 1 to 4 set difficulty 0 to 3.
                    switch(currentNode)
                    {
                        case 0:
                            GameCanvas.requestState(95);
                            return;
                        default:
                            initSeatCharacters();
                            initSeatPositions();
                            difficulty = (byte)(0 + currentNode - 1);
                            // Below the stored threshold the match starts at once. Otherwise a
                            // dialog asks to pay entryFees[node − 1] first.
                            if(GraphicsUtil.loadInt(1489, 0) < 2)
                            {
                                GameCanvas.requestState(82);
                                return;
                            }
                            lockedMessage = true;
                            GameCanvas.showDialog(160, 119, 0, "\u8fdb\u5165\u8be5\u573a\u5730\u9700\u8981\u7f34\u7eb3" + entryFees[currentNode - 1] + "\u7b79\u7801\uff0c\u662f\u5426\u786e\u5b9a\u8fdb\u5165\uff1f", 2, false);
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        GameCanvas.handleDialogKey(true);
    }


    /**
     * Fills boxPrizeIndices with distinct indices drawn by weight. The table is chosen by mode and
     * by the arena argument. Only modes 0 and 3 and arenas 0 to 3 give a table, and anything else
     * leaves weights null.
     */
    public final void rollChoices(int arena)
    {
        for(int i = 0; i < boxPrizeIndices.length; i++)
            boxPrizeIndices[i] = -1;
        int filled = 0;
        // fill every slot with a distinct weighted random index
        while(boxPrizeIndices[boxPrizeIndices.length - 1] < 0)
        {
            if(boxPrizeIndices[filled] < 0)
            {
                int roll = GraphicsUtil.random(0, 99);
                int[] weights = null;
                switch(mode)
                {
                    case 0:
                        weights = GraphicsUtil.loadInt(1489, 0) >= 2 ? lowPoolWeights : topPoolWeights;
                        break;
                    case 3:
                        switch(arena)
                        {
                            case 0:
                                weights = GraphicsUtil.loadInt(1489, 0) >= 2 ? lowPoolWeights : topPoolWeights;
                                break;
                            case 1:
                                weights = midPoolWeights;
                                break;
                            case 2:
                                weights = highPoolWeights;
                                break;
                            case 3:
                                weights = topPoolWeights;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Weights are summed until they pass the roll. With weights {50, 30, 20}, a roll
                // of 65 picks index 1, because 50 <= 65 < 80. If the roll reaches the total of the
                // weights, picked stays -1.
                int sum = 0;
                int picked = -1;
                for(int i = 0; i < weights.length; i++)
                {
                    sum += weights[i];
                    if(roll < sum)
                    {
                        picked = i;
                        break;
                    }
                }
                if(filled == 0)
                {
                    boxPrizeIndices[filled] = picked;
                    filled++;
                } else
                {
                    // A repeated index is discarded and the slot is rolled again, so every filled
                    // slot holds a different value.
                    boolean duplicate = false;
                    for(int i = 0; i < filled; i++)
                    {
                        if(boxPrizeIndices[i] == picked)
                        {
                            duplicate = true;
                            break;
                        }
                    }
                    if(!duplicate)
                    {
                        boxPrizeIndices[filled] = picked;
                        filled++;
                    }
                }
            }
        }
    }


    /**
     * Reads the kind and value tables using difficulty, not the arena argument given to
     * rollChoices. The two must pick the same table, or the stored indices point into the wrong
     * arrays.
     */
    private int choiceAction(int slot)
    {
        int[] kinds = null;
        int[] values = null;
        switch(mode)
        {
            case 0:
                if(GraphicsUtil.loadInt(1489, 0) >= 2)
                {
                    kinds = lowPoolKinds;
                    values = lowPoolValues;
                } else
                {
                    kinds = topPoolKinds;
                    values = topPoolValues;
                }
                break;
            case 3:
                switch(difficulty)
                {
                    case 0:
                        if(GraphicsUtil.loadInt(1489, 0) >= 2)
                        {
                            kinds = lowPoolKinds;
                            values = lowPoolValues;
                        } else
                        {
                            kinds = topPoolKinds;
                            values = topPoolValues;
                        }
                        break;
                    case 1:
                        kinds = midPoolKinds;
                        values = midPoolValues;
                        break;
                    case 2:
                        kinds = highPoolKinds;
                        values = highPoolValues;
                        break;
                    case 3:
                        kinds = topPoolKinds;
                        values = topPoolValues;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        int kind = kinds[boxPrizeIndices[slot]];
        int value = values[boxPrizeIndices[slot]];
        // Kind 1 maps to 11, and kind 2 maps to 10 or 12 depending on whether categoryOf gives 20.
        // Every other kind yields -1.
        switch(kind)
        {
            case 1:
                return 11;
            case 2:
                if(categoryOf((byte)value) == 20)
                    return 10;
                return 12;
            default:
                return -1;
        }
    }
    public static boolean paused;
    public static boolean started;
    public static boolean showTips = true;
    public static int roundIndex;
    static int originX;
    static int originY;
    public static int chosenSlot;
    public static int[] scoreTable;
    public static int[] bonusTable;
    public static boolean confirmEnabled = true;
    public static final byte[] slotLimits = {5, 0, 3, 3, 3, 3, 3, 0};
    public static final byte[] keyTable = {-1, -1, -1, -1, -1, -1, -1, -1, 19, 21, 24, 11, 12, 13, 9, 3, 4, 0};
    public static byte tableColumn;
    public static boolean turnActive;
    static int anchorX;
    static int anchorY;
    private int boardIndex;
    public static int idleTicks;
    int frameOffset = 0;
    public static int wheelRoundLimit;
    private static int readyRoundLimit;
    public static int roundTotal;
    static int prizeShowTick;
    static boolean prizesSinking;
    static boolean boxesShuffling;
    private static int chestFrameTick;
    public static int clearedMask;
    public static boolean wheelConditionSet;
    private static boolean dirty;
    private static int markerFrame;
    public static int markerState;
    static int bonusVisits;
    static boolean backRequested;


    public final void paintBonus(Graphics g) {
        paintTable(g);
        boolean locked = boxesPickable;
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(3 + chestFrameTick / 2), 120, 160,
                Graphics.HCENTER | Graphics.VCENTER);
        if (locked) {
            GraphicsUtil.graphics.drawImage(
                    GameCanvas.resources[0].getImage(5),
                    120 - GameCanvas.resources[0].getImage(3).getWidth() / 2 + 12,
                    160 + GameCanvas.resources[0].getImage(3).getHeight() / 2 - 12
                            - GameCanvas.resources[0].getImage(5).getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.graphics.drawImage(
                    GameCanvas.resources[0].getImage(6),
                    120 + GameCanvas.resources[0].getImage(3).getWidth() / 2 - 12,
                    160 + GameCanvas.resources[0].getImage(3).getHeight() / 2 - 12
                            - GameCanvas.resources[0].getImage(5).getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        }
        // chestFrameTick cycles 0 to 3, so the wheel alternates between images 3 and 4, each held for
        // two frames.
        chestFrameTick = (chestFrameTick + 1) % 4;
        if (boxesPickable) {
            for (int i = 0; i < 3; i++) {
                int anim = 0;
                if (selectedBox == i && boxChosen) {
                    anim = boxOpenTick;
                }
                drawChestBox(anim, 68 + i * 51, 176);
            }
            if (isSkillActive((byte) 1)) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(
                            GameCanvas.resources[0].getImage(choiceAction(i)),
                            68 + i * 51,
                            181,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // The marker above the chosen slot uses image 7 at first, then 8 and 9 as boxOpenTick
            // reaches 1 and 2. From 3 onward it is not drawn.
            if (boxOpenTick < 3) {
                g.drawImage(
                        GameCanvas.resources[0].getImage(7 + (boxOpenTick > 0 && boxOpenTick < 3 ? boxOpenTick : 0)),
                        68 + 51 * selectedBox,
                        146,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            if (boxesShuffling) {
                // The outer tiles slide toward each other by 10 px per step. The cap of 102 (two
                // tile spacings of 51) stops them once they have traded places, at x 170 and 68.
                int shift = menuState * 10 > 102 ? 102 : menuState * 10;
                for (int i = 0; i < 3; i++) {
                    drawChestBox(0, 68 + i * 51 + (i == 0 ? shift : i == 2 ? -shift : 0), 176);
                }
            } else {
                if (prizesShown) {
                    for (int i = 0; i < 3; i++) {
                        drawChestBox(prizesSinking ? 3 : 0, 68 + i * 51, 176);
                        if (prizesSinking) {
                            // While prizesSinking, outcome images are clipped above y 176 so they sink
                            // behind the tiles as prizeSinkTick moves them down 5 px per tick. The
                            // clip is restored to the full 240x320 screen after each draw.
                            g.setClip(0, 0, 240, 176);
                        }
                        g.drawImage(
                                GameCanvas.resources[0].getImage(choiceAction(i)),
                                68 + i * 51,
                                136 + prizeSinkTick * 5,
                                Graphics.HCENTER | Graphics.VCENTER);
                        g.setClip(0, 0, 240, 320);
                    }
                }
            }
        }
        if (rewardDialogShown) {
            GameCanvas.updateDialog();
        }
        updateTip();
    }


    private static void drawChestBox(int baseType, int x, int y) {
        // Action numbers from 690 up draw nothing.
        if (baseType >= 690) {
            return;
        }
        animator.setFrame(baseType);
        int lastPart = animator.frame.count - 1;
        // Parts are drawn from last to first, so part 0 ends up on top.
        for (int i = lastPart; i >= 0; i--) {
            // The low 12 bits of partData select the sprite and bits 12 to 14 give the transform.
            // For example, 0x3025 loads sprite 37 with transform 3.
            int smId = animator.frame.ids[i] & 0xfff;
            Sprites.cache.getImage(smId);
            ImageRenderer.draw(
                    Sprites.cache.image,
                    animator.frame.xs[i],
                    animator.frame.ys[i],
                    x - animator.getOriginX(),
                    176 - animator.getOriginY(),
                    animator.frame.width,
                    animator.frame.height,
                    animator.frame.ids[i] >> 12 & 7,
                    0);
        }
    }


    public final void applyReward() {
        if (rewardDialogShown) {
            int[] types = null;
            int[] amounts = null;
            switch (mode) {
                case 0:
                    // This table choice must stay identical to the one in updateBonus. Otherwise
                    // the dialog would name a different reward from the one granted here.
                    if (GraphicsUtil.readValue(1489, 0) >= 2) {
                        types = lowPoolKinds;
                        amounts = lowPoolValues;
                    } else {
                        types = topPoolKinds;
                        amounts = topPoolValues;
                    }
                    break;
                case 3:
                    switch (difficulty) {
                        case 0:
                            if (GraphicsUtil.readValue(1489, 0) >= 2) {
                                types = lowPoolKinds;
                                amounts = lowPoolValues;
                            } else {
                                types = topPoolKinds;
                                amounts = topPoolValues;
                            }
                            break;
                        case 1:
                            types = midPoolKinds;
                            amounts = midPoolValues;
                            break;
                        case 2:
                            types = highPoolKinds;
                            amounts = highPoolValues;
                            break;
                        case 3:
                            types = topPoolKinds;
                            amounts = topPoolValues;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // boxPrizeIndices maps the picked slot to a table entry. Type 1 adds its amount to
            // ingots, and type 2 uses the amount as an index into itemStock, which has 18
            // entries.
            switch (types[boxPrizeIndices[selectedBox]]) {
                case 1:
                    ingots += amounts[boxPrizeIndices[selectedBox]];
                    break;
                case 2:
                    // The same doubling rule decides the "x2" shown in the result dialog, so both
                    // must change together.
                    if ((skillEnabled && playerSkill == 4 && categoryOf((byte) types[boxPrizeIndices[selectedBox]]) == 10) || (skillEnabled && playerSkill == 5 && categoryOf((byte) types[boxPrizeIndices[selectedBox]]) == 20)) {
                        itemStock[amounts[boxPrizeIndices[selectedBox]]] += 2;
                    } else {
                        itemStock[amounts[boxPrizeIndices[selectedBox]]]++;
                    }
                    break;
            }
        }
        // bonusVisits makes the detour to state 115 happen once; after that this path goes to
        // state 44.
        if ((skillEnabled && playerSkill == 6 && bonusVisits == 0) ? true : false) {
            bonusVisits++;
            GameCanvas.requestState(115);
        } else {
            GameCanvas.requestState(44);
        }
    }


    /**
     * Codes 1001 to 1020 map to slots 0 to 19, so 1002 gives 1. Any other code returns the
     * 0x00ffffff sentinel.
     */
    public static int touchedIndex() {
        return GameCanvas.identity(GraphicsUtil.keyCode) >= 1001
                && GameCanvas.identity(GraphicsUtil.keyCode) <= 1020
                        ? GameCanvas.identity(GraphicsUtil.keyCode) - 1001
                        : 0x00ffffff;
    }


    public final void handleBonus() {
        if (dismissTip()) {
            return;
        }
        if (rewardDialogShown) {
            GameCanvas.handleDialogKey(true);
            return;
        }
        if (!boxesPickable) {
            return;
        }
        if (boxChosen) {
            return;
        }
        // The first press on a slot key moves the selection there. A second press on the same slot
        // locks the choice.
        if (touchedIndex() != 0x00ffffff) {
            if (selectedBox != touchedIndex()) {
                selectedBox = touchedIndex();
                GameCanvas.playSfx((byte) 1);
            } else {
                boxChosen = true;
                GameCanvas.playSfx((byte) 2);
            }
        }
        switch (GraphicsUtil.keyCode) {
            case -7:
                // rewardDialogShown is false at this point, since that case returned above. Here
                // applyReward only changes state and grants no reward.
                applyReward();
                break;
            case -6:
            case -5:
            case 53:
            case 103:
                boxChosen = true;
                GameCanvas.playSfx((byte) 2);
                return;
            case -4:
            case 54:
            case 104:
                selectedBox = GraphicsUtil.next(selectedBox, 3, true);
                GameCanvas.playSfx((byte) 1);
                return;
            case -3:
            case 52:
            case 102:
                selectedBox = GraphicsUtil.previous(selectedBox, 3, true);
                GameCanvas.playSfx((byte) 1);
                return;
        }
    }


    public static void updateBonus() {
        if (boxChosen) {
            // Once the choice is locked, boxOpenTick counts to 12. The result dialog then opens
            // only once, because rewardDialogShown guards it.
            if (boxOpenTick < 12) {
                boxOpenTick++;
            } else if (!rewardDialogShown) {
                rewardDialogShown = true;
                int[] types = null;
                int[] amounts = null;
                switch (mode) {
                    case 0:
                        if (GraphicsUtil.readValue(1489, 0) >= 2) {
                            types = lowPoolKinds;
                            amounts = lowPoolValues;
                        } else {
                            types = topPoolKinds;
                            amounts = topPoolValues;
                        }
                        break;
                    case 3:
                        switch (difficulty) {
                            case 0:
                                if (GraphicsUtil.readValue(1489, 0) >= 2) {
                                    types = lowPoolKinds;
                                    amounts = lowPoolValues;
                                } else {
                                    types = topPoolKinds;
                                    amounts = topPoolValues;
                                }
                                break;
                            case 1:
                                types = midPoolKinds;
                                amounts = midPoolValues;
                                break;
                            case 2:
                                types = highPoolKinds;
                                amounts = highPoolValues;
                                break;
                            case 3:
                                types = topPoolKinds;
                                amounts = topPoolValues;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                GameCanvas.showDialog(
                        160,
                        119,
                        0,
                        new StringBuffer().append("\u5f97\u5230\uff1a").append(types[boxPrizeIndices[selectedBox]] == 1 ? "\u5143\u5b9d" : getItemName(amounts[boxPrizeIndices[selectedBox]])).append("x").append(types[boxPrizeIndices[selectedBox]] == 1 ? amounts[boxPrizeIndices[selectedBox]] : ((skillEnabled && playerSkill == 4 && categoryOf((byte) types[boxPrizeIndices[selectedBox]]) == 10) || (skillEnabled && playerSkill == 5 && categoryOf((byte) types[boxPrizeIndices[selectedBox]]) == 20)) ? 2 : 1).toString(),
                        0,
                        false);
            }
        }
        // The reveal runs in stages: 16 ticks after prizesShown prizesSinking starts, 5 ticks later
        // boxesShuffling starts, and 10 ticks after that the tiles accept input (boxesPickable). Each
        // counter keeps rising after its flag is set.
        if (prizesShown && ++prizeShowTick >= 16 && !prizesSinking) {
            prizesSinking = true;
        }
        if (prizesSinking && ++prizeSinkTick >= 5 && !boxesShuffling) {
            boxesShuffling = true;
        }
        if (boxesShuffling && ++menuState >= 10 && !boxesPickable) {
            boxesPickable = true;
        }
    }


    private static String getSkillName(int id) {
        // Strings are stored in pairs, name at 2n and description at 2n + 1. Reward 3 uses entries
        // 6 and 7.
        return GameCanvas.skillTexts.getString(id << 1);
    }


    public static String getItemName(int codeIndex) {
        return GameCanvas.itemTexts.getString(codeIndex << 1);
    }


    public static String getItemDescription(int codeIndex) {
        return GameCanvas.itemTexts.getString((codeIndex << 1) + 1);
    }


    public final void paintResult(Graphics g) {
        paintTable(g);
        setTileStyle((byte) 8, true);
        switch (markerState) {
            case 4:
            case 7:
                // In two-player mode player 0's marker is drawn at seat 3's position.
                int seat = GameCanvas.twoPlayers && BoardLogic.currentSeat == 0 ? 3 : BoardLogic.currentSeat;
                BoardLogic.drawTile(
                        markerFrame,
                        seatIconPos[seat][0],
                        seatIconPos[seat][1]);
                break;
        }
        GameCanvas.updateDialog();
    }


    public static void handleResult() {
        switch (GraphicsUtil.keyCode) {
            case -2:
            case 56:
            case 98:
                GameCanvas.requestState(40);
                return;
        }
        if (menuAnimIndex == 1) {
            GameCanvas.handleKeyNav(2, true, true);
        } else {
            GameCanvas.handleDialogKey(false);
        }
    }


    /**
     * Counting from zero, this returns true on every fifth call (1, 2, 3, 4, then 5 resets to 0).
     * moveHandCursorLeft and moveHandCursorRight also reset the count, so a held key restarts its delay after each
     * move.
     */
    private static boolean isKeyRepeatDue() {
        keyRepeatTick = ++keyRepeatTick % 6;
        if (keyRepeatTick != 5) {
            return false;
        } else {
            keyRepeatTick = 0;
            return true;
        }
    }


    public static void moveHandCursorLeft() {
        keyRepeatTick = 0;
        // In this state only slots whose bit is set in claimMask can be chosen. claimMask needs at
        // least one set bit within the slot range, or the loop never ends.
        if (activePlayer.state == -1) {
            // skip slots not set in the selectable mask
            do {
                // The range is the hand plus one extra slot while a drawn tile exists, and the
                // step wraps around at both ends.
                cursor =
                        GraphicsUtil.previous(cursor, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
            } while ((claimMask >> cursor & 1) == 0);
            return;
        }
        cursor =
                GraphicsUtil.previous(cursor, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
    }


    public static void moveHandCursorRight() {
        keyRepeatTick = 0;
        if (activePlayer.state == -1) {
            do {
                cursor =
                        GraphicsUtil.next(cursor, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
            } while ((claimMask >> cursor & 1) == 0);
            return;
        }
        cursor =
                GraphicsUtil.next(cursor, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
    }


    private static boolean isDiscardForcedByItem() {
        switch (seatEffectItems[1]) {
            case 2:
            case 3:
                return true;
        }
        return false;
    }


    public final void handleInput() {
        if (BoardLogic.currentSeat != 1) {
            return;
        }
        if (dismissTip()) {
            return;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -7:
                if (activePlayer.readyDeclared) {
                    return;
                }
                if (activePlayer.state == -1) {
                    activePlayer.state = 0;
                    return;
                }
                if (isDiscardForcedByItem()) {
                    return;
                }
                if (itemsEnabled) {
                    chosenSlot = cursor;
                    GameCanvas.requestState(86);
                }
                break;
            case -6:
                if (activePlayer.readyDeclared) {
                    return;
                }
                if (isDiscardForcedByItem()) {
                    return;
                }
                GameCanvas.requestState(100);
                break;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -4:
            case 54:
            case 104:
                if (isDiscardForcedByItem()) {
                    return;
                }
                moveHandCursorRight();
                return;
            case -3:
            case 52:
            case 102:
                if (isDiscardForcedByItem()) {
                    return;
                }
                moveHandCursorLeft();
                return;
            case -2:
            case 56:
            case 98:
                if (activePlayer.readyDeclared) {
                    return;
                }
                backRequested = true;
                GameCanvas.requestState(40);
                break;
        }
        // held keys repeat the selection every sixth tick
        switch (GameCanvas.identity(GraphicsUtil.heldKey)) {
            case -4:
            case 54:
            case 104:
                if (isDiscardForcedByItem()) {
                    return;
                }
                if ((isKeyRepeatDue() ? false : true)) {
                    return;
                }
                moveHandCursorRight();
                break;
            case -3:
            case 52:
            case 102:
                if (isDiscardForcedByItem()) {
                    return;
                }
                if ((isKeyRepeatDue() ? false : true)) {
                    return;
                }
                moveHandCursorLeft();
                break;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -5:
            case -1:
            case 50:
            case 53:
            case 103:
            case 116:
                if (idleTicks < 3) {
                    return;
                }
                if (activePlayer.readyDeclared) {
                    return;
                }
                if (isDiscardForcedByItem()) {
                    return;
                }
                if (BoardLogic.drawnTile == 0) {
                    return;
                }
                turnActive = true;
                itemUsedThisTurn = false;
                autoPlay = false;
                canClaim = false;
                dirty = true;
                // Index handSize is the extra slot for the drawn tile. Discarding it leaves the
                // hand as it was, with nothing to remove or add.
                if (cursor == BoardLogic.handSize) {
                    activePlayer.pending = BoardLogic.drawnTile;
                } else {
                    // Tiles pack the suit in the high bits and the rank in the low four bits. For
                    // example, 0x23 is suit 2, rank 3, and hand[] is indexed by suit.
                    activePlayer.pending = BoardLogic.handTiles[cursor];
                    activePlayer.hand[activePlayer.pending >> 4] =
                            BoardLogic.removeTile(activePlayer.hand[activePlayer.pending >> 4], activePlayer.pending);
                    if (BoardLogic.drawnTile > 0) {
                        BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
                        BoardLogic.drawnRank = BoardLogic.drawnTile & 15;
                        activePlayer.hand[BoardLogic.drawnSuit] =
                                BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                    }
                    BoardLogic.rebuildHand(activePlayer.hand);
                }
                if (activePlayer.state < 0) {
                    // The win test runs after the swap, on the hand that remains once the chosen
                    // tile is out and the drawn tile is in.
                    if (BoardLogic.isReadyHand(activePlayer.hand, activePlayer.meldCount == 0)) {
                        activePlayer.readyDeclared = true;
                        seatSprites[1].ready = true;
                        activePlayer.state = 10;
                        dirty = false;
                        GameCanvas.requestState(10);
                        return;
                    }
                    activePlayer.state = 0;
                }
                // Resetting idleTicks makes the next discard wait at least three ticks (see the
                // idleTicks check above). cursor -1 leaves no slot selected.
                readyDiscards = -1L;
                activePlayer.state = 1;
                startDiscard(activePlayer.pending);
                cursor = -1;
                idleTicks = 0;
                boardIndex++;
                return;
            default:
                if (keyRepeatTick != 0) {
                    keyRepeatTick = 0;
                }
                if (activePlayer.readyDeclared || isDiscardForcedByItem()) {
                    lastMove++;
                    // lastMove starts at -1, so the automatic discard fires on the 21st idle tick
                    // and then the count starts over.
                    if (lastMove >= 20) {
                        lastMove = -1;
                        // The drawn tile is thrown unless seatEffectItems[1] is 2. In that case the
                        // selected hand tile is thrown, except when the selection is the
                        // drawn-tile slot itself.
                        if (BoardLogic.drawnTile > 0 && seatEffectItems[1] != 2) {
                            activePlayer.pending = BoardLogic.drawnTile;
                            canClaim = false;
                            startDiscard(BoardLogic.drawnTile);
                            return;
                        }
                        if (seatEffectItems[1] != 2 || cursor != BoardLogic.handSize || BoardLogic.drawnTile <= 0) {
                            activePlayer.pending = BoardLogic.handTiles[cursor];
                            activePlayer.hand[activePlayer.pending >> 4] =
                                    BoardLogic.removeTile(activePlayer.hand[activePlayer.pending >> 4], activePlayer.pending);
                            if (BoardLogic.drawnTile > 0) {
                                BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
                                BoardLogic.drawnRank = BoardLogic.drawnTile & 15;
                                activePlayer.hand[BoardLogic.drawnSuit] =
                                        BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                            }
                            BoardLogic.rebuildHand(activePlayer.hand);
                            canClaim = false;
                            startDiscard(activePlayer.pending);
                            return;
                        }
                        activePlayer.pending = BoardLogic.drawnTile;
                        canClaim = false;
                        startDiscard(BoardLogic.drawnTile);
                        return;
                    }
                    return;
                }
                if (BoardLogic.drawnTile == 0 || readyDiscards > 0L) {
                    return;
                }
                // the drawn tile is added only while the waits are computed
                if (BoardLogic.drawnTile > 0) {
                    // The add and the removal below both use BoardLogic.drawnSuit rather than
                    // drawnTile >> 4. This path never sets drawnSuit, so it must already match the
                    // drawn tile.
                    activePlayer.hand[BoardLogic.drawnSuit] =
                            BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                }
                // The result is cached in readyDiscards, and only a positive value stops this block
                // from running again on later ticks. A discard sets it back to -1, so the waits
                // are recomputed for the new hand.
                readyDiscards =
                        BoardLogic.readyDiscards(
                                activePlayer.hand, activePlayer.meldCount == 0);
                if (BoardLogic.drawnTile <= 0) {
                    return;
                }
                activePlayer.hand[BoardLogic.drawnSuit] =
                        BoardLogic.removeTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                return;
        }
    }


    public static void drawText(String s, int x, int y, int anchor, int color) {
        if (s == null) {
            return;
        }
        GraphicsUtil.graphics.setColor(color);
        GraphicsUtil.graphics.drawString(s, x, y, anchor);
    }


    public static int getTier() {
        int res = 0;
        switch (mode) {
            case 0:
                // A cleared current node counts fully; otherwise the previous node is used. For
                // example, node 5 uncleared gives 4, which is tier 1. Tiers are 0 below 3, 1 below
                // 6, 2 below 8, else 3.
                int imax = (clearedMask >> currentNode & 1) > 0 ? currentNode : currentNode - 1;
                if (imax < 3) {
                    res = 0;
                } else if (imax < 6) {
                    res = 1;
                } else if (imax < 8) {
                    res = 2;
                } else {
                    res = 3;
                }
                break;
            case 1:
                int ct = 0;
                // Only the first two entries count in two-player mode. The sum mod 4 keeps the
                // tier in 0 to 3.
                for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
                    ct += seatCharacters[i];
                }
                res = ct % 4;
                break;
            case 3:
                res = difficulty;
                break;
        }
        return res;
    }


    public static void paintTableBackground(Graphics g) {
        g.drawImage(
                GameCanvas.resources[2].getImage(0 + getTier()),
                120,
                0,
                Graphics.HCENTER | Graphics.TOP);
        // Header images 0 to 3 and 7 to 10 are picked by tier, so resources[2] must hold both
        // ranges.
        switch (getTier()) {
            case 0:
                GraphicsUtil.graphics.drawImage(
                        GameCanvas.resources[2].getImage(6),
                        43 + headerSwingX,
                        0,
                        Graphics.TOP | Graphics.LEFT);
                headerSwingTick++;
                // Every fifth frame headerSwingX moves one step. It turns around after passing 9 or 0,
                // so it swings between -1 and 10 and the image x ranges over 42 to 53.
                if (headerSwingTick > 4) {
                    headerSwingTick = 0;
                    if (headerSwingForward) {
                        headerSwingX++;
                        if (headerSwingX > 9) {
                            headerSwingForward = !headerSwingForward;
                        }
                    } else {
                        headerSwingX--;
                        if (headerSwingX < 0) {
                            headerSwingForward = !headerSwingForward;
                        }
                    }
                }
                break;
            case 3:
                if (headerFlashing) {
                    if (headerFlashTick < headerFlashLength / 2) {
                        GraphicsUtil.graphics.drawImage(
                                GameCanvas.resources[2].getImage(5),
                                0,
                                0,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    headerFlashTick++;
                    if (headerFlashTick > headerFlashLength) {
                        headerFlashTick = 0;
                        headerFlashing = false;
                    }
                }
                headerFlashWait++;
                // headerFlashWait must hit headerFlashInterval exactly. The next limit is a random 50 to 100 ticks
                // away, and hitting it starts a flash of image 5 for the first half of headerFlashLength
                // ticks.
                if (headerFlashWait == headerFlashInterval) {
                    headerFlashWait = 0;
                    headerFlashInterval = GraphicsUtil.random(50, 100);
                    headerFlashing = true;
                }
                break;
        }
        if (getTier() <= 2) {
            g.drawImage(
                    GameCanvas.resources[2].getImage(4, (byte) -1, glowOpacity()),
                    0,
                    0,
                    Graphics.TOP | Graphics.LEFT);
            introTimer++;
            introTimer %= 20;
        }
        drawSeatFigures(false);
        g.drawImage(
                GameCanvas.resources[2].getImage(7 + getTier()),
                120,
                320 - GameCanvas.resources[2].image.getHeight(),
                Graphics.HCENTER | Graphics.TOP);
        drawCurrencyCounters();
    }


    private static void drawCurrencyCounters() {
        // One tenth of image 59's width is used as the width of a single digit.
        int wp = GameCanvas.resources[0].getImage(59).getWidth() / 10;
        drawCurrencyCounter(0, 0, true);
        int nx = 240 - GameCanvas.resources[0].getImage(30).getWidth();
        int shown = GameScreen.chips;
        if (shown < 0) {
            shown = 0;
        }
        // count the decimal digits of the shown value
        chipDigitCount = 0;
        animStep = Math.abs(shown);
        while (animStep > 0) {
            animStep /= 10;
            chipDigitCount++;
        }
        // A value of 0 has no digits by the loop above but is still drawn as one digit. For
        // example, 500 gives 3 digits and shifts the banner left by 3 * wp.
        drawCurrencyCounter(
                nx - ((chipDigitCount == 0 ? 1 : chipDigitCount) * wp), 0, false);
    }


    public static void closeDialogStep() {
        // -1 marks nothing held, so each index is released only once.
        if (selectedIndex >= 0) {
            GraphicsUtil.release(selectedIndex);
            selectedIndex = -1;
        }
    }


    public static int getRequiredFan() {
        // Outside mode 3 this always reports -1.
        if (mode == 3) {
            return requiredFan;
        }
        return -1;
    }


    public final void paintConditionInfo(Graphics g) {
        paintTable(g);
        fillWithShade(0, 0, 0, 240, 320);
        drawDialog(-1, 20, 30, 200, 270, false, "\u786e\u5b9a", "\u8fd4\u56de");
        if (wheelMode) {                    // in the wheel challenge a condition is always set
            GameCanvas.drawDialog();
            return;
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
        drawText(
                "\u8f6c\u76d8\u6761\u4ef6\uff1a\u65e0",
                120,
                151,
                17,
                9714467);
    }


    public static void updateConditionInfo() {
        switch (GraphicsUtil.keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                GameCanvas.requestState(100);
                return;
            case -2:
            case 56:
            case 98:
                GameCanvas.requestState(92);
                break;
        }
    }


    public final void paintSkillDialog(Graphics g) {
        paintTable(g);
        fillWithShade(0, 0, 0, 240, 320);
        drawDialog(-1, 20, 30, 200, 270, false, "\u786e\u5b9a", "\u8fd4\u56de");
        if (skillEnabled && playerSkill != -1) {
            GameCanvas.drawDialog();
            return;
        }
        drawText(
                "\u5f53\u524d\u6280\u80fd\uff1a\u65e0",
                120,
                151,
                17,
                9714467);
    }


    public static void updateSkillDialog() {
        switch (GraphicsUtil.keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                GameCanvas.requestState(100);
                break;
        }
    }


    public static boolean isWheelChallengeWon() {
        if (BoardLogic.winnerSeat != 1) {
            return false;
        }
        // wheelRoundLimit and readyRoundLimit only cap anything when they are positive. Reaching a limit
        // exactly is still allowed; only going past it blocks.
        if (wheelRoundLimit > 0 && roundNumber > wheelRoundLimit) {
            return false;
        }
        if (readyRoundLimit > 0 && readyRound > readyRoundLimit) {
            return false;
        }
        // A non-negative requiredFan allows play only if it lies in 1 to 80 and fanCounts holds at
        // least one of that tile. 0 or anything above 80 always fails.
        if (requiredFan >= 0) {
            boolean isType = false;
            for (int i = 1; i <= 80; i++) {
                if (BoardLogic.fanCounts[i] > 0 && i == requiredFan) {
                    isType = true;
                    break;
                }
            }
            if (!isType) {
                return false;
            }
            return true;
        }
        return true;
    }
    public static int actionIcons;
    public static final byte[] base = new byte[]{5, 0, 3, 3, 3, 3, 3, 0};
    public static boolean itemsShown;
    private int wheelTicks;
    private int closeTicks;
    private int closeDelay;
    /**
     * Latches once per round when the player presses stop; cleared only in initRound.
     */
    private static boolean stopPressed;
    /**
     * Paints per segment minus one; it grows by one for each full lap finished after stop, so the
     * wheel slows lap by lap.
     */
    private static int spinSlowdown;
    /**
     * 转盘七格的角度
     */
    private static int[] resultTable;
    /**
     * Index into resultTable of the segment the moving marker is on, from 0 to 6.
     */
    private int resultRow;
    /**
     * Counts spinning paints; the marker advances when this is a multiple of spinSlowdown + 1.
     */
    private int resultCol;
    /**
     * Segment the wheel will land on. The reward is fixed from this in initRound before the spin,
     * and the animation only stops on it.
     */
    int angleIndex = 0;
    private boolean wheelStopped;
    private int spinHoldTicks = 0;
    private boolean holdCounting;
    private static int frameCounter;
    private static int spunRequiredFan;
    public static boolean handStarted;


    /**
     * Resets per-round state, picks the wheel result, and decides the reward from difficulty and
     * that result.
     */
    public final void initRound() {
        if (wheelMode) {
            GameCanvas.loadResource(5);
        }

        GameCanvas.waiting = false;
        GameCanvas.releaseResources();
        // Drops any key still held from the previous screen so it cannot count as a stop press.
        GraphicsUtil.clearKeys();
        GameCanvas.playTableMusic();
        stopPressed = false;
        clearSpeechBubbles();
        // Two seats in two-player play, otherwise four; seatEffectItems -1 marks a seat with no pending
        // action.
        int count = GameCanvas.twoPlayers ? 2 : 4;
        seatEffectItems = new byte[count];
        seatEffectTurns = new byte[count];
        speechShown = new boolean[count];
        for (int seat = 0; seat < count; seat++) {
            startSeatPose(seat, (byte) 6);
            seatEffectItems[seat] = -1;
            seatEffectTurns[seat] = 0;
        }
        useCard = true;
        itemsShown = false;
        selectedCard = -1;
        itemUsedThisTurn = false;
        holdCounting = false;
        closeDelay = 0;
        rewardShown = false;
        wheelTicks = 0;
        resultTable = new int[7];
        for (int i = 0; i < resultTable.length; i++) {
            // Segments lie 51 degrees apart, starting at 90 (straight up) and going clockwise. For
            // example, i = 1 gives 39, and i = 2 gives -12, which becomes 348.
            resultTable[i] = (90 - i * (51)) % 361;
            // Java's % keeps the sign of a negative dividend, so negative angles are wrapped into
            // 0..359 here.
            if (resultTable[i] < 0) {
                resultTable[i] += 360;
            }
        }
        wheelStopped = false;
        spinHoldTicks = 0;
        // The wheel spins when a new condition is due (arena entered, or a hand ended without a
        // retry of its condition); the in-game menu's restart keeps the condition.
        wheelActive = wheelPending && wheelMode;
        wheelPending = false;
        // A new result is drawn only when the wheel is in play; otherwise the previous angleIndex
        // is kept.
        angleIndex = wheelActive ? GraphicsUtil.random(0, 6) : angleIndex;
        introTimer = -1;
        spunRequiredFan = -1;
        spunRoundLimit = -1;
        cardsBanned = false;
        itemsBanned = false;
        bonusFour = false;
        pungBanned = false;
        chowBanned = false;
        kongBanned = false;


        // Difficulty 3 down to 0 pay out progressively larger rewards for the same segment. Any
        // other difficulty leaves every reward at its reset value.
        if (wheelMode) {
            switch (difficulty) {
                case 3:
                    switch (angleIndex) {
                        case 0:
                            spunRoundLimit = 5;
                            break;
                        case 1:
                            introTimer = 3;
                            break;
                        case 2:
                            kongBanned = true;
                            chowBanned = true;
                            pungBanned = true;
                            bonusFour = true;
                            break;
                        case 3:
                            itemsBanned = true;
                            cardsBanned = true;
                            bonusFour = true;
                            break;
                        case 4:
                            spunRequiredFan = 3;
                            break;
                        case 5:
                            spunRequiredFan = 4;
                            break;
                        case 6:
                            spunRequiredFan = 9;
                            break;
                    }
                    break;
                case 2:
                    switch (angleIndex) {
                        case 0:
                            spunRoundLimit = 10;
                            break;
                        case 1:
                            introTimer = 5;
                            break;
                        case 2:
                            kongBanned = true;
                            chowBanned = true;
                            pungBanned = true;
                            break;
                        case 3:
                            itemsBanned = true;
                            cardsBanned = true;
                            break;
                        case 4:
                            spunRequiredFan = 11;
                            break;
                        case 5:
                            spunRequiredFan = 12;
                            break;
                        case 6:
                            spunRequiredFan = 13;
                            break;
                    }
                    break;
                case 1:
                    switch (angleIndex) {
                        case 0:
                            spunRoundLimit = 15;
                            break;
                        case 1:
                            introTimer = 10;
                            break;
                        case 2:
                            kongBanned = true;
                            chowBanned = true;
                            break;
                        case 3:
                            cardsBanned = true;
                            break;
                        case 4:
                            spunRequiredFan = 19;
                            break;
                        case 5:
                            spunRequiredFan = 21;
                            break;
                        case 6:
                            spunRequiredFan = 24;
                            break;
                    }
                    break;
                case 0:
                    switch (angleIndex) {
                        case 0:
                            spunRoundLimit = 20;
                            break;
                        case 1:
                            introTimer = 15;
                            break;
                        case 2:
                            kongBanned = true;
                            break;
                        case 3:
                            itemsBanned = true;
                            break;
                        case 4:
                            spunRequiredFan = 64;
                            break;
                        case 5:
                            spunRequiredFan = 65;
                            break;
                        case 6:
                            spunRequiredFan = 58;
                            break;
                    }
                    break;
            }
            // The -1 "no reward" marker is left alone; for example, difficulty 3 with segment 4
            // ends with spunRequiredFan = 3 - 2 = 1.
            if (spunRequiredFan > 0) {
                spunRequiredFan -= 2;
            }
        }
        // isWheelChallengeWon judges the condition under its own names: the round limits and the fan.
        wheelRoundLimit = spunRoundLimit;
        readyRoundLimit = introTimer;
        requiredFan = spunRequiredFan;
        roundMode = Math.max(spunRoundLimit, introTimer);
        if (isTipUnseen(9) && wheelMode) {
            showTip(9);
        } else {
            GameCanvas.showWheelCondition(100);
        }
        spinSlowdown = 0;
        resultCol = 0;
        resultRow = 0;
        highlightTicks = 0;
        highlight = false;
        // Counts wheel rounds in saved record 1505, capped at 4. canPurchase in mode 3 needs this
        // to reach 4.
        if (wheelMode && wheelActive && GraphicsUtil.readInt(1505, 0) < 4) {
            GraphicsUtil.writeInt(GraphicsUtil.readInt(1505, 0) + 1, 1505, 0);
            GraphicsUtil.save();
        }
    }


    /**
     * frameCounter cycles 0..5, so the pointer alternates between frames 0 and 1, holding each for
     * three paints.
     */
    private static void drawPointer(int x, int y) {
        int index = frameCounter / 3;
        // Anchor 33 is HCENTER | BOTTOM.
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(index), x, y, 33);
        frameCounter = (frameCounter + 1) % 6;
    }


    public final void handleRound() {
        if (dismissTip()) {
            return;
        }
        // Fire, '5' or 'g' stop the wheel; later presses are ignored until the next round.
        if (!stopPressed
                && (GraphicsUtil.keyCode == -5
                || GraphicsUtil.keyCode == '5'
                || GraphicsUtil.keyCode == 'g')) {
            stopPressed = true;
        }
    }


    /**
     * Wheel opening, spin and closing animation. The spin state advances here once per paint, so
     * spin speed follows the paint rate.
     */
    public final void paintRound(Graphics g) {
        paintTableBackground(g);
        drawWall(g);
        drawSeatFigures(true);
        CardSwapScreen.paintSpeechBubble();

        if (wheelMode && wheelActive) {
            Graphics g2 = g;
            if (!rewardShown) {
                // Ticks 0..2 show opening frames 12..14. Ticks 3..9 show frames 8..10, where tick
                // 9 gives (9 - 3) / 2 = 3, clamped to 2.
                if (wheelTicks < 3) {
                    g2.drawImage(GameCanvas.resources[3].getImage(12 + wheelTicks), 120, 160, 3);
                } else if (wheelTicks < 10) {
                    int step = (wheelTicks - 3) / 2;
                    if (step > 2) {
                        step = 2;
                    }
                    g2.drawImage(GameCanvas.resources[5].getImage(8 + step), 120, 160, 3);
                } else {
                    g2.drawImage(GameCanvas.resources[5].getImage(11), 120, 160, 3);
                    // The overlay blinks on for two ticks and off for two.
                    if (wheelTicks % 4 < 2) {
                        g2.drawImage(GameCanvas.resources[5].getImage(12), 120, 160, 3);
                    }
                    // Point at radius 60 around (120, 160); >> 10 removes the 1024 fixed-point
                    // scale. y subtracts because screen y grows downward, so 90 degrees gives
                    // (120, 100).
                    int dd = 120 + (60 * GraphicsUtil.cos(resultTable[resultRow] % 360) >> 10);
                    int cc = 160 - (60 * GraphicsUtil.sin(resultTable[resultRow] % 360) >> 10);
                    // The marker is drawn steadily while spinning, and only on odd ticks once it
                    // has landed.
                    if (!highlight || highlightTicks % 2 != 0) {
                        g2.drawImage(GameCanvas.resources[5].getImage(7), dd, cc, 3);
                    }
                    for (int a2 = 0; a2 < 7; a2++) {
                        int x = 120 + (60 * GraphicsUtil.cos(resultTable[a2] % 360) >> 10);
                        int y = 160 - (60 * GraphicsUtil.sin(resultTable[a2] % 360) >> 10);
                        SpriteBank bank = GameCanvas.resources[5];
                        g2.drawImage(bank.getImage(a2), x, y, 3);
                    }
                    if (!stopPressed) {
                        drawPointer(120, 160);
                    }

                    // After landing, the marker blinks for more than 10 paints before the wheel
                    // counts as stopped.
                    if (highlight && ++highlightTicks > 10) {
                        holdCounting = true;
                        wheelStopped = true;
                    } else if (spinSlowdown >= 3 && resultRow == angleIndex) {
                        if (!highlight) {
                            highlight = true;
                        }
                    } else {
                        // 每按一次停止后转盘转得更慢
                        resultCol++;
                        if (resultCol % (spinSlowdown + 1) == 0) {
                            resultRow++;
                        }
                        // Laps wrap at 7 segments. Slowdown grows only after stop is pressed, so
                        // before that the wheel spins at one segment per paint.
                        if (resultRow > 6) {
                            resultRow = 0;
                            if (stopPressed) {
                                spinSlowdown++;
                            }
                        }
                    }
                }
            }
            // Closing plays the opening in reverse as closeTicks counts down from 16. Ticks 10..16
            // use frames 8..10, ticks 7..8 use frames 13..14, and ticks 1..6 draw nothing.
            if (rewardShown && closeTicks <= 16) {
                if (closeTicks > 9) {
                    int a2 = (closeTicks - 9) / 2;
                    if (a2 > 2) {
                        a2 = 2;
                    }
                    g2.drawImage(GameCanvas.resources[5].getImage(8 + a2), 120, 160, 3);
                } else if (closeTicks > 6 && closeTicks - 6 < 3) {
                    g2.drawImage(GameCanvas.resources[3].getImage(12 + (closeTicks - 6)), 120, 160, 3);
                }
            }
        }

        updateTip();
    }


    /**
     * Per-tick update for the wheel. Without an active wheel it leaves at once for state 80.
     */
    public final void updateRound() {
        if (wheelMode) {
            if (wheelActive) {
                wheelTicks++;
                if (wheelTicks == 1) {
                    GameCanvas.playSfx((byte) 3);
                }
                // The reward shows only after the opening animation is done and the landing blink
                // has finished.
                if (wheelTicks > 13 && wheelStopped && !rewardShown) {
                    rewardShown = true;
                    closeTicks = 17;
                }
                if (rewardShown) {
                    closeTicks--;
                    if (closeTicks <= 0) {
                        closeDelay++;
                        // Waits more than 10 ticks after closing ends, then requests state 83 on
                        // every following tick.
                        if (closeDelay > 10) {
                            GameCanvas.requestState(83);
                        }
                    }
                }
                if (holdCounting) {
                    spinHoldTicks++;
                }
            } else {
                GameCanvas.requestState(80);
            }
        } else {
            GameCanvas.requestState(80);
        }
    }


    public final void paintCondition(Graphics g) {
        paintTableBackground(g);
        drawWall(g);
        drawSeatFigures(true);
        CardSwapScreen.paintSpeechBubble();

        GameCanvas.updateDialog();
    }


    /**
     * Down keys (-2, '8', 'b') leave; any other key moves the dialog on.
     */
    public static void updateCondition() {
        switch (GraphicsUtil.keyCode) {
            case -2:
            case '8':
            case 'b':
                exitRequested = true;
                GameCanvas.closeDialog();
                return;
            default:
                GameCanvas.handleDialogKey(true);
                return;
        }
    }


    public final void paintPreDeal(Graphics g) {
        paintTableBackground(g);
        drawWall(g);
        drawSeatFigures(true);
        if (mode != 1) {
            drawLeftSoft(1, "\u5f00\u5c40"); // "开局"
        }
        if (itemsEnabled) {
            drawRightSoft(
                    useCard ? 10 : 9,
                    useCard ? "\u5361\u7247" : "\u9053\u5177" // "卡片", "道具"
            );
            if (useCard) {
                // animFrame runs 0..10, giving icon frames 0..5 with each frame held for two
                // paints.
                drawIcon(222, 311, animFrame / 2);
                animFrame += 1;
                if (animFrame >= 11) {
                    animFrame = 0;
                }
            }
        }
        CardSwapScreen.paintSpeechBubble();
        if (phaseNext) {
            GameCanvas.updateDialog();
        } else if (wheelMode) {
            // This hint is shown until the '0'/'m' key in updatePreDeal sets phaseNext.
            drawText("0\u952e\u67e5\u770b\u80dc\u5229\u6761\u4ef6", 120, 301, 17, 16772616, 9182217, (byte) 3);
        }
        updateTip();
        paintDialog();

    }


    /**
     * 是否可以触发事件？
     */
    private static boolean canPurchase() {
        // Record 1489 counts messages sent. At 2 or more the unlock is complete and the offer is
        // never made again.
        if (GraphicsUtil.readInt(1489, 0) >= 2) {
            return false;
        }
        // Only mode 0 with unlockedFlags above 1, or mode 3 after four wheel rounds, offers the
        // purchase.
        switch (mode) {
            case 0:
                if (unlockedFlags > 1) {
                    return true;
                }
                return false;
            case 3:
                if (GraphicsUtil.readInt(1505, 0) >= 4) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }


    private static void showMessage(String msg) {
        GameCanvas.cachedTexts = GameCanvas.wrapText(msg, '|', 200);
    }


    public final void openDialog(byte phase) {
        GraphicsUtil.clearKeys();
        dialogOpen = true;
        dialogState = 0;
        GameScreen.phase = phase;
        scrollOffset = 0;
        switch (GameScreen.phase) {
            case 1:
                // The text depends on plugin type. Type 0 needs two messages and shows how many
                // have been sent, which matches the step of 1 or 2 in handleSmsResult.
                if (GameCanvas.adPlugin.getType() == 0) {
                    showMessage("\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u53e6\u9644\u90011000\u5143\u5b9d\u548c1000\u7b79\u7801\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001" + GraphicsUtil.readInt(1489, 0) + "\u6761\u3002");
                } else {
                    showMessage("\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u53e6\u9644\u90011000\u5143\u5b9d\u548c1000\u7b79\u7801\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c4\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002");
                }
                return;
            case 2:
                showMessage("\u5143\u5b9d\u4e0d\u8db3\uff01\u8d85\u503c\uff01\u4e00\u6b21\u6027\u8d2d\u4e7010000\u5143\u5b9d\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                break;
        }
    }


    /**
     * Draws the purchase dialog. Dialog states: 0 offer, 1 sending, 2 success, 3 failed, 4 one
     * more message needed.
     */
    public final boolean paintDialog() {
        if (!dialogOpen) {
            return false;
        }
        // The confirm label appears in state 0 only once the last page is visible, so the player
        // must scroll through the whole text. While sending, neither button is shown.
        drawDialog(-1, 5, 5, 230, 310,
                dialogState == 0 && 12 < GameCanvas.cachedTexts.length,
                dialogState != 1 && (dialogState != 0 || scrollOffset + 12 >= GameCanvas.cachedTexts.length) ? "确定" : null,
                dialogState == 1 ? null : "返回");
        switch (dialogState) {
            case 0:
            case 2:
            case 4:
                // Pages are 12 lines, 20 px apart, starting at y = 44.
                for (int i = scrollOffset;
                     i < scrollOffset + 12 && i < GameCanvas.cachedTexts.length;
                     i++) {
                    drawText(GameCanvas.cachedTexts[i], 20,
                            44 + (i - scrollOffset) * 20,
                            20, 9714467);
                }
                break;
            case 1:
                drawText("短信发送中……", 120, 160, 17, 9714467);
                break;
            case 3:
                drawText("发送失败，", 120, 160, 17, 9714467);
                drawText("是否重试？", 120, 181, 17, 9714467);
                break;
        }
        return true;
    }


    /**
     * State 3 (failed) is reached only through this setter, when the payment is cancelled or fails.
     */
    public static void setDialogState(int state) { dialogState = state; }


    /**
     * Result 1 is the unlock and result 2 is the 10000 purchase; any other value leaves the dialog
     * in its current state.
     */
    public final void handleSmsResult(int smsResult) {
        GraphicsUtil.clearKeys();

        switch (smsResult) {
            case 1:
                // Type 0 needs two successes to reach 2, while other types reach it in one.
                int delta = GameCanvas.adPlugin.getType() == 0 ? 1 : 2;
                GraphicsUtil.writeInt(GraphicsUtil.readInt(1489, 0) + delta, 1489, 0);
                GraphicsUtil.save();
                // Both balances get 1000 and are stored in records 148 and 212 before the save on
                // the way out.
                if (GraphicsUtil.readInt(1489, 0) >= 2) {
                    ingots += 1000;
                    chips += 1000;
                    GraphicsUtil.writeInt(ingots, 148, 0);
                    GraphicsUtil.writeInt(chips, 212, 0);
                    scrollOffset = 0;
                    showMessage("\u53d1\u9001\u6210\u529f\uff0c\u5df2\u6210\u529f\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u83b7\u8d601000\u5143\u5b9d\u548c1000\u7b79\u7801\uff01\u6e38\u620f\u6570\u636e\u5df2\u81ea\u52a8\u4fdd\u5b58\u3002");
                    dialogState = 2;
                } else {
                    scrollOffset = 0;
                    showMessage("\u4f60\u5df2\u7ecf\u6210\u529f\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u8bf7\u786e\u5b9a\u3002");
                    dialogState = 4;
                }
                GraphicsUtil.save();
                break;

            case 2:
                // Only ingots is raised here and stored in record 148.
                int total = ingots + 10000;
                ingots = total;
                GraphicsUtil.writeInt(total, 148, 0);
                GraphicsUtil.save();
                scrollOffset = 0;
                showMessage("\u53d1\u9001\u6210\u529f\uff0c\u5df2\u83b7\u5f9710000\u5143\u5b9d\uff01\u6e38\u620f\u6570\u636e\u5df2\u81ea\u52a8\u4fdd\u5b58\u3002");
                dialogState = 2;
                break;
        }
    }


    /**
     * Only closing the unlock offer (phase 1) moves to state 91. Closing after a success never
     * comes here.
     */
    private static void onDialogClosed(int action) {
        switch (action) {
            case 1:
                GameCanvas.requestState(91);
                break;
        }
    }


    /**
     * Returns true whenever the dialog is open, so no key reaches the screen behind it.
     */
    public final boolean updateDialog() {
        if (!dialogOpen) {
            return false;
        }
        switch (dialogState) {
            case 0:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        GameCanvas.closeDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        // 53 is '5', which is swallowed here; only the left soft key (-6)
                        // confirms.
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // Sending is allowed only from the last page.
                        if (scrollOffset + 12 >= GameCanvas.cachedTexts.length) {
                            dialogState = 1;
                            GameCanvas.drawHintPanel();
                        }
                        break;
                    case -2:
                    case 56:
                    case 98:
                        // Scrolling keeps scrollOffset within 0..length - 12.
                        if (scrollOffset + 12 < GameCanvas.cachedTexts.length) {
                            scrollOffset++;
                        }
                        break;
                    case -1:
                    case 50:
                    case 116:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        break;
                }
                break;

            // All keys are ignored while a message is being sent.
            case 1:
                break;

            case 2:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                    case -6:
                    case 53:
                        dialogOpen = false;
                        GameCanvas.closeDialog();
                        break;
                    case -2:
                    case 56:
                    case 98:
                        if (scrollOffset + 12 < GameCanvas.cachedTexts.length) {
                            scrollOffset++;
                        }
                        break;
                    case -1:
                    case 50:
                    case 116:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        break;
                }
                break;

            case 3:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        GameCanvas.closeDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // Retry shows the offer again from state 0 instead of sending straight
                        // away.
                        openDialog(phase);
                        break;
                }
                break;

            case 4:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        GameCanvas.closeDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // The second message is sent directly, without showing the offer again.
                        dialogState = 1;
                        GameCanvas.drawHintPanel();
                        break;
                }
                break;
        }
        return true;
    }


    /**
     * The dialog gets input first, then dismissTip, then the screen's own keys.
     */
    public final void updatePreDeal() {
        if (updateDialog()) return;
        if (dismissTip()) return;

        if (phaseNext) {
            switch (GraphicsUtil.keyCode) {
                case -2:
                case '8':
                case 'b':
                    exitRequested = true;
                    GameCanvas.closeDialog();
                    return;
            }
            GameCanvas.handleDialogKey(true);
            return;

        } else if (mode == 1) {
            GameCanvas.requestState(81);
            return;
        }

        switch (GraphicsUtil.keyCode) {
            // The right soft key works only while itemsEnabled is set and leads to state 86 when no offer
            // applies.
            case -7:
                if (itemsEnabled) {
                    if (canPurchase()) {
                        openDialog((byte) 1);
                    } else {
                        GameCanvas.requestState(86);
                    }
                    return;
                }
                return;

            case -6:
                if (canPurchase()) {
                    openDialog((byte) 1);
                } else {
                    GameCanvas.requestState(81);
                }
                return;

            case -5:
            case '5':
            case 'g':
                if (canPurchase()) {
                    openDialog((byte) 1);
                } else {
                    GameCanvas.requestState(81);
                }
                return;

            // The help opens once per round; this does nothing unless wheelMode is set.
            case '0':
            case 'm':
                if (!wheelMode) {
                    return;
                }
                if (!phaseNext) {
                    GameCanvas.showWheelCondition(100);
                    phaseNext = true;
                    return;
                }
                break;

            default:
                return;
        }
    }
	static final int BUTTON_CANCEL = 8;
	private static final int BUTTON_ITEM = 9;
	private static final int BUTTON_CARD = 10;
	private static final String BAR_MAIN_L = "菜单";
	private static final String BAR_CARDS_L = "卡片";
	private static final String BAR_ITEMS_L = "道具";
	private static final String BAR_CANCEL_L = "取消";
	private static final String MSG_SELTING = "请打出麻将听牌";
	static int selectedAction;
	private static int selectionX;
	private static boolean multiSelect;
	private static int blinkFrame;
	public static int pendingValue;
	public static int pendingTarget;
	public static boolean highlightCard;
	public static int drawCount;


	public static void drawDialog(int icon, int x, int y, int w,
										int h, boolean animated, String leftLabel, String rightLabel) {
		// This style draws a square-cornered box with no images. It ignores icon and dialogOpen
		// and always draws any labels given.
		if (PlatformFlags.useFeatureE) {
			// plain box with a border
			Graphics g = GraphicsUtil.graphics;
			g.setColor(0xfee7bd);
			g.fillRoundRect(x, y, w, h, 0, 0);
			g.setColor(0xe2842c);
			g.drawRoundRect(x, y, w, h, 0, 0);
			if (animated) {
				// blinkFrame cycles 0..5, so the arrows bob by 0..2 px. The counter is shared, so
				// every animated dialog drawn in a frame advances it.
				blinkFrame = (blinkFrame + 1) % 6;
				// arrow up
				GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(41), x + w / 2, y
						+ 6 - blinkFrame / 2, Graphics.HCENTER | Graphics.TOP);
				// arrow down
				g.drawImage(GameCanvas.resources[0].getImage(41), x + w / 2, y
						+ h - 6 + blinkFrame / 2, Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (leftLabel != null) {
				drawText(leftLabel, x + 10, y + h
						- 18 - 5, Graphics.LEFT | Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
			}
			if (rightLabel != null) {
				drawText(rightLabel, x + w
						- 10, y + h - 18 - 5, Graphics.RIGHT
								| Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
			}
			return;
		}
		Graphics g = GraphicsUtil.graphics;
		// background
		g.setColor(0xfee7bd);
		// The fill starts 18 px down, leaving the top row to the border and title-plate images.
		g.fillRect(x, y + 18, w, h - 18);
		// top border
		g.setClip((x + GameCanvas.resources[0].getImage(13).getWidth()), (y + 14), (w - GameCanvas.resources[0].getImage(13).getWidth() * 2), GameCanvas.resources[0].getImage(13).getHeight());
		// One extra tile is always drawn (count = span / tile width + 1). The clip set just before
		// trims the overhang, so the clip must stay ahead of the loop.
		for (int i = 0; i < (w - GameCanvas.resources[0].getImage(13).getWidth() * 2) / GameCanvas.resources[0].getImage(14).getWidth() + 1; i++) {
			g.drawImage(GameCanvas.resources[0].getImage(14), x + GameCanvas.resources[0].getImage(13).getWidth() + i * GameCanvas.resources[0].getImage(14).getWidth(), y + 14, Graphics.LEFT
					| Graphics.TOP);
		}
		// bottom border
		g.setClip((x + GameCanvas.resources[0].getImage(16).getWidth()), (y
				+ h - GameCanvas.resources[0].getImage(13).getHeight()), (w - GameCanvas.resources[0].getImage(16).getWidth() * 2), GameCanvas.resources[0].getImage(13).getHeight());
		for (int i = 0; i < (w - GameCanvas.resources[0].getImage(16).getWidth() * 2) / GameCanvas.resources[0].getImage(14).getWidth() + 1; i++) {
			GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(14), x + GameCanvas.resources[0].getImage(16).getWidth() + i * GameCanvas.resources[0].getImage(14).getWidth(), y
					+ h, Graphics.LEFT | Graphics.BOTTOM);
		}
		// left border
		g.setClip((x), (y + GameCanvas.resources[0].getImage(13).getHeight()), GameCanvas.resources[0].getImage(13).getWidth(), (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()));
		for (int i = 0; i < (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()) / GameCanvas.resources[0].getImage(15).getHeight() + 1; i++) {
			g.drawImage(GameCanvas.resources[0].getImage(15), x, y
					+ GameCanvas.resources[0].getImage(13).getHeight() + i * GameCanvas.resources[0].getImage(15).getHeight(), Graphics.LEFT
							| Graphics.TOP);
		}
		// right border
		g.setClip(x + w - GameCanvas.resources[0].getImage(15).getWidth(), (y + GameCanvas.resources[0].getImage(13).getHeight()), GameCanvas.resources[0].getImage(13).getWidth(), (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()));
		for (int i = 0; i < (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()) / GameCanvas.resources[0].getImage(15).getHeight() + 1; i++) {
			GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(15), x + w, y + GameCanvas.resources[0].getImage(13).getHeight()
							+ i * GameCanvas.resources[0].getImage(15).getHeight(), Graphics.RIGHT
							| Graphics.TOP);
		}
		// Resets the clip to the full 240×320 screen before drawing the corners, which lie outside
		// the border clips.
		g.setClip(0, 0, 240, 320);

		// corners
		g.drawImage(GameCanvas.resources[0].getImage(13), x, y, Graphics.LEFT
				| Graphics.TOP);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(13), x + w, y, Graphics.RIGHT
						| Graphics.TOP);

		g.drawImage(GameCanvas.resources[0].getImage(16), x, y + h, Graphics.BOTTOM
				| Graphics.LEFT);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(16), x + w, y
				+ h, Graphics.RIGHT | Graphics.BOTTOM);
		if (icon >= 0) {
			// title plate behind the icon
			int tw = 50 + GameCanvas.resources[0].getImage(icon + 101).getWidth();
			for (int i = 0; i < (tw - GameCanvas.resources[0].getImage(17).getWidth() * 2) / GameCanvas.resources[0].getImage(18).getWidth() + 1; i++) {
				g.drawImage(GameCanvas.resources[0].getImage(18), x + w / 2 - tw / 2
						+ GameCanvas.resources[0].getImage(17).getWidth() + i * GameCanvas.resources[0].getImage(18).getWidth(), y, Graphics.LEFT
								| Graphics.TOP);
			}
			g.drawImage(GameCanvas.resources[0].getImage(17), x + w / 2 - tw / 2, y, Graphics.LEFT
					| Graphics.TOP);
			GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(17), x + w / 2 + tw / 2, y,
					Graphics.RIGHT | Graphics.TOP);
			g.drawImage(GameCanvas.resources[0].getImage(icon + 101), x
					+ w / 2, y + 5, Graphics.HCENTER | Graphics.TOP);
		}
		if (animated) {
			blinkFrame = (blinkFrame + 1) % 6;
			// arrow up
			GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(41), x + w / 2, y
					+ 30 - blinkFrame / 2, Graphics.HCENTER | Graphics.TOP);
			// arrow down
			g.drawImage(GameCanvas.resources[0].getImage(41), x + w / 2, y + h
					- 10 + blinkFrame / 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
		// With a dialog already open, a titled dialog skips its button labels.
		if (dialogOpen && icon >= 0) {
			return;
		}
		if (leftLabel != null) {
			drawText(leftLabel, x + 10, y + h - 18 - 5, Graphics.LEFT
					| Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
		}
		if (rightLabel != null) {
			drawText(rightLabel, x + w - 10, y + h - 18 - 5, Graphics.RIGHT | Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
		}
	}

	// Whether the hand can be interacted with in the current game state.
	private static boolean isInteractive() {
		switch (GameCanvas.currentState) {
			case 92:
			case 4:
			case 11:
			case 40:
			case 43:
			case 102:
			case 103:
			case 105:
			case 106:
			case 115:
			case 89:
			case 100:
				return false;
			default:
				return true;
		}
	}

	private static void drawWallTilesLeft(Graphics g) {
		// The tiles left in the wall: the last index plus one, less the next draw. Two-player walls hold 72.
		int t = (GameCanvas.twoPlayers ? 72 : BoardLogic.wallLimit + 1) - BoardLogic.wallPosition;
		g.drawImage(GameCanvas.resources[0].getImage(94), 105, 150,
				Graphics.TOP | Graphics.LEFT);
		// The digit strip holds ten glyphs, so each glyph is a tenth of the image width.
		drawDigits(GameCanvas.resources[0].getImage(59), t, 120,
				155, GameCanvas.resources[0].getImage(59).getWidth() / 10, 0, false);
	}

	public final void paintReady(Graphics g) {
		paintTable(g);
		// In two-player mode seat 0 uses slot 3's position.
		int x = GameCanvas.twoPlayers && BoardLogic.currentSeat == 0 ? buttonPositionsAlt[3][0]
				: buttonPositionsAlt[BoardLogic.currentSeat][0];
		int y = GameCanvas.twoPlayers && BoardLogic.currentSeat == 0 ? buttonPositionsAlt[3][1]
				: buttonPositionsAlt[BoardLogic.currentSeat][1];
		// Counter image by drawCount: 0..5 uses image 12 + drawCount/2 (12..14), 6..9 uses one
		// fixed image, and 10 upward uses 15 + (drawCount - 10)/2 (e.g. 13 → 16).
		if (drawCount > 9) {
			g.drawImage(GameCanvas.resources[3].getImage(15 + (drawCount - 10) / 2), x, y,
					Graphics.VCENTER | Graphics.HCENTER);
		} else if (drawCount > 5) {
			g.drawImage(GameCanvas.resources[3].getImage(PlatformFlags.useFeatureD ? 7 : 6), x,
					y, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.drawImage(GameCanvas.resources[3].getImage(12 + (drawCount / 2)), x,
					y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public static void drawWall(Graphics g) {
		// seat 1 is drawn last, on top of the others
		for (int player = GameCanvas.twoPlayers ? 1 : 3; player >= 0; --player) {
			if (player == 1)
				continue;
			drawWallSide(g, player);
		}
		drawWallSide(g, 1);
	}

	public static void paintTable(Graphics g) {
		paintTableBackground(g);
		Graphics graphics = g;
		if (GameCanvas.twoPlayers) {
			for (int i = 0; i < seatSprites[0].meldCount; i++) {
				for (int z = 0; z < 3; ++z) {
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6
							* 3 + z * 6, 147, Graphics.TOP | Graphics.LEFT);
				}
				// Meld kinds 0x300 and 0xb00 get a fourth tile drawn 2 px higher over the middle
				// tile.
				switch (seatSprites[0].melds[i + 1] & 0xf00) {
				case 0x300:
				case 0xb00:
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6 * 3
							+ 6, 145, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		} else {
			for (int i = 0; i < seatSprites[0].meldCount; i++) {
				if (!isHandRevealed(0)) {
					switch (seatSprites[0].melds[i + 1] & 0xf00) {
					case 0x300:
					case 0xb00:
						graphics.drawImage(GameCanvas.resources[1].getImage(0), 170 + i * 16 - 4, 160 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						graphics.drawImage(GameCanvas.resources[1].getImage(2), 170 + i * 16 - 4, 160 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
		}
		if (!GameCanvas.twoPlayers) {
			for (int i = 0; i < seatSprites[2].meldCount; i++) {
				if (!isHandRevealed(2)) {
					switch (seatSprites[2].melds[i + 1] & 0xf00) {
					case 0x300:
					case 0xb00:
						GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(0), 56 - i * 16 - 4, 158 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(2), 56 - i * 16 - 4, 158 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
			for (int i = 0; i < seatSprites[3].meldCount; i++) {
				for (int z = 0; z < 3; ++z) {
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6
							* 3 + z * 6, 147, Graphics.TOP | Graphics.LEFT);
				}
				switch (seatSprites[3].melds[i + 1] & 0xf00) {
				case 0x300:
				case 0xb00:
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6 * 3
							+ 6, 145, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		}
		// concealed tiles
		if (GameCanvas.twoPlayers) {
			// Each meld occupies three of the 13 hand slots, so concealed tiles start after them.
			for (int i = seatSprites[0].meldCount * 3; i < 13; i++) {
				graphics.drawImage(GameCanvas.resources[1].getImage(isHandRevealed(0) ? 20 : 19), 81 + i
						* 6, 145 + (isHandRevealed(0) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
			}
		} else if (isHandRevealed(0)) {
			graphics.drawImage(GameCanvas.resources[1].getImage(1), 170, 158, Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = seatSprites[0].meldCount * 3; i < 13; i++) {
				// Picks image 3 for slots 0..3, 4 for slots 4..8 and 5 for slots 9..12.
				GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(3 + (i > 8 ? 2 : (i > 3 ? 1 : 0))), 170 + i
						* 5, 158 + i * 5, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (!GameCanvas.twoPlayers) {
			if (isHandRevealed(2)) {
				GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(1), 0, 158, Graphics.TOP | Graphics.LEFT);
			} else {
				for (int i = seatSprites[2].meldCount * 3; i < 13; i++) {
					graphics.drawImage(GameCanvas.resources[1].getImage(3 + (i > 8 ? 2 : (i > 3 ? 1 : 0))), 56 - i
							* 5, 158 + i * 5, Graphics.TOP | Graphics.LEFT);
				}
			}
			for (int i = seatSprites[3].meldCount * 3; i < 13; i++) {
				graphics.drawImage(GameCanvas.resources[1].getImage(isHandRevealed(3) ? 20 : 19), 81 + i
						* 6, 145 + (isHandRevealed(3) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
			}
		}
		drawWall(g);
		highlightCard = false;

		// For the first 3 idle ticks of seat 1's turn, the drawn tile is not painted beside the
		// hand.
		boolean recentClaim = idleTicks < 3 && BoardLogic.currentSeat == 1 && canClaim && BoardLogic.drawnTile > 0;
		// drawn tile beside the hand
		if (!recentClaim && canClaim && BoardLogic.drawnTile > 0) {
			boolean battery = false;
			boolean markCard = false;
			if (!activePlayer.readyDeclared) {
				switch (GameCanvas.currentState) {
				case 11:
				case 86:
				case 89:
					battery = hitCount == BoardLogic.handSize
							&& BoardLogic.currentSeat == 1;
					break;
				case 12:
					// claimMask holds one bit per hand index; bit n set means tile n is flagged.
					battery = ((claimMask >> BoardLogic.handSize) & 0x1) == 1;
					break;
				case 32:
					battery = cursor == BoardLogic.handSize && BoardLogic.currentSeat == 1;
					break;
				case 34:
				case 36:
				case 37:
					markCard = true;
					battery = ((claimMask >> BoardLogic.handSize) & 0x1) == 1;
					break;
				default:
					break;
				}
			}
			setTileStyle((byte) 7, battery);
			// The drawn tile is raised 5 px while it is the flagged or selected one.
			BoardLogic.drawTile(BoardLogic.drawnTile, 220, 275 - (battery ? 5 : 0));
			if (markCard && battery) {
				highlightCard = true;
			}
		}
		// melds and hand of the active player
		setTileStyle((byte) 9, false);
		int x0 = 0;
		// Melds are read from melds[1] to melds[meldCount]. The hand starts right after the last
		// meld.
		for (int i = 1; i <= activePlayer.meldCount; i++) {
			setTileStyle((byte) 9, false);
			int step = BoardLogic.tileWidth * 3 + 2;
			BoardLogic.drawMeld(activePlayer.melds[i], 0 + (i - 1) * step, 283);
			x0 += step;
		}
		BoardLogic.drawHand(BoardLogic.handTiles, BoardLogic.handSize, x0 + 0, 275,
				5, isInteractive());

		// seat markers
		for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
			// Seat 1 also shows its marker while its state is -1.
			if (seatSprites[i].ready || (activePlayer.state == -1 && i == 1)) {
				switch (i) {
				case 0:
					if (GameCanvas.twoPlayers) {
						graphics.drawImage(GameCanvas.resources[3].getImage(23),
								readyMarkerPos[3][0], readyMarkerPos[3][1],
								Graphics.TOP | Graphics.LEFT);
						break;
					}
					GraphicsUtil.drawMirrored(GameCanvas.resources[3].getImage(24),
							readyMarkerPos[i][0], readyMarkerPos[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
				case 3:
					graphics.drawImage(GameCanvas.resources[3].getImage(23),
							readyMarkerPos[i][0], readyMarkerPos[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					graphics.drawImage(GameCanvas.resources[3].getImage(24),
							readyMarkerPos[i][0], readyMarkerPos[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		}
		drawSeatFigures(true);
		if (GameCanvas.twoPlayers) {
			setTileStyle((byte) 11, true);
			// In state 34 the current player's tile in menuBytes is hidden.
			if (lastDiscards[0] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentSeat != 0))
				BoardLogic.drawTile(lastDiscards[0], seatIconPos[3][0],
						seatIconPos[3][1]);
		} else {
			setTileStyle((byte) 13, true);
			if (lastDiscards[0] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentSeat != 0))
				BoardLogic.drawTile(lastDiscards[0], seatIconPos[0][0],
						seatIconPos[0][1]);
		}
		setTileStyle((byte) 11, true);
		if (lastDiscards[1] != 0 && autoPlay)
			BoardLogic.drawTile(lastDiscards[1], seatIconPos[1][0],
					seatIconPos[1][1]);
		if (!GameCanvas.twoPlayers) {
			setTileStyle((byte) 9, true);
			if (lastDiscards[2] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentSeat != 2))
				BoardLogic.drawTile(lastDiscards[2], seatIconPos[2][0],
						seatIconPos[2][1]);
			setTileStyle((byte) 11, true);
			if (lastDiscards[3] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentSeat != 3))
				BoardLogic.drawTile(lastDiscards[3], seatIconPos[3][0],
						seatIconPos[3][1]);
		}
		drawSelection();

		// prompt to discard a tile for the ready hand
		if (activePlayer.state == -1 && !activePlayer.ready && multiSelect) {
			// Box width is (text length + 1) × 19. For the 7-character prompt that is 8 × 19 =
			// 152, so x = (240 - 152) / 2 = 44. The wobbles sit at 24 and 208.
			drawDialog(-1, (240 - (MSG_SELTING.length() + 1) * 19) / 2, 34, (MSG_SELTING.length() + 1) * 19, 72, false, null, null);
			drawLeftWobble((240 - (MSG_SELTING.length() + 1)
					* 19) / 2 - 20, 61, false);
			drawRightWobble((240 + (MSG_SELTING.length() + 1) * 19) / 2 + 12,
					61, false);
			drawText(MSG_SELTING, 120, 67,
					Graphics.TOP | Graphics.HCENTER,
					0x943b23);
		}
		// top bar
		drawTopBar(120, 0, 100);
		drawText(new StringBuffer().append("第").append(roundNumber).append("轮").toString(), 120, 5, Graphics.TOP | Graphics.HCENTER, 0xff0000, 0x1a0874, (byte) 2);
		// player actions
		for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
			// Slots whose key lookup is negative draw nothing.
			if (seatEffectItems[i] != -1 && effectIconFrame(seatEffectItems[i]) >= 0) {
				graphics.drawImage(GameCanvas.resources[0].getImage(effectIconFrame(seatEffectItems[i])),
						buttonPositions[GameCanvas.twoPlayers && i == 0 ? 3 : i][0],
						buttonPositions[GameCanvas.twoPlayers && i == 0 ? 3 : i][1], Graphics.TOP | Graphics.HCENTER);
			}
		}
		CardSwapScreen.paintSpeechBubble();
		if (GameCanvas.currentState == 32) {
			if (BoardLogic.currentSeat == 1 && !activePlayer.readyDeclared && !activePlayer.ready) {
				if (activePlayer.state == -1) {
					drawRightSoft(BUTTON_CANCEL, BAR_CANCEL_L);
				} else {
					drawLeftSoft(4, BAR_MAIN_L);
					drawBanner();
					if (itemsEnabled) {
						drawRightSoft(useCard ? BUTTON_CARD : BUTTON_ITEM, useCard ? BAR_CARDS_L : BAR_ITEMS_L);
						if (useCard) {
							drawIcon(222, 311, animFrame / 2);
							// animFrame runs 0..10, so the icon frame is 0..5.
							if (++animFrame >= 11)
								animFrame = 0;
						}
					}
				}
			}
			// State 32 ends here, so the state-43 banner is never reached in the same call.
			updateTip();
			return;
		}
		if (GameCanvas.currentState == 43) {
			drawBanner();
		}
	}

	// The bar is always centred at x = 120; the first parameter is not used.
	private static void drawTopBar(int x, int y, int palette) {
		// palette is the bar width. With 100, the bar spans x = 70..170.
		int sx = 120 - palette / 2 + GameCanvas.resources[0].getImage(19).getWidth();
		GraphicsUtil.graphics.setClip(sx, 0, (palette) - GameCanvas.resources[0].getImage(19).getWidth() * 2, 320);
		for (int i = 0; i < ((palette) - GameCanvas.resources[0].getImage(19).getWidth() * 2) / GameCanvas.resources[0].getImage(20).getWidth() + 1; i++) {
			GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(20), 120 - palette / 2 + GameCanvas.resources[0].getImage(19).getWidth() + GameCanvas.resources[0].getImage(20).getWidth() * i, y, Graphics.LEFT
					| Graphics.TOP);
		}
		GraphicsUtil.graphics.setClip(0, 0, 240, 320);
		GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(19), 120 - palette / 2, y, Graphics.LEFT | Graphics.TOP);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(19), 120 + palette / 2, y, Graphics.RIGHT | Graphics.TOP);
	}

	private static void layoutCursor() {
		// A negative cursor means no selection; selectionX then keeps whatever value the last layout
		// left.
		if (cursor < 0)
			return;
		setTileStyle((byte) 9, false);
		int x = 0;
		for (int z = 1; z <= activePlayer.meldCount; z++) {
			setTileStyle((byte) (z + 9 - 1), false);
			x += BoardLogic.tileWidth * 3 + 1;
		}
		setTileStyle((byte) 4, false);
		int left = x + 0 + BoardLogic.tileWidth * cursor;
		int index = 0;
		switch (GameCanvas.currentState) {
			case 36:
			case 37:
			case 34:
				// first tile that may be claimed
				for (int z = 0; z < 14; z++) {
					if (((claimMask >> z) & 0x1) == 1) {
						index = z;
						left = x + 0 + BoardLogic.tileWidth
								* z;
						break;
					}
				}
				break;
			default:
				break;
		}
		setTileStyle((byte) 8, false);
		switch (GameCanvas.currentState) {
			case 34:
			case 37:
			case 36:
				// With menuState 4 or 5, selectionX keeps its previous value in claim states.
				if (menuState != 5 && menuState != 4) {
					selectionX = left - BoardLogic.tileWidth
							* index;
					int off = 0;
					// Claim states: index 0 gives no offset, the 13th slot gives -20, and any
					// other index gives -10. selectionX becomes the hand's left edge (x), not the
					// chosen tile's position.
					if (activePlayer.meldCount * 3
							+ index == 13)
						off = -20;
					else if (index != 0)
						off = -10;
					selectionX += off;
				}
				break;
			default: {
				selectionX = left - BoardLogic.tileWidth
						* cursor;
				int off = 0;
				// Other states: the 14th slot gives -20, and any other non-zero cursor gives -10 -
				// cursor. With one meld and cursor 3, selectionX = (3 × tileWidth + 1) - 13.
				if (activePlayer.meldCount * 3
						+ cursor == 14)
					off = -20;
				else if (cursor != 0)
					off = -10 - cursor;
				selectionX += off;
				break;
			}
		}
		// When the cursor is on the 14th slot (melds×3 + cursor = 13) and a tile has been drawn,
		// the cursor tracks the drawn tile near x = 220 instead of the hand. The centring uses the
		// width read under state 7 and the one read under state 8, then clamps so the tile's right
		// edge stays within the 240-px screen.
		if (BoardLogic.drawnTile > 0 && activePlayer.meldCount * 3 + cursor == 13) {
			setTileStyle((byte) 7, false);
			int x2 = BoardLogic.drawWidth;
			setTileStyle((byte) 8, false);
			selectionX = 220 + x2 / 2 - BoardLogic.drawWidth / 2;
			if (selectionX + BoardLogic.drawWidth > 240)
				selectionX = 240 - (BoardLogic.drawWidth);
		}
	}

	private static void drawSelection() {
		// Draws only while flashing, only on seat 1's turn, and never in states 34 or 12.
		if (!flashing) return;
		if (BoardLogic.currentSeat != 1) return;
		switch (GameCanvas.currentState) {
			case 34:
			case 12:
				return;
			default:
				layoutCursor();
				setTileStyle((byte) 8, false);
				if (cursor >= 0)
					BoardLogic.drawSelectableHand(BoardLogic.handTiles, BoardLogic.handSize,
							GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1 && !activePlayer.readyDeclared ? cursor
									: -1, selectionX,
							218, 10, true);

				if (canClaim && BoardLogic.drawnTile > 0) {
					boolean battery = false;
					switch (GameCanvas.currentState) {
						case 32:
							battery = (cursor == BoardLogic.handSize) && BoardLogic.currentSeat == 1;
							break;
						case 34:
						case 36:
						case 37:
							battery = ((claimMask >> BoardLogic.handSize) & 0x1) == 1;
							break;
						default:
							break;
					}
					// The drawn tile is redrawn over the selectable hand only when it is the
					// selected or flagged one. layoutCursor is run again first so selectionX points
					// at it.
					if (!battery) {
						return;
					}
					setTileStyle((byte) 8, true);
					layoutCursor();
					BoardLogic.drawTile(BoardLogic.drawnTile, selectionX,
							208);
				}
				return;
		}
	}
    public boolean enabled;
    private static int seatCounter;
    private static byte tempSlot;
    public static byte pickGroup;
    private int roundMenuMode;
    private static boolean claimBlocked;
    static boolean scorePending;
    static int scoreIndex;
    private static boolean twoSeatCharactersSaved, fourSeatCharactersSaved;
    static boolean menuSynced = false;
    private static boolean dealDone;
    private int claimTurns;
    private int claimChecks;
    private boolean claimOpen = false;
    private byte discardTile;
    private static int lastAccumulated;


    public static void rollTurnTotal() {
        if (BoardLogic.currentSeat != 1) {
            lastAccumulated = 0;
            return;
        }
        // Only on the active player's turn with action type 2. On other turns the value is reset
        // to 0, and on turn 1 with another action type the old value is kept.
        if (GameScreen.seatEffectItems[1] == 2)
            lastAccumulated = GraphicsUtil.random(0, BoardLogic.handSize);
    }


    private static void drawCurrencyCounter(int x, int y, boolean active) {
        // Image 59 is a strip of ten equal-width digits.
        int digitWidth = GameCanvas.resources[0].getImage(59).getWidth() / 10;
        // Called for its side effect of setting resources[0].image, which the next two lines read.
        // The call must stay before them.
        GameCanvas.resources[0].getImage(active ? 95 : 30);
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].image, x, 0, 20);
        // Despite its name, this is the x position just right of the banner, where the digits
        // start.
        int y2 = x + GameCanvas.resources[0].image.getWidth();
        drawDigits(GameCanvas.resources[0].getImage(59),
                active ? GameScreen.ingots : GameScreen.chips, y2, 3, digitWidth, 0, false);

    }


    /**
     * Returns -1 for any kind outside 2..6.
     */
    private static int effectIconFrame(int kind) {
        switch (kind) {
            case 2:
                return 97;
            case 3:
                return 98;
            case 4:
                return 99;
            case 5:
                return 100;
            case 6:
                return 96;
            default:
                return -1;
        }
    }


    public static void rotateDealer() {
        // Rotation happens only while a target seat is set and differs from the current seat.
        if (BoardLogic.winnerSeat == BoardLogic.dealerSeat || BoardLogic.winnerSeat == -1) {
            return;
        }
        if (GameCanvas.twoPlayers) {
            // Alternates between 0 and 1.
            BoardLogic.dealerSeat = ++BoardLogic.dealerSeat % 2;
        } else
            BoardLogic.dealerSeat = (BoardLogic.dealerSeat + 3) & 3;
    }


    /**
     * Copies the cached layout for the current player mode into seatCharacters. seatCharacters must be at
     * least as long as the cache: 2 entries for two players and 4 for four.
     */
    private static boolean restoreSeatCharacters() {
        int i;
        if (GameScreen.twoSeatCharactersSaved && GameCanvas.twoPlayers) {
            for (i = 0; i < GameScreen.twoSeatCharacters.length; i++)
                GameScreen.seatCharacters[i] = GameScreen.twoSeatCharacters[i];
            return true;

        }
        if (GameScreen.fourSeatCharactersSaved && !GameCanvas.twoPlayers) {
            for (i = 0; i < GameScreen.fourSeatCharacters.length; i++)
                GameScreen.seatCharacters[i] = GameScreen.fourSeatCharacters[i];
            return true;
        }
        return false;
    }


    public final void initSeatCharacters() {
        // A cached layout skips initSeatPositions entirely.
        if (restoreSeatCharacters())
            return;

        GameScreen.seatCharacters[1] = 0;
        if (GameCanvas.twoPlayers) {
            GameScreen.seatCharacters[0] = 3;
        } else {
            GameScreen.seatCharacters[0] = 7;
            GameScreen.seatCharacters[2] = 3;
            GameScreen.seatCharacters[3] = 6;
        }
        initSeatPositions();

        // Each mode's defaults are cached only the first time, so later calls take the
        // restoreSeatCharacters path.
        if (!GameScreen.twoSeatCharactersSaved && GameCanvas.twoPlayers) {
            for (int a = 0; a < GameScreen.twoSeatCharacters.length; a++)
                GameScreen.twoSeatCharacters[a] = GameScreen.seatCharacters[a];

            GameScreen.twoSeatCharactersSaved = true;
        }
        if (!GameScreen.fourSeatCharactersSaved && !GameCanvas.twoPlayers) {
            GameScreen.fourSeatCharactersSaved = true;
            for (int a = 0; a < GameScreen.fourSeatCharacters.length; a++)
                GameScreen.fourSeatCharacters[a] = GameScreen.seatCharacters[a];

        }
    }


    public final void setTwoPlayer(boolean onOff) {
        GameCanvas.twoPlayers = onOff;
        int count = (GameCanvas.twoPlayers ? 2 : 4);
        GameScreen.seatSprites = null;

        GameScreen.seatSprites = new MapSprite[count];
        GameScreen.seatPoses = new int[count];

        GameScreen.seatCharacters = new int[count];

        GameScreen.seatPoseFrames = new int[count];
        GameScreen.seatFrameTicks = new int[count];

        GameScreen.seatIdleFrames = new int[count];
        GameScreen.seatNextPoses = new int[count];

        // seatCharacters was just allocated with zeros. It keeps them unless a layout for this mode was
        // cached earlier.
        restoreSeatCharacters();
        
        for (byte p = 0; p < count; p++) {      	
            GameScreen.seatSprites[p] = new MapSprite(this, p);
            startSeatPose(p, (byte)6); 
            GameScreen.seatPoseFrames[p] = 0;
            GameScreen.seatFrameTicks[p] = 0;
            seatIdleFrames[p] = GraphicsUtil.random(25, 60);
        }
        
        BoardLogic.dealerSeat = 0;

        BoardLogic.currentSeat = 0;
        // Seat 1 is always the active player, and the turn checks against 1 throughout rely on
        // that.
        GameScreen.activePlayer = GameScreen.seatSprites[1];
        resetWallStacks();
    }


    public final void animateSeats() {
        CardSwapScreen.advanceSeatPoses(true, true);
        tickSpeechBubbles();
    }


    public final void resetHandCursor() {
        if (GameScreen.seatEffectItems[1] == 2) {
            // With action type 2 the cursor moves only on turn 1. Otherwise it is left as is.
            if (BoardLogic.currentSeat == 1)
                GameScreen.cursor = GameScreen.lastAccumulated;

            return;
        }
        // Each exposed set takes 3 of the 13 tiles, so count 2 gives cursor 7.
        GameScreen.cursor = 13 - GameScreen.activePlayer.meldCount * 3;

    }


    private static boolean canDeclareReady() {
        if (claimBlocked)
            return false;

        if (GameScreen.seatEffectItems[1] == 2 || GameScreen.seatEffectItems[1] == 3)
            return false;

        if (BoardLogic.currentSeat != 1)
            return false;

        // With no tile selected, exposed sets count as 3 tiles each and must total 14 with
        // handSize. For example, meldCount 1 needs handSize 11.
        if (BoardLogic.drawnTile == 0 && BoardLogic.handSize + GameScreen.activePlayer.meldCount * 3 != 14)
            return false;

        if (!GameScreen.activePlayer.readyDeclared && GameScreen.readyDiscards > 0L && GameScreen.activePlayer.state > 0) {
            // markActionTiles(3) fills claimMask, which decides the result. Callers that ignore the
            // return value still rely on that side effect.
            markActionTiles(3);
            if (claimMask > 0)
                return true;
        }
        return false;
    }


    private static boolean checkOwnTurnKong() {
        if (!allowAction(1, 2))
            return false;

        if (BoardLogic.currentSeat == 1 && dealDone) {
            if (BoardLogic.drawnTile == 0 && BoardLogic.handSize + GameScreen.activePlayer.meldCount * 3 != 14)
                return false;

            // Evaluate the hand with the current tile temporarily added
            if (BoardLogic.drawnTile > 0)
                GameScreen.activePlayer.hand[BoardLogic.drawnSuit] = BoardLogic.addTile(
                        GameScreen.activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);

            int patterns = BoardLogic.addedKongMelds(GameScreen.activePlayer, BoardLogic.drawnTile);
            kongOptions = BoardLogic.concealedKongTiles(GameScreen.activePlayer);
            if (BoardLogic.drawnTile > 0)
                GameScreen.activePlayer.hand[BoardLogic.drawnSuit] = BoardLogic.removeTile(
                        GameScreen.activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);

            // Each set bit i of patterns adds bit slots[i] to kongOptions. For example, patterns
            // 0b101 adds bits slots[0] and slots[2].
            int slot = 0;
            while (patterns > 0) {
                if ((patterns & 1) == 1)
                    kongOptions |= 1L << GameScreen.activePlayer.melds[slot];

                patterns >>= 1;
                slot++;
            }
            if (kongOptions > 0L) {
                offeredClaims = 4;
                offeredTile = -1;
                return true;
            }
            return false;
        }
        return false;
    }


    public final void paintDeal(Graphics g) {      
        updateWallStacks();
        // -2 resets the board, -1 starts a round and 0 deals one tick per frame until 13. Cases
        // -2, -1 and 1 return before anything below is drawn.
        switch (GameCanvas.selectedIndex) {
            case -2:
                rotateDealer();             // the last hand's winner is still set here
                BoardLogic.resetBoard();
                GameCanvas.selectedIndex++;
                GameScreen.flashing = true;
                return;
            case -1:
                roundNumber = 0;
                readyRound = -1;
                dealDone = true;
                roundMenuMode = 0;
                autoPlay = false;
                int count = (GameCanvas.twoPlayers ? 2 : 4);
                seatEffectItems = new byte[count];
                seatEffectTurns = new byte[count];
                for (byte p = 0; p < count; p++) {
                    GameScreen.seatEffectItems[p] = -1;
                    GameScreen.seatEffectTurns[p] = 0;
                }
                speechTicks = new int[count];
                speechShown = new boolean[count];
                speechLines = new String[count];

                awaitingInput = false;
                pickGroup = (byte) -1;
                menuSynced = false;
                BoardLogic.winnerSeat = -1;
                // The round starts on BoardLogic.seat, and canClaim is true only when that seat
                // is 1.
                canClaim = (BoardLogic.currentSeat = BoardLogic.dealerSeat) == 1;
                GameScreen.activePlayer.state = 1;               
                for (int j = 0; j < tileSeen.length; j++)
                    tileSeen[j] = false;

                count = (GameCanvas.twoPlayers ? 2 : 4);
                for (int e = 0; e < count; e++) {
                    GameScreen.seatSprites[e].ready = false;
                    GameScreen.seatSprites[e].readyDeclared = false;
                    GameScreen.seatSprites[e].state = 1;
                    GameScreen.seatSprites[e].reward = 0;
                    lastDiscards[e] = 0;
                }
	
                GameScreen.readyDiscards = -1; 
                for (int e = 0; e < count; e++) {
                    GameScreen.seatSprites[e].hand[0] = GameScreen.seatSprites[e].hand[1] = GameScreen.seatSprites[e].hand[2] = GameScreen.seatSprites[e].hand[3] = 0;
                    GameScreen.seatSprites[e].melds = null;
                    // Slot 0 is left unused. Claims increment meldCount before writing, so five
                    // entries allow meldCount up to 4.
                    GameScreen.seatSprites[e].melds = new int[5];
                    GameScreen.seatSprites[e].meldCount = 0;
                    GameScreen.seatSprites[e].state = 1;
                    GameScreen.seatSprites[e].readyDeclared = false;
                    GameScreen.seatSprites[e].ready = false;
                    GameScreen.seatSprites[e].pending = -1;
                    startSeatPose(e, (byte) 6); 	
                }
                    
              
                BoardLogic.drawnTile = 0;
                resetWallStacks();
                if (selectedCard >= 0) {
                	// Each card owns four text entries, and the fourth is used here. Card 2 reads
                	// entry 11.
                	BoardLogic.deal(GameScreen.seatSprites, BoardLogic.dealerSeat, GameCanvas.fanTexts.getString((selectedCard << 2) + 3), 1);
                } else {
                	BoardLogic.deal(GameScreen.seatSprites, BoardLogic.dealerSeat, GameCanvas.fanTexts.getString(31), -1);
                }
                BoardLogic.handSize = 0;
                cursor = 12;
                lastMove = -1;
                useCard = false;
                handStarted = true;
                itemUsedThisTurn = false;
                GameCanvas.selectedIndex++;
                if (menuReady) 	  
                   GameCanvas.playSceneMusic((byte) 4);     

                return;
            case 0:
                if (++BoardLogic.handSize == 13)
                    GameCanvas.selectedIndex++;

                break;
            case 1:
                if (menuReady)
					GraphicsUtil.commit();
                BoardLogic.rebuildHand(GameScreen.seatSprites[1].hand);
                GameCanvas.selectedIndex++;
                return;
            case 20:
                GameCanvas.requestState(32);
                GameCanvas.selectedIndex++;
                break;
            default:
                GameCanvas.selectedIndex++;
                break;
        }


        // Seats whose distance from BoardLogic.seat is below subTick / 2 are drawn with one
        // extra tile, capped at 13. For example, seat 0 with subTick 4 gives seats 0 and 1 one extra
        // tile.
        int eTurns = GameCanvas.subTick >> 1;
        int p[] = new int[4];
        for (byte p2 = 0; p2 < 4; p2++) {
            p[p2] = BoardLogic.handSize;
            if (eTurns > ((p2 - BoardLogic.dealerSeat) & 3)) {
                p[p2]++;
                if (p[p2] > 13)
                    p[p2] = 13;

            }
        }

        paintTableBackground(g);
        for (int e = 0; e < BoardLogic.handSize; e++)
            if (GameCanvas.twoPlayers)
                g.drawImage(
                        GameCanvas.resources[1].getImage(19),
                        81 + (e * 6), 145, 20);
            else
                GraphicsUtil.drawMirrored(
                        GameCanvas.resources[1]
                                .getImage(3 + (e > 8 ? 2 : e > 3 ? 1 : 0)),
                        170 + (e * 5), 158 + (e * 5), 20);

        if (!GameCanvas.twoPlayers) {
            for (int e = 0; e < BoardLogic.handSize; e++)
                g.drawImage(GameCanvas.resources[1]
                                .getImage(3 + (e > 8 ? 2 : e > 3 ? 1 : 0)),
                        56 - (e * 5), 158 + (e * 5), 20);

            for (int e = 0; e < BoardLogic.handSize; e++)
                g.drawImage(GameCanvas.resources[1].getImage(19),
                        81 + (e * 6), 145, 20);

        }

        drawWall(g);
        setTileStyle((byte) 4, false);

		BoardLogic.drawHand(BoardLogic.handTiles, p[1], 0, 275, 5, isInteractive());
        drawSeatFigures(true);

        drawSelection();
    }


    public static void startDiscard(byte card) {
        // OR-ing bit 2 in and then subtracting it always leaves bit 2 clear, whatever its earlier
        // state. The other bits of modBits are untouched.
        BoardLogic.actionFlags |= 1 << 2;
        BoardLogic.actionFlags -= 1 << 2;
        GameScreen.currentCard = card;
        if (BoardLogic.currentSeat == 1) {
            lastDiscards[1] = GameScreen.currentCard;
        }

        GameCanvas.requestState(46);
    }


    private static void drawIcon(int i, int j, int k) {
        GraphicsUtil.graphics.drawImage(
                GameCanvas.resources[0].getImage(80 + k), i, j, 3);
    }


    public final void paintDiscard(Graphics g) {
        paintTable(g);
        switch (BoardLogic.currentSeat) {
            default:
                break;
            case 1:
            case 2:
            case 3:
                setTileStyle((byte) 8, true);
                // Seats 1..3 use their own position. Seat 0 uses position 3 in two-player mode,
                // and in four-player mode it falls through to position 0 below.
                BoardLogic.drawTile(GameScreen.currentCard, seatIconPos[BoardLogic.currentSeat][0] - 6,
                        seatIconPos[BoardLogic.currentSeat][1]);
                return;
        case 0:
			if (GameCanvas.twoPlayers) {
				setTileStyle((byte) 8, true);
				BoardLogic.drawTile(
                        GameScreen.currentCard, seatIconPos[3][0] - 6, seatIconPos[3][1]);
				return;
			} else
				setTileStyle((byte) 8, true);
		}

		BoardLogic.drawTile(GameScreen.currentCard,
                seatIconPos[BoardLogic.currentSeat][0] - 6,
                seatIconPos[BoardLogic.currentSeat][1]);
    }


    public final void handleTurn() {
        int s;

        // Cycles through 0..6.
        seatCounter = ++seatCounter % 7;
        updateWallStacks();
        CardSwapScreen.advanceSeatPoses(true, true);
        tickSpeechBubbles();
        if (BoardLogic.drawnTile == 0) {
            if (GameScreen.activePlayer.meldCount < 1) {
                resetHandCursor();
            }
            GameScreen.seatSprites[BoardLogic.currentSeat].pending = -1;
            if (BoardLogic.currentSeat == 1) {
                if (GameScreen.activePlayer.readyDeclared && lastMove < 5) {
                    return;
                }
            }

            BoardLogic.setDrawnTile((byte) -1);
            s = 0;
            if (GameScreen.readyRound >= 0 && GameScreen.readyRound - GameScreen.roundNumber < 3 && chance(80)
                    && isSkillActive((byte) 9) && allowAction(1, 4) && BoardLogic.currentSeat == 1 && GameScreen.activePlayer.ready) {
                BoardLogic.checkHand(GameScreen.activePlayer.hand, BoardLogic.drawnTile, 31);
                if (BoardLogic.winShape != 0) {
                    BoardLogic.winShape = 0;
                } else {
                    if (GameScreen.seatEffectItems[1] == -1) {
                        // Look for a waiting tile that would complete the hand instead
                        long picks2[] = new long[GameScreen.activePlayer.hand.length];
                        for (int b = 0; b < 4; b++)
                            picks2[b] = GameScreen.activePlayer.hand[b];

                        for (int b = BoardLogic.wallPosition; b <= BoardLogic.wallLimit; b++) {
                            if (BoardLogic.wall[b] != BoardLogic.drawnTile) {
                                BoardLogic.checkHand(picks2, BoardLogic.wall[b], 31);
                                if (BoardLogic.winShape != 0) {
                                    foundIndex = b;
                                    BoardLogic.winShape = 0;
                                    s = 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (s != 0) {
                // Swaps the selected tile with the found range slot, so the replaced tile stays in
                // the range at foundIndex.
                tempSlot = BoardLogic.drawnTile;
                BoardLogic.drawnTile = BoardLogic.wall[foundIndex];
                BoardLogic.wall[foundIndex] = tempSlot;
                offeredTile = BoardLogic.drawnTile;

                BoardLogic.checkHand(GameScreen.activePlayer.hand, BoardLogic.drawnTile, 31);
                offeredClaims = (offeredClaims |= 1 << 3);
            }

            resetHandCursor();


            idleTicks = 0;
            BoardLogic.checkHand(GameScreen.seatSprites[BoardLogic.currentSeat].hand,
                    BoardLogic.drawnTile, 31);
            if (BoardLogic.winShape != 0) {
                if (BoardLogic.currentSeat != 1) {
                    BoardLogic.winnerSeat = BoardLogic.currentSeat;
                    BoardLogic.declareWin(
                            GameScreen.seatSprites[BoardLogic.winnerSeat],
                            BoardLogic.drawnTile, 2 | BoardLogic.actionFlags);
                    if (!allowAction(BoardLogic.currentSeat, 4))
                        return;

                    startClaimAnimation(BoardLogic.drawnTile, 0, BoardLogic.currentSeat,
                            BoardLogic.currentSeat);
                } else {
                    awaitingInput = true;
                }
            }
        } else {
            idleTicks++;
            if (BoardLogic.currentSeat == 1) {
                // The local player acts on the third idle tick. Other seats wait one tick longer,
                // since they need more than 3.
                if (idleTicks < 3)
                    return;

                if (BoardLogic.winShape != 0) {
                    if (awaitingInput) {
                        awaitingInput = false;
                        // Called for its side effect on claimMask. Its result is not used on this
                        // path.
                        canDeclareReady();
                        checkOwnTurnKong();
                        // After checkOwnTurnKong, whose kong option would overwrite the win.
                        offeredClaims = 8;
                        offeredTile = BoardLogic.drawnTile;
                        GameCanvas.requestState(34);
                        return;
                    }
                }
                if (canDeclareReady()) {
                    checkOwnTurnKong();
                    GameCanvas.requestState(34);
                    return;
                }
                // A passed offer (declineOffer sets state 0) is not made again this turn, as in canDeclareReady.
                if (GameScreen.activePlayer.state > 0 && checkOwnTurnKong()) {
                    GameCanvas.requestState(34);
                    return;
                }
            } else {
                if (idleTicks <= 3)
                    return;

                if ((GameScreen.seatEffectItems[BoardLogic.currentSeat] != 2)
                        && allowAction(BoardLogic.currentSeat, 4)) {
                    // Action type 3 discards the drawn tile as is. Other types ask chooseMove.
                    GameScreen.seatSprites[BoardLogic.currentSeat].pending = (GameScreen.seatEffectItems[BoardLogic.currentSeat] == 3) ? BoardLogic.drawnTile
                            : MapSprite.chooseMove(GameScreen.seatSprites[BoardLogic.currentSeat],
                            BoardLogic.drawnTile, 2);
                } else {
                    // Discard a random tile from the hand and keep the drawn one
                    byte flag = 0;
                    // Keeps drawing a random group and bit until it hits a set bit of the hand. A
                    // flag of 0 (group 0, rank 0) is also rejected, so the hand must hold some
                    // other tile in reach or this never ends.
                    while (flag <= 0) {
                        int group = GraphicsUtil.random(0, 3);
                        int bit = GraphicsUtil.random(0, 63);
                        if (((GameScreen.seatSprites[BoardLogic.currentSeat].hand[group] >> bit) & 1L) == 1L)
                            flag = (byte) ((bit >> 2) | (group << 4));

                    }
                    int s3 = flag >> 4;
                    GameScreen.seatSprites[BoardLogic.currentSeat].hand[s3] = BoardLogic
                            .removeTile(GameScreen.seatSprites[BoardLogic.currentSeat].hand[s3], flag);
                    GameScreen.seatSprites[BoardLogic.currentSeat].hand[BoardLogic.drawnSuit] = BoardLogic.addTile(
                            GameScreen.seatSprites[BoardLogic.currentSeat].hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                    GameScreen.seatSprites[BoardLogic.currentSeat].pending = flag;
                }
                if (GameScreen.seatSprites[BoardLogic.currentSeat].pending == -1) {
                    startClaimAnimation(BoardLogic.drawnTile, MapSprite.kongMeld, BoardLogic.currentSeat,
                            BoardLogic.currentSeat);
                    return;
                }
                for (int r = 0; r < (GameCanvas.twoPlayers ? 2 : 4); r++)
                    if (r != 1 && GameScreen.seatSprites[r].readyDeclared && !GameScreen.seatSprites[r].ready) {
                        int a = 1;
                        if (GameScreen.seatEffectItems[1] == -1) {
                            GameScreen.seatSprites[r].ready = true;
                            GameScreen.seatSprites[r].readyDeclared = true;
                            GameCanvas.requestState(10);
                            return;
                        }
                    }

                startDiscard(GameScreen.seatSprites[BoardLogic.currentSeat].pending);
            }
        }
    }


    private void applyClaim(MapSprite player, int tile, int claimType) {
        // Tiles keep the group in the high nibble and the rank in the low nibble.
        int group = tile >> 4;
        int rank = tile & 0xf;
        int discardGroup = discardTile >> 4;
        int discardRank = discardTile & 0xf;
        BoardLogic.winShape = 0;
        switch (claimType) {
            case 1:
                player.hand[discardGroup] = BoardLogic.addTile(player.hand[discardGroup], discardRank);
                // 273 is 0x111, one bit in each of three consecutive ranks starting at the claimed
                // rank. For rank 3 it becomes 0x111 << 12.
                player.hand[discardGroup] = BoardLogic.removeTiles(player.hand[discardGroup], 273L << (rank << 2));
                player.meldCount++;
                player.melds[player.meldCount] = 0x100 | discardGroup << 4 | rank;
                // Marks the most recent recorded discard, which discardCurrent appended. count
                // must be at least 1 here.
                BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x10;
                BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x40;
                startClaimAnimation(discardTile, player.melds[player.meldCount], BoardLogic.currentSeat, player.seatIndex);
                BoardLogic.drawnTile = -1;
                claimMask = 0;
                break;
            case 2:
                player.hand[discardGroup] = BoardLogic.removeTiles(player.hand[discardGroup], 3L << (discardRank << 2));
                player.meldCount++;
                player.melds[player.meldCount] = 0x200 | discardTile;
                BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x10;
                BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x40;
                startClaimAnimation(discardTile, player.melds[player.meldCount], BoardLogic.currentSeat, player.seatIndex);
                BoardLogic.drawnTile = -1;
                break;
            case 4:
                if (player.seatIndex == BoardLogic.currentSeat) {
                    if (BoardLogic.drawnTile > 0) {
                        player.hand[BoardLogic.drawnSuit] = BoardLogic.addTile(player.hand[BoardLogic.drawnSuit], BoardLogic.drawnRank);
                        BoardLogic.drawnTile = -1;
                    }
                    // Four copies of the tile in hand become a concealed set, coded 0xb00.
                    // Otherwise an exposed set coded 0x200 for this tile is upgraded to 0x300.
                    long fullMask = 15L << (rank << 2);
                    if ((player.hand[group] & fullMask) != fullMask) {
                        // Upgrade an existing exposed set of this tile
                        player.hand[group] = BoardLogic.removeTiles(player.hand[group], 1L << (rank << 2));
                        int setSlot = 0x200 | tile;
                        for (int slot = 1; slot <= player.meldCount; slot++) {
                            if (player.melds[slot] == setSlot) {
                                player.melds[slot] = 0x300 | tile;
                                startClaimAnimation(tile, player.melds[slot], player.seatIndex, player.seatIndex);
                                break;
                            }
                        }
                    } else {
                        player.hand[group] = BoardLogic.removeTiles(player.hand[group], fullMask);
                        player.meldCount++;
                        player.melds[player.meldCount] = 0xb00 | tile;
                        startClaimAnimation(tile, player.melds[player.meldCount], player.seatIndex, player.seatIndex);
                    }
                } else {
                    // From another seat's discard, the triple in hand plus the discard form a
                    // 0x300 set.
                    player.hand[discardGroup] = BoardLogic.removeTiles(player.hand[discardGroup], 7L << (discardRank << 2));
                    player.meldCount++;
                    player.melds[player.meldCount] = 0x300 | discardTile;
                    BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x10;
                    BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x40;
                    startClaimAnimation(discardTile, player.melds[player.meldCount], BoardLogic.currentSeat, player.seatIndex);
                    BoardLogic.drawnTile = -1;
                }
                BoardLogic.claimPending = false;
                break;
            default:
                break;
        }
        // The cursor and picks display are refreshed only for the local seat.
        if (player.seatIndex == 1) {
            resetHandCursor();
            BoardLogic.rebuildHand(player.hand);
        }
    }


    public final void discardCurrent() {
        // A non-positive card is coerced to 1 before it is recorded.
        if (GameScreen.currentCard <= 0) {
            GameScreen.currentCard = 1;
        }
        GameScreen.seatSprites[BoardLogic.currentSeat].pending = GameScreen.currentCard;
        if (BoardLogic.currentSeat != 1 && BoardLogic.winnerSeat == -1) {
            byte tile = GameScreen.currentCard;
            // Seat of the discarder relative to the local player
            int relation = ((1 - BoardLogic.currentSeat) & (GameCanvas.twoPlayers ? 1 : 3)) << 4;
            // Bit 8 marks a completing match, 1 a sequence, 2 a pair and 4 a triple. Only bit 8 is
            // checked once the hand is open.
            offeredClaims = 0;
            BoardLogic.checkHand(GameScreen.activePlayer.hand, tile, 31);
            if (BoardLogic.winShape != 0) {
                offeredClaims |= 8;
            }
            if (!GameScreen.activePlayer.readyDeclared) {
                int group = tile >> 4;
                int rank = tile & 0xf;
                // A sequence is offered only from the seat playing just before the local player,
                // and only for groups 0..2. The chowStarts result is also kept in chowOptions.
                if (relation == 48 && group < 3
                        && (chowOptions = BoardLogic.chowStarts(GameScreen.activePlayer.hand[group], rank)) > 0) {
                    offeredClaims |= 1;
                }
                if (GameCanvas.twoPlayers && group < 3
                        && (chowOptions = BoardLogic.chowStarts(GameScreen.activePlayer.hand[group], rank)) > 0) {
                    offeredClaims |= 1;
                }
                // A 4-bit field per rank fills from the low bit up. For rank 2 the pair mask is
                // 0x3 << 8 = 0x300 and the triple mask is 0x700.
                long pairMask = 3L << (rank << 2);
                if ((GameScreen.activePlayer.hand[group] & pairMask) == pairMask) {
                    offeredClaims |= 2;
                }
                long tripleMask = 7L << (rank << 2);
                if ((GameScreen.activePlayer.hand[group] & tripleMask) == tripleMask) {
                    offeredClaims |= 4;
                }
            }
        }
        discardTile = GameScreen.currentCard;
        // Each discard appends its tile and the discarding seat. The claims in applyClaim later
        // flag this last entry.
        BoardLogic.discardTiles[BoardLogic.discardCount] = discardTile;
        BoardLogic.discardInfo[BoardLogic.discardCount] = (byte) BoardLogic.currentSeat;
        BoardLogic.discardCount++;
        BoardLogic.discards[discardTile >> 4] = BoardLogic.addTile(BoardLogic.discards[discardTile >> 4], discardTile);
        // One check for each other seat: 1 with two players, 3 with four.
        claimTurns = GameCanvas.twoPlayers ? 1 : 3;
        claimChecks = GameCanvas.twoPlayers ? 1 : 3;
        claimOpen = true;
        // Once wallPosition passes wallLimit, no claim window opens and only the match bit of
        // offeredClaims survives.
        if (BoardLogic.wallPosition > BoardLogic.wallLimit) {
            claimChecks = 0;
            claimOpen = false;
            offeredClaims &= 8;
        }
        GameCanvas.requestState(35);
    }
    static boolean sideFlag;
    public static String[] textLines;
    public static int textLineIndex;
    public static final int[] tileWidths = {10, 9, 13, 11, 11, 9, 10, 12, 11, 12};
    public static final int[] tileHeights = {8, 8, 9, 9, 8, 8, 9, 13, 12, 8};
    public static final int[] iconWidths = {6, 9, 8, 6, 7, 7, 8, 10, 8, 8};
    public static final int[] iconHeights = {10, 11, 11, 10, 12, 11, 10, 9, 13, 12};
    public static final int[] labelOffsets = {7, 13, 7, 19, 14, 8, 20, 6, 6, 9};
    public static final int[] labelHeights = {7, 8, 8, 8, 8, 8, 8, 7, 10, 10};
    public static int[] rowValues;
    public static int[] columnValues;
    public static int[] totalValues;
    static boolean[] seatReady;
    static int drawnGameFadeTick;
    static int drawnGameSlideTick;
    static int drawnGameShakeTick;
    private static int[] drawnGameSparkleTints;
    private static final byte[] characterItems;
    private static final byte[] characterSecondItems;
    private static final byte[] characterItemChances;
    static boolean roundPending;
    private static int claimTile;
    private static int claimMeld;
    public static int claimFromSeat;
    public static int claimToSeat;
    public static int claimKind;
    Image winFlashImage;
    private int claimAnimTick;
    static boolean skipTurnStart;
    public static boolean actionBarReady;


    /**
     * Hands the turn to seat idx, with no tile drawn yet, and resets its tick count. It ends the round when the wall is
     * used up; otherwise a seat other than 1 may be diverted to a table row.
     */
    private void advanceTurn(int idx) {
        BoardLogic.currentSeat = idx;
        BoardLogic.turnTicks = 0;
        BoardLogic.drawnTile = 0;
        activePlayer.state = 1;
        // The round ends once the wall passes wallLimit, or, with two players, once it passes 71.
        // winnerSeat is set to -1 before the state change.
        if (BoardLogic.wallPosition > BoardLogic.wallLimit || (!GameCanvas.twoPlayers ? false : BoardLogic.wallPosition > 71)) {
            BoardLogic.winnerSeat = -1;
            GameCanvas.requestState(38);
            return;
        } else {
            canClaim = BoardLogic.currentSeat == 1;
            // Only seats other than 1 can roll here, only while itemsEnabled is set and mode is not 3.
            // They roll chance with their character's characterItemChances entry, and a passing roll uses an
            // item on the player instead of the plain next turn.
            if ((!itemsEnabled || mode == 3 || BoardLogic.currentSeat == 1 || !chance(characterItemChances[seatCharacters[BoardLogic.currentSeat]]) ? false : true)) {
                sourceSeat = BoardLogic.currentSeat;
                targetSeat = 1;
                // A negative characterSecondItems entry always selects the characterItems item; otherwise
                // chance(50) chooses between the two.
                if (characterSecondItems[seatCharacters[BoardLogic.currentSeat]] < 0 || chance(50)) {
                    selectedItem = characterItems[seatCharacters[BoardLogic.currentSeat]];
                } else {
                    selectedItem = characterSecondItems[seatCharacters[BoardLogic.currentSeat]];
                }

                switch (selectedItem) {
                case 2:
                case 3:
                    // Rows 2 and 3 fall back to state 32 while the active player is locked.
                    if (!activePlayer.ready) {
                        GameCanvas.requestState(90);
                    } else {
                        GameCanvas.requestState(32);
                    }

                    return;
                default:
                    GameCanvas.requestState(90);
                    return;
                }
            }

            GameCanvas.requestState(32);
            return;
        }
    }


    /**
     * Records the tile, claim, source seat and receiving seat for handleClaimResult and paintClaim,
     * derives claimKind from them, and switches to state 39.
     */
    private void startClaimAnimation(int tile, int claim, int fromSeat, int toSeat) {
        claimTile = tile;
        claimMeld = claim;
        claimFromSeat = fromSeat;
        claimToSeat = toSeat;
        claimKind = 4;
        // Bits 8-9 of claim pick the code, lowered by one and wrapped into 0..3. For example,
        // 0x300 gives 3 - 1 = 2, 0x100 gives 0, and 0 in those bits gives -1 & 3 = 3. With no
        // claim, the code is 7 when the tile stays with its own seat, otherwise 4.
        claimKind = claimMeld > 0 ? ((claimMeld & 0x300) >> 8) - 1 & 3 : (claimFromSeat == claimToSeat ? 7 : 4);
        GameCanvas.requestState(39);
    }



    public final void handleClaim() {
        // Ask the other seats in turn whether they claim the discarded tile; if nobody does, the turn moves on.
        for (; this.claimTurns >= 1; this.claimTurns--) {
            // Addition binds tighter than &, so this is (currentSeat + claimTurns) masked to 0..3,
            // or to 0..1 with two players. With four seats, +3 wraps to currentSeat - 1, the seat
            // that plays next, so seats are asked in turn order: from seat 2, claimTurns 3, 2, 1
            // gives seats 1, 0, 3.
            int seat = BoardLogic.currentSeat + this.claimTurns & (GameCanvas.twoPlayers ? 1 : 3);
            if (allowAction(seat, 4)) {
                if (seat == 1) {
                    if ((offeredClaims & 8) == 8) {
                        // claimTurns is a field that keeps its value after the return, and the
                        // loop's own decrement does not run on return. Stepping it here means the search
                        // resumes with the following seat after seat 1 answers, instead of asking
                        // seat 1 again.
                        this.claimTurns--;
                        offeredTile = this.discardTile;
                        GameCanvas.requestState(34);
                        return;
                    }
                } else {
                    BoardLogic.checkHand(seatSprites[seat].hand, this.discardTile, 31);
                    if (BoardLogic.winShape != 0) {
                        BoardLogic.winnerSeat = seat;
                        BoardLogic.declareWin(seatSprites[BoardLogic.winnerSeat], this.discardTile, 1 | BoardLogic.actionFlags);
                        this.startClaimAnimation(this.discardTile, 0, BoardLogic.currentSeat, seat);
                        return;
                    }
                }
            }
        }

        for (; this.claimChecks >= 1; this.claimChecks--) {
            int seat = BoardLogic.currentSeat + this.claimChecks & (GameCanvas.twoPlayers ? 1 : 3);
            if (!(seatSprites[seat].ready)) {
                if (!(seatSprites[seat].readyDeclared)) {
                    if (seat == 1) {
                        // Seat 1 keeps bits 2 and 4 of offeredClaims only while allowAction still
                        // allows them. If both are dropped, the search moves on to the next seat.
                        if (((offeredClaims & 2) > 0) && !allowAction(seat, 1)) {
                            offeredClaims &= ~2;
                        }

                        if (((offeredClaims & 4) > 0) && !allowAction(seat, 2)) {
                            offeredClaims &= ~4;
                        }

                        if ((offeredClaims & 6) > 0) {
                            // As with claimTurns, step past seat 1 before handing it the choice, so
                            // the search resumes at the next seat.
                            this.claimChecks--;
                            offeredTile = this.discardTile;
                            GameCanvas.requestState(34);
                            return;
                        }
                    } else {
                        byte claimed;
                        if (allowAction(seat, 1) && allowAction(seat, 2)
                                && ((claimed = MapSprite.findClaim(seatSprites[seat], this.discardTile, 33)) != -1 || MapSprite.claimedMeld > 0)) {
                            seatSprites[seat].pending = claimed;
                            this.startClaimAnimation(this.discardTile, MapSprite.claimedMeld, BoardLogic.currentSeat, seat);
                            // Marks the latest action log entry with the claiming seat in bits 4-5
                            // and with flag 64. This needs count to be at least 1.
                            BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= (seat << 4);
                            BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 64;
                            return;
                        }
                    }
                }
            }
        }

        int seat;
        // Only the seat that plays next (currentSeat - 1, wrapped as above) is checked for this
        // claim, and only while claimOpen is set.
        if (this.claimOpen && allowAction(seat = BoardLogic.currentSeat - 1 & (GameCanvas.twoPlayers ? 1 : 3), 0) && !(seatSprites[seat].ready)) {
            if (seat == 1) {
                if ((offeredClaims & 1) == 1) {
                    // Cleared before returning so the resumed search does not offer this claim to
                    // seat 1 a second time.
                    this.claimOpen = false;
                    offeredTile = this.discardTile;
                    GameCanvas.requestState(34);
                    return;
                }
            } else {
                byte claimed;
                if ((claimed = MapSprite.findClaim(seatSprites[seat], this.discardTile, 49)) != -1) {
                    seatSprites[seat].pending = claimed;
                    this.startClaimAnimation(this.discardTile, MapSprite.claimedMeld, BoardLogic.currentSeat, seat);
                    BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= (seat << 4);
                    BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 64;
                    return;
                }
            }
        }

        if (GameCanvas.twoPlayers) {
            // Two seats alternate 1, 0, 1. With four seats, -1 & 3 wraps seat 0 to 3.
            if (--BoardLogic.currentSeat < 0) {
                BoardLogic.currentSeat = 1;
            }
        } else {
            BoardLogic.currentSeat = --BoardLogic.currentSeat & 3;
        }

        this.advanceTurn(BoardLogic.currentSeat);
    }



    public final void handleEatMenu() {
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -5:
        case 53:
        case 103:
            this.discardTile = ((byte) offeredTile);
            this.applyClaim(activePlayer, GameCanvas.selectedIndex, 1);
            break;
        case -4:
        case 54:
        case 104:
            // chowOptions must have a bit set among its first 8, or this loop never ends.
            do {
                GameCanvas.selectedIndex = GraphicsUtil.next(GameCanvas.selectedIndex, 8, true);
            } while ((chowOptions & 1 << GameCanvas.selectedIndex) == 0);

            markChowTiles(GameCanvas.selectedIndex);
            break;
        case -3:
        case 52:
        case 102:
            do {
                GameCanvas.selectedIndex = GraphicsUtil.previous(GameCanvas.selectedIndex, 8, true);
            } while ((chowOptions & 1 << GameCanvas.selectedIndex) == 0);

            markChowTiles(GameCanvas.selectedIndex);
            return;
        }
    }


    public final void drawEatMenu(Graphics g) {
        paintTable(g);
        // Panel width is (text length + 1) * 19, centred on a 240-pixel screen. For example, 4
        // characters give a 95-pixel panel at x = 72, with the wobbles 20 pixels left of it and 12
        // pixels past its right edge (x = 179).
        drawDialog(-1, (240 - ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2, 34, ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19, 72, false, null, null);
        drawLeftWobble((240 - ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2 - 20, 61, false);
        drawRightWobble((240 + ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2 + 12, 61, false);
        drawText("\u5207\u6362\u5403\u6cd5", 120, 67, 17, 9714467);
        if ((offeredTile > 0) && BoardLogic.currentSeat != 1) {
            if (GameCanvas.twoPlayers) {
                this.drawOfferedTile(((byte) 4), seatLabelPos[3][0], seatLabelPos[3][1]);
                this.drawOfferedTile(((byte) 8), seatLabelPos[3][0] - 12, seatLabelPos[3][1] - 60);
            } else {
                this.drawOfferedTile(((byte) 4), seatLabelPos[BoardLogic.currentSeat][0], seatLabelPos[BoardLogic.currentSeat][1]);
                this.drawOfferedTile(((byte) 8), seatLabelPos[BoardLogic.currentSeat][0] - 12, seatLabelPos[BoardLogic.currentSeat][1] - 60);
            }
        }

    }


    public final void handleClaimResult() {
        CardSwapScreen.advanceSeatPoses(true, true);
        tickSpeechBubbles();
        // Frame counter: the chosen action runs after 22 ticks. paintClaim reads the same
        // counter: frames 0-5 show images 12-14, frames 6-9 show the code's own image, frames
        // 10-17 show images 15-18, and later frames draw nothing on top.
        ++this.claimAnimTick;
        if (this.claimAnimTick > 22) {
            // Cleared first, so that a claim offered to seat 1 below keeps its option.
            offeredClaims = 0;
            switch (claimKind) {
                case 2: {
                    BoardLogic.actionFlags |= 4;
                    BoardLogic.turnTicks = 0;
                    // After a code-2 meld of 0x300 made on the receiving seat's own turn, every
                    // other seat may take that same tile before the turn moves on. The first seat
                    // whose hand matches takes it, and the turn does not advance.
                    if (BoardLogic.currentSeat == claimToSeat && claimMeld == 768) {
                        boolean claimed = false;
                        for (int offset = GameCanvas.twoPlayers ? 1 : 3; offset >= 1; offset--) {
                            int seat = BoardLogic.currentSeat + offset & (GameCanvas.twoPlayers ? 1 : 3);
                            BoardLogic.checkHand(seatSprites[seat].hand, claimTile, 31);
                            if (BoardLogic.winShape != 0 && allowAction(seat, 4)) {
                                if (seat == 1) {
                                    offeredClaims = 8;
                                    offeredTile = claimTile;
                                    GameCanvas.requestState(34);
                                } else {
                                    BoardLogic.winnerSeat = seat;
                                    BoardLogic.declareWin(seatSprites[BoardLogic.winnerSeat], claimTile, 1 | BoardLogic.actionFlags);
                                    this.startClaimAnimation(claimTile, 0, BoardLogic.currentSeat, seat);
                                }

                                claimed = true;
                                break;
                            }
                        }

                        if (claimed) {
                            break;
                        }
                    }

                    this.advanceTurn(claimToSeat);
                    break;
                }
                case 4:
                case 7: {
                    // Every entry starts at 6, the target seat gets 5, and the source seat gets 1.
                    // When source and target are the same seat, every other seat gets 1 instead.
                    // lengths must cover winnerSeat, which must not be -1 here.
                    for (int i = 0; i < seatNextPoses.length; ++i) {
                        seatNextPoses[i] = 6;
                    }

                    seatNextPoses[BoardLogic.winnerSeat] = 5;
                    if (claimToSeat == claimFromSeat) {
                        for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); ++i) {
                            if (i != BoardLogic.winnerSeat) {
                                seatNextPoses[i] = 1;
                            }
                        }
                    } else {
                        seatNextPoses[claimFromSeat] = 1;
                    }

                    for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); ++i) {
                        startSeatPose(i, (byte) seatNextPoses[i]);
                    }

                    GameCanvas.requestState(43);
                    break;
                }
                default: {
                    if ((BoardLogic.currentSeat = claimToSeat) != 1) {
                        startDiscard(seatSprites[BoardLogic.currentSeat].pending);
                        break;
                    }

                    GameCanvas.requestState(32);
                    break;
                }
            }

            readyDiscards = -1L;
            this.claimAnimTick = 0;
            activePlayer.state = 1;
            dirty = true;
            // The source seat's menu byte is cleared only when a different seat received the tile.
            if (claimToSeat != claimFromSeat) {
                lastDiscards[claimFromSeat] = 0;
            }
        }
    }


    final void paintClaim(Graphics g) {
        paintTable(g);
        if (claimKind == 7 && BoardLogic.winnerSeat == 1) {
            if (this.winFlashImage == null) {
                this.winFlashImage = GameCanvas.resources[3].getImage(28);
            }

            fillWithShade(0, 0, 0, 240, 320);
        }

        setTileStyle(((byte) 8), true);
        switch (claimKind) {
            case 4:
            case 7: {
                // With two players, seat 0 is drawn at row 3 of the position table; the button and
                // arrow positions in this class do the same.
                int slot = GameCanvas.twoPlayers && BoardLogic.winnerSeat == 0 ? 3 : BoardLogic.winnerSeat;
                BoardLogic.drawTile(claimTile, seatIconPos[slot][0], seatIconPos[slot][1]);
                break;
            }
            default:
                BoardLogic.drawMeld(claimMeld, 100 - BoardLogic.tileWidth, 160);
                break;
        }

        if (this.claimAnimTick > 17) {
            return;
        }

        if (claimKind == 7 && BoardLogic.winnerSeat == 1) {
            // Flashes on frames 4, 5, 7, 8, 10, 11 and so on, i.e. two of every three frames after
            // frame 3.
            if (this.claimAnimTick > 3 && this.claimAnimTick % 3 > 0) {
                g.drawImage(this.winFlashImage, 0, 0, 20);
                GraphicsUtil.drawMirrored(this.winFlashImage, 240, 0, 24);
            }

            g.drawImage(GameCanvas.resources[3].getImage(26), 120, 160, 3);
            g.drawImage(GameCanvas.resources[3].getImage(27), 120, 190, 3);
            return;
        }

        int x = GameCanvas.twoPlayers && claimToSeat == 0 ? buttonPositionsAlt[3][0] : buttonPositionsAlt[claimToSeat][0];
        int y = GameCanvas.twoPlayers && claimToSeat == 0 ? buttonPositionsAlt[3][1] : buttonPositionsAlt[claimToSeat][1];

        if (this.claimAnimTick > 9) {
            g.drawImage(GameCanvas.resources[3].getImage(15 + (this.claimAnimTick - 10) / 2), x, y, 3);
            return;
        } else if (this.claimAnimTick > 5) {
            switch (claimKind) {
                case 0: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 1 : 0)), x, y, 3);
                    break;
                }
                case 1: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 3 : 2)), x, y, 3);
                    break;
                }
                case 2: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 5 : 4)), x, y, 3);
                    break;
                }
                case 4: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 9 : 8)), x, y, 3);
                    break;
                }
                case 7: {
                    g.drawImage(GameCanvas.resources[3].getImage(25), x, y, 3);
                    break;
                }
            }

            return;
        }

        g.drawImage(GameCanvas.resources[3].getImage(12 + this.claimAnimTick / 2), x, y, 3);
    }


    /**
     * Frame update for the animation that paintDrawnGame draws: two images slide in, shake, then flash
     * before the state changes.
     */
    public final void updateDrawnGame() {
        CardSwapScreen.advanceSeatPoses(true, true);
        tickSpeechBubbles();
        ++drawnGameSlideTick;
        ++drawnGameFadeTick;
        // Each tick moves the two images 20 pixels. For example, with image 19 at 60 high,
        // drawnGameLanded is set after 11 ticks (220 >= 160 + 60).
        if ((drawnGameSlideTick * 20) >= 160 + GameCanvas.resources[3].getImage(19).getHeight() && !drawnGameLanded) {
            drawnGameLanded = true;
        }

        // After the block, drawnGameShakeFlip flips every second tick, and drawnGameShakeTick passing 5 starts the final
        // phase. State 82 follows once drawnGameSparkleTick passes 20, on the 21st tick of that phase.
        if (drawnGameLanded) {
            if (++drawnGameShakeTick % 2 == 0) {
                drawnGameShakeFlip = !drawnGameShakeFlip;
            }

            if (drawnGameShakeTick > 5 && !drawnGameSparkling) {
                drawnGameSparkling = true;
            }
        }

        if (drawnGameSparkling) {
            ++drawnGameSparkleTick;
        }

        if (drawnGameSparkleTick <= 20) {
            return;
        }

        GameCanvas.requestState(82);
    }


    public static void paintDrawnGame(Graphics g) {
        paintTable(g);
        fillWithShade(drawnGameFadeTick / 2, 0, 0, 240, 320);
        // The slide stops at 160 plus half of image 19's height. Both images move in from the top
        // and bottom edges by the same offset.
        int offset = 20 * drawnGameSlideTick > 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2 ? 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2 : 20 * drawnGameSlideTick;
        // While the shake lasts, odd drawnGameShakeTick values give a 5-pixel offset and even values give none.
        // drawnGameShakeFlip flips its sign, and the two images move in opposite directions.
        int shake = drawnGameLanded && drawnGameShakeTick <= 5 ? drawnGameShakeTick % 2 * 5 : 0;
        g.drawImage(GameCanvas.resources[3].getImage(19), 115, -GameCanvas.resources[3].getImage(19).getHeight() + offset + (drawnGameShakeFlip ? shake : -shake), 24);
        g.drawImage(GameCanvas.resources[3].getImage(20), 125, 320 - offset - (drawnGameShakeFlip ? shake : -shake), 20);
        if (drawnGameSparkling) {
            // Each sprite reads drawnGameSparkleTints with its own phase offset. The tint changes every two
            // ticks and cycles through entries 0-3, so drawnGameSparkleTints needs at least four entries.
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(22), 115 - GameCanvas.resources[3].getImage(19).getWidth(), 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2, 3, drawnGameSparkleTints[drawnGameSparkleTick / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(22), 120, 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2, 3, drawnGameSparkleTints[(drawnGameSparkleTick + 1) / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(21), 125, 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2 + 10, 3, drawnGameSparkleTints[(drawnGameSparkleTick + 2) / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(21), 125 + GameCanvas.resources[3].getImage(19).getWidth(), 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2 + 20, 3, drawnGameSparkleTints[(drawnGameSparkleTick + 3) / 2 % 4]);
        }
    }



    public final void handleKongMenu() {
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -5:
        case 53:
        case 103:
            this.applyClaim(activePlayer, GameCanvas.selectedIndex, 4);
            break;
        case -4:
        case 54:
        case 104:
            // kongOptions must have a bit set among its first 56, or this loop never ends.
            do {
                GameCanvas.selectedIndex = GraphicsUtil.next(GameCanvas.selectedIndex, 56, true);
            } while ((kongOptions & 1L << GameCanvas.selectedIndex) == 0L);

            markKongTiles(GameCanvas.selectedIndex);
            break;
        case -3:
        case 52:
        case 102:
            do {
                GameCanvas.selectedIndex = GraphicsUtil.previous(GameCanvas.selectedIndex, 56, true);
            } while ((kongOptions & 1L << GameCanvas.selectedIndex) == 0L);

            markKongTiles(GameCanvas.selectedIndex);
            return;
        }
    }


    final void drawKongMenu(Graphics g) {
        paintTable(g);
        drawDialog(-1, (240 - ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2, 34, ("\u5207\u6362\u6760\u724c".length() + 1) * 19, 72, false, null, null);
        drawLeftWobble((240 - ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2 - 20, 61, false);
        drawRightWobble((240 + ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2 + 12, 61, false);
        drawText("\u5207\u6362\u6760\u724c", 120, 67, 17, 9714467);
    }


    public final boolean isTurnOpen() {
        if (BoardLogic.winnerSeat == 1) {
            switch (mode) {
                case 0: {
                    return true;
                }
                case 3: {
                    return isWheelChallengeWon();
                }
            }
        }

        return false;
    }


    public final void updateActions() {
        CardSwapScreen.advanceSeatPoses(true, true);
        tickSpeechBubbles();
        ++actionBarTick;
        // actionBarTick counts every tick. Actions are revealed only while dialogState is 2 and some bit
        // of actionIcons is still missing from revealedIcons.
        if (GameCanvas.dialogState != 2) {
            return;
        }

        if (actionIcons == revealedIcons) {
            return;
        }

        // One more bit of actionIcons is copied into revealedIcons, lowest first, every 8 ticks:
        // iconRevealSubTick wraps every 2 ticks, and iconRevealTick wraps every 4 of those. Once all bits are
        // copied, actionBarReady lets handleActions accept keys.
        iconRevealSubTick++;
        if (iconRevealSubTick > 1) {
            iconRevealSubTick = 0;
            iconRevealTick++;
            if (iconRevealTick >= 4) {
                iconRevealTick = 0;
                for (int idx = 0; idx < 6; ++idx) {
                    if (((actionIcons >> idx) & 1) == 1) {
                        if (((revealedIcons >> idx) & 1) == 0) {
                            revealedIcons |= (1 << idx);
                            break;
                        }
                    }
                }

                if (actionIcons == revealedIcons && !actionBarReady) {
                    actionBarReady = true;
                    return;
                }
            }
        }
    }


    final void handleActions() {
        // Keys are ignored until updateActions has revealed every action.
        if (!actionBarReady) {
            return;
        }

        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -7: {
            declineOffer();
            return;
        }
        case -6:
        case -5:
        case 53:
        case 103: {
            switch (selectedAction) {
                case 0: {
                    if ((offeredClaims & 1) > 0) {
                        if (BoardLogic.countOptions(chowOptions) > 1) {
                            GameCanvas.requestState(36);
                            return;
                        }

                        this.applyClaim(activePlayer, BoardLogic.firstOption(chowOptions), 1);
                        return;
                    }

                    return;
                }
                case 1: {
                    if ((offeredClaims & 2) > 0) {
                        this.applyClaim(activePlayer, 0, 2);
                        return;
                    }

                    return;
                }
                case 2: {
                    if ((offeredClaims & 4) > 0) {
                        // On another seat's turn the option is applied at slot 0. On seat 1's own
                        // turn, more than one option opens the choice state; otherwise the first
                        // option is applied.
                        if (1 != BoardLogic.currentSeat) {
                            this.applyClaim(activePlayer, 0, 4);
                            return;
                        }

                        byte count = BoardLogic.countOptions(kongOptions);
                        if (count > 1) {
                            GameCanvas.requestState(37);
                            return;
                        }

                        this.applyClaim(activePlayer, BoardLogic.firstOption(kongOptions), 4);
                        return;
                    }

                    return;
                }
                case 3: {
                    // Takes the lowest set bit of claimMask among the first 14. If none is set,
                    // cursor keeps its old value.
                    for (int idx = 0; idx < 14; ++idx) {
                        if (((claimMask >> idx) & 1) == 1) {
                            cursor = idx;
                            break;
                        }
                    }

                    activePlayer.state = -1;
                    dirty = false;
                    createShadeTile(0, 0, 50);
                    skipTurnStart = true;
                    GameCanvas.requestState(32);
                    return;
                }
                case 4: {
                    if ((offeredClaims & 8) > 0) {
                        BoardLogic.winnerSeat = 1;
                        this.startClaimAnimation(offeredTile, 0, BoardLogic.currentSeat, 1);
                        BoardLogic.checkHand(activePlayer.hand, offeredTile, 31);
                        // Claim type 2 is used when seat 1 is also the current seat, otherwise
                        // type 1, each combined with the current modBits.
                        BoardLogic.declareWin(activePlayer, offeredTile, BoardLogic.currentSeat == 1 ? 2 | BoardLogic.actionFlags : 1 | BoardLogic.actionFlags);
                        return;
                    }

                    return;
                }
                case 5: {
                    this.declineOffer();
                    return;
                }
            }

            return;
        }
        case -4:
        case 54:
        case 104: {
            // actionIcons must have a bit set among bits 0-5, or this loop never ends.
            do {
                selectedAction = GraphicsUtil.next(selectedAction, 6, true);
            } while ((1 << selectedAction & actionIcons) == 0);

            markActionTiles(selectedAction);
            GameCanvas.playSfx((byte) 1);
            return;
        }
        case -3:
        case 52:
        case 102: {
            do {
                selectedAction = GraphicsUtil.previous(selectedAction, 6, true);
            } while ((1 << selectedAction & actionIcons) == 0);

            markActionTiles(selectedAction);
            GameCanvas.playSfx((byte) 1);
            return;
        }
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036: {
            // Keys 1031-1036 select action 0-5 directly, but only if that action's bit is set in
            // actionIcons. This moves the selection without confirming it.
            if ((1 << (GameCanvas.identity(GraphicsUtil.keyCode) - 1031) & actionIcons) != 0) {
                selectedAction = GameCanvas.identity(GraphicsUtil.keyCode) - 1031;
            }
        }
        }
    }


    /**
     * Leaves the action choice: clears the match result and claim options, then continues from the
     * current seat.
     */
    private void declineOffer() {
        BoardLogic.winShape = 0;
        activePlayer.state = 0;
        dirty = false;
        offeredClaims = 0;
        if (1 != BoardLogic.currentSeat) {
            // A positive pending tile on the current seat leads to state 35 before any other seat
            // is checked.
            if (seatSprites[BoardLogic.currentSeat].pending > 0) {
                GameCanvas.requestState(35);
                return;
            }

            int offset = GameCanvas.twoPlayers ? 1 : 3;
            while (offset >= 1) {
                int seat = BoardLogic.currentSeat + offset & (GameCanvas.twoPlayers ? 1 : 3);
                if (seat != 1) {
                    BoardLogic.checkHand(seatSprites[seat].hand, claimTile, 31);
                    if (BoardLogic.winShape != 0) {
                        if (allowAction(seat, 4)) {
                            BoardLogic.winnerSeat = seat;
                            BoardLogic.declareWin(seatSprites[BoardLogic.winnerSeat], claimTile, 1 | BoardLogic.actionFlags);
                            this.startClaimAnimation(claimTile, 0, BoardLogic.currentSeat, seat);
                            resetHandCursor();
                            return;
                        }
                    }
                }

                --offset;
            }

            GameCanvas.requestState(32);
            return;
        }

        if (activePlayer.pending != -1) {
            resetHandCursor();
            startDiscard(activePlayer.pending);
        } else {
            resetHandCursor();
            GameCanvas.requestState(32);
        }
    }


    private void drawOfferedTile(byte p1, int p2, int p3) {
        setTileStyle(p1, false);
        BoardLogic.drawTile(offeredTile, p2, p3);
    }
   public static boolean extraFlag;
   public static int totalScore;
   public static boolean[] tileFlags = new boolean[136];
   public static int[] seatValues;
   public static int[] seatExtras;
   public static int activeSeat;
   private static int offsY;
   private static int[][] seatPositions;

   public static int[] opponentChips;
   public static int[] chipDeltas;
   public static int fanListPage;
   static boolean[] itemRevealed;
   static boolean[] scoreRevealed;
   static int itemRevealTimer;
   static int totalRevealTimer;
   static int scoreRevealTimer;
   static boolean totalRevealed;
   static boolean scoreRevealStarted;
   static int menuBoxRows;
   static int messageTimer;
   static int currentFrame;
   static int menuPage;
   public static int savePoints;
   boolean bannerVisible;
   private static int frameCounter2;
   public static boolean uploadPending;


   final void paintActions(Graphics graphics) {
      paintTable(graphics);
      // No marker when currentSeat is 1; two-player mode always uses marker row 3. The second
      // item sits 12 left and 60 above the first.
      if (savePoints > 0 && BoardLogic.currentSeat != 1) {
         if (GameCanvas.twoPlayers) {
            drawOfferedTile((byte)4, seatLabelPos[3][0], seatLabelPos[3][1]);
            drawOfferedTile((byte)8, seatLabelPos[3][0] - 12, seatLabelPos[3][1] - 60);
         } else {
            drawOfferedTile((byte)4, seatLabelPos[BoardLogic.currentSeat][0], seatLabelPos[BoardLogic.currentSeat][1]);
            drawOfferedTile((byte)8, seatLabelPos[BoardLogic.currentSeat][0] - 12, seatLabelPos[BoardLogic.currentSeat][1] - 60);
         }
      }

      if (GameCanvas.updateDialog()) {
         for (int slot = 0; slot < 6; slot++) {
            // When the sets match, the selected slot messageTimer skips its shaded icon; below it
            // is drawn 5 pixels higher with the cursor under the icon centre.
            if (currentFrame != menuPage || messageTimer != slot) {
               // Slot 0 uses image 1 and slot 5 image 11; icons sit 33 pixels apart from x 40.
               graphics.drawImage(GameCanvas.resources[3].getImage(1 + (slot << 1), SpriteBank.DIMMED), 40 + slot * 33, 65, 3);
            }
         }

         // Both values are six-bit icon sets; while they differ, the first bit set in currentFrame
         // but not in menuPage is highlighted and the return leaves out the cursor.
         if (currentFrame != menuPage) {
            // highlight the first icon that is set in currentFrame but not yet in menuPage
            for (int slot = 0; slot < 6; slot++) {
               if ((currentFrame >> slot & 1) == 1 && (menuPage >> slot & 1) == 0) {
                  graphics.drawImage(GameCanvas.resources[3].getImage(15 + menuBoxRows), 40 + slot * 33, 65, 3);
                  break;
               }
            }

            for (int slot = 0; slot < 6; slot++) {
               if ((menuPage >> slot & 1) == 1) {
                  graphics.drawImage(GameCanvas.resources[3].getImage(1 + (slot << 1)), 40 + slot * 33, 65, 3);
               }
            }
            return;
         }

         for (int slot = 0; slot < 6; slot++) {
            if ((menuPage >> slot & 1) == 1) {
               graphics.drawImage(GameCanvas.resources[3].getImage(1 + (slot << 1)), 40 + slot * 33, 65 - (messageTimer == slot ? 5 : 0), 3);
            }
         }

         drawCursor(40 + 33 * messageTimer, 65 + GameCanvas.resources[3].getImage(1).getHeight() / 2, true);
      }
   }


   /**
    * Anchor 17 is Graphics.TOP | HCENTER. The counter advances per call: calls 0 to 2 show image
    * 42, 3 to 5 show 43, so two calls per frame would blink twice as fast.
    */
   private static void drawCursor(int x, int y, boolean anchored) {
      if (anchored) {
         GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(42 + frameCounter2 / 3 % 2), x, y, 17);
      } else {
         GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(42 + frameCounter2 / 3 % 2), x, y, 17);
      }

      ++frameCounter2;
   }


   /**
    * Checks run in priority: pending save, open dialog, post-confirm wait, unfinished reveal, then
    * page and confirm keys.
    */
   public final void handleSettle() {
      if (uploadPending) {
         return;
      }
      if (dismissTip()) {
         return;
      }

      if (settlementClosing) {
         if (closingAnimDone) {
            switch (closingKey) {
               case -7:
                  switch (mode) {
                     case 0:
                     case 3:
                        GameCanvas.requestState(91);
                        break;
                     case 1:
                        GameCanvas.requestState(2);
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  boolean eliminated = false;
                  // Seat 1 is skipped; any other seat at zero or fewer attack points counts as
                  // eliminated.
                  for (int seat = 0; seat < displayChips.length; seat++) {
                     if (seat != 1 && displayChips[seat] <= 0) {
                        eliminated = true;
                        break;
                     }
                  }

                  // Reads as (mode == 0 && opponentPurse <= 0) || chips <= 0 ||
                  // eliminated, so running out of gold or any eliminated seat ends the run
                  // whatever the menu mode.
                  if (mode == 0 && opponentPurse <= 0 || chips <= 0 || eliminated) {
                     GameCanvas.requestState(91);
                     return;
                  }
                  GameCanvas.requestState(82);
                  break;
            }
         }
         return;
      }

      if (!scoreRevealed[scoreRevealed.length - 1]) {
         // confirm skips the reveal animation
         switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
               // The timers are set past every threshold updateSettle and paintSettle test:
               // totalRevealTimer 6 is beyond the shake window (1 to 5) and the sound check (==
               // 1), so a skipped reveal neither shakes nor plays the total sound. The return
               // below keeps the same press from also confirming.
               totalRevealTimer = 6;
               scoreRevealTimer = 3;
               scoreRevealStarted = true;
               totalRevealed = true;

               for (int index = 0; index < itemRevealed.length; index++) {
                  itemRevealed[index] = true;
               }

               for (int index = 0; index < scoreRevealed.length; index++) {
                  scoreRevealed[index] = true;
               }
               break;
            default:
               break;
         }
         return;
      }

      switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
         case -7:
         case -6:
         case -5:
         case 53:
         case 103:
            // One-shot: the first confirm here only raises uploadPending, which paintSettle consumes on
            // its next frame; uploadOffered lets the following confirm take the normal path.
            if (!uploadOffered && mode == 3 && GraphicsUtil.getFlag(1489, 0) >= 2 && settlementWon) {
               uploadOffered = true;
               uploadPending = true;
               return;
            }

            GameCanvas.playSfx(settlementWon ? (byte)5 : (byte)6);
            // Stored for the closingAnimDone branch above, which reads closingKey rather than the live key
            // code; resetting closingDelay restarts the four-frame wait before drawSettlementOutcome.
            closingKey = GraphicsUtil.keyCode;
            settlementClosing = true;
            closingDelay = 0;
            break;
         case -2:
         case 56:
         case 98:
            // "+" binds tighter than "<<", so this is (fanListPage + 1) * 4: pages hold four
            // entries and fanListCount is the entry count. With fanListCount 9, pages 0 and 1 can
            // advance (4 < 9, 8 < 9) and page 2 cannot (12). The click plays even when the page
            // stays.
            if (fanListPage + 1 << 2 < fanListCount) {
               ++fanListPage;
               bannerVisible = true;
            }

            GameCanvas.playSfx((byte)1);
            return;
         case -1:
         case 50:
         case 116:
            if (fanListPage > 0) {
               --fanListPage;
               bannerVisible = true;
            }

            GameCanvas.playSfx((byte)1);
            return;
         default:
            break;
      }
   }


   public static void updateSettle() {
      // One item row is revealed every 11 calls, always the first still hidden one.
      if (!itemRevealed[itemRevealed.length - 1] && ++itemRevealTimer >= 11) {
         itemRevealTimer = 0;

         for (int index = 0; index < itemRevealed.length; index++) {
            if (!itemRevealed[index]) {
               itemRevealed[index] = true;
               break;
            }
         }

         if (itemRevealed[itemRevealed.length - 1]) {
            totalRevealed = true;
         }
      }

      // Ticks only once totalRevealed is set and keeps counting afterwards. It first reaches 1 in
      // the same call that reveals the last item, which is when paintSettle plays the total sound;
      // score rows start at 5.
      if (totalRevealed && ++totalRevealTimer >= 5 && !scoreRevealStarted) {
         scoreRevealStarted = true;
      }

      // One score row every 3 calls; the timer stays between 0 and 2, which paintSettle uses to pick
      // the sliding images 86 to 88.
      if (scoreRevealStarted && !scoreRevealed[scoreRevealed.length - 1] && ++scoreRevealTimer >= 3) {
         scoreRevealTimer = 0;

         for (int index = 0; index < scoreRevealed.length; index++) {
            if (!scoreRevealed[index]) {
               scoreRevealed[index] = true;
               return;
            }
         }
      }
   }


   public final void countFanEntries() {
      handCount = 0;

      // Counts leading non-negative entries, at most 6; a negative value ends the list.
      for (int index = 0; index < 6 && fanList[index] >= 0; index++) {
         ++handCount;
      }
   }


   public static void paintSettle(Graphics graphics) {
      // Consumes the flag raised in handleSettle: this frame only resets graphics and uploads
      // chips as the score.
      if (uploadPending) {
         GraphicsUtil.reset();
         GameCanvas.overlay.uploadScore(chips);
         uploadPending = false;
         return;
      }

      if (PlatformFlags.useNewLayout) {
         if (totalRevealed && totalRevealTimer == 1) {
            GameCanvas.playSfx((byte)7);
         }

         paintTable(graphics);
         drawDialog(6, 10, 15, 220, 280, false, null, null);
         if (fanListPage > 0) {
            drawUpWobble(112, 45, false);
         }

         if (fanListPage + 1 << 2 < fanListCount) {
            drawDownWobble(112, 144, false);
         }

         int rowY = 0;
         // Walks one page of up to four entries and stops at the first negative one, so
         // fanList needs a negative terminator or at least (page + 1) * 4 entries.
         for (int entry = fanListPage << 2; entry < fanListPage + 1 << 2 && fanList[entry] >= 0; entry++) {
            int item = fanList[entry];
            // Entry 0 becomes the special first row when specialWin is 0 or more, or when the
            // winner has the ready bonus (reward); every other entry is an ordinary item.
            if (specialWin < 0 && seatSprites[BoardLogic.winnerSeat].reward <= 0 || entry != 0) {
               // Precedence makes this (item + 2) * 4, so strings come in groups of four; item 1
               // reads string 12. item must be at least 1, since the value below reads
               // fanTable[(item - 1) * 81].
               drawText(GameCanvas.fanTexts.getString(item + 3 - 1 << 2), 24, rowY + 57, 20, 9714467, 16711680, (byte)2);
               if (entry - (fanListPage << 2) < itemRevealed.length && entry - (fanListPage << 2) >= 0 && itemRevealed[entry - (fanListPage << 2)]) {
                  // Example: fanTable 2 with fanCounts 3 shows "x2x3"; a stack of 1 shows only
                  // "x2". The itemRevealed index is the row within the page.
                  drawText("x" + BoardLogic.fanTable[(item - 1) * 81] + (BoardLogic.fanCounts[item] > 1 ? "x" + BoardLogic.fanCounts[item] : ""), 157, rowY + 57, 24, 9714467, 16711680, (byte)2);
               }
            } else {
               boolean named = specialWin >= 0;
               drawText(named ? GameCanvas.fanTexts.getString(specialWin << 2) : "天听", 24, 57, 20, 9714467, 16711680, (byte)2);
               int fan = 0;
               if (named) {
                  // Named types 0, 1, 2 give 168, 158, 108; any other named type shows x0, and the
                  // fixed label shows 32.
                  switch (specialWin) {
                     case 0:
                        fan = 168;
                        break;
                     case 1:
                        fan = 158;
                        break;
                     case 2:
                        fan = 108;
                        break;
                     default:
                        break;
                  }
               } else {
                  fan = 32;
               }

               if (entry - (fanListPage << 2) < itemRevealed.length && entry - (fanListPage << 2) >= 0 && itemRevealed[entry - (fanListPage << 2)]) {
                  drawText("x" + fan, 157, 57, 24, 9714467, 16711680, (byte)2);
               }
            }

            rowY += 20;
         }

         if (!itemRevealed[itemRevealed.length - 1]) {
            int nextRow = 0;

            for (int index = 0; index < itemRevealed.length; index++) {
               if (!itemRevealed[index]) {
                  nextRow = index;
                  break;
               }
            }

            drawIcon(139, 66 + nextRow * 20, itemRevealTimer / 2);
         }

         drawText("本家", 22, 187, 20, 9714467, 16711680, (byte)2);
         drawText("对家", 22, 208, 20, 9714467, 16711680, (byte)2);
         if (!GameCanvas.twoPlayers) {
            drawText("上家", 22, 229, 20, 9714467, 16711680, (byte)2);
            drawText("下家", 22, 250, 20, 9714467, 16711680, (byte)2);
         }

         for (int seat = 0; seat < (GameCanvas.twoPlayers ? 2 : 4); seat++) {
            if (scoreRevealed[seat]) {
               // Example: 500 with fanCounts 32 shows "500+32"; -8 shows "500-8" because the
               // negative number carries its own sign; 0 shows "500".
               drawText("" + displayChips[seatForSettlementRow(seat)] + signPrefix(seatForSettlementRow(seat)) + (chipDeltas[seatForSettlementRow(seat)] != 0 ? "" + chipDeltas[seatForSettlementRow(seat)] : ""), 61, 166 + 21 * (seat + 1), 20, 9714467);
            }
         }

         drawText("合计", 165, 154, 20, 9714467, 16711680, (byte)2);
         if (totalRevealed) {
            // The digit strip is ten equal-width glyphs, hence width / 10.
            drawDigits(GameCanvas.resources[0].getImage(58), totalFan, 164, 196, GameCanvas.resources[0].getImage(58).getWidth() / 10, 0, false);
            graphics.drawImage(GameCanvas.resources[0].getImage(39), 174, 196 + GameCanvas.resources[0].getImage(58).getHeight() + 3, 20);
         }

         // Waits four frames (closingDelay 0 to 3) after confirm before the animation starts.
         if (settlementClosing) {
            if (closingDelay > 3) {
               drawSettlementOutcome(graphics);
            } else {
               ++closingDelay;
            }
         }

         drawLeftSoft(5, "继续");
         drawRightSoft(6, "返回");
         updateTip();
         return;
      }

      // the panel shakes while the total is being revealed
      int shake = totalRevealed && totalRevealTimer <= 5 && totalRevealTimer % 2 == 1 ? 5 : 0;
      if (totalRevealed && totalRevealTimer == 1) {
         GameCanvas.playSfx((byte)7);
      }

      paintTable(graphics);
      fillWithShade(0, 0, 0, 240, 320);
      drawDialog(6, 10, shake + 15, 220, 280, false, null, null);
      drawBar(17, shake + 155, 206);
      if (fanListPage > 0) {
         drawUpWobble(112, shake + 45, false);
      }

      if (fanListPage + 1 << 2 < fanListCount) {
         drawDownWobble(112, shake + 144, false);
      }

      int rowY = 0;
      for (int entry = fanListPage << 2; entry < fanListPage + 1 << 2 && fanList[entry] >= 0; entry++) {
         int item = fanList[entry];
         if (specialWin < 0 && seatSprites[BoardLogic.winnerSeat].reward <= 0 || entry != 0) {
            drawText(GameCanvas.fanTexts.getString(item + 3 - 1 << 2), 24, rowY + 57 + shake, 20, 9714467, 16711680, (byte)2);
            if (entry - (fanListPage << 2) < itemRevealed.length && entry - (fanListPage << 2) >= 0 && itemRevealed[entry - (fanListPage << 2)]) {
               drawText("x" + BoardLogic.fanTable[(item - 1) * 81] + (BoardLogic.fanCounts[item] > 1 ? "x" + BoardLogic.fanCounts[item] : ""), 157, rowY + 57 + shake, 24, 9714467, 16711680, (byte)2);
            }
         } else {
            boolean named = specialWin >= 0;
            drawText(named ? GameCanvas.fanTexts.getString(specialWin << 2) : "天听", 24, shake + 57, 20, 9714467, 16711680, (byte)2);
            int fan = 0;
            if (named) {
               switch (specialWin) {
                  case 0:
                     fan = 168;
                     break;
                  case 1:
                     fan = 158;
                     break;
                  case 2:
                     fan = 108;
                     break;
                  default:
                     break;
               }
            } else {
               fan = 32;
            }

            if (entry - (fanListPage << 2) < itemRevealed.length && entry - (fanListPage << 2) >= 0 && itemRevealed[entry - (fanListPage << 2)]) {
               drawText("x" + fan, 157, shake + 57, 24, 9714467, 16711680, (byte)2);
            }
         }

         rowY += 20;
      }

      if (!itemRevealed[itemRevealed.length - 1]) {
         int nextRow = 0;

         for (int index = 0; index < itemRevealed.length; index++) {
            if (!itemRevealed[index]) {
               nextRow = index;
               break;
            }
         }

         drawIcon(139, shake + 57 + 9 + nextRow * 20, itemRevealTimer / 2);
      }

      drawText("筹码", 55, shake + 166, 20, 9714467, 16711680, (byte)2);
      drawText("本家", 22, shake + 166 + 21, 20, 9714467, 16711680, (byte)2);
      drawText("对家", 22, shake + 166 + 42, 20, 9714467, 16711680, (byte)2);
      if (!GameCanvas.twoPlayers) {
         drawText("上家", 22, shake + 166 + 63, 20, 9714467, 16711680, (byte)2);
         drawText("下家", 22, shake + 166 + 84, 20, 9714467, 16711680, (byte)2);
      }

      for (int seat = 0; seat < (GameCanvas.twoPlayers ? 2 : 4); seat++) {
         if (scoreRevealed[seat]) {
            drawText("" + displayChips[seatForSettlementRow(seat)] + signPrefix(seatForSettlementRow(seat)) + (chipDeltas[seatForSettlementRow(seat)] != 0 ? "" + chipDeltas[seatForSettlementRow(seat)] : ""), 61, 166 + 21 * (seat + 1), 20, 9714467);
         }
      }

      if (scoreRevealStarted && !scoreRevealed[scoreRevealed.length - 1]) {
         int nextSeat = 0;

         for (int index = 0; index < scoreRevealed.length; index++) {
            if (!scoreRevealed[index]) {
               nextSeat = index;
               break;
            }
         }

         // The image slides 11 pixels right per tick on the row being revealed.
         graphics.drawImage(GameCanvas.resources[0].getImage(86 + scoreRevealTimer), 61 + 11 * scoreRevealTimer, 166 + 21 * (nextSeat + 1), 20);
      }

      drawText("合计", 22, shake + 166 + 105, 20, 9714467, 16711680, (byte)2);
      if (totalRevealed) {
         drawText("" + totalFan + "番", 61, shake + 166 + 105, 20, 9714467, 16711680, (byte)2);
      }

      if (settlementClosing) {
         if (closingDelay > 3) {
            drawSettlementOutcome(graphics);
         } else {
            ++closingDelay;
         }
      }

      drawLeftSoft(5, "继续");
      drawRightSoft(6, "返回");
      updateTip();
   }


   private static String signPrefix(int seat) {
      if (chipDeltas[seat] > 0) {
         return "+";
      }
      return "";
   }


   /**
    * Maps a display row to a seat index. Only rows 0 to 3 are valid; any other row returns -1,
    * which fails as an array index. In two-player mode row 1 is seat 0, so rows 0 and 1 cover both
    * seats.
    */
   private static int seatForSettlementRow(int row) {
      switch (row) {
         case 0:
            return 1;
         case 1:
            if (GameCanvas.twoPlayers) {
               return 0;
            }

            return 3;
         case 2:
            return 2;
         case 3:
            return 0;
         default:
            return -1;
      }
   }


   /**
    * Arrays are sized by twoPlayers at call time, so this must run after that is settled; every
    * seat starts at 9999 except seat 1, which takes chips.
    */
   public static void initScores() {
      displayChips = new int[GameCanvas.twoPlayers ? 2 : 4];
      opponentChips = new int[GameCanvas.twoPlayers ? 2 : 4];

      for (int seat = 0; seat < displayChips.length; seat++) {
         displayChips[seat] = 9999;
         opponentChips[seat] = 9999;
      }

      displayChips[1] = chips;
   }


   public static void drawLeftSoft(int index, String text) {
      if (index >= 0) {
         // loads the soft key strip into the image slot
         GameCanvas.resources[0].getImage(69);
         GameCanvas.resources[0].image.getWidth();
         // The strip holds 11 equal rows; index picks one, drawn along the bottom edge of the 320
         // pixel screen.
         int rowHeight = GameCanvas.resources[0].image.getHeight() / 11;
         GraphicsUtil.drawRegion(GameCanvas.resources[0].image, 0, 320 - rowHeight, 0, rowHeight * index, 240, rowHeight);
         return;
      }

      if (text != null) {
         // Anchor 36 is Graphics.BOTTOM | LEFT.
         drawText(text, 0, 319, 36, 16772616, 9182217, (byte)3);
      }
   }


   public static void drawRightSoft(int index, String text) {
      if (index >= 0) {
         // loads the soft key strip into the image slot
         GameCanvas.resources[0].getImage(69);
         int width = GameCanvas.resources[0].image.getWidth();
         int rowHeight = GameCanvas.resources[0].image.getHeight() / 11;
         // The right soft key is right-aligned to the 240 pixel width.
         GraphicsUtil.drawRegion(GameCanvas.resources[0].image, 240 - width, 320 - rowHeight, 0, rowHeight * index, 240, rowHeight);
         return;
      }

      if (text != null) {
         // Anchor 40 is Graphics.BOTTOM | RIGHT.
         drawText(text, 239, 319, 40, 16772616, 9182217, (byte)3);
      }
   }


   /**
    * Mode 3 outlines all four sides, mode 1 draws only right and below as a shadow; any other mode
    * draws plain text in color.
    */
   public static void drawText(String text, int x, int y, int anchor, int color, int outlineColor, byte outlineMode) {
      GraphicsUtil.graphics.setColor(outlineColor);
      if (outlineMode == 3) {
         GraphicsUtil.graphics.drawString(text, x - 1, y, anchor);
         GraphicsUtil.graphics.drawString(text, x, y - 1, anchor);
      }

      if (outlineMode == 3 || outlineMode == 1) {
         GraphicsUtil.graphics.drawString(text, x + 1, y, anchor);
         GraphicsUtil.graphics.drawString(text, x, y + 1, anchor);
      }

      GraphicsUtil.graphics.setColor(color);
      GraphicsUtil.graphics.drawString(text, x, y, anchor);
   }


   private static void drawFigureFrame(int frame, int x, int y, int transform, boolean dimmed) {
      // Frames at 690 or above draw nothing.
      if (frame >= 690) {
         return;
      }

      animator.setFrame(frame);

      // Parts are drawn last to first, so part 0 ends up on top. The low 12 bits of an id pick the
      // tile and bits 12 to 14 are passed on as a 3-bit value.
      for (int part = animator.frame.count - 1; part >= 0; --part) {
         int tileId = animator.frame.ids[part] & 0xfff;
         Sprites.cache.getImage(tileId, dimmed ? SpriteBank.DIMMED : (byte)-1);
         // A non-zero transform measures x from the right edge, width - originX, instead of from
         // originX.
         if (animator.frame.kinds[part] == 100 && transform != 0) {
            ImageRenderer.drawTransformed(Sprites.cache.image, animator.frame.xs[part], animator.frame.ys[part], x - (animator.getWidth() - animator.getOriginX()), y - animator.getOriginY(), animator.frame.width, animator.frame.height, animator.frame.ids[part] >> 12 & 7, 2, true);
         } else if (transform == 0) {
            ImageRenderer.draw(Sprites.cache.image, animator.frame.xs[part], animator.frame.ys[part], x - animator.getOriginX(), y - animator.getOriginY(), animator.frame.width, animator.frame.height, animator.frame.ids[part] >> 12 & 7, transform);
         } else {
            ImageRenderer.draw(Sprites.cache.image, animator.frame.xs[part], animator.frame.ys[part], x - (animator.getWidth() - animator.getOriginX()), y - animator.getOriginY(), animator.frame.width, animator.frame.height, animator.frame.ids[part] >> 12 & 7, transform);
         }
      }
   }


   public final void initSeatPositions() {
      seatPositions = new int[4][2];
      if (GameCanvas.twoPlayers) {
         // Two-player mode fills only slot 3, using seat 0's piece kind.
         seatPositions[3][0] = anchorPos[seatCharacters[0]][0];
         seatPositions[3][1] = anchorPos[seatCharacters[0]][1];
         return;
      }

      seatPositions[3][0] = anchorPos[seatCharacters[3]][0];
      seatPositions[3][1] = anchorPos[seatCharacters[3]][1];
      seatPositions[0][0] = buttonPos[seatCharacters[0]][0];
      seatPositions[0][1] = buttonPos[seatCharacters[0]][1];
      // Seat 2 mirrors the button x across the 240 pixel width. Seat 1 is never set and stays at
      // 0, 0.
      seatPositions[2][0] = 240 - buttonPos[seatCharacters[2]][0];
      seatPositions[2][1] = buttonPos[seatCharacters[2]][1];
   }


   public static boolean isSeatActive(int seat) {
      if (seat == 1 && mode == 0) {
         return true;
      }

      // Even kinds 0 to 8 are inactive, odd ones active; seat 1 is forced active when
      // mode is 0.
      switch (seatCharacters[seat]) {
         case 0:
         case 2:
         case 4:
         case 6:
         case 8:
            return false;
         default:
            return true;
      }
   }


   /**
    * Decides the layer in drawSeatFigures. Two-player: seat 0 false, others true. Four-player: seats
    * other than 3 are true unless kind 3 on path 4; seat 3 is true only for kinds 0, 7, 9 on path
    * 4 or kind 2 on path 1.
    */
   private static boolean isFigureInFrontLayer(int seat) {
      if (GameCanvas.twoPlayers) {
         if (seat != 0) {
            return true;
         }
      } else {
         if (seat != 3) {
            switch (seatCharacters[seat]) {
               case 3:
                  if (seatPoses[seat] != 4) {
                     return true;
                  }

                  return false;
               default:
                  break;
            }

            return true;
         }

         switch (seatCharacters[seat]) {
            case 0:
               if (seatPoses[seat] == 4) {
                  return true;
               }

               return false;
            case 2:
               if (seatPoses[seat] == 1) {
                  return true;
               }

               return false;
            case 7:
               if (seatPoses[seat] == 4) {
                  return true;
               }

               return false;
            case 9:
               if (seatPoses[seat] == 4) {
                  return true;
               }

               return false;
            default:
               break;
         }
      }

      return false;
   }


   /**
    * The result goes out through offsY, so it must be read right after the call; it starts from 0
    * each time.
    */
   private static void computeFigureOffsetY(int seat) {
      offsY = 0;
      if (!GameCanvas.twoPlayers && (seat == 0 || seat == 2)) {
         switch (seatCharacters[seat]) {
            case 6:
               switch (seatPoses[seat]) {
                  case 3:
                     offsY = -4;
                     return;
                  default:
                     return;
               }
            default:
               break;
         }
         return;
      }

      switch (seatCharacters[seat]) {
         case 1:
            switch (seatPoses[seat]) {
               case 1:
               case 4:
                  offsY = 5;
                  return;
               default:
                  return;
            }
         case 6:
            switch (seatPoses[seat]) {
               case 3:
                  offsY = 4;
                  return;
               case 5:
                  offsY = 14;
                  break;
               default:
                  break;
            }
            return;
         default:
            break;
      }
   }


   /**
    * Called once per layer: each seat is drawn in the front pass when isFigureInFrontLayer holds and in
    * the back pass otherwise, so it appears exactly once. Within a pass seat 3 is drawn first and
    * seat 2 last, on top.
    */
   public static void drawSeatFigures(boolean front) {
      if (!seatFiguresVisible) {
         return;
      }

      if (GameCanvas.twoPlayers) {
         if (isFigureInFrontLayer(0) && front || !isFigureInFrontLayer(0) && !front) {
            computeFigureOffsetY(0);
            drawFigureFrame(poseFirstFrame(0) + poseFrameOffset(0), seatPositions[3][0], seatPositions[3][1] + offsY, 0, false);
            return;
         }
      } else {
         if (isFigureInFrontLayer(3) && front || !isFigureInFrontLayer(3) && !front) {
            boolean dimmed = false;
            // In state 89 every seat but activeSeat is dimmed.
            if (GameCanvas.currentState == 89 && activeSeat != 3) {
               dimmed = true;
            }

            computeFigureOffsetY(3);
            drawFigureFrame(poseFirstFrame(3) + poseFrameOffset(3), seatPositions[3][0], seatPositions[3][1] + offsY, 0, dimmed);
         }

         if (isFigureInFrontLayer(0) && front || !isFigureInFrontLayer(0) && !front) {
            boolean dimmed = false;
            if (GameCanvas.currentState == 89 && activeSeat != 0) {
               dimmed = true;
            }

            computeFigureOffsetY(0);
            drawFigureFrame(poseFirstFrame(0) + poseFrameOffset(0), seatPositions[0][0], seatPositions[0][1] + offsY, 2, dimmed);
         }

         if (isFigureInFrontLayer(2) && front || !isFigureInFrontLayer(2) && !front) {
            boolean dimmed = false;
            if (GameCanvas.currentState == 89 && activeSeat != 2) {
               dimmed = true;
            }

            computeFigureOffsetY(2);
            drawFigureFrame(poseFirstFrame(2) + poseFrameOffset(2), seatPositions[2][0], seatPositions[2][1] + offsY, 0, dimmed);
         }
      }
   }
   private static int flagBits;
   private int idleCounter;
   private int idleLimit = 100;
   private int lastChoice = -1;


   /**
    * seatPoses selects the table and seatCharacters the column. Any path other than 0..5 reads pose2FirstFrames.
    */
   private static int poseFirstFrame(int slot) {
      switch(seatPoses[slot]) {
      case 0:
         return pose0FirstFrames[seatCharacters[slot]];
      case 1:
         return pose1FirstFrames[seatCharacters[slot]];
      case 2:
         return pose2FirstFrames[seatCharacters[slot]];
      case 3:
         return pose3FirstFrames[seatCharacters[slot]];
      case 4:
         return pose4FirstFrames[seatCharacters[slot]];
      case 5:
         return pose5FirstFrames[seatCharacters[slot]];
      default:
         return pose2FirstFrames[seatCharacters[slot]];
      }
   }


   /**
    * Cycles positions[slot] through the table that goes with the same path in poseFirstFrame. For path
    * 0, kind 0 and position 23, this gives 23 % 10 = 3. Unknown paths return 0.
    */
   private static int poseFrameOffset(int slot) {
      switch(seatPoses[slot]) {
      case 0:
         return seatPoseFrames[slot] % pose0FrameCounts[seatCharacters[slot]];
      case 1:
         return seatPoseFrames[slot] % pose1FrameCounts[seatCharacters[slot]];
      case 2:
         return seatPoseFrames[slot] % pose2FrameCounts[seatCharacters[slot]];
      case 3:
         return seatPoseFrames[slot] % pose3FrameCounts[seatCharacters[slot]];
      case 4:
         return seatPoseFrames[slot] % pose4FrameCounts[seatCharacters[slot]];
      case 5:
         return seatPoseFrames[slot] % pose5FrameCounts[seatCharacters[slot]];
      default:
         return 0;
      }
   }


   public static void startSeatPose(int slot, byte path) {
      seatFrameTicks[slot] = 0;
      seatPoses[slot] = path;
      seatPoseFrames[slot] = 0;
      if(path == 6) {
         seatIdleFrames[slot] = GraphicsUtil.random(25, 60);
      }

   }


   public final void tickIdle() {
      if(BoardLogic.currentSeat == 1 && GameCanvas.currentState == 32) {
         ++this.idleCounter;
         if(this.idleCounter == this.idleLimit) {
            if(GraphicsUtil.random(0, 99) < 60) {
               int choice;
               // A repeat of the last choice moves on by one mod 3: last 2, rolled 2, gives 0.
               if((choice = GraphicsUtil.random(0, 2)) == this.lastChoice) {
                  ++choice;
                  choice %= 3;
               }

               this.lastChoice = choice;
            }

            GameScreen screen = this;
            this.idleCounter = 0;
            // The wait to the next idle line is picked again each time, between 80 and 100 ticks.
            screen.idleLimit = GraphicsUtil.random(80, 100);
            if(GameCanvas.twoPlayers) {
               startSeatPose(0, (byte)4);
               sayRandomLine(0, 0);
               if(seatCharacters[0] == 0) {
                  return;
               }
            } else {
               int speaker;
               // A roll of 1 maps to seat 3, so seat 1 never speaks; sayRandomLine ignores slot 1 as
               // well.
               startSeatPose((speaker = GraphicsUtil.random(0, 2)) == 1?3:speaker, (byte)4);
               sayRandomLine(speaker == 1?3:speaker, 0);
            }
         }
      } else if(this.idleCounter != 0) {
         this.idleCounter = 0;
      }

   }


   public static void tickSpeechBubbles() {
      if(speechShown != null) {
         if(speechShown.length >= 1) {
            for(int index = 0; index < speechShown.length; ++index) {
               if(index != 1) {
                  if(speechShown[index]) {
                     ++speechTicks[index];
                     // A busy flag clears on the 31st tick after being set. Slot 1 is never
                     // ticked.
                     if(speechTicks[index] > 30) {
                        speechTicks[index] = 0;
                        speechShown[index] = false;
                     }
                  }
               }
            }
         }

      }
   }


   public static void clearSpeechBubbles() {
      if(speechShown != null) {
         if(speechShown.length >= 1) {
            for(int index = 0; index < speechShown.length; ++index) {
               speechShown[index] = false;
            }
         }

      }
   }


   public static void sayRandomLine(int slot, int page) {
      if(slot != 1) {
         try {
            DataReader reader = new DataReader(GameCanvas.textRes.readEntry(36 + seatCharacters[slot]));
            // Each page holds three variant lines starting at page * 3; page 2 picks one of
            // strings 6..8. If reading fails, neither the cooldown nor the busy flag is set.
            speechLines[slot] = reader.getString(page * 3 + GraphicsUtil.random(0, 2));
            speechTicks[slot] = 0;
            speechShown[slot] = true;
            reader.close();
         } catch (Exception e) {
            // the line stays unchanged when the resource can't be read
         }
      }

   }


   public static void drawNothing(int first, int second, boolean flag) {
   }


   public static int textWidth(String text) {
      return GraphicsUtil.font.stringWidth(text);
   }


   public static int handRowPosition(int value) {
      return activePlayer.meldCount * 3 + value;
   }


   public static byte handSlotTileStyle(int value) {
      // With two melds and value 1: 2 * 3 + 1 = 7, then 7 / 2 + 1 = 4.
      return (byte)(handRowPosition(value) / 2 + 1);
   }


   public static void setTileStyle(byte kind, boolean flag) {
      // emphasis is cleared before the switch, so only state 16 leaves it on. States 10, 12 and
      // any unknown kind change nothing else.
      BoardLogic.emphasized = false;
      menuKind = kind;
      switch(kind) {
      case 1:
         GameCanvas.resources[1].getImage(10);
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(13), GameCanvas.resources[1].getImage(13).getWidth() - 4, 1, 6);
         return;
      case 2:
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(14), GameCanvas.resources[1].getImage(14).getWidth() - 3, 1, 6);
         return;
      case 3:
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(15), GameCanvas.resources[1].getImage(15).getWidth() - 1, 1, 6);
         return;
      case 4:
         GameCanvas.resources[1].getImage(9);
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(12), GameCanvas.resources[1].getImage(12).getWidth(), 1, 6);
         return;
      case 5:
         BoardLogic.flipped = true;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(15), GameCanvas.resources[1].getImage(15).getWidth() - 2, 2, 6);
         return;
      case 6:
         BoardLogic.flipped = true;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(14), GameCanvas.resources[1].getImage(14).getWidth() - 3, 3, 6);
         return;
      case 7:
         BoardLogic.flipped = true;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(13), GameCanvas.resources[1].getImage(13).getWidth() - 4, 4, 6);
         return;
      case 8:
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(28));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(11), GameCanvas.resources[1].getImage(11).getWidth(), 7, 4);
         return;
      case 9:
         GameCanvas.resources[1].getImage(10);
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(29));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(17), GameCanvas.resources[1].getImage(17).getWidth() - 7, 1, 1);
         return;
      case 10:
      case 12:
      default:
         return;
      case 11:
         GameCanvas.resources[1].getImage(8);
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(26));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(16), GameCanvas.resources[1].getImage(16).getWidth() - 3, 4, 2);
         return;
      case 13:
         BoardLogic.flipped = true;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(30));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(17), GameCanvas.resources[1].getImage(17).getWidth() - 6, 4, 1);
         return;
      case 14:
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(25));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(18), GameCanvas.resources[1].getImage(18).getWidth() - 1, 1, 1);
         return;
      case 15:
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(12), GameCanvas.resources[1].getImage(12).getWidth() - 1, 1, 2);
         return;
      case 16:
         GameCanvas.resources[1].getImage(9);
         BoardLogic.emphasized = true;
         BoardLogic.flipped = false;
         BoardLogic.setFaceSheet(GameCanvas.resources[1].getImage(27));
         BoardLogic.setTileBody(GameCanvas.resources[1].getImage(12), GameCanvas.resources[1].getImage(12).getWidth(), 0, 3);
      }
   }


   public static void markChowTiles(int offset) {
      claimMask = 0;
      int lastTile = 0;

      for(int step = 0; step < 3; ++step) {
         for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
            // The suit stays that of offeredTile, and the rank runs offset..offset+2. With offeredTile
            // 0x23 and offset 1, it looks for 0x21, 0x22 and 0x23. The board tile itself and any
            // tile just matched are skipped, and only the first matching slot per step is taken.
            if(BoardLogic.handTiles[slot] == (offeredTile & 240) + offset + step && BoardLogic.handTiles[slot] != offeredTile && BoardLogic.handTiles[slot] != lastTile) {
               lastTile = (offeredTile & 240) + offset + step;
               claimMask |= 1 << slot;
               break;
            }
         }
      }

   }


   private static void markPungOrKongTiles(boolean pairOnly) {
      claimMask = 0;
      byte previous = 0;
      int run = 0;

      for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
         byte last;
         // When a board tile exists, or only a pair is wanted, this marks the hand slots equal to
         // offeredTile. pairOnly stops after the second match.
         if(pairOnly || offeredTile != -1) {
            if(BoardLogic.handTiles[slot] == offeredTile) {
               claimMask |= 1 << slot;
               ++run;
               if(run == 2 && pairOnly) {
                  break;
               }
            }
         } else if(slot != BoardLogic.handSize) {
            last = previous;
            previous = BoardLogic.handTiles[slot];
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
               if(run == 2 && last == BoardLogic.drawnTile) {
                  claimMask |= 7 << slot - 3;
                  claimMask |= 1 << BoardLogic.handSize;
               }

               run = 0;
            }
         }
      }

      if(!pairOnly && offeredTile == -1) {
         for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
            for(int meld = 1; meld <= activePlayer.meldCount; ++meld) {
               // Melds typed 512 or 2560 in bits 8..11 take a matching hand tile, which is found
               // by joining the meld's suit and rank nibbles.
               switch(activePlayer.melds[meld] & 3840) {
               case 512:
               case 2560:
                  int suit = activePlayer.melds[meld] & 240;
                  int rank = activePlayer.melds[meld] & 15;
                  if(slot == BoardLogic.handSize && BoardLogic.drawnTile > 0) {
                     if((suit | rank) == BoardLogic.handTiles[slot]) {
                        claimMask |= 1 << slot;
                     }
                  } else if((suit | rank) == BoardLogic.handTiles[slot]) {
                     claimMask |= 1 << slot;
                  }
               }
            }
         }
      }

   }


   public static void markKongTiles(int tile) {
      claimMask = 0;

      for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
         if(slot == BoardLogic.handSize) {
            if(BoardLogic.drawnTile > 0 && BoardLogic.drawnTile == tile) {
               claimMask |= 1 << slot;
            }
         } else if(BoardLogic.handTiles[slot] == tile) {
            claimMask |= 1 << slot;
         }
      }

   }


   public static void markActionTiles(int mode) {
      switch(mode) {
      case 0:
         claimMask = 0;
         int lastTile = 0;

         // chowOptions is a bit set of starting offsets 0..7 to try. lastTile is shared across
         // offsets, so one tile is never selected twice in a row.
         for(int offset = 0; offset < 8; ++offset) {
            if((chowOptions & 1 << offset) != 0) {
               for(int step = 0; step < 3; ++step) {
                  for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
                     if(BoardLogic.handTiles[slot] == (offeredTile & 240) + offset + step && BoardLogic.handTiles[slot] != offeredTile && BoardLogic.handTiles[slot] != lastTile) {
                        lastTile = (offeredTile & 240) + offset + step;
                        claimMask |= 1 << slot;
                        break;
                     }
                  }
               }
            }
         }

         return;
      case 1:
         markPungOrKongTiles(true);
         return;
      case 2:
         markPungOrKongTiles(false);
         return;
      case 3:
         bonusActive = true;
         multiSelect = false;
         if(!bonusActive) {
            return;
         }

         // With one hand tile plus a drawn tile, the drawn tile sits at index handSize = 1, so
         // mask 3 selects both slots.
         if(BoardLogic.drawnTile > 0 && BoardLogic.handSize == 1) {
            multiSelect = true;
            claimMask = 3;
            return;
         }

         bonusActive = false;
         claimMask = 0;
         byte previous = 0;
         int found = 0;

         for(int slot = 0; slot <= BoardLogic.handSize; ++slot) {
            // A tile equal to the one in the previous slot is not tested again; only a change of
            // tile starts a new trial.
            if(previous != BoardLogic.handTiles[slot]) {
               previous = BoardLogic.handTiles[slot];

               // Both copies are refreshed for every candidate, so each trial discard starts from
               // the unchanged hand, not from the previous trial.
               for(int index = 0; index < bitmaskTemp.length; ++index) {
                  bitmaskTemp[index] = activePlayer.hand[index];
               }

               for(int index = 0; index < BoardLogic.handTiles.length; ++index) {
                  bonusFlags[index] = BoardLogic.handTiles[index];
               }

               // try the hand without this tile, with the drawn tile added instead
               if(slot < BoardLogic.handSize) {
                  bitmaskTemp[bonusFlags[slot] >> 4] = BoardLogic.removeTile(bitmaskTemp[bonusFlags[slot] >> 4], bonusFlags[slot]);
                  if(BoardLogic.drawnTile > 0) {
                     bitmaskTemp[BoardLogic.drawnSuit] = BoardLogic.addTile(bitmaskTemp[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                  }

                  int count = 0;

                  for(int suit = 0; suit < 4; ++suit) {
                     long bits = bitmaskTemp[suit];
                     int bit = 0;
                     while(bits > 0L) {
                        if((bits & 1L) == 1L) {
                           // Rebuilds the flat tile list from the trial masks, using the same
                           // encoding as tileAtPosition: bit 13 of suit 2 gives (13 >> 2) | (2 <<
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
               if(BoardLogic.isReadyHand(bitmaskTemp, activePlayer.meldCount == 0)) {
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
         GraphicsUtil.drawRegion(image, drawX, y, digit * digitWidth, 0, digitWidth, image.getHeight());
         drawX += digitWidth;
      }

   }


   public static void unlockSkill(byte flag) {
      // flag must be 0..31 to land in the int.
      flagBits |= 1 << flag;
   }


   private static boolean isSkillUnlocked(byte flag) {
      return (flagBits >> flag & 1) > 0?true:false;
   }


   public static boolean isSkillActive(byte flag) {
      // A flag counts only while skillEnabled is on and playerSkill names that same flag. With playerSkill
      // at -1, no flag counts.
      return skillEnabled && playerSkill == flag && isSkillUnlocked(flag);
   }


   /**
    * Returns 1 when everything is unlocked, -1 when the item can't apply now, 5 or 4 when its
    * category is locked, and 3 when ingots is below the cost. Otherwise it returns 0.
    */
   public static int canUse(byte id) {
      if(itemUsedThisTurn) {
         return 1;
      } else {
         switch(categoryOf(id)) {
         case 10:
            if(handStarted && !itemsBanned) {
               if(id == 1) {
                  int limit = GameCanvas.twoPlayers?2:4;
                  boolean allDone = true;

                  for(int player = 0; player < limit; ++player) {
                     // Item 1 is refused once every opponent seat in play, which excludes seat 1,
                     // has won.
                     if(player != 1 && !seatSprites[player].ready) {
                        allDone = false;
                        break;
                     }
                  }

                  if(allDone) {
                     return -1;
                  }
               }

               // Item 7 needs at least three tiles still undrawn. The wall is 72 tiles in
               // two-player mode and BoardLogic.wallLimit + 1 otherwise.
               if(id == 7 && ((GameCanvas.twoPlayers?72:BoardLogic.wallLimit + 1) - BoardLogic.wallPosition < 3?0:1) == 0) {
                  return -1;
               }
               break;
            } else {
               return 5;
            }
         case 20:
            if(!useCard || cardsBanned) {
               return 4;
            }
         default:
         }

         return itemStock[id] <= 0?(ingots >= costOf(id)?0:3):0;
      }
   }


   /**
    * Costs come from itemPrices by id. Flag 7 halves category 10 and flag 8 halves category 20,
    * so item 11 drops from 300 to 150. Ids outside 0..17 cost -1.
    */
   public static int costOf(byte id) {
      switch(categoryOf(id)) {
      case 10:
         return itemPrices[id] / (isSkillActive((byte)7)?2:1);
      case 20:
         return itemPrices[id] / (isSkillActive((byte)8)?2:1);
      default:
         return -1;
      }
   }


   public static byte categoryOf(byte id) {
      return (byte)(id >= 8 && id <= 17?20:(id >= 0 && id <= 7?10:-1));
   }


   private static boolean isHandRevealed(int player) {
      if(seatSprites[player] == null) {
         return false;
      } else if(player != 1 && isSkillActive((byte)2)) {
         return true;
      } else {
         // During states 43 and 38, and state 40 entered from 43, every seat is targetable.
         // Otherwise only seats with seatEffectItems 0 are.
         if(GameCanvas.currentState == 40 && GameCanvas.previousState == 43 || GameCanvas.currentState == 43 || GameCanvas.currentState == 38) {
            return true;
         }

         return seatEffectItems[player] == 0;
      }
   }


   /**
    * Takes card cardIndex from player dir's concealed hand and gives back hand slot slotRank, or
    * the drawn tile when slotRank equals handSize. cardIndex must stay below the concealed count:
    * with two melds it is 13 - 6 = 7.
    */
   public final boolean swapTileWithSeat(int slotRank, int dir, int cardIndex) {
      if(seatSprites[dir].ready) {
         return false;
      } else if(slotRank >= BoardLogic.handSize + (BoardLogic.drawnTile > 0?1:0)) {
         return false;
      } else if(cardIndex >= 13 - seatSprites[dir].meldCount * 3) {
         return false;
      } else {
         GameScreen screen = this;
         byte taken = tileAtPosition(dir, cardIndex);
         byte given = cursor == BoardLogic.handSize?BoardLogic.drawnTile:BoardLogic.handTiles[slotRank];
         if(slotRank == BoardLogic.handSize && BoardLogic.drawnTile > 0) {
            screen.replaceSeatTile(dir, cardIndex, BoardLogic.drawnTile);
            BoardLogic.drawnTile = taken;
         } else {
            screen.replaceSeatTile(dir, cardIndex, BoardLogic.handTiles[slotRank]);
            BoardLogic.handTiles[slotRank] = taken;
         }

         // Hand masks change only for a hand slot; a drawn-tile swap only replaces drawnTile.
         // drawnSuit is set from the new tile first, so the add below goes into the taken tile's
         // suit.
         if(slotRank != BoardLogic.handSize || BoardLogic.drawnTile <= 0) {
            BoardLogic.drawnSuit = BoardLogic.handTiles[slotRank] >> 4;
            BoardLogic.drawnRank = BoardLogic.handTiles[slotRank] & 15;
            activePlayer.hand[given >> 4] = BoardLogic.removeTile(activePlayer.hand[given >> 4], given);
            activePlayer.hand[BoardLogic.drawnSuit] = BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], taken);
            BoardLogic.rebuildHand(activePlayer.hand);
         }

         // Afterwards the current suit and rank always describe the drawn tile again.
         BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
         BoardLogic.drawnRank = BoardLogic.drawnTile & 15;
         reassessHandAfterSwap();
         return true;
      }
   }


   private void replaceSeatTile(int player, int rank, int added) {
      // The outgoing tile is looked up before the new one is added, so rank counts positions in
      // the hand as it was.
      byte removed = tileAtPosition(player, rank);
      seatSprites[player].hand[removed >> 4] = BoardLogic.removeTile(seatSprites[player].hand[removed >> 4], removed);
      seatSprites[player].hand[added >> 4] = BoardLogic.addTile(seatSprites[player].hand[added >> 4], added);
   }


   public static void reassessHandAfterSwap() {
      canClaim = true;
      dirty = true;
      BoardLogic.checkHand(activePlayer.hand, BoardLogic.drawnTile > 0?BoardLogic.drawnTile:0, 31);
      // checkOwnTurnKong is called exactly once on every path; its result only chooses the next state.
      // With a pending discard the player may act on, the next state is 34 whatever it returns.
      if(BoardLogic.winShape == 0 || !allowAction(1, 4)) {
         if(canDeclareReady()) {
            checkOwnTurnKong();
            GameCanvas.requestState(34);
         } else if(checkOwnTurnKong()) {
            GameCanvas.requestState(34);
         } else {
            GameCanvas.requestState(32);
         }
      } else {
         awaitingInput = false;
         if(canDeclareReady()) {
            checkOwnTurnKong();
            GameCanvas.requestState(34);
         } else if(checkOwnTurnKong()) {
            GameCanvas.requestState(34);
         } else {
            GameCanvas.requestState(34);
         }
         // After checkOwnTurnKong, whose kong option would overwrite the win.
         offeredClaims = 8;
         offeredTile = BoardLogic.drawnTile;
      }

   }


   // Returns the tile (suit << 4 | rank) at the given position in the player's hand masks.
   private static byte tileAtPosition(int player, int rank) {
      int position = 0;

      for(int suit = 0; suit < 4; ++suit) {
         for(int bit = 0; bit < 64; ++bit) {
            if((seatSprites[player].hand[suit] >> bit & 1L) == 1L) {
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
      return GraphicsUtil.random(0, 99) < percent?true:false;
   }


   private static boolean allowAction(int player, int action) {
      // Seats other than 1 are refused when a roll of GraphicsUtil.random(0, 3) exceeds difficulty, so
      // the default of 3 never refuses and lower values refuse more often.
      if(player != 1 && GraphicsUtil.random(0, 3) > difficulty) {
         return false;
      } else {
         switch(action) {
         case 0:
            if(chowBanned && player == 1) {
               return false;
            }

            if(seatEffectItems[player] == 4) {
               return false;
            }
            break;
         case 1:
            if(pungBanned && player == 1) {
               return false;
            }

            if(seatEffectItems[player] == 5) {
               return false;
            }
            break;
         case 2:
            if(kongBanned && player == 1) {
               return false;
            }

            if(player != 1 && isSkillActive((byte)0)) {
               return false;
            }
            break;
         case 3:
         default:
            break;
         case 4:
         case 7:
            if(seatEffectItems[player] == 6) {
               return false;
            }
         }

         return true;
      }
   }


   public final void preparePauseMenu() {
      createShadeTile(0, 0, 60);
      createShadeTile(1, 16777215, 60);
      this.menuIndex = 0;
   }


   private static void drawBar(int index, int y, int extra) {
      GameCanvas.resources[0].getImage(14);
      GraphicsUtil.graphics.setClip(17, y, 206, GameCanvas.resources[0].image.getHeight());

      // One extra tile covers the remainder of the 206-pixel width: tiles 20 wide give 11 tiles,
      // 220 pixels, clipped to 206.
      for(int tile = 0; tile < 206 / GameCanvas.resources[0].image.getWidth() + 1; ++tile) {
         GraphicsUtil.drawImage(GameCanvas.resources[0].image, 17 + GameCanvas.resources[0].image.getWidth() * tile, y, 20);
      }

      // Restores the full 240 x 320 clip for later drawing.
      GraphicsUtil.graphics.setClip(0, 0, 240, 320);
   }


   public static void resetCareer() {
      unlockedFlags = 1;
      GraphicsUtil.putInt(1, 20, 0);
      // chips is raised to at least 50, and the raise is queued as its own event.
      if(chips < 50) {
         chips = 50;
         GraphicsUtil.putInt(50, 212, 0);
      }

      GraphicsUtil.commit();
   }

	public static boolean inPlayerTurn;

	static int[] levelRecords;

	public static int[] requirementTally;

	/** Set while a tip message is on screen. */
	private static boolean tipShowing;
	private static int cachedAd;
	private static int cachedHeight;

	static boolean inPauseDialog;
	static int cursorB;
	static int cursorC;
	static int cursorD;
	static int cursorE;
	static int playerHp;
	static boolean scoreAdded;
	static int recoveryCounter;

	private static int leftWobble;
	private static int rightWobble;
	private static int downWobble;
	private static int upWobble;


	/**
	 * Saves current game state to the record store.
	 */
	public static void saveState() {
		// Slot 1 set to 1 tells loadState that a save exists.
		GraphicsUtil.putInt(1, 1, 0);
		GraphicsUtil.putInt(unlockedFlags, 20, 0);
		// seenTips holds the seen-tip bits used by isTipUnseen and markTipSeen.
		GraphicsUtil.putInt(seenTips, 84, 0);
		GraphicsUtil.putInt(ingots, 148, 0);
		GraphicsUtil.putInt(chips, 212, 0);
		
		GraphicsUtil.putInt(flagBits, 1428, 0);
		for(int i = 0; i < itemStock.length; i++)
			GraphicsUtil.putInt(itemStock[i], 276, i);
		// commit runs once, after every value is written.
		GraphicsUtil.commit();
	}

	
	/**
	 * Loads game state from the record store.
	 */
	public static void loadState() {
		// With no save, the defaults stay, such as 500 for ingots and chips.
		if(GraphicsUtil.getInt(1, 0) == 0)
			return;
		unlockedFlags = GraphicsUtil.getInt(20, 0);
		seenTips = GraphicsUtil.getInt(84, 0);
		ingots = GraphicsUtil.getInt(148, 0);
		chips = GraphicsUtil.getInt(212, 0);
		
		flagBits = GraphicsUtil.getInt(1428, 0);
		for(int i = 0; i < itemStock.length; i++)
			itemStock[i] = GraphicsUtil.getInt(276, i);
	}

	
	/**
	 * Draws the wobbling image 41 for the left side.
	 */
	public static void drawLeftWobble(int cx, int cy, boolean rotate) {
		leftWobble++;
		Image img = GameCanvas.resources[0].getImage(41);
		// leftWobble / 2 % 2 shifts the image one pixel every two calls: counts 1 to 6 give offsets 0,
		// 1, 1, 0, 0, 1.
		GraphicsUtil.drawTransformed(img, cx - leftWobble / 2 % 2, cy, 5);
	}


	/**
	 * Draws the wobbling image 41 for the right side.
	 */
	public static void drawRightWobble(int cx, int cy, boolean rotate) {
		rightWobble ++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.drawTransformed(img, cx + rightWobble / 2 % 2, cy, 6);
	}


	/**
	 * Draws the wobbling image 41 at x 112, moving vertically.
	 */
	private static void drawDownWobble(int cx, int cy, boolean rotate) {
		downWobble++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.drawTransformed(img, 112, cy - downWobble / 2 % 2, 3);
	}

	
	/**
	 * Draws the wobbling image 41 untransformed, moving vertically.
	 */
	public static void drawUpWobble(int cx, int cy, boolean rotate) {
		upWobble++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.graphics.drawImage(img, cx, cy + upWobble / 2 % 2, 20);
	}


	/**
	 * @param pixelWidth
	 *            The maximum width of the substring pixel-wise.
	 * @return The maximum number of full Chinese characters that can be drawn
	 *         on the given width in the current font.
	 */
	private static int charsInWidth(int pixelWidth) {
		// Measured with a full-width CJK character
		return pixelWidth / GraphicsUtil.font.charWidth('\u54c8');
	}


	/**
	 * Draws a string at (40, 190), wrapped every 160 pixels worth of
	 * full-width characters, with lines 19 pixels apart. The position, anchor
	 * and width arguments are not used.
	 */
	public static void drawWrappedText(Graphics g, String str, int x, int y,
			int anchor, int maxWidth) {
		if (str.length() <= charsInWidth(160)) {
			// 20 is TOP | LEFT, so OR-ing LEFT changes nothing.
			g.drawString(str, 40, 190, 20 | Graphics.LEFT);
		} else {
			// Lines are split by character count, not pixel width. Example: if charsInWidth(160)
			// is 10, 25 characters give lines of 10, 10 and 5, the last at y 228. A length that is
			// an exact multiple ends with an empty substring.
			for (int i = 0; i < str.length() / charsInWidth(160) + 1; i++) {
				if (i == str.length() / charsInWidth(160)) {
					// draw remaining
					g.drawSubstring(str, i * charsInWidth(160),
							(str.length() - i * charsInWidth(160)), 40,
							190 + i * 19, 20 | Graphics.LEFT);
				} else {
					// draw one line
					g.drawSubstring(str, i * charsInWidth(160), charsInWidth(160), 40, 190 + i * 19,
							20 | Graphics.LEFT);
				}
			}
		}
	}


	private static int indexOfMarker(String marker) {
		for (int i = 0; i < markers.length; i++) {
			if (marker.equals(markers[i])) {
				return i;
			}
		}
		return -1;
	}


	/** Returns the number of marker characters in the text. */
	public static int countMarkers(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (indexOfMarker(text.substring(i, i + 1)) > -1) {
				count++;
			}
		}
		return count;
	}


	/** Returns the marker index of the last marker character in the text, or -1. */
	public static int lastMarkerIndex(String text) {
		// The value returned indexes markers, not the text.
		for (int i = text.length() - 1; i >= 0; i--) {
			if (indexOfMarker(text.substring(i, i + 1)) > -1) {
				return indexOfMarker(text.substring(i, i + 1));
			}
		}
		return -1;
	}


	/** Returns whether the canvas is in state 4. */
	public static boolean isHelpScreen() {
		if (GameCanvas.currentState == 4) {
			return true;
		}
		return false;
	}


	/**
	 * Draws the string colored according to markers in text.
	 */
	public static void drawMarkedText(String str, int x, int y, int anchor,
			int color, byte cachedAd) {
		// animPhase holds the current text colour and starts each call at the base colour.
		animPhase = anchor;
		boolean replaceFound;
		String substr;

		// Each marker toggles between its colour and the base colour passed as anchor, and is not
		// drawn itself. In state 4, "#" and "@" are not toggles and are drawn as plain text.
		for (int i = 0; i < str.length(); i++) {
			replaceFound = false;
			substr = str.substring(i, i + 1);
			boolean foundMarker = false;
			for (int j = 0; j < markers.length; j++) {
				if (substr.equals(markers[j])) {
					if (!isHelpScreen()
							|| (!markers[j].equals("#") && !markers[j]
									.equals("@"))) {
						// Alternate between anchor color and marker color
						if (animPhase == colorTable[j]) {
							animPhase = anchor;
						} else {
							animPhase = colorTable[j];
						}
						foundMarker = true;
					}
					break;
				}
			}
			if (!foundMarker) {
				if (i == str.length() - 1) {
					// Draw rest
					drawText(str.substring(i, i + 1), x, y, 20,
							animPhase, 4011857, (byte) 2);

				} else {
					// Look ahead for next marker or end of string
					for (int k = (i + 1); k < str.length(); k++) {
						for (int j = 0; j < markers.length; j++) {
							if (str.substring(k, k + 1).equals(markers[j])
									|| k == str.length() - 1) {
								replaceFound = true;
								// Draw up to before marker
								drawText(str.substring(i, k), x, y, 20,
										animPhase, 4011857, (byte) 2);
								String drawn = str.substring(i, k);
								x += GraphicsUtil.font.stringWidth(drawn);

								// Skip marker on next iteration
								i = k - 1;
								break;
							}
						}
						if (replaceFound) {
							break;
						}
					}
				}
			}
		}
	}


	public final void prepareSettlementOutcome() {
		GameCanvas.resetBounce(0, 6);
		settlementClosing = false;
		closingAnimDone = false;
		
		if(mode == 3) {
			// In mode 3 a result of 1 also needs isWheelChallengeWon().
			settlementWon = BoardLogic.winnerSeat == 1 && isWheelChallengeWon();
		} else {
			settlementWon = BoardLogic.winnerSeat == 1;
		}
		
		closingAnimTick = 0;
	}

	
	private static void drawSettlementOutcome(Graphics g) {
		int bgX, bgY;
		if (settlementWon) {
			// While animateBounce returns false nothing else is drawn and closingAnimTick does not advance.
			if (!GameCanvas.animateBounce(GraphicsUtil.graphics, GameCanvas.resources[0].getImage(93),
					120, 190, 3))
				return;
			g.drawImage(GameCanvas.resources[0].getImage(92), 120, 174, 33);

			// Each frame is held for two calls. Frames 0 to 3 use images 24 to 27, with frame 3
			// raised 9 pixels. Frames 4 to 9 scatter images 28 and 29, and later frames draw only
			// the panel and image 92.
			int frame = closingAnimTick / 2;
			bgX = 120;
			bgY = 174;
			if (frame <= 3) {
				g.drawImage(GameCanvas.resources[0].getImage(24 + frame), bgX,
						 (frame == 3) ? bgY - 9
								: bgY, 33);
			} else {
				switch (frame) {
				case 4:
					// The draws below read resources[0].image, so this call must come before them.
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 67, 103, 20);

					g.drawImage(GameCanvas.resources[0].image, 83, 111, 20);
					

					g.drawImage(GameCanvas.resources[0].image, 60, 144, 20);

					g.drawImage(GameCanvas.resources[0].image, 159, 137, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 42, 136, 20);

					g.drawImage(GameCanvas.resources[0].image, 138, 132, 20);

					g.drawImage(GameCanvas.resources[0].image, 153, 100, 20);

					g.drawImage(GameCanvas.resources[0].image, 180, 121, 20);
					break;

				case 5:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 54, 121, 20);

					g.drawImage(GameCanvas.resources[0].image, 86, 106, 20);

					g.drawImage(GameCanvas.resources[0].image, 60, 163, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 162, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 74, 147, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 121, 20);

					g.drawImage(GameCanvas.resources[0].image, 160, 146, 20);

					g.drawImage(GameCanvas.resources[0].image, 168, 156, 20);
					break;

				case 6:
					GameCanvas.resources[0].getImage( 28);

					g.drawImage(GameCanvas.resources[0].image, 93, 139, 20);

					g.drawImage(GameCanvas.resources[0].image, 47, 162, 20);

					g.drawImage(GameCanvas.resources[0].image, 86, 188, 20);

					g.drawImage(GameCanvas.resources[0].image, 161, 185, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 86, 164, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 173, 20);

					g.drawImage(GameCanvas.resources[0].image, 152, 149, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 200, 20);
					break;

				case 7:
					GameCanvas.resources[0].getImage( 28);

					g.drawImage(GameCanvas.resources[0].image, 98, 172, 20);

					g.drawImage(GameCanvas.resources[0].image, 75, 185, 20);

					g.drawImage(GameCanvas.resources[0].image, 164, 208, 20);

					GameCanvas.resources[0].getImage(29);
					g.drawImage(GameCanvas.resources[0].image, 99, 209, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 172, 20);

					g.drawImage(GameCanvas.resources[0].image, 128, 200, 20);
					break;

				case 8:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 105, 193, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 214, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 83, 214, 20);

					g.drawImage(GameCanvas.resources[0].image, 157, 207, 20);
					break;

				case 9:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 92, 229, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 128, 224, 20);
					break;
				}
			}
		} else {
			if (!GameCanvas.animateBounce(GraphicsUtil.graphics,
					GameCanvas.resources[0].getImage( 47), 120, 190, Graphics.VCENTER
							| Graphics.HCENTER))
				return;
			
			g.drawImage(GameCanvas.resources[0].getImage(46), 120, 190,
					Graphics.VCENTER | Graphics.HCENTER);

			// Frame offsets 0, 1 and 2 keep the three figures out of step with each other.
			drawLossFigure(g, 64, 223, closingAnimTick / 2);
			drawLossFigure(g, 120, 188, closingAnimTick / 2 + 1);
			drawLossFigure(g, 180, 211, closingAnimTick / 2 + 2);
		}
		closingAnimTick++;
		// closingAnimDone is set once more than 40 calls have got past the panel.
		if(closingAnimTick > 40 && !closingAnimDone)
			closingAnimDone = true;
	}


	private static void drawLossFigure(Graphics g, int x, int y, int animation) {
		// Frames 1 and 2 are shifted one pixel right.
		animation = animation % 3;
		GameCanvas.resources[0].getImage(21 + animation);
		g.drawImage(GameCanvas.resources[0].image, 
				 x + ((animation > 0) ? 1 : 0), y, Graphics.BOTTOM | Graphics.HCENTER);
	}


	private void resetWallStacks() {
		// Two sides with two players, four otherwise. Each side has two rows of stack bits.
		cellBits = new long[GameCanvas.twoPlayers ? 2 : 4][2];
		updateWallStacks();
	}


	/** Returns whether the canvas is in state 33 or in states 80 to 83. */
	private static boolean isDealPhase() {
		switch (GameCanvas.currentState) {
		case 33:
		case 80:
		case 81:
		case 82:
		case 83:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Rebuilds the cell bitmasks, two rows per side, from the remaining count.
	 */
	public final void updateWallStacks() {
		int scoreOffset = GameCanvas.currentState == 33 && BoardLogic.handSize > 0 ? BoardLogic.handSize
				* (GameCanvas.twoPlayers ? 2 : 4) + 2
				: 0;
		// Outside dialog states this is the wall still left (wallLimit + 1, or 72 with two players,
		// minus drawn pieces); in dialog states it is the full count of 72 or 136 less
		// scoreOffset.
		int relevantHeight = isDealPhase() ? (GameCanvas.twoPlayers ? 72 : 136)
				- scoreOffset
				: (GameCanvas.twoPlayers ? 72 : BoardLogic.wallLimit + 1) - BoardLogic.wallPosition;

		// An unchanged count skips the rebuild outside dialog states; in dialog states a count of
		// zero or less falls back to the full count, and state 33 adds 1 or 2.
		if (cachedHeight == relevantHeight) {
			if (!isDealPhase())
				return;
			relevantHeight = relevantHeight <= 0 ? (GameCanvas.twoPlayers ? 72
					: 136)
					- scoreOffset
					: relevantHeight;
			relevantHeight += GameCanvas.currentState == 33 ? (GameCanvas.twoPlayers ? 2
					: 1)
					: 0;
		} else {
			cachedHeight = relevantHeight;
		}

		// Number of rows fully filled
		int filledRows = relevantHeight
				/ (GameCanvas.twoPlayers ? 18 : 17) / 2;
		// The mask wraps the side index, so seat 0 gives -1 & 3 = 3 with four sides.
		int nextPiece = BoardLogic.dealerSeat - 1
				& (GameCanvas.twoPlayers ? 1 : 3);

		for (int j = 0; j < cellBits.length; j++) {
			for (int i = 0; i < cellBits[j].length; i++) {
				cellBits[j][i] = 0;
			}
		}
		for (int i = 0; i < filledRows; i++) {
			for (int j = 0; j < (GameCanvas.twoPlayers ? 18 : 17); j++) {
				// Full sides run backwards from nextPiece, wrapped by the same mask.
				cellBits[(nextPiece - i) & (GameCanvas.twoPlayers ? 1 : 3)][0] |= 1 << j;
				cellBits[(nextPiece - i) & (GameCanvas.twoPlayers ? 1 : 3)][1] |= 1 << j;
			}
		}

		/* Partial row */
		int partialBlockRows = relevantHeight
				- (filledRows * (GameCanvas.twoPlayers ? 18 : 17) << 1);
		nextPiece = nextPiece - filledRows
				& (GameCanvas.twoPlayers ? 1 : 3);
		// Sides 0 and 3 fill from the high bit downward, the others from bit 0 upward. An odd
		// count puts the extra piece in row 1.
		if (nextPiece == 0 || nextPiece == 3) {
			for (int j = 0; j < partialBlockRows / 2; j++) {
				cellBits[nextPiece][0] |= 1 << ((GameCanvas.twoPlayers ? 18
						: 17)
						- j);
			}
			for (int j = 0; j < partialBlockRows / 2
					+ (partialBlockRows % 2 == 0 ? 0 : 1); j++) {
				cellBits[nextPiece][1] |= 1 << ((GameCanvas.twoPlayers ? 18
						: 17)
						- j);
			}
		} else {
			for (int j = 0; j < partialBlockRows / 2; j++) {
				cellBits[nextPiece][0] |= 1 << j;
			}
			for (int j = 0; j < partialBlockRows / 2
					+ (partialBlockRows % 2 == 0 ? 0 : 1); j++) {
				cellBits[nextPiece][1] |= 1 << j;
			}
		}
		if (cachedAd != roundNumber) {
			cachedAd = roundNumber;
		}
	}


	/** Draws the cells set in the bitmasks of the given side. */
	private static void drawWallSide(Graphics g, int front) {
		int q;

		// Row 1 is drawn first, so row 0, raised by q pixels, lands on top.
		for (int i = 1; i >= 0; i--) {
			for (int j = 0; j <= (GameCanvas.twoPlayers ? 18 : 17); j++) {
				if (((cellBits[front][i] >> j) & 1) == 0) {
					continue;
				}
				// Get images
				switch (front) {

				case 0:
					GameCanvas.resources[1].getImage(
							GameCanvas.twoPlayers ? 24 : 23);
					break;

				case 1:
					GameCanvas.resources[1].getImage(22);
					break;

				case 2:
					GameCanvas.resources[1].getImage(23);
					break;

				case 3:
					GameCanvas.resources[1].getImage(24);
					break;

				}

				GameCanvas.resources[1].image.getWidth();
				GameCanvas.resources[1].image.getHeight();

				switch (front) {

				case 0:
				case 3:
					// Side 0 with two players and side 3 run horizontally. Side 0 with four
					// players runs diagonally down to the right, and side 2 mirrors it to the
					// left.
					if ((GameCanvas.twoPlayers && front == 0) || front == 3) {
						q = i == 0 ? 5 : 0;
						g.drawImage(GameCanvas.resources[1].image, 73 + j * 5, 155
								- q, 20);
					} else {
						q = i == 0 ? 8 : 0;
						g.drawImage(GameCanvas.resources[1].image, 154 + j * 5, 170 + j
								* 5 - q, 20);
					}

					break;

				case 1:
					q = i == 0 ? 6 : 0;

					g.drawImage(GameCanvas.resources[1].image, 10 + j * 12, 260 - q, 20);

					break;

				case 2:
					q = i == 0 ? 8 : 0;
					GraphicsUtil.drawMirrored(GameCanvas.resources[1].image,
							66 - j * 5, 170 + j * 5 - q, 20);

					break;

				}
			}
		}
	}


	/** Returns whether the tip with the given bit has not been marked as seen. */
	public static boolean isTipUnseen(int tip) {
		// tip selects a bit of seenTips, so it must be 0 to 31.
		if ((seenTips >> tip & 1) == 0) {
			return true;
		}
		return false;
	}


	/**
	 * Marks the tip as seen and saves, if a tip is showing and it was not yet
	 * seen.
	 */
	public static boolean markTipSeen(int tip) {
		// Saving at once keeps the seen bit. This is the only place tipShowing is cleared.
		if (tipShowing && (seenTips >> tip & 1) == 0) {
			seenTips |= 1 << tip;
			tipShowing = false;
			saveState();
			return true;
		}
		return false;
	}


	/** Loads the text of the given tip from entry 47 and shows it. */
	public static void showTip(int tip) {
		String text = "";
		try {
			DataReader reader = new DataReader(GameCanvas.textRes.readEntry(47));
			text = new StringBuffer().append(text).append(reader.getString(tip)).toString();
			reader.close();
			GameCanvas.textRes.close();
		} catch (Exception e) {}
		GameCanvas.showDialog(160, 119, 0, text, 0, false);
		tipShowing = true;
	}


	public static void updateTip() {
		if (tipShowing) {
			GameCanvas.updateDialog();
		}
	}


	public static boolean dismissTip() {
		if (tipShowing) {
			// tipShowing stays set here.
			GameCanvas.handleDialogKey(true);
			return true;
		}
		return false;
	}


	private static void drawBanner() {
    		// 33 is HCENTER | BOTTOM, so the image is centred on x 120 with its bottom edge at y
    		// 320.
    		GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(110), 120, 320, 33);
    
	}

    // ---- The states' fields and steps that GameCanvas uses.

    // The welcome dialog was shown in this run; voice clips on; no background track.
    static boolean welcomeShown, voiceEnabled, muted;
    // The round limit of the wheel's condition, if it has one (105 then shows the current round).
    static int roundMode;
    // States 10, 46, 34: the ready flash, the discard's frames, the ready option offered.
    static int cardFlashTick;
    int discardTick;
    static boolean playerDiscarded, discardLanded, extraAction;
    int actionHighlight;
    // States 11, 12, 89, 90: the tile swap with another seat, and the seats an item goes from and to.
    static int swapIndex, swapTick, itemFrame, targetSeat, sourceSeat;
    static boolean swapConfirmed;
    // States 40, 43: the result's wheel state; states 92, 95: the fan list and the unlock list.
    static int wheelIndex, wheelTick, unlockScroll;
    // A new wheel condition is due at the next 82 (initRound takes it into wheelActive).
    static boolean wheelPending;
    int fetchCount;
    boolean fetchDone;
    // State 81: the flash before the deal.
    static int resultTick, flashColor = -1;
    static boolean resultReady;

    final void onStateChanged() {
    }

    // Entering 32 needs no reset here: advanceTurn clears the drawn tile for the next draw, and a return from 34, 39,
    // 40, 86, 90 or 100 must keep the turn as it stands.
    static void resetTurn() {
    }

    final void startTurn() {
    }

    static void prepareItemTarget() {
    }

    static void resetWheel() {
    }

    // Entering 95 (a star battle's seats) or the arena map: the computer seats' chips start over,
    // and the next arena hand spins the wheel.
    static void resetStages() {
        initScores();
        wheelPending = true;
    }

    static void leaveFanList() {
    }

    // State 81 draws the pre-deal table, then the white flash on the frames that set flashColor.
    static void paintDealFlash() {
        CardSwapScreen.paintSpeechBubble();
        if (flashColor != -1) {
            GraphicsUtil.graphics.setColor(flashColor);
            GraphicsUtil.graphics.fillRect(0, 0, 240, 320);
            flashColor = -1;
        }
    }

    /**
     * A box is due after a hand that the player won, in the modes with items (rollChoices has no prizes for star battle);
     * in the wheel challenge only when the condition is met, since a failure asks the retry question instead.
     */
    final boolean bonusAvailable() {
        return (wheelMode ? isWheelChallengeWon() : BoardLogic.winnerSeat == 1) && itemsEnabled;
    }

    // ---- The purchase dialog's steps under the names that GameCanvas calls them by.

    static void cancelPayment(int state) {
        setDialogState(state);
    }

    final void onPaymentSuccess(int smsResult) {
        handleSmsResult(smsResult);
    }

    final void showPurchase(byte phase) {
        openDialog(phase);
    }

}
