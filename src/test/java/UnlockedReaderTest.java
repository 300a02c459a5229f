/*
 * Unlocks the reader once for the whole class: one start, 3.1 s past the splash, then key 7. The
 * unlock state and bookmark are recorded right after that. Before each test, key 3 steps through
 * the chapters until the bookmark equals offsets[1]. The loop is capped at the table's length, and
 * then the position is asserted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of an unlocked reader: one start, unlocked once, each test from chapter 1's start. */
public class UnlockedReaderTest {

	private static long[] offsets;
	private static String unlockState;
	private static long bookmarkAfterUnlock;

	@BeforeClass
	public static void unlock() throws Exception {
		offsets = Phone.offsets();
		Phone.start(false);
		Phone.key(Canvas.KEY_NUM1);
		Thread.sleep(3100);
		Phone.key(Canvas.KEY_NUM7);
		unlockState = Phone.record(2);
		bookmarkAfterUnlock = Phone.bookmark();
	}

	@Before
	public void toChapterOne() throws Exception {
		// Key 3 wraps past the last chapter back to chapter 1, so at most one round of the table
		// is needed.
		for (int i = 0; i < offsets.length && Phone.bookmark() != offsets[1]; i++) Phone.key(Canvas.KEY_NUM3);
		assertEquals(offsets[1], Phone.bookmark());
	}

	@Test
	public void unlockSavesYesAndJumpsToChapterOne() {
		assertEquals("yes", unlockState);
		assertEquals(offsets[1], bookmarkAfterUnlock);
	}

	@Test
	public void nextAndPreviousChapter() throws Exception {
		Phone.key(Canvas.KEY_NUM3);
		assertEquals(offsets[2], Phone.bookmark());
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(offsets[3], Phone.bookmark());
		Phone.key(Canvas.KEY_NUM2);
		assertEquals(offsets[2], Phone.bookmark());
		Phone.gameKey(Canvas.LEFT);
		assertEquals(offsets[1], Phone.bookmark());
	}

	@Test
	public void chapterWrapSkipsChapterZeroBothWays() throws Exception {
		// offsets' last entry is the book's length, so offsets[length - 2] is the last chapter's
		// start. Key 2 from chapter 1 lands there, and key 3 from there returns to 1, skipping
		// chapter 0.
		final long last = offsets[offsets.length - 2];
		Phone.key(Canvas.KEY_NUM2);
		assertEquals(last, Phone.bookmark());
		Phone.key(Canvas.KEY_NUM3);
		assertEquals(offsets[1], Phone.bookmark());
	}

	@Test
	public void pagesShowEachWordOnceAndRunOnIntoTheNextChapterThenBackToOne() throws Exception {
		final String book = Phone.book();
		Phone.key(Canvas.KEY_NUM3);
		long page = offsets[2];
		boolean lastChapterReached = false;
		for (int i = 0; i < 50 && page != offsets[1]; i++) {
			final int[] shown = Phone.screen();
			Phone.key(Canvas.KEY_NUM1);
			final long next = Phone.bookmark();
			// Once paging wraps to chapter 1, the page just shown ran to the book's end, so its
			// end is the book's length.
			final long end = (next == offsets[1]) ? offsets[offsets.length - 1] : next;
			assertTrue("on from " + page + " to " + next, end > page);
			assertTrue("a word starts at " + next, Character.isWhitespace(book.charAt((int) next - 1))
					&& !Character.isWhitespace(book.charAt((int) next)));
			// The page's black pixels must equal the ink of its words measured one by one, so a
			// word that is missing or doubled changes the count.
			assertEquals("the page shows the words from " + page + " to " + end + ", each once",
					Phone.ink(book.substring((int) page, (int) end)), Phone.count(shown, Phone.BLACK));
			lastChapterReached |= next == offsets[3];
			page = next;
		}
		assertTrue(lastChapterReached);
		assertEquals("after the last chapter, chapter 1", offsets[1], page);
	}

	@Test
	public void historyOfTenWrapsRound() throws Exception {
		// Eleven forward pages fill the history ring of ten. UP nine times reads moves[10] back to
		// moves[2], and the tenth step back, with 4, lands on moves[11], the newest.
		final long[] moves = new long[12];
		moves[0] = Phone.bookmark();
		for (int i = 1; i < moves.length; i++) {
			Phone.screen();
			Phone.key(Canvas.KEY_NUM1);
			moves[i] = Phone.bookmark();
		}
		for (int i = moves.length - 2; i >= 2; i--) {
			Phone.gameKey(Canvas.UP);
			assertEquals(moves[i], Phone.bookmark());
		}
		Phone.key(Canvas.KEY_NUM4);
		assertEquals("ten back, the newest again", moves[moves.length - 1], Phone.bookmark());
	}

	@Test
	public void sevenOnceUnlockedShowsHelp() throws Exception {
		final int[] page = Phone.screen();
		// Once unlocked, 7 opens the help, and a second 7 closes it without moving the bookmark.
		Phone.key(Canvas.KEY_NUM7);
		assertEquals(Phone.ORANGE, Phone.pixel(Phone.screen(), 0, 60));
		Phone.key(Canvas.KEY_NUM7);
		assertArrayEquals(page, Phone.screen());
		assertEquals(offsets[1], Phone.bookmark());
	}
}
