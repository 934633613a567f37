/*
 * Shows the poker lobby in one of two modes: mode 0 lists rooms in rows of two, and mode 1 lists
 * tables in a sideways-scrolling hall. The constructor reads room or table data from a TextRecord.
 * onEnter loads images, lays out tiled backgrounds and sets up the speech-box dialog, raising a
 * progress value that getValue reports. update moves a fixed-point scroll each frame, and paint
 * draws the scene offset by that scroll. onKey and onCommand move the selection, start scrolls and
 * send join or list requests through MessageSender. paint, onKey and onCommand rely on images and
 * dialogs that only onEnter creates, so onEnter must run before them; onExit releases them.
 */
package unnamed;


import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Implements Valued only to expose the loading progress through getValue.
 */
public final class LobbyScreen extends Scene implements Valued {
   /**
    * Percentage of loading done, raised in steps of 20 by onEnter and read through getValue;
    * delayMs is the pause after each step so the progress can be seen.
    */
   private int progress = 0;
   private int delayMs = 100;
   private MenuManager dialogs;
   /**
    * Default canvas size; only its height is used, to work out how many floor bands mode 0 needs.
    */
   public static final int[] screenSizes = new int[]{BaseCanvas.CANVAS_WIDTH, BaseCanvas.CANVAS_HEIGHT};
   private int mode = 0;
   /**
    * Scroll state shared by onKey and update: scrollPosition and scrollSpeed are in thousandths of
    * a pixel, scrollFrames counts the frames left, and scrollOffset is the whole-pixel offset
    * paint adds to every scrolling element.
    */
   private int[] scrollOffset = new int[2];
   private int[] scrollPosition = new int[2];
   private int[] scrollSpeed = new int[2];
   private int scrollFrames = 0;
   private int[] speakBoxPosition = new int[2];
   private int speakBoxWidth;
   private int speakBoxHeight;
   private int speechTextX;
   private Image speakBoxImage;
   private int tileSize = 64;
   private Image wallImage;
   private int[] wallTileCounts = new int[2];
   /**
    * Each *Bounds array holds {x, y, tile width, tile height} and each *TileCounts array holds
    * {columns, rows}; paintTiled reads them as a pair.
    */
   private int[] wallBounds = new int[4];
   private Image wall2Image;
   private int[] wall2TileCounts = new int[2];
   private int[] wall2Bounds = new int[4];
   private int logoX;
   private Image floorImage;
   private Image floor3Image;
   private int[] floorTileCounts = new int[2];
   private int[] floorBounds = new int[4];
   private int[] floor3TileCounts = new int[2];
   private int[] floor3Bounds = new int[4];
   private int floorRows = 0;
   private Image footerImage;
   private int[] footerTileCounts = new int[2];
   private int[] footerBounds = new int[4];
   private Sprite guysSprite;
   private final int[] guysPosition;
   private Sprite chipsSprite;
   private final int[] chipsPosition;
   private String moneyText;
   private String statusText;
   private Image logoImage;
   private TiledLayer floorLayer;
   private int[] mapSize;
   private final int[] cellSize;
   private int[] mapCells;
   private final int[][] mapRegions;
   private Sprite tableSprite;
   private final int[] seatOrder;
   private final boolean[] seatFlipped;
   private final int[][] seatPositions;
   private Sprite roomLabelSprite;
   private final int[] labelSize;
   private final int[] labelOffset;
   private int roomCount;
   private int[] roomIds;
   private String[] roomNames;
   private String[] roomDescriptions;
   private boolean[] roomIsTable;
   private int[] roomTableIds;
   private int[] roomMinChips;
   private String[] roomDetails;
   /**
    * Prefix for the "filled/total" seat text that mode 1 writes into the speech dialog.
    */
   public static String seatsLabel;
   private int selectedRoom;
   private final String[] tableImagePaths;
   private final int[][] tableSizes;
   private Sprite[] tableSprites;
   private int[] tableTimers;
   private final int[] tableSpacing;
   private Image shadowImage;
   private Image roomLabelImage;
   private int columnCount;
   /**
    * Horizontal shift of the mode 1 background columns, changed only in whole 64-pixel steps when
    * a scroll starts.
    */
   private int scrollX;
   private int[] tableOffsets;
   private int[][] tableRects;
   private int[][] tableTiles;
   private Sprite tableLightSprite;
   private final int[] lightSize;
   private final int[] lightOffset;
   private final int[] decorIds;
   private final boolean[] decorFlipped;
   private final int[][] decorPositions;
   private int[] screenOffset;
   private int tableCount;
   private int[] tableIds;
   /**
    * Per table, the two seat numbers shown as "first/second" in the speech dialog.
    */
   private int[][] tableSeats;
   /**
    * Per table, the light count and lit-light count passed to paintTableWithSeats.
    */
   private int[][] tableFrameOffsets;
   private int selectedTable;
   private Sprite softKeySprite;
   private boolean keyboardActive;
   private String hintText;
   private int frameCount;
   private int textOffset;
   private int textYOffset;

   /**
    * Reads the record from its start, in this order. Mode 0: a room count, then for each room its
    * id, an is-table flag, a table id and a minimum chip count. Mode 1: one skipped value, a table
    * count, then for each table its id, two seat numbers and two light numbers. Room names,
    * descriptions and details are only sized here; onEnter fills them from the text bundle.
    */
   public LobbyScreen(int mode, TextRecord record) {
      super("Lobby" + mode);
      this.guysPosition = new int[]{16, 34};
      this.chipsPosition = new int[]{13, 12};
      this.moneyText = "";
      this.statusText = "";
      this.mapSize = new int[]{30, 17};
      this.cellSize = new int[]{8, 8};
      this.mapCells = new int[this.mapSize[0] * this.mapSize[1]];
      // Each row is an inclusive cell rectangle {x1, y1, x2, y2, tile}; onEnter stores tile + 1 in
      // those cells, so cells outside every rectangle keep index 0, which a TiledLayer leaves
      // empty.
      this.mapRegions = new int[][]{{0, 6, 0, 6, 5}, {0, 1, 0, 5, 3}, {0, 0, 0, 0, 0}, {1, 0, 20, 0, 1}, {21, 0, 21, 0, 2}, {21, 1, 21, 5, 4}, {21, 6, 21, 6, 7}, {0, 9, 0, 9, 9}, {0, 10, 0, 16, 3}, {21, 10, 21, 16, 4}, {21, 9, 21, 9, 10}};
      // Parallel arrays for the seated figures: guysSprite frame, mirror flag and position
      // relative to screenOffset. paintSprites walks seatOrder and indexes the others by the same
      // position, so all three must keep the same length.
      this.seatOrder = new int[]{8, 7, 8, 6, 1, 2, 0, 5, 3, 4};
      this.seatFlipped = new boolean[]{false, false, false, true, true, false, true, false, true, false};
      this.seatPositions = new int[][]{{56, 101}, {116, 103}, {174, 101}, {72, 121}, {90, 124}, {143, 126}, {174, 119}, {52, 147}, {170, 150}, {94, 194}};
      this.labelSize = new int[]{34, 15};
      // Worked values: x = 6 * 8 = 48, y = (17 / 2 * 2 * 8 - 15) / 2 = (128 - 15) / 2 = 56 with
      // integer division.
      this.labelOffset = new int[]{6 * this.cellSize[0], (this.mapSize[1] / 2 * 2 * this.cellSize[1] - this.labelSize[1]) / 2};
      this.selectedRoom = 0;
      this.tableImagePaths = new String[]{"/room_table01.png", "/room_table02.png"};
      this.tableSizes = new int[][]{{33, 23}, {97, 74}};
      this.tableSprites = new Sprite[2];
      this.tableSpacing = new int[]{75, 46};
      this.columnCount = 1;
      this.scrollX = 0;
      // Given in thousandths of a wall tile width and turned into pixels in onEnter; with a
      // 64-pixel tile they become 128 and 288.
      this.tableOffsets = new int[]{2000, 4500};
      this.tableRects = new int[2][4];
      this.tableTiles = new int[2][2];
      this.lightSize = new int[]{7, 7};
      this.lightOffset = new int[]{14, 14};
      // Parallel arrays for the mode 1 figures, used by paintSprites like the seat arrays; all
      // three hold 13 entries.
      this.decorIds = new int[]{8, 9, 8, 9, 8, 1, 4, 4, 5, 0, 6, 2, 3};
      this.decorFlipped = new boolean[]{false, false, false, false, false, false, false, false, true, false, false, false, false};
      this.decorPositions = new int[][]{{67, 68}, {212, 59}, {297, 68}, {342, 59}, {367, 68}, {174, 72}, {183, 80}, {329, 77}, {90, 148}, {131, 137}, {235, 154}, {400, 133}, {89, 181}};
      this.screenOffset = new int[2];
      this.selectedTable = 1;
      this.keyboardActive = false;
      this.frameCount = 0;
      this.textOffset = 0;
      this.textYOffset = 0;
      
      this.mode = mode;
      // rewind makes the reads below start at the first value whatever was read before.
      record.rewind();
      
      if(this.mode == 0) {
         this.roomCount = record.asInt();
         this.roomIds = new int[this.roomCount];
         this.roomNames = new String[this.roomCount];
         this.roomDescriptions = new String[this.roomCount];
         this.roomIsTable = new boolean[this.roomCount];
         this.roomTableIds = new int[this.roomCount];
         this.roomMinChips = new int[this.roomCount];
         this.roomDetails = new String[this.roomCount];
         
         for(int i = 0; i < this.roomCount; ++i) {
            this.roomIds[i] = record.asInt();
            this.roomIsTable[i] = record.asBoolean();
            this.roomTableIds[i] = record.asInt();
            this.roomMinChips[i] = record.asInt();
         }
   } else if(this.mode ==1) {
         // leading value of the record is skipped
         record.asInt();
         this.tableCount = record.asInt();
         this.tableIds = new int[this.tableCount];
         this.tableSeats = new int[this.tableCount][2];
         this.tableFrameOffsets = new int[this.tableCount][2];
                  
         for(int i = 0; i < this.tableCount; ++i) {
            this.tableIds[i] = record.asInt();
            
            int j;
            for(j = 0; j < 2; ++j) {
               this.tableSeats[i][j] = record.asInt();
            }
            
            for(j = 0; j < 2; ++j) {
               this.tableFrameOffsets[i][j] = record.asInt();
            }
         }
         
         // Clamps the default selection of 1 when only one table exists; with no tables this
         // yields -1, and there is no seat text to show and no table to join.
         this.selectedTable = Math.min(this.tableCount - 1, this.selectedTable);
      }
   }
   
   /**
    * Loads everything in stages and sets progress after each stage so a loading view can poll
    * getValue. Any exception in the outer try ends loading silently, leaving progress at the last
    * value reached.
    */
   public final void onEnter() {
      this.scrollOffset[0] = 0;
      this.scrollOffset[1] = 0;
      // With no money left, the chips are refilled to 2000 before the lobby is built.
      if(GameCanvas2.bankroll <= 0) {
         ((GameCanvas2)this.canvas).setBankroll(2000);
      }
            try {
         if(this.mode == 0) {
            try {
               TextBundle bundle = this.canvas.midlet.textBundle;
               // Room texts are looked up by index under keys LRN, LRD and LDM followed by the
               // room number, then the bundle is cleared.
               bundle.loadBundle("-poker");
               
               for(int i = 0; i < this.roomNames.length; ++i) {
                  this.roomNames[i] = GameCanvas2.localize(bundle.getText("LRN" + i));
                  this.roomDescriptions[i] = GameCanvas2.localize(bundle.getText("LRD" + i));
                  this.roomDetails[i] = GameCanvas2.localize(bundle.getText("LDM" + i));
               }
               
               bundle.clear();
            } catch (IOException e) {
               ;
            }
            
            // Centres a 240-pixel-wide layout and raises it 50 pixels; the seated figures use this
            // offset.
            this.screenOffset[0] = (this.getWidth() - 240) / 2;
            this.screenOffset[1] = -50;
            this.wallImage = Image.createImage("/lobby_wall01.png");
            this.wallBounds[2] = this.wallImage.getWidth();
            this.wallBounds[3] = this.wallImage.getHeight();
            // Columns are rounded up to cover the width: with width 240 and a 64-pixel tile, 239 /
            // 64 + 1 = 4.
            this.wallTileCounts[0] = (this.getWidth() - 1) / this.wallBounds[2] + 1;
            this.wallTileCounts[1] = (this.tileSize - 1) / this.wallBounds[3] + 1;
            this.wallBounds[0] = 0;
            // Rows are rounded up too, and the start y is pulled up so the last row ends at
            // tileSize: with a 48-pixel tile, 2 rows start at 64 - 96 = -32.
            this.wallBounds[1] = this.tileSize - this.wallTileCounts[1] * this.wallBounds[3];
            this.progress = 20;
            Thread.sleep((long) this.delayMs);
            this.footerImage = Image.createImage("/lobby_wall_footer01.png");
            this.footerBounds[2] = this.footerImage.getWidth();
            this.footerBounds[3] = this.footerImage.getHeight();
            this.footerTileCounts[0] = (this.getWidth() - 1) / this.footerBounds[2] + 1;
            this.footerTileCounts[1] = 1;
            this.footerBounds[0] = 0;
            // The footer sits just below the wall strip, at y = tileSize; the floor starts below
            // the footer.
            this.footerBounds[1] = this.tileSize;
            this.progress = 40;
            Thread.sleep((long) this.delayMs);
            this.floorImage = Image.createImage("/lobby_floor01.png");
            this.floorBounds[2] = this.floorImage.getWidth();
            this.floorBounds[3] = this.floorImage.getHeight();
            this.floorTileCounts[0] = (this.getWidth() - 1) / this.floorBounds[2] + 1;
            this.floorTileCounts[1] = 2;
            this.floorBounds[0] = 0;
            this.floorBounds[1] = this.tileSize + this.footerBounds[3];
            this.logoImage = Image.createImage("/lobby_logo.png");
            this.progress = 60;
            Thread.sleep((long) this.delayMs);
            this.wall2Image = Image.createImage("/lobby_wall02.png");
            this.wall2Bounds[2] = this.wall2Image.getWidth();
            // Stepping by 7 pixels less than the image height makes stacked tiles overlap by 7
            // pixels.
            this.wall2Bounds[3] = this.wall2Image.getHeight() - 7;
            this.wall2TileCounts[0] = 2;
            this.wall2TileCounts[1] = (this.tileSize - 1) / this.wall2Bounds[3] + 1;
            // Places the first column 5 pixels left of the centred logo. With logoX as extra
            // spacing, the second column lands at (width + logo width) / 2 + 5, which is 5 pixels
            // right of the logo.
            this.wall2Bounds[0] = (this.getWidth() - this.logoImage.getWidth()) / 2 - 5 - this.wall2Bounds[2];
            this.wall2Bounds[1] = this.tileSize - this.wall2TileCounts[1] * this.wall2Bounds[3];
            this.logoX = 10 + this.logoImage.getWidth();
            this.progress = 80;
            Thread.sleep((long) this.delayMs);
            // A 30 x 17 map of 8-pixel cells, that is 240 x 136 pixels, drawn once per floor band.
            this.floorLayer = new TiledLayer(this.mapSize[0], this.mapSize[1], Image.createImage("/lobby_floor02.png"), this.cellSize[0], this.cellSize[1]);
            this.floorLayer.fillCells(0, 0, this.mapSize[0], this.mapSize[1], 0);
            
            int i;
            int j;
            int k;
            for(i = 0; i < this.mapRegions.length; ++i) {
               for(j = this.mapRegions[i][0]; j <= this.mapRegions[i][2]; ++j) {
                  for(k = this.mapRegions[i][1]; k <= this.mapRegions[i][3]; ++k) {
                     this.mapCells[j + k * this.mapSize[0]] = this.mapRegions[i][4] + 1;
                  }
               }
            }
            
            for(i = 0; i < this.mapCells.length; ++i) {
               this.floorLayer.setCell(i % this.mapSize[0], i / this.mapSize[0], this.mapCells[i]);
            }
            
            for(i = 0; i < this.mapCells.length; ++i) {
               this.floorLayer.setCell(i % this.mapSize[0], i / this.mapSize[0], this.mapCells[i]);
            }
            
            // Number of 136-pixel floor bands needed below the wall and footer, plus two. For
            // example, height 320 with an 8-pixel footer gives 247 / 136 + 2 = 3.
            this.floorRows = (screenSizes[1] - this.tileSize - this.footerBounds[3] - 1) / (this.cellSize[1] * this.mapSize[1]) + 2;
            Image tableImage = Image.createImage("/lobby_table.png");
            this.tableSprite = new Sprite(tableImage, tableImage.getWidth(), tableImage.getHeight());
            this.roomLabelSprite = new Sprite(Image.createImage("/lobby_room_label01.png"), this.labelSize[0], this.labelSize[1]);
            
            try {
               TextBundle bundle = this.canvas.midlet.textBundle;
               bundle.loadBundle("-label");
               // Footer text for the popup shown when chips are short; if the bundle fails it
               // stays null.
               this.hintText = GameCanvas2.localize(bundle.getText("HIT"));
               bundle.clear();
            } catch (Exception e) {
               ;
            }
         } else if(this.mode == 1) {
            this.screenOffset[0] = (this.getWidth() - 240) / 2;
            // Centres a 240 x 320 layout in the available area.
            this.screenOffset[1] = (this.getAvailableHeight() - 320) / 2;
            this.wallImage = Image.createImage("/lobby_wall01.png");
            this.wallBounds[2] = this.wallImage.getWidth();
            this.wallBounds[3] = this.wallImage.getHeight();
            // Mode 1 tiles only one 64-pixel column; paint repeats it columnCount times across
            // the screen.
            this.wallTileCounts[0] = 63 / this.wallBounds[2] + 1;
            this.wallTileCounts[1] = 63 / this.wallBounds[3] + 1;
            this.wallBounds[0] = 0;
            this.wallBounds[1] = 64 - this.wallTileCounts[1] * this.wallBounds[3];
            this.progress = 20;
            Thread.sleep((long) this.delayMs);
            this.wall2Image = Image.createImage("/lobby_wall02.png");
            this.wall2Bounds[2] = this.wall2Image.getWidth();
            this.wall2Bounds[3] = this.wall2Image.getHeight() - 7;
            this.wall2TileCounts[0] = 1;
            this.wall2TileCounts[1] = 63 / this.wall2Bounds[3] + 1;
            // A single pillar column centred on the 64-pixel column's left edge.
            this.wall2Bounds[0] = -this.wall2Bounds[2] / 2;
            this.wall2Bounds[1] = 64 - this.wall2TileCounts[1] * this.wall2Bounds[3];
            this.progress = 40;
            Thread.sleep((long) this.delayMs);
            this.floorImage = Image.createImage("/lobby_floor01.png");
            this.floorBounds[2] = this.floorImage.getWidth();
            this.floorBounds[3] = this.floorImage.getHeight();
            this.floorTileCounts[0] = 63 / this.floorBounds[2] + 1;
            // Floor rows fill the height left after the 64-pixel wall and 125 more pixels; the
            // rows start one tile below the floor3 row at y = 199.
            this.floorTileCounts[1] = (this.getAvailableHeight() - 64 - 125) / this.floorBounds[3];
            this.floorBounds[0] = 0;
            this.floorBounds[1] = 199 + this.floorBounds[3];
            this.floor3Image = Image.createImage("/lobby_floor03.png");
            this.floor3Bounds[2] = this.floor3Image.getWidth();
            this.floor3Bounds[3] = this.floor3Image.getHeight();
            this.floor3TileCounts[0] = 63 / this.floor3Bounds[2] + 1;
            this.floor3TileCounts[1] = 1;
            this.floor3Bounds[0] = 0;
            this.floor3Bounds[1] = 199;
            // Enough 64-pixel columns to cover the width plus one table spacing, with two spare:
            // width 240 gives (240 + 75) / 64 + 2 = 6.
            this.columnCount = (this.getWidth() + this.tableSpacing[0]) / 64 + 2;
            
            int j;
            for(int i = 0; i < this.tableOffsets.length; ++i) {
               // Turns the thousandths into pixels and gives both wall segments a top of 189 and
               // the wall tile size.
               this.tableOffsets[i] = this.tableOffsets[i] * this.wallBounds[2] / 1000;
               this.tableRects[i][1] = 189;
               
               for(j = 0; j < 2; ++j) {
                  this.tableRects[i][2 + j] = this.wallBounds[2 + j];
               }
            }
            
            // Segment 0 ends at the right edge of the pillar at tableOffsets[0], so its column
            // count is rounded up and its start x is moved left by that many tiles. Segment 1
            // starts at tableOffsets[1] and runs to x = 240.
            this.tableTiles[0][0] = (this.tableOffsets[0] + this.wall2Bounds[2] - 1) / this.wallBounds[2] + 1;
            this.tableTiles[0][1] = 2;
            this.tableRects[0][0] = this.tableOffsets[0] + this.wall2Bounds[2] - this.tableTiles[0][0] * this.wallBounds[2];
            this.tableTiles[1][0] = (240 - this.tableOffsets[1] - 1) / this.wallBounds[2] + 1;
            this.tableTiles[1][1] = this.tableTiles[0][1];
            this.tableRects[1][0] = this.tableOffsets[1];
            this.progress = 60;
            Thread.sleep((long) this.delayMs);

            
            
            for(int i = 0; i < this.tableImagePaths.length; ++i) {
               this.tableSprites[i] = new Sprite(Image.createImage(this.tableImagePaths[i]), this.tableSizes[i][0], this.tableSizes[i][1]);
            }
            
            this.tableLightSprite = new Sprite(Image.createImage("/room_table_light.png"), this.lightSize[0], this.lightSize[1]);
            this.shadowImage = Image.createImage("/lobby_floor_shadow01.png");
            
            this.roomLabelImage = Image.createImage("/room_label01.png");
            // One sprite code per table, chosen at random from 10 to 12. paintTableWithSeats reads
            // it as sprite 1 with frame 0, frame 0 mirrored or frame 1, so the big tables vary in
            // look.
            this.tableTimers = new int[this.tableCount];
            Random random = new Random();
            
            for(j = 0; j < this.tableTimers.length; ++j) {
               this.tableTimers[j] = Math.abs(random.nextInt()) % 3 + 10;
            }
         }
         
         // Both lists open their menu with the left soft key; the pop keeps repeat visits from
         // stacking labels.
         this.canvas.popLabel();
         this.canvas.pushLabel(GameCanvas2.MENU, null);
         this.progress = 80;
         Thread.sleep((long) this.delayMs);
         this.speakBoxImage = Image.createImage("/speakbox.png");
         this.speakBoxWidth = this.speakBoxImage.getWidth();
         this.speakBoxHeight = this.speakBoxImage.getHeight();
         this.textYOffset = 3;
         this.textOffset = 5;
         this.speechTextX = 36;
         // The speech box is centred horizontally and sits on the bottom edge of the available
         // area.
         this.speakBoxPosition[0] = (this.getWidth() - this.speakBoxWidth) / 2;
         this.speakBoxPosition[1] = this.getAvailableHeight() - this.speakBoxHeight;
         // Loads the avatar sprites that paint draws in the speech box; onExit clears them.
         AvatarSelectScreen.loadAvatarSprite();
         
         this.guysSprite = new Sprite(Image.createImage("/guys.png"), this.guysPosition[0], this.guysPosition[1]);
         this.chipsSprite = new Sprite(Image.createImage("/chips.png"), this.chipsPosition[0], this.chipsPosition[1]);
         Image softKeyImage = Image.createImage("/softkey.png");
         this.softKeySprite = new Sprite(softKeyImage, softKeyImage.getWidth(), softKeyImage.getHeight());
         softKeySprite.setPosition(0, this.getAvailableHeight() - softKeySprite.getHeight());
         this.moneyText = String.valueOf((new StringBuffer()).append("$").append(GameCanvas2.bankroll));
         this.statusText = GameCanvas2.playerName;
         this.dialogs = ((GameCanvas2)this.canvas).menuManager;
         // Dialog "1" is the text area inside the speech box: 130 wide, 14 pixels below the box
         // top and 41 pixels from the left (speechTextX + textOffset).
         this.dialogs.state = 2;
         this.dialogs.openPopup(2, "1");
         this.dialogs.get("1").setSize(130, this.speakBoxHeight - 14);
         this.dialogs.get("1").setBounds(0, 0, 0, 0);
         this.dialogs.get("1").setPosition(this.speechTextX + this.textOffset, this.speakBoxPosition[1] + 14);
         if(this.mode == 0) {
            // Room text is "name - description", with every "xxx" in the description replaced by
            // the room's minimum chips, so "Min xxx" with 500 becomes "Min 500".
            this.dialogs.get("1").setText((new StringBuffer()).append("").append(this.roomNames[this.selectedRoom]).append(" - ").append(GameCanvas2.replaceAllStrings(this.roomDescriptions[this.selectedRoom], new String[]{"xxx"}, new String[]{String.valueOf(this.roomMinChips[this.selectedRoom])})).toString());
         }
         
         this.progress = 100;
         Thread.sleep((long) this.delayMs);
      } catch (Exception e) {
         ;
      }
   }
   
   /**
    * Closes all dialogs, drops the avatar sprites and most images and arrays, then asks for
    * garbage collection.
    */
   public final void onExit() {
      this.dialogs.closeAll();
      AvatarSelectScreen.clearAvatarSprites();
      this.scrollOffset = null;
      this.scrollPosition = null;
      this.scrollSpeed = null;
      this.speakBoxPosition = null;
      this.wallTileCounts = null;
      this.wallBounds = null;
      this.wall2TileCounts = null;
      this.wall2Bounds = null;
      this.floorImage = null;
      this.floor3Image = null;
      this.footerImage = null;
      this.footerTileCounts = null;
      this.footerBounds = null;
      this.logoImage = null;
      this.chipsSprite = null;
      this.floorLayer = null;
      this.mapSize = null;
      this.mapCells = null;
      this.tableSprite = null;
      this.roomLabelSprite = null;
      this.roomNames = null;
      this.roomDescriptions = null;
      this.shadowImage = null;
      this.roomLabelImage = null;
      this.tableOffsets = null;
      this.tableRects = (int[][]) null;
      this.tableTiles = (int[][]) null;
      this.tableLightSprite = null;
      this.screenOffset = null;
      this.tableIds = null;
      this.tableSeats = (int[][]) null;
      this.tableFrameOffsets = (int[][]) null;
      this.softKeySprite = null;
      System.gc();
   }
   
   /**
    * Advances an active scroll by one frame. With a distance of -136 onKey sets 17 frames at -8000
    * per frame, so the offset steps 8 pixels a frame and stops at exactly -136. frameCount runs on
    * unchanged and drives the table blink.
    */
   public final void update() {
      if(this.scrollFrames > 0) {
         for(int i = 0; i < this.scrollPosition.length; ++i) {
            this.scrollPosition[i] += this.scrollSpeed[i];
            this.scrollOffset[i] = this.scrollPosition[i] / 1000;
         }
         
         --this.scrollFrames;
      }
      
      ++this.frameCount;
   }
   
   public final void paint(Graphics graphics) {
      // Right-aligns the money text 7 pixels inside the speech box's right edge; the chip icons
      // are placed to its left.
      int moneyTextX = this.speakBoxPosition[0] + this.speakBoxWidth - 7 - GameCanvas2.getTextRenderer().measureText(this.moneyText);
      int i;
      if(this.mode == 0) {
         this.paintTiled(graphics, this.wallImage, this.wallBounds, this.wallTileCounts, this.scrollOffset[0], this.scrollOffset[1]);
         this.paintTiled(graphics, this.footerImage, this.footerBounds, this.footerTileCounts, this.scrollOffset[0], this.scrollOffset[1]);
         // logoX is passed as the horizontal spacing so the two pillar columns frame the logo.
         this.paintTiled(graphics, this.wall2Image, this.wall2Bounds, this.wall2TileCounts, this.logoX, 0, this.scrollOffset[0], this.scrollOffset[1]);
         graphics.drawImage(this.logoImage, (this.getWidth() - this.logoImage.getWidth()) / 2 + this.scrollOffset[0], 5 + this.scrollOffset[1], 0);
         
         // Bands are drawn bottom-up so each upper band overlaps the one below it; each band's
         // floor layer and labels move by the same per-band step.
         for(int row = this.floorRows - 1; row >= 0; --row) {
            this.paintTiled(graphics, this.floorImage, this.floorBounds, this.floorTileCounts, this.scrollOffset[0], this.scrollOffset[1] + row * (this.floorBounds[2] * this.floorTileCounts[1]));
            this.floorLayer.setPosition(this.scrollOffset[0], this.floorBounds[1] + row * (this.floorBounds[2] * this.floorTileCounts[1]) + this.scrollOffset[1]);
            this.floorLayer.paint(graphics);
            
            for(int column = 0; column < 2 && row * 2 + column < this.roomCount; ++column) {
               // Each room has two label frames, the second for the selected state: room 3 uses
               // frame 7 when selected and frame 6 otherwise.
               this.roomLabelSprite.setFrame((row * 2 + column) * 2 + (this.selectedRoom == row * 2 + column?1:0));
               // The second label in a row is shifted by 240 - 2 * 48 - 34 = 110, putting it at x
               // = 158 so its right edge is 48 pixels from the 240-pixel layout's edge.
               this.roomLabelSprite.setPosition((this.getWidth() - 240) / 2 + this.scrollOffset[0] + this.labelOffset[0] + column * (240 - this.labelOffset[0] * 2 - this.labelSize[0]), this.floorBounds[1] + this.labelOffset[1] + row * (this.floorBounds[2] * this.floorTileCounts[1]) + this.scrollOffset[1]);
               this.roomLabelSprite.paint(graphics);
            }
         }
         
         // The same half-table image is drawn left of centre, then mirrored (transform 2) right of
         // centre, forming one symmetric table.
         this.tableSprite.setTransform(0);
         this.tableSprite.setPosition(this.getWidth() / 2 - this.tableSprite.getWidth() + this.scrollOffset[0], this.tileSize - 10 + this.scrollOffset[1]);
         this.tableSprite.paint(graphics);
         this.tableSprite.setTransform(2);
         this.tableSprite.setPosition(this.getWidth() / 2 + this.scrollOffset[0], this.tileSize - 10 + this.scrollOffset[1]);
         this.tableSprite.paint(graphics);
         this.paintSprites(graphics, this.seatOrder, this.seatFlipped, this.seatPositions, this.screenOffset[0] + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
      } else if(this.mode == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getAvailableHeight());
         
         for(i = 0; i < this.columnCount; ++i) {
            // Each 64-pixel column is drawn back to front (floor3 row, floor, wall, pillar),
            // shifted by scrollX and the scroll offset.
            this.paintTiled(graphics, this.floor3Image, this.floor3Bounds, this.floor3TileCounts, i * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
            this.paintTiled(graphics, this.floorImage, this.floorBounds, this.floorTileCounts, i * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
            this.paintTiled(graphics, this.wallImage, this.wallBounds, this.wallTileCounts, i * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
            this.paintTiled(graphics, this.wall2Image, this.wall2Bounds, this.wall2TileCounts, i * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
         }
         
         for(i = 0; i < this.tableCount; ++i) {
            // Tables are spaced 75 pixels apart and alternate in height: even indexes sit at 74 +
            // 46 = 120 and odd ones at 74.
            this.paintTableWithSeats(graphics, this.tableTimers[i], i * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0], 74 + (i + 1) % 2 * this.tableSpacing[1] + this.screenOffset[1] + this.scrollOffset[1], this.tableFrameOffsets[i][0], this.tableFrameOffsets[i][1], this.selectedTable == i);
         }
         
         for(i = 0; i < this.tableRects.length; ++i) {
            this.paintTiled(graphics, this.wallImage, this.tableRects[i], this.tableTiles[i], this.screenOffset[0] + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
            graphics.drawImage(this.wall2Image, this.tableOffsets[i] + this.screenOffset[0] + this.scrollOffset[0], 189 + this.screenOffset[1] + this.scrollOffset[1], 0);
            
            int j;
            for(j = 0; j < 2; ++j) {
               // Two small tables (codes 0 and 1: sprite 0, frame 0, plain then mirrored). For
               // segment 0 they sit 66 and 33 pixels left of the pillar; for segment 1 they sit
               // just right of it.
               this.paintTable(graphics, 0 + j, this.tableOffsets[i] - (2 - j) * this.tableSizes[0][0] * (1 - i) + i * (this.wall2Bounds[2] + j * this.tableSizes[0][0]) + this.screenOffset[0] + this.scrollOffset[0], 189 + this.tableTiles[i][1] * this.tableRects[i][3] - 15 + this.screenOffset[1] + this.scrollOffset[1]);
            }
            
            int[] labelPos = new int[]{this.tableOffsets[i] - (1 - i) * this.roomLabelImage.getWidth() + i * this.wall2Bounds[2] + this.screenOffset[0] + this.scrollOffset[0], 197 + this.screenOffset[1] + this.scrollOffset[1]};
            graphics.drawImage(this.roomLabelImage, labelPos[0], labelPos[1], 0);
         }
         
         this.paintSprites(graphics, this.decorIds, this.decorFlipped, this.decorPositions, this.screenOffset[0] + this.scrollOffset[0], this.screenOffset[1] + this.scrollOffset[1]);
      }
      
      graphics.drawImage(this.speakBoxImage, this.speakBoxPosition[0], this.speakBoxPosition[1], 0);
      AvatarSelectScreen.drawAvatar(graphics, this.speakBoxPosition[0] + 7, this.speakBoxPosition[1] + 5, GameCanvas2.avatarId, 0);
      
      GameCanvas2.getTextRenderer().drawText(graphics, this.statusText, this.speechTextX + this.textOffset, this.speakBoxPosition[1] + this.textYOffset + GameCanvas2.fontLineHeightAlt, 0);
      
      for(i = 0; i < 2; ++i) {
         this.chipsSprite.setFrame(i);
         this.chipsSprite.setPosition(moneyTextX - this.chipsSprite.getWidth() * 3 / 2 - i * this.chipsSprite.getWidth() / 2, this.speakBoxPosition[1] + this.textYOffset);
         this.chipsSprite.paint(graphics);
      }
      
      GameCanvas2.getTextRenderer().drawText(graphics, this.moneyText, moneyTextX, this.speakBoxPosition[1] + this.textYOffset + GameCanvas2.fontLineHeightAlt, 0);
      if(this.mode == 0) {
         ;
      } else if(this.mode == 1 && this.tableCount > 0) {
         // Rewrites the seat text for the selected table every frame, as "label: first/second"; it
         // is skipped when no table exists.
         this.dialogs.get("1").setText((new StringBuffer()).append(seatsLabel).append(": ").append(this.tableSeats[this.selectedTable][0]).append("/").append(this.tableSeats[this.selectedTable][1]).toString());
      }
      
      this.softKeySprite.paint(graphics);
      this.dialogs.paint(graphics);
   }
   
   /**
    * Draws the tile grid with no extra spacing between tiles.
    */
   private void paintTiled(Graphics graphics, Image img, int[] bounds, int[] counts, int x, int y) {
      this.paintTiled(graphics, img, bounds, counts, 0, 0, x, y);
   }
   
   /**
    * Draws counts[0] by counts[1] copies of img, starting at bounds[0]/bounds[1] plus the start
    * offset and stepping by tile size plus spacing.
    */
   private void paintTiled(Graphics graphics, Image img, int[] bounds, int[] counts, int spacingX, int spacingY, int startX, int startY) {
      for(int i = 0; i < counts[0]; ++i) {
         for(int j = 0; j < counts[1]; ++j) {
            graphics.drawImage(img, bounds[0] + i * (bounds[2] + spacingX) + startX, bounds[1] + j * (bounds[3] + spacingY) + startY, 0);
         }
      }
   }
   
   /**
    * Reuses the single guysSprite for every entry, setting mirror, position and frame before each
    * paint, so entries never share state.
    */
   private void paintSprites(Graphics g, int[] spriteIds, boolean[] flipped, int[][] positions, int baseX, int baseY) {
      for(int i = 0; i < spriteIds.length; ++i) {
         this.guysSprite.setTransform(flipped[i]? 2 : 0);
         this.guysSprite.setPosition(positions[i][0] + baseX, positions[i][1] + baseY);
         this.guysSprite.setFrame(spriteIds[i]);
         this.guysSprite.paint(g);
      }
   }
   
   /**
    * Draws a small table with code below 10, which skips the shadow, lights and highlight.
    */
   private void paintTable(Graphics graphics, int spriteCode, int left, int top) {
      this.paintTableWithSeats(graphics, spriteCode, left, top, 0, 0, false);
   }
   
   /**
    * spriteCode packs the sprite choice: tens pick the table sprite, units / 2 the frame and the odd
    * units mirror it, e.g. 13 gives sprite 1, frame 1, mirrored.
    */
   private void paintTableWithSeats(Graphics graphics, int spriteCode, int left, int top, int filledSeats, int totalSeats, boolean highlighted) {
      // Codes of 10 or more also draw a shadow centred under the table, the lights and the
      // highlight blink.
      int i = spriteCode / 10;
      if(spriteCode >= 10) {
         graphics.drawImage(this.shadowImage, left + (this.tableSprites[i].getWidth() - this.shadowImage.getWidth()) / 2, top + (this.tableSprites[i].getHeight() - this.shadowImage.getHeight()) / 2, 0);
      }
      
      this.tableSprites[i].setTransform(spriteCode % 10 % 2 == 0?0:2);
      this.tableSprites[i].setFrame(spriteCode % 10 / 2);
      this.tableSprites[i].setPosition(left, top);
      this.tableSprites[i].paint(graphics);
      if(spriteCode >= 10) {
         // Draws filledSeats lights in a row, 7 pixels apart; the first totalSeats of them use
         // frame 1 and the rest frame 0.
         for(int seat = 0; seat < filledSeats; ++seat) {
            this.tableLightSprite.setPosition(left + this.lightOffset[0] + seat * this.lightSize[0], top + this.lightOffset[1]);
            this.tableLightSprite.setFrame(seat >= totalSeats?0:1);
            this.tableLightSprite.paint(graphics);
         }
         
         // Overlays frame 2 for five of every ten frames, so the selected table blinks.
         if(highlighted && this.frameCount % 10 < 5) {
            this.tableSprites[i].setFrame(2);
            this.tableSprites[i].paint(graphics);
         }
      }
      
   }
   
   /**
    * While popup "2" is open, -7 closes it and pops the label pushed when it opened. Otherwise -6
    * opens menu "3": mode 0 offers popupButtonTexts 7 and 2, mode 1 offers 3 and 2, and onKey acts
    * on the choice. keyboardActive then sends keys to the menu.
    */
   public final void onCommand(int command, String event) {
      if(this.dialogs.get("2") != null) {
         if(command == -7) {
            this.dialogs.closePopup();
            this.canvas.popLabel();
         }
      } else if(command == -6) {
         if(this.mode == 0) {
            this.openKeyboard();
            String[] items = new String[]{GameCanvas2.popupButtonTexts[7], GameCanvas2.popupButtonTexts[2]};
            this.dialogs.get("3").setItems(0, items);
         } else if(this.mode == 1) {
            this.openKeyboard();
            String[] items = new String[]{GameCanvas2.popupButtonTexts[3], GameCanvas2.popupButtonTexts[2]};
            this.dialogs.get("3").setItems(0, items);
         }
         
         this.keyboardActive = true;
      }
      
   }
   
   /**
    * Creates popup "3" with the soft-keyboard background and shows it; onCommand sets its items
    * afterwards.
    */
   public final void openKeyboard() {
      this.dialogs.openPopup(1, "3");
      this.dialogs.get("3").setBackground("/soft_key_board.png", 1, 1);
      this.dialogs.get("3").setBounds(10, 6, 5, 6);
      this.dialogs.get("3").show();
   }
   
   public final void onKey(int key, long keyEvent) {
      int containerTop;
      // While the menu is open, -1 and -2 move its selection and -5 acts on the chosen text, then
      // closes the menu. Text 7 opens the main menu and text 3 requests the lobby list in mode 1;
      // both reset this screen.
      if(this.keyboardActive) {
         if(key == -1) {
            this.dialogs.get("3").selectPrevious();
         } else if(key == -2) {
            this.dialogs.get("3").selectNext();
         } else if(key == -5) {
            if(this.dialogs.get("3").getInput().equals(GameCanvas2.popupButtonTexts[7])) {
               MessageSender.openScreen(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this, this.canvas);
               this.canvas.resetByName(this.name);
            } else if(this.dialogs.get("3").getInput().equals(GameCanvas2.popupButtonTexts[3])) {
               if(this.mode == 1) {
                  MessageSender.openScreen(new TextRecord(2, "Request Get Poker Lobby List", String.valueOf("").getBytes(), null), this, this.canvas);
                  this.canvas.resetByName(this.name);
               }
            } else {
               this.dialogs.get("3").getInput().equals(GameCanvas2.popupButtonTexts[2]);
            }
            
            this.keyboardActive = false;
            this.dialogs.remove("3");
         }
      } else if(this.mode == 0) {
         // Keys are ignored in mode 0 while a scroll is running, so the selection cannot move away
         // from the row being scrolled to.
         if(this.scrollFrames <= 0) {
            if(key == -1) {
               this.dialogs.get("1").scrollUp();
               // Moves up one row and keeps the column: from room 5 it goes to max(1, 3) = 3, and
               // from room 1 it stays at max(1, -1) = 1.
               this.selectedRoom = Math.max(this.selectedRoom % 2, this.selectedRoom - 2);
               this.dialogs.get("1").setText(this.roomNames[this.selectedRoom] + " - " + GameCanvas2.replaceAllStrings(this.roomDescriptions[this.selectedRoom], new String[]{"xxx"}, new String[]{String.valueOf(this.roomMinChips[this.selectedRoom])}));
            } else if(key == -2) {
               this.dialogs.get("1").scrollDown();
               // Moves down one row with the same column: with 6 rooms, room 3 goes to min(5, 5) =
               // 5.
               this.selectedRoom = Math.min(this.roomCount - 2 + this.selectedRoom % 2, this.selectedRoom + 2);
               this.dialogs.get("1").setText(this.roomNames[this.selectedRoom] + " - " + GameCanvas2.replaceAllStrings(this.roomDescriptions[this.selectedRoom], new String[]{"xxx"}, new String[]{String.valueOf(this.roomMinChips[this.selectedRoom])}));
            } else if(this.dialogs.get("2") == null && key == -3) {
               this.selectedRoom = Math.max(0, this.selectedRoom - 1);
               this.dialogs.get("1").selectedIndex = 0;
               this.dialogs.get("1").setText((new StringBuffer()).append("").append(this.roomNames[this.selectedRoom]).append(" - ").append(GameCanvas2.replaceAllStrings(this.roomDescriptions[this.selectedRoom], new String[]{"xxx"}, new String[]{String.valueOf(this.roomMinChips[this.selectedRoom])})).toString());
            } else if(this.dialogs.get("2") == null && key == -4) {
               this.selectedRoom = Math.min(this.roomCount - 1, this.selectedRoom + 1);
               this.dialogs.get("1").selectedIndex = 0;
               this.dialogs.get("1").setText((new StringBuffer()).append(this.roomNames[this.selectedRoom]).append(" - ").append(GameCanvas2.replaceAllStrings(this.roomDescriptions[this.selectedRoom], new String[]{"xxx"}, new String[]{(new StringBuffer()).append("").append(this.roomMinChips[this.selectedRoom]).append("").toString()})).toString());
            }
            
            // Distance needed to bring the selected row's 136-pixel band to the top. It is split
            // into frames of 8 pixels: -136 gives 17 frames at -8000 thousandths each. A distance
            // under 8 gives zero frames, and no scroll starts.
            if((containerTop = -this.selectedRoom / 2 * (this.cellSize[1] * this.mapSize[1]) - this.scrollOffset[1]) != 0) {
               this.scrollFrames = Math.abs(containerTop * 1000 / 8000);
               if(this.scrollFrames > 0) {
                  this.scrollSpeed[0] = 0;
                  this.scrollSpeed[1] = containerTop * 1000 / this.scrollFrames;
                  this.scrollPosition[0] = 0;
                  this.scrollPosition[1] = this.scrollOffset[1] * 1000;
               }
            }
            
            if(this.dialogs.get("2") == null && key == -5) {
               TextRecord request = null;
               // Table rooms need at least the room's minimum chips. Without them, popup "2" shows
               // the room detail text with "xxx" replaced by that minimum and a BACK label. Other
               // rooms request their lobby info.
               if(this.roomIsTable[this.selectedRoom]) {
                  if(GameCanvas2.bankroll >= this.roomMinChips[this.selectedRoom]) {
                     request = new TextRecord(2, "Request Join Poker Table", String.valueOf(this.roomTableIds[this.selectedRoom]).getBytes(), null);
                     GameCanvas2.lobbyType = 1;
                  } else {
                     this.dialogs.openPopup(1, "2");
                     this.dialogs.popup.setBackground("/popup.png", 1, 1);
                     this.dialogs.popup.setFooter(this.hintText);
                     this.dialogs.popup.setText((new StringBuffer()).append(this.roomNames[this.selectedRoom]).append(" - ").append(GameCanvas2.replaceAllStrings(this.roomDetails[this.selectedRoom], new String[]{"xxx"}, new String[]{(new StringBuffer()).append(this.roomMinChips[this.selectedRoom]).append("").toString()})).toString());
                     this.canvas.pushLabel(null, GameCanvas2.BACK);
                  }
               } else {
                  request = new TextRecord(2, "Request Get Poker Lobby Info", String.valueOf(this.roomIds[this.selectedRoom]).getBytes(), null);
                  GameCanvas2.lobbyType = 0;
               }
               
               // A request is only sent when one was built; the screen is reset and its dialogs
               // closed.
               if(request != null) {
                  MessageSender.openScreen(request, this, this.canvas);
                  this.canvas.resetByName(this.name);
                  this.dialogs.closeAll();
               }
            }
         }
      } else if(this.mode == 1 && this.scrollFrames <= 0) {
         // -4 and -3 move to the next or previous table, clamped to the list.
         if(key == -4) {
            this.selectedTable = Math.min(this.tableCount - 1, this.selectedTable + 1);
         } else if(key == -3) {
            this.selectedTable = Math.max(0, this.selectedTable - 1);
         }
         
         containerTop = 0;
         int k;
         int l;
         int m;
         // Computes how far to scroll so the selected table fits the screen, using the small table
         // width; the check at the next block repeats this with the big table width, and its
         // result replaces this one when it is non-zero.
         if(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] + this.tableSizes[0][0] > this.getWidth()) {
            containerTop = this.getWidth() - (this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] + this.tableSizes[0][0]);
         } else if(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] < 0) {
            containerTop = -(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0]);
         }
         
         if(containerTop != 0) {
            // Scroll timing matches mode 0: 8 pixels per frame, horizontal only.
            this.scrollFrames = Math.abs(containerTop * 1000 / 8000);
            if(this.scrollFrames > 0) {
               this.scrollSpeed[0] = containerTop * 1000 / this.scrollFrames;
               this.scrollSpeed[1] = 0;
               this.tableTiles[1][0] = (240 - this.tableOffsets[1] - this.scrollOffset[0] - containerTop) / 63 + this.tableSizes[0][0] / 63 + 1;
               k = 0;
               // Moves the background columns by whole 64-pixel steps in the scroll direction.
               // Scrolling left, it adds enough columns to cover the gap l at the right edge;
               // scrolling right, it subtracts enough to cover the gap m at the left.
               if(this.scrollSpeed[0] < 0) {
                  l = this.getWidth() - (this.columnCount * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0] - this.tableSpacing[0]);
                  if(l > 0) {
                     k += (l / 64 + 1) * 64;
                  }
               } else {
                  m = this.screenOffset[0] + this.scrollX + this.scrollOffset[0] + this.tableSpacing[0];
                  if(m > 0) {
                     k -= (m / 64 + 1) * 64;
                  }
               }
               
               this.scrollX += k;
               this.scrollPosition[0] = this.scrollOffset[0] * 1000;
               this.scrollPosition[1] = 0;
            }
         }
         
         if(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] + this.tableSizes[1][0] > this.getWidth()) {
            containerTop = this.getWidth() - (this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] + this.tableSizes[1][0]);
         } else if(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0] < 0) {
            containerTop = -(this.selectedTable * this.tableSpacing[0] + this.screenOffset[0] + this.scrollOffset[0]);
         }
         
         if(containerTop != 0) {
            this.scrollFrames = Math.abs(containerTop * 1000 / 8000);
            if(this.scrollFrames > 0) {
               this.scrollSpeed[0] = containerTop * 1000 / this.scrollFrames;
               this.scrollSpeed[1] = 0;
               this.tableTiles[1][0] = (240 - this.tableOffsets[1] - this.scrollOffset[0] - containerTop) / this.wallBounds[2] + this.tableSizes[1][0] / this.wall2Bounds[2] + 1;
               k = 0;
               if(this.scrollSpeed[0] < 0) {
                  l = this.getWidth() - (this.columnCount * 64 + this.screenOffset[0] + this.scrollX + this.scrollOffset[0] - this.tableSpacing[0]);
                  if(l > 0) {
                     k += (l / 64 + 1) * 64;
                  }
               } else {
                  m = this.screenOffset[0] + this.scrollX + this.scrollOffset[0] + this.tableSpacing[0];
                  if(m > 0) {
                     k -= (m / 64 + 1) * 64;
                  }
               }
               
               this.scrollX += k;
               this.scrollPosition[0] = this.scrollOffset[0] * 1000;
               this.scrollPosition[1] = 0;
            }
         }
         
         // Joins the selected table by its id; nothing is sent when the list is empty.
         if(key == -5 && this.tableCount > 0) {
            MessageSender.openScreen(new TextRecord(2, "Request Join Poker Table", String.valueOf(this.tableIds[this.selectedTable]).getBytes(), null), this, this.canvas);
            this.canvas.resetByName(this.name);
         }
      }
      
   }
   
   /**
    * Loading progress from 0 to 100, as set by onEnter.
    */
   public final int getValue() {
      return this.progress;
   }
}
