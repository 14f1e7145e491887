/*
 * Runs the full-screen menu overlay. paint draws the page chosen by the static screen number on
 * top of the game scene, and keyPressed sends each key code to that page's handler. The handlers
 * move the shared static menuState and call setScreen to switch pages and rebuild the page's list.
 * Lists live in the shared GameCanvas.slotMenu, and the static slotIndices array maps each shown
 * row back to an ItemStore.items index, a skill slot, a quest log position or a shop stock entry,
 * with -1 for padding rows. Equipping, using, buying, selling and fusing write straight into
 * ItemStore and then recompute stats while keeping current HP and MP where they still fit. Most
 * images are sprite strips, and each cell is drawn by clipping to the cell and shifting the whole
 * image by the cell's offset.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 主菜单界面：状态、装备、物品、任务、技能、系统各页，以及商店买卖与合成。
 */
public final class MarketScreen {
    /**
     * Static, so the static painters paintItemList, paintGoldPanel and paintIconBar reach the
     * game's image indices and states through it. Only the one-argument constructor sets it, so
     * that constructor must have run before any paint or key call.
     */
    private static GameScreen game;
    /**
     * Step within the current page, shared statically with paintItemList and the other static
     * helpers. Its meaning differs per page. On the item page 0 is tab choice, 1 category choice,
     * 2 the list, 3 the use popup and 4 the party chooser. In the shop 0 is browsing, 1 the popup,
     * 2 the quantity choice, 3 the confirmation, 4 the result and 10 a refusal message. The fusion
     * page uses subState instead.
     */
    public static byte menuState;
    /**
     * Highlighted option of a two-option popup, where 1 is the cancel or remove choice, or the
     * party position 0..3 in the item page's party chooser. Most confirm and back presses set it
     * back to 0.
     */
    private byte selectedSlot;
    /**
     * Party position 0..3 on the status, equipment and skill pages, or the category
     * 0..Strings.categoryNames.length - 1 on the item page. It is also the sprite id passed to
     * loadPreview and the cell index into the four-cell portrait strip.
     */
    private byte selectedRow;
    /**
     * When false, lists draw with no highlighted row. It is set true once a list takes the cursor
     * and false when backing out to tab choice. paintItemList forces it true whenever
     * game.nextState is not 50.
     */
    static boolean listFocused = true;
    /**
     * Equipment slot 0..5 on the equipment page; keys 2 and 8 wrap it from 0 to 5 and from 5 to 0.
     * Slot 0 can be replaced but never emptied.
     */
    private byte selectedCol = 0;
    /**
     * Panel size in pixels on the 240 by 320 display; every painter places its parts relative to
     * offsetX, offsetY and these two values.
     */
    public int width;
    private int height;
    public static int offsetX;
    private static int offsetY;
    /**
     * Current page, judged by what each paint and key branch does: 1 status, 2 equipment, 3 items,
     * 4 quest list, 5 skills, 6 system options, 7 buying, 8 selling, 9 quest detail, 10 fusion.
     * Page 0 draws only the scene and ignores keys. The tab keys cycle through pages
     * 1..Strings.tabTitles.length.
     */
    public static int screen;
    /**
     * Page that open() starts on.
     */
    public int page;
    /**
     * Quest id shown on page 9, or -1. setScreen(4) reloads the quest list only when this is -1,
     * so coming back from the detail page keeps the list and its selection. The tab keys on page 4
     * set it to -1 first, so a later visit reloads the list.
     */
    public short selectedQuest;
    /**
     * Top y of the highlighted list row, recorded by paintItemList while it draws. The popups read
     * it to sit just under that row, so paintItemList has to run earlier in the same paint.
     */
    private static int selectedItemY;
    /**
     * Frame counter 0..10 for the pair of arrows beside the portrait while menuState is 1. It
     * wraps to 0 after 10, and its parity decides where each arrow sits.
     */
    private short animFrame;
    /**
     * Fusion row in use: 0 the first card, 1 the second card, 2 the fuse command. refreshList also
     * uses it on page 10 to pick which inventory groups to list.
     */
    public byte step;
    /**
     * Fusion stage: 0 the three-row menu, 1 picking a card from the inventory, 2 the yes/no
     * prompt, 3 a refusal message, 4 the success message. setScreen(10) does not reset it; it
     * rebuilds the slots only when it finds it at 0.
     */
    public static byte subState;
    /**
     * Labels of the two fusion slots. Each starts as its placeholder text, Strings.fusionTexts[0]
     * or [1], and takes the chosen row's text after a pick. The fuse command tests whether both
     * slots are filled by comparing these labels against the placeholders.
     */
    private String[] names;
    /**
     * Maps each list row to what it stands for: an ItemStore.items index on the item, equipment,
     * selling and fusion lists, a shopStock index when buying, a skill slot, or a quest log
     * position. Padding rows added by refreshList keep -1, which is why most reads check for -1,
     * the array bound and null before indexing ItemStore.items. Its length follows
     * GameData.statTable, which caps how many rows can be mapped.
     */
    public static int[] slotIndices = new int[GameData.statTable.length];
    /**
     * Choice in the fusion prompt: key 4 sets it, key 6 clears it, and the confirm key fuses only
     * when it is true. It is cleared before the prompt opens, so the prompt starts on the second
     * answer.
     */
    private boolean confirmYes;
    /**
     * ItemStore.items indices of the two cards chosen for fusion. Each is meaningful only once the
     * matching names entry no longer holds its placeholder.
     */
    private int firstIndex;
    private int secondIndex;
    /**
     * Panel palette as packed RGB ints for Graphics.setColor; boxes, popups, list rows and tabs
     * all draw from these nine values.
     */
    public static int colorBorder = 9733731;
    public static int colorBackground = 16707526;
    public static int colorPreview = 3089152;
    public static int colorDark = 4268032;
    public static int colorMid = 7164416;
    public static int colorSelected = 4666624;
    public static int colorShadow = 5738837;
    public static int colorLight = 15269788;
    public static int colorPanel = 11134049;
    /**
     * Gap from the panel top to the tab strip; the content area begins topMargin plus one tab
     * height below offsetY.
     */
    private int topMargin = 7;
    /**
     * True when the quest detail page is used to accept or hand in a quest, where the confirm key
     * runs those actions. False when the page was opened from the quest list, where the confirm
     * key goes back to the list.
     */
    public boolean fromScript;
    /**
     * One ActionEntry with count 1 per id in the current shop's id group. Bundle and service
     * purchases reach into this array through GameData.bundleContents and
     * GameData.serviceContents, so initShop builds it for every buying page, not only for plain
     * item shops.
     */
    private static ActionEntry[] shopStock;
    /**
     * Amount chosen in shop state 2. Keys 4 and 6 wrap it within 1..maxQuantity, and it goes back
     * to 1 after a sale completes.
     */
    private int quantity;
    /**
     * Upper bound for quantity. When selling, it is the owned count minus copies equipped by any
     * filled party entry. When buying, it is 99 minus the count already owned. A value of 0 sends
     * the shop to its refusal state 10.
     */
    private int maxQuantity;
    /**
     * Lets paintCompare swap the detail text for a level or usability warning once per selection
     * change. paint runs every frame, and setting the text every frame would also reset its scroll
     * every frame.
     */
    private boolean warningPending;
    /**
     * Horizontal offset of the status page's right column (portrait strip, bars and level) from
     * the content's left edge.
     */
    private int labelX = 82;
    /**
     * Vertical offset from the content top to the stripe under the preview sprite; it also feeds
     * the content-area height.
     */
    private static int panelOffset = 99;
    /**
     * Animated sprite of the selected member, built by loadPreview. setScreen calls loadPreview
     * for the status, equipment and skill pages, which the pages that draw the preview rely on.
     * paint advances it one frame per call.
     */
    private Sprite preview;
    /**
     * Created on first use by loadPreview and kept across member changes; release() hands it back
     * and clears it, and the next loadPreview builds a new one.
     */
    private ResourceManager spritePool;
    /**
     * Text ids returned by ListBox.addText for the six equipment slot names of the selected
     * member. They are rebuilt whenever the member or that member's equipment changes.
     */
    private int[] rowLabelIds = new int[6];
    /**
     * 99 + 57 = 156 pixels, the height given to full-height lists. Detail boxes take what is left
     * below three list rows: panelHeight - (lineHeight + 2) * 3 - 10.
     */
    private static int panelHeight = 99 + 57;

    /**
     * Fixes the panel at 176 by 208 and centres it on the 240 by 320 display. offsetX = (240 -
     * 176) >> 1 = 32 and offsetY = (320 - 208) >> 1 = 56, because shift binds weaker than minus.
     * game is static, so the latest constructed instance's game serves every instance and every
     * static painter.
     */
    public MarketScreen(GameScreen game) {
        MarketScreen.game = game;
        this.width = 176;
        this.height = 208;
        offsetX = 240 - this.width >> 1;
        offsetY = 320 - this.height >> 1;
    }

    /**
     * Sets nothing: width and height stay 0, and the static game keeps whatever the other
     * constructor last stored.
     */
    public MarketScreen() {}

    /**
     * Drops the preview and returns the pool's resources. The preview field is null until
     * loadPreview runs again.
     */
    public final void release() {
        this.preview = null;
        if (this.spritePool != null) {
            this.spritePool.release();
            this.spritePool = null;
        }
    }

    /**
     * setScreen does the per-page reset for page and then stores the page into screen again.
     */
    public final void open() {
        screen = this.page;
        this.setScreen(screen);
    }

    /**
     * Draws the scene first and then the page for screen on top of it. Every page case repeats the
     * same tiled frame, content background, bottom stripe, icon pair and gold panel; the
     * page-specific parts between them depend on menuState. Page 0 shows the scene alone.
     */
    public final void paint(Graphics gfx) {
        game.drawScene(gfx);
        switch (screen) {
            case 0:
                return;
            case 1:
                this.paintStatus(gfx);
                return;
            case 2: {
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentX = offsetX + 6;
                // The tab image stacks six tabs vertically, so one tab is a sixth of its height,
                // and the content starts that far below the top margin.
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                // State 3 is the candidate list, which paints the list and the comparison box
                // instead of the preview, the portrait and the slot column.
                if (menuState != 3) {
                    gfx.setClip(0, 0, 240, 320);
                    contentY++;
                    gfx.setColor(colorPreview);
                    // Box behind the preview sprite; advanceFrame steps the animation every time
                    // paint runs, so the animation speed follows the paint rate.
                    gfx.fillRect(contentX + 5, contentY + 5, 70, 70);
                    this.preview.advanceFrame();
                    this.preview.paint(gfx, -(contentX + 41), -(contentY + 67));
                    gfx.setClip(0, 0, 240, 320);
                    int rowY = contentY + (panelOffset - 13);
                    Drawing.drawStripes(gfx, colorBorder, contentX, rowY, contentWidth >> 1, 5);
                    // The portrait strip has four cells stacked vertically and normally shows cell
                    // selectedRow. While quest 18's status is not 4, member 3 shows cell 2
                    // instead, because h >> 2 << 1 is two cells.
                    if (ItemTable.quests[18].status != 4 && this.selectedRow == 3) {
                        gfx.setClip(contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                        gfx.drawImage(ImageCache.images[game.menu9Image], contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2 << 1), 0);
                    } else {
                        gfx.setClip(contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                        gfx.drawImage(ImageCache.images[game.menu9Image], contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2) * this.selectedRow, 0);
                    }

                    // Arrows around the portrait while choosing a member. The two halves of
                    // menu5Image serve as left and right arrow. On even frames the left arrow sits
                    // at +5 and the right one at +62; on odd frames they sit at +7 and +60, so
                    // they step 2 pixels toward each other and back.
                    if (menuState == 1) {
                        ++this.animFrame;
                        if (this.animFrame > 10) {
                            this.animFrame = 0;
                        }

                        gfx.setClip(contentX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
                        gfx.drawImage(ImageCache.images[game.menu5Image], contentX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, 0);
                        gfx.setClip(contentX + 60 + (this.animFrame % 2 == 0 ? 2 : 0), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
                        gfx.drawImage(ImageCache.images[game.menu5Image], contentX + 60 + (this.animFrame % 2 == 0 ? 2 : 0) - (ImageCache.images[game.menu5Image].getWidth() >> 1), rowY + 2, 0);
                    }

                    rowY += 17;
                    Drawing.drawStripes(gfx, colorBorder, contentX, rowY, contentWidth >> 1, 5);
                    // Level row: cell 0 of the seven-cell stat icon strip, then the member's level
                    // centred at +60 in digits from the thirteen-cell menu4 strip.
                    gfx.setClip(contentX + 10, rowY + 1, ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
                    gfx.drawImage(ImageCache.images[game.menu10Image], contentX + 10, rowY + 1, 0);
                    Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], ItemStore.levels[this.selectedRow], contentX + 60, rowY + 3, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
                    rowY += 16;
                    gfx.setClip(0, 0, 240, 320);
                    gfx.setColor(colorDark);
                    // Dark outline with a lighter fill one pixel inside, the two-rectangle border
                    // used for every box. The box reaches down to 5 pixels above the bottom stripe
                    // at offsetY + height - 27.
                    gfx.fillRect(contentX + 1, rowY, (contentWidth >> 1) + 1, offsetY + this.height - 27 - rowY - 5);
                    gfx.setColor(colorSelected);
                    gfx.fillRect(contentX + 2, rowY + 1, (contentWidth >> 1) - 1, offsetY + this.height - 27 - rowY - 7);
                    int firstIcon = 0;
                    int secondIcon = 0;
                    // Stats of the item in the selected slot. The pair of stat icons depends on
                    // its group: under 29 icons 1 and 2, 29 icons 2 and 3, 35 icons 6 and 2, 41
                    // icons 6 and 3, 47 icons 1 and 3, 53 icons 3 and 4. These are the first two
                    // icons paintCompare shows for the same group, and any other group shows icon
                    // 0 twice.
                    if (ItemStore.equipment[this.selectedRow][this.selectedCol] != -1) {
                        if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group < 29) {
                            firstIcon = 1;
                            secondIcon = 2;
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group == 29) {
                            firstIcon = 2;
                            secondIcon = 3;
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group == 35) {
                            firstIcon = 6;
                            secondIcon = 2;
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group == 41) {
                            firstIcon = 6;
                            secondIcon = 3;
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group == 47) {
                            firstIcon = 1;
                            secondIcon = 3;
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][this.selectedCol]].group == 53) {
                            firstIcon = 3;
                            secondIcon = 4;
                        }

                        gfx.setClip(contentX + 6, rowY + 3, ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
                        gfx.drawImage(ImageCache.images[game.menu10Image], contentX + 6, rowY + 3 - ImageCache.images[game.menu10Image].getHeight() / 7 * firstIcon, 0);
                        gfx.setClip(contentX + 40, rowY + 5, ImageCache.images[game.menu4Image].getWidth() / 13, ImageCache.images[game.menu4Image].getHeight());
                        // Cell 11 of the digit strip goes in front of each number.
                        gfx.drawImage(ImageCache.images[game.menu4Image], contentX + 40 - ImageCache.images[game.menu4Image].getWidth() / 13 * 11, rowY + 5, 0);
                        // With equippedOnly true, compareDamage and compareRange return the
                        // equipped item's own value including its refine bonus, not a difference.
                        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], compareDamage(this.selectedRow, this.selectedCol, true), contentX + 47, rowY + 5, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(contentX + 6, rowY + 3 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 3), ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
                        gfx.drawImage(ImageCache.images[game.menu10Image], contentX + 6, rowY + 3 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 3) - ImageCache.images[game.menu10Image].getHeight() / 7 * secondIcon, 0);
                        gfx.setClip(contentX + 40, rowY + 5 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 3), ImageCache.images[game.menu4Image].getWidth() / 13, ImageCache.images[game.menu4Image].getHeight());
                        gfx.drawImage(ImageCache.images[game.menu4Image], contentX + 40 - ImageCache.images[game.menu4Image].getWidth() / 13 * 11, rowY + 5 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 3), 0);
                        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], compareRange(this.selectedRow, this.selectedCol, true), contentX + 47, rowY + 5 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 3), ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // An empty slot gets the empty-slot label centred in the box: the x offset
                        // is half of the box width minus the text width, and the y offset is half
                        // of the box height minus the font height.
                        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        gfx.setColor(16777215);
                        gfx.drawString(Strings.labels[2], contentX + 2 + ((contentWidth >> 1) - 1 - font.stringWidth(Strings.labels[2]) >> 1), rowY + 1 + (offsetY + this.height - 27 - rowY - 7 - GameCanvas.fontHeight >> 1), 0);
                    }

                    // Right half: one row per equipment slot, each menu14 height + 2 tall with 3
                    // pixels between. contentHeight is reused from here on as that row height.
                    int listX = offsetX + (contentWidth >> 1) + 9;
                    int listY = offsetY + this.topMargin + headerHeight + 4;
                    contentHeight = ImageCache.images[game.menu14Image].getHeight() + 2;
                    // Icon cell per slot. The first slot shows the member's own cell 0..3 and the
                    // others show cells 4, 6, 7, 8 and 5, the same cells paintCategoryIcons uses
                    // for slots 1..5.
                    int[][] slotIcons = new int[][]{{0, 4, 6, 7, 8, 5}, {1, 4, 6, 7, 8, 5}, {2, 4, 6, 7, 8, 5}, {3, 4, 6, 7, 8, 5}};
                    boolean highlighted = false;
                    for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                        gfx.setClip(0, 0, 240, 320);
                        gfx.setColor(colorDark);
                        gfx.fillRect(listX, listY + i * (contentHeight + 3), (contentWidth >> 1) - 4, contentHeight);
                        // Only a focused list highlights the selectedCol row; the flag is passed
                        // on so ListBox.drawText can style highlighted text.
                        if (listFocused) {
                            if (this.selectedCol == i) {
                                gfx.setColor(colorSelected);
                                highlighted = true;
                            } else {
                                gfx.setColor(colorMid);
                                highlighted = false;
                            }
                        } else {
                            gfx.setColor(colorMid);
                        }

                        gfx.fillRect(listX + 1, listY + 1 + i * (contentHeight + 3), (contentWidth >> 1) - 6, contentHeight - 2);
                        gfx.setClip(listX + 1, listY + 1 + i * (contentHeight + 3), ImageCache.images[game.menu14Image].getWidth() / 11, ImageCache.images[game.menu14Image].getHeight());
                        gfx.drawImage(ImageCache.images[game.menu14Image], listX + 1 - ImageCache.images[game.menu14Image].getWidth() / 11 * slotIcons[this.selectedRow][i], listY + 1 + i * (contentHeight + 3), 0);
                        gfx.setClip(0, 0, 240, 320);
                        gfx.setColor(16777215);
                        ListBox.drawText(gfx, this.rowLabelIds[i], listX + 1 + ImageCache.images[game.menu14Image].getWidth() / 11, listY + (GameCanvas.lineHeight - GameCanvas.fontHeight >> 1) + i * (contentHeight + 3), (contentWidth >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11, contentHeight - 2, 0, highlighted);
                    }
                }

                // Bottom bar: a stripe, the left and right cells of the three-cell menu2 strip,
                // and the gold panel centred in an 80-pixel box.
                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
                int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
                paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
                // Change/remove popup for the selected slot, using cells 7 and 8 of the
                // eleven-cell menu17 strip. Slot 0, or a slot with no item, offers only cell 7.
                // This matches handleEquipKey, which toggles selectedSlot only when the column is
                // not 0 and the slot holds an item.
                if (menuState == 2) {
                    gfx.setClip(0, 0, 240, 320);
                    int optionStep = ImageCache.images[game.menu17Image].getHeight() / 11 + 2;
                    int[] options = new int[]{7, 8};
                    if (this.selectedCol == 0 || ItemStore.equipment[this.selectedRow][this.selectedCol] == -1) {
                        options = new int[]{7};
                    }

                    int popupX = offsetX + this.width - 50;
                    // Popup top is one row below the selected slot's top, that is (selectedCol +
                    // 1) rows of (row height + 3) under the tab strip.
                    int popupY = offsetY + this.topMargin + headerHeight + (this.selectedCol + 1) * (contentHeight + 3);
                    int popupHeight = optionStep * options.length + 10;
                    // Four nested rectangles form the popup border: panel colour, shadow, panel
                    // again, then the light fill.
                    gfx.setColor(colorPanel);
                    gfx.fillRect(popupX, popupY, 50, popupHeight);
                    gfx.setColor(colorShadow);
                    gfx.fillRect(popupX + 1, popupY + 1, 48, popupHeight - 2);
                    gfx.setColor(colorPanel);
                    gfx.fillRect(popupX + 2, popupY + 2, 46, popupHeight - 4);
                    gfx.setColor(colorLight);
                    gfx.fillRect(popupX + 3, popupY + 3, 44, popupHeight - 6);
                    for (int i = 0; i < options.length; ++i) {
                        if (this.selectedSlot == i) {
                            gfx.setColor(colorBorder);
                        } else {
                            gfx.setColor(colorPanel);
                        }

                        gfx.setClip(0, 0, 240, 320);
                        gfx.fillRect(popupX + 5, popupY + 6 + optionStep * i, 40, ImageCache.images[game.menu17Image].getHeight() / 11);
                        gfx.setClip(popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i, ImageCache.images[game.menu17Image].getWidth(), ImageCache.images[game.menu17Image].getHeight() / 11);
                        gfx.drawImage(ImageCache.images[game.menu17Image], popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i - ImageCache.images[game.menu17Image].getHeight() / 11 * options[i], 0);
                    }
                }

                // Candidate list for the slot. paintCategoryIcons paints the list itself, then the
                // comparison box is drawn against what the member wears. A padding or out-of-range
                // row passes null, so only the empty box is drawn.
                if (menuState == 3) {
                    this.paintCategoryIcons(gfx);
                    if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                        this.paintCompare(gfx, ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], this.selectedRow);
                    } else {
                        this.paintCompare(gfx, null, this.selectedRow);
                    }

                    Drawing.drawScrollBar(gfx, game.menu4Image, offsetX + this.width - 21, offsetY + 24, GameCanvas.slotMenu.selectedIndex, GameCanvas.slotMenu.itemTotal, true);
                }

                this.paintTabs(gfx);
                return;
            }
            // Item page: category icons and list at the top, the detail box below, plus the use
            // popup in state 3 and the party chooser in state 4.
            case 3: {
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentX = offsetX + 6;
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                // States 0..3 draw the detail box with the panel text; in state 4 paintCompare
                // draws that box instead.
                if (menuState < 4) {
                    int detailY = offsetY + this.topMargin + (GameCanvas.lineHeight + 2) * 3 + 20;
                    int detailX = (240 - GameCanvas.slotMenu.listWidth >> 1) + 5;
                    gfx.setClip(0, 0, 240, 320);
                    gfx.setColor(colorDark);
                    gfx.fillRect(detailX, detailY, 113, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 10);
                    gfx.setColor(colorSelected);
                    gfx.fillRect(detailX + 1, detailY + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                    // The detail text auto-scrolls only while the list has focus; otherwise it
                    // stays at the current GameCanvas.scrollOffset.
                    if (listFocused) {
                        GameCanvas.scrollPanel(GameCanvas.menuPanel);
                    }

                    gfx.setColor(16777215);
                    gfx.setClip(detailX + 1, detailY + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                    GameCanvas.menuPanel.drawText(gfx, detailX + 1, detailY + 1 - GameCanvas.scrollOffset);
                    this.paintCategoryIcons(gfx);
                }

                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
                int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
                paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
                this.paintTabs(gfx);
                if (menuState != 4) {
                    Drawing.drawScrollBar(gfx, game.menu4Image, offsetX + this.width - 21, offsetY + 24, GameCanvas.slotMenu.selectedIndex, GameCanvas.slotMenu.itemTotal, true);
                }

                // Category 7 gets neither the popup nor the chooser.
                if (this.selectedRow <= 6) {
                    if (menuState == 3) {
                        gfx.setClip(0, 0, 240, 320);
                        int optionStep = ImageCache.images[game.menu17Image].getHeight() / 11 + 2;
                        int popupX = offsetX + this.width - 50;
                        // Popup sits just under the highlighted row; selectedItemY was set moments
                        // earlier by the paintItemList call inside paintCategoryIcons.
                        int popupY = selectedItemY + GameCanvas.slotMenu.itemHeight;
                        int popupHeight = (optionStep << 1) + 10;
                        // The second option is the cancel choice in both cases (cell 1). Category
                        // 6 shows cell 0 as its first option, and the other categories show cell
                        // 7.
                        int[] options = new int[]{7, 1};
                        if (this.selectedRow == 6) {
                            options = new int[]{0, 1};
                        }

                        gfx.setColor(colorPanel);
                        gfx.fillRect(popupX, popupY, 50, popupHeight);
                        gfx.setColor(colorShadow);
                        gfx.fillRect(popupX + 1, popupY + 1, 48, popupHeight - 2);
                        gfx.setColor(colorPanel);
                        gfx.fillRect(popupX + 2, popupY + 2, 46, popupHeight - 4);
                        gfx.setColor(colorLight);
                        gfx.fillRect(popupX + 3, popupY + 3, 44, popupHeight - 6);
                        for (int i = 0; i < 2; ++i) {
                            if (this.selectedSlot == i) {
                                gfx.setColor(colorBorder);
                            } else {
                                gfx.setColor(colorPanel);
                            }

                            gfx.setClip(0, 0, 240, 320);
                            gfx.fillRect(popupX + 5, popupY + 6 + optionStep * i, 40, ImageCache.images[game.menu17Image].getHeight() / 11);
                            gfx.setClip(popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i, ImageCache.images[game.menu17Image].getWidth(), ImageCache.images[game.menu17Image].getHeight() / 11);
                            gfx.drawImage(ImageCache.images[game.menu17Image], popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i - ImageCache.images[game.menu17Image].getHeight() / 11 * options[i], 0);
                        }

                        return;
                    }

                    // Party chooser: one portrait per filled party entry, packed into consecutive
                    // rows. The highlight tests the party position selectedSlot, while the row
                    // counter advances only for drawn entries. For example, with party {0, -1, 2,
                    // 3} entry 2 lands on row 1.
                    if (menuState == 4) {
                        int listY = offsetY + (this.topMargin << 1) + headerHeight;
                        int row = 0;
                        int iconX = 240 - ImageCache.images[game.menu9Image].getWidth() >> 1;
                        for (int i = 0; i < ItemStore.party.length; ++i) {
                            if (ItemStore.party[i] != -1) {
                                if (this.selectedSlot == i) {
                                    gfx.setClip(0, 0, 240, 320);
                                    gfx.setColor(colorPanel);
                                    gfx.fillRect(iconX - 10, listY - 3 + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth() + 20, (ImageCache.images[game.menu9Image].getHeight() >> 2) + 6);
                                    gfx.setColor(colorShadow);
                                    gfx.fillRect(iconX - 9, listY - 2 + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth() + 18, (ImageCache.images[game.menu9Image].getHeight() >> 2) + 4);
                                    gfx.setColor(colorPanel);
                                    gfx.fillRect(iconX - 8, listY - 1 + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth() + 16, (ImageCache.images[game.menu9Image].getHeight() >> 2) + 2);
                                    gfx.setColor(colorLight);
                                    gfx.fillRect(iconX - 7, listY + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth() + 14, ImageCache.images[game.menu9Image].getHeight() >> 2);
                                }

                                // The same quest-18 rule as the portrait above: while quest 18's
                                // status is not 4, member 3 shows portrait cell 2.
                                if (ItemTable.quests[18].status != 4 && ItemStore.party[i] == 3) {
                                    gfx.setClip(iconX, listY + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                                    gfx.drawImage(ImageCache.images[game.menu9Image], iconX, listY + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row - (ImageCache.images[game.menu9Image].getHeight() >> 2 << 1), 0);
                                } else {
                                    gfx.setClip(iconX, listY + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                                    gfx.drawImage(ImageCache.images[game.menu9Image], iconX, listY + ((ImageCache.images[game.menu9Image].getHeight() >> 2) + 4) * row - (ImageCache.images[game.menu9Image].getHeight() >> 2) * ItemStore.party[i], 0);
                                }

                                ++row;
                            }
                        }

                        // Shows the effect of the highlighted item for the chosen party position.
                        this.paintCompare(gfx, ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], this.selectedSlot);
                        return;
                    }
                }

                return;
            }
            // Quest list page: the list, tabs and a scroll bar, with no detail box.
            case 4: {
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentX = offsetX + 6;
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                paintItemList(gfx, (byte) screen);
                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
                int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
                paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
                this.paintTabs(gfx);
                Drawing.drawScrollBar(gfx, game.menu4Image, offsetX + this.width - 21, offsetY + 24, GameCanvas.slotMenu.selectedIndex, GameCanvas.slotMenu.itemTotal, true);
                return;
            }
            // Skill page: the skill list with its detail box, plus the preview, portrait, member
            // arrows and level used on the equipment page.
            case 5: {
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentX = offsetX + 6;
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                paintItemList(gfx, (byte) screen);
                int detailY = offsetY + this.topMargin + (GameCanvas.lineHeight + 2) * 3 + 20;
                // +40 puts the detail box under the skill list, which paintItemList shifts right
                // by 40 for tab 5.
                int detailX = (240 - GameCanvas.slotMenu.listWidth >> 1) + 40;
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(colorDark);
                gfx.fillRect(detailX, detailY, 80, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 10);
                gfx.setColor(colorSelected);
                gfx.fillRect(detailX + 1, detailY + 1, 78, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                if (listFocused) {
                    GameCanvas.scrollPanel(GameCanvas.menuPanel);
                }

                gfx.setColor(16777215);
                gfx.setClip(detailX + 1, detailY + 1, 78, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                GameCanvas.menuPanel.drawText(gfx, detailX + 1, detailY + 1 - GameCanvas.scrollOffset);
                gfx.setClip(0, 0, 240, 320);
                contentY++;
                gfx.setColor(colorPreview);
                gfx.fillRect(contentX + 5, contentY + 5, 70, 70);
                this.preview.advanceFrame();
                this.preview.paint(gfx, -(contentX + 41), -(contentY + 67));
                gfx.setClip(0, 0, 240, 320);
                int rowY = contentY + (panelOffset - 13);
                Drawing.drawStripes(gfx, colorBorder, contentX, rowY, contentWidth >> 1, 5);
                if (ItemTable.quests[18].status != 4 && this.selectedRow == 3) {
                    gfx.setClip(contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                    gfx.drawImage(ImageCache.images[game.menu9Image], contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2 << 1), 0);
                } else {
                    gfx.setClip(contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
                    gfx.drawImage(ImageCache.images[game.menu9Image], contentX + ((contentWidth >> 1) + 4 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2) * this.selectedRow, 0);
                }

                if (menuState == 1) {
                    ++this.animFrame;
                    if (this.animFrame > 10) {
                        this.animFrame = 0;
                    }

                    gfx.setClip(contentX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
                    gfx.drawImage(ImageCache.images[game.menu5Image], contentX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, 0);
                    gfx.setClip(contentX + 60 + (this.animFrame % 2 == 0 ? 2 : 0), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
                    gfx.drawImage(ImageCache.images[game.menu5Image], contentX + 60 + (this.animFrame % 2 == 0 ? 2 : 0) - (ImageCache.images[game.menu5Image].getWidth() >> 1), rowY + 2, 0);
                }

                rowY += 17;
                Drawing.drawStripes(gfx, colorBorder, contentX, rowY, contentWidth >> 1, 5);
                gfx.setClip(contentX + 10, rowY + 1, ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
                gfx.drawImage(ImageCache.images[game.menu10Image], contentX + 10, rowY + 1, 0);
                Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], ItemStore.levels[this.selectedRow], contentX + 60, rowY + 3, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
                int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
                paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
                this.paintTabs(gfx);
                return;
            }
            // System options. The list is hidden while GameCanvas.pendingState is -11, the value
            // the first two options set.
            case 6: {
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentX = offsetX + 6;
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                if (GameCanvas.pendingState != -11) {
                    paintItemList(gfx, (byte) screen);
                }

                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
                int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
                paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
                this.paintTabs(gfx);
                return;
            }
            case 7:
                this.paintShop(gfx);
                return;
            case 8:
                this.paintShop(gfx);
                return;
            // Quest detail: setScreen(9) fills the panel text, which scrolls inside the whole
            // content area. Only the left bottom icon is drawn, and there are no tabs or gold
            // panel.
            case 9: {
                int contentX = offsetX + 6;
                int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
                int contentWidth = this.width - 12;
                int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
                Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
                gfx.setClip(0, 0, 240, 320);
                int contentY = offsetY + (this.topMargin + headerHeight);
                gfx.setColor(colorBackground);
                gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
                GameCanvas.scrollPanel(GameCanvas.menuPanel);
                gfx.setClip(contentX, contentY, contentWidth, contentHeight);
                GameCanvas.menuPanel.drawText(gfx, contentX, contentY - GameCanvas.scrollOffset);
                int barY = offsetY + this.height - 27;
                Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
                paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
                return;
            }
            case 10:
                this.paintFusion(gfx);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a key code to the current page. Across pages, keys 4 and 6 in state 0 cycle pages,
     * wrapping between 1 and Strings.tabTitles.length. Keys 5 and 10 confirm. Key 11 backs out one
     * state, or in state 0 hands control back by setting game.nextState to game.previousState.
     * Keys 2 and 8 move through lists with slotMenu.moveSelection.
     */
    public final void keyPressed(int key) {
        switch (screen) {
            case 0:
                return;
            case 1:
                this.handleStatusKey(key);
                return;
            case 2:
                this.handleEquipKey(key);
                return;
            case 3:
                switch (key) {
                    case 2:
                        // Category choice wraps over Strings.categoryNames.length entries and
                        // rebuilds the item list on every step.
                        if (menuState == 1) {
                            if (this.selectedRow == 0) {
                                this.selectedRow = (byte) (Strings.categoryNames.length - 1);
                            } else {
                                --this.selectedRow;
                            }

                            this.refreshList();
                            return;
                        }

                        // Moving in the list replaces the detail text with the item's description
                        // and stats; a padding row shows the empty-slot label.
                        if (menuState == 2) {
                            GameCanvas.slotMenu.moveSelection(2);
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                String text = Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]);
                                GameCanvas.menuPanel.setText(text);
                                GameCanvas.resetScroll();
                                return;
                            }

                            GameCanvas.menuPanel.setText(Strings.labels[2]);
                            return;
                        }

                        if (menuState == 3) {
                            this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                            return;
                        }

                        // Party chooser: step back one position, wrap from 0 to 3, and skip
                        // entries that are -1. At least one party entry must be filled, or the
                        // skip loop never ends. It then previews the chosen member's HP, MP or
                        // both after the item, capped at the maximum; for example HP 70 with gain
                        // 50 and maximum 100 shows 100.
                        if (menuState == 4) {
                            if (this.selectedSlot <= 0) {
                                this.selectedSlot = 3;
                            } else {
                                --this.selectedSlot;
                            }

                            while (ItemStore.party[this.selectedSlot] == -1) {
                                --this.selectedSlot;
                                if (this.selectedSlot < 0) {
                                    this.selectedSlot = 3;
                                }
                            }

                            // Re-arms paintCompare's one-shot warning for the newly chosen member.
                            this.warningPending = true;
                            if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 59) {
                                // The preview passes false as applyConsumable's last argument, and
                                // the actual use in state 4 passes true. Group 59 previews HP,
                                // group 63 MP, and group 67 both.
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 63) {
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 67) {
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%" + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            }

                            GameCanvas.resetScroll();
                            return;
                        }
                        break;
                    case 4:
                        if (menuState == 0) {
                            screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 5:
                    case 10:
                        // Categories 0..6 walk through the states list, popup, party chooser and
                        // use. Category 7 only reaches the list.
                        if (this.selectedRow <= 6) {
                            if (menuState < 3) {
                                // Entering state 3 is undone when the row is padding, out of
                                // range, empty, or an item of group 70. For group 70 the detail
                                // text also changes to Strings.labels[19].
                                if (++menuState == 3 && (slotIndices[GameCanvas.slotMenu.selectedIndex] >= ItemStore.items.length || slotIndices[GameCanvas.slotMenu.selectedIndex] == -1 || ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] == null || ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 70)) {
                                    if (slotIndices[GameCanvas.slotMenu.selectedIndex] > -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 70) {
                                        GameCanvas.menuPanel.setText(Strings.labels[19]);
                                    }

                                    menuState = 2;
                                }
                            } else if (menuState == 3) {
                                // Option 1 cancels back to the list.
                                if (this.selectedSlot == 1) {
                                    --menuState;
                                    return;
                                }

                                // Option 0 opens the party chooser. selectedSlot is still 0 at
                                // this point, so the consumable preview starts with party position
                                // 0.
                                ++menuState;
                                this.warningPending = true;
                                if (menuState == 4) {
                                    if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 59) {
                                        int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                        GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%");
                                    } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 63) {
                                        int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                        GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                                    } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 67) {
                                        int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                        GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%" + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                                    }

                                    GameCanvas.resetScroll();
                                }
                            } else if (menuState == 4) {
                                // Category 6 uses one consumable on the chosen member, removes one
                                // from the inventory, rebuilds the list and returns to it.
                                if (this.selectedRow == 6) {
                                    BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], true);
                                    ItemStore.removeItem(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], 1);
                                    this.refreshList();
                                    menuState = 2;
                                } else if (this.selectedRow == 0 && ItemStore.levels[ItemStore.party[this.selectedSlot]] >= ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].requiredLevel) {
                                    // Slot-0 items are member specific. Member 0 takes group 0 or
                                    // base id 24, member 1 group 12 or base id 28, and member 3
                                    // group 6 or base id 25. Any other item returns with state 4
                                    // unchanged. Member 2 has no case here, so nothing is equipped
                                    // for that member.
                                    switch (ItemStore.party[this.selectedSlot]) {
                                        case 0: {
                                            if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group != 0 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId() != 24) {
                                                return;
                                            }

                                            ItemStore.equipment[ItemStore.party[this.selectedSlot]][0] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                            menuState = 2;
                                            this.refreshList();
                                            // Recompute stats but keep the current HP and MP while
                                            // they are below the new maxima. With HP 80 and a new
                                            // maximum of 100, HP stays 80. With HP 120 and a new
                                            // maximum of 100, the value set by updateStats is
                                            // kept.
                                            int oldStat = ItemStore.hp[this.selectedSlot];
                                            int oldLimit = ItemStore.mp[this.selectedSlot];
                                            ItemStore.updateStats(this.selectedSlot);
                                            if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                ItemStore.hp[this.selectedSlot] = oldStat;
                                            }

                                            if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                ItemStore.mp[this.selectedSlot] = oldLimit;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group != 12 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId() != 28) {
                                                return;
                                            }

                                            ItemStore.equipment[ItemStore.party[this.selectedSlot]][0] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                            menuState = 2;
                                            this.refreshList();
                                            int oldStat = ItemStore.hp[this.selectedSlot];
                                            int oldLimit = ItemStore.mp[this.selectedSlot];
                                            ItemStore.updateStats(this.selectedSlot);
                                            if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                ItemStore.hp[this.selectedSlot] = oldStat;
                                            }

                                            if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                ItemStore.mp[this.selectedSlot] = oldLimit;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group != 6 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId() != 25) {
                                                return;
                                            }

                                            ItemStore.equipment[ItemStore.party[this.selectedSlot]][0] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                            menuState = 2;
                                            this.refreshList();
                                            int oldStat = ItemStore.hp[this.selectedSlot];
                                            int oldLimit = ItemStore.mp[this.selectedSlot];
                                            ItemStore.updateStats(this.selectedSlot);
                                            if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                ItemStore.hp[this.selectedSlot] = oldStat;
                                            }

                                            if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                ItemStore.mp[this.selectedSlot] = oldLimit;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else if (this.selectedRow < 6 && ItemStore.levels[ItemStore.party[this.selectedSlot]] >= ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].requiredLevel) {
                                    // The item group picks the slot: 29 goes to slot 1, 35 to slot
                                    // 5, 41 to slot 2, 47 to slot 3 and 53 to slot 4. Choosing the
                                    // item already in that slot skips the stat recalculation.
                                    // Every group, matched or not, returns to the list below.
                                    switch (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group) {
                                        case 29:
                                            if (ItemStore.equipment[ItemStore.party[this.selectedSlot]][1] != (short) slotIndices[GameCanvas.slotMenu.selectedIndex]) {
                                                ItemStore.equipment[ItemStore.party[this.selectedSlot]][1] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                                int oldStat = ItemStore.hp[this.selectedSlot];
                                                int oldLimit = ItemStore.mp[this.selectedSlot];
                                                ItemStore.updateStats(this.selectedSlot);
                                                if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                    ItemStore.hp[this.selectedSlot] = oldStat;
                                                }

                                                if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                    ItemStore.mp[this.selectedSlot] = oldLimit;
                                                }
                                            }
                                            break;
                                        case 35:
                                            if (ItemStore.equipment[ItemStore.party[this.selectedSlot]][5] != (short) slotIndices[GameCanvas.slotMenu.selectedIndex]) {
                                                ItemStore.equipment[ItemStore.party[this.selectedSlot]][5] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                                int oldStat = ItemStore.hp[this.selectedSlot];
                                                int oldLimit = ItemStore.mp[this.selectedSlot];
                                                ItemStore.updateStats(this.selectedSlot);
                                                if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                    ItemStore.hp[this.selectedSlot] = oldStat;
                                                }

                                                if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                    ItemStore.mp[this.selectedSlot] = oldLimit;
                                                }
                                            }
                                            break;
                                        case 41:
                                            if (ItemStore.equipment[ItemStore.party[this.selectedSlot]][2] != (short) slotIndices[GameCanvas.slotMenu.selectedIndex]) {
                                                ItemStore.equipment[ItemStore.party[this.selectedSlot]][2] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                                int oldStat = ItemStore.hp[this.selectedSlot];
                                                int oldLimit = ItemStore.mp[this.selectedSlot];
                                                ItemStore.updateStats(this.selectedSlot);
                                                if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                    ItemStore.hp[this.selectedSlot] = oldStat;
                                                }

                                                if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                    ItemStore.mp[this.selectedSlot] = oldLimit;
                                                }
                                            }
                                            break;
                                        case 47:
                                            if (ItemStore.equipment[ItemStore.party[this.selectedSlot]][3] != (short) slotIndices[GameCanvas.slotMenu.selectedIndex]) {
                                                ItemStore.equipment[ItemStore.party[this.selectedSlot]][3] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                                int oldStat = ItemStore.hp[this.selectedSlot];
                                                int oldLimit = ItemStore.mp[this.selectedSlot];
                                                ItemStore.updateStats(this.selectedSlot);
                                                if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                    ItemStore.hp[this.selectedSlot] = oldStat;
                                                }

                                                if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                    ItemStore.mp[this.selectedSlot] = oldLimit;
                                                }
                                            }
                                            break;
                                        case 53:
                                            if (ItemStore.equipment[ItemStore.party[this.selectedSlot]][4] != (short) slotIndices[GameCanvas.slotMenu.selectedIndex]) {
                                                ItemStore.equipment[ItemStore.party[this.selectedSlot]][4] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                                                int oldStat = ItemStore.hp[this.selectedSlot];
                                                int oldLimit = ItemStore.mp[this.selectedSlot];
                                                ItemStore.updateStats(this.selectedSlot);
                                                if (oldStat < ItemStore.maxHp[this.selectedSlot]) {
                                                    ItemStore.hp[this.selectedSlot] = oldStat;
                                                }

                                                if (oldLimit < ItemStore.maxMp[this.selectedSlot]) {
                                                    ItemStore.mp[this.selectedSlot] = oldLimit;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    menuState = 2;
                                    this.refreshList();
                                }
                            } else {
                                // States above 4 step back one, and the arrow animation restarts.
                                --menuState;
                                this.animFrame = 0;
                            }
                        } else if (menuState < 2) {
                            // Category 7 advances only up to the list state.
                            ++menuState;
                        }

                        if (menuState >= 2) {
                            // From the list onward the list keeps focus, and the popup or chooser
                            // cursor restarts on its first entry after every confirm press.
                            listFocused = true;
                        }

                        this.selectedSlot = 0;
                        return;
                    case 6:
                        if (menuState == 0) {
                            screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 8:
                        if (menuState == 1) {
                            if (this.selectedRow == Strings.categoryNames.length - 1) {
                                this.selectedRow = 0;
                            } else {
                                ++this.selectedRow;
                            }

                            this.refreshList();
                            return;
                        }

                        if (menuState == 2) {
                            GameCanvas.slotMenu.moveSelection(8);
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                String text = Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]);
                                GameCanvas.menuPanel.setText(text);
                                GameCanvas.resetScroll();
                                return;
                            }

                            GameCanvas.menuPanel.setText(Strings.labels[2]);
                            return;
                        }

                        if (menuState == 3) {
                            this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                            return;
                        }

                        // Forward version of the chooser step: wrap from 3 to 0 and skip -1
                        // entries, with the same need for at least one filled entry.
                        if (menuState == 4) {
                            if (this.selectedSlot >= 3) {
                                this.selectedSlot = 0;
                            } else {
                                ++this.selectedSlot;
                            }

                            while (ItemStore.party[this.selectedSlot] == -1) {
                                ++this.selectedSlot;
                                if (this.selectedSlot > 3) {
                                    this.selectedSlot = 0;
                                }
                            }

                            this.warningPending = true;
                            if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 59) {
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 63) {
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            } else if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group == 67) {
                                int[] gain = BattleFormulas.applyConsumable(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], ItemStore.party[this.selectedSlot], false);
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "%n%" + Strings.labels[21] + "%c1%" + Math.min(ItemStore.hp[ItemStore.party[this.selectedSlot]] + gain[0], ItemStore.maxHp[ItemStore.party[this.selectedSlot]]) + "%c%" + "%n%" + Strings.labels[22] + "%c1%" + Math.min(ItemStore.mp[ItemStore.party[this.selectedSlot]] + gain[1], ItemStore.maxMp[ItemStore.party[this.selectedSlot]]) + "%c%");
                            }

                            GameCanvas.resetScroll();
                            return;
                        }
                        break;
                    case 11:
                        if (menuState == 0) {
                            // At state 0 this hands control back and clears the shared list and
                            // detail text. The lines below still run.
                            game.nextState = game.previousState;
                            GameCanvas.slotMenu.clear();
                            GameCanvas.menuPanel.clearText();
                        }

                        if (menuState != 0) {
                            --menuState;
                        }

                        // Dropping below state 2 gives up list focus and rewinds the detail
                        // scroll.
                        if (menuState < 2) {
                            GameCanvas.resetScroll();
                            listFocused = false;
                        }

                        // Coming back to the popup from the chooser restores the item's own
                        // description, which the HP/MP preview had replaced.
                        if (menuState == 3) {
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                String text = Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]);
                                GameCanvas.menuPanel.setText(text);
                                GameCanvas.resetScroll();
                            } else {
                                GameCanvas.menuPanel.setText(Strings.labels[2]);
                            }
                        }

                        this.selectedSlot = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (key) {
                    case 2:
                        if (menuState == 1) {
                            GameCanvas.slotMenu.moveSelection(2);
                            return;
                        }
                        break;
                    case 4:
                        if (menuState == 0) {
                            // Clearing selectedQuest makes the next setScreen(4) reload the quest
                            // list.
                            this.selectedQuest = -1;
                            screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 5:
                    case 10:
                        // The first confirm focuses the list. The second opens the selected
                        // quest's detail page when its log entry is a quest; padding rows hold -1
                        // and do nothing. menuState is put back to 1, so returning from the detail
                        // page finds the list still focused.
                        if (menuState < 2) {
                            ++menuState;
                        }

                        if (menuState == 1) {
                            listFocused = true;
                            return;
                        }

                        if (menuState == 2) {
                            menuState = 1;
                            this.selectedQuest = (short) ItemStore.questLog[slotIndices[GameCanvas.slotMenu.selectedIndex]];
                            if (this.selectedQuest > -1) {
                                this.fromScript = false;
                                screen = 9;
                                this.setScreen(screen);
                            }
                        }
                        break;
                    case 6:
                        if (menuState == 0) {
                            this.selectedQuest = -1;
                            screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 8:
                        if (menuState == 1) {
                            GameCanvas.slotMenu.moveSelection(8);
                            return;
                        }
                        break;
                    case 11:
                        if (menuState == 1) {
                            listFocused = false;
                        }

                        if (menuState == 0) {
                            game.nextState = game.previousState;
                            GameCanvas.slotMenu.clear();
                            GameCanvas.menuPanel.clearText();
                        }

                        if (menuState > 0) {
                            --menuState;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                this.handleSkillKey(key);
                return;
            case 6:
                switch (key) {
                    case 2:
                        if (menuState == 1) {
                            GameCanvas.slotMenu.moveSelection(2);
                            return;
                        }
                        break;
                    case 4:
                        if (menuState == 0) {
                            screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 5:
                    case 10:
                        // The option runs only when the list already had focus, so the first
                        // confirm just focuses it. Options 0 and 1 set pendingState to -11 with
                        // menuMode 0 or 1, option 2 sets pendingState to 2, and option 3 sets it
                        // to -8.
                        if (menuState < 1) {
                            ++menuState;
                        }

                        if (listFocused) {
                            switch (GameCanvas.slotMenu.selectedIndex) {
                                case 0:
                                    GameCanvas.pendingState = -11;
                                    GameCanvas.menuMode = 0;
                                    break;
                                case 1:
                                    GameCanvas.pendingState = -11;
                                    GameCanvas.menuMode = 1;
                                    break;
                                case 2:
                                    GameCanvas.pendingState = 2;
                                    break;
                                case 3:
                                    GameCanvas.pendingState = -8;
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (menuState == 1) {
                            listFocused = true;
                            return;
                        }
                        break;
                    case 6:
                        if (menuState == 0) {
                            screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                            this.setScreen(screen);
                            return;
                        }
                        break;
                    case 8:
                        if (menuState == 1) {
                            GameCanvas.slotMenu.moveSelection(8);
                            return;
                        }
                        break;
                    case 11:
                        if (menuState == 1) {
                            listFocused = false;
                        }

                        if (menuState == 0) {
                            game.nextState = game.previousState;
                            GameCanvas.slotMenu.clear();
                            GameCanvas.menuPanel.clearText();
                        }

                        if (menuState > 0) {
                            --menuState;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                this.handleShopKey(key);
                return;
            case 8:
                this.handleShopKey(key);
                return;
            case 9:
                switch (key) {
                    // The detail page swallows the tab keys, so keys 4 and 6 do nothing here.
                    case 4:
                    case 6:
                        return;
                    case 10:
                        // Used for accepting or handing in. A quest that can be accepted is
                        // accepted. Otherwise, one that can be completed and whose rewardMode is
                        // not 2 is handed in. Both paths set game.nextState to 48, and quest 50
                        // also starts script 100.
                        if (this.fromScript) {
                            if (ItemTable.canAccept(this.selectedQuest)) {
                                game.acceptQuest(this.selectedQuest);
                                if (this.selectedQuest == 50) {
                                    ScriptScheduler.startScript(100);
                                }

                                // A quest that is completable right after acceptance and still has
                                // claimed at -1 is marked status 3 with claimed 0 straight away.
                                if (ItemTable.canComplete(this.selectedQuest) && ItemTable.quests[this.selectedQuest].claimed == -1) {
                                    ItemTable.quests[this.selectedQuest].status = 3;
                                    ItemTable.quests[this.selectedQuest].claimed = 0;
                                }

                                game.nextState = 48;
                                return;
                            }

                            if (ItemTable.canComplete(this.selectedQuest) && ItemTable.quests[this.selectedQuest].rewardMode != 2) {
                                game.completeQuest(this.selectedQuest, GameCanvas.soundFlag);
                                if (this.selectedQuest == 50) {
                                    ScriptScheduler.startScript(100);
                                }

                                // levelUpMember counts up by one per hand-in and stops at 4.
                                if (game.levelUpMember == 4) {
                                    game.nextState = 48;
                                    return;
                                }

                                ++game.levelUpMember;
                                game.nextState = 48;
                                return;
                            }
                            break;
                        }

                        // Opened from the list: go back to it. setScreen(4) keeps the list because
                        // selectedQuest is not -1.
                        screen = 4;
                        this.setScreen(screen);
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                switch (key) {
                    case 2:
                        // In the three-row menu, step moves together with the list cursor and is
                        // clamped to 0..2.
                        if (subState == 0) {
                            if (this.step > 0) {
                                --this.step;
                            }

                            GameCanvas.slotMenu.moveSelection(2);
                            return;
                        }

                        // While picking a card, the detail text follows the highlighted inventory
                        // row.
                        if (subState == 1) {
                            GameCanvas.slotMenu.moveSelection(2);
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                            } else {
                                GameCanvas.menuPanel.setText(Strings.labels[2]);
                            }

                            GameCanvas.resetScroll();
                            return;
                        }
                        break;
                    case 4:
                        // Keys 4 and 6 move the prompt's choice between its two answers.
                        if (subState == 2 && !this.confirmYes) {
                            this.confirmYes = true;
                            return;
                        }
                        break;
                    case 5:
                    case 10:
                        if (subState == 0) {
                            // Rows 0 and 1 open the inventory pick for that slot. refreshList uses
                            // step to list group-under-59 items for the first slot and group-79
                            // items for the second, in both cases only those with a copy not
                            // equipped.
                            if (this.step < 2) {
                                this.refreshList();
                                GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
                                GameCanvas.menuPanel.setDefaultColor(16777215);
                                GameCanvas.menuPanel.setSize(128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                                if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                    GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                                } else {
                                    GameCanvas.menuPanel.setText(Strings.labels[2]);
                                }

                                GameCanvas.resetScroll();
                                subState = 1;
                                return;
                            }

                            // Fuse command. It runs its checks in order, and the first failure
                            // opens a message in subState 3. The help panel is sized to the whole
                            // panel first.
                            if (this.step == 2) {
                                GameCanvas.menuPanel.setSize(this.width, this.height);
                                // The three alternatives together amount to: either slot still
                                // shows its placeholder, so a fuse needs both cards chosen.
                                if (!this.names[0].equals(Strings.fusionTexts[0]) && this.names[1].equals(Strings.fusionTexts[1]) || this.names[0].equals(Strings.fusionTexts[0]) && !this.names[1].equals(Strings.fusionTexts[1]) || this.names[0].equals(Strings.fusionTexts[0]) && this.names[1].equals(Strings.fusionTexts[1])) {
                                    subState = 3;
                                    GameCanvas.helpPanel.setText(Strings.fusionTexts[4]);
                                    return;
                                }

                                // A card already at refine level 10 cannot be fused further.
                                if (ItemStore.items[this.firstIndex].refineLevel == 10) {
                                    subState = 3;
                                    GameCanvas.helpPanel.setText(Strings.fusionTexts[10]);
                                    return;
                                }

                                if (!BattleFormulas.isFusionValid(ItemStore.items[this.firstIndex], ItemStore.items[this.secondIndex])) {
                                    this.confirmYes = false;
                                    subState = 3;
                                    GameCanvas.helpPanel.setText(Strings.fusionTexts[7]);
                                    return;
                                }

                                // Cost is looked up one below the refine level, so a card at
                                // refine level 3 costs GameData.fusionCosts[2]. Too little gold
                                // shows that cost in the refusal message.
                                if (ItemStore.gold < GameData.fusionCosts[ItemStore.items[this.firstIndex].refineLevel - 1]) {
                                    subState = 3;
                                    GameCanvas.helpPanel.setText(Strings.fusionTexts[9] + GameData.fusionCosts[ItemStore.items[this.firstIndex].refineLevel - 1] + Strings.fusionTexts[8]);
                                    return;
                                }

                                // All checks passed: the prompt opens with the cost in its text
                                // and the second answer selected.
                                this.confirmYes = false;
                                subState = 2;
                                GameCanvas.helpPanel.setText(Strings.fusionTexts[9] + GameData.fusionCosts[ItemStore.items[this.firstIndex].refineLevel - 1] + Strings.fusionTexts[3]);
                                return;
                            }
                            break;
                        }

                        if (subState == 1) {
                            // Picking a real row stores its text as the slot's label and its item
                            // index for that slot. Padding rows are ignored.
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                this.names[this.step] = ListBox.getText(GameCanvas.slotMenu.rows[GameCanvas.slotMenu.selectedIndex].values[0]);
                                if (this.step == 0) {
                                    this.firstIndex = slotIndices[GameCanvas.slotMenu.selectedIndex];
                                } else if (this.step == 1) {
                                    this.secondIndex = slotIndices[GameCanvas.slotMenu.selectedIndex];
                                }

                                subState = 0;
                                // initFusionMenu rebuilds the three rows with the new label and
                                // puts step back to 0.
                                this.initFusionMenu();
                                return;
                            }
                            return;
                        }

                        if (subState == 2) {
                            if (this.confirmYes) {
                                // Fuses the two cards, shows the success message, and puts both
                                // labels back to their placeholders so the next menu starts empty.
                                BattleFormulas.fuseCards(ItemStore.items[this.firstIndex], ItemStore.items[this.secondIndex]);
                                subState = 4;
                                GameCanvas.helpPanel.setText(Strings.fusionTexts[5]);
                                this.names[0] = Strings.fusionTexts[0];
                                this.names[1] = Strings.fusionTexts[1];
                                return;
                            }

                            // Answering no returns to the three-row menu without fusing.
                            subState = 0;
                            this.initFusionMenu();
                            return;
                        }

                        // Confirming either message returns to the three-row menu.
                        if (subState != 3 && subState != 4) {
                            break;
                        }

                        subState = 0;
                        this.initFusionMenu();
                        return;
                    case 6:
                        if (subState == 2 && this.confirmYes) {
                            this.confirmYes = false;
                            return;
                        }
                        break;
                    case 8:
                        if (subState == 0) {
                            if (this.step < 2) {
                                ++this.step;
                            }

                            GameCanvas.slotMenu.moveSelection(8);
                            return;
                        }

                        if (subState == 1) {
                            GameCanvas.slotMenu.moveSelection(8);
                            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                            } else {
                                GameCanvas.menuPanel.setText(Strings.labels[2]);
                            }

                            GameCanvas.resetScroll();
                            return;
                        }
                        break;
                    case 11:
                        // In the three-row menu key 11 leaves the menu. In the pick, prompt or
                        // refusal stage it returns to the three-row menu. The success message
                        // ignores it.
                        if (subState == 0) {
                            game.nextState = game.previousState;
                            GameCanvas.slotMenu.clear();
                        }

                        if (subState != 1 && subState != 2 && subState != 3) {
                            break;
                        }

                        subState = 0;
                        this.initFusionMenu();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets state for the target page, builds its list, and then stores target in screen.
     * refreshList and initShop, called from here, branch on screen, so callers assign screen
     * before calling, as open() and every tab key do.
     */
    private void setScreen(int target) {
        switch (target) {
            case 1:
                menuState = 0;
                this.selectedRow = 0;
                this.loadPreview(this.selectedRow);
                break;
            case 2:
                // Equipment page starts on member 0, slot 0 and popup option 0, with the detail
                // panel sized 111 by 68.
                listFocused = false;
                menuState = 0;
                this.selectedRow = 0;
                this.selectedSlot = 0;
                this.selectedCol = 0;
                GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
                GameCanvas.menuPanel.setDefaultColor(16777215);
                GameCanvas.menuPanel.setSize(111, 68);
                this.warningPending = false;
                for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                    String name;
                    // Slot names: an empty slot shows the empty-slot label. An id under 200 uses
                    // its own name. Other ids show "+", the refine level, then the base id's name;
                    // for example refine level 3 gives "+3" followed by that name.
                    if (ItemStore.equipment[this.selectedRow][i] == -1) {
                        name = Strings.labels[2];
                    } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id < 200) {
                        name = Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id];
                    } else {
                        name = "+" + ItemStore.items[ItemStore.equipment[this.selectedRow][i]].refineLevel + Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].getBaseId()];
                    }

                    this.rowLabelIds[i] = ListBox.addText(name, (this.width - 12 >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11);
                }

                this.loadPreview(this.selectedRow);
                break;
            case 3:
                // Item page starts on category 0 with the list unfocused and rebuilt for that
                // category.
                listFocused = false;
                menuState = 0;
                this.selectedSlot = 0;
                this.selectedRow = 0;
                this.animFrame = 0;
                this.refreshList();
                GameCanvas.resetScroll();
                this.warningPending = false;
                break;
            case 4:
                // Reloads only on a fresh visit; returning from the quest detail page keeps the
                // list.
                if (this.selectedQuest == -1) {
                    menuState = 0;
                    this.selectedSlot = 0;
                    listFocused = false;
                    this.loadTasks();
                }
                break;
            case 5:
                // Skill page starts on party position 0, listing the skills of the member stored
                // there.
                listFocused = false;
                this.animFrame = 0;
                menuState = 0;
                this.selectedRow = 0;
                this.loadSkills(ItemStore.party[this.selectedRow]);
                this.loadPreview(this.selectedRow);
                break;
            case 6:
                this.reset();
                break;
            case 7:
                this.initShop();
                break;
            case 8:
                this.initShop();
                break;
            case 9:
                // Detail text for selectedQuest, in colour 0, sized to the whole content area.
                GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
                GameCanvas.menuPanel.setDefaultColor(0);
                GameCanvas.menuPanel.setSize(this.width - 12, panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11);
                GameCanvas.menuPanel.setText(BattleFormulas.describeQuest(this.selectedQuest));
                GameCanvas.resetScroll();
                break;
            case 10:
                // A fresh entry (subState 0) starts both slots as placeholders and builds the
                // three-row menu with its help panel. Re-entering during a pick rebuilds the
                // inventory list and its detail text instead.
                listFocused = true;
                if (subState == 0) {
                    this.names = new String[2];
                    this.names[0] = Strings.fusionTexts[0];
                    this.names[1] = Strings.fusionTexts[1];
                    this.initFusionMenu();
                    GameCanvas.helpPanel.setSize(this.width - 20, this.height);
                    GameCanvas.helpPanel.setFont(GameCanvas.smallFont);
                    GameCanvas.helpPanel.setDefaultColor(16777215);
                    break;
                }

                this.refreshList();
                GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
                GameCanvas.menuPanel.setDefaultColor(16777215);
                GameCanvas.menuPanel.setSize(128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                    GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                    GameCanvas.resetScroll();
                    break;
                }

                GameCanvas.menuPanel.setText(Strings.labels[2]);
                GameCanvas.resetScroll();
                break;
            default:
                break;
        }

        screen = target;
    }

    /**
     * Equipment page keys. State 0 is tab choice, 1 slot choice (keys 2/8 move the slot, keys 4/6
     * change member), 2 the change/remove popup, and 3 the candidate list. Every change rewrites
     * ItemStore.equipment, then relabels the slots and recomputes stats.
     */
    private void handleEquipKey(int key) {
        switch (key) {
            case 2:
                if (menuState == 1) {
                    if (this.selectedCol == 0) {
                        this.selectedCol = 5;
                    } else {
                        --this.selectedCol;
                    }
                    return;
                }

                if (menuState == 2) {
                    // The popup toggles only for slots 1..5 that hold an item, the same cases in
                    // which paint shows the second option.
                    if (this.selectedCol != 0 && ItemStore.equipment[this.selectedRow][this.selectedCol] != -1) {
                        this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                        return;
                    }
                    break;
                }

                if (menuState == 3) {
                    // Moving in the candidate list re-arms paintCompare's warning for the new
                    // item.
                    GameCanvas.slotMenu.moveSelection(2);
                    this.warningPending = true;
                    return;
                }
                break;
            case 4:
                if (menuState == 0) {
                    screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                    this.setScreen(screen);
                    return;
                }

                // Member change: step back with a wrap from 0 to 3, skip -1 party entries, then
                // reload the preview and the six slot labels. At least one entry must be filled
                // for the skip loop to end.
                if (menuState == 1) {
                    if (this.selectedRow == 0) {
                        this.selectedRow = 3;
                    } else {
                        --this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 3;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                        String name;
                        if (ItemStore.equipment[this.selectedRow][i] == -1) {
                            name = Strings.labels[2];
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id < 200) {
                            name = Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id];
                        } else {
                            name = "+" + ItemStore.items[ItemStore.equipment[this.selectedRow][i]].refineLevel + Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].getBaseId()];
                        }

                        this.rowLabelIds[i] = ListBox.addText(name, (this.width - 12 >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11);
                    }
                    return;
                }
                break;
            case 5:
            case 10:
                if (menuState == 0) {
                    // The first confirm focuses the slot column.
                    listFocused = true;
                    ++menuState;
                    return;
                }

                if (menuState == 1) {
                    ++menuState;
                    this.selectedSlot = 0;
                    return;
                }

                if (menuState == 2) {
                    // Option 0 opens the candidate list for this slot. refreshList reads
                    // selectedRow and selectedCol to filter by member and slot.
                    if (this.selectedSlot == 0) {
                        this.warningPending = true;
                        this.refreshList();
                        ++menuState;
                        this.selectedSlot = 0;
                        return;
                    }

                    // Option 1 empties the slot. It can only be selected for slots 1..5 holding an
                    // item, since the popup toggle allows nothing else. Afterwards it relabels and
                    // recomputes.
                    ItemStore.equipment[this.selectedRow][this.selectedCol] = -1;
                    --menuState;
                    this.selectedSlot = 0;
                    for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                        String name;
                        if (ItemStore.equipment[this.selectedRow][i] == -1) {
                            name = Strings.labels[2];
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id < 200) {
                            name = Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id];
                        } else {
                            name = "+" + ItemStore.items[ItemStore.equipment[this.selectedRow][i]].refineLevel + Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].getBaseId()];
                        }

                        this.rowLabelIds[i] = ListBox.addText(name, (this.width - 12 >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11);
                    }

                    // Same HP/MP rule as the item page: current values below the new maxima are
                    // kept, others stay as updateStats set them.
                    int oldStat = ItemStore.hp[this.selectedRow];
                    int oldLimit = ItemStore.mp[this.selectedRow];
                    ItemStore.updateStats(this.selectedRow);
                    if (oldStat < ItemStore.maxHp[this.selectedRow]) {
                        ItemStore.hp[this.selectedRow] = oldStat;
                    }

                    if (oldLimit < ItemStore.maxMp[this.selectedRow]) {
                        ItemStore.mp[this.selectedRow] = oldLimit;
                        return;
                    }
                    break;
                }

                // A real candidate replaces the slot's item index and returns to slot choice;
                // padding rows leave everything unchanged.
                if (menuState == 3 && slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                    ItemStore.equipment[this.selectedRow][this.selectedCol] = (short) slotIndices[GameCanvas.slotMenu.selectedIndex];
                    menuState = 1;
                    for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                        String name;
                        if (ItemStore.equipment[this.selectedRow][i] == -1) {
                            name = Strings.labels[2];
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id < 200) {
                            name = Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id];
                        } else {
                            name = "+" + ItemStore.items[ItemStore.equipment[this.selectedRow][i]].refineLevel + Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].getBaseId()];
                        }

                        this.rowLabelIds[i] = ListBox.addText(name, (this.width - 12 >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11);
                    }

                    int oldStat = ItemStore.hp[this.selectedRow];
                    int oldLimit = ItemStore.mp[this.selectedRow];
                    ItemStore.updateStats(this.selectedRow);
                    if (oldStat < ItemStore.maxHp[this.selectedRow]) {
                        ItemStore.hp[this.selectedRow] = oldStat;
                    }

                    if (oldLimit < ItemStore.maxMp[this.selectedRow]) {
                        ItemStore.mp[this.selectedRow] = oldLimit;
                        return;
                    }
                }
                break;
            case 6:
                if (menuState == 0) {
                    screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                    this.setScreen(screen);
                    return;
                }

                if (menuState == 1) {
                    // The forward wrap tests against party.length - 1, while the skip loop wraps
                    // after 3; both assume four party entries.
                    if (this.selectedRow == (byte) (ItemStore.party.length - 1)) {
                        this.selectedRow = 0;
                    } else {
                        ++this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        ++this.selectedRow;
                        if (this.selectedRow > 3) {
                            this.selectedRow = 0;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    for (int i = 0; i < ItemStore.equipment[this.selectedRow].length; ++i) {
                        String name;
                        if (ItemStore.equipment[this.selectedRow][i] == -1) {
                            name = Strings.labels[2];
                        } else if (ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id < 200) {
                            name = Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].id];
                        } else {
                            name = "+" + ItemStore.items[ItemStore.equipment[this.selectedRow][i]].refineLevel + Strings.itemNames[ItemStore.items[ItemStore.equipment[this.selectedRow][i]].getBaseId()];
                        }

                        this.rowLabelIds[i] = ListBox.addText(name, (this.width - 12 >> 1) - 6 - ImageCache.images[game.menu14Image].getWidth() / 11);
                    }
                    return;
                }
                break;
            case 8:
                if (menuState == 1) {
                    if (this.selectedCol == 5) {
                        this.selectedCol = 0;
                    } else {
                        ++this.selectedCol;
                    }
                    return;
                }

                if (menuState == 2) {
                    if (this.selectedCol != 0 && ItemStore.equipment[this.selectedRow][this.selectedCol] != -1) {
                        this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                        return;
                    }
                    break;
                }

                if (menuState == 3) {
                    GameCanvas.slotMenu.moveSelection(8);
                    this.warningPending = true;
                    return;
                }
                break;
            case 11:
                // In state 0 control goes back to the previous game state. Otherwise one state
                // back, with the popup cursor reset; reaching state 0 unfocuses the column.
                if (menuState == 0) {
                    game.nextState = game.previousState;
                    GameCanvas.slotMenu.clear();
                    GameCanvas.menuPanel.clearText();
                }

                if (menuState > 0) {
                    --menuState;
                    this.selectedSlot = 0;
                }

                if (menuState == 0) {
                    listFocused = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the visible window of slotMenu rows for a page. The list's position depends on
     * game.nextState (50 or 42; other values keep the centred default) and on the tab. Rows are
     * drawn from the last visible one upward, and the highlighted one records selectedItemY.
     * Right-aligned extras follow: available counts on item lists, prices when buying, sale prices
     * when selling.
     */
    public static void paintItemList(Graphics gfx, byte tab) {
        if (game.nextState != 50) {
            listFocused = true;
        }

        // Centred by default: a listWidth of 130 gives x = (240 - 130) >> 1 = 55.
        int x = 240 - GameCanvas.slotMenu.listWidth >> 1;
        int topY = 24;
        if (game.nextState == 50) {
            if (tab == 5) {
                x += 40;
            } else if (tab == 3 || tab == 2) {
                x = (240 - GameCanvas.slotMenu.listWidth >> 1) + 5;
            } else if (tab == 6) {
                // Centres the rows vertically in panelHeight. With four rows and a lineHeight of
                // 16, (156 - 4 * 18) >> 1 = 42, so topY becomes 66.
                topY = 24 + (panelHeight - Math.min(GameCanvas.slotMenu.visibleCount, GameCanvas.slotMenu.itemTotal) * (GameCanvas.lineHeight + 2) >> 1);
            } else if (tab == 4) {
                x = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
                topY = 24 + (panelHeight - Math.min(GameCanvas.slotMenu.visibleCount, GameCanvas.slotMenu.itemTotal) * (GameCanvas.lineHeight + 2) >> 1);
            } else if (tab != 10) {
                if (tab == 7 || tab == 8) {
                    x = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
                }
            } else if (subState == 1) {
                x = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
            }
        } else if (game.nextState == 42) {
            if (tab != 7) {
                x = 60;
                topY += 4;
            } else {
                x = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
            }
        }

        for (int row = Math.min(GameCanvas.slotMenu.itemTotal, GameCanvas.slotMenu.visibleCount) - 1; row >= 0; --row) {
            // Rows are positions in the visible window; idx adds the scroll offset to reach the
            // slotMenu row and its slotIndices entry.
            int idx = row + GameCanvas.slotMenu.scrollOffset;
            int y = offsetY + topY + row * (GameCanvas.slotMenu.itemHeight + GameCanvas.slotMenu.itemSpacing);
            boolean highlighted;
            if (listFocused) {
                highlighted = idx == GameCanvas.slotMenu.selectedIndex;
            } else {
                highlighted = false;
            }

            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(colorDark);
            gfx.fillRect(x, y, GameCanvas.slotMenu.itemWidth, GameCanvas.slotMenu.itemHeight);
            gfx.setColor(colorMid);
            gfx.fillRect(x + 1, y + 1, GameCanvas.slotMenu.itemWidth - 2, GameCanvas.slotMenu.itemHeight - 2);
            if (highlighted) {
                gfx.setColor(colorSelected);
                gfx.fillRect(x + 1, y + 1, GameCanvas.slotMenu.itemWidth - 1, GameCanvas.slotMenu.itemHeight - 1);
                selectedItemY = y;
            }

            gfx.setColor(16777215);
            // Under state 50, tabs 6 and 11 centre the text; everything else is left-aligned.
            if (game.nextState == 50 && (tab == 6 || tab == 11)) {
                ListBox.drawText(gfx, GameCanvas.slotMenu.rows[idx].values[0], x, y + GameCanvas.textBaseline, GameCanvas.slotMenu.columnWidths[0], GameCanvas.slotMenu.itemHeight, Graphics.TOP | Graphics.HCENTER, highlighted);
            } else {
                ListBox.drawText(gfx, GameCanvas.slotMenu.rows[idx].values[0], x, y + GameCanvas.textBaseline, GameCanvas.slotMenu.columnWidths[0], GameCanvas.slotMenu.itemHeight, Graphics.TOP | Graphics.LEFT, highlighted);
            }

            gfx.setClip(0, 0, 240, 320);
            // Available count on item lists: the owned count minus copies equipped by any filled
            // party entry, so an item owned 3 times with one copy equipped shows 2. Page 6 under
            // state 42 shows the raw count.
            if ((game.nextState == 50 && tab == 3 || game.nextState == 50 && tab == 2 && menuState == 3 || game.nextState == 50 && tab == 10 && subState == 1 || game.nextState == 42 && tab == 6) && slotIndices[idx] < ItemStore.items.length && slotIndices[idx] != -1 && ItemStore.items[slotIndices[idx]] != null) {
                int available = ItemStore.items[slotIndices[idx]].count;
                if (tab == 10 || tab == 2 || tab == 3) {
                    int equipped = 0;
                    for (int member = 0; member < ItemStore.party.length; ++member) {
                        if (ItemStore.party[member] > -1) {
                            for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                if (ItemStore.equipment[member][slot] > -1 && slotIndices[idx] == ItemStore.equipment[member][slot]) {
                                    ++equipped;
                                }
                            }
                        }
                    }

                    available -= equipped;
                }

                gfx.drawString(String.valueOf(available), x + GameCanvas.slotMenu.itemWidth, y + GameCanvas.textBaseline, Graphics.TOP | Graphics.RIGHT);
            }

            if (game.nextState == 50 && tab == 7 || game.nextState == 42 && tab == 7) {
                // Talker 22 prices rows from GameData.bundlePrices and talker 21 from
                // GameData.servicePrices, both by row. Otherwise the price is column 1 of
                // GameData.statTable for the stock entry, doubled under state 42, so a listed 15
                // is shown as 30G.
                if (game.nextState == 50 && tab == 7 && (game.talkTargetId == 22 || game.talkTargetId == 21)) {
                    int price = game.talkTargetId == 22 ? GameData.bundlePrices[idx] : GameData.servicePrices[idx];
                    gfx.drawString(price + "G", x + GameCanvas.slotMenu.itemWidth, y + GameCanvas.textBaseline, Graphics.TOP | Graphics.RIGHT);
                } else {
                    int price = GameData.statTable[shopStock[slotIndices[idx]].getBaseId()][1];
                    if (game.nextState == 42 && tab == 7) {
                        price <<= 1;
                    }

                    gfx.drawString(price + "G", x + GameCanvas.slotMenu.itemWidth, y + GameCanvas.textBaseline, Graphics.TOP | Graphics.RIGHT);
                }
            }

            // Selling page: column 2 of the item's GameData.statTable row is shown as the sale
            // price.
            if (game.nextState == 50 && tab == 8 && slotIndices[idx] < ItemStore.items.length && slotIndices[idx] != -1 && ItemStore.items[slotIndices[idx]] != null) {
                gfx.drawString(GameData.statTable[ItemStore.items[slotIndices[idx]].getBaseId()][2] + "G", x + GameCanvas.slotMenu.itemWidth, y + GameCanvas.textBaseline, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Skill page keys. State 0 is tab choice. In state 1 keys 2/8 move through the skills and
     * refresh their description, and keys 4/6 change member, reloading the preview and the skill
     * list.
     */
    private void handleSkillKey(int key) {
        switch (key) {
            case 2:
                if (menuState == 1) {
                    GameCanvas.slotMenu.moveSelection(2);
                    // The description is looked up with the party position, while loadSkills was
                    // given ItemStore.party at that position.
                    describeSkill(this.selectedRow, slotIndices[GameCanvas.slotMenu.selectedIndex]);
                    GameCanvas.resetScroll();
                    return;
                }
                break;
            case 4:
                if (menuState == 1) {
                    if (this.selectedRow == 0) {
                        this.selectedRow = 3;
                    } else {
                        --this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 3;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    this.loadSkills(ItemStore.party[this.selectedRow]);
                    return;
                }

                if (menuState == 0) {
                    screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                    this.setScreen(screen);
                    return;
                }
                break;
            case 5:
            case 10:
                if (menuState == 0) {
                    menuState = 1;
                    listFocused = true;
                }
                break;
            case 6:
                if (menuState == 1) {
                    if (this.selectedRow == (byte) (ItemStore.party.length - 1)) {
                        this.selectedRow = 0;
                    } else {
                        ++this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        ++this.selectedRow;
                        if (this.selectedRow > 3) {
                            this.selectedRow = 0;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    this.loadSkills(ItemStore.party[this.selectedRow]);
                    return;
                }

                // In any state other than 1, key 6 switches page.
                screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                this.setScreen(screen);
                return;
            case 8:
                if (menuState == 1) {
                    GameCanvas.slotMenu.moveSelection(8);
                    describeSkill(this.selectedRow, slotIndices[GameCanvas.slotMenu.selectedIndex]);
                    GameCanvas.resetScroll();
                    return;
                }
                break;
            case 11:
                if (menuState == 0) {
                    game.nextState = game.previousState;
                    GameCanvas.slotMenu.clear();
                    GameCanvas.menuPanel.clearText();
                }

                if (menuState == 1) {
                    menuState = 0;
                    listFocused = false;
                    GameCanvas.resetScroll();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the sprite resources for id into the pool, builds a sprite bound to them in state 2,
     * resets its animation, and asks the shared loader to load whatever was queued. Callers pass
     * the party position as the id.
     */
    private void loadPreview(short id) {
        if (this.spritePool == null) {
            this.spritePool = new ResourceManager();
        }

        short[] ids = new short[]{id};
        this.spritePool.loadResources(1, ids);
        this.preview = new Sprite(id);
        this.preview.bindResources(this.spritePool);
        this.preview.state = 2;
        this.preview.reset();
        GameCanvas.loader.loadQueued();
    }

    /**
     * Status page. A portrait with member arrows, HP, MP and experience bars and the level run
     * down the right column. The animated preview, with attack, defense, crit and dodge under it,
     * fills the left side. The usual bottom bar and tabs finish the page.
     */
    private void paintStatus(Graphics gfx) {
        Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
        gfx.setClip(0, 0, 240, 320);
        int contentX = offsetX + 6;
        int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
        int contentWidth = this.width - 12;
        int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
        int contentY = offsetY + (this.topMargin + headerHeight);
        gfx.setColor(colorBackground);
        gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
        int rowY = contentY + 3;
        int rowX = contentX + this.labelX;
        Drawing.drawStripes(gfx, colorBorder, rowX, rowY, (contentWidth >> 1) - 1, 5);
        // While quest 18's status is not 4, member 3 shows portrait cell 2 instead of 3.
        if (ItemTable.quests[18].status != 4 && this.selectedRow == 3) {
            gfx.setClip(rowX + ((contentWidth >> 1) - 1 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
            gfx.drawImage(ImageCache.images[game.menu9Image], rowX + ((contentWidth >> 1) - 1 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2 << 1), 0);
        } else {
            gfx.setClip(rowX + ((contentWidth >> 1) - 1 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1, ImageCache.images[game.menu9Image].getWidth(), ImageCache.images[game.menu9Image].getHeight() >> 2);
            gfx.drawImage(ImageCache.images[game.menu9Image], rowX + ((contentWidth >> 1) - 1 - ImageCache.images[game.menu9Image].getWidth() >> 1), rowY + 1 - (ImageCache.images[game.menu9Image].getHeight() >> 2) * this.selectedRow, 0);
        }

        // Arrows while choosing a member, with the same 2-pixel pulse as the equipment page,
        // placed relative to the right column.
        if (menuState == 1) {
            ++this.animFrame;
            if (this.animFrame > 10) {
                this.animFrame = 0;
            }

            gfx.setClip(rowX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
            gfx.drawImage(ImageCache.images[game.menu5Image], rowX + 5 + (this.animFrame % 2 == 0 ? 0 : 2), rowY + 2, 0);
            gfx.setClip(rowX + 60 + (this.animFrame % 2 == 0 ? 2 : 0), rowY + 2, ImageCache.images[game.menu5Image].getWidth() >> 1, ImageCache.images[game.menu5Image].getHeight());
            gfx.drawImage(ImageCache.images[game.menu5Image], rowX + 60 + (this.animFrame % 2 == 0 ? 2 : 0) - (ImageCache.images[game.menu5Image].getWidth() >> 1), rowY + 2, 0);
        }

        rowY += 18;
        rowX += 6;

        for (int i = 0; i < 3; ++i) {
            // Each row starts with cell i of the three-cell label strip, then the empty bar from
            // cell 0 of the four-cell bar strip.
            gfx.setClip(rowX, rowY + 1, ImageCache.images[game.menu7Image].getWidth() / 3, ImageCache.images[game.menu7Image].getHeight());
            gfx.drawImage(ImageCache.images[game.menu7Image], rowX - ImageCache.images[game.menu7Image].getWidth() / 3 * i, rowY + 1, 0);
            gfx.setClip(rowX + 2 + ImageCache.images[game.menu7Image].getWidth() / 3, rowY, ImageCache.images[game.menu8Image].getWidth(), ImageCache.images[game.menu8Image].getHeight() >> 2);
            gfx.drawImage(ImageCache.images[game.menu8Image], rowX + 2 + ImageCache.images[game.menu7Image].getWidth() / 3, rowY, 0);
            int barMax = 10;
            int barValue = 0;
            if (i == 0) {
                barMax = ItemStore.maxHp[this.selectedRow];
                barValue = ItemStore.hp[this.selectedRow];
            } else if (i == 1) {
                barMax = ItemStore.maxMp[this.selectedRow];
                barValue = ItemStore.mp[this.selectedRow];
            } else if (i == 2) {
                // at the level cap the experience bar is drawn full
                if (ItemStore.levels[this.selectedRow] == 60) {
                    barValue = barMax = ImageCache.images[game.menu8Image].getWidth();
                } else {
                    barMax = BattleFormulas.calcRequiredExp(ItemStore.levels[this.selectedRow]);
                    barValue = ItemStore.exp[this.selectedRow];
                }
            }

            // Fill width is proportional: with a 60-pixel bar, HP 45 of 90 gives 60 * 45 / 90 =
            // 30. Any nonzero value gets at least a tenth of the bar, so HP 1 of 900, which
            // divides to 0, still shows 6 pixels.
            int barWidth = ImageCache.images[game.menu8Image].getWidth() * barValue / barMax;
            if (barValue > 0 && barWidth < ImageCache.images[game.menu8Image].getWidth() / 10) {
                barWidth = ImageCache.images[game.menu8Image].getWidth() / 10;
            }

            // The clip is as wide as the fill, and cell i + 1 of the bar strip supplies the fill
            // colour for HP, MP or experience.
            gfx.setClip(rowX + 2 + ImageCache.images[game.menu7Image].getWidth() / 3, rowY, barWidth, ImageCache.images[game.menu8Image].getHeight() >> 2);
            gfx.drawImage(ImageCache.images[game.menu8Image], rowX + 2 + ImageCache.images[game.menu7Image].getWidth() / 3, rowY - (ImageCache.images[game.menu8Image].getHeight() >> 2) * (i + 1), 0);
            // HP and MP get numbers: the current value left of centre, the maximum right of
            // centre, and digit-strip cell 10 between them. The experience bar has none.
            if (i != 2) {
                int numberAnchorX = rowX + 2 + ImageCache.images[game.menu7Image].getWidth() / 3 + (ImageCache.images[game.menu8Image].getWidth() >> 1) - (ImageCache.images[game.menu4Image].getWidth() / 13 >> 1);
                gfx.setClip(numberAnchorX, rowY + 2, ImageCache.images[game.menu4Image].getWidth() / 13, ImageCache.images[game.menu4Image].getHeight());
                gfx.drawImage(ImageCache.images[game.menu4Image], numberAnchorX - ImageCache.images[game.menu4Image].getWidth() / 13 * 10, rowY + 2, 0);
                Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], barValue, numberAnchorX - (ImageCache.images[game.menu8Image].getWidth() >> 2) + 2, rowY + 2, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
                Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], barMax, numberAnchorX + (ImageCache.images[game.menu8Image].getWidth() >> 2) + 2, rowY + 2, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
            }

            rowY += (ImageCache.images[game.menu8Image].getHeight() >> 2) + 1;
        }

        // Back to the column's left edge for the level row under the bars.
        rowX -= 6;
        rowY += 2;
        Drawing.drawStripes(gfx, colorBorder, rowX, rowY, (contentWidth >> 1) - 1, 5);
        gfx.setClip(rowX + 10, rowY + 1, ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
        gfx.drawImage(ImageCache.images[game.menu10Image], rowX + 10, rowY + 1, 0);
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], ItemStore.levels[this.selectedRow], rowX + 60, rowY + 3, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
        gfx.setClip(0, 0, 240, 320);
        contentY++;
        gfx.setColor(colorPreview);
        gfx.fillRect(contentX + 5, contentY + 5, 70, 70);
        this.preview.advanceFrame();
        this.preview.paint(gfx, -(contentX + 41), -(contentY + 67));
        gfx.setClip(0, 0, 240, 320);
        int statsY = contentY + (panelOffset - 13);
        // Stats panel: the menu12 background, then the four-cell menu15 strip with cells 0 and 1
        // on the top row and cells 2 and 3 on the bottom row.
        gfx.drawImage(ImageCache.images[game.menu12Image], contentX + 1, statsY, 0);
        gfx.setClip(contentX + 11, statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1), ImageCache.images[game.menu15Image].getWidth(), ImageCache.images[game.menu15Image].getHeight() >> 2);
        gfx.drawImage(ImageCache.images[game.menu15Image], contentX + 11, statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1), 0);
        gfx.setClip(contentX + 6 + (ImageCache.images[game.menu12Image].getWidth() >> 1), statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1), ImageCache.images[game.menu15Image].getWidth(), ImageCache.images[game.menu15Image].getHeight() >> 2);
        gfx.drawImage(ImageCache.images[game.menu15Image], contentX + 6 + (ImageCache.images[game.menu12Image].getWidth() >> 1), statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2), 0);
        gfx.setClip(contentX + 11, statsY - 5 + (ImageCache.images[game.menu12Image].getHeight() >> 1) + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1), ImageCache.images[game.menu15Image].getWidth(), ImageCache.images[game.menu15Image].getHeight() >> 2);
        gfx.drawImage(ImageCache.images[game.menu15Image], contentX + 11, statsY - 5 + (ImageCache.images[game.menu12Image].getHeight() >> 1) + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2 << 1), 0);
        gfx.setClip(contentX + 6 + (ImageCache.images[game.menu12Image].getWidth() >> 1), statsY - 5 + (ImageCache.images[game.menu12Image].getHeight() >> 1) + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1), ImageCache.images[game.menu15Image].getWidth(), ImageCache.images[game.menu15Image].getHeight() >> 2);
        gfx.drawImage(ImageCache.images[game.menu15Image], contentX + 6 + (ImageCache.images[game.menu12Image].getWidth() >> 1), statsY - 5 + (ImageCache.images[game.menu12Image].getHeight() >> 1) + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) >> 1) - (ImageCache.images[game.menu15Image].getHeight() >> 2) * 3, 0);
        // Attack and defense fill the top row and crit and dodge the bottom row, each
        // right-aligned in digits from the ten-cell menu13 strip.
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu13Image], BattleFormulas.calcAttack(this.selectedRow), contentX + 10 + (ImageCache.images[game.menu12Image].getWidth() >> 1) - 15, statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - ImageCache.images[game.menu13Image].getHeight() >> 1), ImageCache.images[game.menu13Image].getWidth() / 10, 0, Graphics.TOP | Graphics.RIGHT);
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu13Image], BattleFormulas.calcDefense(this.selectedRow), contentX + 10 + ImageCache.images[game.menu12Image].getWidth() - 19, statsY + 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - ImageCache.images[game.menu13Image].getHeight() >> 1), ImageCache.images[game.menu13Image].getWidth() / 10, 0, Graphics.TOP | Graphics.RIGHT);
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu13Image], BattleFormulas.calcCrit(this.selectedRow), contentX + 10 + (ImageCache.images[game.menu12Image].getWidth() >> 1) - 15, statsY - 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - ImageCache.images[game.menu13Image].getHeight() >> 1) + (ImageCache.images[game.menu12Image].getHeight() >> 1), ImageCache.images[game.menu13Image].getWidth() / 10, 0, Graphics.TOP | Graphics.RIGHT);
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu13Image], BattleFormulas.calcDodge(this.selectedRow), contentX + 10 + ImageCache.images[game.menu12Image].getWidth() - 19, statsY - 5 + ((ImageCache.images[game.menu12Image].getHeight() >> 1) - ImageCache.images[game.menu13Image].getHeight() >> 1) + (ImageCache.images[game.menu12Image].getHeight() >> 1), ImageCache.images[game.menu13Image].getWidth() / 10, 0, Graphics.TOP | Graphics.RIGHT);
        int barY = offsetY + this.height - 27;
        Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
        int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
        paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
        this.paintTabs(gfx);
    }

    /**
     * Status page keys. Confirm enters member choice, keys 4 and 6 then step through filled party
     * entries and reload the preview, and key 11 backs out. No item or equipment state changes
     * here.
     */
    private void handleStatusKey(int key) {
        switch (key) {
            case 4:
                if (menuState == 0) {
                    screen = screen <= 1 ? Strings.tabTitles.length : screen - 1;
                    this.setScreen(screen);
                    return;
                }

                if (menuState == 1) {
                    if (this.selectedRow == 0) {
                        this.selectedRow = 3;
                    } else {
                        --this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 3;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    return;
                }
                break;
            case 5:
            case 10:
                if (menuState == 0) {
                    menuState = 1;
                }
                break;
            case 6:
                if (menuState == 0) {
                    screen = screen >= Strings.tabTitles.length ? 1 : screen + 1;
                    this.setScreen(screen);
                    return;
                }

                if (menuState == 1) {
                    if (this.selectedRow == (byte) (ItemStore.party.length - 1)) {
                        this.selectedRow = 0;
                    } else {
                        ++this.selectedRow;
                    }

                    while (ItemStore.party[this.selectedRow] == -1) {
                        ++this.selectedRow;
                        if (this.selectedRow > 3) {
                            this.selectedRow = 0;
                        }
                    }

                    this.loadPreview(this.selectedRow);
                    return;
                }
                break;
            case 11:
                if (menuState == 0) {
                    game.nextState = game.previousState;
                    GameCanvas.slotMenu.clear();
                    GameCanvas.menuPanel.clearText();
                }

                if (menuState == 1) {
                    menuState = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * System page setup: one row per Strings.systemOptions entry, with slotIndices mapping each
     * row to its own index, so the key handler can dispatch on the row.
     */
    public final void reset() {
        menuState = 0;
        listFocused = false;

        for (int i = 0; i < slotIndices.length; ++i) {
            slotIndices[i] = -1;
        }

        int[] slotWidths = new int[1];
        String[] values = new String[1];
        slotWidths[0] = 130;
        GameCanvas.slotMenu.init(130, panelHeight, GameCanvas.smallFont, 130, GameCanvas.lineHeight, 2, slotWidths);

        for (int i = 0; i < Strings.systemOptions.length; ++i) {
            values[0] = Strings.systemOptions[i];
            GameCanvas.slotMenu.addRow(i, values);
            slotIndices[i] = i;
        }

        // The detail panel leaves room for five small-font lines below it.
        GameCanvas.menuPanel.setSize(this.width - 10, this.height - GameCanvas.smallFont.getHeight() * 5);
        GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
        GameCanvas.menuPanel.setDefaultColor(16777215);
    }

    /**
     * Prepares a shop page. Buying builds shopStock and lists bundles, services or plain stock
     * depending on the talker, while selling lists the inventory through refreshList. It then sets
     * the first detail text and sizes the help panel used for the quantity prompt and messages.
     */
    public final void initShop() {
        this.quantity = 1;
        if (screen != 8) {
            // shopGroup picks the id group for this location and talker; each id becomes an entry
            // with count 1.
            shopStock = new ActionEntry[BattleFormulas.idGroups[BattleFormulas.shopGroup(GameScreen.locationId, game.talkTargetId)].length];

            for (int i = 0; i < shopStock.length; ++i) {
                shopStock[i] = new ActionEntry((short) BattleFormulas.idGroups[BattleFormulas.shopGroup(GameScreen.locationId, game.talkTargetId)][i], (byte) 1);
                // Ids above 200 get their stats filled in by refreshCardStats before they are
                // listed or bought.
                if (shopStock[i].id > 200) {
                    BattleFormulas.refreshCardStats(shopStock[i]);
                }
            }

            int[] slotWidths = new int[1];
            String[] values = new String[1];
            // The name column leaves room for seven digit widths, where paintItemList draws the
            // right-aligned price.
            slotWidths[0] = 130 - GameCanvas.smallFont.stringWidth("8888888");
            GameCanvas.slotMenu.init(130, (GameCanvas.lineHeight + 2) * 3, GameCanvas.smallFont, 130, GameCanvas.lineHeight, 2, slotWidths);
            if (game.talkTargetId == 22) {
                for (int i = 0; i < Strings.bundleNames.length; ++i) {
                    values[0] = Strings.bundleNames[i];
                    GameCanvas.slotMenu.addRow(i, values);
                }
            } else if (game.talkTargetId == 21) {
                // When extraFlag is 1 the last service is left off. The -3 service purchase sets
                // that flag and rebuilds the list the same way.
                for (int i = 0; i < (game.extraFlag == 1 ? Strings.serviceNames.length - 1 : Strings.serviceNames.length); ++i) {
                    values[0] = Strings.serviceNames[i];
                    GameCanvas.slotMenu.addRow(i, values);
                }
            } else {
                // Plain stock maps each row to the shopStock entry with the same index.
                for (int i = 0; i < slotIndices.length; ++i) {
                    slotIndices[i] = -1;
                }

                for (int i = 0; i < shopStock.length; ++i) {
                    if (shopStock[i].id < 200) {
                        values[0] = Strings.itemNames[shopStock[i].id];
                    } else {
                        values[0] = "+" + shopStock[i].refineLevel + Strings.itemNames[shopStock[i].getBaseId()];
                    }

                    GameCanvas.slotMenu.addRow(i, values);
                    slotIndices[i] = i;
                }
            }
        } else {
            this.refreshList();
        }

        listFocused = true;
        menuState = 0;
        this.selectedSlot = 0;
        GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
        GameCanvas.menuPanel.setDefaultColor(16777215);
        GameCanvas.menuPanel.setSize(128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
        // First detail text: the inventory item on the selling page, a bundle or service
        // description for talkers 22 and 21, otherwise the stock entry's description and stats.
        if (screen == 8) {
            if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
            } else {
                GameCanvas.menuPanel.setText(Strings.labels[2]);
            }
        } else if (game.talkTargetId == 22) {
            GameCanvas.menuPanel.setText(Strings.bundleDescriptions[GameCanvas.slotMenu.selectedIndex]);
        } else if (game.talkTargetId == 21) {
            GameCanvas.menuPanel.setText(Strings.serviceDescriptions[GameCanvas.slotMenu.selectedIndex]);
        } else {
            GameCanvas.menuPanel.setText(Strings.itemDescriptions[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
        }

        GameCanvas.resetScroll();
        GameCanvas.helpPanel.setSize(this.width - 20, this.height);
        GameCanvas.helpPanel.setFont(GameCanvas.smallFont);
        GameCanvas.helpPanel.setDefaultColor(16777215);
    }

    /**
     * Shop page: frame, detail box, scroll bar, list and detail text. States 2, 3, 4 and 10 cover
     * it with a message frame drawn from helpPanel, state 2 adds the quantity with arrows, and
     * state 1 draws the two-option popup last.
     */
    public final void paintShop(Graphics gfx) {
        int contentX = offsetX + 6;
        int contentWidth = this.width - 12;
        int contentHeight = panelOffset + 68 - 11;
        Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
        gfx.setClip(0, 0, 240, 320);
        int contentY = offsetY + (this.topMargin + 14);
        gfx.setColor(colorBackground);
        gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
        int detailY = offsetY + this.topMargin + (GameCanvas.lineHeight + 2) * 3 + 20;
        int detailX = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(colorDark);
        gfx.fillRect(detailX, detailY, 130, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 10);
        gfx.setColor(colorSelected);
        gfx.fillRect(detailX + 1, detailY + 1, 128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
        Drawing.drawScrollBar(gfx, game.menu4Image, offsetX + this.width - 21, offsetY + 24, GameCanvas.slotMenu.selectedIndex, GameCanvas.slotMenu.itemTotal, true);
        paintItemList(gfx, (byte) screen);
        GameCanvas.scrollPanel(GameCanvas.menuPanel);
        gfx.setColor(16777215);
        gfx.setClip(detailX + 1, detailY + 1, 128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
        GameCanvas.menuPanel.drawText(gfx, detailX + 1, detailY + 1 - GameCanvas.scrollOffset);
        // Message states redraw the whole frame over the list and show the help panel's page.
        if (menuState == 2 || menuState == 3 || menuState == 4 || menuState == 10) {
            Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
            gfx.setClip(0, 0, 240, 320);
            GameCanvas.helpPanel.drawPage(gfx, offsetX + 10, offsetY - GameCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER, 0, true);
            if (menuState == 2) {
                gfx.setColor(16711680);
                // Quantity as "quantity/maximum" in red at the display centre, with arrows at x 82
                // and 150 on either side.
                gfx.drawString(this.quantity + "/" + this.maxQuantity, 120, 160, Graphics.TOP | Graphics.HCENTER);
                Drawing.drawArrow(gfx, 150, 160 + (GameCanvas.lineHeight - 8 >> 1), 8, 8, 1, 16776960, 16777215);
                Drawing.drawArrow(gfx, 82, 160 + (GameCanvas.lineHeight - 8 >> 1), 8, 8, 3, 16776960, 16777215);
            }
        }

        int barY = offsetY + this.height - 27;
        Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
        int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
        paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
        gfx.setClip(0, 0, 240, 320);
        // Popup under the highlighted row: cell 9 on the buying page, cell 10 on the selling page,
        // then cell 1 for cancel.
        if (menuState == 1) {
            int optionStep = ImageCache.images[game.menu17Image].getHeight() / 11 + 2;
            int popupX = offsetX + this.width - 50;
            int popupY = selectedItemY + GameCanvas.slotMenu.itemHeight;
            int popupHeight = (optionStep << 1) + 10;
            int[] options = new int[]{9, 1};
            if (screen == 8) {
                options = new int[]{10, 1};
            }

            gfx.setColor(colorPanel);
            gfx.fillRect(popupX, popupY, 50, popupHeight);
            gfx.setColor(colorShadow);
            gfx.fillRect(popupX + 1, popupY + 1, 48, popupHeight - 2);
            gfx.setColor(colorPanel);
            gfx.fillRect(popupX + 2, popupY + 2, 46, popupHeight - 4);
            gfx.setColor(colorLight);
            gfx.fillRect(popupX + 3, popupY + 3, 44, popupHeight - 6);

            for (int i = 0; i < 2; ++i) {
                if (this.selectedSlot == i) {
                    gfx.setColor(colorBorder);
                } else {
                    gfx.setColor(colorPanel);
                }

                gfx.setClip(0, 0, 240, 320);
                gfx.fillRect(popupX + 5, popupY + 6 + optionStep * i, 40, ImageCache.images[game.menu17Image].getHeight() / 11);
                gfx.setClip(popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i, ImageCache.images[game.menu17Image].getWidth(), ImageCache.images[game.menu17Image].getHeight() / 11);
                gfx.drawImage(ImageCache.images[game.menu17Image], popupX + 5 + (40 - ImageCache.images[game.menu17Image].getWidth() >> 1), popupY + 6 + optionStep * i - ImageCache.images[game.menu17Image].getHeight() / 11 * options[i], 0);
            }
        }
    }

    /**
     * Shop keys. Confirm walks state 0 → 1 (popup) → 2 (quantity, skipped for bundles and
     * services) → 3 (confirmation text) → 4 (transaction result) and back to 0, with 10 for
     * refusals. The blocks for states 1, 2, 3 and 4 below are checked in sequence within one
     * press, so a press can pass through more than one of them.
     */
    public final void handleShopKey(int key) {
        switch (key) {
            case 2:
                // Browsing: the detail text follows the cursor, choosing the same source as
                // initShop.
                if (menuState == 0) {
                    GameCanvas.slotMenu.moveSelection(2);
                    if (screen == 8) {
                        if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                            GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                        } else {
                            GameCanvas.menuPanel.setText(Strings.labels[2]);
                        }
                    } else if (game.talkTargetId == 22) {
                        GameCanvas.menuPanel.setText(Strings.bundleDescriptions[GameCanvas.slotMenu.selectedIndex]);
                    } else if (game.talkTargetId == 21) {
                        GameCanvas.menuPanel.setText(Strings.serviceDescriptions[GameCanvas.slotMenu.selectedIndex]);
                    } else {
                        GameCanvas.menuPanel.setText(Strings.itemDescriptions[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                    }

                    GameCanvas.resetScroll();
                    return;
                }

                if (menuState == 1) {
                    this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                    return;
                }
                break;
            case 4:
                // Key 4 lowers the quantity and wraps from 1 to maxQuantity; bundles and services
                // have no quantity.
                if (menuState == 2) {
                    if (screen == 8) {
                        if (this.quantity > 1) {
                            --this.quantity;
                            return;
                        }

                        this.quantity = this.maxQuantity;
                        return;
                    }

                    if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        if (this.quantity > 1) {
                            --this.quantity;
                            return;
                        }

                        this.quantity = this.maxQuantity;
                        return;
                    }
                }
                break;
            case 5:
            case 10:
                if (menuState == 1) {
                    // Option 1 closes the popup.
                    if (this.selectedSlot == 1) {
                        menuState = 0;
                        this.selectedSlot = 0;
                        return;
                    }

                    if (screen == 8) {
                        // Selling caps the quantity at copies not equipped: owning 5 with 2
                        // equipped allows up to 3.
                        this.maxQuantity = ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].count;

                        for (int member = 0; member < ItemStore.party.length; ++member) {
                            if (ItemStore.party[member] > -1) {
                                for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                    if (ItemStore.equipment[member][slot] > -1 && slotIndices[GameCanvas.slotMenu.selectedIndex] == ItemStore.equipment[member][slot]) {
                                        --this.maxQuantity;
                                    }
                                }
                            }
                        }

                        GameCanvas.helpPanel.setText(Strings.labels[17]);
                    } else if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        this.maxQuantity = 99;

                        // Buying caps the total at 99; only the first inventory entry with the
                        // same id is subtracted, so owning 40 leaves room for 59.
                        for (int i = 0; i < ItemStore.items.length; ++i) {
                            if (ItemStore.items[i] != null && ItemStore.items[i].id == shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].id) {
                                this.maxQuantity -= ItemStore.items[i].count;
                                break;
                            }
                        }
                    } else {
                        // Bundles and services jump straight to state 2, so the confirmation block
                        // below runs in this same press and the press ends in state 3.
                        menuState = 2;
                    }

                    if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        // Nothing can be sold or bought, so show the refusal message
                        // Strings.labels[18] in state 10.
                        if (this.maxQuantity == 0) {
                            menuState = 10;
                            GameCanvas.helpPanel.setText(Strings.labels[18]);
                            return;
                        }

                        this.quantity = 1;
                        GameCanvas.helpPanel.setText(Strings.labels[17]);
                    }
                }

                // State 2 with option 0: write the confirmation text. For selling it shows the
                // item and the total, which is the sale price times the quantity.
                if (menuState == 2 && this.selectedSlot == 0) {
                    if (screen == 8) {
                        GameCanvas.helpPanel.setText("\u51fa\u552e" + Strings.itemNames[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "\u53ef\u5f97\u91d1\u94b1" + GameData.statTable[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][2] * this.quantity);
                    } else if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        // Buying cost is the unit price, doubled under state 42, times the
                        // quantity. For example a price of 25 under state 42 with quantity 3 costs
                        // 50 * 3 = 150, and too little gold ends in state 10.
                        int cost = (game.nextState == 42 ? GameData.statTable[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][1] << 1 : GameData.statTable[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][1]) * this.quantity;
                        if (ItemStore.gold < cost) {
                            GameCanvas.helpPanel.setText("\u91d1\u94b1\u4e0d\u591f\uff01");
                            menuState = 10;
                            return;
                        }

                        GameCanvas.helpPanel.setText("\u8d2d\u4e70" + Strings.itemNames[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "\u9700\u4ed8\u91d1\u94b1" + cost);
                    } else {
                        // Bundles and services cost a fixed price per row, with no quantity.
                        int cost = GameData.bundlePrices[GameCanvas.slotMenu.selectedIndex];
                        if (game.talkTargetId == 21) {
                            cost = GameData.servicePrices[GameCanvas.slotMenu.selectedIndex];
                        }

                        if (ItemStore.gold < cost) {
                            GameCanvas.helpPanel.setText("\u91d1\u94b1\u4e0d\u591f\uff01");
                            menuState = 10;
                            return;
                        }

                        GameCanvas.helpPanel.setText("\u8d2d\u4e70%c0%" + (game.talkTargetId == 22 ? Strings.bundleNames[GameCanvas.slotMenu.selectedIndex] : Strings.serviceNames[GameCanvas.slotMenu.selectedIndex]) + "%c%" + "\u9700\u4ed8\u91d1\u94b1" + cost);
                    }
                }

                // State 3 carries out the trade and shows the result.
                if (menuState == 3) {
                    if (screen == 8) {
                        // Gold for a sale is credited here, but the sold items are only removed
                        // when the result state 4 is left, by confirm or by key 11.
                        ItemStore.gold += GameData.statTable[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][2] * this.quantity;
                        GameCanvas.helpPanel.setText(Strings.notices[0] + "\u91d1\u94b1" + GameData.statTable[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][2] * this.quantity);
                    } else if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        // Buying adds the stock entry once per unit, then deducts the total cost.
                        for (int i = 0; i < this.quantity; ++i) {
                            ItemStore.addItem(shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]]);
                        }

                        int cost = (game.nextState == 42 ? GameData.statTable[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][1] << 1 : GameData.statTable[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()][1]) * this.quantity;
                        ItemStore.gold -= cost;
                        GameCanvas.helpPanel.setText(Strings.notices[0] + "%c0%" + Strings.itemNames[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + "x" + this.quantity + "%c%");
                    } else {
                        // Bundles add each listed stock entry and name it in the message,
                        // prefixing "+level" when its refine level is above 1.
                        String message = Strings.notices[0];
                        int cost = game.talkTargetId == 22 ? GameData.bundlePrices[GameCanvas.slotMenu.selectedIndex] : GameData.servicePrices[GameCanvas.slotMenu.selectedIndex];
                        if (game.talkTargetId == 22) {
                            for (int i = 0; i < GameData.bundleContents[GameCanvas.slotMenu.selectedIndex].length; ++i) {
                                ItemStore.addItem(shopStock[GameData.bundleContents[GameCanvas.slotMenu.selectedIndex][i]]);
                                if (shopStock[GameData.bundleContents[GameCanvas.slotMenu.selectedIndex][i]].getRefineLevel() > 1) {
                                    message = message + "%c0%+" + shopStock[GameData.bundleContents[GameCanvas.slotMenu.selectedIndex][i]].getRefineLevel() + "%c%";
                                }

                                message = message + "%c0%" + Strings.itemNames[shopStock[GameData.bundleContents[GameCanvas.slotMenu.selectedIndex][i]].getBaseId()] + "%c%\uff0c";
                            }
                        } else if (GameData.serviceContents[GameCanvas.slotMenu.selectedIndex].length != 1) {
                            // A service listing several entries adds all of them, and the message
                            // names the first entry with the count.
                            for (int i = 0; i < GameData.serviceContents[GameCanvas.slotMenu.selectedIndex].length; ++i) {
                                ItemStore.addItem(shopStock[GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][i]]);
                            }

                            message = message + "%c0%" + Strings.itemNames[shopStock[GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0]].getBaseId()] + "x" + GameData.serviceContents[GameCanvas.slotMenu.selectedIndex].length + "%c%";
                        } else if (GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0] > -1) {
                            // A single non-negative entry adds that one stock item.
                            ItemStore.addItem(shopStock[GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0]]);
                            message = message + "%c0%" + Strings.itemNames[shopStock[GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0]].getBaseId()] + "%c%";
                        } else if (GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0] == -2) {
                            // Code -2 raises game.expBonus by one instead of adding an item.
                            ++game.expBonus;
                        } else if (GameData.serviceContents[GameCanvas.slotMenu.selectedIndex][0] == -3) {
                            // Code -3 sets game.extraFlag, which hides the last service from now
                            // on, and rebuilds the list without it.
                            message = message + "%c0%" + Strings.serviceNames[GameCanvas.slotMenu.selectedIndex] + "%c%";
                            game.extraFlag = 1;
                            GameCanvas.slotMenu.clear();
                            String[] values = new String[1];

                            for (int i = 0; i < Strings.serviceNames.length - 1; ++i) {
                                values[0] = Strings.serviceNames[i];
                                GameCanvas.slotMenu.addRow(i, values);
                            }
                        }

                        // The price is deducted for every bundle or service path, including the -2
                        // and -3 codes.
                        ItemStore.gold -= cost;
                        GameCanvas.helpPanel.setText(message);
                    }
                }

                // Any state of 4 or more ends here, including the refusal state 10. On the selling
                // page the chosen quantity is removed from the inventory, the list is rebuilt and
                // the detail text refreshed before returning to browsing.
                if (menuState >= 4) {
                    if (screen == 8) {
                        ItemStore.removeItem(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], this.quantity);
                        this.refreshList();
                        this.quantity = 1;
                        if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                            GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                        } else {
                            GameCanvas.menuPanel.setText(Strings.labels[2]);
                        }
                    }

                    menuState = 0;
                    GameCanvas.helpPanel.clearText();
                    return;
                }

                // On the selling page, state 0 or 1 advances only for a real inventory row; other
                // pages always advance one state.
                if (screen == 8) {
                    if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                        ++menuState;
                        return;
                    }
                    break;
                }

                ++menuState;
                return;
            case 6:
                // Key 6 raises the quantity and wraps from maxQuantity to 1.
                if (menuState == 2) {
                    if (screen == 8) {
                        if (this.quantity < this.maxQuantity) {
                            ++this.quantity;
                            return;
                        }

                        this.quantity = 1;
                        return;
                    }

                    if (game.talkTargetId != 22 && game.talkTargetId != 21) {
                        if (this.quantity < this.maxQuantity) {
                            ++this.quantity;
                            return;
                        }

                        this.quantity = 1;
                        return;
                    }
                }
                break;
            case 8:
                if (menuState == 0) {
                    GameCanvas.slotMenu.moveSelection(8);
                    if (screen == 8) {
                        if (slotIndices[GameCanvas.slotMenu.selectedIndex] < ItemStore.items.length && slotIndices[GameCanvas.slotMenu.selectedIndex] != -1 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]] != null) {
                            GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                        } else {
                            GameCanvas.menuPanel.setText(Strings.labels[2]);
                        }
                    } else if (game.talkTargetId == 22) {
                        GameCanvas.menuPanel.setText(Strings.bundleDescriptions[GameCanvas.slotMenu.selectedIndex]);
                    } else if (game.talkTargetId == 21) {
                        GameCanvas.menuPanel.setText(Strings.serviceDescriptions[GameCanvas.slotMenu.selectedIndex]);
                    } else {
                        GameCanvas.menuPanel.setText(Strings.itemDescriptions[shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]].getBaseId()] + describeStats(shopStock[slotIndices[GameCanvas.slotMenu.selectedIndex]]));
                    }

                    GameCanvas.resetScroll();
                    return;
                }

                if (menuState == 1) {
                    this.selectedSlot = this.selectedSlot == 0 ? (byte) 1 : (byte) 0;
                    return;
                }
                break;
            case 11:
                // A refusal message closes straight back to browsing.
                if (menuState == 10) {
                    menuState = 0;
                    GameCanvas.helpPanel.clearText();
                    return;
                }

                // Leaving the result state also completes the pending removal of sold items, like
                // the confirm key.
                if (menuState >= 4) {
                    if (screen == 8) {
                        ItemStore.removeItem(ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]], this.quantity);
                        this.refreshList();
                        this.quantity = 1;
                    }

                    menuState = 0;
                    GameCanvas.helpPanel.clearText();
                    return;
                }

                if (menuState == 0) {
                    // Leaving the shop: under state 42 the battle's own state is restored. Coming
                    // from state 51 leads to state 49, and otherwise control returns to the
                    // previous state.
                    if (game.nextState == 42) {
                        game.battle.nextState = game.battle.previousState;
                    } else if (game.previousState == 51) {
                        game.nextState = 49;
                    } else {
                        game.nextState = game.previousState;
                    }

                    GameCanvas.slotMenu.clear();
                } else {
                    --menuState;
                    // Bundles and services never use the quantity state, so backing out steps from
                    // 3 straight to 1.
                    if ((game.talkTargetId == 22 || game.talkTargetId == 21) && menuState == 2) {
                        --menuState;
                    }
                }

                // Back at the quantity state the prompt Strings.labels[17] is shown again.
                if (menuState == 2) {
                    GameCanvas.helpPanel.setText(Strings.labels[17]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lists the skills of one member, grouped by source in a fixed order. Each member's order is
     * 25, 28, a member-specific source (0, 11, 17 or 6), then 20, and within a group skills keep
     * slot order. A scan stops at the first slot whose id is -1. slotIndices maps rows to slot
     * numbers, and the list is padded to three rows under state 50 or four rows otherwise.
     */
    public final void loadSkills(int member) {
        for (int i = 0; i < slotIndices.length; ++i) {
            slotIndices[i] = -1;
        }

        int row = 0;
        int[] slotWidths = new int[1];
        String[] values = new String[1];
        if (game.nextState == 50) {
            slotWidths[0] = 80;
            GameCanvas.slotMenu.init(80, (GameCanvas.lineHeight + 2) * 3, GameCanvas.smallFont, 80, GameCanvas.lineHeight, 2, slotWidths);
        } else {
            slotWidths[0] = 100;
            GameCanvas.slotMenu.init(100, 100, GameCanvas.smallFont, 100, GameCanvas.lineHeight, 2, slotWidths);
        }

        int[][] sourcePriority = new int[][]{{25, 28, 0, 20}, {25, 28, 11, 20}, {25, 28, 17, 20}, {25, 28, 6, 20}};
        int skill = 0;
        // Example: member 1 with slot sources {20, 25, 11} and then an id of -1 lists slot 1 first
        // (25), then slot 2 (11), then slot 0 (20), so slotIndices becomes {1, 2, 0}. One padding
        // row follows, for which slotIndices[3] = 3.
        for (int j = 0; j < sourcePriority.length; ++j) {
            skill = 0;
            for (; skill < ItemStore.slotIds[member].length; ++skill) {
                if (ItemStore.slotIds[member][skill] == -1) {
                    skill = 0;
                    break;
                }

                if (ItemStore.slotSources[member][skill] == sourcePriority[member][j]) {
                    // Skills from sources other than 25, 28 and 20 are prefixed with "lv" and
                    // their level.
                    if (ItemStore.slotSources[member][skill] != 25 && ItemStore.slotSources[member][skill] != 28 && ItemStore.slotSources[member][skill] != 20) {
                        values[0] = "lv" + ItemStore.skillLevels[member][skill] + Strings.skillNames[ItemStore.slotIds[member][skill]];
                    } else {
                        values[0] = Strings.skillNames[ItemStore.slotIds[member][skill]];
                    }

                    GameCanvas.slotMenu.addRow(skill, values);
                    slotIndices[row] = skill;
                    ++row;
                }
            }
        }

        int minRows = 4;
        if (game.nextState == 50) {
            minRows = 3;
        }

        for (; row < minRows; ++row) {
            values[0] = Strings.labels[2];
            GameCanvas.slotMenu.addRow(skill, values);
            slotIndices[row] = row;
        }

        // With at least one skill and not under state 42, the detail panel is sized and shows the
        // first listed skill.
        if (ItemStore.slotIds[member][0] != -1 && game.nextState != 42) {
            GameCanvas.menuPanel.setSize(78, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
            GameCanvas.menuPanel.setDefaultColor(16777215);
            describeSkill(member, slotIndices[0]);
            GameCanvas.resetScroll();
        }
    }

    /**
     * Writes a skill's description into the detail panel. Sources 25 and 28 show a fixed value
     * from column 4 of GameData.skillTable, with "%" appended when it is 100 or less, so 30 shows
     * as 30% and 150 as 150. Other sources scale with level: base + (level - 1) * step, so a base
     * of 30 with a step of 5 at level 3 gives 40. Column 2 being 0 picks which text goes with the
     * value. A slot whose source is -1 shows the empty-slot label.
     */
    private static void describeSkill(int member, int slot) {
        if (ItemStore.slotSources[member][slot] == -1) {
            GameCanvas.menuPanel.setText(Strings.labels[2]);
            return;
        }

        switch (ItemStore.slotSources[member][slot]) {
            case 25:
                if (GameData.skillTable[ItemStore.slotIds[member][slot]][2] == 0) {
                    GameCanvas.menuPanel.setText(Strings.skillTexts[1] + Strings.skillTexts[3] + "%n%" + GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] > 100 ? "" : "%"));
                    return;
                }

                GameCanvas.menuPanel.setText(Strings.skillTexts[2] + Strings.skillTexts[3] + "%n%" + GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] > 100 ? "" : "%"));
                return;
            case 28:
                if (GameData.skillTable[ItemStore.slotIds[member][slot]][2] == 0) {
                    GameCanvas.menuPanel.setText(Strings.skillTexts[1] + Strings.skillTexts[4] + "%n%" + GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] > 100 ? "" : "%"));
                    return;
                }

                GameCanvas.menuPanel.setText(Strings.skillTexts[2] + Strings.skillTexts[4] + "%n%" + GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] > 100 ? "" : "%"));
                return;
            default:
                if (GameData.skillTable[ItemStore.slotIds[member][slot]][2] == 0) {
                    GameCanvas.menuPanel.setText(Strings.skillTexts[5] + "%n%" + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (ItemStore.skillLevels[member][slot] - 1) * GameData.skillTable[ItemStore.slotIds[member][slot]][5]) + "%n%" + Strings.skillTexts[7]);
                    return;
                }

                GameCanvas.menuPanel.setText(Strings.skillTexts[5] + "%n%" + (GameData.skillTable[ItemStore.slotIds[member][slot]][4] + (ItemStore.skillLevels[member][slot] - 1) * GameData.skillTable[ItemStore.slotIds[member][slot]][5]) + "%n%" + Strings.skillTexts[6]);
                return;
        }
    }

    /**
     * Builds the quest list from ItemStore.questLog. Within the visible row count, -1 entries
     * become padding rows. Past it, the first -1 ends the list. Each quest row shows a prefix, the
     * task name at index (quest id - 50), and a suffix chosen by status: 4, 0 or any other.
     */
    private void loadTasks() {
        for (int i = 0; i < slotIndices.length; ++i) {
            slotIndices[i] = -1;
        }

        int row = 0;
        int[] slotWidths = new int[1];
        String[] values = new String[1];
        slotWidths[0] = 130;
        GameCanvas.slotMenu.init(130, panelHeight, GameCanvas.smallFont, 130, GameCanvas.lineHeight, 2, slotWidths);

        // Example with 5 visible rows and a log of {51, 53, -1, -1, -1, -1, ...}: rows 0..4 are
        // built, three of them padding, and the loop stops at position 5. slotIndices holds log
        // positions, so padding rows lead to a quest id of -1.
        for (int i = 0; i < ItemStore.questLog.length && (ItemStore.questLog[i] != -1 || i <= GameCanvas.slotMenu.visibleCount - 1); ++i) {
            if (ItemStore.questLog[i] == -1 && i <= GameCanvas.slotMenu.visibleCount - 1) {
                values[0] = Strings.labels[2];
            } else if (ItemTable.quests[ItemStore.questLog[i]].status == 4) {
                values[0] = Strings.notices[1] + Strings.taskNames[ItemStore.questLog[i] - 50] + Strings.notices[3];
            } else if (ItemTable.quests[ItemStore.questLog[i]].status == 0) {
                values[0] = Strings.notices[1] + Strings.taskNames[ItemStore.questLog[i] - 50] + Strings.notices[4];
            } else {
                values[0] = Strings.notices[1] + Strings.taskNames[ItemStore.questLog[i] - 50] + Strings.notices[2];
            }

            GameCanvas.slotMenu.addRow(i, values);
            slotIndices[row] = i;
            ++row;
        }

        GameCanvas.menuPanel.setSize(this.width - 10, this.height - GameCanvas.smallFont.getHeight() * 5);
        GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
        GameCanvas.menuPanel.setDefaultColor(16777215);
    }

    /**
     * Three fixed rows: the two slot labels and the fuse command. step goes back to 0 to match a
     * freshly built list.
     */
    private void initFusionMenu() {
        int[] slotWidths = new int[1];
        String[] values = new String[1];
        slotWidths[0] = 150;
        GameCanvas.slotMenu.init(150, 320 - (GameCanvas.lineHeight << 3), GameCanvas.smallFont, 150, GameCanvas.lineHeight + 2, 3, slotWidths);
        values[0] = this.names[0];
        GameCanvas.slotMenu.addRow(0, values);
        values[0] = this.names[1];
        GameCanvas.slotMenu.addRow(1, values);
        values[0] = Strings.fusionTexts[2];
        GameCanvas.slotMenu.addRow(2, values);
        this.step = 0;
    }

    /**
     * Fusion page. The three-row menu is drawn in every stage except the pick. The pick shows its
     * detail box, the inventory list and a scroll bar. The prompt, refusal and success stages
     * cover the list with a message frame. The bottom bar is drawn last.
     */
    private void paintFusion(Graphics gfx) {
        int contentX = offsetX + 6;
        int headerHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
        int contentWidth = this.width - 12;
        int contentHeight = panelOffset + ImageCache.images[game.menu12Image].getHeight() - 11;
        Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
        gfx.setClip(0, 0, 240, 320);
        int contentY = offsetY + (this.topMargin + headerHeight);
        gfx.setColor(colorBackground);
        gfx.fillRect(contentX, contentY, contentWidth, contentHeight);
        // In the pick stage the list is painted after the detail box.
        if (subState != 1) {
            paintItemList(gfx, (byte) screen);
        }

        if (subState == 1) {
            int detailY = offsetY + this.topMargin + (GameCanvas.lineHeight + 2) * 3 + 20;
            int detailX = (240 - GameCanvas.slotMenu.listWidth >> 1) - 10;
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(colorDark);
            gfx.fillRect(detailX, detailY, 130, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 10);
            gfx.setColor(colorSelected);
            gfx.fillRect(detailX + 1, detailY + 1, 128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            GameCanvas.scrollPanel(GameCanvas.menuPanel);
            gfx.setColor(16777215);
            gfx.setClip(detailX + 1, detailY + 1, 128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            GameCanvas.menuPanel.drawText(gfx, detailX + 1, detailY + 1 - GameCanvas.scrollOffset);
            paintItemList(gfx, (byte) screen);
            Drawing.drawScrollBar(gfx, game.menu4Image, offsetX + this.width - 21, offsetY + 24, GameCanvas.slotMenu.selectedIndex, GameCanvas.slotMenu.itemTotal, true);
        } else if (subState == 3 || subState == 4 || subState == 2) {
            Drawing.drawTiledFrame(gfx, ImageCache.images[game.menu1Image], offsetX, offsetY, this.width, this.height);
            gfx.setClip(0, 0, 240, 320);
            // The prompt draws both answers, the one selected by confirmYes in white and the other
            // in grey; the left answer at x 60 is the one confirmYes true selects.
            if (subState == 2) {
                GameCanvas.helpPanel.drawPage(gfx, offsetX + 10, offsetY - (GameCanvas.lineHeight << 1), Graphics.TOP | Graphics.HCENTER, 0, true);
                if (this.confirmYes) {
                    gfx.setColor(16777215);
                    gfx.drawString("\u662f", 60, 160 + (GameCanvas.lineHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);
                    gfx.setColor(4473924);
                    gfx.drawString("\u5426", 180, 160 + (GameCanvas.lineHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    gfx.setColor(4473924);
                    gfx.drawString("\u662f", 60, 160 + (GameCanvas.lineHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);
                    gfx.setColor(16777215);
                    gfx.drawString("\u5426", 180, 160 + (GameCanvas.lineHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                GameCanvas.helpPanel.drawPage(gfx, offsetX + 10, offsetY - GameCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER, 0, true);
            }
        }

        int barY = offsetY + this.height - 27;
        Drawing.drawStripes(gfx, colorBorder, contentX, barY, contentWidth, 7);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 1);
        paintIconBar(gfx, game.menu2Image, contentX + 6, contentX - 6 + contentWidth - ImageCache.images[game.menu2Image].getWidth() / 3, barY + 2, 2);
        int goldPanelY = barY + (24 - (ImageCache.images[game.menu2Image].getHeight() + 2) >> 1);
        paintGoldPanel(gfx, offsetX + (this.width - 80 >> 1), goldPanelY, ItemStore.gold);
    }

    /**
     * Rebuilds slotMenu and slotIndices from ItemStore.items for the current page. Under state 50
     * the page decides the filter: fusion by step, items by category, selling by sale price,
     * equipment by member and slot. Under state 42 only groups 59..72 are listed. Each listed row
     * maps to its item index, the first one also sets up the detail panel, and the list is padded
     * with -1 rows to a minimum length.
     */
    public final void refreshList() {
        int include = 0;
        int[] slotWidths = new int[1];
        String[] values = new String[1];
        // Under state 42 the list is 100 wide; the item and equipment pages use 113 and the rest
        // 130. Each width is less room for digits on the right: two for counts, seven for selling
        // prices.
        if (game.nextState == 42) {
            slotWidths[0] = 100 - GameCanvas.smallFont.stringWidth("88");
            GameCanvas.slotMenu.init(100, 100, GameCanvas.smallFont, 100, GameCanvas.lineHeight, 2, slotWidths);
        } else {
            if (screen != 3 && screen != 2) {
                if (screen == 8) {
                    slotWidths[0] = 130 - GameCanvas.smallFont.stringWidth("8888888");
                } else {
                    slotWidths[0] = 130 - GameCanvas.smallFont.stringWidth("88");
                }
            } else {
                slotWidths[0] = 113 - GameCanvas.smallFont.stringWidth("88");
            }

            if (screen != 3 && screen != 2) {
                GameCanvas.slotMenu.init(130, (GameCanvas.lineHeight + 2) * 3, GameCanvas.smallFont, 130, GameCanvas.lineHeight, 2, slotWidths);
            } else {
                GameCanvas.slotMenu.init(113, (GameCanvas.lineHeight + 2) * 3, GameCanvas.smallFont, 113, GameCanvas.lineHeight, 2, slotWidths);
            }
        }

        int row = 0;

        for (int i = 0; i < slotIndices.length; ++i) {
            slotIndices[i] = -1;
        }

        for (int i = 0; i < ItemStore.items.length; ++i) {
            int equipped = 0;
            if (ItemStore.items[i] != null) {
                if (game.nextState == 50) {
                    if (screen == 10) {
                        // Fusion lists groups under 59 for the first card and group 79 for the
                        // second.
                        if (this.step == 0 && ItemStore.items[i].group < 59 || this.step == 1 && ItemStore.items[i].group == 79) {
                            int available = 1;
                            for (int member = 0; member < ItemStore.party.length; ++member) {
                                if (ItemStore.party[member] > -1) {
                                    for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                        if (ItemStore.equipment[member][slot] > -1 && i == ItemStore.equipment[member][slot]) {
                                            ++equipped;
                                        }
                                    }
                                }
                            }

                            // Skipped only when every copy is equipped; two owned with two
                            // equipped is left out, two owned with one equipped is listed.
                            if (ItemStore.items[i].count - equipped == 0) {
                                available = 0;
                            }

                            include = available;
                        }
                    } else if (screen == 3) {
                        // Category filter by group: 0 under 29, 1 group 29, 2 group 41, 3 group
                        // 47, 4 group 53, 5 group 35, 6 groups 59..72, 7 groups 73..81. An item
                        // passing it is still dropped when every copy is equipped.
                        if (this.selectedRow == 0) {
                            if (ItemStore.items[i].group < 29) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 1) {
                            if (ItemStore.items[i].group == 29) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 2) {
                            if (ItemStore.items[i].group == 41) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 3) {
                            if (ItemStore.items[i].group == 47) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 4) {
                            if (ItemStore.items[i].group == 53) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 5) {
                            if (ItemStore.items[i].group == 35) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 6) {
                            if (ItemStore.items[i].group >= 59 && ItemStore.items[i].group < 73) {
                                include = 1;
                            }
                        } else if (this.selectedRow == 7 && ItemStore.items[i].group >= 73 && ItemStore.items[i].group < 82) {
                            include = 1;
                        }

                        if (include != 0) {
                            int available = 1;
                            for (int member = 0; member < ItemStore.party.length; ++member) {
                                if (ItemStore.party[member] > -1) {
                                    for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                        if (ItemStore.equipment[member][slot] > -1 && i == ItemStore.equipment[member][slot]) {
                                            ++equipped;
                                        }
                                    }
                                }
                            }

                            if (ItemStore.items[i].count - equipped == 0) {
                                available = 0;
                            }

                            include = available;
                        }
                    } else if (screen == 8) {
                        // Selling lists only items whose sale price in column 2 of
                        // GameData.statTable is not -1, and only while a copy is unequipped.
                        if (GameData.statTable[ItemStore.items[i].getBaseId()][2] != -1) {
                            int available = 1;
                            for (int member = 0; member < ItemStore.party.length; ++member) {
                                if (ItemStore.party[member] > -1) {
                                    for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                        if (ItemStore.equipment[member][slot] > -1 && i == ItemStore.equipment[member][slot]) {
                                            ++equipped;
                                        }
                                    }
                                }
                            }

                            if (ItemStore.items[i].count - equipped == 0) {
                                available = 0;
                            }

                            include = available;
                        }
                    } else if (screen == 2) {
                        // Equipment candidates by column 0 of the item's GameData.statTable row,
                        // with the member's level checked against column 10. Slots 1..5 take
                        // ranges 29..34, 41..46, 47..52, 53..58 and 35..40.
                        switch (this.selectedCol) {
                            case 0:
                                // Slot 0 depends on the member: member 0 takes 0..5, member 1
                                // 12..17, member 2 18..23 and member 3 6..11, each with the level
                                // check. Values 24 and 26 for member 0, 28 for member 1 and 25 for
                                // member 3 are accepted without it.
                                if (this.selectedRow == 0) {
                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 0 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 5 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                        include = 1;
                                    }

                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] != 24 && GameData.statTable[ItemStore.items[i].getBaseId()][0] != 26) {
                                        break;
                                    }

                                    include = 1;
                                    break;
                                }

                                if (this.selectedRow == 1) {
                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 12 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 17 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                        include = 1;
                                    }

                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] == 28) {
                                        include = 1;
                                    }
                                    break;
                                }

                                if (this.selectedRow == 2) {
                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 18 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 23 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                        include = 1;
                                    }
                                    break;
                                }

                                if (this.selectedRow == 3) {
                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 6 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 11 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                        include = 1;
                                    }

                                    if (GameData.statTable[ItemStore.items[i].getBaseId()][0] == 25) {
                                        include = 1;
                                    }
                                }
                                break;
                            case 1:
                                if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 29 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 34 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                    include = 1;
                                }
                                break;
                            case 2:
                                if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 41 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 46 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                    include = 1;
                                }
                                break;
                            case 3:
                                if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 47 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 52 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                    include = 1;
                                }
                                break;
                            case 4:
                                if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 53 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 58 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                    include = 1;
                                }
                                break;
                            case 5:
                                if (GameData.statTable[ItemStore.items[i].getBaseId()][0] >= 35 && GameData.statTable[ItemStore.items[i].getBaseId()][0] <= 40 && ItemStore.levels[this.selectedRow] >= GameData.statTable[ItemStore.items[i].getBaseId()][10]) {
                                    include = 1;
                                }
                                break;
                            default:
                                break;
                        }

                        if (include != 0) {
                            int available = 1;
                            for (int member = 0; member < ItemStore.party.length; ++member) {
                                if (ItemStore.party[member] > -1) {
                                    for (int slot = 0; slot < ItemStore.equipment[member].length; ++slot) {
                                        if (ItemStore.equipment[member][slot] > -1 && i == ItemStore.equipment[member][slot]) {
                                            ++equipped;
                                        }
                                    }
                                }
                            }

                            if (ItemStore.items[i].count - equipped == 0) {
                                available = 0;
                            }

                            include = available;
                        }
                    }
                } else if (game.nextState == 42 && ItemStore.items[i].group >= 59 && ItemStore.items[i].group < 73) {
                    // Under state 42 only groups 59..72 are listed, with no equipped-copy check.
                    include = 1;
                }

                if (include != 0) {
                    // Label rule as for equipment slots: an id under 200 uses its own name,
                    // otherwise "+level" and the base name. On the selling page, ids under 200
                    // also get "x" and the unequipped count, so three owned with one equipped
                    // reads "x2".
                    if (ItemStore.items[i].id < 200) {
                        values[0] = Strings.itemNames[ItemStore.items[i].id];
                        if (screen == 8) {
                            values[0] = values[0] + "x" + (ItemStore.items[i].count - equipped);
                        }
                    } else {
                        values[0] = "+" + ItemStore.items[i].refineLevel + Strings.itemNames[ItemStore.items[i].getBaseId()];
                    }

                    GameCanvas.slotMenu.addRow(i, values);
                    slotIndices[row] = i;
                    // The first listed row sizes the detail panel: 128 or 111 wide under state 50,
                    // 220 by 60 otherwise.
                    if (row == 0) {
                        GameCanvas.menuPanel.setFont(GameCanvas.smallFont);
                        GameCanvas.menuPanel.setDefaultColor(16777215);
                        if (game.nextState == 50) {
                            if (screen != 3 && screen != 2) {
                                GameCanvas.menuPanel.setSize(128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                            } else {
                                GameCanvas.menuPanel.setSize(111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                            }
                        } else {
                            GameCanvas.menuPanel.setSize(220, 60);
                        }

                        // Pages 7, 8 and 2 set their own detail text elsewhere. The item page adds
                        // stats for groups up to 53.
                        if (screen != 7 && screen != 8 && screen != 2) {
                            GameCanvas.menuPanel.setText(Strings.itemDescriptions[ItemStore.items[i].getBaseId()]);
                        }

                        if (screen == 3 && ItemStore.items[i].group <= 53) {
                            String text = Strings.itemDescriptions[ItemStore.items[i].getBaseId()] + describeStats(ItemStore.items[i]);
                            GameCanvas.menuPanel.setText(text);
                        }
                    }

                    ++row;
                    include = 0;
                }
            }
        }

        // An empty result shows the empty-slot label in the detail panel.
        if (row == 0) {
            if (screen != 3 && screen != 2) {
                GameCanvas.menuPanel.setSize(128, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            } else {
                GameCanvas.menuPanel.setSize(111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            }

            GameCanvas.menuPanel.setText(Strings.labels[2]);
        }

        int minRows = 3;
        if (game.nextState == 42) {
            minRows = GameCanvas.slotMenu.visibleCount;
        }

        // Padding rows reuse the row number as their id and leave slotIndices at -1; under state
        // 42 the list is padded to the full visible count.
        for (; row < minRows; ++row) {
            values[0] = Strings.labels[2];
            GameCanvas.slotMenu.addRow(row, values);
        }
    }

    /**
     * Draws one tab per Strings.tabTitles entry from the six-cell menu3 strip, 1 pixel apart and
     * centred as a group. The tab for the current screen gets the background colour and the others
     * the border colour. With tabs 24 wide and six of them, the first starts at offsetX + ((176 -
     * 150) >> 1) = offsetX + 13 and each next one 25 pixels further.
     */
    private void paintTabs(Graphics gfx) {
        int tabWidth = ImageCache.images[game.menu3Image].getWidth();
        int tabHeight = ImageCache.images[game.menu3Image].getHeight() / 6;

        for (int i = 0; i < Strings.tabTitles.length; ++i) {
            int tabX = offsetX + (this.width - (tabWidth * Strings.tabTitles.length + 6) >> 1) + (tabWidth + 1) * i;
            if (screen == i + 1) {
                gfx.setColor(colorBackground);
            } else {
                gfx.setColor(colorBorder);
            }

            gfx.setClip(tabX, offsetY + this.topMargin, tabWidth, tabHeight);
            gfx.fillRect(tabX, offsetY + this.topMargin, tabWidth, tabHeight);
            gfx.drawImage(ImageCache.images[game.menu3Image], tabX, offsetY + this.topMargin - tabHeight * i, 0);
        }
    }

    /**
     * Paints the current list and then the icons left of it. The item page stacks eight category
     * icons, cells 0, 4, 6, 7, 8, 5, 9 and 10, and in category choice adds a cursor and the
     * category's cell of the eight-cell menu16 strip. The equipment page shows one icon for the
     * slot being changed.
     */
    private void paintCategoryIcons(Graphics gfx) {
        paintItemList(gfx, (byte) screen);
        int tabHeight = ImageCache.images[game.menu3Image].getHeight() / 6;
        int iconY = offsetY + this.topMargin + tabHeight + 1;
        if (screen == 3) {
            int[] icons = new int[]{0, 4, 6, 7, 8, 5, 9, 10};
            for (int i = 0; i < icons.length; ++i) {
                gfx.setClip(offsetX + 7, iconY + (ImageCache.images[game.menu14Image].getHeight() - 1) * i, ImageCache.images[game.menu14Image].getWidth() / 11, ImageCache.images[game.menu14Image].getHeight());
                gfx.drawImage(ImageCache.images[game.menu14Image], offsetX + 7 - ImageCache.images[game.menu14Image].getWidth() / 11 * icons[i], iconY + (ImageCache.images[game.menu14Image].getHeight() - 1) * i, 0);
            }

            if (menuState == 1) {
                gfx.setClip(offsetX + 5, iconY - 2 + (ImageCache.images[game.menu14Image].getHeight() - 1) * this.selectedRow, ImageCache.images[game.menu6Image].getWidth(), ImageCache.images[game.menu6Image].getHeight());
                gfx.drawImage(ImageCache.images[game.menu6Image], offsetX + 5, iconY - 2 + (ImageCache.images[game.menu14Image].getHeight() - 1) * this.selectedRow, 0);
                gfx.setClip(offsetX + 34, iconY + 3 + (ImageCache.images[game.menu14Image].getHeight() - 1) * this.selectedRow, ImageCache.images[game.menu16Image].getWidth(), ImageCache.images[game.menu16Image].getHeight() >> 3);
                // The clip sits on the selected row, and shifting the image up by selectedRow
                // cells puts cell selectedRow of the strip into it.
                gfx.drawImage(ImageCache.images[game.menu16Image], offsetX + 34, iconY + 3 + (ImageCache.images[game.menu14Image].getHeight() - 1) * this.selectedRow - (ImageCache.images[game.menu16Image].getHeight() >> 3) * this.selectedRow, 0);
                return;
            }
            return;
        }

        if (screen == 2) {
            int icon;
            // Slot 0 shows the member's own cell; slots 1..5 map to cells 4, 6, 7, 8 and 5, as in
            // the equipment column.
            if (this.selectedCol == 0) {
                icon = this.selectedRow;
            } else {
                int[] icons = new int[]{4, 6, 7, 8, 5};
                icon = icons[this.selectedCol - 1];
            }

            gfx.setClip(offsetX + 7, iconY, ImageCache.images[game.menu14Image].getWidth() / 11, ImageCache.images[game.menu14Image].getHeight());
            gfx.drawImage(ImageCache.images[game.menu14Image], offsetX + 7 - ImageCache.images[game.menu14Image].getWidth() / 11 * icon, iconY, 0);
        }
    }

    /**
     * Draws the detail box comparing the highlighted item with what member wears in the matching
     * slot. Consumables of groups 59..70 show the panel text instead. Items the member cannot use,
     * or lacks the level for, show a one-shot warning. Otherwise three rows follow, each with a
     * stat icon, an up/level/down arrow and the stat the member would have after the swap.
     */
    private void paintCompare(Graphics gfx, ActionEntry selected, int member) {
        ImageCache.images[game.menu3Image].getHeight();
        int y = offsetY + this.topMargin + (GameCanvas.lineHeight + 2) * 3 + 20;
        int x = (240 - GameCanvas.slotMenu.listWidth >> 1) + 5;
        int compareSlot = 0;
        int layout = -1;
        // Three stat icons per layout; layouts 0..3 are slot-0 item kinds and 4..8 are groups 29,
        // 35, 41, 47 and 53.
        int[][] statIcons = new int[][]{{1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {2, 3, 4}, {6, 2, 1}, {6, 3, 4}, {1, 3, 5}, {3, 4, 1}};
        int arrow = 0;
        int value = 0;
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(colorDark);
        gfx.fillRect(x, y, 113, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 10);
        gfx.setColor(colorSelected);
        gfx.fillRect(x + 1, y + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
        if (selected == null) {
            return;
        }

        // Consumables read their text from menuPanel, which the key handlers already filled.
        if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group >= 59 && ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].group <= 70) {
            GameCanvas.scrollPanel(GameCanvas.menuPanel);
            gfx.setClip(x + 1, y + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
            GameCanvas.menuPanel.drawText(gfx, x + 1, y + 1 - GameCanvas.scrollOffset);
            return;
        }

        // Group picks the layout and the equipment slot to compare against: groups 0, 6, 12 and 18
        // are layouts 0..3 in slot 0. Group 24 goes by base id: 24 or 26 use layout 0, 25 layout
        // 1, 28 layout 2, and any other base id keeps layout -1 and counts as unusable. Groups 29,
        // 35, 41, 47 and 53 use layouts 4..8 in slots 1, 5, 2, 3 and 4.
        switch (selected.group) {
            case 0:
                layout = 0;
                compareSlot = 0;
                break;
            case 6:
                layout = 1;
                compareSlot = 0;
                break;
            case 12:
                layout = 2;
                compareSlot = 0;
                break;
            case 18:
                layout = 3;
                compareSlot = 0;
                break;
            case 24:
                if (selected.getBaseId() != 24 && selected.getBaseId() != 26) {
                    if (selected.getBaseId() == 25) {
                        layout = 1;
                        compareSlot = 0;
                        break;
                    }

                    if (selected.getBaseId() == 28) {
                        layout = 2;
                    }

                    compareSlot = 0;
                    break;
                }

                layout = 0;
                compareSlot = 0;
                break;
            case 29:
                layout = 4;
                compareSlot = 1;
                break;
            case 35:
                layout = 5;
                compareSlot = 5;
                break;
            case 41:
                layout = 6;
                compareSlot = 2;
                break;
            case 47:
                layout = 7;
                compareSlot = 3;
                break;
            case 53:
                layout = 8;
                compareSlot = 4;
                break;
            default:
                break;
        }

        // Layouts 0..3 are usable only by members 0, 3, 1 and 2 respectively; layouts 4..8 are
        // usable by any member.
        if (layout == 0 && member == 0 || layout == 1 && member == 3 || layout == 2 && member == 1 || layout == 3 && member == 2 || layout == 4 || layout == 5 || layout == 6 || layout == 7 || layout == 8) {
            // Level too low: the first paint after a selection change swaps in warning
            // Strings.labels[15], and later frames just draw and scroll it.
            if (ItemStore.levels[member] < ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].requiredLevel) {
                if (this.warningPending) {
                    GameCanvas.menuPanel.setText(Strings.labels[15]);
                    GameCanvas.resetScroll();
                    this.warningPending = false;
                }

                GameCanvas.scrollPanel(GameCanvas.menuPanel);
                gfx.setClip(x + 1, y + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
                GameCanvas.menuPanel.drawText(gfx, x + 1, y + 1 - GameCanvas.scrollOffset);
                return;
            }

            for (int row = 0; row < statIcons[layout].length; ++row) {
                if (row == 0) {
                    // Arrow cell per row: 1 when the difference is 0, 2 when negative, 0 when
                    // positive.
                    if (compareDamage(member, (byte) compareSlot, false) == 0) {
                        arrow = 1;
                    } else if (compareDamage(member, (byte) compareSlot, false) < 0) {
                        arrow = 2;
                    } else {
                        arrow = 0;
                    }

                    // Row 0 adds the damage difference to attack for layouts 0..3 and 7, to
                    // maximum MP for 4, to maximum HP for 5 and 6, and to defense for 8.
                    if (layout > 3 && layout != 7) {
                        if (layout == 4) {
                            value = ItemStore.maxMp[member] + compareDamage(member, (byte) compareSlot, false);
                        } else if (layout != 5 && layout != 6) {
                            if (layout == 8) {
                                value = ItemStore.defense[member] + compareDamage(member, (byte) compareSlot, false);
                            }
                        } else {
                            value = ItemStore.maxHp[member] + compareDamage(member, (byte) compareSlot, false);
                        }
                    } else {
                        value = ItemStore.attack[member] + compareDamage(member, (byte) compareSlot, false);
                    }
                } else if (row == 1) {
                    if (compareRange(member, (byte) compareSlot, false) == 0) {
                        arrow = 1;
                    } else if (compareRange(member, (byte) compareSlot, false) < 0) {
                        arrow = 2;
                    } else {
                        arrow = 0;
                    }

                    // Row 1 adds the range difference to maximum MP for layouts 0..3 and 5, to
                    // defense for 4, 6 and 7, and to crit chance for 8.
                    if (layout > 3 && layout != 5) {
                        if (layout != 4 && layout != 6 && layout != 7) {
                            if (layout == 8) {
                                value = ItemStore.critChance[member] + compareRange(member, (byte) compareSlot, false);
                            }
                        } else {
                            value = ItemStore.defense[member] + compareRange(member, (byte) compareSlot, false);
                        }
                    } else {
                        value = ItemStore.maxMp[member] + compareRange(member, (byte) compareSlot, false);
                    }
                } else if (row == 2) {
                    if (compareExtra(member, compareSlot) == 0) {
                        arrow = 1;
                    } else if (compareExtra(member, compareSlot) < 0) {
                        arrow = 2;
                    } else {
                        arrow = 0;
                    }

                    // Row 2 adds the extra difference to dodge chance for layouts 0..3 and 7, to
                    // crit chance for 4 and 6, and to attack for 5 and 8.
                    if (layout > 3 && layout != 7) {
                        if (layout != 4 && layout != 6) {
                            if (layout == 5 || layout == 8) {
                                value = ItemStore.attack[member] + compareExtra(member, compareSlot);
                            }
                        } else {
                            value = ItemStore.critChance[member] + compareExtra(member, compareSlot);
                        }
                    } else {
                        value = ItemStore.dodgeChance[member] + compareExtra(member, compareSlot);
                    }
                }

                gfx.setClip(x + 2, y + 3 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 4) * row, ImageCache.images[game.menu10Image].getWidth(), ImageCache.images[game.menu10Image].getHeight() / 7);
                gfx.drawImage(ImageCache.images[game.menu10Image], x + 2, y + 3 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 4) * row - ImageCache.images[game.menu10Image].getHeight() / 7 * statIcons[layout][row], 0);
                gfx.setClip(x + 7 + ImageCache.images[game.menu10Image].getWidth(), y + 5 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 4) * row, ImageCache.images[game.menu11Image].getWidth() / 3, ImageCache.images[game.menu11Image].getHeight());
                gfx.drawImage(ImageCache.images[game.menu11Image], x + 7 + ImageCache.images[game.menu10Image].getWidth() - ImageCache.images[game.menu11Image].getWidth() / 3 * arrow, y + 5 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 4) * row, 0);
                Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], value, x + 30 + ImageCache.images[game.menu10Image].getWidth(), y + 6 + (ImageCache.images[game.menu10Image].getHeight() / 7 + 4) * row, ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }

        // Not usable by this member: show warning Strings.labels[16] once per selection change,
        // then keep drawing the panel text.
        if (this.warningPending) {
            GameCanvas.menuPanel.setText(Strings.labels[16]);
            GameCanvas.resetScroll();
            this.warningPending = false;
        }

        GameCanvas.scrollPanel(GameCanvas.menuPanel);
        gfx.setClip(x + 1, y + 1, 111, panelHeight - (GameCanvas.lineHeight + 2) * 3 - 12);
        GameCanvas.menuPanel.drawText(gfx, x + 1, y + 1 - GameCanvas.scrollOffset);
    }

    /**
     * With equippedOnly, returns the damage of the item in the member's slot. Otherwise it returns
     * the highlighted item's damage minus the equipped item's, or the highlighted item's full
     * value when the slot is empty. Both values include a refine bonus.
     */
    private static int compareDamage(int partyIndex, byte slot, boolean equippedOnly) {
        int item;
        if (equippedOnly) {
            item = ItemStore.equipment[partyIndex][slot];
        } else {
            item = slotIndices[GameCanvas.slotMenu.selectedIndex];
        }

        int itemStat = ItemStore.items[item].damage;
        // Groups of 29 and above other than 47 gain cost percent at refine level 5 or more; others
        // gain duration percent at level 7 or more. Damage 40 with cost 25 at refine level 5 in
        // group 29 becomes 40 + 40 * 25 / 100 = 50.
        if (ItemStore.items[item].group >= 29 && ItemStore.items[item].group != 47) {
            if (ItemStore.items[item].refineLevel >= 5) {
                itemStat += itemStat * ItemStore.items[item].cost / 100;
            }
        } else if (ItemStore.items[item].refineLevel >= 7) {
            itemStat += itemStat * ItemStore.items[item].duration / 100;
        }

        if (equippedOnly) {
            return itemStat;
        }

        if (ItemStore.equipment[partyIndex][slot] == -1) {
            return itemStat;
        }

        int equippedStat = ItemStore.items[ItemStore.equipment[partyIndex][slot]].damage;
        if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].group >= 29 && ItemStore.items[ItemStore.equipment[partyIndex][slot]].group != 47) {
            if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].refineLevel >= 5) {
                equippedStat += equippedStat * ItemStore.items[ItemStore.equipment[partyIndex][slot]].cost / 100;
            }
        } else if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].refineLevel >= 7) {
            equippedStat += equippedStat * ItemStore.items[ItemStore.equipment[partyIndex][slot]].duration / 100;
        }

        return itemStat - equippedStat;
    }

    /**
     * Same shape as compareDamage for range, with the two bonus rules swapped: groups of 29 and
     * above other than 47 gain duration percent from refine level 7, and the others gain cost
     * percent from level 5.
     */
    private static int compareRange(int partyIndex, byte slot, boolean equippedOnly) {
        int item;
        if (equippedOnly) {
            item = ItemStore.equipment[partyIndex][slot];
        } else {
            item = slotIndices[GameCanvas.slotMenu.selectedIndex];
        }

        int itemStat = ItemStore.items[item].range;
        if (ItemStore.items[item].group >= 29 && ItemStore.items[item].group != 47) {
            if (ItemStore.items[item].refineLevel >= 7) {
                itemStat += itemStat * ItemStore.items[item].duration / 100;
            }
        } else if (ItemStore.items[item].refineLevel >= 5) {
            itemStat += itemStat * ItemStore.items[item].cost / 100;
        }

        if (equippedOnly) {
            return itemStat;
        }

        if (ItemStore.equipment[partyIndex][slot] == -1) {
            return itemStat;
        }

        int equippedStat = ItemStore.items[ItemStore.equipment[partyIndex][slot]].range;
        if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].group >= 29 && ItemStore.items[ItemStore.equipment[partyIndex][slot]].group != 47) {
            if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].refineLevel >= 7) {
                equippedStat += equippedStat * ItemStore.items[ItemStore.equipment[partyIndex][slot]].duration / 100;
            }
        } else if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].refineLevel >= 5) {
            equippedStat += equippedStat * ItemStore.items[ItemStore.equipment[partyIndex][slot]].cost / 100;
        }

        return itemStat - equippedStat;
    }

    /**
     * The extra stat counts only at refine level 10 or more, so a highlighted item at level 9
     * compares as 0. It always uses the highlighted list item, with no equipped-only mode.
     */
    private static int compareExtra(int partyIndex, int slot) {
        int itemStat = 0;
        if (ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].refineLevel >= 10) {
            itemStat = ItemStore.items[slotIndices[GameCanvas.slotMenu.selectedIndex]].extra;
        }

        if (ItemStore.equipment[partyIndex][slot] == -1) {
            return itemStat;
        }

        int equippedStat = 0;
        if (ItemStore.items[ItemStore.equipment[partyIndex][slot]].refineLevel >= 10) {
            equippedStat = ItemStore.items[ItemStore.equipment[partyIndex][slot]].extra;
        }

        return itemStat - equippedStat;
    }

    /**
     * Builds the stats part of an item description. Five labels are chosen by base id range, a
     * required-level line is added for base ids under 59, and each positive stat is appended, with
     * cost and duration followed by "%". For example, base id 30 with damage 12, range 0 and cost
     * 5 yields the level line, then Strings.labels[1] with 12, then Strings.labels[11] with 5%.
     */
    private static String describeStats(ActionEntry item) {
        String description = "%n%";
        String damageLabel;
        String rangeLabel;
        String costLabel;
        String durationLabel;
        String extraLabel;
        short baseId;
        if ((baseId = item.getBaseId()) < 29) {
            damageLabel = Strings.labels[5];
            rangeLabel = Strings.labels[1];
            costLabel = Strings.labels[11];
            durationLabel = Strings.labels[10];
            extraLabel = Strings.labels[8];
        } else if (baseId >= 29 && baseId < 35) {
            damageLabel = Strings.labels[1];
            rangeLabel = Strings.labels[6];
            costLabel = Strings.labels[11];
            durationLabel = Strings.labels[12];
            extraLabel = Strings.labels[7];
        } else if (baseId >= 35 && baseId < 41) {
            damageLabel = Strings.labels[0];
            rangeLabel = Strings.labels[1];
            costLabel = Strings.labels[13];
            durationLabel = Strings.labels[11];
            extraLabel = Strings.labels[10];
        } else if (baseId >= 41 && baseId < 47) {
            damageLabel = Strings.labels[0];
            rangeLabel = Strings.labels[6];
            costLabel = Strings.labels[13];
            durationLabel = Strings.labels[12];
            extraLabel = Strings.labels[7];
        } else if (baseId >= 47 && baseId < 53) {
            damageLabel = Strings.labels[5];
            rangeLabel = Strings.labels[6];
            costLabel = Strings.labels[12];
            durationLabel = Strings.labels[10];
            extraLabel = Strings.labels[8];
        } else {
            damageLabel = Strings.labels[6];
            rangeLabel = Strings.labels[7];
            costLabel = Strings.labels[12];
            durationLabel = Strings.labels[14];
            extraLabel = Strings.labels[10];
        }

        // The level line ends with a line break, and the default text is a line break too, so the
        // damage entry alone has no break in front of it.
        if (baseId < 59) {
            description = "%n%%c1%" + Strings.labels[20] + item.requiredLevel + "%c%" + "%n%";
        }

        if (item.damage > 0) {
            description = description + damageLabel + item.damage;
        }

        if (item.range > 0) {
            description = description + "%n%" + rangeLabel + item.range;
        }

        if (item.cost > 0) {
            description = description + "%n%" + costLabel + item.cost + "%";
        }

        if (item.duration > 0) {
            description = description + "%n%" + durationLabel + item.duration + "%";
        }

        if (item.extra > 0) {
            description = description + "%n%" + extraLabel + item.extra;
        }

        return description;
    }

    /**
     * Gold box: a white outline filled with colorPreview, the third cell of the menu2 strip as
     * icon, and the amount centred in the remaining width. With a 20-pixel cell, the number
     * centres at x + 20 + ((80 - 20) >> 1) = x + 50.
     */
    private static void paintGoldPanel(Graphics gfx, int x, int y, int gold) {
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(16777215);
        gfx.fillRect(x, y, 80, ImageCache.images[game.menu2Image].getHeight());
        gfx.setColor(colorPreview);
        gfx.fillRect(x + 1, y + 1, 78, ImageCache.images[game.menu2Image].getHeight() - 2);
        gfx.setClip(x, y, ImageCache.images[game.menu2Image].getWidth() / 3, ImageCache.images[game.menu2Image].getHeight());
        gfx.drawImage(ImageCache.images[game.menu2Image], x - (ImageCache.images[game.menu2Image].getWidth() / 3 << 1), y, 0);
        Drawing.drawImageNumber(gfx, ImageCache.images[game.menu4Image], gold, x + ImageCache.images[game.menu2Image].getWidth() / 3 + (80 - ImageCache.images[game.menu2Image].getWidth() / 3 >> 1), y + (ImageCache.images[game.menu2Image].getHeight() - ImageCache.images[game.menu4Image].getHeight() >> 1), ImageCache.images[game.menu4Image].getWidth() / 13, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws one cell of a three-cell strip: side 1 draws the first cell at leftX, and side 2 the
     * second cell at rightX. Any other side value draws nothing.
     */
    public static void paintIconBar(Graphics gfx, int image, int leftX, int rightX, int y, int side) {
        if (side == 1) {
            gfx.setClip(leftX, y, ImageCache.images[image].getWidth() / 3, ImageCache.images[image].getHeight());
            gfx.drawImage(ImageCache.images[image], leftX, y, 0);
            return;
        }

        if (side == 2) {
            gfx.setClip(rightX, y, ImageCache.images[image].getWidth() / 3, ImageCache.images[image].getHeight());
            gfx.drawImage(ImageCache.images[image], rightX - ImageCache.images[image].getWidth() / 3, y, 0);
        }
    }
}
