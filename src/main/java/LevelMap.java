import javax.microedition.lcdui.Graphics;

public final class LevelMap
{

    /** Underlying tile map data. */
    private TileMap         mapData;

    /** Resource cache reference. */
    public  ResourceManager cache;

    // ── Map metadata ──────────────────────────────────────────────────────────

    /** Map dimensions, copied from the tile map. */
    public  int mapWidth;           // = mapData.mapCols
    public  int mapHeight;          // = mapData.mapRows

    /** Tile dimensions, copied from the tile map. */
    public  int mapTileCols;        // = mapData.tileW
    public  int mapTileRows;        // = mapData.tileH

    /** Shift amounts converting pixel coordinates to cell coordinates. */
    public int          shiftX          = 4;
    public int          shiftY          = 4;

    // ── Internal working fields ───────────────────────────────────────────────

    private int             layerCount;         // MapData.layerTotal

    // ── Unique resource ids loaded from the level ────────────────────────────

    private int             resourceCount;      // number of ids stored in resourceIds
    private short[]         resourceIds;
    private int             clipLeft;
    private int             clipRight;
    private int             clipTop;
    private int             clipBottom;
    private int             clipDist;
    private int             hitFlag;

    public  Camera           camera;
    public  int             lastLayerId;

    private BaseInfo script;

    public  int             objectCount;       // number of objects loaded for the current level
    public  Sprite[]        objects;

    public  int[]           attrs;         // per-level values; [0] is one past the highest object id
    public  int             focusIndex;    // focus-sprite index (slot with active==0), -1 = none
    public  FloatingText[]        particles;     // floating text labels
    public  int             groupCount;    // number of entries populated in groups[] for the current level
    public  ExtInfo[]         groups;        // extra info entries for the current level
    // ── Construction ──────────────────────────────────────────────────────────

    public LevelMap()
    {
        mapData     = new TileMap(240, 320);
        cache     = new ResourceManager();

        // Create camera
        if (camera == null) {
            camera = new Camera(this);
        }
    }

    /** Add a resource id to the list if not already present. */
    private void recordTile(short tileType)
    {
        int idx = 0;
        if (resourceCount == 0)
        {
            resourceIds[resourceCount++] = tileType;
            return;
        }

        while (tileType != resourceIds[idx]) { idx++; if (idx == resourceCount) break; }

        if (idx == resourceCount) resourceIds[resourceCount++] = tileType;
    }

    // ── Release ───────────────────────────────────────────────────────────────

    public final void release()
    {
        objects   = null;

        if (mapData != null) { mapData.unload(); mapData = null; }
        if (cache != null)
        {
            cache.release();
            cache = null;
        }
    }

    // ── Level loading ─────────────────────────────────────────────────────────

    public final void loadLevel(String filename)
    {
        focusIndex = -1;    // -1 means "no focus object yet"

        mapData.load(filename);

        // Copy map metadata
        mapWidth    = mapData.mapCols;
        mapHeight   = mapData.mapRows;
        mapTileCols = mapData.tileW;
        mapTileRows = mapData.tileH;
        layerCount      = mapData.layerTotal;

        // Initialise resource id list
        resourceCount     = 0;
        resourceIds = new short[Data.resourceTable.length];


        objectCount = 0;
        objects  = new Sprite[mapData.extraCount + 10];
        groupCount = 0;
        groups  = new ExtInfo[mapData.extraCount];
        attrs      = new int[layerCount];

        int n = 0;

        for (int objectId = 0; objectId < mapData.extraCount; objectId++)
        {
            // Kind 100: extra info entry
            if (mapData.extraKinds[objectId] == 100)
            {
                groups[groupCount] = new ExtInfo();
                groups[groupCount].posX = mapData.extraX[objectId];              // pos X
                groups[groupCount].posY = mapData.extraY[objectId];              // pos Y

                // Assign attrs
                for (n = 0; n < mapData.extraW[objectId]; n++)
                { applyAttribute(objectId, n); }

                groupCount++;
            }else
            if (mapData.extraKinds[objectId] == 102)
            {
                // Only created when its first value matches the current sub mode
                if (mapData.extraValues[objectId][0] == GameScreen.subMode)
                {
                objects[objectCount] = new Sprite((short)0);
                objects[objectCount].kind = 0;
                BattleFormulas.applyStageConfig(objects[objectCount]);

                objects[objectCount].posX =mapData.extraX[objectId];
                objects[objectCount].posY =mapData.extraY[objectId];

                if (objects[objectCount].id >= attrs[0])
                {
                    attrs[0] = objects[objectCount].id + 1;
                }

                recordTile((short)0);
                objectCount++;
                }


            }else if (mapData.extraKinds[objectId] == 103)
            {

                // Build a script entry and hand it to the scheduler
                script = new BaseInfo();

                // Assign attrs
                for (n = 0; n < mapData.extraW[objectId]; n++)
                { applyAttribute(objectId, n); }

                ScriptScheduler.push(script);

                script = null;

            }else
            if (tileType(mapData.extraKinds[objectId]) == 10)
            {
                objects[objectCount] = new Sprite(mapData.extraKinds[objectId]);
                objects[objectCount].kind = 10;
                objects[objectCount].posX = mapData.extraX[objectId];
                objects[objectCount].posY = mapData.extraY[objectId];
                objects[objectCount].state = 0;

                if (objects[objectCount].mode != 1)
                {
                    recordTile(mapData.extraKinds[objectId]);
                }

                // Assign object-specific attrs
                for ( n = 0; n < mapData.extraW[objectId]; n++)
                { applyAttribute(objectId, n); }

                if (objects[objectCount].mode != 1 && objects[objectCount].id >= attrs[0])
                {
                    attrs[0] = objects[objectCount].id + 1;
                }

                objectCount++;
            }else
            {
                // Create sprite and set position and object type etc
                objects[objectCount] = new Sprite(mapData.extraKinds[objectId]);
                objects[objectCount].kind      = tileType(mapData.extraKinds[objectId]);
                objects[objectCount].posX = mapData.extraX[objectId];
                objects[objectCount].posY = mapData.extraY[objectId];

                recordTile(mapData.extraKinds[objectId]);

                BattleFormulas.applyStageConfig(objects[objectCount]);

                // Assign sprite-specific attrs
                for ( n = 0; n < mapData.extraW[objectId]; n++)
                { applyAttribute(objectId, n); }

                if (objects[objectCount].id >= attrs[0])
                {
                    attrs[0] = objects[objectCount].id + 1;
                }

                objectCount++;
            }

        }

        SequenceBuilder.runStage();

        // Release level data — no longer needed now that engine objects are built
        mapData.extraKinds = null;
        mapData.extraX  = null;
        mapData.extraY  = null;
        mapData.extraW  = null;
        mapData.extraFrames    = null;
        mapData.extraFrameFlags  = null;
        mapData.extraFlagBytes   = null;
        mapData.extraValues   = null;
        mapData.extraInts  = null;
        mapData.extraStrings  = null;

        // Ensure standard resources are always present
        recordTile((short)161);
        recordTile((short)162);
        recordTile((short)163);

        // Hand the collected ids to the resource cache
        cache.loadResources(resourceCount, resourceIds);

        // Sort objects along the map's longer axis
        if (mapWidth >= mapHeight)
        {
            // Sort by X
            for (n = 0; n < objectCount-1; n++)
            {
                for (int a = n+1; a < objectCount; a++)
                {
                    if (objects[n].posX > objects[a].posX)
                    {
                        Sprite t_obj = objects[n];
                        objects[n]        = objects[a];
                        objects[a]     = t_obj;
                    }
                }
            }
        }else
        {
            // Sort by Y
            for (n = 0; n < objectCount-1; n++)
            {
                for (int a = n+1; a < objectCount; a++)
                {
                    if (objects[n].posY > objects[a].posY)
                    {
                        Sprite t_obj = objects[n];
                        objects[n]        = objects[a];
                        objects[a]     = t_obj;
                    }
                }
            }
        }

        // The lowest slot whose active flag is 0 becomes the focus object
        for (n = objectCount - 1; n >= 0; n--)
        {
            if (objects[n].active == 0)
            {
                focusIndex = n;
                objects[focusIndex].kind = 0;
            }
        }

        // Clear the focus sprite's param
        objects[focusIndex].param = 0;

        lastLayerId = ImageCache.loadCount + 1;
    }

    // ── Pause / resume ────────────────────────────────────────────────────────

    public final void pause()
    {
        mapData.reloadImages();
        cache.relinkTextures();
        GameCanvas.imageCache.loadQueued();
    }

    public final void resume()
    {
        mapData.releaseImages();
        cache.unlockResources();
    }

    // ── Game loop ─────────────────────────────────────────────────────────────

    /**
     * Loads queued images, or binds the level's sprites to the resource cache
     * once the given id reaches lastLayerId.
     */
    public final void updateAt(int id)
    {
        if (id < 0) return;

        if (id <= ImageCache.loadCount)
        {
            // Load a queued image
            GameCanvas.imageCache.loadQueuedItem(id);
            return;
        }

        if (id == lastLayerId)
        {
            for (int n = objectCount - 1; n >= 0; n--)
            {
                if (objects[n].kind != 10)
                { objects[n].bindResources(cache); }

                if (objects[n].kind == 10 && objects[n].mode != 1)
                {
                    objects[n].bindResources(cache);
                }else
                {
                    objects[n].reset();
                }
            }

            // Append 10 spare sprite slots
            for (int n = objectCount; n < objectCount + 10; n++)
            {
                objects[n] = new Sprite((short)-1);
                objects[n].mode = 0;
                objects[n].bindResources(cache);

                objects[n].enabled  = 1;
                objects[n].frames  = 0;
                objects[n].id   = 1;
            }

            // Create 10 floating text labels
            particles   = new FloatingText[10];
            for (int n = 9; n >= 0; n--)
            {
                particles[n]      = new FloatingText();
            }
        }
    }

    public final void paint(Graphics g, int layerId, int x, int y)
    {

        mapData.drawLayer(g, 0, x, y);
    }

    public final void setFlag(int layerId, boolean autoRefresh)
    {
        mapData.setLayerCached(0, autoRefresh);
    }

    // ── Tile access ───────────────────────────────────────────────────────

    /** Returns the cell type at a pixel position. */
    public final int tileAt(int pixelX, int pixelY)
    {
        return mapData.cellAt(pixelX >> shiftX, pixelY >> shiftY);
    }

    /**
     * Shortens a move of outRawDx pixels in the given direction
     * (0 up, 1 right, 2 down, 3 left) so the rectangle stops at blocking cells.
     */
    public final int clipMove(int[] rect, int direction, int outRawDx)
    {
        if (rect == null) return outRawDx;

        clipDist = outRawDx;

        switch (direction)
        {
            case 0:
                clipLeft   = rect[0];
                clipRight  = rect[0] + rect[2];
                clipTop    = rect[1] - outRawDx;
                clipBottom = rect[1];
                break;
            case 1:
                clipLeft   = rect[0] + rect[2];
                clipRight  = rect[0] + rect[2] + outRawDx;
                clipTop    = rect[1];
                clipBottom = rect[1] + rect[3];
                break;
            case 2:
                clipLeft   = rect[0];
                clipRight  = rect[0] + rect[2];
                clipTop    = rect[1] + rect[3];
                clipBottom = rect[1] + rect[3] + outRawDx;
                break;
            case 3:
                clipLeft   = rect[0] - outRawDx;
                clipRight  = rect[0];
                clipTop    = rect[1];
                clipBottom = rect[1] + rect[3];
                break;
            default:
                return outRawDx;
        }

        // Scan every cell the swept rectangle covers
        for (int col = (clipLeft >> shiftX); col <= ((clipRight - 1) >> shiftX); col++)
        {
            for (int row = (clipTop >> shiftY); row <= ((clipBottom - 1) >> shiftY); row++)
            {
                hitFlag = mapData.cellAt(col, row);

                // Only cells of type 1 block movement
                if (hitFlag != 1) continue;

                switch (direction)
                {
                    case 0:  // Moving up — blocked cell ends at bottom of this row
                        clipDist = Math.min(clipDist,
                                            outRawDx - (((row + 1) << shiftY) - clipTop));
                        break;
                    case 1:  // Moving right — blocked cell starts at left of this col
                        clipDist = Math.min(clipDist,
                                            outRawDx - (clipRight - (col << shiftX)));
                        break;
                    case 2:  // Moving down — blocked cell starts at top of this row
                        clipDist = Math.min(clipDist,
                                            outRawDx - (clipBottom - (row << shiftY)));
                        break;
                    case 3:  // Moving left — blocked cell ends at right of this col
                        clipDist = Math.min(clipDist,
                                            outRawDx - (((col + 1) << shiftX) - clipLeft));
                        break;
                }
            }
        }

        return clipDist;
    }

    // ── Type classifier ───────────────────────────────────────────────────────

    private static byte tileType(short v)
    {
        if (v == 101) return 10;
        if (v >= 1  && v < 40)  return 3;
        if (v >= 50 && v < 151) return 5;
        // Default
        return 1;
    }

    // ── Attributes ────────────────────────────────────────

    /**
     * Reads the attr at index attrIndex of the current extra-object and stores it
     * into the appropriate field of the newly created engine object.
     */
    private void applyAttribute(int objectId, int attrIndex)
    {
        switch (mapData.extraFrameFlags[objectId][attrIndex])
        {
            case -777:  // 0xFCF7
                if      (mapData.extraKinds[objectId] == 100) groups[groupCount].anchorMode   = mapData.extraFlagBytes[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.anchorMode   = mapData.extraFlagBytes[objectId][attrIndex];
                else                        objects[objectCount].info.anchorMode  = mapData.extraFlagBytes[objectId][attrIndex];
                break;
            case 1850:  // 0x073A
                // Kind 101 objects ignore this attr
                if (mapData.extraKinds[objectId] == 100)
                { groups[groupCount].originX = mapData.extraValues[objectId][attrIndex]; }
                else if (mapData.extraKinds[objectId] == 103)
                { script.originX = mapData.extraValues[objectId][attrIndex]; }
                else if (mapData.extraKinds[objectId] != 101)
                { objects[objectCount].extraValue = mapData.extraValues[objectId][attrIndex]; }
                break;
            case 1914:  // 0x077A
                if      (mapData.extraKinds[objectId] == 100) groups[groupCount].spacing    = mapData.extraValues[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.spacing    = mapData.extraValues[objectId][attrIndex];
                else                        objects[objectCount].info.spacing   = mapData.extraValues[objectId][attrIndex];
                break;
            case 4064:  // 0x0FE0
                if      (mapData.extraKinds[objectId] == 100) groups[groupCount].offsetValue = mapData.extraInts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.offsetValue = mapData.extraInts[objectId][attrIndex];
                else                        objects[objectCount].info.offsetValue = mapData.extraInts[objectId][attrIndex];
                break;
            case 12883: // 0x3253
                // Assign width by attr
                objects[objectCount].bounds[2] = mapData.extraInts[objectId][attrIndex];
                break;
            case 28941: // 0x710D
                // Assign height by attr
                objects[objectCount].bounds[3] = mapData.extraInts[objectId][attrIndex];
                break;
            case -12374:
                if      (mapData.extraKinds[objectId] == 100) groups[groupCount].lengthValue        = mapData.extraInts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.lengthValue = mapData.extraInts[objectId][attrIndex];
                else                        objects[objectCount].info.lengthValue  = mapData.extraInts[objectId][attrIndex];
                break;
            case -11151:
                if      (mapData.extraKinds[objectId] == 100) groups[groupCount].param        = mapData.extraValues[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.param = mapData.extraValues[objectId][attrIndex];
                else                        objects[objectCount].param  = mapData.extraValues[objectId][attrIndex];
                break;
            case -8622:
                objects[objectCount].mode = mapData.extraFlagBytes[objectId][attrIndex];
                break;

            case -5788: // 0xE964
                objects[objectCount].flags = mapData.extraFlagBytes[objectId][attrIndex];
                break;

            default:
                // Unrecognised attr ID — log but don't crash.
                System.out.println("Attribute ID ("+mapData.extraFrameFlags[objectId][attrIndex]+") not found.");
                break;
        }
    }
}
