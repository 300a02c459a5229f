/*
 * Checks, over repeated starts that keep the record store, that a locked reader always reopens at
 * the first page while an unlocked one reopens at its bookmark. restart exits through Phone.exit,
 * starts again keeping the records and dismisses the splash.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A new start reads the bookmark and the unlock state back from the record store. */
public class ResumeTest {

	private static void restart() throws Exception {
		assertTrue(Phone.exit());
		Phone.start(true);
		Phone.key(Canvas.KEY_NUM1);
	}

	@Test
	public void lockedReaderStartsAtZeroAndUnlockedOneWhereItStopped() throws Exception {
		Phone.start(false);
		Phone.key(Canvas.KEY_NUM1);
		final int[] first = Phone.screen();
		Phone.key(Canvas.KEY_NUM1);
		assertTrue(Phone.bookmark() > 0);
		restart();
		assertArrayEquals("locked: the first page again", first, Phone.screen());
		// Waiting 3.1 s before 7 unlocks the reader; key 3 then moves to the next chapter.
		Thread.sleep(3100);
		Phone.key(Canvas.KEY_NUM7);
		Phone.key(Canvas.KEY_NUM3);
		Phone.screen();
		Phone.key(Canvas.KEY_NUM1);
		final int[] page = Phone.screen();
		restart();
		assertArrayEquals("unlocked: the page where it stopped", page, Phone.screen());
	}
}
