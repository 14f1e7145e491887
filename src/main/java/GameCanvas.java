import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loop in run() only times frames and requests repaints; all input handling, state changes and
 * game updates happen inside paint, and serviceRepaints makes the loop wait for paint to finish.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Receives destroyApp(true) once the loop in run() ends.
     */
    private Main main;
    /**
     * Shared generator, created once in the constructor.
     */
    public static Random random;
    /**
     * Keeps the loop in run() going; it is cleared only when state -9 is entered, after which
     * run() destroys the application.
     */
    private boolean running;
    /**
     * Set by hideNotify and cleared by showNotify; while it is set, run() requests no repaints, so
     * no state update or transition happens until the canvas is shown again.
     */
    private boolean paused;


    //  Frame counter, wraps after 2520
    public static int frameTick;
    
    //  Counter used by the current state
    public static int fadeCounter;

    //  New state if not equal with old state
    public static int pendingState;
    
    //  Current game state
    private static int currentState;

    /**
     * State that was current before the last transition; the pause state -10 resumes by setting
     * pendingState back to it.
     */
    public int previousState;
    
    /**
     * Only an intermediate copy for pendingState on the paths back to the main menu.
     */
    private int transitionState;

    /**
     * Loads images registered with ImageCache.addImage through ensureLoaded; each registered index
     * is kept in a field and set back to -1 after release.
     */
    public static ImageCache loader;

    //  Reference to the in-game screen object
    private static GameScreen gameScene;

    /**
     * Shared text layout reused by the quit prompt, the help and service pages, the slot messages
     * and the intro pages; each screen sets its size and text again before using it.
     */
    public static TextLayout menuPanel;
    public static TextLayout helpPanel;

    //  Use to play music and make sound
    public static MidiPlayer soundPlayer;

    //  Use to read and write to storage
    public static RecordStorage saveStore;

    //  Slot selection List
    public static ListBox slotMenu;

    //  Small font used for the panels
    public static Font smallFont;

    //  Vertical offset of the text inside a line
    public static int textBaseline;
    /**
     * Height of smallFont, used to derive the panel line height.
     */
    public static int fontHeight;

    //  Height of a text line
    public static byte lineHeight;

    //  Read position in the released key buffer
    private int keyIndex;
    /**
     * Number of buffered releases, at most 5; reset to 0 after each input phase of paint.
     */
    private int keyCount;
    /**
     * Mapped codes of released keys in arrival order; only the game state -7 reads them, and in
     * every other state they are dropped at the end of the input phase.
     */
    private int keyBuffer[];

    //  Last pressed key, -1 when none
    private int pendingKey;

    /**
     * 1 while the music loop runs, 2 after a stop or a successful play call, 0 before either;
     * applySoundCommand checks it so repeated commands neither restart nor stop the player twice.
     */
    public static byte soundStatus;

    //  Volume level, 0 to 11
    private static byte soundVolume;
    
    public static byte soundFlag;
    
    //  For counting time elapsed
    private static long nowMillis;
    /**
     * Start time of the previous frame; play-time accounting uses it as the current time, so time
     * is measured in whole frames.
     */
    private static long lastMillis;
    /**
     * Start of the play interval not yet added to playTime; each time it is banked, playTime +=
     * lastMillis - sessionStart and sessionStart moves to lastMillis.
     */
    private static long sessionStart;
    /**
     * Accumulated play time in milliseconds, written to bytes 1 to 8 of a slot summary on save and
     * read back on load.
     */
    private static long playTime;
    /**
     * Content of record 1: a single byte holding the volume.
     */
    private static byte soundData[];
    
    //  Slot summaries, 25 bytes per slot
    private static byte[] saveData;
    
    /**
     * Scratch array that fillSlotInfo fills for each row added to the slot list.
     */
    private String[] infoLines;
    
    /**
     * Pixel widths of the three slot columns: place name, play time and gold; column 0 gets
     * whatever the row width leaves.
     */
    private int[] columnWidths;
    
    /**
     * Options of the popup for the selected slot; the chosen action is found by comparing the
     * chosen label with entries of Strings.menuTexts, not by its index.
     */
    private String[] optionLabels;
    
    /**
     * The 176x208 panel is centered in the 240x320 area: offsetX = (240 - 176) >> 1 = 32 and
     * offsetY = (320 - 208) >> 1 = 56.
     */
    private static int menuWidth = 176;
    private static int menuHeight = 208;
    private static int offsetX = (240 - menuWidth) >> 1;
    private static int offsetY = (320 - menuHeight) >> 1;
    
    //  Gap in pixels around the panels
    public static int margin = 4;

    //  Index of the background image
    private static int bgImageIndex = -1;

    public static int loadingImage = -1;
    public static int loadingBarImage = -1;
    
    /**
     * Image holding 11 title frames stacked vertically; actionTitleFrames picks the frame shown
     * through a clip one frame high.
     */
    private int actionTitleImage = -1;
    /**
     * Bar image split into three equal vertical parts (left end, middle tile, right end) for
     * drawTiledBar.
     */
    private int menuBarImage = -1;
    /**
     * Two arrows side by side; each copy is drawn through a clip half the image wide.
     */
    private int arrowImage = -1;
    private int menuBackground = -1;
    private int menuTitle = -1;
    private int pressImage = -1;
    private int scrollBarImage = -1;
    /**
     * Intro pictures; -1 whenever they are not loaded, which the title entry checks on chatImage1
     * before releasing them.
     */
    private int chatImage1 = -1;
    private int chatImage2 = -1;

    /**
     * True once state -7 has initialized gameScene; overlay screens then draw the game behind
     * their panel, and leaving them returns to the game instead of the main menu.
     */
    public static boolean gameStarted;
    /**
     * Read when state -7 is entered with no game running: true restores the selected slot from its
     * record, false starts the new game that follows the intro.
     */
    public static boolean loadingSavedGame;

    /**
     * When false, applySoundCommand does nothing at all.
     */
    private static boolean soundOn;
    
    /**
     * Number of filled entries in menuActions: 6 when some slot's first summary byte is positive,
     * otherwise 5.
     */
    private int menuCount;
    /**
     * Action code for each main menu position: 0 load, 1 new game, 2 sound, 3 help, 4 service, 5
     * quit; it also selects the title frame on the screens opened from the menu.
     */
    private int[] menuActions;
    /**
     * Position in menuActions; wraps at both ends.
     */
    private byte menuCursor;
    
    //  0: slot list, 1: option popup, 2: message box
    private byte dialogState;
    
    /**
     * Index into optionLabels while the popup is open; reset to 0 each time the popup opens, and
     * it moves without wrapping.
     */
    public static int dialogCursor;
    
    //  Decides which options the slot screen offers
    public static byte menuMode;
    
    //  Scroll position of the text panel
    public static int scrollOffset;
    
    //  Delay before the text starts scrolling
    private static int scrollTimer;
    
    /**
     * Sum of positive frame intervals since the last reset, which happens after every tenth
     * counted frame.
     */
    private long idleMillis;
    
    //  Frames counted since idleMillis was reset
    private byte fpsCounter;
    
    //  Frame of the menu title image for each menu action
    private byte actionTitleFrames[] = { 1, 0, 2, 3, 4, 5, 7, 8, 9, 10 };
    
    //  Progress of the save or restart confirmation
    private byte subState;
    
    /**
     * Volume captured on entering the sound settings; the back key restores it.
     */
    private byte savedVolume;
    
    //  Current page of the intro
    private byte introStep;
    
    //  Page shown on the help and contact screens
    public int textPage;
    
    //  Set once the intro has finished
    public boolean introDone;

    /**
     * Starts with currentState -1 and pendingState -3, so the first paint goes straight to the
     * sound prompt without any exit action.
     */
    public GameCanvas(Main app, final Display display)
    {
        main = app;
        currentState = -1;
        pendingState = -3;
        previousState = currentState;
        keyCount = 0;
        keyBuffer = new int[5];
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = smallFont.getHeight();
        // The line is at least 20 pixels and the text is centered in it: a 14-pixel font gives
        // lineHeight 20 and textBaseline (20 - 14) >> 1 = 3, and a 22-pixel font gives 24 and 1.
        lineHeight = (byte)Math.max(20, fontHeight + 2);
        textBaseline = (lineHeight - smallFont.getHeight()) >> 1;
        loader = new ImageCache();
        gameStarted = false;
        menuPanel = new TextLayout();
        menuPanel.setFont(smallFont);
        helpPanel = new TextLayout();
        helpPanel.setFont(smallFont);
        slotMenu = new ListBox();
        soundStatus = 0;
        soundFlag = 0;
        soundPlayer = new MidiPlayer();
        // soundStatus becomes 2 only if play returns true; otherwise it stays 0, which
        // applySoundCommand(1) still treats as not playing.
        if (soundPlayer.play(0, 0))
        {
            soundStatus = 2;
        }
        menuCursor = 0;
        introDone = false;
        setFullScreenMode(true);
        random = new Random();
        Runtime.getRuntime();
        running = true;
        paused = false;
    }

    /*
     *  Method: hideNotify
     *  ------------------
     *  Use to turn off sound while game it's paused.
     *  Also clears the held keys of the game and adds the time elapsed.
     *  Next: State -10, the one that contains all the paused actions.
     */
    protected final void hideNotify()
    {
        paused = true;
        if (soundOn)
        {
            applySoundCommand((byte)2);
        }
        
        if (gameStarted)
        {
            int i;
            // Clears the four entries of the game's key history so no direction stays held while
            // the canvas is hidden.
            for (i = 3; i >= 0; i--)
            {
                gameScene.keyHistory[i] = -1;
            }
            GameScreen.actionPending = false;
            // Banks play time up to the last frame; on resume, state -10 moves sessionStart to the
            // resume frame, so hidden and paused time is never counted.
            playTime += lastMillis - sessionStart;
            sessionStart = lastMillis;
        }
        
        // Takes effect on the first paint after showNotify, since run() requests none while
        // paused; that transition stores the interrupted state in previousState for resuming.
        pendingState = -10;
    }

    protected final void showNotify()
    {
        // Lets run() repaint again; the game stays on the pause screen until the confirm code
        // arrives.
        paused = false;
    }
    
    /*
     *  Method: run
     *  -----------
     *  Main loop: measures the frame time, repaints while not paused
     *  and keeps each frame at least 52 ms long.
     */
    public final void run()
    {
        while (running)
        {
            nowMillis = System.currentTimeMillis();

            // After ten counted frames both counters restart, so idleMillis covers at most the
            // last ten frame intervals.
            if (fpsCounter == 10)
            {
                idleMillis = 0;
                fpsCounter = 0;
            }

            // Only positive gaps count; a clock that did not advance adds nothing.
            if (nowMillis - lastMillis > 0)
            {
                idleMillis += nowMillis - lastMillis;
                fpsCounter++;
            }

            lastMillis = nowMillis;

            if (!paused)
            {
                // serviceRepaints waits for paint to return, so the timing below includes the
                // whole update and draw.
                repaint();
                serviceRepaints();
            }
            
            // Busy-waits with yield until 52 ms have passed since the frame started; with the 10
            // ms sleep below, each iteration lasts at least about 62 ms, whether or not it
            // painted.
            while (System.currentTimeMillis() - nowMillis < 52)
            {
                Thread.yield();
            }

            try
            {
                Thread.sleep(10);
            }
            catch (Exception ex){}
        }
        
        // Reached only after entering state -9 has cleared running.
        main.destroyApp(true);
    }

    /*
     *  Method: paint
     *  -------------
     *  Handles the pending keys, changes state when asked,
     *  updates the current state and then draws it.
     */
    protected final void paint(final Graphics graphics)
    {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The release buffer is read from the start each frame; only state -7 advances keyIndex.
        keyIndex = 0;

        switch (currentState)
        {
        	case -2: //  Splash images: any key skips them
                if (pendingKey > -1 && fadeCounter == 0)
                {
                    pendingState = -3;
                }
        		break;
            case -3: //  Ask whether to turn the sound on
                // Only codes 10 and 11 answer the prompt; soundOn then decides how the volume is
                // set up when this state is left.
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 10: //  Sound on
                            soundOn = true;
                            pendingState = -5;
                        	break;

                        case 11: //  Sound off
                            soundOn = false;
                            pendingState = -5;
                        	break;
                    }
                }
                break;
        	case -5: //  Title screen, then to the main menu
                // Keys are ignored until the bar animation has reached its last step, fadeCounter
                // 5.
                if (pendingKey > -1 && fadeCounter == 5)
                {
                    pendingState = -6;
                }
                break;
            case -6: //  Display the main menu
                // Codes 5 and 10 confirm, 4 and 6 move the cursor.
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 5:
                        case 10: //  Confirm menu action
                            // The action comes from menuActions, so one cursor position maps to
                            // different actions depending on whether the load entry is present.
                            switch (menuActions[menuCursor])
                            {
                                case 0: //  Load a saved slot
                                    loadingSavedGame = true;
                                    pendingState = -11;
                                    // Mode 1 makes the slot list offer load options instead of
                                    // save options.
                                    menuMode = 1;
                                    introDone = false;
                                    break;
                                case 1: //  New game: play the intro
                                    pendingState = 5;
                                    break;
                                case 2: //  Sound settings
                                    pendingState = 2;
                                    break;
                                case 3: //  Help screen
                                    pendingState = 1;
                                    break;
                                case 4: //  Customer service screen
                                    pendingState = 3;
                                    break;
                                case 5: //  Quit game
                                    pendingState = -8;
                                    break;
                            }
                            break;

                        //  Move the sliding bar for the main menu
                        case 4:
                            // Wraps to the last entry: with 6 entries, cursor 0 goes to 5.
                            if (menuCursor > 0)
                            {
                                menuCursor--;
                            }
                            else
                            {
                                menuCursor = (byte)(menuCount - 1);
                            }
                            break;
                        case 6:
                            if (menuCursor < menuCount - 1)
                            {
                                menuCursor++;
                            }
                            else
                            {
                                menuCursor = 0;
                            }
                            break;
                    }
                }
        		break;
            case -7: //  Entire game screen
                if (pendingKey > -1)
                {
                    // The new press is passed on before the releases of the same frame.
                    gameScene.onKeyPress(pendingKey);
                }
                // Releases are replayed in arrival order.
                while (keyIndex < keyCount)
                {
                    gameScene.onKeyRelease(keyBuffer[keyIndex++]);
                }
                break;
            case -8: //  Quit confirmation
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 10:
                            // Confirming from the game goes to the title screen, whose entry
                            // disposes the running game; from the menu it ends the program.
                            if (gameStarted)
                            {
                                pendingState = -5; //  Go to the title screen
                            }
                            else
                            {
                                pendingState = -9; //  Close the game program
                            }
                            break;

                        //  Return to the game screen or the main menu
                        case 11:
                            if (gameStarted)
                            {
                                pendingState = -7; //  Return to game
                                // In game scene state 50, returning resets the scene's menu panel
                                // and the market screen's menu fields; the same reset runs on the
                                // other paths back to the game, with slotMenu.selectedIndex set to
                                // 0 here, 1 on leaving the load list, 2 on leaving sound settings,
                                // and left unchanged on leaving the save list.
                                if (gameScene.state == 50)
                                {
                                    gameScene.menuPanel.reset();
                                    MarketScreen.menuState = 1;
                                    MarketScreen.listFocused = true;
                                    slotMenu.selectedIndex = 0;
                                }
                            }
                            else
                            {
                                pendingState = -6;
                            }
                            break;
                    }
                }
            	break;
            case -9: //  Game ended: nothing to do

                break;
            case -10: //  Paused
                if (pendingKey > -1)
                {
                    // Only the confirm code resumes; previousState holds the state that ran when
                    // the pause began, and moving sessionStart skips the paused time.
                    if (pendingKey == 10)
                    {
                        pendingState = previousState;
                        sessionStart = lastMillis;
                    }
                }
                break;
            case -11: //  User choose slot for game data save
                // Input waits for fadeCounter 0, which entering this state sets.
                if (pendingKey > -1 && fadeCounter == 0)
                {
                    switch (pendingKey)
                    {
                        case 10:
                        case 5:
                            // Three levels: dialogState 0 browses the list, 1 shows the option
                            // popup for the selected slot, 2 shows a message box.
                            if (dialogState == 0)
                            {
                                optionLabels = null;

                                // Save mode: an empty slot, marked by a zero first summary byte,
                                // offers menuTexts 0 and 3; a used slot adds menuTexts 2 between
                                // them.
                                if (menuMode == 0)
                                {           
                                    if (saveData[slotMenu.selectedIndex * 25] == 0)
                                    {
                                        dialogCursor = 0;
                                        optionLabels = new String[2];
                                        optionLabels[0] = Strings.menuTexts[0];
                                        optionLabels[1] = Strings.menuTexts[3];
                                    }
                                    else
                                    {
                                        dialogCursor = 0;
                                        optionLabels = new String[3];
                                        optionLabels[0] = Strings.menuTexts[0];
                                        optionLabels[1] = Strings.menuTexts[2];
                                        optionLabels[2] = Strings.menuTexts[3];
                                    }
                                }
                                else if (menuMode == 1)
                                {
                                    // Load mode: an empty slot offers only menuTexts 3; a used
                                    // slot offers menuTexts 1 and 3.
                                    if (saveData[slotMenu.selectedIndex * 25] == 0)
                                    {
                                        dialogCursor = 0;
                                        optionLabels = new String[1];
                                        optionLabels[0] = Strings.menuTexts[3];
                                    }
                                    else
                                    {
                                        dialogCursor = 0;
                                        optionLabels = new String[2];
                                        optionLabels[0] = Strings.menuTexts[1];
                                        optionLabels[1] = Strings.menuTexts[3];
                                    }
                                }

                                dialogState = 1;
                            }
                            else if (dialogState == 1)
                            {
                                // Message area as wide as the panel minus both margins and two
                                // lines high.
                                menuPanel.setSize(menuWidth - (margin << 1), lineHeight << 1);
                                
                                // The chosen label picks the message: menuTexts 0 shows menuTexts
                                // 4, 1 shows 5 and 2 shows 6; scrollOffset is zeroed so drawMenu
                                // shows the text from its first line.
                                if (optionLabels[dialogCursor].equals(Strings.menuTexts[0]))
                                {
                                    scrollOffset = 0;
                                    menuPanel.setText(Strings.menuTexts[4]);
                                    dialogState = 2;
                                }
                                else if (optionLabels[dialogCursor].equals(Strings.menuTexts[1]))
                                {
                                    scrollOffset = 0;
                                    menuPanel.setText(Strings.menuTexts[5]);
                                    dialogState = 2;
                                }
                                else if (optionLabels[dialogCursor].equals(Strings.menuTexts[2]))
                                {
                                    scrollOffset = 0;
                                    menuPanel.setText(Strings.menuTexts[6]);
                                    dialogState = 2;
                                }
                                else //  Any other option closes the popup
                                {           
                                    dialogState = 0;
                                }
                            }
                            else if (dialogState == 2)
                            {
                                // A confirm on the message acts on the chosen option; with no
                                // options it goes to the title screen.
                                if (optionLabels == null)
                                {
                                    pendingState = -5;
                                }
                                else if (optionLabels[dialogCursor].equals(Strings.menuTexts[0]))
                                {
                                    // Save shows menuTexts 7 and sets subState 2; the save itself
                                    // runs in the next frame's update. Further confirms do nothing
                                    // while subState is nonzero.
                                    if (subState == 0)
                                    {
                                        menuPanel.setText(Strings.menuTexts[7]);
                                        subState = 2;
                                    }
                                }
                                else if (optionLabels[dialogCursor].equals(Strings.menuTexts[1]))
                                {
                                    // Load shows menuTexts 8 and sets subState 3; the update phase
                                    // then starts the load on the following frame.
                                    if (subState == 0)
                                    {
                                        menuPanel.setText(Strings.menuTexts[8]);
                                        subState = 3;
                                    }
                                }
                                else if (optionLabels[dialogCursor].equals(Strings.menuTexts[2]))
                                {
                                    //  Clear the slot
                                    saveData[slotMenu.selectedIndex * 25] = 0;
                                    // Rebuilds the row text and writes record 2 so the slot shows
                                    // as empty; record 3 + slot is not touched here.
                                    refreshSlot(slotMenu.selectedIndex);
                                    saveStore.saveRecord(2, saveData);
                                    dialogState = 0;
                                }
                            }
                            break;
                        
                        case 2: //  Selection bar scrolling
                            if (dialogState == 0)
                            {
                                // In the list the ListBox moves the selection itself; in the popup
                                // the cursor stops at the first option.
                                slotMenu.moveSelection(pendingKey);
                            }
                            else if (dialogState == 1)
                            {
                                if (dialogCursor > 0)
                                {
                                    dialogCursor--;
                                }
                            }

                            break;
                        case 8: //  Selection bar scrolling
                            if (dialogState == 0)
                            {
                                slotMenu.moveSelection(pendingKey);
                            }
                            else if (dialogState == 1)
                            {
                                // Stops at the last option.
                                if (dialogCursor < optionLabels.length - 1)
                                {
                                    dialogCursor++;
                                }
                            }
                            break;

                        case 11: //  Back
                            if (dialogState == 0) //  Leave the slot list
                            {
                                // Save mode always returns to the game state.
                                if (menuMode == 0)
                                {
                                    pendingState = -7;
                                    if (gameScene.state == 50)
                                    {
                                        gameScene.menuPanel.reset();
                                        MarketScreen.menuState = 1;
                                        MarketScreen.listFocused = true;
                                    }
                                }
                                else if (menuMode == 1)
                                {
                                    if (gameStarted)
                                    {
                                        pendingState = -7;
                                        if (gameScene.state == 50)
                                        {
                                            gameScene.menuPanel.reset();
                                            MarketScreen.menuState = 1;
                                            MarketScreen.listFocused = true;
                                            slotMenu.selectedIndex = 1;
                                        }
                                    }
                                    else
                                    {
                                        // Load list opened from the main menu: return there and
                                        // set the game scene's nextState to 41; gameScene exists
                                        // here because the title entry always creates one.
                                        transitionState = -6;
                                        pendingState = transitionState;
                                        gameScene.nextState = 41;
                                    }
                                }
                            }
                            else if (dialogState == 1) //  Close the option popup
                            {
                                dialogState = 0;
                            }
                            else if (dialogState == 2) //  Close the message box
                            {
                                // With no options there is no popup to go back to, so the list is
                                // shown again.
                                if (optionLabels == null)
                                {
                                    dialogState = 0;
                                }
                                else
                                {
                                    dialogState = 1;
                                }
                            }
               
                            break;
                    }
                }
                break;
            case 1: //  Help screen
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 10:
                        case 11: //  Return to the main menu
                            transitionState = -6;
                            pendingState = transitionState;
                            break;

                        case 2: //  Previous page
                            if (textPage > 0)
                            {
                                textPage--;
                            }
                            break;

                        case 8: //  Next page
                            // The page count comes from the layout of the text set on entry.
                            if (textPage < menuPanel.getPageCount() - 1)
                            {
                                textPage++;
                            }
                            break;
                    }
                }
        		break;
            case 2: //  Sound setting screen
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 5:
                        case 10: //  Save settings
                            // Volume 0 turns sound off entirely; any other level turns it on.
                            if (soundVolume == 0)
                            {
                                soundOn = false;
                            }
                            else
                            {
                                soundOn = true;
                            }
                            
                            // Status 2 makes the next applySoundCommand(1) start the loop again at
                            // the new volume, since it only skips when the status is 1.
                            soundStatus = 2;
                            soundPlayer.setVolume(soundVolume);
                            
                            // Persists the volume in record 1.
                            soundData[0] = soundVolume;
                            saveStore.saveRecord(1, soundData);
                            
                            if (gameStarted)
                            {
                                pendingState = -7;
                                if (gameScene.state == 50)
                                {
                                    gameScene.menuPanel.reset();
                                    MarketScreen.menuState = 1;
                                    MarketScreen.listFocused = true;
                                    slotMenu.selectedIndex = 2;
                                }
                            }
                            else
                            {
                                pendingState = -6;
                            }
                            break;

                        case 11: //  Restore the previous volume
                            // Cancel also writes record 1, holding the restored volume.
                            soundVolume = savedVolume;
                            if (soundVolume == 0)
                            {
                                soundOn = false;
                            }
                            else
                            {
                                soundOn = true;
                            }
                            
                            soundStatus = 2;
                            soundPlayer.setVolume(soundVolume);
                            
                            soundData[0] = soundVolume;
                            saveStore.saveRecord(1, soundData);
                            
                            if (gameStarted)
                            {
                                pendingState = -7;
                                if (gameScene.state == 50)
                                {
                                    gameScene.menuPanel.reset();
                                    MarketScreen.menuState = 1;
                                    MarketScreen.listFocused = true;
                                    slotMenu.selectedIndex = 2;
                                }
                            }
                            else
                            {
                                pendingState = -6;
                            }                           
                            break;

                        //  Volume bar selection
                        case 4: 
                            // Volume changes take effect at once within 0 to 11; only leaving the
                            // screen stores a value.
                            if (soundVolume > 0)
                            {
                                soundVolume--;
                                soundPlayer.setVolume(soundVolume);
                            }

                            break;
                        case 6:
                            if (soundVolume < 11)
                            {
                                soundVolume++;
                                soundPlayer.setVolume(soundVolume);
                            }
                            break;
                    }
                }
        		break;
            case 3: //  Customer service screen
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {
                        case 10:
                        case 11: //  Return to the main menu
                            transitionState = -6;
                            pendingState = transitionState;
                            break;
                        case 2: //  Previous page
                            if (textPage > 0)
                            {
                                textPage--;
                            }
                            break;
                        case 8: //  Next page
                            if (textPage < menuPanel.getPageCount() - 1)
                            {
                                textPage++;
                            }
                            break;
                    }
                }
                break;
            case 5: //  Sequence of introduction
                if (pendingKey > -1)
                {
                    switch (pendingKey)
                    {   
                        case 5:
                        case 10:
                            // Steps past page 2 are ignored; fadeCounter 1 asks the update phase
                            // to act on the new step.
                            if (introStep <= 2)
                            {
                                introStep++;
                                fadeCounter = 1;
                            }
                            break;
                        case 11:
                            pendingState = -5;
                            break;
                    }
                }
                break;
        }

        // Input is consumed here: the pressed key and any unread releases are dropped.
        keyCount = 0;
        pendingKey = -1;

        if (pendingState != currentState) //  Leave the current state
        {
            switch (currentState)
            {
                case -2:
                    //  Release the splash image
                    ImageCache.releaseImage(bgImageIndex);
                    ImageCache.flushUnloadQueue();
                    bgImageIndex = -1;
                    break;
                case -3:
                    // The record store is opened only here, so the main menu and slot screens can
                    // only be reached after the sound prompt has been left.
                    saveStore = new RecordStorage("GameName");
                    
                    //  Record 1 holds the sound volume
                    if ((soundData = saveStore.loadRecord(1)) != null)
                    {
                        // With sound on, the stored volume is used and a stored 0 becomes 6; with
                        // sound off the stored volume is overwritten with 0.
                        if (soundOn)
                        {
                            soundVolume = soundData[0];
                            if (soundVolume == 0)
                            {
                                soundVolume = 6;
                            }
                        }
                        else
                        {
                            soundVolume = 0;
                            soundData[0] = soundVolume;
                            saveStore.saveRecord(1, soundData);
                        }
                    }
                    else
                    {
                        // No record yet: create record 1 with volume 6 or 0.
                        soundData = new byte[1];
                        soundVolume = (byte) (soundOn ? 6 : 0);
                        soundData[0] = soundVolume;
                        saveStore.saveRecord(1, soundData);
                    }
                    
                    //  Load sound volume into soundPlayer
                    soundPlayer.setVolume(soundVolume);

                    //  Record 2 holds the slot summaries, records 3 to 5 the saved games
                    if ((saveData = saveStore.loadRecord(2)) == null)
                    {
                        // Three 25-byte summaries, all zero so every slot reads as empty; the same
                        // zero block is also written to records 3 to 5 so each slot record exists.
                        saveData = new byte[75];
                        saveStore.saveRecord(2, saveData);
                        int i;
                        for (i = 3; i < 6; i++)
                        {
                            saveStore.saveRecord(i, saveData);
                        }
                    }
                	break;
            }
        }

        // True on every frame while pendingState is -7 and a game runs, not only on the transition
        // into the game; a first entry from the menu or intro calls applyNextState inside the
        // entry action below instead.
        if (pendingState == -7 && gameStarted)
        {
            gameScene.applyNextState();
        }
        
        //  Enter the new state
        if (pendingState != currentState)
        {
            // Restarting frameTick makes the blinking and swaying animations start from the same
            // phase on each screen.
            frameTick = 0;
            int i;
            
            switch (pendingState)
            {
                case -3:
                    // Default answer before the prompt; the key pressed there overrides it.
                    soundOn = true;
                	break;
                case -2:
                    bgImageIndex = -1;
                    break;
                case -5: //  Title screen
                    // Starts track 0 again for the title.
                    if (soundPlayer.play(0, 0))
                    {
                        soundStatus = 2;
                    }
                    // The title always gets a fresh GameScreen, so a running game is disposed here
                    // and gameStarted cleared.
                    if (gameScene != null)
                    {
                        gameScene.dispose();
                        gameScene = null;
                        gameStarted = false;
                    }

                    gameScene = new GameScreen(this);

                    // Starts the title bar animation from zero.
                    fadeCounter = 0;

                    //  Release the intro pictures
                    if (chatImage1 > -1)
                    {
                        // Present only when the intro was skipped; both intro pictures are
                        // released together.
                        ImageCache.releaseImage(chatImage1);
                        ImageCache.releaseImage(chatImage2);
                        ImageCache.flushUnloadQueue();
                        chatImage1 = -1;
                        chatImage2 = -1;
                    }

                    // Menu images loaded here stay loaded for the main menu, help, sound, service
                    // and slot screens, until the intro, a loaded game or program exit releases
                    // them.
                    bgImageIndex = ImageCache.addImage("caidan_bg");
                    loader.ensureLoaded(bgImageIndex);

                    actionTitleImage = ImageCache.addImage("zhucaidan1");
                    loader.ensureLoaded(actionTitleImage);

                    menuBarImage = ImageCache.addImage("zhucaidan2");
                    loader.ensureLoaded(menuBarImage);

                    arrowImage = ImageCache.addImage("zhucaidan3");
                    loader.ensureLoaded(arrowImage);

                    menuBackground = ImageCache.addImage("menu_1");
                    loader.ensureLoaded(menuBackground);

                    menuTitle = ImageCache.addImage("menu_2");
                    loader.ensureLoaded(menuTitle);

                    pressImage = ImageCache.addImage("press");
                    loader.ensureLoaded(pressImage);

                    scrollBarImage = ImageCache.addImage("menu_4");
                    loader.ensureLoaded(scrollBarImage);

                	break;

                case -6: //  Show the main menu
                    fadeCounter = 0;

                    // The array needs at least six entries to hold all actions.
                    menuActions = new int[Strings.mainMenuItems.length];
                    menuCount = 0;
                    //  Offer action 0 only when some slot holds a saved game
                    for (i = 2; i >= 0; i--)
                    {
                        // The search runs from slot 2 down and stops at the first used slot, so
                        // load is added at most once: no saves give 1,2,3,4,5 with menuCount 5;
                        // any save gives 0,1,2,3,4,5 with 6.
                        if (saveData[i * 25] > 0)
                        {
                            menuActions[menuCount++] = 0;
                            break;
                        }
                    }
                    for (i = 1; i <= 4; i++)
                    {
                        menuActions[menuCount++] = i;
                    }
                    menuActions[menuCount++] = 5;
                    break;

                case -7: //  Show the entire game UI
                    if (!gameStarted)
                    {
                        // A new game comes from the intro, so only its pictures are released; a
                        // loaded game comes from the slot list with the menu images still loaded.
                        if (!loadingSavedGame)
                        {
                            ImageCache.releaseImage(chatImage1);
                            ImageCache.releaseImage(chatImage2);
                                    
                            ImageCache.flushUnloadQueue();
                            chatImage1 = -1;
                            chatImage2 = -1;
                        }
                        else
                        {
                            ImageCache.releaseImage(bgImageIndex);
                            ImageCache.releaseImage(actionTitleImage);
                            ImageCache.releaseImage(menuBarImage);
                            ImageCache.releaseImage(arrowImage);
                            ImageCache.releaseImage(menuBackground);
                            ImageCache.releaseImage(menuTitle);
                            ImageCache.releaseImage(pressImage);
                            ImageCache.releaseImage(scrollBarImage);
                                    
                            ImageCache.flushUnloadQueue();
                            bgImageIndex = -1;
                            actionTitleImage = -1;
                            menuBarImage = -1;
                            arrowImage = -1;
                            menuBackground = -1;
                            menuTitle = -1;
                            pressImage = -1;
                            scrollBarImage = -1;
                        }
                        
                        // The scene is set up fresh before any saved data is written into it.
                        gameScene.initialize();
                        gameScene.applyNextState();

                        gameStarted = true;
                        
                        if (loadingSavedGame)
                        {
                            //  Restore the saved game of the selected slot
                            byte[] data = saveStore.loadRecord(3 + slotMenu.selectedIndex);
                            // Fields carry no tags and are read by position, so the reading order
                            // below is the record layout; a null record keeps the initialized
                            // defaults but still restores the play time below.
                            if (data != null)
                            {
                                int offset = 0; //  Read position in data[]

                                // Byte 0: scene id.
                                GameScreen.sceneId = data[offset++];

                                // 115 quests from index 114 down, two bytes each (status,
                                // claimed), 230 bytes in all.
                                for (i = 114; i >= 0; i--)
                                {
                                    ItemTable.quests[i].status = data[offset++];
                                    ItemTable.quests[i].claimed = data[offset++];
                                }
                                // 90 flag bytes, also from the top index down.
                                for (i = 89; i >= 0; i--)
                                {
                                    ItemTable.flags[i] = data[offset++];
                                }
                                
                                // Four characters from index 3 down, 17 bytes each: an experience
                                // int, a level byte and six equipment shorts.
                                for (i = 3; i >= 0; i--)
                                {
                                    ItemStore.exp[i] = Drawing.readInt(data, offset);
                                    offset += 4;
                                    ItemStore.levels[i] = data[offset++];
                                    int j;
                                    for (j = 5; j >= 0; j--)
                                    {
                                        ItemStore.equipment[i][j] = Drawing.readShort(data, offset);
                                        offset += 2;
                                    }
                                }
                                ItemStore.gold = Drawing.readInt(data, offset);
                                offset += 4;
                                ItemStore.itemCount = Drawing.readShort(data, offset);
                                offset += 2;
                                // Each item takes 26 bytes: id short, count, an unused byte,
                                // refine level, required level and five ints.
                                if (ItemStore.itemCount > 0)
                                {
                                	ItemStore.items = null;
                                    ItemStore.items = new ActionEntry[ItemStore.itemCount];
                                    
                                    for (i = ItemStore.itemCount - 1; i >= 0; i--)
                                    {
                                        short itemId = Drawing.readShort(data, offset);
                                        offset += 2;
                                        byte count = data[offset++];
                                        offset++; //  Unused byte
                                        byte refineLevel = data[offset++];
                                        byte requiredLevel = data[offset++];
                                        int damage = Drawing.readInt(data, offset);
                                        offset += 4;
                                        int range = Drawing.readInt(data, offset);
                                        offset += 4;
                                        int cost = Drawing.readInt(data, offset);
                                        offset += 4;
                                        int duration = Drawing.readInt(data, offset);
                                        offset += 4;
                                        int extra = Drawing.readInt(data, offset);
                                        offset += 4;
                                        
                                        ActionEntry entry;
                                        // Ids below 200 keep only id and count; the other fields
                                        // read above still advance the offset.
                                        if (itemId < 200)
                                        {
                                            entry = new ActionEntry(itemId, count);
                                        }
                                        else
                                        {
                                            entry = new ActionEntry(itemId, count, refineLevel, damage, range, cost, duration, extra, requiredLevel);
                                        }
                                        ItemStore.items[i] = entry;
                                    }
                                }

                                ItemStore.questCount = Drawing.readInt(data, offset);
                                offset += 4;
                                for (i = ItemStore.questLog.length - 1; i >= 0; i--)
                                {
                                    ItemStore.questLog[i] = Drawing.readInt(data, offset);
                                    offset += 4;
                                }
                                int j;
                                // Four ints per cell of the slot grids, row by row.
                                for (i = 0; i < ItemStore.slotIds.length; i++)
                                {
                                    for (j = 0; j < ItemStore.slotIds[i].length; j++)
                                    {
                                        ItemStore.slotIds[i][j] = Drawing.readInt(data, offset);
                                        offset += 4;
                                        ItemStore.skillLevels[i][j] = Drawing.readInt(data, offset);
                                        offset += 4;
                                        ItemStore.slotSources[i][j] = Drawing.readInt(data, offset);
                                        offset += 4;
                                        ItemStore.slotFlags[i][j] = Drawing.readInt(data, offset);
                                        offset += 4;
                                    }
                                }
                                for (i = 0; i < ItemStore.party.length; i++)
                                {
                                    ItemStore.party[i] = data[offset++];
                                }
                                for (i = 0; i < ItemStore.formation.length; i++)
                                {
                                    ItemStore.formation[i] = Drawing.readShort(data, offset);
                                    offset += 2;
                                }
                                
                                // Stats are recomputed for all four characters before hp and mp
                                // are read, so the stored hp and mp are the last values assigned.
                                for (i = 3; i >= 0; i--)
                                {
                                    ItemStore.updateStats((byte)i);
                                }
                                
                                for (i = 3; i >= 0; i--)
                                {
                                    ItemStore.hp[i] = Drawing.readInt(data, offset);
                                    offset += 4;
                                    ItemStore.mp[i] = Drawing.readInt(data, offset);
                                    offset += 4;
                                }

                                gameScene.spawnX = Drawing.readInt(data, offset);
                                offset += 4;
                                gameScene.spawnY = Drawing.readInt(data, offset);
                                offset += 4;
                                gameScene.savedCounter = Drawing.readShort(data, offset);
                                offset += 2;
                                
                                for (i = ItemStore.formationOrder.length - 1; i >= 0; i--)
                                {
                                    ItemStore.formationOrder[i] = data[offset++];
                                }
                                
                                // Final byte of the layout; offset is not advanced further.
                                gameScene.extraFlag = data[offset];
                            }
                            
                            //  Play time is stored as 8 bytes, lowest byte first
                            playTime = 0;
                            for (i = 7; i >= 0; i--)
                            {
                                playTime <<= 8;
                                // The + binds before &, so each signed byte becomes 0 to 255 (a
                                // stored -1 adds 255); summary byte 8 ends up most significant.
                                playTime += saveData[slotMenu.selectedIndex * 25 + 1 + i] + 256 & 255;
                            }
                            // Counting resumes from this frame.
                            sessionStart = lastMillis;
                        }
                        else
                        {
                            // A fresh game has no saved position, so both spawn coordinates are
                            // -1.
                            gameScene.spawnX = -1;
                            gameScene.spawnY = -1;
                        }
                    }
                    break;
                case -8: //  Quit confirmation
                    // Panel width 176 - 12 = 164, matching the panel drawn behind it.
                    menuPanel.setSize(menuWidth - 12, 156);
                    menuPanel.setDefaultColor(0);
                    menuPanel.setText("退出游戏？");
                    break;
                case -9:
                    // gameScene is disposed before the image cache is released; clearing running
                    // lets run() call destroyApp after this frame.
                    gameScene.dispose();
                    gameScene = null;
                    ImageCache.release();
                    running = false;
                    break;
                case -11: //  Choose the record slot
                    fadeCounter = 0;

                    menuPanel.setSize(menuWidth - (margin << 1), lineHeight << 1);
                    menuPanel.setDefaultColor(0);

                    dialogState = 0;
                    
                    infoLines = new String[3];
                    
                    columnWidths = new int[3];
                    
                    // The place column gets the row width minus margins, the line height and the
                    // width of eight digits: with lineHeight 20 that is 168 - 20 -
                    // width("88888888"); time fits "88:88:88" and gold twelve digits.
                    columnWidths[0] = menuWidth - (margin << 1) - lineHeight - smallFont.stringWidth("88888888");
                    columnWidths[1] = smallFont.stringWidth("88:88:88");
                    columnWidths[2] = smallFont.stringWidth("888888888888");

                    slotMenu.init(menuWidth - (margin << 1), 156, smallFont, menuWidth - (margin << 1), lineHeight << 1, margin, columnWidths);
                    
                    // One row per slot, its texts built from the summaries in saveData.
                    for (i = 0; i < 3; i++)
                    {
                        fillSlotInfo(infoLines, i);
                        slotMenu.addRow(0, infoLines);
                    }
                    
                    // No save or load in progress.
                    subState = 0;

                    break;
                case 1: //  Help screen
                    textPage = 0;
                    // Text width 176 - 12 - 15 = 149 leaves room for the scroll bar.
                    menuPanel.setSize(menuWidth - 12 - 15, 156);
                    menuPanel.setDefaultColor(0);
                    menuPanel.setText("数字%c1%2%c%对应上键，%c1%4%c%对应左键，%c1%6%c%对应右键，%c1%8%c%对应下键，%c1%5%c%对应确定键。%n%在装备店玩家可以对武器装备进行精炼，当武器装备精炼到%c1%+4%c%、%c1%+7%c%、%c1%+10%c%时会获得额外的强化属性！%n%战斗中，人形怪比较容易掉落装备，而非人形怪则比较容易掉落药！所有的攻击技能分为三级，使用达到一定次数就可以自动升级，升级后的技能威力更强。%n%游戏中有任务接的NPC头顶上会有一个%c1%！%c%,而交任务的NPC头顶上则是一个%c2%？%c%。在城内或野外会有一些闪闪发光的神秘宝箱，叫做幸运宝箱，运气好的话可以开出大量的金钱！%n%左功能键-菜单%n%右功能键-取消%n%方向键-移动%n%5键-对话/选择");
                    break;
                case 2: //  Sound settings: remember the volume to restore on cancel
                    // Coming back from pause keeps the volume captured before the pause, so cancel
                    // still restores that value.
                    if (currentState != -10)
                    {
                        savedVolume = soundVolume;
                    }
                    break;
                case 3: //  Customer service screen
                    textPage = 0;
                    menuPanel.setSize(menuWidth - 12 - 15, 156);
                    menuPanel.setDefaultColor(0);
                    menuPanel.setText("客服电话：%n%4000000000 %n%邮箱地址：%n%support@studio.example%n%游戏开发：%n%示例游戏工作室%n%www.studio.example");
                    break;
                case 5: //  Intro sequence
                    // Starts track 0 again for the intro.
                    if (soundPlayer.play(0, 0))
                    {
                        soundStatus = 2;
                    }
                        
                        // Menu images are not drawn during the intro; the title entry releases the
                        // intro pictures if the intro is skipped, and entering the game releases
                        // them otherwise.
                        ImageCache.releaseImage(bgImageIndex);
                        ImageCache.releaseImage(actionTitleImage);
                        ImageCache.releaseImage(menuBarImage);
                        ImageCache.releaseImage(arrowImage);
                        ImageCache.releaseImage(menuBackground);
                        ImageCache.releaseImage(menuTitle);
                        ImageCache.releaseImage(pressImage);
                        ImageCache.releaseImage(scrollBarImage);
                        
                        ImageCache.flushUnloadQueue();
                        bgImageIndex = -1;
                        actionTitleImage = -1;
                        menuBarImage = -1;
                        arrowImage = -1;
                        menuBackground = -1;
                        menuTitle = -1;
                        pressImage = -1;
                        scrollBarImage = -1;
                        
                        chatImage1 = ImageCache.addImage("chatu1");
                        loader.ensureLoaded(chatImage1);
                        chatImage2 = ImageCache.addImage("chatu2");
                        loader.ensureLoaded(chatImage2);
                        
                        fadeCounter = 0;
                        
                        introStep = 0;
                        
                        // 220x140 area with white text, matching the clip in drawChatScreen.
                        menuPanel.setSize(220, 140);
                        menuPanel.setDefaultColor(0xFFFFFF);
                        
                        menuPanel.setText(Strings.introPages[introStep]);
                        
                        // Text starts from offset 0, below the visible window.
                        resetScroll();
                        
                        break;
            }

            // previousState is what the pause state returns to.
            previousState = currentState;
            currentState = pendingState;
        }

        // frameTick cycles from 0 to 2520 and restarts at 0 on each transition; 2520 is a multiple
        // of 6 and 10, the periods the menu and title animations use.
        if (frameTick < 2520)
        {
            frameTick++;
        }
        else
        {
            frameTick = 0;
        }

        switch (currentState)
        {
            case -2: //  Show the splash images one after another
                // Every 30 frames the next splash image is loaded: fadeCounter 0 loads Logo11, 30
                // loads Logo12, and so on, after releasing the previous one.
                if (fadeCounter % 30 == 0)
                {
                    if (bgImageIndex > -1)
                    {
                        ImageCache.releaseImage(bgImageIndex);
                        ImageCache.flushUnloadQueue();
                        bgImageIndex = -1;
                    }
                    bgImageIndex = ImageCache.addImage("Logo1" + String.valueOf(fadeCounter / 30 + 1));
                    loader.ensureLoaded(bgImageIndex);
                    //  No more splash images
                    if (ImageCache.images[bgImageIndex] == null)
                    {
                        // A name that does not load ends the splash sequence.
                        pendingState = -3;
                    }
                }
                // fadeCounter keeps counting between loads to time the 30-frame steps.
                fadeCounter++;
                break;
            
            case -5: //  Title screen
                // Starts the music loop if it is not already playing; the menu screens call this
                // every frame.
                applySoundCommand((byte)1);

                // The title bar grows one step per frame, up to 5.
                if (fadeCounter < 5)
                {
                    fadeCounter++;
                }

                break;

            case -6: //  Display the main menu
                applySoundCommand((byte)1);

                // fadeCounter sways: frameTick % 6 values 0 to 2 increment it, 3 to 5 decrement
                // it. Starting at 0 with frameTick 1, it reaches 2 after two frames, falls to -1
                // over three, then swings between -1 and 2, moving the arrows by that many pixels.
                if (frameTick % 6 > 2)
                {
                    fadeCounter--;
                }
                else
                {
                    fadeCounter++;
                }

                break;

            case -7: //  Update the game
                gameScene.update();
                break;

            case -8: //  Quit confirmation
                applySoundCommand((byte)1);

                break;

            case -10: //  Stops play any music
                // Stops the music while paused.
                applySoundCommand((byte)2);

                break;
            
            case -11: //  User choose slot for game data save
                applySoundCommand((byte)1);

                // Work staged after a confirm: 2 then 1 then save, and 3 then 4 then load, so the
                // message set during input is drawn at least once before the work runs.
                if (subState > 0)
                {
                    if (subState <= 2)
                    {
                        if (subState == 2)
                        {   
                            subState = 1;
                        }
                        else
                        {
                            // Banks play time so the summary records it up to this frame.
                            playTime += lastMillis - sessionStart;
                            sessionStart = lastMillis;
                            // The full game goes to record 3 + slot, with the player actor taken
                            // from the world map; saveSlot then writes the summary to record 2.
                            gameScene.saveGame(3 + slotMenu.selectedIndex, gameScene.worldMap.actors[gameScene.worldMap.playerIndex]);
                            saveSlot();
                            dialogState = 0;
                            subState = 0;
                        }
                    }
                    else
                    {
                        if (subState == 3)
                        {
                            subState = 4;
                        }
                        else
                        {         
                            // A running game's item store is reset before loading; gameStarted
                            // false makes the -7 entry action restore the slot.
                            if (gameStarted)
                            {
                                ItemStore.init();
                            }
                            gameStarted = false;
                            loadingSavedGame = true;
                            pendingState = -7;
                            // subState 5 then stays until the slot list is entered again, which
                            // resets it to 0.
                            gameScene.nextState = 40;
                            subState = 5;
                        }
                    }
                }
                
                break;
            case 1:
                applySoundCommand((byte)1);
                break;

            case 2:
                applySoundCommand((byte)1);
                break;

            case 3:
                applySoundCommand((byte)1);
                break;

            case 5:
                applySoundCommand((byte)1);
                if (introStep <= 2)
                {
                    // Text rises one pixel per frame from below the window until it has fully
                    // passed: text 300 high in a 140-pixel panel takes 440 frames.
                    if (scrollOffset < menuPanel.getTextHeight() + menuPanel.height)
                    {
                        scrollOffset++;
                    }
                    else
                    {
                        scrollOffset = 0;
                    }
                    // Reaching the end advances the page just as a confirm key does.
                    if (scrollOffset == menuPanel.getTextHeight() + menuPanel.height)
                    {
                        introStep++;
                        fadeCounter = 1;
                    }
                }
                // Step 1 shows the second page; step 2 starts a new game with zero play time.
                if (fadeCounter == 1)
                {
                    if (introStep == 1)
                    {
                        menuPanel.setText(Strings.introPages[introStep]);
                        resetScroll();
                        fadeCounter = 0;
                    }
                    else if (introStep == 2)
                    {
                        loadingSavedGame = false;
                        pendingState = -7;
                        fadeCounter = 7;
                        playTime = 0;
                        sessionStart = lastMillis;
                        introDone = true;
                        fadeCounter = 0;
                    }
                }
                break;
        }

        // Anything right of x 240 or below y 320 is painted black on larger screens.
        graphics.setColor(0);
        graphics.fillRect(240, 0, getWidth() - 240, getHeight());
        graphics.fillRect(0, 320, getWidth(), getHeight() - 320);

        switch (currentState) //  Paint screen
        {
            case -2: //  Draw splash images
                if (ImageCache.images[bgImageIndex] != null)
                {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, 240, 320);
                    // Centered on a white background.
                    graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case -3: //  Ask whether to turn the sound on
                graphics.setFont(smallFont);
            	graphics.setColor(0x000000);
            	graphics.fillRect(0, 0, 240, 320);

            	graphics.setColor(0xFFFFFF);
            	graphics.drawString("是否打开声音？", 120, 160 - 8, Graphics.BOTTOM | Graphics.HCENTER);

            	// Confirm on the left, back on the right, at the bottom corners.
            	drawSoftKeyLabel(graphics, 2, 240 - 2, 320 - 2, (byte)1);
            	drawSoftKeyLabel(graphics, 2, 240 - 2, 320 - 2, (byte)2);
            	break;

            case -5: //  Title screen
                graphics.setColor(0x000000);
                graphics.setFont(smallFont);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 320);

                //  The bar grows for the first five frames
                if (fadeCounter > 0 && fadeCounter <= 5)
                {
                    // Bar width is 36 pixels per step, centered: step 1 is 36 wide at x 102, step
                    // 5 is 180 wide at x 30, where the main menu draws it; y sits two bar heights
                    // above the bottom.
                    drawTiledBar(graphics, ImageCache.images[menuBarImage], (240 - (36 * fadeCounter)) >> 1, 320 - (ImageCache.images[menuBarImage].getHeight() << 1), 36 * fadeCounter);
                }
                
                //  Blinking "press" label
                if (fadeCounter == 5 && frameTick % 10 > 4)
                {
                    graphics.setClip(0, 0, 240, 320);
                    // Visible while frameTick % 10 is 5 to 9, so it blinks five frames on and five
                    // off, centered vertically in the bar.
                    graphics.drawImage(ImageCache.images[pressImage], (240 - ImageCache.images[pressImage].getWidth()) >> 1, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - ImageCache.images[pressImage].getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                }

                break;
            case -6: //  Show the main menu
                graphics.setColor(0x000000);
                graphics.setFont(smallFont);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, 240, 320);
                // Same 180-pixel bar as the end of the title animation.
                drawTiledBar(graphics, ImageCache.images[menuBarImage], 30, 320 - (ImageCache.images[menuBarImage].getHeight() << 1), 180);

                //  Title of the selected action, one of 11 frames
                graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
                // The image is shifted up by frame * height / 11 so the chosen frame lands in the
                // clip: with a 220-pixel image each frame is 20 pixels, and action 2 shows frame 2
                // at a shift of 40.
                graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);

                //  Left and right arrows, moving with fadeCounter
                graphics.setClip(((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1) - (ImageCache.images[arrowImage].getWidth() >> 1) - fadeCounter, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - ImageCache.images[arrowImage].getHeight()) >> 1), ImageCache.images[arrowImage].getWidth() >> 1, ImageCache.images[arrowImage].getHeight());
                // Left arrow: the left half of the image, placed just left of the title frame and
                // moved further left by fadeCounter.
                graphics.drawImage(ImageCache.images[arrowImage], ((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1) - (ImageCache.images[arrowImage].getWidth() >> 1) - fadeCounter, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - ImageCache.images[arrowImage].getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                
                graphics.setClip(((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1) + ImageCache.images[actionTitleImage].getWidth() + fadeCounter, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - ImageCache.images[arrowImage].getHeight()) >> 1), ImageCache.images[arrowImage].getWidth() >> 1, ImageCache.images[arrowImage].getHeight());
                // Right arrow: drawn half an image to the left so only its right half falls in the
                // clip just right of the title, moved right by fadeCounter.
                graphics.drawImage(ImageCache.images[arrowImage], ((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1) + ImageCache.images[actionTitleImage].getWidth() - (ImageCache.images[arrowImage].getWidth() >> 1) + fadeCounter, 320 - (ImageCache.images[menuBarImage].getHeight() << 1) + ((ImageCache.images[menuBarImage].getHeight() - ImageCache.images[arrowImage].getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                
                break;

            case -7: // Paint entire game screen
                gameScene.render(graphics);
                break;

            case -8: //  Quit confirmation
                drawQuitDialog(graphics);
            	break;
            case -9:
                break;

            case -10: //  Paused screen
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 240, 320);
                
                graphics.setColor(0xFFFFFF);
                graphics.setFont(smallFont);
                graphics.drawString("暂停", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            	
                drawSoftKeyLabel(graphics, 2, 240 - 2, 320 - 2, (byte)1);
                break;

            case -11: //  Choose the record slot
               drawMenu(graphics);
                break;

            case 1: //  Help screen
                graphics.setColor(0x000000);

                graphics.setFont(smallFont);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);

                // Panel geometry shared by the help, service, sound, quit and slot screens: x 38,
                // width 164, header strip at y 237, text panel at y 77 and 156 pixels high.
                int panelX = offsetX + margin + 2;
                int panelWidth = menuWidth - 12;
                int headY = offsetY + menuHeight - 27;

                //  Create background for the menu:
                graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                
                Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX, offsetY, menuWidth, menuHeight);
                Drawing.drawStripes(graphics, MarketScreen.colorBorder, panelX, headY, panelWidth, 7);
                MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 1);
                MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 2);

                graphics.setClip(0, 0, 240, 320);
                       
                //  Create help-message panel
                int topY = offsetY + 7 + 14;
                graphics.setColor(MarketScreen.colorBackground);
                graphics.fillRect(panelX, topY, panelWidth, 156);

                //  Title box above the panel
                Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX + 20, offsetY - 10, menuWidth - 40, 30);
                // Title frame of the menu entry that opened this screen, centered in the 30-pixel
                // box at y 46.
                graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
                graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, 240, 320);
                // Draws the page chosen with codes 2 and 8.
                menuPanel.drawText(graphics, offsetX + margin + 2, topY, textPage);
                
                // Scroll bar at x 187, tracking textPage against the page count.
                Drawing.drawScrollBar(graphics, scrollBarImage, offsetX + menuWidth - 21, topY + 10, textPage, menuPanel.getPageCount(), true);
                break;

            case 2: //  Show the Setting panel
                drawSoundPanel(graphics);
                break;

            case 3: //  Customer service screen
                graphics.setColor(0x000000);

                graphics.setFont(smallFont);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                
                // Same layout as the help screen; only the text set on entry differs.
                panelX = offsetX + margin + 2;
                panelWidth = menuWidth - 12;
                headY = offsetY + menuHeight - 27;
                
                //  Background image
                graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                
                Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX, offsetY, menuWidth, menuHeight);
                Drawing.drawStripes(graphics, MarketScreen.colorBorder, panelX, headY, panelWidth, 7);
                MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 1);
                MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 2);
                
                graphics.setClip(0, 0, 240, 320);
                
                topY = offsetY + 7 + 14;
                graphics.setColor(MarketScreen.colorBackground);
                graphics.fillRect(panelX, topY, panelWidth, 156);

                //  Title box above the panel
                Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX + 20, offsetY - 10, menuWidth - 40, 30);
                graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
                graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, 240, 320);
                menuPanel.drawText(graphics, offsetX + margin + 2, topY, textPage);
                
                Drawing.drawScrollBar(graphics, scrollBarImage, offsetX + menuWidth - 21, topY + 10, textPage, menuPanel.getPageCount(), true);
                break;
                
            case 5: //  Intro screen
                drawChatScreen(graphics);
                break;
        }
    }

    public final void keyPressed(final int k)
    {
        // Only the last press before a frame is kept, since each press overwrites the one before.
        pendingKey = CodeMapper.mapCode(k);
    }

    public final void keyReleased(final int k)
    {
        // At most five releases per frame are kept; further ones are dropped.
        if (keyCount < 5)
        {
            keyBuffer[keyCount++] = CodeMapper.mapCode(k);
        }
    }

    //  Draws a bar of the given width from the three parts of the image: left end, middle tile, right end
    private static void drawTiledBar(final Graphics graphics, final Image image, final int x, final int y, final int width)
    {
        // Left end: the first third of the image, clipped at x.
        graphics.setClip(x, y, image.getWidth() / 3, image.getHeight());
        graphics.drawImage(image, x, y, 0);
        // Width left for middle tiles: for a 30-pixel image (10-pixel parts) and width 180, i is
        // 160, giving 16 tiles.
        int i = width - (image.getWidth() / 3 << 1);
        int j = x + (image.getWidth() / 3);
        if (i > 0)
        {
            // Each tile shows the middle third by drawing the image one part to the left of the
            // clip. The loop can overshoot: width 175 leaves i at -5 after 16 tiles.
            for (; i > 0; i -= (image.getWidth() / 3))
            {
                graphics.setClip(j, y, image.getWidth() / 3, image.getHeight());
                graphics.drawImage(image, j - (image.getWidth() / 3), y, 0);
                j += image.getWidth() / 3;
            }
        }
        // The right end goes at j + i, so an overshoot is pulled back over the last tile: width
        // 175 puts it at x + 165, and the bar ends exactly at x + 175.
        graphics.setClip(j + i, y, image.getWidth() / 3, image.getHeight());
        graphics.drawImage(image, j + i - (image.getWidth() / 3 << 1), y, 0);
    }

    /**
     * Draws the slot list: the running game or the menu backdrop, the panel, one two-line row per
     * slot, then the popup or the message box depending on dialogState. Without a running game the
     * backdrop is drawn only while subState is 3 or less, so it is skipped once a load has reached
     * subState 4.
     */
    private void drawMenu(Graphics graphics)
    {
        int panelX;
        int panelWidth;
        int headY;
        int topY;
        
        panelX = offsetX + margin + 2;
        panelWidth = menuWidth - 12;
                
        if (gameStarted)
        {
            // In a running game the game scene is the backdrop.
            gameScene.render(graphics);
        }
        else if (subState <= 3)
        {
            //  Background image
            graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

            //  Background box
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX, offsetY, menuWidth, menuHeight);

            //  Create header
            headY = offsetY + menuHeight - 27;
            Drawing.drawStripes(graphics, MarketScreen.colorBorder, panelX, headY, panelWidth, 7);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 1);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 2);

            //  Title box above the panel
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX + 20, offsetY - 10, menuWidth - 40, 30);

            graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
            graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);
        }
        
        graphics.setClip(0, 0, 240, 320);
        topY = offsetY + 7 + 14;
        graphics.setColor(MarketScreen.colorBackground);
        graphics.fillRect(panelX, topY, panelWidth, 156);
        
        //  Create slot menu
        int rowCount = Math.min(slotMenu.itemTotal, slotMenu.visibleCount);
        // With lineHeight 20, rows are 144 wide and 44 high (two lines plus margin) and start at x
        // 48; three rows take 132 of the 156-pixel panel, so rowY = 77 + 12 = 89.
        int rowWidth = menuWidth - (margin << 3);
        int rowHeight = (lineHeight << 1) + margin;
        int rowX = panelX + ((margin << 1) + 2);
        int rowY = topY + ((156 - (Math.min(slotMenu.visibleCount, slotMenu.itemTotal) * rowHeight)) >> 1);
        int option;
        int row;
        
        for (row = rowCount - 1; row >= 0; row--)
        {
            // Row index in the ListBox, offset by its scroll position.
            int realIdx = row + slotMenu.scrollOffset;
            boolean selected;

            if (realIdx == slotMenu.selectedIndex)
            {
                selected = true;
            }
            else
            {
                selected = false;
            }
                       
            graphics.setClip(0, 0, 240, 320);
            int rowTop = rowY + row * rowHeight;

            //  Draw the row of the menu system
            graphics.setFont(smallFont);
            if (selected)
            {
                graphics.setColor(MarketScreen.colorSelected);
            }
            else
            {
                graphics.setColor(MarketScreen.colorMid);
            }
            // Upper line in the selection or mid color, lower line in the panel background.
            graphics.fillRect(rowX, rowTop, rowWidth, lineHeight);
            graphics.setColor(MarketScreen.colorBackground);
            graphics.fillRect(rowX, rowTop + lineHeight, rowWidth, lineHeight);

            //  Border around the row
            graphics.setColor(MarketScreen.colorSelected);
            graphics.drawRect(rowX, rowTop, rowWidth - 1, (lineHeight << 1) - 1);
                        
            //  Write the row content
            if (saveData[realIdx * 25] == 0)
            {        
                // Empty slot: placeholder label with the 1-based slot number.
                graphics.setColor(0xFFFFFF);
                graphics.drawString("- 新记录" + (String.valueOf(realIdx + 1)) + "-", rowX + (lineHeight >> 2), rowTop + textBaseline, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                graphics.setColor(0x000000);
                // Used slot: place name at lower left, gold at upper right.
                ListBox.drawText(graphics, slotMenu.rows[realIdx].values[0], rowX + (lineHeight >> 2), rowTop + lineHeight + textBaseline, columnWidths[0], lineHeight, Graphics.TOP | Graphics.LEFT, selected);

                graphics.setColor(0xFFFFFF);
                ListBox.drawText(graphics, slotMenu.rows[realIdx].values[2], rowX + rowWidth - margin - columnWidths[2], rowTop + textBaseline, columnWidths[2], lineHeight, Graphics.TOP | Graphics.RIGHT, selected);
            }

            graphics.setColor(0x000000);
            // Play time at lower right for every slot, "0:00:00" when empty.
            ListBox.drawText(graphics, slotMenu.rows[realIdx].values[1], rowX + rowWidth - margin - columnWidths[1], rowTop + lineHeight + textBaseline, columnWidths[1], lineHeight, Graphics.TOP | Graphics.RIGHT, selected);
        }
        
        if (dialogState == 1)
        {
            // Popup 40 pixels wide and one line per option, its right edge at rowX +
            // slotMenu.itemWidth and its top at rowY plus one row step per visible row above the
            // selection.
            int boxWidth = 40;
            int boxHeight = lineHeight * (optionLabels.length);
            int boxX = rowX + slotMenu.itemWidth - boxWidth;
            int boxY = rowY + (((slotMenu.itemHeight + margin) * (slotMenu.selectedIndex - slotMenu.scrollOffset)));

            graphics.setClip(0, 0, 240, 320);
            Drawing.drawBox(graphics, boxX, boxY, boxWidth, boxHeight, MarketScreen.colorLight, MarketScreen.colorShadow);

            graphics.setColor(MarketScreen.colorPanel);
            // Highlight inset 2 pixels inside the cursor's line.
            graphics.fillRect(boxX + 2, boxY + (dialogCursor * lineHeight) + 2, boxWidth - 4, lineHeight - 4);

            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0x000000);
            for (option = optionLabels.length - 1; option >= 0; option--)
            {
                graphics.drawString(optionLabels[option], boxX + (boxWidth >> 1), boxY + (option * lineHeight) + textBaseline, Graphics.TOP | Graphics.HCENTER);
            }
        }
        else if (dialogState == 2)
        {
            // Message box 114 wide and two lines plus 20 pixels high, centered in the 176x208
            // panel at x 63.
            int boxWidth = 114;
            int boxHeight = 20 + (lineHeight << 1);
            int boxX = offsetX + ((menuWidth - boxWidth) >> 1);
            int boxY = offsetY + ((menuHeight - boxHeight) >> 1);

            graphics.setClip(0, 0, 240, 320);
            Drawing.drawBox(graphics, boxX, boxY, boxWidth, boxHeight, MarketScreen.colorBackground, MarketScreen.colorDark);

            graphics.setClip(0, 0, 240, 320);
            // Text starts 20 + margin below the box top and moves up by scrollOffset.
            menuPanel.drawText(graphics, boxX + margin, boxY + 20 + margin - scrollOffset);
        }
    }

    /**
     * Rebuilds the three column texts of one row from saveData after its summary changed, fitting
     * each to its column width with ListBox.addText; the slot list must have been set up first.
     */
    private void refreshSlot(int slot)
    {
        String[] info = new String[3];
        fillSlotInfo(info, slot);
        slotMenu.rows[slot].values[0] = ListBox.addText(info[0], columnWidths[0]);
        slotMenu.rows[slot].values[1] = ListBox.addText(info[1], columnWidths[1]);
        slotMenu.rows[slot].values[2] = ListBox.addText(info[2], columnWidths[2]);
    }
    
    //  Builds the grade, play time and gold texts of a slot
    private static void fillSlotInfo(String[] rowData, int slot)
    {
        // Summary layout per slot, 25 bytes from slot * 25: byte 0 nonzero marks a used slot,
        // bytes 1 to 8 hold play time in ms, byte 9 a place index, bytes 10 to 13 gold and bytes
        // 14 to 17 the party; multi-byte values are stored lowest byte first.
        int recordOffset = slot * 25;
        long timePlayed = 0;
        long gold = 0;
        
        if (saveData[recordOffset] == 0)
        {
            // Placeholders for an empty slot.
            rowData[1] = "0:00:00";
            rowData[0] = " ";
            rowData[2] = "0000000000";
            
            return;
        }
        else
        {
            int i;
            // Same unsigned, lowest-byte-first read as in the load path.
            for (i = 7; i >= 0; i--)
            {
                timePlayed <<= 8;
                timePlayed += saveData[recordOffset + 1 + i] + 256 & 255;
            }
            
            // Format h:mm:ss: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes padded to 02 and 3725
            // % 60 = 5 seconds padded to 05, so 1:02:05; hours are neither padded nor capped.
            rowData[1] = (String.valueOf(timePlayed / 3600000) + ":");
            if (timePlayed / 60000 % 60 >= 10)
            {
                rowData[1] += (String.valueOf(timePlayed / 60000 % 60) + ":");
            }
            else
            {
                rowData[1] += ("0" + String.valueOf(timePlayed / 60000 % 60) + ":");
            }
            if (timePlayed / 1000 % 60 >= 10)
            {
                rowData[1] += String.valueOf(timePlayed / 1000 % 60);
            }
            else
            {
                rowData[1] += ("0" + (String.valueOf(timePlayed / 1000 % 60)));
            }

            // Byte 9 indexes Strings.placeNames directly, so it must be a valid index there.
            rowData[0] = Strings.placeNames[saveData[recordOffset + 9]];

            // Gold from bytes 10 to 13, lowest first: 16, 39, 0, 0 gives 39 * 256 + 16 = 10000,
            // shown as 10000G.
            for (i = 3; i >= 0; i--)
            {
                gold <<= 8;
                gold += saveData[recordOffset + 10 + i] + 256 & 255;
            }
            rowData[2] = new StringBuffer().append(gold).append("G").toString();
        }
    }
    
    //  Writes the summary of the selected slot and stores it
    private void saveSlot()
    {
        // Writes the slot chosen in the list at slot * 25, in the layout fillSlotInfo reads, then
        // stores record 2 and refreshes the row.
        int recordOffset = slotMenu.selectedIndex * 25;
        
        // The lead character's level also serves as the used marker, since any nonzero byte 0
        // marks the slot as used.
        saveData[recordOffset] = ItemStore.levels[0];
        
        int i;
        for (i = 7; i >= 0; i--)
        {
            // >>> binds before &, so byte i of playTime lands at offset 1 + i, lowest byte first.
            saveData[recordOffset + 1 + i] = (byte)(playTime >>> (i << 3) & 255L);
        }
        
        // Place index derived from the current location.
        saveData[recordOffset + 9] = BattleFormulas.placeIndex(GameScreen.locationId);
        for (i = 3; i >= 0; i--)
        {
            // Gold's four bytes, lowest first; the byte cast keeps only the low 8 bits.
            saveData[recordOffset + 10 + i] = (byte)(ItemStore.gold >>> (i << 3));
        }

        for (i = 3; i >= 0; i--)
        {
            // Four party bytes at offsets 14 to 17.
            saveData[recordOffset + 14 + i] = ItemStore.party[i];
        }

        saveStore.saveRecord(2, saveData);
        refreshSlot(slotMenu.selectedIndex);
    }
    
    /**
     * Draws the sound settings: the game or menu backdrop, the panel and an 11-cell volume bar.
     */
    private void drawSoundPanel(Graphics graphics)
    {
        graphics.setColor(0x000000);

        graphics.setFont(smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        
        int topY;
        int panelX = offsetX + margin + 2;
        int panelWidth = menuWidth - 12;
        int headY = offsetY + menuHeight - 27;
        int cellWidth;
        int column;
        
        if (gameStarted)
        {
            gameScene.render(graphics);
        }
        else
        {
            //  Background image
            graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
            
            //  Background box
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX, offsetY, menuWidth, menuHeight);

            //  Create header
            Drawing.drawStripes(graphics, MarketScreen.colorBorder, panelX, headY, panelWidth, 7);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 1);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 2);

            //  Title box above the panel
            graphics.setClip(0, 0, 240, 320);
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX + 20, offsetY - 10, menuWidth - 40, 30);

            graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
            graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);
        }
        
        //  Volume bar: 11 cells, filled up to the current volume
        graphics.setClip(0, 0, 240, 320);
        topY = offsetY + 7 + 14;
		graphics.setColor(MarketScreen.colorBackground);
        graphics.fillRect(panelX, topY, panelWidth, 156);

        // Cells are (176 - 32) / 11 = 13 pixels apart from x 49, each 11 wide and 16 high at y
        // 142; cells below soundVolume are filled, so volume 4 fills four and 0 fills none.
        cellWidth = (menuWidth - 32) / 11;
		graphics.setColor(0x000000);
		for (column = 0; column < 11; column++)
		{
			if (column < soundVolume)
			{
				graphics.fillRect((offsetX + 16 + (cellWidth * column)) + 1, 142, cellWidth - 2, 16);
			}
			else
			{
				graphics.drawRect((offsetX + 16 + (cellWidth * column)) + 1, 142, cellWidth - 2, 16);
			}
        }
    }
    
    /**
     * Draws the quit prompt on the same backdrop and panel as the other menu screens, with the
     * question centered on page 0 of menuPanel.
     */
    private void drawQuitDialog(Graphics graphics)
    {
        graphics.setColor(0x000000);

        graphics.setFont(smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        
        int panelX = offsetX + margin + 2;
        int panelWidth = menuWidth - 12;
        int headY = offsetY + menuHeight - 27;
        
        if (gameStarted)
        {
            gameScene.render(graphics);
        }
        else
        {
            //  Background image
            graphics.drawImage(ImageCache.images[bgImageIndex], (240 - ImageCache.images[bgImageIndex].getWidth()) >> 1, (320 - ImageCache.images[bgImageIndex].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);

            //  Background box
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX, offsetY, menuWidth, menuHeight);

            //  Create header
            Drawing.drawStripes(graphics, MarketScreen.colorBorder, panelX, headY, panelWidth, 7);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 1);
            MarketScreen.paintIconBar(graphics, menuTitle, panelX + 6, panelX - 6 + panelWidth - (ImageCache.images[menuTitle].getWidth() / 3), headY + 2, 2);

            //  Title box above the panel
            graphics.setClip(0, 0, 240, 320);
            Drawing.drawTiledFrame(graphics, ImageCache.images[menuBackground], offsetX + 20, offsetY - 10, menuWidth - 40, 30);

            graphics.setClip((240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1), ImageCache.images[actionTitleImage].getWidth(), (ImageCache.images[actionTitleImage].getHeight() / 11));
            graphics.drawImage(ImageCache.images[actionTitleImage], (240 - ImageCache.images[actionTitleImage].getWidth()) >> 1, offsetY - 10 + ((30 - (ImageCache.images[actionTitleImage].getHeight() / 11)) >> 1) - (actionTitleFrames[menuActions[menuCursor]] * ImageCache.images[actionTitleImage].getHeight() / 11), Graphics.TOP | Graphics.LEFT);
        }
        
        graphics.setClip(0, 0, 240, 320);
        int topY = offsetY + 7 + 14;
        graphics.setColor(MarketScreen.colorBackground);
        graphics.fillRect(panelX, topY, panelWidth, 156);

        graphics.setClip(0, 0, 240, 320);
        menuPanel.drawPage(graphics, offsetX + margin + 2, topY, Graphics.HCENTER | Graphics.TOP, 0, true);
    }
	
	/**
	 * Draws an intro page: the first picture on step 0 and the second after that, centered in the
	 * top 160 pixels, then the scrolling text clipped to the band from y 160 to 300.
	 */
	private void drawChatScreen(Graphics graphics)
	{
        graphics.setColor(0x000000);

        graphics.setFont(smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
		
        int topY;
        
        if (introStep == 0)
        {
            graphics.drawImage(ImageCache.images[chatImage1], (240 - ImageCache.images[chatImage1].getWidth()) >> 1, (160 - ImageCache.images[chatImage1].getHeight()) >> 1, 0);
        }
        else
        {
            graphics.drawImage(ImageCache.images[chatImage2], (240 - ImageCache.images[chatImage2].getWidth()) >> 1, (160 - ImageCache.images[chatImage2].getHeight()) >> 1, 0);
        }
        
        graphics.setClip(0, 160, 240, 140);
        // Text starts one panel height below the band's top (y 160 + height) and rises as
        // scrollOffset grows, so it enters from below.
        topY = 160 + menuPanel.height;
		menuPanel.drawText(graphics, 10, topY - scrollOffset);
	}
	
    //  0: stop and rewind, 1: start looping, 2: stop
    public static void applySoundCommand(byte command)
    {
        // Every command is ignored while sound is off, and soundStatus is left as it was.
        if (!soundOn)
        {
            return;
        }
        if (command == 0)
        {
            // Stop and rewind act only while the loop is playing.
            if (soundStatus == 1)
            {
                soundStatus = 2;
                soundPlayer.stop();
                soundPlayer.rewind(0L);
            }
        }
        else if (command == 2)
        {
            if (soundStatus == 1)
            { 
                soundStatus = 2; 
                soundPlayer.stop();
            }
        }
        else if (command == 1 && soundStatus != 1)
        {
            // Starting is skipped while soundStatus is 1, so calling this every frame, as the menu
            // states do, keeps a single loop running.
            soundPlayer.setVolume(soundVolume);
            soundPlayer.startLoop(-1);
            soundStatus = 1;
        }
    }
    
    public static void resetScroll()
    {
        // Puts scrolled text back at its start and restarts the delay scrollPanel waits before
        // moving.
        scrollOffset = 0;
        scrollTimer = 0;
    }
    
    public static void scrollPanel(TextLayout panel)
    {
        // After a reset the first call sets the delay to 10, and nine more calls count it down to
        // 1; it then stays at 1.
        if (scrollTimer == 0)
        {
            scrollTimer = 10;
        }
        else if (scrollTimer > 1)
        {
            scrollTimer--;
        }
        // Only text taller than its panel moves: one pixel per call until it has scrolled its full
        // height, then it jumps to -height and re-enters from below. Text 200 high in a 100-pixel
        // panel runs from -100 to 200, a cycle of about 300 calls.
        if (panel.getTextHeight() > panel.height && scrollTimer == 1)
        {
            if (scrollOffset < panel.getTextHeight())
            {
                scrollOffset++;
                return;
            }
            scrollOffset = -panel.height;
        }
    }    

    /**
     * Draws one softkey label at a bottom corner of the 240x320 area; type 3 is a left-side label,
     * and other types draw nothing.
     */
    public static void drawSoftKeyLabel(final Graphics graphics, final int leftX, int rightX, int bottomY, byte type)
    {
        if (type == 1) //  Left softkey for Confirm
        {
            graphics.drawString("确认", 2, 320 - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        else if (type == 2) //  Right softkey for back
        {
            graphics.drawString("返回", 240 - 2, 320 - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        else if (type == 3)
        {
            graphics.drawString("菜单", 2, 320 - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
