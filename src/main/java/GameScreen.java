/*
 * Runs the field side of the game as a state machine numbered 40 to 52: step-by-step level
 * loading, free walking, handing off to battle, scripted cutscenes, paged dialog, message boxes, a
 * talk and quest menu, two-option prompts, a world map and the ending. Callers commit a requested
 * state with applyNextState, which runs that state's entry work, and drive the current state
 * through update, render, onKeyPress and onKeyRelease; any request below 40 is handed to
 * GameCanvas.pendingState instead. Script commands carried by map actors and waypoints reach
 * executeCommand, which edits quest, item and party records in ItemTable and ItemStore and picks
 * the next state. Walking, wandering and contact code move actors against the tile map through
 * moveActor, and drawScene paints the map, the sorted visible actors, effects and the place label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    // ===== 场景状态 =====
    public int state;                                      // 当前子状态
    /**
     * Handlers may set this at any point in a frame, but the switch happens only at the next
     * applyNextState call. update and onKeyPress treat values below 40 as canvas-level requests,
     * moving them into GameCanvas.pendingState and resetting this field to state.
     */
    public int nextState;                                  // 下一个状态
    /**
     * The state that was active before the last commit. finishDialog, the level-up message and the
     * prompt read it to choose where to return, and state 50 returns to it after its fade.
     */
    public int previousState;
    /**
     * State to enter after a fade or a menu pick: the last load step sets 47 or 41,
     * handleDialogMenuKey sets it per special entry, and the fade-out branches in the walking and
     * cutscene updates switch to it.
     */
    private int returnState;

    // ===== 核心对象 =====
    GameCanvas game = null;
    MarketScreen menuPanel = null;                         // 菜单面板
    LevelMap worldMap = null;
    private ScriptScheduler scheduler = null;
    BattleScene battle = null;                             // 战斗管理器

    /**
     * Set to 10 by world-map travel (1 for the route from location 23 to scene 10) and to the
     * command's target by the scene-change command.
     */
    public static int entranceId;                           // 入口编号
    /**
     * Level requested for the next load; state 40 passes it to LevelMap.loadLevel as its decimal
     * text and copies it into locationId at the last load step.
     */
    public static byte sceneId;                            // 场景ID
    /**
     * -1 until the first level finishes loading. Music, the place label in drawScene, world-map
     * node choice, travel destinations and talk candidate lookups all key on it.
     */
    public static byte locationId;                         // 位置ID
    /**
     * Indices into worldMap.actors near the camera, ordered by sortVisibleActors so that painting
     * from the last entry to the first draws back to front. Allocated at load time with room for
     * actorCount + 10.
     */
    private int[] visibleActors;                           // 可见角色列表
    private int visibleCount;                              // 可见角色数量
    /**
     * Stack of held direction keys, newest at index 0 and -1 in empty slots, holding 0 for up, 1
     * for right, 2 for down and 3 for left. Walking obeys only keyHistory[0], so releasing the
     * newest key falls back to one still held.
     */
    public byte[] keyHistory;                              // 按键历史记录
    /**
     * Load progress in state 40: 0 loads the level, 1 to lastLayerId + 1 prepare one layer each,
     * and the next four values finish setup; render draws it as a bar.
     */
    private int loadStep;

    /**
     * Centered 208x160 frame shared by the message state 48 and the prompt state 51; initialize
     * computes it.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Row of BattleFormulas.conversations being played; conversationLine indexes within that row,
     * and element 1 of each entry selects the text in Strings.dialogLines.
     */
    private int conversationId;
    /**
     * Script slot to resume when the dialog ends. -1 marks a dialog started from the talk menu or
     * a talk command, and finishDialog resumes only values 0 to 31.
     */
    private int resumeSlot;
    /**
     * Dialog box across the bottom of the screen: full width, two text lines plus 10 pixels high,
     * set in initialize.
     */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    /**
     * False while the current dialog page is still being revealed. The first confirm press only
     * sets it, the next turns the page, and render refreshes it from helpPanel.drawPage.
     */
    private boolean pageRevealed;
    private int conversationLine;
    /**
     * Candidate list from BattleFormulas.collectCandidates. Element 0 is the number of menu rows
     * and also the modulus for cursor wrapping; elements from 1 on are quest or entry ids shown as
     * rows.
     */
    private int[] dialogIds;
    /**
     * Highlighted row of the talk menu, kept in 0 to dialogIds[0] - 1 by the wrapping up and down
     * keys.
     */
    private int dialogIndex;
    /**
     * Map actor that started the current talk. updateNpcs never lets this actor wander, so it
     * stays put while the menu or dialog is open; set to -1 after a talk with nothing to offer.
     */
    private int activeActor;
    public short talkTargetId;
    /**
     * Id behind the highlighted row: -1 for the talk row, a quest id, or 115 to 119 for the
     * special entries handled in handleDialogMenuKey.
     */
    private int dialogTarget;
    /**
     * 1 when the talked-to actor uses sprite 101: no talk row is added and targets are read one
     * element further on, at dialogIds[dialogIndex + 1]. 0 otherwise.
     */
    private byte dialogMode;
    /**
     * Frames of shake left. While positive, each update sets shakeOffset to 2 on even frameTick
     * values and -2 on odd ones; it returns to 0 when the timer runs out.
     */
    public static int shakeTimer;
    public static int shakeOffset;
    /**
     * Five notice slots drawn by drawMessages; slot i sits i + 1 text lines above y 288, and a
     * null text marks a slot freed by its timer.
     */
    private static String[] messageTexts;
    /**
     * Frames left for each notice slot, counted down once per drawMessages call; 0 means the slot
     * is free for showMessage.
     */
    private static byte[] messageTimers;
    /**
     * Text for the next message box or prompt. Rewards, quest changes and story events build it
     * with %n%, %c1% and %c% markers inside, and states 48 and 51 load it into helpPanel when they
     * start.
     */
    public String message;
    /**
     * Set by the confirm key while walking or by a script command, and cleared at the end of every
     * walking update, so one press counts for one frame. checkTrigger and the facing check in
     * handleContact read it.
     */
    public static boolean actionPending;
    /**
     * Value a script passes along with a battle request; cleared at the start of each level load.
     */
    public byte pendingBranch;
    /**
     * Frames left on a timed quest, counted only in the walking state. When it reaches 0 with
     * timerTarget 0 or above, that quest is abandoned; completeQuest clears both when the same
     * quest is handed in.
     */
    private int timer;
    private int timerTarget;
    /**
     * 1 while the scene is shown normally, 2 while the screen is filled with fadeColor; the fade
     * command toggles it and every load step resets it to 1.
     */
    private byte fadeMode;
    private int fadeColor;
    /**
     * Signed fade progress moved one step toward 0 by every update: the fade command sets 7 when
     * fading to fadeColor and -7 when fading back, and render passes it to drawFade.
     */
    private int fadeTimer;

    // ===== UI资源图片ID =====
    private int taskImage = -1;                // 任务图标
    public int uiImage = -1;                   // 界面图片
    public int menu1Image = -1;
    public int menu3Image = -1;
    public int menu5Image = -1;
    public int menu12Image = -1;
    public int menu2Image = -1;
    public int menu7Image = -1;
    public int menu8Image = -1;
    public int menu14Image = -1;
    public int menu6Image = -1;
    public int menu16Image = -1;
    public int menu17Image = -1;
    public int menu4Image = -1;
    public int menu9Image = -1;
    public int menu10Image = -1;
    public int menu11Image = -1;
    public int menu15Image = -1;
    public int menu13Image = -1;
    private int mainMenuImage = -1;            // 主菜单图片
    private int cloudImage = -1;               // 云层图片
    private int bigMapImage = -1;              // 大地图背景
    private int bigMapCursorImage = -1;        // 大地图光标
    private int bigMapMarkImage = -1;          // 大地图标记
    private int endImage = -1;                 // 结束画面图片

    // ===== 移动参数 =====
    private int[] bounds;                      // 碰撞矩形
    /**
     * Axis step lengths chosen in moveActor; when speed is negative they hold the raw x and y
     * offsets instead.
     */
    private int moveX;                         // 本次横向移动量
    private int moveY;                         // 本次纵向移动量
    /**
     * Column widths for the talk menu: one column, four text lines wide less a margin on each
     * side.
     */
    private int[] dialogColumnWidths;

    /**
     * Party index from which state 48 looks for the next member whose level-up is announced; 4 or
     * more ends the search at once, which reward messages use to skip announcements.
     */
    public byte levelUpMember;
    /**
     * Row of optionLabelIds used by the prompt state; type 6 draws the backdrop instead of the map
     * behind the panel.
     */
    public static byte promptType;
    /**
     * Prompt cursor, 0 for the upper option and 1 for the lower.
     */
    private byte cursorRow;
    /**
     * Option label id chosen in the prompt, or -1. A 3 left here when a dialog ends makes
     * finishDialog sell a full heal; 1 and 2 open the quest page or abandon the selected quest.
     */
    public static byte promptResult;
    /**
     * True only for scene 11, where the cloud image is drawn behind the map and layer 0 is left
     * uncached.
     */
    private boolean showCloud;
    /**
     * When set, the next render ends with a full white fill and clears it, so it shows for one
     * frame.
     */
    public static boolean flashScreen;
    /**
     * Set by a script command and cleared at each load. While true, walking actors play animation
     * 40 and actors reaching the end of a waypoint chain take action 12 instead of 2.
     */
    private boolean enemyAlert;
    /**
     * Player position to apply when loading finishes; a spawnX of -1 keeps the level's own start
     * point.
     */
    public int spawnX;
    public int spawnY;
    /**
     * Experience multiplier granted from the talk menu: each party member below level 60 gains
     * expBonus * 100000, and it is reset to 0 once used.
     */
    public short expBonus;
    public byte extraFlag;
    /**
     * Counter stored in the save record right after the player position.
     */
    public short savedCounter;

    // ===== 选项ID矩阵 =====
    private byte[][] optionLabelIds = {{3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {5, 6}};

    /**
     * World-map node under the cursor; also the index into GameData.mapPoints and
     * Strings.placeNames.
     */
    private byte selectedIndex;
    /**
     * Which world-map nodes can be chosen, one flag per entry of GameData.mapPoints; rebuilt by
     * the world-map command each time the map opens.
     */
    private boolean[] unlockedNodes = new boolean[GameData.mapPoints.length];

    // ===== 构造函数 =====
    public GameScreen(GameCanvas game) {
        this.game = game;
        this.scheduler = new ScriptScheduler(this);
        this.menuPanel = new MarketScreen(this);
        this.worldMap = new LevelMap();
        this.battle = new BattleScene(this);
        ItemStore.init();
    }

    /**
     * Prepares a fresh session: clears input, dialog, message and timer state, empties the map's
     * actor, effect and waypoint tables, resets quests, loads the UI images and requests the
     * loading state for scene 1 at entrance 0.
     */
    public final void initialize() {
        previousState = -1;
        state = -1;
        // Provisional; the end of this method replaces it with 40, so the first applyNextState
        // starts a level load.
        nextState = 41;
        keyHistory = new byte[4];
        for (int i = 3; i >= 0; i--) {
            keyHistory[i] = -1;
        }
        shakeTimer = 0;
        shakeOffset = 0;
        panelW = 208;
        panelH = 160;
        // Subtraction binds tighter than the shift, so this is (240 - 208) >> 1 = 16; the panel
        // top likewise is (320 - 160) >> 1 = 80.
        panelX = 240 - panelW >> 1;
        panelY = 320 - panelH >> 1;
        conversationId = 0;
        resumeSlot = 0;
        conversationLine = 0;
        boxW = 240;
        // Two text lines plus 10 pixels; with a lineHeight of 16 the box is 42 high and starts at
        // y 278.
        boxH = (GameCanvas.lineHeight << 1) + 10;
        boxX = 0;
        boxY = 320 - boxH;
        visibleActors = null;
        visibleCount = 0;
        timer = 0;
        timerTarget = -1;
        loadStep = 0;
        messageTexts = new String[5];
        messageTimers = new byte[5];
        message = null;
        actionPending = false;
        dialogIds = null;
        dialogIndex = 0;
        activeActor = 0;
        talkTargetId = 0;
        dialogTarget = 0;
        LevelMap map = worldMap;
        // With player index -1 and zero actors the map stays empty until loadLevel fills it.
        map.playerIndex = -1;
        map.actorCount = 0;
        if (map.actors != null) {
            for (int i = map.actors.length - 1; i >= 0; i--) {
                map.actors[i] = null;
            }
        }
        map.actors = null;
        map.attrs = null;
        map.effects = null;
        map.waypointCount = 0;
        map.waypoints = null;
        ItemTable.initQuests();
        taskImage = ImageCache.addImage("renwu");
        uiImage = ImageCache.addImage("ui");
        GameCanvas.loader.ensureLoaded(uiImage);
        menu1Image = ImageCache.addImage("menu_1");
        GameCanvas.loader.ensureLoaded(menu1Image);
        menu3Image = ImageCache.addImage("menu_3");
        GameCanvas.loader.ensureLoaded(menu3Image);
        menu5Image = ImageCache.addImage("menu_5");
        GameCanvas.loader.ensureLoaded(menu5Image);
        menu12Image = ImageCache.addImage("menu_12");
        GameCanvas.loader.ensureLoaded(menu12Image);
        menu2Image = ImageCache.addImage("menu_2");
        GameCanvas.loader.ensureLoaded(menu2Image);
        menu7Image = ImageCache.addImage("menu_7");
        GameCanvas.loader.ensureLoaded(menu7Image);
        menu8Image = ImageCache.addImage("menu_8");
        GameCanvas.loader.ensureLoaded(menu8Image);
        menu14Image = ImageCache.addImage("menu_14");
        GameCanvas.loader.ensureLoaded(menu14Image);
        menu6Image = ImageCache.addImage("menu_6");
        GameCanvas.loader.ensureLoaded(menu6Image);
        menu16Image = ImageCache.addImage("menu_16");
        GameCanvas.loader.ensureLoaded(menu16Image);
        menu17Image = ImageCache.addImage("menu_17");
        GameCanvas.loader.ensureLoaded(menu17Image);
        menu4Image = ImageCache.addImage("menu_4");
        GameCanvas.loader.ensureLoaded(menu4Image);
        menu9Image = ImageCache.addImage("menu_9");
        GameCanvas.loader.ensureLoaded(menu9Image);
        menu10Image = ImageCache.addImage("menu_10");
        GameCanvas.loader.ensureLoaded(menu10Image);
        menu11Image = ImageCache.addImage("menu_11");
        GameCanvas.loader.ensureLoaded(menu11Image);
        menu15Image = ImageCache.addImage("menu_15");
        GameCanvas.loader.ensureLoaded(menu15Image);
        menu13Image = ImageCache.addImage("menu_13");
        GameCanvas.loader.ensureLoaded(menu13Image);
        mainMenuImage = ImageCache.addImage("zhucaidan4");
        GameCanvas.loader.ensureLoaded(mainMenuImage);
        // -1 marks that no level has finished loading yet, which drawScene and the candidate
        // lookups see until the first load completes.
        locationId = -1;
        sceneId = 1;
        entranceId = 0;
        expBonus = 0;
        extraFlag = 0;
        if (GameCanvas.loadingSavedGame) {
            entranceId = 0;
        }
        nextState = 40;
    }

    /**
     * Releases the image handles taken in initialize, the ending and cloud images and the canvas
     * loading images, flushes the cache's unload queue, then drops the map, the scripts and the
     * menu panel's resources and requests garbage collection.
     */
    public final void dispose() {
        // The ending image is only added on entering state 43, so it is released only while a
        // handle is held.
        if (endImage > -1) {
            ImageCache.releaseImage(endImage);
        }
        ImageCache.releaseImage(taskImage);
        ImageCache.releaseImage(uiImage);
        ImageCache.releaseImage(menu1Image);
        ImageCache.releaseImage(menu3Image);
        ImageCache.releaseImage(menu5Image);
        ImageCache.releaseImage(menu12Image);
        ImageCache.releaseImage(menu2Image);
        ImageCache.releaseImage(menu7Image);
        ImageCache.releaseImage(menu8Image);
        ImageCache.releaseImage(menu14Image);
        ImageCache.releaseImage(menu6Image);
        ImageCache.releaseImage(menu16Image);
        ImageCache.releaseImage(menu17Image);
        ImageCache.releaseImage(menu4Image);
        ImageCache.releaseImage(menu9Image);
        ImageCache.releaseImage(menu10Image);
        ImageCache.releaseImage(menu11Image);
        ImageCache.releaseImage(menu15Image);
        ImageCache.releaseImage(menu13Image);
        ImageCache.releaseImage(mainMenuImage);
        taskImage = -1;
        uiImage = -1;
        menu1Image = -1;
        menu3Image = -1;
        menu5Image = -1;
        menu12Image = -1;
        menu2Image = -1;
        menu7Image = -1;
        menu8Image = -1;
        menu14Image = -1;
        menu6Image = -1;
        menu16Image = -1;
        menu17Image = -1;
        menu4Image = -1;
        menu9Image = -1;
        menu10Image = -1;
        menu11Image = -1;
        menu15Image = -1;
        menu13Image = -1;
        mainMenuImage = -1;
        endImage = -1;
        if (cloudImage > -1) {
            ImageCache.releaseImage(cloudImage);
            cloudImage = -1;
        }
        // The loading images are canvas fields created on entering state 40 when -1; resetting
        // them here makes the next entry add them again.
        if (GameCanvas.loadingImage != -1) {
            ImageCache.releaseImage(GameCanvas.loadingImage);
            GameCanvas.loadingImage = -1;
        }
        ImageCache.releaseImage(GameCanvas.loadingBarImage);
        GameCanvas.loadingBarImage = -1;
        ImageCache.flushUnloadQueue();
        ItemStore.release();
        if (worldMap != null) {
            worldMap.release();
            worldMap = null;
        }
        if (scheduler != null) {
            ScriptScheduler.clearScripts();
            scheduler = null;
        }
        if (menuPanel != null) {
            menuPanel.release();
        }
        System.gc();
    }

    /**
     * Switches state to nextState after running the one-time entry work for the target: loading
     * images, battle setup, text panel sizing, the talk menu or world-map images. Returns at once
     * when nothing is pending. previousState receives the old state only after the entry work, so
     * entry code can still test state for the state being left.
     */
    public final void applyNextState() {
        if (nextState == state) {
            return;
        }
        // onKeyRelease clears entries only in state 41, so without this a direction released while
        // another state ran would stay in the stack and keep the player walking.
        for (int i = 3; i >= 0; i--) {
            keyHistory[i] = -1;
        }
        switch (nextState) {
            case 40:
                // Seven frames of fade to black, counted down in update before the first load step
                // runs.
                GameCanvas.fadeCounter = 7;
                loadStep = 0;
                if (GameCanvas.loadingImage == -1) {
                    GameCanvas.loadingImage = ImageCache.addImage("loading1");
                    GameCanvas.loader.ensureLoaded(GameCanvas.loadingImage);
                }
                if (GameCanvas.loadingBarImage == -1) {
                    GameCanvas.loadingBarImage = ImageCache.addImage("loading3");
                    GameCanvas.loader.ensureLoaded(GameCanvas.loadingBarImage);
                }
                break;
            case 41:
                // Coming back from battle: re-adds the handles that entering state 42 released and
                // calls worldMap.pause, the counterpart of the resume call made on entering
                // battle.
                if (state == 42) {
                    // 从战斗返回时重新载入地图界面资源
                    taskImage = ImageCache.addImage("renwu");
                    menu3Image = ImageCache.addImage("menu_3");
                    menu5Image = ImageCache.addImage("menu_5");
                    menu12Image = ImageCache.addImage("menu_12");
                    menu14Image = ImageCache.addImage("menu_14");
                    menu6Image = ImageCache.addImage("menu_6");
                    menu16Image = ImageCache.addImage("menu_16");
                    menu17Image = ImageCache.addImage("menu_17");
                    menu9Image = ImageCache.addImage("menu_9");
                    menu10Image = ImageCache.addImage("menu_10");
                    menu11Image = ImageCache.addImage("menu_11");
                    menu15Image = ImageCache.addImage("menu_15");
                    mainMenuImage = ImageCache.addImage("zhucaidan4");
                    worldMap.pause();
                }
                menuPanel.release();
                // The loading image is only drawn in state 40; walking drops it and flushes the
                // unload queue at once.
                if (GameCanvas.loadingImage != -1) {
                    ImageCache.releaseImage(GameCanvas.loadingImage);
                    GameCanvas.loadingImage = -1;
                    ImageCache.flushUnloadQueue();
                }
                break;
            case 42:
                // Before battle the field-only UI handles are released, garbage collection is
                // requested around worldMap.resume, and battle.prepare plus one battle.tick run
                // before the first battle update.
                ImageCache.releaseImage(taskImage);
                ImageCache.releaseImage(menu3Image);
                ImageCache.releaseImage(menu5Image);
                ImageCache.releaseImage(menu12Image);
                ImageCache.releaseImage(menu14Image);
                ImageCache.releaseImage(menu6Image);
                ImageCache.releaseImage(menu16Image);
                ImageCache.releaseImage(menu17Image);
                ImageCache.releaseImage(menu9Image);
                ImageCache.releaseImage(menu10Image);
                ImageCache.releaseImage(menu11Image);
                ImageCache.releaseImage(menu15Image);
                ImageCache.releaseImage(mainMenuImage);
                taskImage = -1;
                menu3Image = -1;
                menu5Image = -1;
                menu12Image = -1;
                menu14Image = -1;
                menu6Image = -1;
                menu16Image = -1;
                menu17Image = -1;
                menu9Image = -1;
                menu10Image = -1;
                menu11Image = -1;
                menu15Image = -1;
                mainMenuImage = -1;
                if (GameCanvas.loadingImage != -1) {
                    ImageCache.releaseImage(GameCanvas.loadingImage);
                    GameCanvas.loadingImage = -1;
                }
                System.gc();
                worldMap.resume();
                System.gc();
                battle.prepare();
                battle.tick();
                break;
            case 43:
                endImage = ImageCache.addImage("end");
                GameCanvas.loader.ensureLoaded(endImage);
                GameCanvas.fadeCounter = 0;
                break;
            case 46:
                GameCanvas.helpPanel.setFont(GameCanvas.smallFont);
                GameCanvas.helpPanel.setSize(boxW - 8, boxH - 8);
                GameCanvas.helpPanel.setDefaultColor(0);
                game.textPage = 0;
                conversationLine = 0;
                pageRevealed = false;
                GameCanvas.helpPanel.setText(Strings.dialogLines[BattleFormulas.conversations[conversationId][conversationLine][1]]);
                break;
            case 47:
                // A cutscene starts with the ten extra actor slots after the map actors, indices
                // actorCount to actorCount + 9, put into action 0.
                for (int i = worldMap.actorCount; i < worldMap.actorCount + 10; i++) {
                    setActorAction(i, (byte) 0);
                }
                break;
            case 48:
                game.textPage = 0;
                GameCanvas.helpPanel.setSize(panelW - 16, panelH - 16);
                GameCanvas.helpPanel.setFont(GameCanvas.smallFont);
                GameCanvas.helpPanel.setText(message);
                GameCanvas.helpPanel.setDefaultColor(16777215);
                break;
            case 49: {
                // Returning from the menu panel rebuilds the candidate list; arriving from
                // elsewhere keeps the list the caller built and puts the cursor on the top row.
                if (state == 50) {
                    dialogIds = BattleFormulas.collectCandidates(locationId, talkTargetId);
                } else {
                    dialogIndex = 0;
                }
                String[] line = new String[1];
                dialogColumnWidths = new int[1];
                // Four text lines wide less twice the margin; with lineHeight 16 and margin 4 that
                // is 56 pixels.
                dialogColumnWidths[0] = (GameCanvas.lineHeight << 2) - (GameCanvas.margin << 1);
                GameCanvas.slotMenu.init(GameCanvas.lineHeight << 2, dialogIds[0] * GameCanvas.lineHeight,
                        GameCanvas.smallFont, dialogColumnWidths[0], GameCanvas.lineHeight, 0, dialogColumnWidths);
                // Sprite 101 actors get no talk row, so rows are added from index 1 and the target
                // is read one element on.
                if (worldMap.actors[activeActor].spriteId == 101) {
                    dialogMode = 1;
                    dialogTarget = dialogIds[dialogIndex + 1];
                } else {
                    dialogMode = 0;
                    dialogTarget = -1;
                    line[0] = "\u5bf9\u8bdd";
                    GameCanvas.slotMenu.addRow(0, line);
                }
                if (dialogMode == 0) {
                    dialogTarget = dialogIds[dialogIndex];
                }
                // Rows 1 to dialogIds[0] - 1 show quest names, which Strings.taskNames stores from
                // id 50; a fixed marker is appended when the quest is at status 3, or at status 2
                // and ItemTable.canComplete allows handing it in.
                for (int i = 1; i < dialogIds[0]; i++) {
                    line[0] = Strings.taskNames[dialogIds[i] - 50];
                    if (ItemTable.quests[dialogIds[i]].status == 2 && ItemTable.canComplete(dialogIds[i])
                            || ItemTable.quests[dialogIds[i]].status == 3) {
                        line[0] = line[0] + "(\u5b8c\u6210)";
                    }
                    GameCanvas.slotMenu.addRow(i, line);
                }
                break;
            }
            case 50:
                menuPanel.open();
                break;
            case 51:
                game.textPage = 0;
                // Prompt text area: 30 pixels narrower than the panel and half its inner height,
                // (160 - 16) >> 1 = 72, leaving room for the two option rows below.
                GameCanvas.helpPanel.setSize(panelW - 30, panelH - 16 >> 1);
                GameCanvas.helpPanel.setFont(GameCanvas.smallFont);
                GameCanvas.helpPanel.setText(message);
                GameCanvas.helpPanel.setDefaultColor(16777215);
                break;
            case 52:
                // These three handles are released at the next load step 0, not in dispose.
                bigMapImage = ImageCache.addImage("bigmap");
                GameCanvas.loader.ensureLoaded(bigMapImage);
                bigMapCursorImage = ImageCache.addImage("bigmap_2");
                GameCanvas.loader.ensureLoaded(bigMapCursorImage);
                bigMapMarkImage = ImageCache.addImage("bigmap_3");
                GameCanvas.loader.ensureLoaded(bigMapMarkImage);
                break;
            default:
                break;
        }
        previousState = state;
        state = nextState;
    }

    /**
     * Runs one frame of the current state. fadeTimer is first stepped one toward 0 whatever the
     * state; afterwards a requested state below 40 is handed to the canvas and nextState reset so
     * applyNextState ignores it.
     */
    public final void update() {
        if (fadeTimer > 0) {
            fadeTimer--;
        } else if (fadeTimer < 0) {
            fadeTimer++;
        }
        switch (state) {
            case 40:
                GameCanvas.applySoundCommand((byte) 1);
                // Counts the seven-frame fade to black down to 0; load steps begin on the next
                // update.
                if (GameCanvas.fadeCounter > 0) {
                    GameCanvas.fadeCounter--;
                    break;
                }
                if (GameCanvas.fadeCounter == 0) {
                    shakeTimer = 0;
                    shakeOffset = 0;
                    // These resets run at every load step, so each step starts with fadeMode 1 and
                    // no fade in progress.
                    fadeMode = 1;
                    fadeColor = 0;
                    fadeTimer = 0;
                    // 分步加载关卡
                    if (loadStep == 0) {
                        pendingBranch = 0;
                        enemyAlert = false;
                        flashScreen = false;
                        if (bigMapImage > -1) {
                            ImageCache.releaseImage(bigMapImage);
                            ImageCache.releaseImage(bigMapCursorImage);
                            ImageCache.releaseImage(bigMapMarkImage);
                            bigMapImage = -1;
                            bigMapCursorImage = -1;
                            bigMapMarkImage = -1;
                            ImageCache.flushUnloadQueue();
                        }
                        ScriptScheduler.resetSlots();
                        // Scene ids are passed as decimal text, so scene 11 loads level "11".
                        worldMap.loadLevel(String.valueOf(sceneId));
                        // Track -1 makes playMusic rebuild the player unless its current track is
                        // already -1.
                        playMusic(-1);
                        if (sceneId == 11) {
                            showCloud = true;
                        } else {
                            showCloud = false;
                        }
                        if (showCloud) {
                            if (cloudImage == -1) {
                                cloudImage = ImageCache.addImage("yun");
                                GameCanvas.loader.ensureLoaded(cloudImage);
                            }
                        } else if (cloudImage != -1) {
                            ImageCache.releaseImage(cloudImage);
                            ImageCache.flushUnloadQueue();
                            cloudImage = -1;
                        }
                        // Layer 0 is cached only when no cloud backdrop is drawn behind it.
                        worldMap.setLayerCached(0, !showCloud);
                        loadStep = 1;
                        break;
                    }
                    // One layer per frame: step s prepares layer s - 1, so with lastLayerId 2
                    // steps 1, 2 and 3 cover layers 0 to 2 and step 4 allocates the actor list.
                    if (loadStep <= worldMap.lastLayerId + 1) {
                        worldMap.updateAt(loadStep - 1);
                        loadStep++;
                        break;
                    }
                    if (loadStep == worldMap.lastLayerId + 2) {
                        // Ten slots beyond actorCount are reserved for the extra actors that
                        // sortVisibleActors also scans.
                        visibleActors = new int[worldMap.actorCount + 10];
                        loadStep++;
                        break;
                    }
                    if (loadStep == worldMap.lastLayerId + 3) {
                        worldMap.camera.reset();
                        loadStep++;
                        break;
                    }
                    if (loadStep == worldMap.lastLayerId + 4) {
                        // When game.introDone is set, ItemStore is reset once and the flag
                        // cleared.
                        if (game.introDone) {
                            ItemStore.reset();
                            game.introDone = false;
                        }
                        updateQuestMarkers();
                        loadStep++;
                        break;
                    }
                    if (loadStep == worldMap.lastLayerId + 5) {
                        // The scene opens in the cutscene state when ScriptScheduler.startScene
                        // returns true, and in walking otherwise.
                        if (ScriptScheduler.startScene()) {
                            returnState = 47;
                        } else {
                            returnState = 41;
                        }
                        // If a fade command left the screen filled with fadeColor, the state
                        // switches at once; otherwise fadeCounter -7 starts a fade-in from black.
                        if (fadeMode == 2) {
                            fadeTimer = 0;
                            nextState = returnState;
                        } else {
                            GameCanvas.fadeCounter = -7;
                        }
                        locationId = sceneId;
                        // spawnX -1 keeps the level's start point; otherwise the player is placed
                        // there and the camera follows it.
                        if (spawnX != -1) {
                            worldMap.actors[worldMap.playerIndex].x = spawnX;
                            worldMap.actors[worldMap.playerIndex].y = spawnY;
                            worldMap.camera.follow(worldMap.playerIndex);
                            spawnX = -1;
                            spawnX = -1;
                        }
                        // Sorting and a collision pass run before the first frame so the draw
                        // order and contact scripts are ready.
                        sortVisibleActors();
                        checkCollisions();
                        playSceneMusic(locationId);
                    }
                    break;
                }
                // After loading, fadeCounter climbs from -7; the increment that reaches -1, six
                // frames later, requests returnState, and the walking or cutscene update then
                // takes it to 0.
                if (GameCanvas.fadeCounter < 0 && ++GameCanvas.fadeCounter == -1) {
                    nextState = returnState;
                }
                break;
            case 41:
                updateWalking();
                break;
            case 42:
                GameCanvas.applySoundCommand((byte) 1);
                battle.tick();
                battle.update();
                break;
            case 43:
                // The ending image stays for 20 updates, then state 45 hands control back to the
                // canvas.
                if (GameCanvas.fadeCounter < 20) {
                    GameCanvas.fadeCounter++;
                    break;
                }
                nextState = 45;
                break;
            case 45:
                // Ends the session: gameStarted is cleared and canvas state -5 is requested.
                GameCanvas.gameStarted = false;
                GameCanvas.pendingState = -5;
                break;
            case 46:
                updateDialog();
                break;
            case 47:
                updateCutscene();
                break;
            case 48:
                GameCanvas.applySoundCommand((byte) 1);
                updateNpcs();
                animateActors();
                break;
            case 49:
                GameCanvas.applySoundCommand((byte) 1);
                break;
            case 50:
                GameCanvas.applySoundCommand((byte) 1);
                // Menu panel fades: a positive fadeCounter counts down, a negative one counts up
                // and at -1 returns to previousState.
                if (GameCanvas.fadeCounter > 0) {
                    GameCanvas.fadeCounter--;
                    break;
                }
                if (GameCanvas.fadeCounter < 0 && ++GameCanvas.fadeCounter == -1) {
                    nextState = previousState;
                }
                break;
            case 51:
                GameCanvas.applySoundCommand((byte) 1);
                animateActors();
                break;
            default:
                break;
        }
        // Canvas-level states are below 40; they are passed on and this screen keeps its current
        // state.
        if (nextState < 40) {
            GameCanvas.pendingState = nextState;
            nextState = state;
        }
    }

    /**
     * Draws the current state to the 240x320 screen. A set flashScreen ends the frame with a full
     * white fill and is cleared, so it shows for one frame.
     */
    public final void render(Graphics graphics) {
        switch (this.state) {
            case 40:
                // Fade to black while fadeCounter counts down before loading.
                if (GameCanvas.fadeCounter > 0) {
                    Drawing.drawFade(graphics, 0, 0, 240, 320, 0, GameCanvas.fadeCounter);
                    break;
                }
                if (GameCanvas.fadeCounter == 0) {
                    // 加载进度画面
                    int step = loadStep;
                    // Bar width is loadStep * 240 / (lastLayerId + 5); with lastLayerId 3 at step
                    // 4 that is 4 * 240 / 8 = 120 pixels, reaching full width at the last step.
                    int total = worldMap.lastLayerId + 5;
                    Image loading = ImageCache.images[GameCanvas.loadingImage];
                    Image bar = ImageCache.images[GameCanvas.loadingBarImage];
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16711687);
                    graphics.fillRect(0, 0, step * 240 / total, 320);
                    graphics.setColor(3351057);
                    int left = 240 - loading.getWidth() >> 1;
                    int top = 320 - loading.getHeight() >> 1;
                    graphics.drawImage(loading, left, top, 0);
                    // These four fills paint over the bar everywhere outside the centered loading
                    // image's rectangle, so the bar remains only within that rectangle, under the
                    // image.
                    graphics.fillRect(0, 0, 240, top);
                    graphics.fillRect(0, 320 - top + 2, 240, top - 2);
                    graphics.fillRect(0, 0, left, 320 - top - 1);
                    graphics.fillRect(240 - left - 1, 0, left + 2, 320 - top - 1);
                    // One more copy than fit whole, so the strip spans the full width: a 50-pixel
                    // image gives 240 / 50 + 1 = 5 copies covering 250 pixels, along both the top
                    // and bottom edges.
                    int tiles = 240 / bar.getWidth() + 1;
                    for (int i = 0; i < tiles; i++) {
                        graphics.drawImage(bar, i * bar.getWidth(), 0, 0);
                        graphics.drawImage(bar, i * bar.getWidth(), 320 - bar.getHeight(), 0);
                    }
                    break;
                }
                // After loading, the finished scene is shown under the fade-in.
                if (GameCanvas.fadeCounter < 0) {
                    drawScene(graphics);
                    Drawing.drawFade(graphics, 0, 0, 240, 320, 0, GameCanvas.fadeCounter);
                }
                break;
            case 41:
                // Nothing is drawn while a state change is pending.
                if (nextState == 41) {
                    drawScene(graphics);
                    if (nextState == 41) {
                        drawMessages(graphics);
                    }
                    // The clip keeps only the left half of mainMenuImage, drawn flush with the
                    // bottom-left corner.
                    graphics.setClip(0, 320 - ImageCache.images[mainMenuImage].getHeight(),
                            ImageCache.images[mainMenuImage].getWidth() >> 1,
                            ImageCache.images[mainMenuImage].getHeight());
                    graphics.drawImage(ImageCache.images[mainMenuImage], 0,
                            320 - ImageCache.images[mainMenuImage].getHeight(), 0);
                    if (GameCanvas.fadeCounter != 0) {
                        Drawing.drawFade(graphics, 0, 0, 240, 320, 0, GameCanvas.fadeCounter);
                    }
                }
                break;
            case 42:
                battle.paint(graphics);
                break;
            case 43:
                Drawing.drawBackdrop(graphics, "", ImageCache.images[GameCanvas.loadingBarImage]);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(ImageCache.images[endImage],
                        240 - ImageCache.images[endImage].getWidth() >> 1,
                        320 - ImageCache.images[endImage].getHeight() >> 1, 0);
                break;
            case 45:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                break;
            case 46:
                // While the screen is faded to fadeColor the page is drawn centered on that color
                // with no scene behind it, and is marked fully revealed.
                if (fadeTimer == 0 && fadeMode == 2) {
                    pageRevealed = true;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(fadeColor);
                    graphics.fillRect(0, 0, 240, 320);
                    GameCanvas.helpPanel.setDefaultColor(16777215);
                    if (game.textPage < GameCanvas.helpPanel.getPageCount()) {
                        GameCanvas.helpPanel.drawPage(graphics, 240 - (boxW - 8) >> 1, 320 - boxH >> 1, Graphics.TOP | Graphics.HCENTER,
                                game.textPage, true);
                    }
                    break;
                }
                GameCanvas.helpPanel.setDefaultColor(16777215);
                drawScene(graphics);
                drawMessages(graphics);
                if (game.textPage < GameCanvas.helpPanel.getPageCount()) {
                    // Box and page are drawn only while pages remain; updateDialog moves on once
                    // textPage passes the last page.
                    Drawing.drawTiledFrame(graphics, ImageCache.images[uiImage], 0, boxY, boxW, boxH);
                    graphics.setClip(0, 0, 240, 320);
                    pageRevealed = GameCanvas.helpPanel.drawPage(graphics, 4, boxY + 4, Graphics.TOP | Graphics.LEFT, game.textPage, pageRevealed);
                }
                break;
            case 47:
                if (fadeTimer == 0 && fadeMode == 2) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(fadeColor);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                drawScene(graphics);
                graphics.setClip(0, 0, 240, 320);
                drawMessages(graphics);
                if (fadeTimer != 0) {
                    Drawing.drawFade(graphics, 0, 0, 240, 320, fadeColor, fadeTimer);
                }
                if (GameCanvas.fadeCounter != 0) {
                    Drawing.drawFade(graphics, 0, 0, 240, 320, 0, GameCanvas.fadeCounter);
                }
                break;
            case 48:
                if (game.textPage < GameCanvas.helpPanel.getPageCount()) {
                    drawScene(graphics);
                    // Worked case: text 40 high with panelH 160 fits (40 < 144), so the frame top
                    // becomes ((320 - 40) >> 1) - 8 = 132 and its height 56; taller text keeps the
                    // full panel.
                    if (GameCanvas.helpPanel.getPageCount() == 1) {
                        // 单页文字时按文字高度收缩面板
                        int height = GameCanvas.helpPanel.getTextHeight();
                        int top = 320 - panelH >> 1;
                        if (height < panelH - 16) {
                            top = (320 - height >> 1) - 8;
                            height += 16;
                        } else {
                            height = panelH;
                        }
                        Drawing.drawTiledFrame(graphics, ImageCache.images[uiImage], panelX, top, panelW, height);
                    } else {
                        Drawing.drawTiledFrame(graphics, ImageCache.images[uiImage], panelX, panelY, panelW, panelH);
                    }
                    if (GameCanvas.helpPanel.getPageCount() > 1) {
                        graphics.setColor(16777215);
                        graphics.setFont(GameCanvas.smallFont);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    GameCanvas.helpPanel.drawPage(graphics, panelX + 8, panelY + 8, Graphics.TOP | Graphics.HCENTER, game.textPage, true);
                    GameCanvas.drawSoftKeyLabel(graphics, 2, 238, 318, (byte) 1);
                    drawMessages(graphics);
                }
                break;
            case 49: {
                // The frame is four lines wide and one line per menu row tall, plus 10 pixels.
                int listHeight = GameCanvas.lineHeight * GameCanvas.slotMenu.itemTotal;
                int listWidth = GameCanvas.lineHeight << 2;
                drawScene(graphics);
                // While the canvas reports previousState -8 only the scene is drawn and that value
                // is moved to -7; handleDialogMenuKey ignores keys while it is -8.
                if (game.previousState == -8) {
                    game.previousState = -7;
                    break;
                }
                int left;
                // Lists narrower than 188 pixels sit at x 16; wider ones are centered within 220,
                // for example a 200-pixel list at (220 - 200) >> 1 = 10.
                if (208 > 20 + GameCanvas.slotMenu.listWidth) {
                    left = 16;
                } else {
                    left = 220 - GameCanvas.slotMenu.listWidth >> 1;
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setFont(GameCanvas.smallFont);
                Drawing.drawTiledFrame(graphics, ImageCache.images[menu1Image], left, 43, listWidth, listHeight + 10);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(MarketScreen.colorBorder);
                // Highlight bar under the selected row, inset 2 pixels; rows start at y 48, one
                // lineHeight apart.
                graphics.fillRect(left + 2, 48 + GameCanvas.lineHeight * dialogIndex + 2,
                        GameCanvas.slotMenu.listWidth - 4, GameCanvas.lineHeight - 4);
                graphics.setColor(16777215);
                for (int i = 0; i < GameCanvas.slotMenu.itemTotal; i++) {
                    boolean selected;
                    if (i == dialogIndex) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    ListBox.drawText(graphics, GameCanvas.slotMenu.rows[i].values[0],
                            left + GameCanvas.margin, 48 + GameCanvas.lineHeight * i + GameCanvas.textBaseline,
                            dialogColumnWidths[0], GameCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER, selected);
                }
                GameCanvas.drawSoftKeyLabel(graphics, 2, 238, 318, (byte) 2);
                drawMessages(graphics);
                break;
            }
            case 50:
                if (GameCanvas.fadeCounter == 0) {
                    menuPanel.paint(graphics);
                    break;
                }
                if (GameCanvas.fadeCounter != 0) {
                    Drawing.drawFade(graphics, 0, 0, 240, 320, 0, GameCanvas.fadeCounter);
                }
                break;
            case 51:
                if (game.textPage < GameCanvas.helpPanel.getPageCount()) {
                    if (promptType != 6) {
                        drawScene(graphics);
                    } else {
                        Drawing.drawBackdrop(graphics, "", ImageCache.images[GameCanvas.loadingBarImage]);
                    }
                    Drawing.drawTiledFrame(graphics, ImageCache.images[uiImage], panelX, panelY, panelW, panelH);
                    graphics.setClip(0, 0, 240, 320);
                    // Page arrows appear only for multi-page text: the left one when an earlier
                    // page exists, the right one when a later page exists.
                    if (GameCanvas.helpPanel.getPageCount() > 1) {
                        if (game.textPage > 0) {
                            Drawing.drawArrow(graphics, panelX + 5, panelY + (panelH >> 2), 6, 8, 3, 16776960, 16777215);
                        }
                        if (game.textPage + 1 < GameCanvas.helpPanel.getPageCount()) {
                            Drawing.drawArrow(graphics, panelX + panelW - 12, panelY + (panelH >> 2), 6, 8, 1, 16776960,
                                    16777215);
                        }
                    }
                    graphics.setColor(MarketScreen.colorBorder);
                    // Cursor bar over one of the two option rows; the first row sits two lines
                    // plus 16 pixels above the panel bottom, the second one line lower.
                    graphics.fillRect(panelX + 15,
                            panelY + panelH - (GameCanvas.lineHeight << 1) - 16 + cursorRow * GameCanvas.lineHeight,
                            panelW - 30, GameCanvas.lineHeight - 4);
                    graphics.setColor(16777215);
                    graphics.setFont(GameCanvas.smallFont);
                    // Label ids start at 1, hence the - 1 when indexing Strings.optionLabels.
                    graphics.drawString(Strings.optionLabels[optionLabelIds[promptType][0] - 1], panelX + 15,
                            panelY + panelH - (GameCanvas.lineHeight << 1) - 16, 0);
                    graphics.drawString(Strings.optionLabels[optionLabelIds[promptType][1] - 1], panelX + 15,
                            panelY + panelH - GameCanvas.lineHeight - 16, 0);
                    GameCanvas.helpPanel.drawText(graphics, panelX + 15, panelY + 8, game.textPage);
                    GameCanvas.drawSoftKeyLabel(graphics, 2, 238, 318, (byte) 1);
                }
                break;
            case 52: {
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(MarketScreen.colorBackground);
                graphics.fillRect(1, 1, 238, 318);
                graphics.setColor(0);
                graphics.fillRect(2, 2, 236, 316);
                // Map image centered horizontally and 5 pixels above vertical center; node marks
                // are centered on GameData.mapPoints offsets from its corner.
                int mapX = 240 - ImageCache.images[bigMapImage].getWidth() >> 1;
                int mapY = (320 - ImageCache.images[bigMapImage].getHeight() >> 1) - 5;
                graphics.setClip(2, 2, 236, 316);
                graphics.drawImage(ImageCache.images[bigMapImage], mapX, mapY, 0);
                for (int i = 0; i < GameData.mapPoints.length; i++) {
                    if (unlockedNodes[i]) {
                        graphics.drawImage(ImageCache.images[bigMapMarkImage],
                                mapX + GameData.mapPoints[i][0] - (ImageCache.images[bigMapMarkImage].getWidth() >> 1),
                                mapY + GameData.mapPoints[i][1] - (ImageCache.images[bigMapMarkImage].getHeight() >> 1) + 1,
                                0);
                    }
                }
                // The cursor blinks: drawn on frames where frameTick % 10 is 0 to 4, hidden for 5
                // to 9.
                if (GameCanvas.frameTick % 10 < 5) {
                    graphics.drawImage(ImageCache.images[bigMapCursorImage],
                            mapX + GameData.mapPoints[selectedIndex][0]
                                    - (ImageCache.images[bigMapCursorImage].getWidth() >> 1),
                            mapY + GameData.mapPoints[selectedIndex][1]
                                    - (ImageCache.images[bigMapCursorImage].getHeight() >> 1) + 1,
                            0);
                }
                Drawing.drawTiledFrame(graphics, ImageCache.images[menu1Image], MarketScreen.offsetX, 10,
                        menuPanel.width, 64);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16777215);
                // Name of the highlighted node, centered at x 120.
                graphics.drawString(Strings.placeNames[selectedIndex], 120, 35, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(MarketScreen.colorDark);
                graphics.fillRect(3, 292, 234, 28);
                Drawing.drawStripes(graphics, MarketScreen.colorBorder, 6, 294, 228, 7);
                MarketScreen.paintIconBar(graphics, menu2Image, 12,
                        228 - ImageCache.images[menu2Image].getWidth() / 3, 296, 1);
                MarketScreen.paintIconBar(graphics, menu2Image, 12,
                        228 - ImageCache.images[menu2Image].getWidth() / 3, 296, 2);
                break;
            }
            default:
                break;
        }
        if (flashScreen) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            flashScreen = false;
        }
    }

    /**
     * Routes a key press to the current state. Codes 2, 4, 6 and 8 are directions, 5 and 10
     * confirm, 10 also opens the menu while walking, and 11 grants the experience bonus in the
     * talk menu. Requests below 40 are handed to the canvas as in update.
     */
    public final void onKeyPress(int key) {
        switch (state) {
            case 41:
                // Walking input is ignored while a state change is pending.
                if (nextState == state) {
                    switch (key) {
                        case 2:
                            // Pushes up onto the direction stack: older entries shift one slot
                            // deeper and the oldest falls off, so [1, -1, -1, -1] becomes [0, 1,
                            // -1, -1].
                            for (int i = 3; i > 0; i--) {
                                keyHistory[i] = keyHistory[i - 1];
                            }
                            keyHistory[0] = 0;
                            break;
                        case 4:
                            for (int i = 3; i > 0; i--) {
                                keyHistory[i] = keyHistory[i - 1];
                            }
                            keyHistory[0] = 3;
                            break;
                        case 5:
                            // Held for this frame only; updateWalking clears it after the
                            // collision pass has read it.
                            actionPending = true;
                            break;
                        case 6:
                            for (int i = 3; i > 0; i--) {
                                keyHistory[i] = keyHistory[i - 1];
                            }
                            keyHistory[0] = 1;
                            break;
                        case 8:
                            for (int i = 3; i > 0; i--) {
                                keyHistory[i] = keyHistory[i - 1];
                            }
                            keyHistory[0] = 2;
                            break;
                        case 10:
                            // Key 10 opens the menu panel at page 1 with no quest selected.
                            menuPanel.page = 1;
                            nextState = 50;
                            menuPanel.selectedQuest = -1;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 42:
                battle.keyPressed(key);
                break;
            case 46:
                switch (key) {
                    case 5:
                        // Confirm first completes the page reveal, then turns the page;
                        // updateDialog loads the next conversation line once textPage passes the
                        // last page.
                        if (!pageRevealed) {
                            pageRevealed = true;
                            break;
                        }
                        pageRevealed = false;
                        game.textPage++;
                        break;
                    case 10:
                        // Key 10 also completes a reveal first, but its second press ends the
                        // whole conversation through finishDialog.
                        if (!pageRevealed) {
                            pageRevealed = true;
                            break;
                        }
                        finishDialog();
                        break;
                    default:
                        break;
                }
                break;
            case 48:
                switch (key) {
                    case 5:
                    case 10:
                        // Remaining pages are shown first; after the last one each press announces
                        // one member flagged in ItemStore.leveledUp, clearing the flag, and when
                        // none are left the state returns to where the message came from.
                        if (game.textPage + 1 < GameCanvas.helpPanel.getPageCount()) {
                            game.textPage++;
                            break;
                        }
                        // 依次显示升级的队员
                        while (levelUpMember < ItemStore.party.length
                                && (ItemStore.party[levelUpMember] == -1 || !ItemStore.leveledUp[levelUpMember])) {
                            levelUpMember++;
                        }
                        if (levelUpMember < 4) {
                            if (ItemStore.leveledUp[levelUpMember]) {
                                ItemStore.leveledUp[levelUpMember] = false;
                            }
                            // With quest 41 at status 1, party slot 3 is announced under character
                            // name 4, the same rule completeQuest uses.
                            if (levelUpMember == 3 && ItemTable.quests[41].status == 1) {
                                message = Strings.characterNames[4] + Strings.systemTexts[13] + "%n%"
                                        + ItemStore.levels[levelUpMember];
                            } else {
                                message = Strings.characterNames[levelUpMember] + Strings.systemTexts[13] + "%n%"
                                        + ItemStore.levels[levelUpMember];
                            }
                            GameCanvas.helpPanel.setText(message);
                            levelUpMember++;
                            break;
                        }
                        // Return target: the cutscene if the message came from one, the menu panel
                        // if it came from its screen 11, walking otherwise.
                        if (previousState == 47) {
                            nextState = 47;
                            break;
                        }
                        if (previousState == 50 && MarketScreen.screen == 11) {
                            nextState = 50;
                            break;
                        }
                        nextState = 41;
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                handleDialogMenuKey(key);
                break;
            case 50:
                menuPanel.keyPressed(key);
                break;
            case 51:
                switch (key) {
                    case 2:
                        // Up and down move between the two options; left and right page the text.
                        if (cursorRow > 0) {
                            cursorRow--;
                        }
                        break;
                    case 4:
                        if (game.textPage > 0) {
                            game.textPage--;
                        }
                        break;
                    case 5:
                    case 10:
                        // promptResult keeps the chosen label id. 5 changes nothing; 6 starts the
                        // ending; 4 cancels back to the menu panel, to the previous state for
                        // prompt type 3, or to walking; 3 opens the speaker's conversation only
                        // for prompt type 1, saving the running script slot and leaving
                        // promptResult at 3 so finishDialog performs the paid heal.
                        if ((promptResult = optionLabelIds[promptType][cursorRow]) != 5) {
                            if (promptResult == 6) {
                                nextState = 43;
                            } else if (promptResult == 4) {
                                if (previousState == 50) {
                                    promptResult = -1;
                                    nextState = previousState;
                                } else if (promptType == 3) {
                                    promptResult = -1;
                                    nextState = previousState;
                                } else {
                                    promptResult = -1;
                                    nextState = 41;
                                }
                            } else if (promptResult == 3 && promptType != 0 && promptType != 2 && promptType != 5
                                    && promptType != 3 && promptType != 4) {
                                conversationId = BattleFormulas.resolveTarget(locationId, talkTargetId);
                                resumeSlot = ScriptScheduler.current();
                                nextState = 46;
                            }
                        }
                        break;
                    case 6:
                        if (game.textPage + 1 < GameCanvas.helpPanel.getPageCount()) {
                            game.textPage++;
                        }
                        break;
                    case 8:
                        if (cursorRow < 1) {
                            cursorRow++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 52:
                switch (key) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                        // Every direction key steps forward to the next unlocked node; there is no
                        // backward step.
                        selectedIndex = nextUnlockedNode(selectedIndex);
                        break;
                    case 5:
                    case 10:
                        // Travel enters at entrance 10 except the route from location 23 to scene
                        // 10, which uses entrance 1. Node and current location pick the scene;
                        // pairs not listed leave sceneId as it was, so the current level loads
                        // again.
                        entranceId = 10;
                        if (selectedIndex == 0) {
                            sceneId = 2;
                        } else if (selectedIndex == 1) {
                            if (locationId == 2) {
                                sceneId = 7;
                            } else if (locationId == 12) {
                                sceneId = 10;
                            } else if (locationId == 23) {
                                sceneId = 10;
                                entranceId = 1;
                            }
                        } else if (selectedIndex == 2) {
                            sceneId = 12;
                        } else if (selectedIndex == 3) {
                            sceneId = 16;
                        } else if (selectedIndex == 4) {
                            if (locationId == 16) {
                                sceneId = 17;
                            } else if (locationId == 19) {
                                sceneId = 17;
                            }
                        } else if (selectedIndex == 5) {
                            if (locationId != 17 && locationId != 16) {
                                if (locationId == 23) {
                                    sceneId = 22;
                                }
                            } else {
                                sceneId = 19;
                            }
                        } else if (selectedIndex == 6) {
                            if (locationId != 22 && locationId != 12) {
                                if (locationId == 10) {
                                    sceneId = 24;
                                }
                            } else {
                                sceneId = 23;
                            }
                        }
                        nextState = 40;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (nextState < 40) {
            GameCanvas.pendingState = nextState;
            nextState = state;
        }
    }

    /**
     * Removes a released direction from the key stack while walking; releases in other states are
     * not tracked.
     */
    public final void onKeyRelease(int key) {
        switch (state) {
            case 41: {
                int direction = -1;
                switch (key) {
                    case 2:
                        direction = 0;
                        break;
                    case 4:
                        direction = 3;
                        break;
                    case 6:
                        direction = 1;
                        break;
                    case 8:
                        direction = 2;
                        break;
                    default:
                        break;
                }
                if (direction != -1) {
                    int i;
                    // Finds the first entry equal to the released direction and shifts later
                    // entries up over it: [2, 0, -1, -1] releasing up gives [2, -1, -1, -1]. With
                    // no match i ends at 4, nothing shifts and only slot 3 is cleared.
                    for (i = 0; i < 4 && keyHistory[i] != direction; i++) {
                    }
                    for (; i < 3; i++) {
                        keyHistory[i] = keyHistory[i + 1];
                    }
                    keyHistory[3] = -1;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Plays track 1 for scene ids 1, 2, 17, 18, 23, 24, 101 to 109 and 111 to 118, and track 2 for
     * any other id, 110 included. soundStatus becomes 2 only when play reports success.
     */
    public static void playSceneMusic(byte id) {
        if (id != 1 && id != 2 && (id < 101 || id > 103) && (id < 111 || id > 112) && id != 23 && id != 24
                && (id < 107 || id > 109) && (id < 117 || id > 118) && id != 17 && id != 18 && (id < 104 || id > 106)
                && (id < 113 || id > 116)) {
            if (GameCanvas.soundPlayer.play(0, 2)) {
                GameCanvas.soundStatus = 2;
            }
        } else if (GameCanvas.soundPlayer.play(0, 1)) {
            GameCanvas.soundStatus = 2;
        }
    }

    /**
     * One frame of free walking. A running fade blocks everything else; otherwise shake, effects,
     * the quest timer, scripts, actor order and animation advance, the player steps along
     * keyHistory[0] with corner sliding, then contacts resolve and the camera follows.
     */
    private void updateWalking() {
        GameCanvas.applySoundCommand((byte) 1);
        if (GameCanvas.fadeCounter > 0) {
            // A positive fadeCounter counts down and requests returnState when it reaches 1; a
            // negative one counts up to 0. The world does not advance during either.
            if (--GameCanvas.fadeCounter == 1) {
                nextState = returnState;
            }
            return;
        }
        if (GameCanvas.fadeCounter < 0) {
            GameCanvas.fadeCounter++;
            return;
        }
        if (shakeTimer > 0) {
            if (--shakeTimer > 0) {
                shakeOffset = 2 - ((GameCanvas.frameTick & 1) << 2);
            } else {
                shakeOffset = 0;
            }
        }
        // All ten effect slots are checked each frame; state 0 marks a free slot.
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state != 0) {
                worldMap.effects[i].update();
            }
        }
        if (timer > 0) {
            timer--;
            if (timer == 0 && timerTarget >= 0) {
                // The timed quest fails when its countdown ends.
                abandonQuest(timerTarget);
            }
        }
        ScriptScheduler.update();
        sortVisibleActors();
        animateActors();
        int player = worldMap.playerIndex;
        // No direction held: a walking player drops to action 2.
        if (keyHistory[0] == -1) {
            if (worldMap.actors[player].action == 3) {
                setActorAction(player, (byte) 2);
            }
        } else {
            // Speed, facing and the animation position are sampled before the move so a sideways
            // slide can put the walk cycle back.
            byte speed = worldMap.actors[player].speed;
            boolean standing = worldMap.actors[player].action == 2;
            byte facing = worldMap.actors[player].direction;
            short frame = worldMap.actors[player].frameIndex;
            short tick = worldMap.actors[player].frameTick;
            // 被墙角挡住时沿空出的一侧滑过去
            if (keyHistory[0] == 0) {
                if (standing) {
                    if (worldMap.actors[player].direction != 0) {
                        worldMap.actors[player].direction = 0;
                    }
                    setActorAction(player, (byte) 3);
                }
                if (worldMap.actors[player].action == 3) {
                    moveActor(player, worldMap.actors[player].x, worldMap.actors[player].y - speed, speed);
                    if (worldMap.actors[player].y == worldMap.actors[player].prevY) {
                        int row = worldMap.actors[player].rect[1] - worldMap.tileHeight;
                        boolean leftOpen = worldMap.tileAt(worldMap.actors[player].rect[0] - 1, row) != 1;
                        boolean rightOpen = worldMap.tileAt(
                                worldMap.actors[player].rect[0] + worldMap.actors[player].rect[2], row) != 1;
                        if (leftOpen != rightOpen) {
                            if (leftOpen) {
                                moveActor(player, worldMap.actors[player].x - worldMap.tileWidth
                                        + (worldMap.actors[player].rect[0] + worldMap.actors[player].rect[2]
                                                & worldMap.tileWidth - 1),
                                        worldMap.actors[player].y, speed);
                                // The walk cycle is restored only when the player already faced
                                // the slide direction before this frame, so the sideways step does
                                // not restart it.
                                if (facing == 3) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            } else {
                                moveActor(player, worldMap.actors[player].x + worldMap.tileWidth
                                        - (worldMap.actors[player].rect[0] & worldMap.tileWidth - 1),
                                        worldMap.actors[player].y, speed);
                                if (facing == 1) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            }
                        }
                    }
                }
            } else if (keyHistory[0] == 2) {
                if (standing) {
                    if (worldMap.actors[player].direction != 2) {
                        worldMap.actors[player].direction = 2;
                    }
                    setActorAction(player, (byte) 3);
                }
                if (worldMap.actors[player].action == 3) {
                    moveActor(player, worldMap.actors[player].x, worldMap.actors[player].y + speed, speed);
                    if (worldMap.actors[player].y == worldMap.actors[player].prevY) {
                        int row = worldMap.actors[player].rect[1] + worldMap.actors[player].rect[3]
                                + worldMap.tileHeight - 1;
                        boolean leftOpen = worldMap.tileAt(worldMap.actors[player].rect[0] - 1, row) != 1;
                        boolean rightOpen = worldMap.tileAt(
                                worldMap.actors[player].rect[0] + worldMap.actors[player].rect[2], row) != 1;
                        if (leftOpen != rightOpen) {
                            if (leftOpen) {
                                moveActor(player, worldMap.actors[player].x - worldMap.tileWidth
                                        + (worldMap.actors[player].rect[0] + worldMap.actors[player].rect[2]
                                                & worldMap.tileWidth - 1),
                                        worldMap.actors[player].y, speed);
                                if (facing == 3) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            } else {
                                moveActor(player, worldMap.actors[player].x + worldMap.tileWidth
                                        - (worldMap.actors[player].rect[0] & worldMap.tileWidth - 1),
                                        worldMap.actors[player].y, speed);
                                if (facing == 1) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            }
                        }
                    }
                }
            } else if (keyHistory[0] == 1) {
                if (standing) {
                    if (worldMap.actors[player].direction != 1) {
                        worldMap.actors[player].direction = 1;
                    }
                    setActorAction(player, (byte) 3);
                }
                if (worldMap.actors[player].action == 3) {
                    moveActor(player, worldMap.actors[player].x + speed, worldMap.actors[player].y, speed);
                    if (worldMap.actors[player].x == worldMap.actors[player].prevX) {
                        int column = worldMap.actors[player].rect[0] + worldMap.actors[player].rect[2]
                                + worldMap.tileWidth - 1;
                        boolean upOpen = worldMap.tileAt(column, worldMap.actors[player].rect[1] - 1) != 1;
                        boolean downOpen = worldMap.tileAt(column,
                                worldMap.actors[player].rect[1] + worldMap.actors[player].rect[3]) != 1;
                        if (upOpen != downOpen) {
                            if (upOpen) {
                                moveActor(player, worldMap.actors[player].x,
                                        worldMap.actors[player].y - worldMap.tileHeight
                                                + (worldMap.actors[player].rect[1] + worldMap.actors[player].rect[3]
                                                        & worldMap.tileHeight - 1),
                                        speed);
                                if (facing == 0) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            } else {
                                moveActor(player, worldMap.actors[player].x,
                                        worldMap.actors[player].y + worldMap.tileHeight
                                                - (worldMap.actors[player].rect[1] & worldMap.tileHeight - 1),
                                        speed);
                                if (facing == 2) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            }
                        }
                    }
                }
            } else if (keyHistory[0] == 3) {
                if (standing) {
                    if (worldMap.actors[player].direction != 3) {
                        worldMap.actors[player].direction = 3;
                    }
                    setActorAction(player, (byte) 3);
                }
                if (worldMap.actors[player].action == 3) {
                    moveActor(player, worldMap.actors[player].x - speed, worldMap.actors[player].y, speed);
                    if (worldMap.actors[player].x == worldMap.actors[player].prevX) {
                        int column = worldMap.actors[player].rect[0] - worldMap.tileWidth;
                        boolean upOpen = worldMap.tileAt(column, worldMap.actors[player].rect[1] - 1) != 1;
                        boolean downOpen = worldMap.tileAt(column,
                                worldMap.actors[player].rect[1] + worldMap.actors[player].rect[3]) != 1;
                        if (upOpen != downOpen) {
                            if (upOpen) {
                                moveActor(player, worldMap.actors[player].x,
                                        worldMap.actors[player].y - worldMap.tileHeight
                                                + (worldMap.actors[player].rect[1] + worldMap.actors[player].rect[3]
                                                        & worldMap.tileHeight - 1),
                                        speed);
                                if (facing == 0) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            } else {
                                moveActor(player, worldMap.actors[player].x,
                                        worldMap.actors[player].y + worldMap.tileHeight
                                                - (worldMap.actors[player].rect[1] & worldMap.tileHeight - 1),
                                        speed);
                                if (facing == 2) {
                                    worldMap.actors[player].frameIndex = frame;
                                    worldMap.actors[player].frameTick = tick;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Contacts are resolved after the move so they see this frame's positions; actionPending
        // is cleared last so a confirm press is seen by this pass only.
        checkCollisions();
        worldMap.camera.update();
        actionPending = false;
    }

    /**
     * One frame with a dialog on screen: shake and effects continue, NPCs move and animate behind
     * the box, and once textPage passes the last page the next conversation line is loaded or the
     * dialog ends.
     */
    private void updateDialog() {
        GameCanvas.applySoundCommand((byte) 1);
        if (shakeTimer > 0) {
            if (--shakeTimer > 0) {
                shakeOffset = 2 - ((GameCanvas.frameTick & 1) << 2);
            } else {
                shakeOffset = 0;
            }
        }
        if (game.textPage >= GameCanvas.helpPanel.getPageCount()) {
            if (conversationLine < BattleFormulas.conversations[conversationId].length - 1) {
                conversationLine++;
                game.textPage = 0;
                GameCanvas.helpPanel.setText(Strings.dialogLines[BattleFormulas.conversations[conversationId][conversationLine][1]]);
            } else {
                finishDialog();
            }
        }
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state != 0) {
                worldMap.effects[i].update();
            }
        }
        updateNpcs();
        animateActors();
    }

    /**
     * Chooses what follows a dialog. Only dialogs entered from walking, a cutscene or a prompt
     * resume a script, act on promptResult or open quests; a dialog from the talk menu returns to
     * it, and after any other state nextState is left unchanged.
     */
    private void finishDialog() {
        if (previousState != 47 && previousState != 41 && previousState != 51) {
            if (previousState == 49) {
                nextState = previousState;
            }
            return;
        }
        // Slots 0 to 31 are resumed; -1 marks a dialog started without a script.
        if (resumeSlot > -1 && resumeSlot < 32) {
            ScriptScheduler.resume(resumeSlot);
        }
        // Result 1 opens the menu panel's quest page as if called from a script.
        if (promptResult == 1) {
            promptResult = -1;
            nextState = 50;
            menuPanel.page = 9;
            menuPanel.fromScript = true;
            return;
        }
        // Result 2 abandons the quest selected in the menu panel and shows the resulting message.
        if (promptResult == 2) {
            promptResult = -1;
            abandonQuest(menuPanel.selectedQuest);
            nextState = 48;
            return;
        }
        if (promptResult == 3) {
            promptResult = -1;
            // 花费500金恢复全队
            if (ItemStore.gold >= 500) {
                ItemStore.gold -= 500;
                for (int i = 0; i < ItemStore.party.length; i++) {
                    if (ItemStore.party[i] != -1) {
                        ItemStore.hp[ItemStore.party[i]] = ItemStore.maxHp[ItemStore.party[i]];
                        ItemStore.mp[ItemStore.party[i]] = ItemStore.maxMp[ItemStore.party[i]];
                    }
                }
            }
            nextState = 41;
            return;
        }
        // Otherwise the speaker is asked again: a count of 1 means no rows beyond the talk entry,
        // so play returns to the previous state; a first candidate from 50 to 70 opens directly on
        // the quest page, its claimed flag set to 1 if it was 0; anything else shows the talk
        // menu.
        dialogIds = BattleFormulas.collectCandidates(locationId, talkTargetId);
        if (dialogIds[0] == 1) {
            nextState = previousState;
            activeActor = -1;
            return;
        }
        if (dialogIds[1] >= 50 && dialogIds[1] <= 70) {
            if (ItemTable.quests[dialogIds[1]].claimed == 0) {
                ItemTable.quests[dialogIds[1]].claimed = 1;
            }
            menuPanel.selectedQuest = (short) dialogIds[1];
            nextState = 50;
            menuPanel.page = 9;
            menuPanel.fromScript = true;
            return;
        }
        nextState = 49;
    }

    /**
     * One cutscene frame: like walking but with no player input. Every visible actor in action 3
     * with a waypoint walks toward it, and a camera pan toward a waypoint advances 8 pixels per
     * axis per frame.
     */
    private void updateCutscene() {
        GameCanvas.applySoundCommand((byte) 1);
        if (GameCanvas.fadeCounter > 0) {
            if (--GameCanvas.fadeCounter == 1) {
                nextState = returnState;
            }
            return;
        }
        if (GameCanvas.fadeCounter < 0) {
            GameCanvas.fadeCounter++;
            return;
        }
        if (shakeTimer > 0) {
            if (--shakeTimer > 0) {
                shakeOffset = 2 - ((GameCanvas.frameTick & 1) << 2);
            } else {
                shakeOffset = 0;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state != 0) {
                worldMap.effects[i].update();
            }
        }
        ScriptScheduler.update();
        sortVisibleActors();
        updateNpcs();
        animateActors();
        // 角色沿路点行走
        for (int i = visibleCount - 1; i >= 0; i--) {
            int index = visibleActors[i];
            if (worldMap.actors[index].action == 3 && worldMap.actors[index].waypointIndex > -1
                    && !moveActor(index, worldMap.waypoints[worldMap.actors[index].waypointIndex].x,
                            worldMap.waypoints[worldMap.actors[index].waypointIndex].y,
                            worldMap.actors[index].speed)) {
                if (checkTrigger(worldMap.waypoints[worldMap.actors[index].waypointIndex].trigger, 1)) {
                    executeCommand(worldMap.waypoints[worldMap.actors[index].waypointIndex],
                            resolveActor(worldMap.waypoints[worldMap.actors[index].waypointIndex], index, -1), -1);
                }
                worldMap.actors[index].waypointIndex = worldMap.waypoints[worldMap.actors[index].waypointIndex].next;
                if (worldMap.actors[index].waypointIndex == -1 && worldMap.actors[index].action == 3) {
                    if (enemyAlert) {
                        setActorAction(index, (byte) 12);
                    } else {
                        setActorAction(index, (byte) 2);
                    }
                }
            }
        }
        // 镜头移向路点
        if (worldMap.camera.panning && worldMap.camera.waypoint != -1) {
            boolean doneX = false;
            boolean doneY = false;
            if (worldMap.camera.rawTargetX < worldMap.waypoints[worldMap.camera.waypoint].x) {
                worldMap.camera.rawTargetX += 8;
                if (worldMap.camera.rawTargetX >= worldMap.waypoints[worldMap.camera.waypoint].x) {
                    worldMap.camera.rawTargetX = worldMap.waypoints[worldMap.camera.waypoint].x;
                    doneX = true;
                }
            } else if (worldMap.camera.rawTargetX > worldMap.waypoints[worldMap.camera.waypoint].x) {
                worldMap.camera.rawTargetX -= 8;
                if (worldMap.camera.rawTargetX <= worldMap.waypoints[worldMap.camera.waypoint].x) {
                    worldMap.camera.rawTargetX = worldMap.waypoints[worldMap.camera.waypoint].x;
                    doneX = true;
                }
            } else {
                doneX = true;
            }
            if (worldMap.camera.rawTargetY < worldMap.waypoints[worldMap.camera.waypoint].y) {
                worldMap.camera.rawTargetY += 8;
                if (worldMap.camera.rawTargetY >= worldMap.waypoints[worldMap.camera.waypoint].y) {
                    worldMap.camera.rawTargetY = worldMap.waypoints[worldMap.camera.waypoint].y;
                    doneY = true;
                }
            } else if (worldMap.camera.rawTargetY > worldMap.waypoints[worldMap.camera.waypoint].y) {
                worldMap.camera.rawTargetY -= 8;
                if (worldMap.camera.rawTargetY <= worldMap.waypoints[worldMap.camera.waypoint].y) {
                    worldMap.camera.rawTargetY = worldMap.waypoints[worldMap.camera.waypoint].y;
                    doneY = true;
                }
            } else {
                doneY = true;
            }
            if (doneX && doneY) {
                worldMap.camera.panning = worldMap.camera.resumePanning;
                executeCommand(worldMap.waypoints[worldMap.camera.waypoint],
                        resolveActor(worldMap.waypoints[worldMap.camera.waypoint], worldMap.camera.waypoint, -1), -1);
                worldMap.camera.waypoint = -1;
                worldMap.camera.prevRawX = -1;
                worldMap.camera.prevRawY = -1;
            }
        }
        worldMap.camera.update();
    }

    /**
     * Talk-menu input. Ignored while the canvas reports previousState -8 or any fade is running.
     * Up and down wrap the cursor; confirm talks, opens a quest or runs a special entry; key 11
     * grants the experience bonus.
     */
    private void handleDialogMenuKey(int key) {
        if (game.previousState == -8) {
            return;
        }
        if (GameCanvas.fadeCounter != 0) {
            return;
        }
        switch (key) {
            case 2:
                // Up wraps by adding count - 1: with 3 rows, row 0 goes to 2.
                dialogIndex = (dialogIndex + (dialogIds[0] - 1)) % dialogIds[0];
                if (dialogMode == 0) {
                    if (dialogIndex > 0) {
                        dialogTarget = dialogIds[dialogIndex];
                        return;
                    }
                    dialogTarget = -1;
                    return;
                }
                if (dialogMode == 1) {
                    dialogTarget = dialogIds[dialogIndex + 1];
                    return;
                }
                break;
            case 5:
            case 10:
                // The talk row opens the speaker's conversation with no script to resume; with no
                // conversation (-1) the press does nothing.
                if (dialogMode == 0 && dialogIndex == 0) {
                    conversationId = BattleFormulas.resolveTarget(locationId, talkTargetId);
                    if (conversationId > -1) {
                        resumeSlot = -1;
                        nextState = 46;
                        return;
                    }
                    break;
                }
                // 115以上为特殊功能项
                if (dialogTarget >= 115) {
                    // 115 grants the experience bonus or, with none, returns to walking; 116 to
                    // 118 open menu panel pages 7, 8 and 10, with 118 also resetting its step and
                    // subState; 119 opens prompt type 1. The chosen state is entered through
                    // returnState.
                    switch (dialogTarget) {
                        case 115: {
                            if (expBonus == 0) {
                                returnState = 41;
                                break;
                            }
                            // With expBonus 3, each member below level 60 gains 300000; while
                            // their exp covers calcRequiredExp of the current level it is paid off
                            // and the level rises, stopping at 60, and the rest carries over.
                            // Stats are recomputed once for each member who rose.
                            int gained = expBonus * 100000;
                            for (int i = 0; i < ItemStore.party.length; i++) {
                                if (ItemStore.party[i] != -1 && ItemStore.levels[i] < 60) {
                                    ItemStore.exp[i] += gained;
                                    int needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                                    if (ItemStore.exp[i] >= needed) {
                                        do {
                                            ItemStore.exp[i] -= needed;
                                            ItemStore.levels[i]++;
                                            needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                                        } while (ItemStore.exp[i] >= needed && ItemStore.levels[i] < 60);
                                        ItemStore.updateStats((byte) i);
                                        ItemStore.leveledUp[i] = true;
                                    }
                                }
                            }
                            message = Strings.systemTexts[20] + "%n%" + gained;
                            levelUpMember = 0;
                            expBonus = 0;
                            returnState = 48;
                            break;
                        }
                        case 116:
                            menuPanel.page = 7;
                            returnState = 50;
                            break;
                        case 117:
                            menuPanel.page = 8;
                            returnState = 50;
                            break;
                        case 118:
                            menuPanel.step = 0;
                            MarketScreen.subState = 0;
                            menuPanel.page = 10;
                            returnState = 50;
                            break;
                        case 119:
                            promptType = 1;
                            cursorRow = 0;
                            promptResult = -1;
                            message = Strings.promptTexts[promptType];
                            returnState = 51;
                            break;
                        default:
                            break;
                    }
                    nextState = returnState;
                    return;
                }
                // A quest at status 1 opens its quest page; one at status 3, or at 2 when
                // canComplete allows it, does too. Other statuses ignore the press.
                if (ItemTable.quests[dialogTarget].status == 1) {
                    menuPanel.selectedQuest = (short) dialogTarget;
                    nextState = 50;
                    menuPanel.page = 9;
                    menuPanel.fromScript = true;
                    return;
                }
                if (ItemTable.quests[dialogTarget].status == 2 && ItemTable.canComplete(dialogTarget)
                        || ItemTable.quests[dialogTarget].status == 3) {
                    menuPanel.selectedQuest = (short) dialogTarget;
                    nextState = 50;
                    menuPanel.page = 9;
                    menuPanel.fromScript = true;
                    return;
                }
                break;
            case 8:
                // Down wraps the other way: with 3 rows, row 2 goes to 0.
                dialogIndex = (dialogIndex + 1) % dialogIds[0];
                if (dialogMode == 0) {
                    if (dialogIndex > 0) {
                        dialogTarget = dialogIds[dialogIndex];
                        return;
                    }
                    dialogTarget = -1;
                    return;
                }
                if (dialogMode == 1) {
                    dialogTarget = dialogIds[dialogIndex + 1];
                    return;
                }
                break;
            case 11: {
                // Same grant as entry 115 but reached by key 11; with no bonus it returns to
                // walking instead.
                if (expBonus == 0) {
                    nextState = 41;
                    return;
                }
                int gained = expBonus * 100000;
                for (int i = 0; i < ItemStore.party.length; i++) {
                    if (ItemStore.party[i] != -1 && ItemStore.levels[i] < 60) {
                        ItemStore.exp[i] += gained;
                        int needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                        if (ItemStore.exp[i] >= needed) {
                            do {
                                ItemStore.exp[i] -= needed;
                                ItemStore.levels[i]++;
                                needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                            } while (ItemStore.exp[i] >= needed && ItemStore.levels[i] < 60);
                            ItemStore.updateStats((byte) i);
                            ItemStore.leveledUp[i] = true;
                        }
                    }
                }
                message = Strings.systemTexts[20] + "%n%" + gained;
                levelUpMember = 0;
                expBonus = 0;
                nextState = 48;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the index after current whose unlockedNodes flag is set, wrapping past the end to 0:
     * with only nodes 0 and 3 unlocked, 3 leads to 0. At least one flag must be set for the search
     * to end; current comes back when it is the only one.
     */
    private byte nextUnlockedNode(byte current) {
        byte next;
        if ((next = (byte) (current + 1)) >= unlockedNodes.length) {
            next = 0;
        }
        while (!unlockedNodes[next]) {
            if (++next >= unlockedNodes.length) {
                next = 0;
            }
        }
        return next;
    }

    /**
     * Sets an actor's action and the animation that goes with it. Kind 10 actors store the action
     * only. Action 2 shows animation direction + 6, except sprite 40 (1) and sprites 75, 80 and 81
     * (2); actions 11 to 16 map to animations 36 to 39, 41 and 42; other values keep the current
     * animation.
     */
    private void setActorAction(int index, byte action) {
        if (worldMap.actors[index].kind == 10) {
            worldMap.actors[index].action = action;
            return;
        }
        if (action == 0) {
            worldMap.actors[index].setAnimation(0);
        } else if (action == 1) {
            worldMap.actors[index].setAnimation(1);
        } else if (action == 2) {
            if (worldMap.actors[index].spriteId == 40) {
                worldMap.actors[index].setAnimation(1);
            } else if (worldMap.actors[index].spriteId != 75 && worldMap.actors[index].spriteId != 80
                    && worldMap.actors[index].spriteId != 81) {
                worldMap.actors[index].setAnimation(worldMap.actors[index].direction + 6);
            } else {
                worldMap.actors[index].setAnimation(2);
            }
        } else if (action == 3) {
            setWalkAnimation(index);
        } else if (action == 11) {
            worldMap.actors[index].setAnimation(36);
        } else if (action == 12) {
            worldMap.actors[index].setAnimation(37);
        } else if (action == 13) {
            worldMap.actors[index].setAnimation(38);
        } else if (action == 14) {
            worldMap.actors[index].setAnimation(39);
        } else if (action == 15) {
            worldMap.actors[index].setAnimation(41);
        } else if (action == 16) {
            worldMap.actors[index].setAnimation(42);
        }
        worldMap.actors[index].action = action;
    }

    /**
     * Sprite 40 always uses animation 1 and enemyAlert forces 40. Otherwise 2 + direction is set
     * only when different, so calling this on every step does not restart a running walk cycle.
     */
    private void setWalkAnimation(int index) {
        if (worldMap.actors[index].spriteId == 40) {
            worldMap.actors[index].setAnimation(1);
            return;
        }
        if (enemyAlert) {
            worldMap.actors[index].setAnimation(40);
            return;
        }
        if (worldMap.actors[index].animation != 2 + worldMap.actors[index].direction) {
            worldMap.actors[index].setAnimation(2 + worldMap.actors[index].direction);
        }
    }

    /**
     * First lets NPCs act, then visits each pair of visible actors whose action is not 0 once.
     * Kinds pick the mover for handleContact: the player (kind 0) against kinds 1, 3 or 10 either
     * way round, and for two kind 1 actors the one later in visibleActors; all other pairs are
     * skipped.
     */
    private void checkCollisions() {
        updateNpcs();
        for (int i = visibleCount - 1; i >= 0; i--) {
            int first = visibleActors[i];
            if (worldMap.actors[first].action != 0) {
                for (int j = i - 1; j >= 0; j--) {
                    int second = visibleActors[j];
                    if (worldMap.actors[second].action != 0) {
                        byte firstKind = worldMap.actors[first].kind;
                        byte secondKind = worldMap.actors[second].kind;
                        // 决定由哪一方触发接触
                        int order;
                        if (firstKind == 0) {
                            if (secondKind == 1 || secondKind == 3 || secondKind == 10) {
                                order = 1;
                            } else {
                                order = 0;
                            }
                        } else if (firstKind == 1) {
                            if (secondKind == 1) {
                                order = 1;
                            } else if (secondKind == 0) {
                                order = -1;
                            } else {
                                order = 0;
                            }
                        } else if (firstKind == 10) {
                            if (secondKind == 0) {
                                order = -1;
                            } else {
                                order = 0;
                            }
                        } else if (firstKind == 3 && secondKind == 0) {
                            order = -1;
                        } else {
                            order = 0;
                        }
                        if (order > 0) {
                            handleContact(first, second);
                        }
                        if (order < 0) {
                            handleContact(second, first);
                        }
                    }
                }
                // After its pairs, each actor's script state is stepped: 4, set on contact this
                // frame, drops to 2; 5, set when contact ended, returns to 1, running the command
                // once more when its trigger is 7.
                if (worldMap.actors[first].info.state == 4) {
                    worldMap.actors[first].info.state = 2;
                } else if (worldMap.actors[first].info.state == 5) {
                    if (worldMap.actors[first].info.trigger == 7) {
                        executeCommand(worldMap.actors[first].info,
                                resolveActor(worldMap.actors[first].info, -1, first), first);
                    }
                    worldMap.actors[first].info.state = 1;
                }
            }
        }
    }

    /**
     * Moves non-player actors for this frame. Active kind 3 actors wander when their sprite is 4
     * or more, they have speed, are not frozen and are not the current talk partner; active kind 1
     * actors wander unless frozen. A kind 1 actor in action 0 waits out alertTimer, then returns
     * to action 2 only once its home point is outside the 240x320 view.
     */
    private void updateNpcs() {
        for (int i = visibleCount - 1; i >= 0; i--) {
            int index = visibleActors[i];
            if (worldMap.actors[index].kind != 0) {
                if (worldMap.actors[index].action != 0) {
                    if (activeActor != index && worldMap.actors[index].spriteId >= 4 && worldMap.actors[index].kind == 3
                            && !worldMap.actors[index].frozen && worldMap.actors[index].speed > 0) {
                        wander(index);
                    } else if (worldMap.actors[index].kind == 1 && !worldMap.actors[index].frozen) {
                        wander(index);
                    }
                } else if (worldMap.actors[index].kind == 1 && !worldMap.actors[index].frozen) {
                    if (worldMap.actors[index].alertTimer > 0) {
                        worldMap.actors[index].alertTimer--;
                    } else if (worldMap.actors[index].homeX <= worldMap.camera.x
                            || worldMap.actors[index].homeX >= worldMap.camera.x + 240
                            || worldMap.actors[index].homeY <= worldMap.camera.y
                            || worldMap.actors[index].homeY >= worldMap.camera.y + 320) {
                        setActorAction(index, (byte) 2);
                    }
                }
            }
        }
    }

    /**
     * Handles one mover and other pair. Overlapping collision rects push kind 3 actors apart, feed
     * the other's script and may start a battle; without overlap the player can trigger a script
     * by facing a nearby actor.
     */
    private void handleContact(int mover, int other) {
        int reach = -1;
        int[] moverRect = worldMap.actors[mover].getCollisionRect(51);
        int[] otherRect = worldMap.actors[other].getCollisionRect(51);
        // Overlap test on doubled coordinates: twice the center distance against the sum of sizes.
        // Rects at x 0 and x 8, both 10 wide, give |16 + 0| = 16 < 20, so they overlap on x.
        if (moverRect != null && otherRect != null
                && Math.abs((moverRect[0] - otherRect[0] << 1) + moverRect[2] - otherRect[2]) < moverRect[2] + otherRect[2]
                && Math.abs((moverRect[1] - otherRect[1] << 1) + moverRect[3] - otherRect[3]) < moverRect[3] + otherRect[3]) {
            // Horizontal push for kind 3. gap is the smallest origin distance at which the two
            // rects touch. Rightward cases check pushMask for both low bits, leftward cases bit 1.
            // Head-on, both stop at a point set by their speeds: mover at prevX 0 moving 4, other
            // at 20 moving -4, gap 16 give 0 + 4 * (20 - 16) / 8 = 2 and the other at 18.
            if (worldMap.actors[other].kind == 3) {
                // 推开重叠的角色（横向）
                int moverDx = worldMap.actors[mover].x - worldMap.actors[mover].prevX;
                int otherDx = worldMap.actors[other].x - worldMap.actors[other].prevX;
                if (moverDx > 0) {
                    if (otherDx > 0) {
                        if (worldMap.actors[mover].prevX > worldMap.actors[other].prevX) {
                            if ((worldMap.actors[mover].pushMask & 3) == 3) {
                                int gap = worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                        - worldMap.actors[other].x + worldMap.actors[mover].x - worldMap.actors[mover].rect[0];
                                worldMap.actors[other].x = worldMap.actors[mover].x - gap;
                            }
                        } else if (worldMap.actors[mover].prevX < worldMap.actors[other].prevX
                                && (worldMap.actors[other].pushMask & 3) == 3) {
                            int gap = worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2]
                                    - worldMap.actors[mover].x + worldMap.actors[other].x - worldMap.actors[other].rect[0];
                            worldMap.actors[mover].x = worldMap.actors[other].x - gap;
                        }
                    } else if (otherDx < 0) {
                        int gap = worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2]
                                - worldMap.actors[mover].x + worldMap.actors[other].x - worldMap.actors[other].rect[0];
                        worldMap.actors[mover].x = worldMap.actors[mover].prevX + moverDx
                                * (worldMap.actors[other].prevX - worldMap.actors[mover].prevX - gap) / (moverDx - otherDx);
                        worldMap.actors[other].x = worldMap.actors[mover].x + gap;
                    } else if ((worldMap.actors[other].pushMask & 3) == 3) {
                        int gap = worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2]
                                - worldMap.actors[mover].x + worldMap.actors[other].x - worldMap.actors[other].rect[0];
                        if (worldMap.actors[mover].prevX + gap <= worldMap.actors[other].prevX) {
                            worldMap.actors[mover].x = worldMap.actors[other].x - gap;
                        }
                    }
                } else if (moverDx < 0) {
                    if (otherDx > 0) {
                        int gap = worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                - worldMap.actors[other].x + worldMap.actors[mover].x - worldMap.actors[mover].rect[0];
                        worldMap.actors[mover].x = worldMap.actors[mover].prevX + moverDx
                                * (worldMap.actors[mover].prevX - worldMap.actors[other].prevX - gap) / (otherDx - moverDx);
                        worldMap.actors[other].x = worldMap.actors[mover].x - gap;
                    } else if (otherDx < 0) {
                        if (worldMap.actors[mover].prevX > worldMap.actors[other].prevX) {
                            if ((worldMap.actors[other].pushMask & 1) == 1) {
                                int gap = worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                        - worldMap.actors[other].x + worldMap.actors[mover].x - worldMap.actors[mover].rect[0];
                                worldMap.actors[mover].x = worldMap.actors[other].x + gap;
                            }
                        } else if (worldMap.actors[mover].prevX < worldMap.actors[other].prevX
                                && (worldMap.actors[mover].pushMask & 1) == 1) {
                            int gap = worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2]
                                    - worldMap.actors[mover].x + worldMap.actors[other].x - worldMap.actors[other].rect[0];
                            worldMap.actors[other].x = worldMap.actors[mover].x + gap;
                        }
                    } else if ((worldMap.actors[other].pushMask & 1) == 1) {
                        int gap = worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                - worldMap.actors[other].x + worldMap.actors[mover].x - worldMap.actors[mover].rect[0];
                        if (worldMap.actors[mover].prevX - gap >= worldMap.actors[other].prevX) {
                            worldMap.actors[mover].x = worldMap.actors[other].x + gap;
                        }
                    }
                } else if (otherDx > 0) {
                    if ((worldMap.actors[mover].pushMask & 3) == 3) {
                        int gap = worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                - worldMap.actors[other].x + worldMap.actors[mover].x - worldMap.actors[mover].rect[0];
                        if (worldMap.actors[other].prevX + gap <= worldMap.actors[mover].prevX) {
                            worldMap.actors[other].x = worldMap.actors[mover].x - gap;
                        }
                    }
                } else if (otherDx < 0 && (worldMap.actors[mover].pushMask & 1) == 1) {
                    int gap = worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2]
                            - worldMap.actors[mover].x + worldMap.actors[other].x - worldMap.actors[other].rect[0];
                    if (worldMap.actors[other].prevX - gap >= worldMap.actors[mover].prevX) {
                        worldMap.actors[other].x = worldMap.actors[mover].x + gap;
                    }
                }
                // 推开重叠的角色（纵向）
                int moverDy = worldMap.actors[mover].y - worldMap.actors[mover].prevY;
                int otherDy = worldMap.actors[other].y - worldMap.actors[other].prevY;
                if (moverDy > 0) {
                    if (otherDy > 0) {
                        if (worldMap.actors[mover].prevY > worldMap.actors[other].prevY) {
                            int gap = worldMap.actors[mover].y - worldMap.actors[mover].rect[1]
                                    + (worldMap.actors[other].rect[3] - (worldMap.actors[other].y - worldMap.actors[other].rect[1]));
                            worldMap.actors[other].y = worldMap.actors[mover].y - gap;
                        } else if (worldMap.actors[mover].prevY < worldMap.actors[other].prevY) {
                            int gap = worldMap.actors[other].y - worldMap.actors[other].rect[1]
                                    + (worldMap.actors[mover].rect[3] - (worldMap.actors[mover].y - worldMap.actors[mover].rect[1]));
                            worldMap.actors[mover].y = worldMap.actors[other].y - gap;
                        }
                    } else if (otherDy < 0) {
                        int gap = worldMap.actors[other].y - worldMap.actors[other].rect[1]
                                + (worldMap.actors[mover].rect[3] - (worldMap.actors[mover].y - worldMap.actors[mover].rect[1]));
                        worldMap.actors[mover].y = worldMap.actors[mover].prevY + moverDy
                                * (worldMap.actors[other].prevY - worldMap.actors[mover].prevY - gap) / (moverDy - otherDy);
                        worldMap.actors[other].y = worldMap.actors[mover].y + gap;
                    } else {
                        int gap = worldMap.actors[other].y - worldMap.actors[other].rect[1]
                                + (worldMap.actors[mover].rect[3] - (worldMap.actors[mover].y - worldMap.actors[mover].rect[1]));
                        if (worldMap.actors[mover].prevY + gap <= worldMap.actors[other].prevY) {
                            worldMap.actors[mover].y = worldMap.actors[other].y - gap;
                        }
                    }
                } else if (moverDy < 0) {
                    if (otherDy > 0) {
                        int gap = worldMap.actors[mover].y - worldMap.actors[mover].rect[1]
                                + (worldMap.actors[other].rect[3] - (worldMap.actors[other].y - worldMap.actors[other].rect[1]));
                        worldMap.actors[mover].y = worldMap.actors[mover].prevY + moverDy
                                * (worldMap.actors[mover].prevY - worldMap.actors[other].prevY - gap) / (otherDy - moverDy);
                        worldMap.actors[other].y = worldMap.actors[mover].y - gap;
                    } else if (otherDy < 0) {
                        if (worldMap.actors[mover].prevY > worldMap.actors[other].prevY) {
                            if ((worldMap.actors[other].pushMask & 2) == 2) {
                                int gap = worldMap.actors[mover].y - worldMap.actors[mover].rect[1]
                                        + (worldMap.actors[other].rect[3] - (worldMap.actors[other].y - worldMap.actors[other].rect[1]));
                                worldMap.actors[mover].y = worldMap.actors[other].y + gap;
                            }
                        } else if (worldMap.actors[mover].prevY < worldMap.actors[other].prevY
                                && (worldMap.actors[mover].pushMask & 2) == 2) {
                            int gap = worldMap.actors[other].y - worldMap.actors[other].rect[1]
                                    + (worldMap.actors[mover].rect[3] - (worldMap.actors[mover].y - worldMap.actors[mover].rect[1]));
                            worldMap.actors[other].y = worldMap.actors[mover].y + gap;
                        }
                    } else if ((worldMap.actors[other].pushMask & 2) == 2) {
                        int gap = worldMap.actors[mover].y - worldMap.actors[mover].rect[1]
                                + (worldMap.actors[other].rect[3] - (worldMap.actors[other].y - worldMap.actors[other].rect[1]));
                        if (worldMap.actors[mover].prevY - gap >= worldMap.actors[other].prevY) {
                            worldMap.actors[mover].y = worldMap.actors[other].y + gap;
                        }
                    }
                } else if (otherDy > 0) {
                    int gap = worldMap.actors[mover].y - worldMap.actors[mover].rect[1]
                            + (worldMap.actors[other].rect[3] - (worldMap.actors[other].y - worldMap.actors[other].rect[1]));
                    if (worldMap.actors[other].prevY + gap <= worldMap.actors[mover].prevY) {
                        worldMap.actors[other].y = worldMap.actors[mover].y - gap;
                    }
                } else if (otherDy < 0 && (worldMap.actors[mover].pushMask & 2) == 2) {
                    int gap = worldMap.actors[other].y - worldMap.actors[other].rect[1]
                            + (worldMap.actors[mover].rect[3] - (worldMap.actors[mover].y - worldMap.actors[mover].rect[1]));
                    if (worldMap.actors[other].prevY - gap >= worldMap.actors[mover].prevY) {
                        worldMap.actors[other].y = worldMap.actors[mover].y + gap;
                    }
                }
            }
            // An actor with a command (opcode not -1) in ready state 1 runs its trigger on
            // contact; a state of 2 afterwards, or trigger 7, becomes 4. Contact while in 5 or 2
            // also becomes 4, so the command does not fire again until contact ends.
            if (worldMap.actors[other].info.opcode != -1) {
                if (worldMap.actors[other].info.state == 1) {
                    triggerScript(mover, other);
                    if (worldMap.actors[other].info.state == 2 || worldMap.actors[other].info.trigger == 7) {
                        worldMap.actors[other].info.state = 4;
                    }
                } else if (worldMap.actors[other].info.state == 5 || worldMap.actors[other].info.state == 2) {
                    worldMap.actors[other].info.state = 4;
                }
            }
            // 主角碰到敌人进入战斗
            if (worldMap.actors[mover].kind == 0 && worldMap.actors[other].kind == 1) {
                setActorAction(other, (byte) 0);
                worldMap.actors[other].alertTimer = 100;
                nextState = 42;
            }
            // A walking kind 3 actor stops and turns opposite the mover: (direction + 2) & 3, so a
            // mover facing 1 makes it face 3.
            if (worldMap.actors[other].kind == 3 && worldMap.actors[other].action == 3) {
                setActorAction(other, (byte) 2);
                worldMap.actors[other].direction = (byte) (worldMap.actors[mover].direction + 2 & 3);
                if (worldMap.actors[other].action == 2 || worldMap.actors[other].action == 3) {
                    setActorAction(other, (byte) 2);
                }
            }
        } else {
            // No overlap: the player may trigger a scripted kind 3 or kind 0 actor in state 1 by
            // facing it, overlapping it on the other axis and being within 8 pixels of it.
            if (worldMap.actors[mover].kind == 0) {
                if ((worldMap.actors[other].kind == 3 || worldMap.actors[other].kind == 0)
                        && worldMap.actors[other].info.opcode != -1 && worldMap.actors[other].info.state == 1) {
                    reach = 8;
                }
                if (reach > 0) {
                    // 主角面向对方且距离足够近
                    boolean facing = false;
                    switch (worldMap.actors[mover].direction) {
                        case 0:
                            if (worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2] > worldMap.actors[other].rect[0]
                                    && worldMap.actors[mover].rect[0] < worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                    && worldMap.actors[mover].y > worldMap.actors[other].y
                                    && worldMap.actors[mover].rect[1] < worldMap.actors[other].rect[1] + worldMap.actors[other].rect[3] + 8) {
                                facing = true;
                            }
                            break;
                        case 1:
                            if (worldMap.actors[mover].rect[1] + worldMap.actors[mover].rect[3] > worldMap.actors[other].rect[1]
                                    && worldMap.actors[mover].rect[1] < worldMap.actors[other].rect[1] + worldMap.actors[other].rect[3]
                                    && worldMap.actors[mover].x < worldMap.actors[other].x
                                    && worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2] > worldMap.actors[other].rect[0] - 8) {
                                facing = true;
                            }
                            break;
                        case 2:
                            if (worldMap.actors[mover].rect[0] + worldMap.actors[mover].rect[2] > worldMap.actors[other].rect[0]
                                    && worldMap.actors[mover].rect[0] < worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2]
                                    && worldMap.actors[mover].y < worldMap.actors[other].y
                                    && worldMap.actors[mover].rect[1] + worldMap.actors[mover].rect[3] > worldMap.actors[other].rect[1] - 8) {
                                facing = true;
                            }
                            break;
                        case 3:
                            if (worldMap.actors[mover].rect[1] + worldMap.actors[mover].rect[3] > worldMap.actors[other].rect[1]
                                    && worldMap.actors[mover].rect[1] < worldMap.actors[other].rect[1] + worldMap.actors[other].rect[3]
                                    && worldMap.actors[mover].x > worldMap.actors[other].x
                                    && worldMap.actors[mover].rect[0] < worldMap.actors[other].rect[0] + worldMap.actors[other].rect[2] + 8) {
                                facing = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (facing) {
                        triggerScript(mover, other);
                        // A confirmed interaction stops the player and turns a standing or walking
                        // partner to face the player.
                        if (actionPending) {
                            setActorAction(mover, (byte) 2);
                            worldMap.actors[other].direction = (byte) (worldMap.actors[mover].direction + 2 & 3);
                            if (worldMap.actors[other].action == 2 || worldMap.actors[other].action == 3) {
                                setActorAction(other, (byte) 2);
                            }
                        }
                    }
                }
            }
            // Contact ended: a 2 becomes 5 so checkCollisions can finish the cycle.
            if (worldMap.actors[other].info.state == 2) {
                worldMap.actors[other].info.state = 5;
            }
        }
    }

    /**
     * Runs the owner's command when its trigger passes, with resolveActor choosing which actor the
     * command acts on.
     */
    private void triggerScript(int source, int owner) {
        if (!checkTrigger(worldMap.actors[owner].info.trigger, 1)) {
            return;
        }
        executeCommand(worldMap.actors[owner].info, resolveActor(worldMap.actors[owner].info, source, owner), owner);
    }

    /**
     * Steps an actor toward (targetX, targetY) one axis at a time, each distance limited by
     * worldMap.clampMove against the actor's collision rect, turning it to face the way it moves.
     * Returns true only when it moved and has not arrived. A negative speed treats the target as a
     * raw x and y offset instead.
     */
    private boolean moveActor(int index, int targetX, int targetY, int speed) {
        // Already at the target: nothing moves and false is returned.
        if (speed > -1 && worldMap.actors[index].x == targetX && worldMap.actors[index].y == targetY) {
            return false;
        }
        setWalkAnimation(index);
        bounds = worldMap.actors[index].getCollisionRect(51);
        if (speed > -1) {
            // 朝目标点移动，先决定走横向还是纵向
            if (worldMap.actors[index].x != targetX) {
                if (worldMap.actors[index].y == targetY) {
                    moveX = speed;
                    moveY = 0;
                } else {
                    switch (worldMap.actors[index].direction) {
                        case 0:
                        case 2:
                            if (worldMap.actors[index].y == targetY) {
                                moveX = speed;
                                moveY = 0;
                                break;
                            }
                            moveX = 0;
                            moveY = speed;
                            break;
                        case 1:
                        case 3:
                            if (worldMap.actors[index].x != targetX) {
                                moveX = speed;
                                moveY = 0;
                                break;
                            }
                            moveX = 0;
                            moveY = speed;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                moveX = 0;
                moveY = speed;
            }
            if (moveY != 0) {
                if (worldMap.actors[index].y > targetY) {
                    // The step cannot pass the target: y 100, target 97 and a step of 4 stop at
                    // 97.
                    worldMap.actors[index].y = Math.max(targetY,
                            worldMap.actors[index].y - worldMap.clampMove(bounds, 0, moveY));
                    if (worldMap.actors[index].direction != 0) {
                        worldMap.actors[index].direction = 0;
                        setActorAction(index, worldMap.actors[index].action);
                    }
                } else if (worldMap.actors[index].y < targetY) {
                    worldMap.actors[index].y = Math.min(targetY,
                            worldMap.actors[index].y + worldMap.clampMove(bounds, 2, moveY));
                    if (worldMap.actors[index].direction != 2) {
                        worldMap.actors[index].direction = 2;
                        setActorAction(index, worldMap.actors[index].action);
                    }
                }
            }
            // If y equals prevY while x still differs, a horizontal step is taken as well, so a
            // blocked vertical move turns into a sideways one.
            if (worldMap.actors[index].x != targetX && worldMap.actors[index].y == worldMap.actors[index].prevY) {
                moveX = speed;
                moveY = 0;
            }
            if (moveX != 0) {
                if (worldMap.actors[index].x > targetX) {
                    worldMap.actors[index].x = Math.max(targetX,
                            worldMap.actors[index].x - worldMap.clampMove(bounds, 3, moveX));
                    if (worldMap.actors[index].direction != 3) {
                        worldMap.actors[index].direction = 3;
                        setActorAction(index, worldMap.actors[index].action);
                    }
                } else if (worldMap.actors[index].x < targetX) {
                    worldMap.actors[index].x = Math.min(targetX,
                            worldMap.actors[index].x + worldMap.clampMove(bounds, 1, moveX));
                    if (worldMap.actors[index].direction != 1) {
                        worldMap.actors[index].direction = 1;
                        setActorAction(index, worldMap.actors[index].action);
                    }
                }
            }
        } else {
            // 速度为负时按给定位移移动
            moveX = targetX;
            moveY = targetY;
            if (moveX > 0) {
                worldMap.actors[index].x += worldMap.clampMove(bounds, 1, moveX);
            } else if (moveX < 0) {
                worldMap.actors[index].x -= worldMap.clampMove(bounds, 3, -moveX);
            }
            if (moveY > 0) {
                worldMap.actors[index].y += worldMap.clampMove(bounds, 2, moveY);
            } else if (moveY < 0) {
                worldMap.actors[index].y -= worldMap.clampMove(bounds, 0, -moveY);
            }
        }
        // false on arrival, or when an attempted axis shows no change from prevX or prevY, meaning
        // the step was blocked.
        if (speed > -1 && worldMap.actors[index].x == targetX && worldMap.actors[index].y == targetY) {
            return false;
        }
        if (moveX != 0 && worldMap.actors[index].x == worldMap.actors[index].prevX) {
            return false;
        }
        if (moveY != 0 && worldMap.actors[index].y == worldMap.actors[index].prevY) {
            return false;
        }
        return true;
    }

    /**
     * Random wandering for an NPC. Standing actors start walking with chance 1 in 10 per frame;
     * walking ones turn now and then, turn when blocked, head home once beyond wanderRange on
     * either axis, and stop with chance 1 in 100.
     */
    private void wander(int index) {
        if (worldMap.actors[index].action == 2 && Drawing.randomIndex(10) == 0) {
            setActorAction(index, (byte) 3);
        }
        if (worldMap.actors[index].action == 3) {
            if (worldMap.actors[index].returning) {
                // While returning the actor walks home until frameStalled is set, then resumes
                // wandering.
                if (!worldMap.actors[index].frameStalled) {
                    moveActor(index, worldMap.actors[index].homeX, worldMap.actors[index].homeY,
                            worldMap.actors[index].speed);
                    return;
                }
                worldMap.actors[index].frameStalled = false;
                worldMap.actors[index].returning = false;
            }
            // Every 18 to 21 frames, depending on index & 3, a 1 in 3 chance picks a new direction
            // different from the current one.
            if (GameCanvas.frameTick % (18 + (index & 3)) == 0 && Drawing.randomIndex(3) == 0) {
                int direction;
                while ((direction = Drawing.randomIndex(4)) == worldMap.actors[index].direction) {
                }
                worldMap.actors[index].direction = (byte) direction;
                setActorAction(index, worldMap.actors[index].action);
            }
            boolean moved;
            switch (worldMap.actors[index].direction) {
                case 0:
                    // Each target lies speed + 1 away, so one step never arrives and a false
                    // result from moveActor means the actor was blocked.
                    moved = moveActor(index, worldMap.actors[index].x,
                            worldMap.actors[index].y - worldMap.actors[index].speed - 1, worldMap.actors[index].speed);
                    break;
                case 1:
                    moved = moveActor(index, worldMap.actors[index].x + worldMap.actors[index].speed + 1,
                            worldMap.actors[index].y, worldMap.actors[index].speed);
                    break;
                case 2:
                    moved = moveActor(index, worldMap.actors[index].x,
                            worldMap.actors[index].y + worldMap.actors[index].speed + 1, worldMap.actors[index].speed);
                    break;
                case 3:
                    moved = moveActor(index, worldMap.actors[index].x - worldMap.actors[index].speed - 1,
                            worldMap.actors[index].y, worldMap.actors[index].speed);
                    break;
                default:
                    moved = false;
                    break;
            }
            if (!moved) {
                int direction;
                while ((direction = Drawing.randomIndex(4)) == worldMap.actors[index].direction) {
                }
                worldMap.actors[index].direction = (byte) direction;
                setActorAction(index, worldMap.actors[index].action);
            }
            // 离开活动范围后返回原位
            if (worldMap.actors[index].x - worldMap.actors[index].homeX > worldMap.actors[index].wanderRange
                    || worldMap.actors[index].homeX - worldMap.actors[index].x > worldMap.actors[index].wanderRange
                    || worldMap.actors[index].y - worldMap.actors[index].homeY > worldMap.actors[index].wanderRange
                    || worldMap.actors[index].homeY - worldMap.actors[index].y > worldMap.actors[index].wanderRange) {
                worldMap.actors[index].returning = true;
            }
            if (Drawing.randomIndex(100) == 0) {
                setActorAction(index, (byte) 2);
            }
        }
    }

    /**
     * Decodes a trigger value: negative means none; bits 0 and 1 must equal 1; bit 2 requires the
     * confirm key this frame and also stops the player; bits 3 and up give the quest index that
     * must be at status 4. Example: trigger 13 needs confirm and quest 1 at status 4.
     */
    private boolean checkTrigger(int trigger, int unused) {
        if (trigger < 0) {
            return false;
        }
        if ((trigger & 3) != 1) {
            return false;
        }
        // 需要按确认键触发
        if ((trigger & 4) == 4) {
            if (actionPending) {
                setActorAction(worldMap.playerIndex, (byte) 2);
                if (ItemTable.quests[trigger >>> 3].status == 4) {
                    return true;
                }
                return false;
            }
            return false;
        }
        if (ItemTable.quests[trigger >>> 3].status == 4) {
            return true;
        }
        return false;
    }

    /**
     * Picks the actor a command acts on: in battle always source; target -1 means the owner; a
     * target of 0 or more means the highest-indexed map actor with that id, falling back to source
     * when none matches.
     */
    public final int resolveActor(BaseInfo command, int source, int owner) {
        if (state == 42) {
            return source;
        }
        if (command.target == -1) {
            return owner;
        }
        if (command.target >= 0) {
            for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                if (worldMap.actors[i].id == command.target) {
                    return i;
                }
            }
            return source;
        }
        return source;
    }

    /**
     * Applies one script command. Negative opcodes are commands for movement, camera, fades,
     * dialogs, battles, scene changes, rewards and quest edits; opcodes 1 to 49 set that quest to
     * status 4, and other values do nothing. actor is the resolved target and owner the actor
     * carrying the command.
     */
    public final void executeCommand(BaseInfo command, int actor, int owner) {
        ActionEntry reward = null;
        switch (command.opcode) {
            case -43:
                command.next = (short) (command.id + 1);
                return;
            case -42:
                // Ending: state 43 is requested and the battle scene finished.
                nextState = 43;
                battle.finish();
                return;
            case -41:
                enemyAlert = true;
                return;
            case -39:
                // -39 and -38 unfreeze or freeze the highest-indexed actor whose id matches
                // target; -37 sets its speed.
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        worldMap.actors[i].frozen = false;
                        return;
                    }
                }
                return;
            case -38:
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        worldMap.actors[i].frozen = true;
                        return;
                    }
                }
                return;
            case -37:
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        worldMap.actors[i].speed = (byte) command.value;
                        return;
                    }
                }
                return;
            case -36:
                // -36 and -7 both pass value to ScriptScheduler.delay.
                ScriptScheduler.delay(command.value);
                return;
            case -35:
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        // -35 and -34 play effect 162 or 161 on the matching actor and delay the
                        // script by 10 or 30; effect 162 only when value is 1.
                        if (command.value == 1) {
                            spawnEffect((short) 162, 1, worldMap.actors[i].x, worldMap.actors[i].y, worldMap.cache,
                                    (short) 0);
                        }
                        ScriptScheduler.delay(10);
                        return;
                    }
                }
                return;
            case -34:
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        spawnEffect((short) 161, command.value, worldMap.actors[i].x, worldMap.actors[i].y,
                                worldMap.cache, (short) 0);
                        ScriptScheduler.delay(30);
                        return;
                    }
                }
                return;
            case -33:
                // -33 sets a quest to status 3 with claimed 0, the same state acceptQuest gives
                // its listed quests.
                ItemTable.quests[command.value].status = 3;
                ItemTable.quests[command.value].claimed = 0;
                return;
            case -32:
                // -32 requests a battle, passing value through pendingBranch.
                pendingBranch = (byte) command.value;
                nextState = 42;
                return;
            case -31:
                actionPending = true;
                return;
            case -30:
                // -30 moves the matching waypoint to the player and targets the camera at it
                // without resuming the pan afterwards; the downward loop has no break, so with
                // duplicate ids the lowest index wins.
                for (int i = worldMap.waypointCount - 1; i >= 0; i--) {
                    if (command.value == worldMap.waypoints[i].id) {
                        worldMap.camera.waypoint = (short) i;
                        worldMap.waypoints[i].x = worldMap.actors[worldMap.playerIndex].x;
                        worldMap.waypoints[i].y = worldMap.actors[worldMap.playerIndex].y;
                    }
                }
                worldMap.camera.resumePanning = false;
                return;
            case -29:
                // -29 starts a pan to the matching waypoint; its origin is taken from the player
                // only when no earlier pan is pending (prevRawX -1).
                for (int i = worldMap.waypointCount - 1; i >= 0; i--) {
                    if (command.value == worldMap.waypoints[i].id) {
                        worldMap.camera.waypoint = (short) i;
                    }
                }
                worldMap.camera.panning = true;
                if (worldMap.camera.prevRawX == -1) {
                    worldMap.camera.rawTargetX = worldMap.actors[worldMap.playerIndex].x;
                    worldMap.camera.rawTargetY = worldMap.actors[worldMap.playerIndex].y;
                }
                worldMap.camera.prevRawX = worldMap.camera.rawTargetX;
                worldMap.camera.prevRawY = worldMap.camera.rawTargetY;
                worldMap.camera.resumePanning = worldMap.camera.panning;
                return;
            case -28: {
                // 打开大地图，按当前场景定位并标记可去的地点
                nextState = 52;
                // Location 2 selects node 0, 7 or 10 node 1, 12 node 2, 16 node 3, 17 or 18 node
                // 4, 19 or 22 node 5, and 23 or 24 node 6; other locations keep the previous
                // selection.
                byte current = locationId;
                if (current == 2) {
                    selectedIndex = 0;
                } else if (current != 7 && current != 10) {
                    if (current == 12) {
                        selectedIndex = 2;
                    } else if (current == 16) {
                        selectedIndex = 3;
                    } else if (current != 17 && current != 18) {
                        if (current == 19 || current == 22) {
                            selectedIndex = 5;
                        }
                    } else {
                        selectedIndex = 4;
                    }
                } else {
                    selectedIndex = 1;
                }
                if (current == 23 || current == 24) {
                    selectedIndex = 6;
                }
                // Unlocks depend on the current location, some also on quests 7, 26 or 39 at
                // status 4; for each location listed above, the node it selects is among those
                // unlocked.
                for (int i = 0; i < unlockedNodes.length; i++) {
                    unlockedNodes[i] = false;
                }
                if (current == 2 || current == 7) {
                    unlockedNodes[0] = true;
                }
                if (current == 2 && ItemTable.quests[7].status == 4 || current == 7 || current == 10 || current == 12
                        || current == 23 && ItemTable.quests[39].status == 4) {
                    unlockedNodes[1] = true;
                }
                if (current == 10 || current == 12) {
                    unlockedNodes[2] = true;
                }
                if (current == 16 || current == 17 || current == 19) {
                    unlockedNodes[3] = true;
                }
                if (current == 16 || current == 17 || current == 18 || current == 19) {
                    unlockedNodes[4] = true;
                }
                if (current == 16 && ItemTable.quests[26].status == 4 || current == 17 && ItemTable.quests[26].status == 4
                        || current == 19 || current == 22 || current == 23) {
                    unlockedNodes[5] = true;
                }
                if (current == 22 || current == 23 || current == 24 || current == 12 && ItemTable.quests[39].status == 4) {
                    unlockedNodes[6] = true;
                }
                return;
            }
            case -27:
                // -27 opens a talk with the owner or the given target id. If the speaker has no
                // rows beyond the talk entry and a conversation exists, it plays at once;
                // otherwise the player and a walking partner stop and, when the player actor is
                // kind 0, the talk menu opens.
                if (command.target == -1) {
                    talkTargetId = worldMap.actors[owner].id;
                } else {
                    talkTargetId = command.target;
                }
                this.activeActor = owner;
                dialogIds = BattleFormulas.collectCandidates(locationId, talkTargetId);
                if (dialogIds[0] == 1) {
                    conversationId = BattleFormulas.resolveTarget(locationId, talkTargetId);
                    if (conversationId > -1) {
                        resumeSlot = -1;
                        nextState = 46;
                        setActorAction(worldMap.playerIndex, (byte) 2);
                        return;
                    }
                    break;
                }
                setActorAction(worldMap.playerIndex, (byte) 2);
                if (worldMap.actors[this.activeActor].action == 3) {
                    setActorAction(this.activeActor, (byte) 2);
                }
                if (worldMap.actors[worldMap.playerIndex].kind == 0) {
                    nextState = 49;
                    return;
                }
                break;
            case -26:
                battle.phase = 10;
                return;
            case -25:
                return;
            case -24:
                playMusic(command.value);
                return;
            case -23:
                abandonQuest(command.value);
                return;
            case -22:
                updateQuestMarkers();
                return;
            case -21:
                ItemStore.removeItem(new ActionEntry((short) command.value, (byte) 1), 1);
                return;
            case -20: {
                // 宝箱：金钱和随机物品
                setActorAction(worldMap.playerIndex, (byte) 2);
                int amount = 0;
                if (command.value >= 200 && command.value < 210) {
                    amount = Drawing.randomInRange(200, 500);
                    if (Drawing.randomIndex(100) < 25) {
                        reward = new ActionEntry((short) 79, (byte) 1);
                    }
                } else if (command.value >= 210 && command.value < 220) {
                    amount = Drawing.randomInRange(500, 1000);
                    if (Drawing.randomIndex(100) < 25) {
                        reward = new ActionEntry((short) 80, (byte) 1);
                    }
                } else if (command.value >= 220 && command.value < 230) {
                    amount = Drawing.randomInRange(1, 10000);
                }
                ItemStore.gold += amount;
                message = Strings.systemTexts[14] + "%n%" + amount;
                if (command.value >= 220 && command.value < 230) {
                    if (Drawing.randomIndex(100) < 25) {
                        ActionEntry bonus = new ActionEntry((short) 81, (byte) 1);
                        ItemStore.addItem(bonus);
                        message = message + "%n%" + Strings.itemNames[bonus.id] + "%n%";
                    }
                } else if (reward != null) {
                    ItemStore.addItem(reward);
                    message = message + "%n%" + Strings.systemTexts[17] + "%n%" + Strings.itemNames[reward.id] + "%n%";
                }
                levelUpMember = 4;
                nextState = 48;
                return;
            }
            case -19:
                // -19 toggles the fade: from normal it fades to value's color over 7 frames, from
                // faded it fades back; the script waits 8 either way.
                if (fadeMode == 1) {
                    fadeMode = 2;
                    fadeTimer = 7;
                    fadeColor = command.value;
                    ScriptScheduler.delay(8);
                    return;
                }
                if (fadeMode == 2) {
                    fadeMode = 1;
                    fadeTimer = -7;
                    fadeColor = command.value;
                    ScriptScheduler.delay(8);
                    return;
                }
                break;
            case -18:
                ItemTable.flags[command.value] = 1;
                return;
            case -17:
                // -17 moves every actor with the target id to the waypoint with id value, and
                // re-centers the camera when one of them is the player.
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        for (int j = worldMap.waypointCount - 1; j >= 0; j--) {
                            if (command.value == worldMap.waypoints[j].id) {
                                worldMap.actors[i].x = worldMap.waypoints[j].x;
                                worldMap.actors[i].y = worldMap.waypoints[j].y;
                                break;
                            }
                        }
                        if (i == worldMap.playerIndex) {
                            worldMap.camera.follow(i);
                            sortVisibleActors();
                        }
                    }
                }
                return;
            case -16:
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        worldMap.actors[i].direction = (byte) command.value;
                        setActorAction(i, worldMap.actors[i].action);
                        return;
                    }
                }
                return;
            case -15:
                // -15 sets an action on the resolved actor, through the battle scene while in
                // battle.
                if (this.state == 42) {
                    battle.setActorAction(actor, (byte) command.value);
                    return;
                }
                setActorAction(actor, (byte) command.value);
                return;
            case -14:
                // -14 gives the resolved actor a waypoint to walk to; kinds 3 and below start
                // walking, others only store it.
                for (int i = worldMap.waypointCount - 1; i >= 0; i--) {
                    if (command.value == worldMap.waypoints[i].id) {
                        worldMap.actors[actor].waypointIndex = (short) i;
                        if (worldMap.actors[actor].kind <= 3) {
                            setActorAction(actor, (byte) 3);
                            return;
                        }
                        return;
                    }
                }
                return;
            case -13:
                // -13 makes the camera follow the matching actor and re-sorts so the visible list
                // matches the new view.
                for (int i = worldMap.actorCount - 1; i >= 0; i--) {
                    if (worldMap.actors[i].id == command.target) {
                        worldMap.camera.follow(i);
                        sortVisibleActors();
                        return;
                    }
                }
                return;
            case -12:
                // -12 shakes the screen for 15 frames and holds the script for the same span.
                shakeTimer = 15;
                ScriptScheduler.delay(15);
                return;
            case -10:
                // -10 applies a story event and shows its message in state 48.
                runStoryEvent(command.value);
                nextState = 48;
                return;
            case -8:
                // -8 plays a dialog: a fixed conversation id, or with value -2 the owner's own
                // conversation. The running script slot is saved for resuming; in battle the
                // battle scene is put in state 12 instead.
                if (command.value != -2) {
                    conversationId = command.value;
                    talkTargetId = 0;
                } else {
                    conversationId = BattleFormulas.resolveTarget(locationId, worldMap.actors[owner].id);
                    talkTargetId = worldMap.actors[owner].id;
                    this.activeActor = owner;
                }
                resumeSlot = ScriptScheduler.current();
                if (this.state == 42) {
                    battle.state = 12;
                    return;
                }
                nextState = 46;
                return;
            case -7:
                ScriptScheduler.delay(command.value);
                return;
            case -6:
                ScriptScheduler.startScript(command.value);
                return;
            case -5:
                // -5 and -4 end a sequence: in battle they set resultFlag 0 or 1, on the field
                // they return to walking or the cutscene state.
                if (this.state == 42) {
                    battle.resultFlag = 0;
                    return;
                }
                nextState = 41;
                return;
            case -4:
                if (this.state == 42) {
                    battle.resultFlag = 1;
                    return;
                }
                nextState = 47;
                return;
            case -3:
                // -3 loads scene value at entrance target.
                sceneId = (byte) command.value;
                entranceId = command.target;
                nextState = 40;
                return;
            case -1:
                return;
            default:
                // Positive opcodes 1 to 49 are quest indices set to status 4, the status
                // checkTrigger looks for.
                if (command.opcode > 0 && command.opcode < 50) {
                    ItemTable.quests[command.opcode].status = 4;
                }
                break;
        }
    }

    /**
     * Applies story event number event to party, items and equipment and sets message to its text;
     * numbers without a branch change nothing.
     */
    private void runStoryEvent(int event) {
        if (event == 1) {
            // Swaps member 0's first equipment slot for item 26. Equipment holds indices into
            // ItemStore.items, so the index is looked up after addItem.
            ItemStore.removeItem(ItemStore.items[ItemStore.equipment[0][0]], 1);
            ActionEntry item = new ActionEntry((short) 26, (byte) 1);
            ItemStore.addItem(item);
            ItemStore.equipment[0][0] = (short) Drawing.binarySearch(ItemStore.items, item);
            ItemStore.updateStats((byte) 0);
            message = Strings.notices[0] + "%c1%" + Strings.itemNames[26] + "%c%";
        } else if (event == 2) {
            // 队员加入
            if (ItemStore.party[1] == -1) {
                ItemStore.party[1] = 1;
            }
            if (ItemStore.formation[2] == -1) {
                ItemStore.formation[0] = -1;
                ItemStore.formation[1] = 200;
                ItemStore.formation[2] = 201;
                ItemStore.formationOrder[0] = 4;
                ItemStore.formationOrder[1] = 5;
                ItemStore.formationOrder[2] = 3;
            } else if (ItemStore.formation[2] == 203) {
                ItemStore.formation[0] = 200;
                ItemStore.formation[1] = 203;
                ItemStore.formation[2] = 201;
                ItemStore.formationOrder[0] = 3;
                ItemStore.formationOrder[1] = 4;
                ItemStore.formationOrder[2] = 5;
            }
            if (ItemTable.quests[35].status == 4) {
                ActionEntry item;
                ItemStore.addItem(item = new ActionEntry((short) 28, (byte) 1));
                ItemStore.equipment[1][0] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 34, (byte) 1));
                ItemStore.equipment[1][1] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 46, (byte) 1));
                ItemStore.equipment[1][2] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 52, (byte) 1));
                ItemStore.equipment[1][3] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 58, (byte) 1));
                ItemStore.equipment[1][4] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 40, (byte) 1));
                ItemStore.equipment[1][5] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.levels[1] = 60;
                ItemStore.updateStats((byte) 1);
            }
            message = "%c1%" + Strings.characterNames[1] + "%c%" + Strings.eventTexts[0];
        } else if (event == 3) {
            ItemStore.removeItem(ItemStore.items[ItemStore.equipment[0][0]], 1);
            ActionEntry item = new ActionEntry((short) 0, (byte) 1);
            ItemStore.addItem(item);
            ItemStore.equipment[0][0] = (short) Drawing.binarySearch(ItemStore.items, item);
            ItemStore.updateStats((byte) 0);
            message = Strings.eventTexts[1];
        } else if (event == 4) {
            ItemStore.addItem(new ActionEntry((short) 67, (byte) 5));
            message = Strings.notices[0] + "%c1%" + Strings.itemNames[67] + "x5%c%";
        } else if (event == 5) {
            // 队员离队
            if (ItemStore.party[1] == 1) {
                ItemStore.party[1] = -1;
            }
            ItemStore.formation[2] = -1;
            if (ItemStore.formation[1] == 200) {
                ItemStore.formation[0] = 200;
                ItemStore.formation[1] = -1;
                ItemStore.formation[2] = -1;
                ItemStore.formationOrder[0] = 3;
                ItemStore.formationOrder[1] = 4;
                ItemStore.formationOrder[2] = 5;
            } else if (ItemStore.formation[1] == 203) {
                ItemStore.formation[0] = -1;
                ItemStore.formation[1] = 200;
                ItemStore.formation[2] = 203;
                ItemStore.formationOrder[0] = 4;
                ItemStore.formationOrder[1] = 5;
                ItemStore.formationOrder[2] = 3;
            }
            message = "%c1%" + Strings.characterNames[1] + "%c%" + Strings.eventTexts[4];
        } else if (event == 6) {
            message = Strings.eventTexts[5];
        } else if (event == 7) {
            message = Strings.eventTexts[6];
        } else if (event == 8) {
            message = Strings.notices[0] + "%c1%" + Strings.eventTexts[7] + "%c%";
        } else if (event == 9) {
            message = Strings.eventTexts[8];
        } else if (event == 10) {
            message = Strings.eventTexts[9];
        } else if (event == 11) {
            message = Strings.notices[0] + "%c1%" + Strings.eventTexts[10] + "%c%";
        } else if (event == 12) {
            ItemStore.addItem(new ActionEntry((short) 24, (byte) 1));
            message = Strings.eventTexts[11];
        } else if (event == 13) {
            // Member 3 joins. With quest 24 at 1 and quest 22 at 4 it arrives equipped at level
            // 20; with quest 15 at 4 and quest 11 at 1 it instead takes skills and two items,
            // level one below member 0 but at least 10, and is named with character name 4.
            if (ItemStore.party[3] == -1) {
                ItemStore.party[3] = 3;
            }
            if (ItemStore.formation[2] == -1) {
                ItemStore.formation[0] = -1;
                ItemStore.formation[1] = 200;
                ItemStore.formation[2] = 203;
                ItemStore.formationOrder[0] = 4;
                ItemStore.formationOrder[1] = 5;
                ItemStore.formationOrder[2] = 3;
            } else if (ItemStore.formation[2] == 201) {
                ItemStore.formation[0] = 200;
                ItemStore.formation[1] = 203;
                ItemStore.formation[2] = 201;
                ItemStore.formationOrder[0] = 3;
                ItemStore.formationOrder[1] = 4;
                ItemStore.formationOrder[2] = 5;
            }
            if (ItemTable.quests[24].status == 1 && ItemTable.quests[22].status == 4) {
                ActionEntry item;
                ItemStore.addItem(item = new ActionEntry((short) 8, (byte) 1));
                ItemStore.equipment[3][0] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 31, (byte) 1));
                ItemStore.equipment[3][1] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 43, (byte) 1));
                ItemStore.equipment[3][2] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 49, (byte) 1));
                ItemStore.equipment[3][3] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 55, (byte) 1));
                ItemStore.equipment[3][4] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 37, (byte) 1));
                ItemStore.equipment[3][5] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.levels[3] = 20;
                ItemStore.updateStats((byte) 3);
            }
            if (ItemTable.quests[15].status == 4 && ItemTable.quests[11].status == 1) {
                int slot;
                // Slots 0 to 2 take skillTable rows 6 to 8; the loop leaves slot at 9, so slots 3,
                // 4 and 5 receive rows 10, 25 and 28.
                for (slot = 6; slot < 9; slot++) {
                    ItemStore.slotIds[ItemStore.party[3]][slot - 6] = GameData.skillTable[slot][0];
                    ItemStore.slotSources[ItemStore.party[3]][slot - 6] = 6;
                }
                ItemStore.slotIds[ItemStore.party[3]][slot - 6] = GameData.skillTable[10][0];
                ItemStore.slotSources[ItemStore.party[3]][slot - 6] = 6;
                slot++;
                ItemStore.slotIds[ItemStore.party[3]][slot - 6] = GameData.skillTable[25][0];
                ItemStore.slotSources[ItemStore.party[3]][slot - 6] = 25;
                slot++;
                ItemStore.slotIds[ItemStore.party[3]][slot - 6] = GameData.skillTable[28][0];
                ItemStore.slotSources[ItemStore.party[3]][slot - 6] = 28;
                ActionEntry item;
                ItemStore.addItem(item = new ActionEntry((short) 7, (byte) 1));
                ItemStore.equipment[3][0] = (short) Drawing.binarySearch(ItemStore.items, item);
                ItemStore.addItem(item = new ActionEntry((short) 42, (byte) 1));
                ItemStore.equipment[3][2] = (short) Drawing.binarySearch(ItemStore.items, item);
                // Member 0 at level 8 would give 7, raised to the floor of 10.
                ItemStore.levels[3] = (byte) (ItemStore.levels[0] - 1);
                if (ItemStore.levels[3] < 10) {
                    ItemStore.levels[3] = 10;
                }
                ItemStore.updateStats((byte) 3);
                message = "%c1%" + Strings.characterNames[4] + "%c%" + Strings.eventTexts[0];
            } else {
                message = "%c1%" + Strings.characterNames[3] + "%c%" + Strings.eventTexts[0];
            }
        } else if (event == 14) {
            // Member 3 leaves; the name shown follows quest 41 as elsewhere.
            if (ItemStore.party[3] == 3) {
                ItemStore.party[3] = -1;
            }
            if (ItemStore.formation[1] == 200) {
                ItemStore.formation[0] = 200;
                ItemStore.formation[1] = -1;
                ItemStore.formation[2] = -1;
                ItemStore.formationOrder[0] = 3;
                ItemStore.formationOrder[1] = 4;
                ItemStore.formationOrder[2] = 5;
            } else if (ItemStore.formation[1] == 203) {
                ItemStore.formation[0] = -1;
                ItemStore.formation[1] = 200;
                ItemStore.formation[2] = 201;
                ItemStore.formationOrder[0] = 4;
                ItemStore.formationOrder[1] = 5;
                ItemStore.formationOrder[2] = 3;
            }
            if (ItemTable.quests[41].status == 1) {
                message = "%c1%" + Strings.characterNames[4] + "%c%" + Strings.eventTexts[4];
            } else {
                message = "%c1%" + Strings.characterNames[3] + "%c%" + Strings.eventTexts[4];
            }
        } else if (event == 15) {
            // Writes skill 20 into the first slot of member 0 holding -1; a free slot must exist.
            int slot;
            for (slot = 0; ItemStore.slotIds[0][slot] != -1; slot++) {
            }
            ItemStore.slotIds[0][slot] = GameData.skillTable[20][0];
            ItemStore.slotSources[0][slot] = 20;
            message = Strings.eventTexts[12];
        } else if (event == 16) {
            message = Strings.eventTexts[13];
        } else if (event == 17) {
            message = Strings.notices[0] + Strings.eventTexts[14];
        } else if (event == 18) {
            message = Strings.eventTexts[15];
        } else if (event == 19) {
            message = Strings.eventTexts[16];
        }
    }

    /**
     * Adds a quest to the log at status 2; the listed ids go straight to status 3 with claimed 0.
     * Sets the notice text and refreshes NPC quest markers.
     */
    public final void acceptQuest(int questId) {
        // 任务日志已满时扩容
        if (ItemStore.questCount == ItemStore.questLog.length) {
            // A full log grows by 40: with 40 entries the new array has 80, entries 40 to 79 are
            // set to -1 and the old 40 are copied over.
            int[] old = ItemStore.questLog;
            ItemStore.questLog = new int[ItemStore.questCount + 40];
            for (int i = ItemStore.questLog.length - 40; i < ItemStore.questLog.length; i++) {
                ItemStore.questLog[i] = -1;
            }
            System.arraycopy(old, 0, ItemStore.questLog, 0, old.length);
        }
        ItemStore.questLog[ItemStore.questCount++] = questId;
        ItemTable.quests[questId].status = 2;
        switch (questId) {
            case 52:
            case 57:
            case 58:
            case 60:
            case 62:
            case 63:
            case 64:
            case 66:
            case 67:
            case 68:
                ItemTable.quests[questId].status = 3;
                ItemTable.quests[questId].claimed = 0;
                break;
            default:
                break;
        }
        // Quest names are stored from id 50, hence questId - 50.
        message = Strings.notices[1] + Strings.taskNames[questId - 50] + Strings.notices[2];
        updateQuestMarkers();
    }

    /**
     * Hands in a quest with an id from 50 to 114. completionsLeft above 0 is spent, ending at
     * status 4 when it reaches 0 and status 1 otherwise; -1 marks a repeatable quest reset to 1
     * with claimed -1; 0 returns with no reward. Then gold, required items, experience and reward
     * items are applied and markers refreshed.
     */
    public final void completeQuest(int questId, int rewardChoice) {
        if (questId >= 50 && questId < 115) {
            if (ItemTable.quests[questId].completionsLeft > 0) {
                ItemTable.quests[questId].completionsLeft--;
                if (ItemTable.quests[questId].completionsLeft == 0) {
                    ItemTable.quests[questId].status = 4;
                } else {
                    ItemTable.quests[questId].status = 1;
                }
            } else {
                if (ItemTable.quests[questId].completionsLeft != -1) {
                    return;
                }
                ItemTable.quests[questId].status = 1;
                ItemTable.quests[questId].claimed = -1;
            }
            ItemStore.gold += ItemTable.quests[questId].rewardGold;
            if (ItemTable.quests[questId].requiredItems != null) {
                // needsAllItems 1 takes every required item; 0 takes one required item, picked at
                // random among those held in enough quantity.
                if (ItemTable.quests[questId].needsAllItems == 1) {
                    for (int i = ItemTable.quests[questId].requiredItems.length - 1; i >= 0; i--) {
                        ItemStore.removeItem(ItemTable.quests[questId].requiredItems[i],
                                ItemTable.quests[questId].requiredItems[i].count);
                    }
                } else if (ItemTable.quests[questId].needsAllItems == 0) {
                    // 从持有的所需物品中随机交出一件
                    int[] candidates = null;
                    for (int i = ItemTable.quests[questId].requiredItems.length - 1; i >= 0; i--) {
                        // An index is added once per matching inventory stack, so an item held in
                        // several stacks is more likely to be picked.
                        for (int j = ItemStore.items.length - 1; j >= 0; j--) {
                            if (ActionEntry.compareById(ItemStore.items[j], ItemTable.quests[questId].requiredItems[i]) == 0
                                    && ItemStore.items[j].count >= ItemTable.quests[questId].requiredItems[i].count) {
                                if (candidates == null) {
                                    candidates = new int[1];
                                    candidates[0] = i;
                                } else {
                                    int[] grown = new int[candidates.length + 1];
                                    System.arraycopy(candidates, 0, grown, 0, candidates.length);
                                    grown[grown.length - 1] = i;
                                    candidates = grown;
                                }
                            }
                        }
                    }
                    if (candidates != null) {
                        int pick = Drawing.randomIndex(candidates.length);
                        ItemStore.removeItem(ItemTable.quests[questId].requiredItems[candidates[pick]],
                                ItemTable.quests[questId].requiredItems[candidates[pick]].count);
                    }
                }
            }
            // Experience goes to every member below level 60 as in the talk-menu bonus. Only the
            // first member who levels is named in message and stored in levelUpMember; with no
            // level-up, 4 skips the announcements.
            if (ItemTable.quests[questId].rewardExp > 0) {
                boolean announced = false;
                int gained = ItemTable.quests[questId].rewardExp;
                for (int i = 0; i < ItemStore.party.length; i++) {
                    if (ItemStore.party[i] != -1 && ItemStore.levels[i] < 60) {
                        ItemStore.exp[i] += gained;
                        int needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                        if (ItemStore.exp[i] >= needed) {
                            do {
                                ItemStore.exp[i] -= needed;
                                ItemStore.levels[i]++;
                                needed = BattleFormulas.calcRequiredExp(ItemStore.levels[i]);
                            } while (ItemStore.exp[i] >= needed && ItemStore.levels[i] < 60);
                            ItemStore.updateStats((byte) i);
                            ItemStore.leveledUp[i] = true;
                            if (!announced) {
                                announced = true;
                                if (i == 3 && ItemTable.quests[41].status == 1) {
                                    message = Strings.characterNames[4] + Strings.systemTexts[13] + "%n%"
                                            + ItemStore.levels[i];
                                } else {
                                    message = Strings.characterNames[i] + Strings.systemTexts[13] + "%n%"
                                            + ItemStore.levels[i];
                                }
                                levelUpMember = (byte) i;
                            }
                        }
                    }
                }
                if (!announced) {
                    levelUpMember = 4;
                }
            } else {
                levelUpMember = 4;
            }
            // rewardMode 3 gives all reward items, 2 only the one at rewardChoice, 0 none.
            if (ItemTable.quests[questId].rewardMode != 0) {
                if (ItemTable.quests[questId].rewardMode == 3) {
                    for (int i = ItemTable.quests[questId].rewardItems.length - 1; i >= 0; i--) {
                        ItemStore.addItem(ItemTable.quests[questId].rewardItems[i]);
                    }
                } else if (ItemTable.quests[questId].rewardMode == 2) {
                    ItemStore.addItem(ItemTable.quests[questId].rewardItems[rewardChoice]);
                }
            }
            message = Strings.notices[1] + Strings.taskNames[questId - 50] + Strings.notices[3];
            // Handing in the timed quest stops its countdown.
            if (timerTarget == questId) {
                timerTarget = -1;
                timer = 0;
            }
            updateQuestMarkers();
        }
    }

    /**
     * Fails a quest: if it is in the log, its status becomes 0 and required items of group 3 are
     * taken away; the log entry stays. The notice and markers are updated in either case.
     */
    private void abandonQuest(int questId) {
        int i = 0;
        while (i < ItemStore.questCount) {
            if (ItemStore.questLog[i] != questId) {
                i++;
                continue;
            }
            ItemTable.quests[questId].status = 0;
            if (ItemTable.quests[questId].requiredItems != null) {
                for (int j = ItemTable.quests[questId].requiredItems.length - 1; j >= 0; j--) {
                    if (ItemTable.quests[questId].requiredItems[j].group == 3) {
                        ItemStore.removeItem(ItemTable.quests[questId].requiredItems[j],
                                ItemTable.quests[questId].requiredItems[j].count);
                    }
                }
            }
            break;
        }
        message = Strings.notices[1] + Strings.taskNames[questId - 50] + Strings.notices[4];
        updateQuestMarkers();
    }

    /**
     * Marks each kind 3 actor for drawScene: 0 when the current scene offers it a direct
     * candidate, 1 for an indirect one, -1 for none.
     */
    public final void updateQuestMarkers() {
        for (int i = worldMap.actorCount - 1; i >= 0; i--) {
            if (worldMap.actors[i].kind == 3) {
                if (BattleFormulas.hasDirectCandidate(sceneId, worldMap.actors[i].id)) {
                    worldMap.actors[i].questMarker = 0;
                } else if (BattleFormulas.hasIndirectCandidate(sceneId, worldMap.actors[i].id)) {
                    worldMap.actors[i].questMarker = 1;
                } else {
                    worldMap.actors[i].questMarker = -1;
                }
            }
        }
    }

    /**
     * Paints the field: optional cloud backdrop, the map at the camera plus shake, visible actors
     * back to front with arrow and quest markers, effects, the shake edge cover and the place
     * label.
     */
    public final void drawScene(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (showCloud) {
            graphics.drawImage(ImageCache.images[cloudImage], 0, -160, 0);
        }
        worldMap.paint(graphics, 0, worldMap.camera.x + shakeOffset, worldMap.camera.y);
        for (int i = visibleCount - 1; i >= 0; i--) {
            int index = visibleActors[i];
            // Sprite 109 actors are not painted; when active they show a bouncing two-tone arrow
            // above their head instead.
            if (worldMap.actors[index].spriteId != 109) {
                worldMap.actors[index].paint(graphics, worldMap.camera.x + shakeOffset,
                        worldMap.camera.y + (shakeOffset >> 1));
                for (int j = 0; j < 10; j++) {
                    if (worldMap.effects[j].state != 0 && worldMap.effects[j].type == 163) {
                        worldMap.effects[j].state = 0;
                        break;
                    }
                }
            } else if (worldMap.actors[index].action != 0) {
                // 跳动的箭头标记
                graphics.setClip(0, 0, 240, 320);
                int left = worldMap.actors[index].x - (worldMap.camera.x + shakeOffset);
                int top = worldMap.actors[index].y - worldMap.actors[index].height
                        - (worldMap.camera.y + (shakeOffset >> 1));
                graphics.setClip(0, 0, 240, 320);
                // arrowBounce steps through 0 to 5 on each arrow drawn, giving offsets 0, -1, -2,
                // 0, 1, 2.
                if (Drawing.arrowBounce < 5) {
                    Drawing.arrowBounce++;
                } else {
                    Drawing.arrowBounce = 0;
                }
                int bounce = Drawing.arrowBounce < 3 ? -Drawing.arrowBounce : Drawing.arrowBounce - 3;
                graphics.setColor(16742916);
                graphics.fillTriangle(left + 8, top - 25 + bounce, left, top - 20 + bounce, left, top + bounce);
                graphics.setColor(16776960);
                graphics.fillTriangle(left - 8, top - 25 + bounce, left, top - 30 + bounce, left, top - 20 + bounce);
                graphics.fillTriangle(left + 8, top - 25 + bounce, left, top - 30 + bounce, left, top - 20 + bounce);
                graphics.fillTriangle(left - 8, top - 25 + bounce, left, top - 20 + bounce, left, top + bounce);
            }
            if (worldMap.actors[index].kind == 3 && worldMap.actors[index].action != 0) {
                // The clip is half the task image wide. Marker 0 shifts the image left by half its
                // width so its right half shows; marker 1 shows its left half.
                if (worldMap.actors[index].questMarker == 0) {
                    graphics.setClip(
                            worldMap.actors[index].x - worldMap.camera.x - (ImageCache.images[taskImage].getWidth() >> 2),
                            worldMap.actors[index].y - worldMap.camera.y - worldMap.actors[index].height,
                            ImageCache.images[taskImage].getWidth() >> 1,
                            ImageCache.images[taskImage].getHeight());
                    graphics.drawImage(ImageCache.images[taskImage],
                            worldMap.actors[index].x - worldMap.camera.x - (ImageCache.images[taskImage].getWidth() >> 2)
                                    - (ImageCache.images[taskImage].getWidth() >> 1),
                            worldMap.actors[index].y - worldMap.camera.y - worldMap.actors[index].height, Graphics.TOP | Graphics.LEFT);
                } else if (worldMap.actors[index].questMarker == 1) {
                    graphics.setClip(
                            worldMap.actors[index].x - worldMap.camera.x - (ImageCache.images[taskImage].getWidth() >> 2),
                            worldMap.actors[index].y - worldMap.camera.y - worldMap.actors[index].height,
                            ImageCache.images[taskImage].getWidth() >> 1,
                            ImageCache.images[taskImage].getHeight());
                    graphics.drawImage(ImageCache.images[taskImage],
                            worldMap.actors[index].x - worldMap.camera.x - (ImageCache.images[taskImage].getWidth() >> 2),
                            worldMap.actors[index].y - worldMap.camera.y - worldMap.actors[index].height, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state != 0 && worldMap.effects[i].type != 163) {
                worldMap.effects[i].draw(graphics, worldMap.camera.x, worldMap.camera.y);
            }
        }
        // 震动时遮住地图边缘
        if (shakeOffset != 0) {
            if (worldMap.camera.x == 0 && shakeOffset < 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, shakeOffset, 320);
                graphics.fillRect(0, 0, shakeOffset, 320);
            } else if (worldMap.camera.x == (worldMap.mapCols << worldMap.shiftX) - 240 && shakeOffset > 0) {
                graphics.setColor(0);
                graphics.setClip(240 - shakeOffset, 0, shakeOffset, 320);
                graphics.fillRect(240 - shakeOffset, 0, shakeOffset, 320);
            }
        }
        // Place label frame, five lines wide; the name is centered at 5 + 2.5 lineHeights, the
        // frame's middle.
        Drawing.drawTiledFrame(graphics, ImageCache.images[menu1Image], 5, 5, GameCanvas.lineHeight * 5,
                GameCanvas.fontHeight + 10);
        graphics.setColor(16711680);
        graphics.setClip(0, 0, 240, 320);
        String name = Strings.placeNames[BattleFormulas.placeIndex(locationId)];
        // Ids 111 to 118 append place name 14; 101, 104, 107 append 11; 102, 105, 108 append 12;
        // 103, 106, 109 append 13; 110 appends 15; other ids show the base name alone.
        if (locationId != 113 && locationId != 114 && locationId != 115 && locationId != 116 && locationId != 117
                && locationId != 118 && locationId != 111 && locationId != 112) {
            if (locationId != 101 && locationId != 104 && locationId != 107) {
                if (locationId != 102 && locationId != 105 && locationId != 108) {
                    if (locationId != 103 && locationId != 106 && locationId != 109) {
                        if (locationId == 110) {
                            name = name + Strings.placeNames[15];
                        }
                    } else {
                        name = name + Strings.placeNames[13];
                    }
                } else {
                    name = name + Strings.placeNames[12];
                }
            } else {
                name = name + Strings.placeNames[11];
            }
        } else {
            name = name + Strings.placeNames[14];
        }
        graphics.drawString(name, 5 + (GameCanvas.lineHeight << 1) + (GameCanvas.lineHeight >> 1), 10, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws and ages the notices once per call, so their lifetime counts rendered frames. A slot
     * is not drawn until its timer falls below 28, slides in over 27 to 25, shows fully from 24 to
     * 4, slides out over 3 to 1 and is freed at 0.
     */
    private static void drawMessages(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameCanvas.smallFont);
        for (int i = 4; i >= 0; i--) {
            if (messageTimers[i] > 0) {
                messageTimers[i]--;
                if (messageTimers[i] == 0) {
                    messageTexts[i] = null;
                } else if (messageTimers[i] < 28) {
                    // 提示文字从左侧滑入、滑出
                    if (messageTimers[i] >= 4 && messageTimers[i] <= 24) {
                        Drawing.drawOutlinedString(graphics, messageTexts[i], 2, 288 - (i + 1) * GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT,
                                16777215, 0);
                    } else if (messageTimers[i] != 3 && messageTimers[i] != 25) {
                        if (messageTimers[i] != 2 && messageTimers[i] != 26) {
                            if (messageTimers[i] == 1 || messageTimers[i] == 27) {
                                // Slide offsets: values 1 and 27 shift left by three quarters of
                                // the text width, 2 and 26 by half, 3 and 25 by a quarter.
                                Drawing.drawOutlinedString(graphics, messageTexts[i],
                                        2 - (GameCanvas.smallFont.stringWidth(messageTexts[i]) * 3 >> 2),
                                        288 - (i + 1) * GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 16777215, 0);
                            }
                        } else {
                            Drawing.drawOutlinedString(graphics, messageTexts[i],
                                    2 - (GameCanvas.smallFont.stringWidth(messageTexts[i]) >> 1),
                                    288 - (i + 1) * GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 16777215, 0);
                        }
                    } else {
                        Drawing.drawOutlinedString(graphics, messageTexts[i],
                                2 - (GameCanvas.smallFont.stringWidth(messageTexts[i]) >> 2),
                                288 - (i + 1) * GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 16777215, 0);
                    }
                }
            }
        }
    }

    /**
     * Queues a notice unless the same text is already active. It gets the longest remaining time
     * among active notices, at least 24, plus 4: with one at 30 left the new one gets 34, so it
     * outlasts the others. It takes the lowest free slot and is dropped when all five are busy.
     */
    public static void showMessage(String text) {
        int duration = 24;
        for (int i = 4; i >= 0; i--) {
            if (messageTimers[i] > 0) {
                if (messageTexts[i].equals(text)) {
                    return;
                }
                duration = Math.max(duration, messageTimers[i]);
            }
        }
        for (int i = 0; i < 5; i++) {
            if (messageTimers[i] == 0) {
                messageTexts[i] = text;
                messageTimers[i] = (byte) (duration + 4);
                return;
            }
        }
    }

    /**
     * Advances every visible actor's animation by one frame and counts down its cooldown.
     */
    private void animateActors() {
        for (int i = visibleCount - 1; i >= 0; i--) {
            int index = visibleActors[i];
            worldMap.actors[index].advanceFrame();
            if (worldMap.actors[index].cooldown > 0) {
                worldMap.actors[index].cooldown--;
            }
        }
    }

    /**
     * Collects actors within one screen beyond each view edge, x from camera x - 240 to + 480 and
     * y from - 320 to + 640, scanning the map actors and the ten extra slots. Extra slots outside
     * that window are set to action 0. The list is then ordered by layer and y, highest first, so
     * drawScene, painting from the end, draws lower layers and smaller y first.
     */
    private void sortVisibleActors() {
        visibleCount = 0;
        for (int i = worldMap.actorCount + 10 - 1; i >= 0; i--) {
            if (worldMap.actors[i].x >= worldMap.camera.x - 240 && worldMap.actors[i].x <= worldMap.camera.x + 240 + 240
                    && worldMap.actors[i].y >= worldMap.camera.y - 320
                    && worldMap.actors[i].y <= worldMap.camera.y + 320 + 320) {
                visibleActors[visibleCount++] = i;
            } else if (i >= worldMap.actorCount) {
                setActorAction(i, (byte) 0);
            }
        }
        // 按图层和纵坐标排序绘制顺序
        for (int i = visibleCount - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (worldMap.actors[visibleActors[i]].layer > worldMap.actors[visibleActors[j]].layer
                        || worldMap.actors[visibleActors[i]].layer == worldMap.actors[visibleActors[j]].layer
                        && worldMap.actors[visibleActors[i]].y > worldMap.actors[visibleActors[j]].y) {
                    int swap = visibleActors[i];
                    visibleActors[i] = visibleActors[j];
                    visibleActors[j] = swap;
                }
            }
        }
    }

    /**
     * Replaces the MIDI player whenever a different track is asked for, requesting garbage
     * collection before the new one is built, then starts the track; soundStatus 2 records a
     * successful start.
     */
    private static void playMusic(int track) {
        if (GameCanvas.soundPlayer != null && GameCanvas.soundPlayer.currentTrack != track) {
            GameCanvas.soundPlayer.close();
            GameCanvas.soundPlayer = null;
            System.gc();
            GameCanvas.soundPlayer = new MidiPlayer();
        } else if (GameCanvas.soundPlayer == null) {
            System.gc();
            GameCanvas.soundPlayer = new MidiPlayer();
        }
        if (GameCanvas.soundPlayer.play(0, track)) {
            GameCanvas.soundStatus = 2;
        }
    }

    /**
     * Writes progress into one fixed 10000-byte record: location, quest status and claimed pairs
     * from 114 down to 0, 90 flags, per member 3 down to 0 exp, level and six equipment shorts,
     * gold, the item list, the quest log, skill slot tables, party, formation, hp and mp, player
     * position, savedCounter, formationOrder and extraFlag. Several loops run downward, so a
     * reader must follow the same order.
     */
    public final void saveGame(int slot, Sprite player) {
        byte[] data = new byte[10000];
        int pos = 0;
        pos++;
        // Byte 0 holds the location; the quest pairs start at 1 and fill 230 bytes, so the flags
        // begin at 231.
        data[0] = locationId;
        for (int i = 114; i >= 0; i--) {
            data[pos++] = ItemTable.quests[i].status;
            data[pos++] = ItemTable.quests[i].claimed;
        }
        for (int i = 89; i >= 0; i--) {
            data[pos++] = ItemTable.flags[i];
        }
        for (int i = 3; i >= 0; i--) {
            Drawing.writeInt(ItemStore.exp[i], data, pos);
            pos += 4;
            data[pos++] = ItemStore.levels[i];
            for (int j = 5; j >= 0; j--) {
                Drawing.writeShort(ItemStore.equipment[i][j], data, pos);
                pos += 2;
            }
        }
        Drawing.writeInt(ItemStore.gold, data, pos);
        pos += 4;
        Drawing.writeShort(ItemStore.itemCount, data, pos);
        pos += 2;
        // Each item takes 26 bytes: a 2-byte id, four single bytes and five 4-byte ints; items are
        // written from the last to the first.
        for (int i = ItemStore.itemCount - 1; i >= 0; i--) {
            Drawing.writeShort(ItemStore.items[i].id, data, pos);
            pos += 2;
            data[pos++] = ItemStore.items[i].count;
            data[pos++] = ItemStore.items[i].group;
            data[pos++] = ItemStore.items[i].refineLevel;
            data[pos++] = ItemStore.items[i].requiredLevel;
            Drawing.writeInt(ItemStore.items[i].damage, data, pos);
            pos += 4;
            Drawing.writeInt(ItemStore.items[i].range, data, pos);
            pos += 4;
            Drawing.writeInt(ItemStore.items[i].cost, data, pos);
            pos += 4;
            Drawing.writeInt(ItemStore.items[i].duration, data, pos);
            pos += 4;
            Drawing.writeInt(ItemStore.items[i].extra, data, pos);
            pos += 4;
        }
        Drawing.writeInt(ItemStore.questCount, data, pos);
        pos += 4;
        // The whole questLog array is written after the count, including its -1 padding.
        for (int i = ItemStore.questLog.length - 1; i >= 0; i--) {
            Drawing.writeInt(ItemStore.questLog[i], data, pos);
            pos += 4;
        }
        for (int i = 0; i < ItemStore.slotIds.length; i++) {
            for (int j = 0; j < ItemStore.slotIds[i].length; j++) {
                Drawing.writeInt(ItemStore.slotIds[i][j], data, pos);
                pos += 4;
                Drawing.writeInt(ItemStore.skillLevels[i][j], data, pos);
                pos += 4;
                Drawing.writeInt(ItemStore.slotSources[i][j], data, pos);
                pos += 4;
                Drawing.writeInt(ItemStore.slotFlags[i][j], data, pos);
                pos += 4;
            }
        }
        for (int i = 0; i < ItemStore.party.length; i++) {
            data[pos++] = ItemStore.party[i];
        }
        for (int i = 0; i < ItemStore.formation.length; i++) {
            Drawing.writeShort(ItemStore.formation[i], data, pos);
            pos += 2;
        }
        for (int i = 3; i >= 0; i--) {
            Drawing.writeInt(ItemStore.hp[i], data, pos);
            pos += 4;
            Drawing.writeInt(ItemStore.mp[i], data, pos);
            pos += 4;
        }
        Drawing.writeInt(player.x, data, pos);
        pos += 4;
        Drawing.writeInt(player.y, data, pos);
        pos += 4;
        Drawing.writeShort(savedCounter, data, pos);
        pos += 2;
        for (int i = ItemStore.formationOrder.length - 1; i >= 0; i--) {
            data[pos++] = ItemStore.formationOrder[i];
        }
        data[pos] = extraFlag;
        GameCanvas.saveStore.saveRecord(slot, data);
    }

    /**
     * Starts a text effect in the first free of the ten effect slots; when all are busy the
     * request is dropped.
     */
    public final void spawnTextEffect(int kind, int value, int x, int y, String text, short delay, Image image) {
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state == 0) {
                worldMap.effects[i].initText(x, y, kind, value, text, delay, image);
                return;
            }
        }
    }

    /**
     * Starts a sprite effect in the first free of the ten effect slots; when all are busy the
     * request is dropped.
     */
    public final void spawnEffect(short kind, int value, int x, int y, ResourceManager animation, short delay) {
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].state == 0) {
                worldMap.effects[i].initSprite(kind, value, x, y, animation, delay);
                return;
            }
        }
    }

    /**
     * Repositions the first effect slot whose type matches kind, whether or not it is active; with
     * no match nothing changes.
     */
    public final void moveEffect(short kind, int x, int y) {
        for (int i = 0; i < 10; i++) {
            if (worldMap.effects[i].type == kind) {
                worldMap.effects[i].posX = x;
                worldMap.effects[i].posY = y;
                return;
            }
        }
    }
}
