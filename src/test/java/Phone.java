/*
 * Test helper that boots BimpReader headless in MicroEmulator, with file record stores kept under
 * target/home, and drives it through static state. start must run first, because it fills midlet,
 * display and canvas, and key, screen, exit and pixel all read them. Key presses and paints are
 * queued with callSerially, so each call returns only after the MIDlet's event thread has handled
 * them. Further helpers read the bookmarks record store and rebuild the book and its chapter table
 * from the same resources, so tests can check positions and ink against the text.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs BimpReader in MicroEmulator without a screen, as the phone starts it, and works its keys. */
final class Phone {

	static final int ORANGE = 0xFF8040, WHITE = 0xFFFFFF, BLACK = 0, DARK_RED = 0xA80000;

	/** MicroEmulator keeps its record stores under the user's home: here, one in the build's folder. */
	static final File HOME = new File("target", "home").getAbsoluteFile();
	static {
		// This runs when the class is first loaded, which is before any start call launches the
		// emulator.
		System.setProperty("user.home", HOME.getPath());
	}

	static MIDlet midlet;
	static DisplayAccess display;
	static Canvas canvas;

	/** Starts the MIDlet as the phone does; without keepRecords, on an empty record store. */
	static void start(final boolean keepRecords) throws Exception {
		// Deleting the .microemulator folder drops the saved bookmark and unlock records.
		if (!keepRecords) deleteTree(new File(HOME, ".microemulator"));
		// The MIDlet that is current before the launch is remembered so that a leftover one is not
		// taken for the new one. The loop polls every 10 ms until the new MIDlet shows a Canvas or
		// ten seconds pass.
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "BimpReader"});
		final long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			midlet = MIDletBridge.getCurrentMIDlet();
			display = midlet == null || midlet == before ? null : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
			canvas = display == null ? null : (Canvas) display.getCurrent();
		} while (canvas == null && System.currentTimeMillis() < end);
		assertTrue("the MIDlet shows its canvas", canvas != null);
	}

	/** Presses a key and waits until the MIDlet has handled it. */
	static void key(final int keyCode) throws Exception {
		display.keyPressed(keyCode);
		// Queuing an empty task behind the key event and waiting for it means the key's handling
		// is finished when key returns.
		serially(null);
	}

	/** Presses 0 and waits until the phone has taken back the screen from the MIDlet. */
	static boolean exit() throws Exception {
		display.keyPressed(Canvas.KEY_NUM0);
		final long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) Thread.sleep(10);
		// True only if the current MIDlet changed within ten seconds.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	static void gameKey(final int gameAction) throws Exception {
		// Maps the game action to this canvas's key code, so tests don't depend on the emulated
		// phone's key layout.
		key(canvas.getKeyCode(gameAction));
	}

	/** Paints the current screen, as the phone does after a key, and gives its pixels as 0xRRGGBB. */
	static int[] screen() throws Exception {
		final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// The paint runs on the event thread, in order after the keys already pressed.
		serially(new Runnable() {
			public void run() {
				display.paint(image.getGraphics());
			}
		});
		return pixels(image);
	}

	/** The black pixels of the words of a text, each drawn on its own in the reader's first font. */
	static int ink(final String text) {
		final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int ink = 0;
		for (String word : text.trim().split("\\s+")) {
			// Each word is drawn alone with one font height of margin on each side, and only pure
			// black pixels are counted. Because words are measured one by one, the total doesn't
			// depend on where a page breaks its lines.
			final Image image = Image.createImage(font.stringWidth(word) + 2 * font.getHeight(), font.getHeight());
			final Graphics g = image.getGraphics();
			g.setFont(font);
			g.drawString(word, font.getHeight(), 0, Graphics.TOP | Graphics.LEFT);
			ink += count(pixels(image), BLACK);
		}
		return ink;
	}

	static int count(final int[] pixels, final int colour) {
		int n = 0;
		for (int pixel : pixels) if (pixel == colour) n++;
		return n;
	}

	private static int[] pixels(final Image image) {
		final int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// getRGB gives 0xAARRGGBB, and the mask drops the alpha so pixels compare equal to the
		// 0xRRGGBB constants.
		for (int i = 0; i < pixels.length; i++) pixels[i] &= 0xFFFFFF;
		return pixels;
	}

	static int pixel(final int[] screen, final int x, final int y) {
		// Pixels are stored row by row; on a canvas 240 wide, for example, (100, 2) is at index
		// 2*240+100 = 580.
		return screen[y * canvas.getWidth() + x];
	}

	/** Reads a record of the store "bookmarks": 1 is the bookmark, 2 the unlock state. */
	static String record(final int id) throws Exception {
		final RecordStore store = RecordStore.openRecordStore("bookmarks", false);
		try {
			return new String(store.getRecord(id));
		} finally {
			store.closeRecordStore();
		}
	}

	static long bookmark() throws Exception {
		// The bookmark record holds the position as decimal text.
		return Long.parseLong(record(1));
	}

	/** The whole book, as the chapter resources hold it, and the chapter table of meta.txt. */
	static String book() throws Exception {
		final StringBuilder text = new StringBuilder();
		// The table's last entry is the length, not a chapter, so a table of 5 entries means
		// chapters 0.txt to 3.txt.
		for (int c = 0; c < offsets().length - 1; c++) text.append(resource("/" + c + ".txt"));
		return text.toString();
	}

	static long[] offsets() throws Exception {
		final String[] lines = resource("/meta.txt").trim().split("\n");
		final long[] offsets = new long[lines.length];
		for (int i = 0; i < lines.length; i++) offsets[i] = Long.parseLong(lines[i].trim());
		return offsets;
	}

	private static String resource(final String path) throws Exception {
		try (InputStream in = Phone.class.getResourceAsStream(path)) {
			// ISO-8859-1 maps each byte to one char, and the \A delimiter makes next() return the
			// whole stream as one token.
			return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
		}
	}

	private static void serially(final Runnable task) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				if (task != null) task.run();
				done.countDown();
			}
		});
		// Fails the test if the event thread has not run the task within ten seconds.
		assertTrue("the phone handles its events", done.await(10, TimeUnit.SECONDS));
	}

	private static void deleteTree(final File file) {
		final File[] children = file.listFiles();
		// listFiles gives null for a plain or missing file, which ends the recursion; files are
		// deleted first and then the folders they emptied.
		if (children != null) for (File child : children) deleteTree(child);
		file.delete();
	}
}
