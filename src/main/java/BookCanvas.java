/*
 * Draws a chaptered book one page at a time and handles all key input for it. pageOffsets holds
 * chapter start positions as one book-wide character index, taken from ChapterTable. bookmarkPos
 * is the page being shown, and each paint sets pageStart to where the next page begins. Key
 * handlers move bookmarkPos, push it into a ten-slot history ring and save it to record 1 of the
 * bookmarks store, and then repaint hands the drawing to PageReader. Record 2 holds the unlock
 * state. While it is not yes, paging stays inside chapter 0 and the chapter keys do nothing.
 */
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BookCanvas 
			extends Canvas 
	{
	
	/**
	 * Ascending chapter starts, where the last entry marks the end of the book, so chapter c spans
	 * pageOffsets[c] up to pageOffsets[c+1]. Indexes 0 and 1 are read directly, so at least two
	 * entries are needed.
	 */
	public long[] pageOffsets = new long[0];

	private BimpReader midlet = null;
	
	/**
	 * paintBook replaces this vector on every paint and keeps only the last entry of the old one.
	 * PageReader appends to it while it loads a page.
	 */
	public Vector log = new Vector();

	private boolean debugVisible = false;
	
	/**
	 * Left package-visible so SplashThread can test it before dismissing the splash.
	 */
	boolean showSplash = true;
	/**
	 * Milliseconds when the splash was dismissed. While it is zero, key 7 has no unlock effect,
	 * and after that it acts only once more than 3000 ms have passed.
	 */
	private long splashStartTime = 0;
	
	private boolean showHelp = false;
	
	/**
	 * Saved as record 2. isUnlocked treats only the exact string yes as unlocked.
	 */
	private String unlockState = "no";
	
	private int leftMargin = 100;
	private int topMargin = 100;

	private boolean repaintPending = false;
	
	/**
	 * Indexed as [theme][layer][channel] with RGB values. The * and # keys clamp each value to
	 * 0..255.
	 */
	private int[][][] themeColors = 
			new int[][][]{
				{{0,0,0},{168,0,0},{168,0,0}},				// night mode
				{{255,255,255},{0,0,0},{255,128,64}},	// day mode
				{{128,128,0},{228,228,228},{255,128,64}}
			};
	
	private int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
	
	private int channelIndex = CHANNEL_RED;		// which of red, green, blue. 
	private int layerIndex = LAYER_BACKGROUND;	// which of background, text, accent.
	private int themeIndex = DAY_THEME;		// which of night, day, green.
	private int fontIndex = 0;

	private static int CHANNEL_RED = 0;
	private static int CHANNEL_GREEN = 1;
	private static int CHANNEL_BLUE = 2;
	private static int LAYER_BACKGROUND = 0;
	private static int LAYER_TEXT = 1;
	private static int LAYER_ACCENT = 2;
	private static int NIGHT_THEME = 0;
	private static int DAY_THEME = 1;

	private int vBarWidth = 4;
	private int hBarHeight = 4;

	private RecordStore bookmarkStore = null;

	/**
	 * Book-wide position of the page on screen. It is read from record 1 at start and written back
	 * after every move.
	 */
	private long bookmarkPos = 0;
	/**
	 * paintBook sets this to where the drawn text stopped, so nextPage uses the page painted most
	 * recently.
	 */
	private long pageStart = 0;
	
	private Font baseFont = Font.getDefaultFont();
	private Font currentFont = Font.getFont(baseFont.getFace(), baseFont.getStyle(), fontSizes[fontIndex]);
	
	/** time key interval tracking */
	private long lastKeyTime = new Date().getTime();
	/** time since last key pressed */
	private long keyInterval = 0;
	
	/* History */
	private long[] history = new long[]{0,0,0,0,0,0,0,0,0,0};
	/**
	 * Slot that pushHistory writes next. The most recent position sits in the slot just before it.
	 */
	private int historyIndex = 0;
	
	/**
	 * Overwrites the oldest of the ten slots, so after ten pushes the earlier positions are gone.
	 * For example, index 9 wraps to 0.
	 */
	private void pushHistory(long pos) {
		history[historyIndex] = pos;
		historyIndex = (historyIndex + 1) % history.length;
	}	
	
	private void resetHistory() {
		// Fills every slot with the first reachable chapter start: pageOffsets[1] when unlocked,
		// otherwise pageOffsets[0].
		final int initPoint = (isUnlocked()) ? 1 : 0;
		for (int i = 0; i < history.length; i++) {
			history[i] = pageOffsets[initPoint];
		}
	}

	public BookCanvas(BimpReader midlet) 
	{
		super();
		this.midlet = midlet;
		
		log.addElement("created");
		
		ChapterTable map = new ChapterTable("/meta.txt");
		pageOffsets = map.offsets;
		
		try {
			// Record IDs in a record store start at 1, so on an empty store these two addRecord
			// calls create record 1 for the bookmark text and record 2 for the unlock state.
			bookmarkStore = RecordStore.openRecordStore("bookmarks", true);
			/* If empty, initialise to defaults, else read */
			if ((bookmarkStore.getNumRecords() < 1)) {
				byte[] b = String.valueOf(bookmarkPos).getBytes();
				bookmarkStore.addRecord(b, 0, b.length);
				b = this.unlockState.getBytes();
				bookmarkStore.addRecord(b, 0, b.length);
			} else {
				// A saved bookmark is thrown away while locked, so a locked reader always restarts
				// at position 0.
				bookmarkPos = Long.parseLong(new String(bookmarkStore.getRecord(1)));
				unlockState = new String(bookmarkStore.getRecord(2));
				if (!isUnlocked()) bookmarkPos = 0;
			}
			bookmarkStore.closeRecordStore();
		} catch (Exception e) {
			// After any store failure the canvas keeps its defaults. writeRecord reopens the store
			// on its own later.
			bookmarkStore = null;	// fail softly
			System.out.println("RS creation failure");
			e.printStackTrace();
		}
		
		// This must run after unlockState is loaded, because the starting history point depends on
		// it.
		resetHistory();
		
	}
	
	private boolean isUnlocked() {
		return "yes".equals(this.unlockState);
	}
	
	
	private void saveBookmark() {
		writeRecord(1, String.valueOf(bookmarkPos));
	}
	
	
	/**
	 * Opens, writes and closes the store on each call, so nothing stays open between key presses.
	 * setRecord needs the record to exist, and the constructor creates both records on first run.
	 */
	private void writeRecord(int index, String rec) {
		try {
			bookmarkStore = RecordStore.openRecordStore("bookmarks", true);
			byte[] b = rec.getBytes();
			bookmarkStore.setRecord(index, b, 0, b.length);
			bookmarkStore.closeRecordStore();
		} catch (Exception e) {
			bookmarkStore = null;
			System.out.println("RS setting failure");
			e.printStackTrace();
		}

	}
	
	/**
	 * Steps historyIndex back one slot and then reads the slot before that, which lands on the
	 * position pushed before the latest one. Example: after pushes A and B into slots 0 and 1, the
	 * index is 2; it becomes 1 and bookmarkPos becomes A. Nothing is pushed here, so repeated
	 * presses keep walking back around the ring.
	 */
	private void goBack() {
		historyIndex = (historyIndex + history.length - 1) % history.length;
		bookmarkPos = history[(historyIndex + history.length - 1) % history.length];
		saveBookmark();
	}
	
	private void toggleHelp() {
		this.showHelp = !this.showHelp;
	}
	
	/**
	 * Also stamps the dismissal time that key 7 measures from. Both the first key press and
	 * SplashThread call this, and the thread skips the call if the splash is already gone.
	 */
	public final void dismissSplash() {
			this.showSplash = false;
			this.splashStartTime = new Date().getTime();
	}
	
	/**
	 * Moves to pageStart, where the last paint stopped. While locked, nothing moves once pageStart
	 * lies in a different chapter from the shown page, so reading ends at the close of that
	 * chapter. While unlocked, any pageStart inside chapter 0, including PageReader's wrap after
	 * the last chapter, is replaced by the start of chapter 1.
	 */
	private void nextPage() {
		final int startChapter = chapterIndexOf(pageStart);
		final int posChapter = chapterIndexOf(bookmarkPos);
		/* If not unlocked, won't move off starting chapter */
		if (!isUnlocked() && (posChapter != startChapter)) return;
		/* If unlocked, wrap past chapter 0 to chapter 1 */
		if (isUnlocked() && startChapter == 0) pageStart = pageOffsets[1];	
		bookmarkPos = pageStart;
		pushHistory(bookmarkPos);
		saveBookmark();
	}
	
	private void previousChapter() {
		if (! isUnlocked()) return;		// not unlocked => no move
		final int posChapter = chapterIndexOf(bookmarkPos);
		// Subtracts one modulo the chapter count (pageOffsets.length - 1), adding the count first
		// to stay non-negative, and a result of 0 becomes the last chapter. Example with 5
		// offsets, so chapters 0..3: from chapter 2 the result is (2+3)%4 = 1, and from chapter 1
		// it is 0, which becomes chapter 3.
		int newChapter = (posChapter + pageOffsets.length - 1 - 1) % (pageOffsets.length - 1);
		if (newChapter == 0) newChapter = pageOffsets.length - 2; 	// go to last chapter
		bookmarkPos = pageOffsets[newChapter];
		pushHistory(bookmarkPos);
		saveBookmark();
	}
	
	private void nextChapter() {
		if (! isUnlocked()) return;		// not unlocked => no move
		final int posChapter = chapterIndexOf(bookmarkPos);
		// Example with 5 offsets: from chapter 3, (3+1)%4 = 0, which becomes 1. Chapter 0 is never
		// reached through this method.
		int newChapter = (posChapter + 1) % (pageOffsets.length - 1);
		if (newChapter == 0) newChapter = 1; 	// skip chapter 0
		bookmarkPos = pageOffsets[newChapter];
		pushHistory(bookmarkPos);
		saveBookmark();
	}
	
	private void exitApp() {
		if (midlet != null) midlet.exitApp();
	}
	
	protected final void hideNotify() {
		/* can check for the fact that we are on the phone and in the background */
	}

	protected final void showNotify() {
		/* can check for the fact that we are on the phone and in the background */
	}

	
	
	/**
	 * Key 0 always exits. Any other key first dismisses the splash, or else closes help, and only
	 * when neither is showing does it act on the page. Number, star and pound codes are matched
	 * before game actions, so a key that has both acts as its number.
	 */
	protected final void keyPressed(int keyCode) {
		// Time since the previous key of any kind. The * and # keys use a step of 20 for presses
		// less than one second apart and a step of 1 otherwise.
		final long keyTime = new Date().getTime();
		keyInterval = keyTime - lastKeyTime;
		lastKeyTime = keyTime;
		
		switch (keyCode) {
			case KEY_NUM0: 
				exitApp();
				break;
			default:
				if (showSplash) {
					dismissSplash();
				} else if (showHelp) {
					toggleHelp();
				} else {
					switch (keyCode) {
						case KEY_NUM1: nextPage(); break;
						case KEY_NUM2: previousChapter(); break;
						case KEY_NUM3: nextChapter(); break;
						case KEY_NUM4: goBack(); break;
						case KEY_NUM5: themeIndex = DAY_THEME; break;
						case KEY_NUM6: themeIndex = NIGHT_THEME; break;
						case KEY_NUM7: 
							// Once unlocked, key 7 opens help instead. Unlocking saves yes to
							// record 2, refills the history from chapter 1 because unlockState has
							// already changed, and jumps there.
							if (splashStartTime != 0 && new Date().getTime() - splashStartTime > 3000) {
								if (isUnlocked()) {
									toggleHelp();
									break;
								}
								unlockState = "yes";
								writeRecord(2, "yes");	// print on record store
								resetHistory();
								bookmarkPos = pageOffsets[1];
								saveBookmark();
							}
							// Reached on every key 7 press that does not open help, so the colour
							// keys go back to editing the red channel.
							channelIndex = 0;
							break;
						// Cycles through small, medium and large: 0, 1, 2, then back to 0.
						case KEY_NUM8: fontIndex = (fontIndex + 1) % 3;
							currentFont = Font.getFont(baseFont.getFace(), baseFont.getStyle(), fontSizes[fontIndex]);
							break;
						case KEY_NUM9: debugVisible = !debugVisible; break;
						case KEY_STAR:
							// Changes one channel of one layer in the current theme and then
							// clamps it to 0..255. With the indexes at their starting values, this
							// edits the background red.
							themeColors[themeIndex][layerIndex][channelIndex] -= 
								(keyInterval < 1000) ? 20 : 1;
							themeColors[themeIndex][layerIndex][channelIndex] = 
								Math.min(Math.max(themeColors[themeIndex][layerIndex][channelIndex], 0), 255);
							break;
						case KEY_POUND:
							themeColors[themeIndex][layerIndex][channelIndex] += 
								(keyInterval < 1000) ? 20 : 1;
							themeColors[themeIndex][layerIndex][channelIndex] = 
								Math.min(Math.max(themeColors[themeIndex][layerIndex][channelIndex], 0), 255);
							break;
						default:
							// Keys with no number match fall back to their game action. GAME_A to
							// GAME_D are ignored, and FIRE or any unmapped key toggles help.
							switch (getGameAction(keyCode)) {
								case Canvas.UP:  goBack(); break;
								case Canvas.RIGHT: nextChapter(); break;
								case Canvas.LEFT: previousChapter(); break;
								case Canvas.DOWN: nextPage(); break;
								case Canvas.FIRE: toggleHelp(); break;
								case Canvas.GAME_A:
								case Canvas.GAME_B:
								case Canvas.GAME_C:
								case Canvas.GAME_D: break;
								default: toggleHelp(); break;
							}
					}
				}
		}
		// Every branch ends here, so the next paint shows the new state.
		repaint();
	}

	/**
	 * The splash takes priority over help, and help over the page.
	 */
	public final void paint(Graphics g) {
		if (this.showSplash) {
			paintSplash(g);
		} else if (this.showHelp) {
			paintHelp(g);
		} else {
			paintBook(g);
		}
	}

	
	
	/**
	 * Tries a large, then medium, then small bold font until the name fits the width. If even the
	 * small font is too wide, spareWidth stays negative and drawing starts left of the screen
	 * edge.
	 */
	private void paintSplash(final Graphics g) {
		/* --------------------------------------------------------------- */
		/* Splash screen */
		
		final String name = "BooksInMyPhone";
		
		g.setColor(255, 128, 64);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		Font f = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, fontSizes[2]);
		int spareWidth = (getWidth() - f.stringWidth(name));
		if (spareWidth < 0) {
			f = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, fontSizes[1]);
			spareWidth = (getWidth() - f.stringWidth(name));
		}
		if (spareWidth < 0) {
			f = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, fontSizes[0]);
			spareWidth = (getWidth() - f.stringWidth(name));
		}
		g.setColor(255, 255, 255);
		g.setFont(f);
		// The three lines form a block starting at one third of the height: the prefix above the
		// name and the suffix below it.
		g.drawString("www.", spareWidth/2, 
				getHeight()/3 - f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(name, spareWidth/2, 
				getHeight()/3, Graphics.TOP|Graphics.LEFT);
		// Right-aligns the suffix with the end of the name by adding the difference between their
		// widths.
		g.drawString(".com", spareWidth/2 + f.stringWidth(name) - f.stringWidth(".com"), 
				getHeight()/3 + f.getHeight(), Graphics.TOP|Graphics.LEFT);
		
	}
	
	
	
	private void paintHelp(final Graphics g) {
		/* --------------------------------------------------------------- */
		/* Help screen */
		
		final String name = "Help";

		g.setColor(255, 128, 64);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		Font f = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, fontSizes[0]);
		Font titleFont = Font.getFont(baseFont.getFace(), baseFont.getStyle(), fontSizes[2]);
		int spareWidth = (getWidth() - titleFont.stringWidth(name));
		
		/* ----- Title ----- */
		g.setColor(255, 255, 255);
		int startHeight = 0;
		// The title is drawn only when three title heights plus eight small lines fit on the
		// screen. Otherwise the list starts at the top.
		if (titleFont.getHeight() * 3 + 8*f.getHeight() < getHeight()) {
			g.setFont(titleFont);
			g.drawString(name, spareWidth/2, 
					titleFont.getHeight(), Graphics.TOP|Graphics.LEFT);
			startHeight = 3*titleFont.getHeight();
		}
		
		/* ----- Content ----- */
		f = Font.getFont(baseFont.getFace(), baseFont.getStyle(), fontSizes[0]);
		g.setFont(f);
		// Every description starts at the width of the longest label, so the colons line up in one
		// column.
		final int sep = f.stringWidth("  hangup, 0 ");
		g.drawString("  hangup, 0",
				0, startHeight, Graphics.TOP|Graphics.LEFT);
		g.drawString(": stops the book",
				sep, startHeight, Graphics.TOP|Graphics.LEFT);
		// Rows are placed by explicit multiples of the line height, not by the order of these
		// calls.
		g.drawString("  down, 1", 
				0, startHeight + 3*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": next page", 
				sep, startHeight + 3*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  left, 2", 
				0, startHeight + f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": previous chapter", 
				sep, startHeight + f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  right, 3", 
				0, startHeight + 2*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": next chapter", 
				sep, startHeight + 2*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  up, 4", 
				0, startHeight + 4*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": back", 
				sep, startHeight + 4*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  8", 
				0, startHeight + 5*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": cycle font size", 
				sep, startHeight + 5*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  5", 
				0, startHeight + 6*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": day mode", 
				sep, startHeight + 6*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString("  6", 
				0, startHeight + 7*f.getHeight(), Graphics.TOP|Graphics.LEFT);
		g.drawString(": night mode", 
				sep, startHeight + 7*f.getHeight(), Graphics.TOP|Graphics.LEFT);
	}

	
	
	/**
	 * Draws the background, then the text through PageReader, which also sets pageStart. After
	 * that it draws a vertical bar for the page's place in its chapter and a horizontal bar for
	 * the chapter's place in the book.
	 */
	private void paintBook(final Graphics g) {


		// Starts a fresh log on each paint and carries over the last entry. lastElement needs a
		// non-empty vector, and the constructor logs before any paint can happen.
		final Vector oldLog = log;
		log = new Vector();
		log.addElement(oldLog.lastElement());
		
		/* --------------------------------------------------------------- */
		/* Fill the background */

		g.setColor(
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_RED],
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_BLUE]
			);
		
		g.fillRect(0, 0, getWidth(), getHeight());

		
		/* --------------------------------------------------------------- */
		/* The page text */

		g.setColor(
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_RED],
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_BLUE]
			);
		
		PageReader pr = new PageReader();
		
		final int posChapter = chapterIndexOf(bookmarkPos);
		// The chapter end bounds the page, and loadPage is given that end minus one.
		pr.pageLimit = pageOffsets[posChapter+1];
		log.addElement(new StringBuffer()
				.append(bookmarkPos)
				.append(" in c[")
				.append(posChapter)
				.append("] to ")
				.append(pr.pageLimit)
				.toString());
		pr.loadPage(	bookmarkPos, 
						pageOffsets[posChapter+1] - 1, 
						this, 
						g, 
						currentFont);
		// This is the only place pageStart changes.
		pageStart = pr.pageEnd;
		final long vPS = bookmarkPos;
		final long vPE = pageStart;
		log.addElement(new StringBuffer().append("vPS").append(vPS).append(" vPE").append(vPE).toString());
		
		/* --------------------------------------------------------------- */
		/* the vertical scroll bar */
		
		final int vMax = getHeight() - vBarWidth;
		
		g.setColor(
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_RED],
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_BLUE]
			);
		
		/* chapter MUST be a long! */
		final long vS = this.pageOffsets[posChapter], vE = this.pageOffsets[posChapter+1]; 
		
		final long vEx = vE - vS;
		log.addElement(new StringBuffer()
					.append("vS").append(vS)
					.append(" vE").append(vE)
					.append(" vEx").append(vEx)
				.toString());
		/* explicit cast to int won't work if long > MAX_INT; hence need to (int) AFTER dividing */
		final int vTop = Math.max(0, (int) (0 + vMax * (vPS - vS) / vEx));
		final int vBottom = (int) (0 + vMax * (vPE - vS) / vEx);
		final int vHeight = Math.max(vBottom - vTop, 2);	// at least 2 pixels, for visibility
		
		g.fillRect(
				getWidth() - vBarWidth, 
				vTop, 
				vBarWidth, 
				vHeight);

		
		/* --------------------------------------------------------------- */
		/* The horizontal scroll bar */

		final long hS = vS, hE = vE;			// current chapter start, current chapter end
		// Maps the current chapter's span onto the whole book. Example: hMax 236, a book of 10000
		// and a chapter from 2500 to 5000 give left 59 and right 118.
		final long hMin = pageOffsets[0];
		final long hEx = pageOffsets[pageOffsets.length - 1] - hMin;
		final int hMax = getWidth() - hBarHeight;

		g.setColor(
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_RED],
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_ACCENT][CHANNEL_BLUE]
			);
		
		final int hLeft = (int) (0 + hMax * (hS - hMin) / hEx);
		final int hRight = (int) (0 + hMax * (hE - hMin) / hEx);
		final int hWidth = Math.max(hRight - hLeft, 2);		// at least 2 pixels, for visibility
		
		g.fillRect(
				hLeft, 
				getHeight() - hBarHeight, 
				hWidth, 
				hBarHeight);
		

		
		/* --------------------------------------------------------------- */
		/* Paint the debug log */
		
		drawDebugLog(g);

	}
	
	/**
	 * DEBUG - draws the log texts on screen when enabled
	 */
	private void drawDebugLog(final Graphics g) {
		
		if (!debugVisible) return;
		
		g.setColor(
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_RED],
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_TEXT][CHANNEL_BLUE]
			);
		// A fixed 136 by 160 box at (20,20), with the log drawn over it in the background colour,
		// one line per font height. Entries past the box are still drawn.
		g.fillRect(20, 20, 136, 160);
		
		g.setColor(
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_RED],
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_GREEN],
				themeColors[themeIndex][LAYER_BACKGROUND][CHANNEL_BLUE]
				);
		int y = 20;
		for (Enumeration e = log.elements(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			g.drawString(s, 20, y, Graphics.TOP|Graphics.LEFT);
			y += currentFont.getHeight();
		}
	}


	/**
	 * Linear scan for the c where pageOffsets[c] <= pos < pageOffsets[c+1]. Example with offsets
	 * {0,100,250}: pos 120 returns 1. A position below pageOffsets[0] returns 0, and one at or
	 * past the last offset returns pageOffsets.length - 1.
	 */
	public final int chapterIndexOf(final long pos) {
		int c = 0;
		for (; c < pageOffsets.length - 1 && pos >= pageOffsets[c]; c++) {
			if (pos < pageOffsets[c+1]) return c;
		}
		return c;
	}

}
