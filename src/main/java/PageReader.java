/*
 * Draws one page of a chapter onto a Graphics, word-wrapped to the canvas width. loadPage picks
 * the chapter from the start position, opens that chapter's resource and skips to the start inside
 * it. drawWrapped then pulls words through readToken and advance until the screen height is used
 * up or the file ends. lineStart follows the character after the last drawn token, and loadPage
 * turns it back into a book position in pageEnd.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PageReader {

	private long charPos = 0;		// track the current char
	
	/**
	 * Relative to the chapter file; loadPage adds the chapter offset to get a book position.
	 */
	private long lineStart = 0;		// char where the current line begins

	public long pageEnd = 0;		// position where the page stopped reading

	public long pageLimit = 0;		// hard limit of where the page may go - i.e. the end of the chapter

	private InputStream stream;		// byte stream of the content resource

	private InputStreamReader reader;	// reader of the content byte stream
	
	private String resourcePath = "/1984_2.9a.txt";

	private char currentChar;

	private boolean eof = false;
	
	private String currentToken = "";

	
	
	public final void loadPage(	final long pageStart, 
								final long pageEnd, 
								final BookCanvas canvasToDrawOn, 
								final Graphics gfxToUse, 
								final Font fontToUse) {
		try {
			int c = canvasToDrawOn.chapterIndexOf(pageStart);
			// Each chapter is its own resource named by its index, so a position inside it is the
			// book position minus pageOffsets[c].
			resourcePath = "/"+c+".txt";
			
			/* Open the file as a stream */
			stream = "".getClass().getResourceAsStream(resourcePath);	// get the chapter
			// ISO-8859-1 decodes one byte per character, so skipped characters match byte offsets
			// in the file.
			reader = new InputStreamReader(stream,"ISO-8859-1");
			eof = false;
			
			final long skipWanted = pageStart - canvasToDrawOn.pageOffsets[c];		// skip to that point in the file
			charPos = reader.skip(skipWanted);
			
			canvasToDrawOn.log.addElement(new StringBuffer()
					.append("*")
					.append(canvasToDrawOn.pageOffsets[c])
					.append("=")
					.append(skipWanted)
					.append("->")
					.append(charPos)
					.toString());
			
			/* skip may skip fewer chars than asked => retry skip */
			final int retries = 1000;
			int i = 0;
			// skip may return fewer characters than asked, so this retries up to 1000 times. If
			// the target is still not reached, a log line is added and drawing starts from
			// wherever skipping stopped.
			for (; i < retries; i++) {
				if (charPos == skipWanted) break;
				charPos += reader.skip(skipWanted-charPos);
			}
			if (i == retries) {
				canvasToDrawOn.log.addElement(new StringBuffer()
						.append("* !")
						.append(retries)
						.append("=>")
						.append(skipWanted)
						.append("->")
						.append(charPos)
						.toString());
			}
			/* If got this far, at the start of the page */
			lineStart = charPos;
			// readToken expects currentChar to already hold a character, so the first one is
			// loaded here.
			advanceSkipCr();	// ensure some content to start at
			readToken();
			final String firstToken = new StringBuffer()
					.append("[")
					.append(currentToken)
					.append("]")
					.toString();
			final boolean finishedReadingFile = drawWrapped(canvasToDrawOn, gfxToUse, fontToUse);
			canvasToDrawOn.log.addElement(new StringBuffer()
					.append(firstToken)
					.append("...[")
					.append(currentToken)
					.append("]")
					.append(lineStart)
					.toString());
			this.pageEnd = lineStart + canvasToDrawOn.pageOffsets[c];
			// When the file ran out, the next page is the next chapter's start. For the last
			// chapter the modulo wraps to index 0; with 5 offsets, c = 3 gives 4%4 = 0.
			if (finishedReadingFile) this.pageEnd = canvasToDrawOn.pageOffsets[(c+1)%(canvasToDrawOn.pageOffsets.length - 1)];
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the space character separates words, so tabs stay inside tokens.
	 */
	private static boolean isSpace(char ch) {
		switch (ch) {
			case ' ': 
				return true;
			default:
				return false;
		}
	}
	
	private void advance() {
		try {
			final char[] charBuffer = new char[1];
			// returns -1 at eof
			eof = (-1 == reader.read(charBuffer, 0, 1));
			if (!eof) {
				charPos++;
				currentChar = charBuffer[0];
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Drops one carriage return, so a CR LF pair reaches readToken as a single newline.
	 */
	private void advanceSkipCr() {
		advance();
		if (currentChar == '\r') advance();
	}
	
	/**
	 * Leaves currentToken as one word, a lone newline, or empty once the end of the file is
	 * reached, with currentChar holding the character after it. drawWrapped stops on the empty
	 * token.
	 */
	private void readToken() {
		currentToken = "";
		if (eof) return;
		/* skip spaces */
		if (isSpace(currentChar)) {
			do {
				advanceSkipCr();
			} while (!eof && isSpace(currentChar));
		}
		if (currentChar == '\n') {
			currentToken = "\n";
			advanceSkipCr();
			return;
		}
		final StringBuffer sb = new StringBuffer();
		do {
			sb.append(currentChar);
			advanceSkipCr();
		} while (!eof && (currentChar != '\n') && !isSpace(currentChar));
		currentToken = sb.toString();
	}

	private boolean drawWrapped(	final BookCanvas canvasToDrawOn, 
									final Graphics gfxToUse, 
									final Font fontToUse) {
		String head = "<";
		gfxToUse.setFont(fontToUse);
		final int margin = fontToUse.stringWidth(" ");
		int x = margin;
		int y = 0;
		while (!currentToken.equals("")) {
			/* get a word */
			final String gapToken = (x == margin) ? "" : " "; 
			final String token = gapToken + currentToken;
			final int tokenWidth = fontToUse.stringWidth(token);
			// A word is drawn on the current line only if it ends before the canvas width. A
			// newline token always forces a break.
			if (!"\n".equals(currentToken) && x + tokenWidth < canvasToDrawOn.getWidth()) {
				gfxToUse.drawString(token, x, y, Graphics.TOP|Graphics.LEFT);
				x += tokenWidth;
				lineStart = charPos;
			} else {
				/* Ensure not a blank line at the top of this chapter */
				if (x == margin && y == 0 && "\n".equals(currentToken)) {
					
				} else {
					// Stops when another line would leave less than one line height below it.
					// lineStart then still marks the end of the last token that was drawn, so the
					// next page begins there.
					if (y + fontToUse.getHeight() * 2 >= canvasToDrawOn.getHeight()) {
						canvasToDrawOn.log.addElement(new StringBuffer()
							.append(head)
							.append(">")
							.toString());
						return eof;
					}
					head += ".";
					// A newline starts the new line empty, and a word that did not fit starts it.
					String word = (currentToken.equals("\n")) ? "" : currentToken;
					x = margin;
					y += fontToUse.getHeight();
					gfxToUse.drawString(word, x, y, Graphics.TOP|Graphics.LEFT);
					x += fontToUse.stringWidth(word);
					lineStart = charPos;
				}
			}
			readToken();
		}
		canvasToDrawOn.log.addElement(new StringBuffer()
				.append(head)
				.append("]")
				.append(lineStart)
				.toString());
		return eof;
	}

}
