package game;

import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import core.engine.anim.Animator;
import core.engine.ui.GraphicsUtil;
import core.engine.ui.DataReader;
import entity.MapSprite;

public final class GameScreen {

    public static boolean busy;
    public static boolean backPressed;
    public static boolean soundOn;
    private static int dialogState;
    public static boolean dialogOpen;
    public static byte phase;
    private static int cursorIndex = 0;
    public static int baseScore = 500;
    public static int maxScroll = 500;
    public static int maxScroll2 = 100;
    /**
     * There are ten entries rising by 50, so index i costs 100 + 50·i: index 0 is 100 and index 9
     * is 550.
     */
    private static int[] energyCosts = {100, 150, 200, 250, 300, 350, 400, 450, 500, 550};
    private static String[] soulNames = {"\u82f1\u9b44", "\u7cbe\u9b44", "\u4e2d\u67a2\u9b44", "\u529b\u9b44", "\u6c14\u9b44",
            "\u7075\u6167\u9b44", "\u5929\u51b2\u9b44", "\u547d\u9b42", "\u5730\u9b42", "\u5929\u9b42"};
    public static boolean cursorVisible;
    public static boolean showTips = true;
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
     * This blank final is set only by the rowHeightInner initializer below. It is 70, or 60 when
     * Settings.compactLayout is set, which makes rowHeightInner 69 or 59. The flag is read once at
     * class initialization, so changing it later does not alter either value.
     */
    public static final int rowHeight;
    // rowHeight is assigned inside this initializer; the inner height is one less
    public static final int rowHeightInner = (rowHeight = 70 - (Settings.compactLayout ? 10 : 0)) - 1;
    private static int focusIndex;
    /**
     * Both focus fields use -1 for none; commitPendingFocus relies on a negative pendingFocus to
     * mean nothing is queued.
     */
    private int previousFocus = -1;
    private int pendingFocus = -1;
    public static GameCanvas canvas;
    public boolean dirty2;
    public static int hideTitle;
    public static int cursorRow;
    private static Animator animator;
    public static boolean[] tileSeen = new boolean[136];
    public static MapSprite[] frameSprites;
    public static int[] pathIds;
    public static int[] lengths;
    static int[] pieceKinds;
    private static int[] cardCounts = new int[4];
    private static int[] itemCounts = new int[2];
    public static int[] positions;
    public static int[] hitCounts;
    public static int[] attackValues;
    public static MapSprite activePlayer;
    public static int cursor = 0;
    int lastMove = -1;
    private static int[][] buttonPositions2 = {{188, 154}, {106, 247}, {32, 154}, {106, 157}};
    private static int buttonIndex;
    private static boolean awaitingInput;
    private static int decisionTimer;
    private static int decisionStep;
    private static long[][] cellBits = new long[4][2];
    private static boolean canRon;
    private static boolean inDecision;
    private static boolean awaitingAction;
    private static int animTick;
    public static final String[] markers = {"@", "#", "$"};
    private static int[] colorTable = {16580608, 379139, 16092426};
    private static int animPhase;
    private static int animDelay;
    private static int animStep;
    public static byte difficulty = 3;
    private static byte lastDifficulty;
    private static int foundIndex;
    public static boolean active = true;
    public static final byte[] slotCosts = {5, 0, 3, 3, 3, 3, 3, 0};
    /**
     * timerValues, rewardKinds and cooldowns all have 18 entries. Keep their lengths equal when
     * editing one.
     */
    private static int[] timerValues = {20, 80, 60, 50, 30, 30, 70, 100, 100, 100, 100, 300, 300, 300, 500, 500, 500, 500};
    /**
     * The first eight entries are -1, and only indices 8..17 carry a value.
     */
    public static final byte[] rewardKinds = {-1, -1, -1, -1, -1, -1, -1, -1, 19, 21, 24, 11, 12, 13, 9, 3, 4, 0};
    public static byte selectedCard;
    public static byte tableRow;
    public static boolean useCard;
    public static boolean cardActive;
    public static boolean allUnlocked;
    public static byte[] actionType;
    public static byte[] actionValue;
    public static int[] cooldowns = new int[18];
    public static boolean autoHide = true;
    public static byte dataIndex = -1;
    public static int bonusCount;
    public static int bonusMax;
    private static int bonusTimer;
    public static boolean bonusActive = true;
    private static long[] bitmaskTemp = new long[4];
    private static byte[] bonusFlags = new byte[14];
    public static final int[][] buttonPositions = {{192, 47}, {182, 0}, {48, 47}, {120, 29}};
    public static final int[][] buttonPositionsAlt = {{207, 67}, {120, 206}, {33, 67}, {120, 29}};
    public static final int[][] buttonOffsets = {{92, 13}, {-1, -1}, {0, 13}, {63, 0}};
    private static int[] extraCooldowns;
    public static boolean[] busyFlags;
    public static String[] iconNames;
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
     * The base tables (baseX, baseY, baseW, baseH, baseS, baseT) and the card tables interleaved
     * with them each hold ten entries. Changing the count in one means changing all of them.
     */
    private static int[] baseX = {187, 400, 517, 73, 573, 136, 235, 633, 13, 458};
    public static final int[] cardWidths = {10, 9, 13, 11, 11, 9, 10, 12, 11, 12};
    private static int[] baseY = {197, 409, 530, 111, 584, 145, 245, 645, 24, 470};
    public static final int[] cardHeights = {8, 8, 9, 9, 8, 8, 9, 13, 12, 8};
    private static int[] baseW = {205, 417, 539, 120, 604, 153, 254, 658, 36, 478};
    public static final int[] cardRows = {6, 9, 8, 6, 7, 7, 8, 10, 8, 8};
    private static int[] baseH = {211, 426, 547, 126, 592, 160, 262, 668, 44, 486};
    public static final int[] cardCols = {10, 11, 11, 10, 12, 11, 10, 9, 13, 12};
    private static int[] baseS = {221, 437, 558, 84, 611, 171, 272, 677, 57, 498};
    public static final int[] cardCosts = {7, 13, 7, 19, 14, 8, 20, 6, 6, 9};
    private static int[] baseT = {228, 450, 565, 103, 625, 179, 292, 683, 63, 507};
    public static final int[] cardLevels = {7, 8, 8, 8, 8, 8, 8, 7, 10, 10};
    public static int[] bestScores;
    public static int[] attackPoints;
    public static int[] defensePoints;
    int handCount;
    public static int[] damageTable;
    public static int damageIndex;
    public static int damageTotal;
    public static byte damageType;
    static boolean[] enemyAlive;
    static boolean[] aiFlags;
    static int animFrame;
    private static int animFrames;
    static int animTimer;
    static int cursorMode;
    static boolean allSelected;
    static boolean enemyFlag;
    static int enemyHp;
    static int enemyMp;
    static int enemyAtk;
    static int enemyAction;
    static int selectStart;
    static int confirmedMask;
    static int selectEnd;
    static int selectCount;
    static int selectLimit;
    static int enemyPoison;
    static boolean blockFlag;
    static boolean dodgeFlag;
    static boolean confirmed;
    private static int[] seatOrder;
    private static final byte[] stageLengths;
    private static final byte[] stageBonuses;
    private static final byte[] stageRanks;
    public static boolean autoPlay;
    private static int[][] seatIconPos;
    private static int[][] seatLabelPos;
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
    private static int introStep;
    private static int introTimer;
    public static int introFrame;
    private static int introSelection;
    private static int introCount;
    private static boolean bonusOne;
    private static boolean bonusTwo;
    private static boolean bonusThree;
    private static boolean bonusFour;
    private static boolean extraOne;
    private static boolean extraTwo;
    private static int saveSlot;
    private static int saveLimit;
    private static boolean loadPending;
    private static int loadSlot;
    private static int loadLimit;
    private static boolean exitPending;
    private static int exitCode;
    private static int exitTimer;
    private static int exitStep;
    public static int rewardCount;
    public static boolean canClaim;
    public static long pendingScore;
    public static int boardWidth;
    public static int boardHeight;
    public static int boardTop;
    public static long lastTouchMs;
    private static int[] rewardSlots;
    static boolean hasPending;
    static int pendingSlot;
    static boolean scoreSorted;
    static int scoreCount;
    static boolean scoreVisible;
    static int menuState;
    static boolean scoreDirty;
    static boolean scoreLocked;
    static boolean resultShown;
    static int resultDelay;
    static int scoreLow;
    private static int[] lowPoolWeights;
    private static int[] lowPoolCounts;
    private static int[] lowPoolItems;
    private static int[] midPoolWeights;
    private static int[] midPoolCounts;
    private static int[] midPoolItems;
    private static int[] highPoolWeights;
    private static int[] highPoolCounts;
    private static int[] highPoolItems;
    private static int[] topPoolWeights;
    private static int[] topPoolCounts;
    private static int[] topPoolItems;
    private static int poolIndex;
    public static final int[] prizeAmounts;
    public static boolean blockedLeft;
    public static boolean blockedRight;
    public static boolean lockedMessage;
    public static int prizeLevel;
    private static int[][] mapNodes;
    private static int[][] mapNodesAlt;
    static int framesElapsed;
    static int frameCount;
    public static boolean prizeFlag;
    public static int currentNode;
    private String[] roomNames = {"\u5e7a\u4e5d\u9986", "\u98ce\u5b57\u9986", "\u4e07\u5b57\u9986", "\u7d22\u5b57\u9986",
            "\u7b52\u5b57\u9986", "\u56db\u559c\u9986", "\u4e09\u5143\u9986", "\u4eba\u548c\u9986",
            "\u5730\u548c\u9986", "\u5929\u548c\u9986"};
    private String[] areaNames = {"\u660e\u661f\u4e4b\u5bb6", "\u83dc\u9e1f\u573a", "\u4e13\u4e1a\u573a", "\u9ad8\u624b\u573a",
            "\u5927\u5e08\u573a"};
    private static int mapFrame;
    private static int mapBlink;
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
    boolean actionPending;
    boolean bannerClosing;
    int bannerLevel;
    private int tipX;
    private int tipY;
    private int tipStep;
    private int tipCursorY;
    /**
     * tipStarts has one entry more than tipSteps (16 against 15). Both ascend or descend strictly,
     * and tipSteps falls from 168 to 1.
     */
    private int[] tipSteps = {168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1};
    private int[] tipStarts = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};
    int tipIndex;
    private static int menuBaseY;
    private int menuFrame = 0;
    private static String[] menuNames;
    private int[] glyphTable = {24, 25, 26, 30, 31, 32, 33, 34, 35, 18, 19, 20, 39, 40, 41, 21, 22, 23, 12, 13, 14, 36, 37, 38,
            15, 16, 17, 27, 28, 29, 36, 37, 38};
    private boolean menuHover = false;
    private boolean menuPressed = false;
    private int menuFocusX = 0;
    private int menuFocusY = 0;
    private final int[] digitTable = {1, 6, 9, 3, 0, 8, 7, 1, 6, 9};
    private int menuWidth = 70;
    private int menuHeight = 40;
    private static int fadeTick;
    private static boolean menuActive;
    private static int introTick;
    static int slideX;
    static int slideY;
    static int slideTargetX;
    static int slideTargetY;
    static int slideSpeed;
    static int flashCount;
    static int flashTimer;
    static int fadeLevel;
    static int fadeTarget;
    static int blinkTimer;
    static int expandTick;
    static int expandLimit;
    private static int menuAnimTick;
    static boolean introDone;
    static boolean menuToggle;
    private static int menuDelay;
    static boolean menuLocked;
    static boolean menuClosing;
    static int menuStep;
    public static int menuLimit;
    private static int[] menuSizes;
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
    private static boolean isUpgrading;
    public static int menuScroll;
    private static int menuTick;
    private static int[][] buttonCenters;
    private int[][] buttonAreas;
    private boolean focusReady = true;
    public static boolean buyConfirm;
    public static boolean exitConfirm;
    private static int barPhase;
    public static int menuAnimIndex;
    public static boolean exiting;
    public static boolean changing;
    static boolean featureLocked;
    static boolean menuBusy;
    public static int menuSeq;
    private int levelIndex;
    private static int[] levelImageIds;
    private static Image[] levelImages;
    static String menuCaption;
    private static String[] arenaDescriptions;
    public static boolean hintsEnabled;
    public static boolean arenaLocked;
    public static int arenaIndex;
    private static boolean arenaChosen;
    private static boolean arenaConfirmed;
    static boolean arenaPending;
    private static boolean firstVisit;
    private int scrollOffset;
    private int scrollTarget;
    private boolean scrolling = false;
    private byte scrollDirection;
    int cardCount;
    public static byte[] cardSlots;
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
    public static boolean finishedFlag;
    private static int finishTimer;
    static int lastKey;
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
        damageTable = new int[20];
        damageIndex = 0;
        seatOrder = new int[]{0, 5, 3, 6};
        stageLengths = new byte[]{4, 5, 2, 3, 4, 2, 2, 3, 3, 3};
        stageBonuses = new byte[]{-1, -1, -1, -1, 5, 4, 5, 4, 5, 2};
        stageRanks = new byte[]{2, 2, 3, 3, 4, 4, 4, 5, 5, 5};
        seatIconPos = new int[][]{{158, 178}, {104, 209}, {52, 178}, {104, 156}};
        seatLabelPos = new int[][]{{160, 184}, {110, 215}, {58, 184}, {110, 162}};
        seatsReady = false;
        turnCount = 0;
        turnTimer = 0;
        int[] highlightColors = {0, 14060125, 12484174, 14456935, 12484174};
        introSelection = -1;
        saveSlot = 0;
        saveLimit = 50;
        loadLimit = 8;
        rewardCount = 0;
        lastTouchMs = -1L;
        rewardSlots = new int[3];
        // The low, mid and high pools each use eleven parallel Weights/Counts/Items entries. Each
        // weight table sums to 100: 20+15+15+10+7·4+4·3.
        lowPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        lowPoolCounts = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        lowPoolItems = new int[]{1, 5, 10, 30, 0, 4, 5, 3, 2, 6, 50};
        midPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        midPoolCounts = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        midPoolItems = new int[]{5, 10, 30, 50, 3, 2, 6, 8, 9, 10, 100};
        highPoolWeights = new int[]{20, 15, 15, 10, 7, 7, 7, 7, 4, 4, 4};
        highPoolCounts = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1};
        highPoolItems = new int[]{10, 30, 50, 100, 1, 7, 17, 11, 12, 13, 150};
        // The top pool has thirteen parallel entries, and its weights also sum to 100:
        // 20+20+15+10+5·4+3·5. Add or remove entries in all three arrays together.
        topPoolWeights = new int[]{20, 20, 15, 10, 5, 5, 5, 5, 3, 3, 3, 3, 3};
        topPoolCounts = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1};
        topPoolItems = new int[]{30, 50, 100, 150, 1, 7, 2, 6, 14, 15, 16, 17, 200};
        prizeAmounts = new int[]{100, 300, 500, 1000};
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
        menuSizes = new int[]{40, 120, 250, 236, 188, 188};
        String[] seatNames = {"\u4e0b\u5bb6", "\u672c\u5bb6", "\u4e0a\u5bb6", "\u5bf9\u5bb6"};
        seatNamePos = new int[][]{{155, 118}, {80, 188}, {40, 118}, {80, 49}};
        helpTopics = new String[]{"\u6e38\u620f\u7b80\u4ecb", "\u6e38\u620f\u89c4\u5219", "\u6309\u952e\u64cd\u4f5c",
                "\u5ba2\u670d\u4fe1\u606f", "\u5173\u4e8e\u6e38\u620f"};
        // This copies Settings.extrasEnabled once at class initialization. Later changes to the
        // setting are not seen here unless featureEnabled is reassigned.
        featureEnabled = Settings.extrasEnabled;
        int[] barColors = {16432128, 16411136, 16402176, 16384000};
        String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u5c40", "\u6e38\u620f\u8bbe\u7f6e",
                "\u756a\u578b\u901f\u67e5", "\u5e2e\u52a9\u5173\u4e8e", "\u6280\u80fd\u8bf4\u660e",
                "\u8f6c\u76d8\u6761\u4ef6", "\u4e3b\u83dc\u5355", "QQ\u793e\u533a"};
        bannerText = "";
        int[] panelColors = {553926, 553926, 1145806, 559558};
        buttonCenters = new int[][]{{207, 27}, {110, 116}, {33, 27}, {120, -1}};
        // Every id starts at -1, one slot for each entry of the three-element levelImages array.
        levelImageIds = new int[]{-1, -1, -1};
        levelImages = new Image[3];
        arenaDescriptions = new String[]{"\u521d\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u5c11\u91cf\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u521d\u7ea7\u9053\u5177\u5361\u7247\u548c\u5c11\u91cf\u5143\u5b9d",
                "\u4e2d\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u8f83\u591a\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u4e2d\u7ea7\u9053\u5177\u5361\u7247\u548c\u8f83\u591a\u5143\u5b9d",
                "\u9ad8\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u5927\u91cf\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u9ad8\u7ea7\u9053\u5177\u5361\u7247\u548c\u5927\u91cf\u5143\u5b9d",
                "\u9876\u7ea7\u96be\u5ea6\u8d5b\u573a\uff0c\u80dc\u5229\u53ef\u83b7\u5f97\u8d85\u591a\u7b79\u7801\uff0c\u83b7\u80dc\u5b9d\u7bb1\u5185\u5305\u542b\u9876\u7ea7\u9053\u5177\u5361\u7247\u548c\u8d85\u591a\u5143\u5b9d"};
        hintsEnabled = true;
        arenaChosen = false;
        arenaConfirmed = false;
        arenaPending = false;
        firstVisit = true;
        cardSlots = new byte[4];
        keyBuffer = null;
        claimMask = 0;
    }

    /**
     * The result depends only on useCard: 8 when set, otherwise 0.
     */
    public static int getCursor()
    {
        if(useCard)
            return 8;
        else
            return 0;
    }

    /**
     * The result depends only on useCard: 10 when set, otherwise 8. Unlike getCursor, it is never
     * zero.
     */
    public static int getRightPadding()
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
        // The shift is three pixels per menuScroll step, clamped to 0..(frame width − 240), so the
        // banner never slides past its right edge. With a 400-pixel frame, menuScroll 20 gives 60,
        // menuScroll 60 gives 180 clamped to 160, and a negative menuScroll gives 0.
        int offset = 3 * menuScroll > GameCanvas.images[7].getFrame(1).getWidth() - 240 ? GameCanvas.images[7].getFrame(1).getWidth() - 240 : menuScroll * 3 < 0 ? 0 : menuScroll * 3;
        // In the MIDP Graphics constants, anchor 36 is BOTTOM|LEFT and 33 (next line) is
        // BOTTOM|HCENTER. So y 330 and y 320 are the bottom edges of the images.
        GraphicsUtil.graphics.drawImage(GameCanvas.images[7].getFrame(1), 0 - offset, 330, 36);
        // This cycles frames 46, 47 and 48, holding each for two calls. menuTick 0 and 1 show 46,
        // 2 and 3 show 47, 4 and 5 show 48, and 6 returns to 46.
        GraphicsUtil.graphics.drawImage(GameCanvas.images[7].getFrame(46 + (menuTick / 2 % 3)), 120, 320, 33);
        if(isUpgrading)
        {
            // Growth stops once three times the scroll reaches the clamp limit, so menuScroll does
            // not keep climbing after the image has reached its end. Because the check uses
            // Math.abs, a negative menuScroll is measured by its size.
            if(3 * Math.abs(menuScroll) < GameCanvas.images[7].getFrame(1).getWidth() - 240)
                menuScroll++;
        } else
        if(menuScroll > 0)
            menuScroll--;
        // menuTick counts calls to this method and drives only the frame cycle above, so the cycle
        // speed follows the call rate.
        menuTick++;
    }

}
