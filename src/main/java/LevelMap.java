import javax.microedition.lcdui.Graphics;

public final class LevelMap
{

    /** Underlying tile map data. */
    private TileMap         mapData;

    /** Resource cache reference. */
    public  ResourceManager cache;

    // ── Map metadata ──────────────────────────────────────────────────────────

    /** Map dimensions, copied from the tile map. */
    public  int mapCols;
    public  int mapRows;

    /** Tile dimensions, copied from the tile map. */
    public  int tileWidth;
    public  int tileHeight;

    /** Shift amounts converting pixel coordinates to cell coordinates. */
    public int          shiftX          = 4;
    public int          shiftY          = 4;

    // ── Internal working fields ───────────────────────────────────────────────

    private int             layerCount;

    // ── Unique resource ids loaded from the level ────────────────────────────

    private int             resourceCount;      // number of ids stored in resourceIds
    private short[]         resourceIds;
    private int             clipLeft;
    private int             clipRight;
    private int             clipTop;
    private int             clipBottom;
    private int             clipDist;
    private int             hitCell;

    public  Camera           camera;
    public  int             lastLayerId;

    private BaseInfo script;

    public  int             actorCount;       // number of actors loaded for the current level
    public  Sprite[]        actors;

    public  int[]           attrs;         // per-level values; [0] is one past the highest object id
    public  int             playerIndex;    // focus-sprite index (slot with spriteId==0), -1 = none
    public  FloatingText[]        effects;     // floating text labels
    public  int             waypointCount;    // number of entries populated in waypoints[] for the current level
    public  ExtInfo[]         waypoints;        // extra info entries for the current level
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
    private void addResourceId(short typeId)
    {
        int idx = 0;
        if (resourceCount == 0)
        {
            // The first id goes in without a search.
            resourceIds[resourceCount++] = typeId;
            return;
        }

        // The search stops at the first match or at resourceCount. Only a new id is appended, and
        // ids beyond GameData.typeIds.length distinct values would overflow the array.
        while (typeId != resourceIds[idx]) { idx++; if (idx == resourceCount) break; }

        if (idx == resourceCount) resourceIds[resourceCount++] = typeId;
    }

    // ── Release ───────────────────────────────────────────────────────────────

    public final void release()
    {
        actors   = null;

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
        playerIndex = -1;    // -1 means "no focus object yet"

        mapData.load(filename);

        // Copy map metadata
        mapCols    = mapData.mapCols;
        mapRows   = mapData.mapRows;
        tileWidth = mapData.tileW;
        tileHeight = mapData.tileH;
        layerCount      = mapData.layerTotal;

        // Initialise resource id list
        resourceCount     = 0;
        resourceIds = new short[GameData.typeIds.length];


        actorCount = 0;
        // Ten slots beyond the level's objects are reserved because updateAt fills
        // actors[actorCount .. actorCount+9] with spare sprites. This holds as long as each extra
        // object adds at most one actor.
        actors  = new Sprite[mapData.extraCount + 10];
        waypointCount = 0;
        waypoints  = new ExtInfo[mapData.extraCount];
        // attrs[0] is written by every actor branch below, so a map with layerTotal 0 would make
        // those writes throw.
        attrs      = new int[layerCount];

        int n = 0;

        // Kinds 100, 102 and 103 must be tested before kindOf, because kindOf maps 100 and 102
        // into the 50..150 range (kind 5) and 103 as well. Without these tests they would be built
        // as ordinary sprites.
        for (int objectId = 0; objectId < mapData.extraCount; objectId++)
        {
            // Kind 100: extra info entry
            if (mapData.extraKinds[objectId] == 100)
            {
                // applyAttribute writes into waypoints[waypointCount], so the counter is only
                // advanced after all attrs of this entry are applied.
                waypoints[waypointCount] = new ExtInfo();
                waypoints[waypointCount].x = mapData.extraX[objectId];              // pos X
                waypoints[waypointCount].y = mapData.extraY[objectId];              // pos Y

                // Assign attrs
                for (n = 0; n < mapData.extraAttrCounts[objectId]; n++)
                { applyAttribute(objectId, n); }

                waypointCount++;
            }else
            if (mapData.extraKinds[objectId] == 102)
            {
                // Only created when its first value matches the current sub mode
                if (mapData.extraShorts[objectId][0] == GameScreen.entranceId)
                {
                // Kind 102 never reads attrs. Only the entry whose first short equals
                // GameScreen.entranceId becomes a type-0 sprite, so at most the matching entrances
                // add an actor.
                actors[actorCount] = new Sprite((short)0);
                actors[actorCount].kind = 0;
                BattleFormulas.applyStageConfig(actors[actorCount]);

                actors[actorCount].homeX =mapData.extraX[objectId];
                actors[actorCount].homeY =mapData.extraY[objectId];

                if (actors[actorCount].id >= attrs[0])
                {
                    attrs[0] = actors[actorCount].id + 1;
                }

                addResourceId((short)0);
                actorCount++;
                }


            }else if (mapData.extraKinds[objectId] == 103)
            {

                // Build a script entry and hand it to the scheduler
                script = new BaseInfo();

                // Assign attrs
                for (n = 0; n < mapData.extraAttrCounts[objectId]; n++)
                { applyAttribute(objectId, n); }

                // script stays set while its attrs are applied, because applyAttribute writes to
                // script for kind 103. It is cleared after the push so a later object cannot write
                // into an entry that was already handed over.
                ScriptScheduler.push(script);

                script = null;

            }else
            if (kindOf(mapData.extraKinds[objectId]) == 10)
            {
                actors[actorCount] = new Sprite(mapData.extraKinds[objectId]);
                actors[actorCount].kind = 10;
                actors[actorCount].homeX = mapData.extraX[objectId];
                actors[actorCount].homeY = mapData.extraY[objectId];
                actors[actorCount].state = 0;

                if (actors[actorCount].state != 1)
                {
                    addResourceId(mapData.extraKinds[objectId]);
                }

                // Assign object-specific attrs
                for ( n = 0; n < mapData.extraAttrCounts[objectId]; n++)
                { applyAttribute(objectId, n); }

                // state may have been changed by attr -8622 above. Objects left in state 1 do not
                // raise attrs[0].
                if (actors[actorCount].state != 1 && actors[actorCount].id >= attrs[0])
                {
                    attrs[0] = actors[actorCount].id + 1;
                }

                actorCount++;
            }else
            {
                // Create sprite and set position and object type etc
                actors[actorCount] = new Sprite(mapData.extraKinds[objectId]);
                actors[actorCount].kind      = kindOf(mapData.extraKinds[objectId]);
                actors[actorCount].homeX = mapData.extraX[objectId];
                actors[actorCount].homeY = mapData.extraY[objectId];

                addResourceId(mapData.extraKinds[objectId]);

                BattleFormulas.applyStageConfig(actors[actorCount]);

                // Assign sprite-specific attrs
                for ( n = 0; n < mapData.extraAttrCounts[objectId]; n++)
                { applyAttribute(objectId, n); }

                // attrs[0] ends as one past the highest id seen. For example, ids 3 and 7 give
                // attrs[0] = 8.
                if (actors[actorCount].id >= attrs[0])
                {
                    attrs[0] = actors[actorCount].id + 1;
                }

                actorCount++;
            }

        }

        // The raw extra arrays are dropped below, so every applyAttribute call must happen in the
        // loop above.
        SequenceBuilder.runStage();

        // Release level data — no longer needed now that engine objects are built
        mapData.extraKinds = null;
        mapData.extraX  = null;
        mapData.extraY  = null;
        mapData.extraAttrCounts  = null;
        mapData.extraAttrTypes    = null;
        mapData.extraAttrIds  = null;
        mapData.extraBytes   = null;
        mapData.extraShorts   = null;
        mapData.extraInts  = null;
        mapData.extraStrings  = null;

        // Ensure standard resources are always present
        addResourceId((short)161);
        // These are added after the objects, and addResourceId skips duplicates, so each of them
        // appears exactly once in the list handed to the cache.
        addResourceId((short)162);
        addResourceId((short)163);

        // Hand the collected ids to the resource cache
        cache.loadResources(resourceCount, resourceIds);

        // Sort objects along the map's longer axis
        if (mapCols >= mapRows)
        {
            // Sort by X
            for (n = 0; n < actorCount-1; n++)
            {
                // This is an exchange sort, O(n²) and not stable. Square maps sort by X.
                for (int a = n+1; a < actorCount; a++)
                {
                    if (actors[n].homeX > actors[a].homeX)
                    {
                        Sprite swap = actors[n];
                        actors[n]        = actors[a];
                        actors[a]     = swap;
                    }
                }
            }
        }else
        {
            // Sort by Y
            for (n = 0; n < actorCount-1; n++)
            {
                for (int a = n+1; a < actorCount; a++)
                {
                    if (actors[n].homeY > actors[a].homeY)
                    {
                        Sprite swap = actors[n];
                        actors[n]        = actors[a];
                        actors[a]     = swap;
                    }
                }
            }
        }

        // The lowest slot whose spriteId is 0 becomes the focus object
        for (n = actorCount - 1; n >= 0; n--)
        {
            // The scan runs downward, so the last match kept is the lowest index. At least one
            // actor with spriteId 0 is required, since playerIndex stays -1 otherwise and the
            // write after the loop indexes actors[-1].
            if (actors[n].spriteId == 0)
            {
                playerIndex = n;
                actors[playerIndex].kind = 0;
            }
        }

        // Clear the focus sprite's param
        actors[playerIndex].id = 0;

        // Ids 0..ImageCache.lastIndex load queued images in updateAt. The next id triggers the
        // sprite binding.
        lastLayerId = ImageCache.lastIndex + 1;
    }

    // ── Pause / resume ────────────────────────────────────────────────────────

    public final void pause()
    {
        mapData.reloadImages();
        cache.relinkTextures();
        GameCanvas.loader.loadQueued();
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
        // Ids are handled in this order: negatives are ignored, then image ids, then the single
        // binding id. Any id above lastLayerId does nothing.
        if (id < 0) return;

        if (id <= ImageCache.lastIndex)
        {
            // Load a queued image
            GameCanvas.loader.loadQueuedItem(id);
            return;
        }

        if (id == lastLayerId)
        {
            for (int n = actorCount - 1; n >= 0; n--)
            {
                if (actors[n].kind != 10)
                { actors[n].bindResources(cache); }

                if (actors[n].kind == 10 && actors[n].state != 1)
                {
                    actors[n].bindResources(cache);
                }else
                {
                    actors[n].reset();
                }
            }

            // Append 10 spare sprite slots
            for (int n = actorCount; n < actorCount + 10; n++)
            {
                // These fill the ten slots reserved in loadLevel. A second call with lastLayerId
                // replaces them and the labels.
                actors[n] = new Sprite((short)-1);
                actors[n].state = 0;
                actors[n].bindResources(cache);

                actors[n].layer  = 1;
                actors[n].frameIndex  = 0;
                actors[n].id   = 1;
            }

            // Create 10 floating text labels
            effects   = new FloatingText[10];
            for (int n = 9; n >= 0; n--)
            {
                effects[n]      = new FloatingText();
            }
        }
    }

    public final void paint(Graphics g, int layerId, int x, int y)
    {

        // layerId is ignored; layer 0 is always drawn.
        mapData.drawLayer(g, 0, x, y);
    }

    public final void setLayerCached(int layerId, boolean autoRefresh)
    {
        // layerId is ignored here too; only layer 0 is affected.
        mapData.setLayerCached(0, autoRefresh);
    }

    // ── Tile access ───────────────────────────────────────────────────────

    /** Returns the cell type at a pixel position. */
    public final int tileAt(int pixelX, int pixelY)
    {
        // With shift 4, a cell is 16 pixels. Pixel (35, 70) maps to cell (2, 4). The shifts are
        // independent of tileWidth and tileHeight.
        return mapData.cellAt(pixelX >> shiftX, pixelY >> shiftY);
    }

    /**
     * Shortens a move of distance pixels in the given direction
     * (0 up, 1 right, 2 down, 3 left) so the rectangle stops at blocking cells.
     */
    public final int clampMove(int[] rect, int direction, int distance)
    {
        // rect is {x, y, width, height}. The result never exceeds distance.
        if (rect == null) return distance;

        clipDist = distance;

        switch (direction)
        {
            // The clip box is the strip the move sweeps ahead of the leading edge, distance pixels
            // deep.
            case 0:
                clipLeft   = rect[0];
                clipRight  = rect[0] + rect[2];
                clipTop    = rect[1] - distance;
                clipBottom = rect[1];
                break;
            case 1:
                clipLeft   = rect[0] + rect[2];
                clipRight  = rect[0] + rect[2] + distance;
                clipTop    = rect[1];
                clipBottom = rect[1] + rect[3];
                break;
            case 2:
                clipLeft   = rect[0];
                clipRight  = rect[0] + rect[2];
                clipTop    = rect[1] + rect[3];
                clipBottom = rect[1] + rect[3] + distance;
                break;
            case 3:
                clipLeft   = rect[0] - distance;
                clipRight  = rect[0];
                clipTop    = rect[1];
                clipBottom = rect[1] + rect[3];
                break;
            default:
                return distance;
        }

        // Scan every cell the swept rectangle covers
        for (int col = (clipLeft >> shiftX); col <= ((clipRight - 1) >> shiftX); col++)
        {
            // Right and bottom edges are exclusive, hence the -1. A strip covering pixels 16..35
            // spans cells 1..2 only.
            for (int row = (clipTop >> shiftY); row <= ((clipBottom - 1) >> shiftY); row++)
            {
                hitCell = mapData.cellAt(col, row);

                // Only cells of type 1 block movement
                if (hitCell != 1) continue;

                switch (direction)
                {
                    case 0:  // Moving up — blocked cell ends at bottom of this row
                        clipDist = Math.min(clipDist,
                                            distance - (((row + 1) << shiftY) - clipTop));
                        break;
                    case 1:  // Moving right — blocked cell starts at left of this col
                        // Example: x=10, width 6, distance 20 gives clipRight 36. If col 2
                        // (starting at 32) blocks, the overlap is 36 - 32 = 4, so the move shrinks
                        // to 16 and the right edge stops at 32.
                        clipDist = Math.min(clipDist,
                                            distance - (clipRight - (col << shiftX)));
                        break;
                    case 2:  // Moving down — blocked cell starts at top of this row
                        clipDist = Math.min(clipDist,
                                            distance - (clipBottom - (row << shiftY)));
                        break;
                    case 3:  // Moving left — blocked cell ends at right of this col
                        clipDist = Math.min(clipDist,
                                            distance - (((col + 1) << shiftX) - clipLeft));
                        break;
                }
            }
        }

        // The result can be zero or negative when the leading edge already sits inside a blocking
        // cell, because overlap is then measured from the cell start behind the edge.
        return clipDist;
    }

    // ── Type classifier ───────────────────────────────────────────────────────

    private static byte kindOf(short v)
    {
        // 101 is tested first even though it lies in 50..150. Values 1..39 give 3, 50..150 give 5,
        // and everything else, including 0, 40..49 and negatives, gives 1.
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
        // extraBytes, extraShorts and extraInts run parallel to extraAttrIds. The attr id decides
        // which of them holds the value for this index.
        switch (mapData.extraAttrIds[objectId][attrIndex])
        {
            case -777:  // 0xFCF7
                if      (mapData.extraKinds[objectId] == 100) waypoints[waypointCount].opcode   = mapData.extraBytes[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.opcode   = mapData.extraBytes[objectId][attrIndex];
                else                        actors[actorCount].info.opcode  = mapData.extraBytes[objectId][attrIndex];
                break;
            case 1850:  // 0x073A
                // Kind 101 objects ignore this attr
                if (mapData.extraKinds[objectId] == 100)
                { waypoints[waypointCount].id = mapData.extraShorts[objectId][attrIndex]; }
                else if (mapData.extraKinds[objectId] == 103)
                { script.id = mapData.extraShorts[objectId][attrIndex]; }
                else if (mapData.extraKinds[objectId] != 101)
                { actors[actorCount].linkId = mapData.extraShorts[objectId][attrIndex]; }
                break;
            case 1914:  // 0x077A
                if      (mapData.extraKinds[objectId] == 100) waypoints[waypointCount].target    = mapData.extraShorts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.target    = mapData.extraShorts[objectId][attrIndex];
                else                        actors[actorCount].info.target   = mapData.extraShorts[objectId][attrIndex];
                break;
            case 4064:  // 0x0FE0
                if      (mapData.extraKinds[objectId] == 100) waypoints[waypointCount].trigger = mapData.extraInts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.trigger = mapData.extraInts[objectId][attrIndex];
                else                        actors[actorCount].info.trigger = mapData.extraInts[objectId][attrIndex];
                break;
            case 12883: // 0x3253
                // Assign width by attr
                actors[actorCount].rect[2] = mapData.extraInts[objectId][attrIndex];
                break;
            case 28941: // 0x710D
                // Assign height by attr
                actors[actorCount].rect[3] = mapData.extraInts[objectId][attrIndex];
                break;
            case -12374:
                if      (mapData.extraKinds[objectId] == 100) waypoints[waypointCount].value        = mapData.extraInts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.value = mapData.extraInts[objectId][attrIndex];
                else                        actors[actorCount].info.value  = mapData.extraInts[objectId][attrIndex];
                break;
            case -11151:
                // For actors this sets id, which loadLevel then uses to raise attrs[0].
                if      (mapData.extraKinds[objectId] == 100) waypoints[waypointCount].next        = mapData.extraShorts[objectId][attrIndex];
                else if (mapData.extraKinds[objectId] == 103) script.next = mapData.extraShorts[objectId][attrIndex];
                else                        actors[actorCount].id  = mapData.extraShorts[objectId][attrIndex];
                break;
            case -8622:
                actors[actorCount].state = mapData.extraBytes[objectId][attrIndex];
                break;

            case -5788: // 0xE964
                actors[actorCount].pushMask = mapData.extraBytes[objectId][attrIndex];
                break;

            // Unknown attrs are printed and skipped, so the object keeps its default for that
            // field.
            default:
                // Unrecognised attr ID — log but don't crash.
                System.out.println("Attribute ID ("+mapData.extraAttrIds[objectId][attrIndex]+") not found.");
                break;
        }
    }
}
