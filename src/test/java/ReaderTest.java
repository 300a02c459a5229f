/*
 * JUnit tests of the locked reader. Before each test a new MIDlet is started on an empty record
 * store, and most tests then dismiss the splash with key 1. Tests press keys through Phone and
 * check painted pixels against named colours, or read the saved bookmark. Many tests paint with
 * Phone.screen before pressing 1, as the phone would, and only then read the position that key
 * saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The jobs of a reader that is not unlocked, each on a new start with an empty record store. */
public class ReaderTest {

	@Before
	public void startReader() throws Exception {
		Phone.start(false);
	}

	private static void dismissSplash() throws Exception {
		Phone.key(Canvas.KEY_NUM1);
	}

	/** The first row (vertical) or column of the orange bar on the right or at the bottom. */
	private static int barStart(final int[] screen, final boolean right) {
		// Scans the rightmost column from the top, or the bottom row from the left, stopping 5
		// pixels short of the edge. Returns -1 if no orange pixel is found.
		final int w = Phone.canvas.getWidth(), h = Phone.canvas.getHeight();
		for (int i = 0; i < (right ? h : w) - 5; i++) {
			if (Phone.pixel(screen, right ? w - 1 : i, right ? i : h - 1) == Phone.ORANGE) return i;
		}
		return -1;
	}

	@Test
	public void startShowsTheSplashUntilTheSplashThreadHidesIt() throws Exception {
		final long shown = System.currentTimeMillis();
		int[] screen = Phone.screen();
		assertEquals(Phone.ORANGE, Phone.pixel(screen, 0, 0));
		assertTrue("the name is written on the splash", Phone.count(screen, Phone.WHITE) > 50);
		// Polls every 50 ms for up to 5 s until the top-left pixel stops being orange. The 1000 to
		// 4000 ms window accepts a splash of about 1.5 s with slack either way.
		while (Phone.pixel(screen, 0, 0) == Phone.ORANGE && System.currentTimeMillis() - shown < 5000) {
			Thread.sleep(50);
			screen = Phone.screen();
		}
		final long hiddenAfter = System.currentTimeMillis() - shown;
		assertTrue("hidden after about 1.5 s, not " + hiddenAfter, hiddenAfter > 1000 && hiddenAfter < 4000);
		assertEquals(Phone.WHITE, Phone.pixel(screen, 0, 0));
	}

	@Test
	public void readPageDrawsTheTextAndTheBars() throws Exception {
		dismissSplash();
		final int[] screen = Phone.screen();
		// Pixel (0, 60) is used throughout these tests as the sample of the page's ground colour.
		assertEquals("the day ground", Phone.WHITE, Phone.pixel(screen, 0, 60));
		assertTrue("black text", Phone.count(screen, Phone.BLACK) > 200);
		// A right bar starting at row 0 marks a chapter's first page, and a bottom bar starting at
		// column 0 marks chapter 0. A non-orange pixel at x = 100 on the bottom row shows that the
		// bottom bar does not span the whole width.
		assertEquals("the page is the chapter's first", 0, barStart(screen, true));
		assertEquals("chapter 0 is the book's first", 0, barStart(screen, false));
		assertNotEquals("chapter 0 is a part of the book", Phone.ORANGE, Phone.pixel(screen, 100, Phone.canvas.getHeight() - 1));
	}

	@Test
	public void nextPageSavesWhereThePageStopped() throws Exception {
		dismissSplash();
		final int[] first = Phone.screen();
		Phone.key(Canvas.KEY_NUM1);
		final long page = Phone.bookmark();
		// The saved position is where the next page starts: inside chapter 0, so below offsets[1],
		// and right after whitespace, so no word is cut.
		assertTrue(page > 0 && page < Phone.offsets()[1]);
		assertTrue("the page stopped at a word", Character.isWhitespace(Phone.book().charAt((int) page - 1)));
		final int[] next = Phone.screen();
		assertTrue("the bar moved down", barStart(next, true) > barStart(first, true));
	}

	@Test
	public void backReturnsToThePositionBeforeTheLastMove() throws Exception {
		dismissSplash();
		final int[] first = Phone.screen();
		Phone.key(Canvas.KEY_NUM1);
		Phone.screen();
		// Key 4 undoes the move, so the bookmark is back to 0 and the repaint matches the first
		// screen pixel for pixel.
		Phone.key(Canvas.KEY_NUM4);
		assertEquals(0, Phone.bookmark());
		assertArrayEquals(first, Phone.screen());
	}

	@Test
	public void dayAndNightMode() throws Exception {
		dismissSplash();
		// Key 6 switches to night colours and key 5 back to day.
		Phone.key(Canvas.KEY_NUM6);
		int[] screen = Phone.screen();
		assertEquals(Phone.BLACK, Phone.pixel(screen, 0, 60));
		assertTrue("dark red text", Phone.count(screen, Phone.DARK_RED) > 200);
		Phone.key(Canvas.KEY_NUM5);
		screen = Phone.screen();
		assertEquals(Phone.WHITE, Phone.pixel(screen, 0, 60));
		assertTrue(Phone.count(screen, Phone.BLACK) > 200);
	}

	@Test
	public void fontSizeGoesSmallMediumLargeAndRound() throws Exception {
		dismissSplash();
		final long[] pageEnds = new long[4];
		// For each font size the loop pages forward with 1, reads the page end, then goes back
		// with 4, so every measurement starts at 0. Key 8 steps the size after the first round.
		// The fourth round is small again and must give the first page end.
		for (int i = 0; i < pageEnds.length; i++) {
			if (i > 0) Phone.key(Canvas.KEY_NUM8);
			Phone.screen();
			Phone.key(Canvas.KEY_NUM1);
			pageEnds[i] = Phone.bookmark();
			Phone.key(Canvas.KEY_NUM4);
		}
		assertTrue("fewer words a page as the font grows", pageEnds[0] > pageEnds[1] && pageEnds[1] > pageEnds[2]);
		assertEquals("small again", pageEnds[0], pageEnds[3]);
	}

	@Test
	public void colourKeysChangeTheRedOfTheGroundWithin0To255() throws Exception {
		dismissSplash();
		// The ground starts at 0xFF. A second key within a second moves it by 20, giving 0xEB; one
		// after 1.1 s moves it by 1, giving 0xEA. Two quick pounds go 234 + 20 = 254 and then stop
		// at 255. Thirteen stars would reach 255 − 260 = −5, so the red stops at 0.
		Phone.key(Canvas.KEY_STAR);
		assertEquals("within a second of the key before: by 20", 0xEBFFFF, Phone.pixel(Phone.screen(), 0, 60));
		Thread.sleep(1100);
		Phone.key(Canvas.KEY_STAR);
		assertEquals("later: by 1", 0xEAFFFF, Phone.pixel(Phone.screen(), 0, 60));
		Phone.key(Canvas.KEY_POUND);
		Phone.key(Canvas.KEY_POUND);
		assertEquals(0xFFFFFF, Phone.pixel(Phone.screen(), 0, 60));
		for (int i = 0; i < 13; i++) Phone.key(Canvas.KEY_STAR);
		assertEquals(0x00FFFF, Phone.pixel(Phone.screen(), 0, 60));
	}

	@Test
	public void helpShowsUntilAKey() throws Exception {
		dismissSplash();
		final int[] page = Phone.screen();
		// FIRE opens the help, and the next key only closes it; key 1 does not turn the page here.
		Phone.gameKey(Canvas.FIRE);
		final int[] help = Phone.screen();
		assertEquals(Phone.ORANGE, Phone.pixel(help, 0, 60));
		assertTrue("the keys are listed", Phone.count(help, Phone.WHITE) > 200);
		Phone.key(Canvas.KEY_NUM1);
		assertArrayEquals("the key only hid the help", page, Phone.screen());
	}

	@Test
	public void debugLogShowsAndHides() throws Exception {
		dismissSplash();
		final int[] page = Phone.screen();
		// The log box adds more than 10000 black pixels. A second 9 restores the page exactly.
		Phone.key(Canvas.KEY_NUM9);
		final int[] log = Phone.screen();
		assertEquals("the log box", Phone.BLACK, Phone.pixel(log, 150, 170));
		assertTrue(Phone.count(log, Phone.BLACK) > Phone.count(page, Phone.BLACK) + 10000);
		Phone.key(Canvas.KEY_NUM9);
		assertArrayEquals(page, Phone.screen());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		assertTrue("the phone took the MIDlet's end and went back to its launcher", Phone.exit());
	}

	@Test
	public void lockedReaderNeverLeavesChapterZero() throws Exception {
		dismissSplash();
		// Four DOWN pages stay inside chapter 0. Keys 2, 3, LEFT and RIGHT then leave the bookmark
		// unchanged, though they change chapters in UnlockedReaderTest.
		for (int i = 0; i < 4; i++) {
			Phone.screen();
			Phone.gameKey(Canvas.DOWN);
		}
		final long end = Phone.bookmark();
		assertTrue(end < Phone.offsets()[1]);
		for (int key : new int[] {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Phone.canvas.getKeyCode(Canvas.LEFT), Phone.canvas.getKeyCode(Canvas.RIGHT)}) {
			Phone.key(key);
			assertEquals(end, Phone.bookmark());
		}
	}

	@Test
	public void sevenTooSoonAfterTheSplashDoesNotUnlock() throws Exception {
		dismissSplash();
		// A 7 pressed right after the splash saves "no" as the unlock state and keeps the position
		// at 0. The unlocked tests wait 3.1 s before pressing 7.
		Phone.key(Canvas.KEY_NUM7);
		assertEquals("no", Phone.record(2));
		assertEquals(0, Phone.bookmark());
	}
}
