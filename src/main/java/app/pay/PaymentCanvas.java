/*
 * Runs a payment through a small state machine on a MIDP canvas. It fetches service data over
 * HTTP, shows a confirm screen, hands the charge to PaymentLauncher while drawing a progress bar,
 * and ends on either a failure screen or a tip before reporting back to the listener. The int
 * field state is shared by the background loop in run, the key and pointer handlers, and paint,
 * which draws the screen matching it. mode comes from the HTTP response and decides whether a
 * successful charge finishes at once or first shows the tip. finishLoading sets the finished flag
 * that ends run's loop, drops the images and calls the listener's onGS.
 */
package app.pay;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PaymentCanvas extends Canvas implements Runnable {
	private CL listener;
	/**
	 * When true, paint in the loading state shows message, and run waits three seconds and then
	 * calls finishLoading.
	 */
	private boolean failed = false;
	private String platformUrl;
	private MIDlet midlet;
	/**
	 * Encoding used by readRecord and writeRecord to turn record bytes into strings and back.
	 */
	private String charset = "UTF-8";
	private String storeName;
	/**
	 * Passed to PaymentLauncher.start as a decimal string by startPayment.
	 */
	private int payId;
	/** handler to display object to manipulate with monitor */
	private Display display = null;
	/**
	 * Text that onChargeSuccess writes through writeRecord into the store named storeName.
	 */
	private String pendingData;
	/** current problem text info */
	private String message;
	/** screen dimensions */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set as the font on every paint; fontHeight is read from it once and serves as the line step
	 * for all text layout.
	 */
	private Font font = Font.getFont(0, 0, 8);
	private int fontHeight = font.getHeight();
	/**
	 * keyPressed compares incoming key codes against these values, and pointerReleased reuses the
	 * left and right values to turn screen taps into soft-key presses.
	 */
	private int leftSoftKey = -6;
	private int rightSoftKey = -7;
	private int okKey = -5;
	/** current state */
	private int state;
	/** loading bar frame */
	private Image loadStackImage;
	/** background */
	private Image backgroundImage;
	/** loading caption */
	private Image loadCharImage;
	/** fee info picture */
	private Image feeImage;
	private Image rewardImage;
	private Image tipImage;
	/** loading progress bar completed portion width */
	private int progressWidth;

	/**
	 * Target progress in percent; the target width is (frame width − 4) × progressScale / 100, so
	 * a 104-pixel frame at 50 gives 50 pixels.
	 */
	private int progressScale = 1;
	/**
	 * Collects error text from setState in the error state; drawFailureInfo prints it, and a retry
	 * in keyPressed clears it.
	 */
	private String failMessage = "";
	private boolean finished = false;
	/**
	 * Clock time at which the tip state began in mode 0; run ends that state once 10000 ms have
	 * passed.
	 */
	private long stateTime;

	/**
	 * textX, textY, textWidth and textHeight give the box for the charge text on the tip screen;
	 * paint overwrites all four when there is no tip image.
	 */
	private int textX;

	private int textY;

	private int textWidth;

	private int textHeight;

	/**
	 * Starts at 1 and is replaced by the first int of the HTTP response. With 0, the response also
	 * carries reward and tip images, and a successful charge shows the tip screen. With 1, a
	 * successful charge finishes at once.
	 */
	private int mode = 1;

	private String baseUrl;

	private String chargeText;

	/**
	 * Set only after fetchServiceData has read a full response; startLoading uses it to choose
	 * between starting the charge and fetching again.
	 */
	private boolean loaded;

	public PaymentCanvas(MIDlet midlet, CL listener, int id,
			String storeName) {
		this.midlet = midlet;
		this.listener = listener;
		this.payId = id;
		this.storeName = storeName;
		// The listener hears onGS here at construction and again from finishLoading.
		notifyStart();
	}

	private void notifyStart() {
		listener.onGS();
	}

	private void loadImages() {
		// Layout is fixed at 240×320 whatever the real canvas size; paint fills the larger of
		// these and getWidth/getHeight so no area stays unpainted.
		setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		progressWidth = 0;
		screenWidth = 240;
		screenHeight = 320;
		textX = 12;
		textY = 96;
		textWidth = 215;
		textHeight = 72;
		try {
			loadCharImage = Image.createImage("/loadchar.png");
			loadStackImage = Image.createImage("/loadstack.png");
			backgroundImage = Image.createImage("/bg.png");
			feeImage = Image.createImage("/zifeichar.png");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// If any of the four separate PNG resources fails to load, all images are read from
			// the packed resource instead; if that fails too, the listener's onEx is called.
			try {
				loadPackedImages();
			} catch (IOException ioe2) {
				ioe2.printStackTrace();
				listener.onEx();
			}
		}
	}

	private void startPayment() {
		// This canvas is passed so the launcher can report back through onChargeSuccess, showError
		// and setProgress; the bar target then moves to 40%.
		PaymentLauncher.start(midlet, this, "" + payId);
		updateProgress(40);
	}

	public final void onChargeSuccess(String info) {
		try {
			// A record store or encoding failure is only printed and does not stop the success
			// path below.
			writeRecord(pendingData);
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println("charge success: " + info);
		// In mode 0 the tip state (4) is entered and timed, so run ends it after ten seconds and
		// keyPressed ends it on any key; in mode 1 loading ends at once.
		if (mode == 0) {
			state = 4;
			this.chargeText = info;
			stateTime = System.currentTimeMillis();
		} else if (mode == 1) {
			finishLoading();
		}
	}

	/**
	 * releases resources and indicates its state.
	 */
	private void finishLoading() {
		// No branch of paint matches -1, so only the black fill is drawn from here on; run's loop
		// exits at its next check of finished.
		state = -1;
		finished = true;
		releaseImages();
		// The images are dropped and a collection requested, then a 200 ms pause follows, before
		// the listener is called.
		System.gc();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		new StringBuffer().append("entry men:")
				.append(Runtime.getRuntime().freeMemory() / 1000).append("/")
				.append(Runtime.getRuntime().totalMemory() / 1000).toString();
		listener.onGS();
	}

	/** Display payment failure info */
	public final void showError(int i, int errorCode, String msg) {
		// setState appends msg to failMessage and drops the background; i and errorCode do not
		// change what is shown.
		this.setState(3, msg);
		new StringBuffer().append(msg).append("|").append(i).append("|")
				.append(errorCode).toString();
	}

	/** visual progress display of loading operation */
	public final void setProgress(int percent) {
		// Progress codes 0, 1 and 2 map to 40, 50 and 60 percent; any other value, negatives
		// included, jumps to 100.
		if (percent == 0) {
			updateProgress(40);
		} else if (percent == 1) {
			updateProgress(50);
		} else if (percent == 2) {
			updateProgress(60);
		} else {
			updateProgress(100);
		}
	}

	/**
	 * Draws the screen for the current state.
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0);
		// Black fill first, so areas the background image does not cover, or all of the screen
		// once the background is dropped after an error, are cleared.
		g.fillRect(0, 0, Math.max(screenWidth, getWidth()), Math.max(
				screenHeight, getHeight()));
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// The loading state draws only the background unless failed is set; then message is
		// centred two font lines above the bottom.
		if (state == STATE_LOADING) {
			if (failed) {
				drawOutlinedText(g, message,
						(screenWidth - font.stringWidth(message)) / 2,
						screenHeight - fontHeight * 2, 0xFFFFFF, 0x000000);
			}
		} else if (state == STATE_CONFIRM) {
			drawConfirmText(g);
		} else if (state == STATE_NORMAL) {
			drawLoadingProgress(g);
		} else if (state == STATE_ERROR) {
			drawFailureInfo(g);
		} else if (state == STATE_TIP) {
			if (tipImage != null) {
				// The tip image is centred at the bottom, and the charge text starts at textX and
				// at textY below the image's top edge.
				g.drawImage(tipImage, (screenWidth - tipImage.getWidth()) / 2,
						screenHeight - tipImage.getHeight(), Graphics.TOP
								| Graphics.LEFT);
				if (chargeText != null) {
					drawWrappedText(g, chargeText, textX, screenHeight
							- tipImage.getHeight() + textY, 0, 0, textWidth,
							textHeight, 0x0);
				}
			} else if (chargeText != null) {
				// Without a tip image the text is split to the width less 8 pixels and a black box
				// is filled just above the bottom edge; e.g. three lines at fontHeight 13 give
				// textY = 320 − 39 − 4 = 277 and a box height of 47.
				String[] lines = splitText(chargeText, screenWidth - 2 * 4,
						font);
				g.setColor(0x0);
				textX = 4;
				textY = screenHeight - lines.length * fontHeight - 4;
				textWidth = screenWidth - 4;
				textHeight = lines.length * fontHeight + 4 * 2;
				g.fillRect(textX, textY, textWidth, textHeight);
				drawWrappedText(g, chargeText, textX, textY, 0, 0, textWidth,
						textHeight, 0x0);
			}
		}
	}

	/**
	 * Fetches the service data, then repaints and advances the progress bar
	 * until finished.
	 */
	public final void run() {
		// The fetch runs once unless failed is already set; a SecurityException or an IOException
		// leads to the error screen, and the loop below still runs.
		if (!failed) {
			try {
				fetchServiceData();
			} catch (SecurityException se) {
				showError(-1, -1, "请允许访问网络");
			} catch (IOException ioe) {
				showError(-1, -1, "请使用移动梦网（CMWAP）访问网络");
			}
		}

		// wait...
		while (!finished) {
			repaint();
			// serviceRepaints makes each 100 ms pass finish drawing before the state is checked
			// again.
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (state == STATE_NORMAL) {
				if (loadStackImage != null) {
					// The bar grows one pixel per pass towards the target width, so filling 100
					// pixels takes about ten seconds.
					int width = (loadStackImage.getWidth() - 4) * progressScale
							/ 100;
					if (width > progressWidth) {
						progressWidth++;
					}
				}
			} else if (state == STATE_TIP && mode == 0) {
				// show 10s
				if (System.currentTimeMillis() - stateTime >= 10000) {
					finishLoading();
				}
			}
			// Once failed is set, the current screen stays for three seconds before loading ends.
			if (failed) {
				// show 3s
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				finishLoading();
			}
		}
	}

	/**
	 * Updates the state and appends the error info.
	 * 
	 * @param s
	 *            new state
	 * @param errorMsg
	 *            current problem text info
	 */
	private void setState(int s, String errorMsg) {
		this.state = s;
		// drawConfirmText reads feeImage with no null check, so the fee image must be present
		// whenever the state is confirm.
		if (s != STATE_CONFIRM) {
			feeImage = null;
			System.gc();
		}
		// destroys the background image and shows error info
		// if it`s not null(some text)
		if (errorMsg != null) {
			// if it`s failed state
			if (s == STATE_ERROR) {
				backgroundImage = null;
				failMessage += errorMsg;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		// On the mode 0 tip screen any key ends loading at once.
		if (mode == 0 && state == 4) {
			finishLoading();
			return;
		}
		// The left soft key, OK or the '5' key start the charge from confirm, or clear the message
		// and restart through startLoading from the error screen.
		if (keyCode == leftSoftKey || keyCode == okKey || keyCode == '5') {
			if (state == STATE_CONFIRM) {
				setState(2, "");
				startPayment();
			} else if (state == STATE_ERROR) {
				failMessage = "";
				startLoading();
				updateProgress(1);
			}
		} else if (keyCode == rightSoftKey) {
			// exits from the confirm or error screen
			if (state == STATE_CONFIRM || state == STATE_ERROR) {
				openPlatformUrl();
				listener.onEx();
			}
		}
	}

	/** sets progress to be rendered. */
	private void updateProgress(int pct) {
		// Without the frame image progress is ignored. Before the new target is stored,
		// progressWidth jumps to the old target's width and run animates from there; e.g. with a
		// 104-pixel frame, going from 40 to 60 sets the width to 40 with target 60.
		if (loadStackImage == null || pct == progressScale) {
			return;
		}
		progressWidth = (loadStackImage.getWidth() - 4) * progressScale / 100;
		progressScale = pct;
	}

	/** draws message given with a one-pixel outline. */
	private static void drawOutlinedText(Graphics g, String text, int x, int y,
			int color, int borderColor) {
		// draws outline
		g.setColor(borderColor);
		// The text is drawn four times, shifted one pixel each way in borderColor, then once in
		// color on top, so it reads on any background.
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		// draws text
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The values state can hold; some code uses the literals 2, 3 and 4 in their place.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_CONFIRM = 1;
	private static final int STATE_NORMAL = 2;
	private static final int STATE_ERROR = 3;
	private static final int STATE_TIP = 4;

	/** releases images */
	private void releaseImages() {
		loadStackImage = null;
		backgroundImage = null;
		loadCharImage = null;
		feeImage = null;
		tipImage = null;
		rewardImage = null;
	}

	/**
	 * draws text wrapped at edges of square area that passed as (x,y,width and
	 * height) with offsets(offsetX and offsetY).
	 */
	private int drawWrappedText(Graphics g, String text, int x, int y,
			int offsetX, int offsetY, int width, int height, int digitColor) {
		// The clip is set before the null check and never reset, so later drawing in the same
		// paint is clipped to this box.
		g.setClip(x, y, width, height);

		int ry = y;
		if (text == null) {
			return 0;
		}
		y += 3;

		g.setColor(digitColor);
		x -= offsetX;
		int currx = x, curry = y - offsetY;

		char curChar;
		int nextWidth;

		// multi-line painter
		for (int i = 0; i < text.length(); i++) {
			curChar = text.charAt(i);
			nextWidth = font.charWidth(curChar);

			// A real newline and the two-character backslash-n both break the line, but only when
			// screenHeight is at least 208; otherwise the text runs on.
			if (curChar == '\n') {
				// match newline
				if (screenHeight >= 208) {
					curry += fontHeight;
					currx = x;
				}
			} else if (curChar == '\\'
					&& i < text.length() - 1
					&& text.charAt(i + 1) == 'n') {
				// match escaped newline
				i++;
				if (screenHeight >= 208) {
					curry += fontHeight;
					currx = x;
				}
			} else {
				// A character that would pass x + width starts a new line; each character is drawn
				// alone with its outline.
				if (currx + nextWidth > width + x) {
					// newline by horizontal overflowing
					currx = x;
					curry += fontHeight;
				}
				drawOutlinedText(g, String.valueOf(curChar), currx, curry,
						0xFFFFFF, 0x000000);
				currx += nextWidth;
			}
		}
		// Returns 1 when the last line lies below the original y; with offsetY 0 the 3-pixel start
		// already puts it below.
		if (curry > ry) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Loads the images from the packed resource file.
	 */
	private void loadPackedImages()
			throws IOException {
		// The resource holds an int count, then per entry a UTF name, an int length and that many
		// image bytes; only four names are used and the others are skipped.
		String path = "/xcg.ipf";
		DataInputStream toread = new DataInputStream(getClass()
				.getResourceAsStream(path));
		int count = toread.readInt();
		System.out.println("size: " + count);
		String name;
		int size;
		byte[] buffer;
		for (int i = 0; i < count; i++) {
			name = toread.readUTF();
			buffer = new byte[size = toread.readInt()];
			toread.read(buffer);
			if (name.equals("bg")) {
				backgroundImage = Image.createImage(buffer, 0, size);
			} else if (name.equals("loadchar")) {
				loadCharImage = Image.createImage(buffer, 0, size);
			} else if (name.equals("loadstack")) {
				loadStackImage = Image.createImage(buffer, 0, size);
			} else if (name.equals("zifeichar")) {
				feeImage = Image.createImage(buffer, 0, size);
			}
		}
	}

	/** Draws the confirm screen with its soft keys and pictures. */
	private void drawConfirmText(Graphics g) {
		// left soft key text
		drawOutlinedText(g, "确定", 2, screenHeight - fontHeight, 0xFFFFFF,
				0x000000);
		// Right-aligned with a 2-pixel margin, mirroring the left label at x = 2.
		drawOutlinedText(g, "退出", screenWidth - font.stringWidth("退出") - 2,
				screenHeight - fontHeight, 0xFFFFFF, 0x000000);
		// draws fee picture
		int y = screenHeight - feeImage.getHeight() - fontHeight;
		// The fee image is centred and sits one font line above the bottom, leaving room for the
		// soft-key labels; the reward image from mode 0 goes top-right with a 5-pixel margin.
		g.drawImage(feeImage, (screenWidth - feeImage.getWidth()) / 2, y,
				Graphics.TOP | Graphics.LEFT);
		if (rewardImage != null) {
			g.drawImage(rewardImage, screenWidth - rewardImage.getWidth() - 5,
					5, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawLoadingProgress(Graphics g) {
		g.setColor(0xFFFFFF);
		if (loadStackImage != null) {
			// draws loading progress
			int y = screenHeight - loadStackImage.getHeight() - fontHeight;
			int x = (screenWidth - loadStackImage.getWidth()) / 2;
			g.drawImage(loadStackImage, x, y, Graphics.TOP | Graphics.LEFT);
			// The fill starts 2 pixels inside the frame and is 4 pixels shorter, matching the "−
			// 4" in the target width.
			x += 2;
			y += 2;
			g
					.setColor(0xFF0000);
			g.fillRect(x, y, progressWidth, loadStackImage.getHeight() - 4);
			// The caption sits 3 pixels above the frame's top edge.
			y = y - 2 - loadCharImage.getHeight() - 3;
			x = (screenWidth - loadCharImage.getWidth()) / 2;
			g.drawImage(loadCharImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawFailureInfo(Graphics g) {
		g.setColor(0xFFFF00);
		String headerInfo = "计费失败";
		int y = (screenHeight - fontHeight) / 2;
		drawOutlinedText(g, headerInfo,
				(screenWidth - font.stringWidth(headerInfo)) / 2, y, 0xFFFFFF,
				0x000000);
		y += fontHeight;
		// failMessage is cut into chunks of at most 10 characters, each centred on its own line;
		// e.g. 23 characters give lines of 10, 10 and 3.
		int begin = 0, maxLen = 10;
		String line;
		while (begin < failMessage.length()) {
			int lineend = Math.min(maxLen, failMessage.length() - begin);
			line = failMessage.substring(begin, begin + lineend);
			drawOutlinedText(g, line, (screenWidth - font.stringWidth(line))
					/ 2, y, 0xffffff, 0x000000);
			begin += lineend;
			y += fontHeight;
		}
		drawOutlinedText(g, "重试", 2, screenHeight - fontHeight, 0xFFFFFF,
				0x000000);
		drawOutlinedText(g, "退出", screenWidth - font.stringWidth("退出") - 2,
				screenHeight - fontHeight, 0xFFFFFF, 0x000000);
	}

	/**
	 * Reads the values of the "key=value" strings stored in a resource file.
	 */
	private static String[] loadStrings(String fileName) throws IOException {
		// The name is resolved through String's class, so a name without a leading slash looks in
		// String's package.
		Class obj = "".getClass();
		InputStream is = obj.getResourceAsStream(fileName);
		DataInputStream dis = new DataInputStream(is);
		String[] strings = new String[dis.readInt()];
		for (int i = 0; i < strings.length; i++) {
			String string = dis.readUTF();
			string = TextUtil.convert(string);
			// Only the text after the first '=' is kept, trimmed; a string without '=' is kept
			// whole, because indexOf returns -1.
			strings[i] = string.substring(string.indexOf("=")+1).trim();
		}
		return strings;
	}

	private void openPlatformUrl() {
		if (platformUrl != null) {
			System.out.println("platform request url: " + platformUrl);
			try {
				midlet.platformRequest(this.platformUrl);
			} catch (ConnectionNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// Taps in the bottom 60 pixels act as soft keys: on a 240-pixel width, x below 60 is left
		// and x above 180 is right; taps in the middle do nothing.
		if (y > screenHeight - 60) {
			if (x < 60) {
				keyPressed(leftSoftKey);
			} else if (x > screenWidth - 60) {
				keyPressed(rightSoftKey);
			}
		}
	}

	/**
	 * returns the last record as a string, or null if the store is empty.
	 */
	private String readRecord() throws RecordStoreException,
			UnsupportedEncodingException {
		RecordStore rs = RecordStore.openRecordStore(this.storeName, true,
				RecordStore.AUTHMODE_PRIVATE, true);
		RecordEnumeration i;
		String rmsData = null;
		if (rs.getNumRecords() == 0) {
			rs.closeRecordStore();
			return null;
		}
		// Without a comparator the enumeration order is undefined, so "last" is whichever record
		// the enumeration yields last.
		i = rs.enumerateRecords(null, null, true);
		while (i.hasNextElement()) {
			byte[] buffer = i.nextRecord();
			if (buffer != null) {
				rmsData = new String(buffer, charset);
			}
		}
		rs.closeRecordStore();
		return rmsData;
	}

	/**
	 * creates new record storege, puts data into first record in the record
	 * storege.
	 */
	private void writeRecord(String record) throws RecordStoreException,
			UnsupportedEncodingException {
		RecordStore rs = RecordStore.openRecordStore(this.storeName, true);
		RecordEnumeration i = rs.enumerateRecords(null, null, true);
		byte[] data = record.getBytes(charset);
		// An empty store gets a new record; otherwise the first record the enumeration yields is
		// overwritten, so writes here keep one record.
		if (i.numRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(i.nextRecordId(), data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	private static Config loadConfig() throws IOException {
		Config config;
		InputStream in = "".getClass().getResourceAsStream("/config/config.txt");
		// A missing config resource becomes an IOException, so run shows the same network error
		// screen.
		if (in == null) {
			throw new IOException();
		}
		config = new Config();
		config.load(in, "UTF-8");
		return config;
	}

	/**
	 * divides the string onto small parses
	 * 
	 * @param fullText
	 *            string to be splitted
	 * @param maxWidth
	 *            maximal string width
	 * @param textFont
	 *            text font
	 * @return array of parses
	 */
	private static String[] splitText(String fullText, int maxWidth,
			Font textFont) {
		int linesCount;
		// charsPerLine only sizes the vector; the real breaks come from measuring the buffer.
		// maxWidth must be at least one wide character's width, or the modulo divides by zero.
		int charsPerLine = maxWidth / textFont.charWidth('你');
		if (fullText.length() % charsPerLine == 0) {
			linesCount = fullText.length() / charsPerLine;
		} else {
			linesCount = fullText.length() / charsPerLine + 1;
		}
		Vector result = new Vector(linesCount);
		StringBuffer buffer = new StringBuffer();
		char currChar;
		for (int i = 0; i < fullText.length();) {
			currChar = fullText.charAt(i);
			if (currChar != '\n') {
				buffer.append(fullText.charAt(i));
				// On overflow the line without the last character is added, and the same character
				// is tried again on a fresh line.
				if (textFont.stringWidth(buffer.toString()) > maxWidth) {
					buffer.deleteCharAt(buffer.length() - 1);
					result.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				} else {
					i++;
				}
			} else {
				result.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
				i++;
			}
		}
		// The last partial line is always added, so text ending in a newline yields a trailing
		// empty line.
		result.addElement(buffer.toString());
		String[] resArray;
		resArray = new String[result.size()];
		for (int i = 0; i < result.size(); i++) {
			resArray[i] = (String)result.elementAt(i);
		}
		return resArray;
	}

	private void fetchServiceData() throws SecurityException,
			IOException {
		Config config = loadConfig();
		String serviceId = config.get("serviceId");
		String series = null;
		if (config.get("series") != null) {
		    series = config.get("series");
		}
		HttpRequest request = new HttpRequest();
		HttpClient.init(true);
		// series stays null when the config lacks it, and the concatenation then puts "null" into
		// the URL.
		request.setUrl(baseUrl + serviceId + "&series=" + series);
		request.setHeader("accept", "*/*");
		request.setHeader("User-Agent", "NokiaN73");
		// prepare may return another request object, so its result replaces the local.
		request = HttpClient.getInstance().prepare(request);
		System.out.println(request);
		HttpConnection hc = HttpClient.getInstance().openConnection(request);
		int responseCode = hc.getResponseCode();
		if (responseCode != 200) {
			throw new IOException("IOE：" + responseCode);
		}
		long contentLength = hc.getLength();
		DataInputStream dis = hc.openDataInputStream();
		// The response holds an int mode; in mode 0 two blocks follow, reward then tip, each an
		// int id, an int length and that many image bytes.
		mode = dis.readInt();
		System.out.println("mode: " + mode);
		if (mode == 0) {
			// reward
			int jiangId = dis.readInt();
			System.out.println("jiang id: " + jiangId);
			int jiangLength = dis.readInt();
			System.out.println("jiang length: " + jiangLength);
			// The length is checked before the array is allocated, so a negative or oversized
			// value raises IOException.
			checkLength(jiangLength, contentLength);
			byte[] jiangData = new byte[jiangLength];
			dis.readFully(jiangData);
			rewardImage = Image.createImage(jiangData, 0, jiangData.length);
			System.out.println("" + rewardImage.getWidth() + "|"
					+ rewardImage.getHeight());
			// tip
			int tsId = dis.readInt();
			System.out.println("ts id: " + tsId);
			int tsLength = dis.readInt();
			System.out.println("ts length: " + tsLength);
			checkLength(tsLength, contentLength);
			byte[] tsData = new byte[tsLength];
			dis.readFully(tsData);
			tipImage = Image.createImage(tsData, 0, tsData.length);
		}
		dis.close();
		hc.close();
		// The confirm state and loaded are set only after the whole response is read, so a later
		// retry skips the fetch.
		state = STATE_CONFIRM;
		loaded = true;
	}

	/** Rejects a block length that is negative or larger than the response. */
	private static void checkLength(int length, long contentLength)
			throws IOException {
		// getLength gives -1 when the length is unknown, and then only negatives are rejected;
		// e.g. 500 against a content length of 300 is rejected.
		if (length < 0 || (contentLength >= 0 && length > contentLength)) {
			throw new IOException("IOE：" + length);
		}
	}

	/** Calls {@link #fetchServiceData()}. */
	public static void _avoidobfusate(PaymentCanvas pc) throws SecurityException,
			IOException {
		// Static entry used by startLoading's background thread.
		pc.fetchServiceData();
	}

	/**
	 * Starts the payment if the service data is loaded, otherwise fetches it
	 * in a background thread.
	 */
	private void startLoading() {
		// With data already fetched, images are reloaded and the charge starts in the normal
		// state; otherwise a new thread fetches again, ending in confirm or on the error screen.
		if (loaded) {
			loadImages();
			setState(2, "");
			updateProgress(0);
			startPayment();
		} else {
		    new Thread(new Runnable() {
		        public final void run() {
		            try {
		                _avoidobfusate(PaymentCanvas.this);
		            } catch (SecurityException se) {
		                showError(-1, -1, "请允许访问网络");
		                return;
		            } catch (IOException ioe) {
		                showError(-1, -1, "请使用移动梦网（CMWAP）访问网络");
		            }
		        }
		    }).start();
		}
	}
}
