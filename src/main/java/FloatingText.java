/*
 * Runs one short-lived screen effect: either a rising number or message (state 1) or an animated
 * sprite played through ResourceManager (state 2), with state 0 meaning the slot is idle. initText
 * or initSprite fills the object and sets the state. update is then called once per tick to
 * advance it, and draw renders it relative to a camera position. Text effects climb 5 pixels per
 * step and switch off after step 7. Sprite effects wait out a delay, follow the resource's frame
 * table, and then either loop or switch off at the last frame, some of them setting shared flags
 * on GameScreen and BattleScene as they play.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText
{
    /**
     * 0 idle, 1 text effect, 2 sprite effect; update and draw do nothing for any other value.
     */
    public byte state = 0;

    /**
     * One of the TYPE_ constants for a text effect, or a sprite type id for a sprite effect.
     */
    public int type;

    public int posX;

    public int posY;

    public static byte TYPE_NONE = 0;

    public static byte TYPE_MESSAGE = 2;

    public static byte TYPE_HEAL = 6;

    public static byte TYPE_MANA = 7;

    private ResourceManager resources;

    private int typeIndex;

    private int actionIndex;

    /**
     * Ticks counted since the delay ran out; the shown frame is looked up from this count rather
     * than stepped directly.
     */
    private short frameTick;

    private int frameCount;

    /**
     * For text, the rise step; for sprites, the frame index returned by findFrameIndex.
     */
    private short frameStep;

    private int value;

    private String text;

    /**
     * Update ticks left before a sprite starts; while it is nonzero the sprite is neither advanced
     * nor drawn.
     */
    private short delay;

    public Image image;

    /**
     * A negative step keeps the effect hidden until update has counted it up to zero; a non-null
     * image replaces the built-in digits or string.
     */
    public final void initText(int x, int y, int type, int value, String text, short step, Image image)
    {
        this.state = 1;
        this.type = type;
        this.posX = x;
        this.posY = y;
        this.value = value;
        this.text = text;
        this.frameStep = step;
        this.image = image;
    }

    /**
     * Resolves the sprite type and action to resource indices once, so update and draw can reuse
     * them every tick.
     */
    public final void initSprite(short spriteType, int action, int x, int y, ResourceManager resources, short delay)
    {
        this.state = 2;
        this.type = spriteType;
        this.delay = delay;
        this.resources = resources;
        this.typeIndex = this.resources.findType(spriteType);
        this.actionIndex = this.resources.findActionIndex(this.typeIndex, action);
        this.frameCount = this.resources.getFrameCount(this.typeIndex, this.actionIndex);
        this.frameTick = 0;
        this.frameStep = 0;
        this.posX = x;
        this.posY = y;
    }

    public final void update()
    {
        if (this.state == 1)
        {
            if ((this.type == TYPE_NONE) || (this.type == TYPE_MESSAGE) || (this.type == TYPE_HEAL) || (this.type == TYPE_MANA))
            {
                // An effect started at step 0 is drawn at steps 0 to 7, ending 35 pixels above
                // where it started, and goes idle on the update after step 7.
                if (this.frameStep < 7)
                {
                    this.frameStep = ((short)(this.frameStep + 1));
                    return;
                }
                this.state = 0;
                return;
            }
        }
        else if (this.state == 2)
        {
            if (this.delay == 0)
            {
                this.frameTick = ((short)(this.frameTick + 1));
                this.frameStep = this.resources.findFrameIndex(this.typeIndex, this.actionIndex, this.frameTick);
                // Some sprite types trigger GameScreen shake or flash at fixed ticks: 165 on tick
                // 1, 154 on tick 5 and 160 on tick 30.
                if (this.type == 165)
                {
                    if (this.frameTick == 1)
                    {
                        GameScreen.shakeTimer = 20;
                        GameScreen.flashScreen = true;
                    }
                }
                else if (this.type == 154)
                {
                    if (this.frameTick == 5)
                        GameScreen.shakeTimer = 60;
                }
                else if ((this.type == 160) && (this.frameTick == 30))
                    GameScreen.flashScreen = true;
                // At the last frame index (frameCount - 1), a looping type restarts from tick 0
                // and any other type ends.
                if (this.frameStep >= this.frameCount - 1)
                {
                    // these sprite types loop instead of ending
                    if ((this.type == 158) || (this.type == 159) || (this.type == 163))
                    {
                        this.frameTick = 0;
                        this.frameStep = 0;
                    }
                    else
                    {
                        // Ending one of these types also clears BattleScene.isFlashing and sets
                        // BattleScene.frameCounter to 60 before the effect goes idle.
                        if ((this.type == 152) || (this.type == 153) || (this.type == 154) || (this.type == 166) || (this.type == 165) || (this.type == 160))
                        {
                            BattleScene.isFlashing = false;
                            BattleScene.frameCounter = 60;
                        }
                        this.state = 0;
                    }
                }
            }
            else
            {
                this.delay = ((short)(this.delay - 1));
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY)
    {
        if (this.state == 1)
        {
            if (this.frameStep < 0)
                return;
            // Types 0, 6 and 7 draw value as a number and type 2 draws text, each lifted frameStep
            // * 5 pixels above posY; the three number types differ only in the color argument.
            if (this.type == TYPE_NONE)
            {
                // With an image, drawImageNumber gets a cell width of image width / 11, so an
                // image 110 pixels wide gives 10-pixel cells.
                if (this.image == null)
                    Drawing.drawNumber(g, 16711680, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, 18, 22, 5, 8, this.value, 17, true, 16777215);
                else
                    Drawing.drawImageNumber(g, this.image, this.value, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, this.image.getWidth() / 11, 0, Graphics.TOP | Graphics.HCENTER);
            }
            else if (this.type == TYPE_MESSAGE)
            {
                if (this.image == null)
                    Drawing.drawOutlinedString(g, this.text, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, Graphics.TOP | Graphics.HCENTER, 16711680, 16777215);
                else
                {
                    // The clip is reset to the full 240 x 320 area so that a clip left by earlier
                    // drawing does not cut the message image.
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(this.image, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, 0);
                }
            }
            else if (this.type == TYPE_HEAL)
            {
                if (this.image == null)
                    Drawing.drawNumber(g, 65280, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, 18, 22, 5, 8, this.value, 17, true, 16777215);
                else
                    Drawing.drawImageNumber(g, this.image, this.value, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, this.image.getWidth() / 11, 0, Graphics.TOP | Graphics.HCENTER);
            }
            else if (this.type == TYPE_MANA)
                if (this.image == null)
                    Drawing.drawNumber(g, 4969718, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, 18, 22, 5, 8, this.value, 17, true, 16777215);
                else
                    Drawing.drawImageNumber(g, this.image, this.value, this.posX - cameraX, this.posY - cameraY - this.frameStep * 5, this.image.getWidth() / 11, 0, Graphics.TOP | Graphics.HCENTER);
        }
        else if ((this.state == 2) && (this.delay == 0))
            this.resources.drawFrame(g, this.posX - cameraX, this.posY - cameraY, this.typeIndex, this.actionIndex, this.frameStep);
    }
}
