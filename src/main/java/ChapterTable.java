/*
 * Reads the chapter table resource one byte at a time, splits it into lines at newlines, keeps
 * each line that is not blank after trimming, and parses those lines into offsets. The last value
 * in offsets is the book's length rather than a chapter start.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The book's chapter table, read from a resource with one number a line:
 * where each chapter starts in the whole book, in characters, and last the book's length.
 */
public final class ChapterTable {

	public long[] offsets = new long[0];

	public ChapterTable(final String resourcePath) {
		final Vector numbers = new Vector();
		try {
			final InputStream stream = "".getClass().getResourceAsStream(resourcePath);
			final StringBuffer line = new StringBuffer();
			int b;
			do {
				b = stream.read();
				// The end of the stream also closes a line, so a last number without a trailing
				// newline is still kept.
				if (b == '\n' || b == -1) {
					final String number = line.toString().trim();
					if (number.length() > 0) numbers.addElement(number);
					line.setLength(0);
				} else {
					line.append((char) b);
				}
			} while (b != -1);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the lines read so far still become offsets, and an empty resource
		// gives an empty array.
		offsets = new long[numbers.size()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = Long.parseLong((String) numbers.elementAt(i));
		}
	}
}
