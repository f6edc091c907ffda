package unnamed;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class TileMap
{
	public static MIDlet mainMidlet;
	public Graphics g;
	private long lastTime;
	public int entryCount;
	public Object[] slots;
	private Vector items;
	private char[][] chrs;
	public TileMap frameData;
	private int[] xy;
	private int[] posInt;
	private static int[] sharedValues;
	private static int tableSize;
	public static short[] shortTable;
	public static TileMap bgPanel;
	public static TileMap mainBoard;
	public static TileMap bottomLayer;
	public static TileMap bottomTile;

	public static final int[] DIR_X;
	public static final int[] DIR_Y;

	public void addHighlight(int cell, int[] cells, int mode, int firstOption, int secondOption)
	{
		TileMap highlight = new TileMap(false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false);
		if (mode != 0)
		{
			if (mode == 3 && items.isEmpty())
			{
				for (int i = 0; i < cells.length; i++)
				{
					bottomTile.markCell(1, bottomTile.cellX(cells[i] % 5), bottomTile.cellY(cells[i] / 5), 0);
				}
			}
		}
		else
		{
			bottomTile.markCell(1, bottomTile.cellX(cell % 5), bottomTile.cellY(cell / 5), -256);
		}
		highlight.setSlot(0, (Object) cells);
		((int[]) highlight.getSlot(7))[0] = mode;
		((long[]) highlight.getSlot(8))[0] = 0L;
		((long[]) highlight.getSlot(1))[0] = 0L;
		((boolean[]) highlight.getSlot(5))[0] = true;
		((boolean[]) highlight.getSlot(6))[0] = true;
		((int[]) highlight.getSlot(9))[0] = firstOption;
		((int[]) highlight.getSlot(10))[0] = secondOption;
		if (mode == 2)
		{
			cell = cells[cells.length - 1];
		}
		int index = 0;
		if (mode != 3)
		{
			if (mode == 4)
			{
				((int[]) highlight.getSlot(2))[0] = 0;
			}
			else
			{
				for (; index < cells.length; index++)
				{
					if (cells[index] == cell)
					{
						((int[]) highlight.getSlot(2))[0] = index;
						((int[]) highlight.getSlot(4))[0] = index;
						((int[]) highlight.getSlot(3))[0] = index;
					}
				}
			}
		}
		else
		{
			((boolean[]) highlight.getSlot(6))[0] = true;
			((int[]) highlight.getSlot(2))[0] = 0;
		}
		items.addElement(highlight);
	}

	public int drawFrame(TileMap target, int frame, int rootFrame, int x, int y)
	{
		short[] table = TileMap.shortTable;
		int result = 0;
		if (rootFrame == -1)
		{
			rootFrame = frame;
		}
		int[] bounds = getBounds();
		// Each frame record takes 7 table entries starting at bounds[2]; entries 4, 5 and 6 hold
		// the linked frame, the offset of its parts and the part count.
		int frameOffset = bounds[2] + frame * 7;
		// a frame may chain to another frame that is drawn first
		short linkedFrame = table[frameOffset + 4];
		if (linkedFrame != -1)
		{
			// The linked frame's bits are merged into the result, so a missing image anywhere in
			// the chain still sets bit 2.
			result = 0 | drawFrame(target, linkedFrame, rootFrame, x, y);
		}
		short partsOffset = table[frameOffset + 5];
		short partCount = table[frameOffset + 6];
		TileMap[] images = (TileMap[]) getSlot(3);
		String[] names = (String[]) getSlot(1);
		int pieceBase = bounds[0];
		for (int part = 0; part < partCount; part++)
		{
			int partOffset = partsOffset + part * 4;
			short transform = table[partOffset + 3];
			// Piece records take 5 entries: image index, x, y, width, height; part records take 4:
			// piece index, x, y, transform.
			int pieceOffset = pieceBase + table[partOffset + 0] * 5;
			short srcX = table[pieceOffset + 1];
			short srcY = table[pieceOffset + 2];
			short srcWidth = table[pieceOffset + 3];
			short srcHeight = table[pieceOffset + 4];
			short imageIndex = table[pieceOffset + 0];
			TileMap image = images[imageIndex];
			// images that were not loaded up front are loaded on first use
			if (image == null && names != null)
			{
				int imageFlags = ((int[]) getSlot(2))[imageIndex];
				try
				{
					// A failed load leaves the entry null, so the next draw of this frame tries
					// again.
					image = images[imageIndex] = new TileMap(names[imageIndex], imageFlags);
				}
				catch (Exception e)
				{
				}
			}
			if (image != null)
			{
				// Bit 1 means at least one part was drawn and bit 2 means at least one part was
				// skipped; both may be set.
				result |= 1;
			}
			else
			{
				result |= 2;
			}
			int drawX = table[partOffset + 1] + x;
			int drawY = table[partOffset + 2] + y;
			if (image != null)
			{
				Sprite sprite = (Sprite) image.getSlot(0);
				// table coordinates are stored at half scale
				target.g.drawRegion(sprite.image, srcX * 2, srcY * 2, srcWidth * 2, srcHeight * 2, transform, drawX * 2, drawY * 2, 20);
			}
		}
		return result;
	}

	public static TileMap load(String resourceName, String imageList, int[] extraData, int[] extraFlags, boolean deferImages, boolean keepNames)
	{
		TileMap result = null;
		DataInputStream stream;
		int imageCount;
		TileMap[] images;
		String[] names;
		try
		{
			imageCount = 0;
			if (imageList.length() != 0)
			{
				int comma = -1;
				imageCount = 1;
				while (true)
				{
					// Character 44 is a comma; "a.png, b.png" counts 2 images, and a list with no
					// comma counts 1.
					comma = imageList.indexOf(44, comma + 1);
					if (comma == -1)
					{
						break;
					}
					imageCount++;
				}
			}
			if (imageCount != 0)
			{
				images = new TileMap[imageCount];
			}
			else
			{
				images = null;
			}
			// Names are kept when images are deferred, because drawFrame needs them to load images
			// later.
			if (!(keepNames | deferImages))
			{
				names = null;
			}
			else
			{
				names = new String[imageCount];
			}
			int start = 0;
			for (int index = 0; index < imageCount; index++)
			{
				int end = imageList.indexOf(44, start);
				if (end == -1)
				{
					end = imageList.length();
				}
				String name = imageList.substring(start, end).trim();
				start = end + 1;
				if (names != null)
				{
					names[index] = name;
				}
				if (!deferImages)
				{
					try
					{
						// Collecting before each image decode reduces the chance of running out of
						// memory partway through the list.
						System.gc();
						images[index] = new TileMap(name, 255);
					}
					catch (Exception ignored)
					{
					}
				}
			}
			stream = openStream(resourceName);
		}
		catch (Exception e1)
		{
			// Any failure while decoding the listed images or opening the stream returns null.
			return result;
		}
		TileMap loaded;
		try
		{
			// the header holds the byte widths of the values that follow
			short header = readValue(stream, 1);
			readValue(stream, 0);
			int[] imageFlags;
			if (imageCount != 0)
			{
				imageFlags = new int[imageCount];
			}
			else
			{
				imageFlags = null;
			}
			// Each field width is a 2-bit code passed to readValue; bits 0-1 give piece indexes,
			// 2-3 piece coordinates, 4-5 piece sizes, 6-7 counts, 8-9 frame bounds, 10-11 frame
			// sizes, 12-13 part counts and 14-15 part coordinates.
			int sizeWidth = header >>> 4 & 3;
			int countWidth = header >>> 6 & 3;
			int pieceIndexWidth = header >>> 0 & 3;
			short pieceCount = readValue(stream, pieceIndexWidth);
			short frameCount = readValue(stream, countWidth);
			int sequenceCount = stream.readUnsignedShort();
			// New data is appended to the shared shortTable at tableSize, so several loaded sets
			// share one table and each keeps its own base offsets.
			int pieceBase = TileMap.tableSize;
			short[] table = TileMap.shortTable;
			int pos = TileMap.tableSize;
			int pieceCoordWidth = header >>> 2 & 3;
			// pieces: image index, x, y, width, height
			for (int piece = 0; piece < pieceCount; piece++)
			{
				int next = pos + 1;
				table[pos] = readValue(stream, 0);
				table[next] = readValue(stream, pieceCoordWidth);
				int slot = next + 1;
				table[slot] = readValue(stream, pieceCoordWidth);
				slot++;
				table[slot] = readValue(stream, sizeWidth);
				int last = slot + 1;
				pos = last + 1;
				table[last] = readValue(stream, sizeWidth);
			}
			int frameSizeWidth = header >>> 10 & 3;
			int partCountWidth = header >>> 12 & 3;
			int partCoordWidth = header >>> 14 & 3;
			// Parts are written after all frame records, so their start is fixed in advance; with
			// 3 frames starting at pos 100, the parts begin at 121.
			int partPos = pos + 7 * frameCount;
			int framePos = pos;
			int boundsWidth = header >>> 8 & 3;
			// frames take 7 entries each; their parts follow after all frames
			for (int frame = 0; frame < frameCount; frame++)
			{
				int next = framePos + 1;
				short partCount = readValue(stream, partCountWidth);
				table[framePos] = readValue(stream, boundsWidth);
				table[next] = readValue(stream, boundsWidth);
				int slot = next + 1;
				table[slot] = readValue(stream, frameSizeWidth);
				slot++;
				table[slot] = readValue(stream, frameSizeWidth);
				slot++;
				table[slot] = readValue(stream, countWidth);
				slot++;
				table[slot] = (short) partPos;
				int last = slot + 1;
				framePos = last + 1;
				table[last] = partCount;
				short part = 0;
				while (part < partCount)
				{
					int partNext = partPos + 1;
					// The piece index is stored before it is read back, because the piece's image
					// index is needed to gather that image's flags.
					int pieceOffset = pieceBase + (table[partPos] = readValue(stream, pieceIndexWidth)) * 5 + 0;
					table[partNext] = readValue(stream, partCoordWidth);
					int partSlot = partNext + 1;
					int partLast = partSlot + 1;
					table[partSlot] = readValue(stream, partCoordWidth);
					short flags = readValue(stream, 0);
					short imageIndex = table[pieceOffset];
					if (imageFlags != null)
					{
						// Flags from every part that uses an image are ORed together; they are
						// later passed to the image constructor on deferred loads.
						imageFlags[imageIndex] |= flags;
					}
					partPos = partLast + 1;
					part++;
					table[partLast] = (short) toTransform(flags);
				}
			}
			int sequencePos = partPos;
			// Each sequence header takes 2 entries (step offset and step count); each step takes 3
			// entries: frame, a 1-byte-width value and a transform.
			int stepPos = partPos + 2 * sequenceCount;
			// sequences: offset and count of their steps, steps follow after all sequences
			for (int sequence = 0; sequence < sequenceCount; sequence++)
			{
				short step = 0;
				short stepCount = readValue(stream, 1);
				table[sequencePos] = (short) stepPos;
				int next = sequencePos + 1;
				sequencePos = next + 1;
				table[next] = stepCount;
				for (; step < stepCount; step++)
				{
					table[stepPos] = readValue(stream, countWidth);
					stepPos++;
					table[stepPos] = readValue(stream, 1);
					int last = stepPos + 1;
					stepPos = last + 1;
					table[last] = (short) toTransform(readValue(stream, 0));
				}
			}
			if (!keepNames && !deferImages)
			{
				imageFlags = null;
			}
			loaded = new TileMap(new int[]{pieceBase, pieceCount, pos, frameCount, partPos, sequenceCount}, names, imageFlags, images);
			// tableSize only advances after a full successful parse, so a failed load leaves
			// earlier data in place and the next load overwrites the partial entries.
			TileMap.tableSize = stepPos;
		}
		catch (Throwable e1)
		{
			try
			{
				stream.close();
				// The original error is rethrown so that it reaches the catch below, which makes a
				// parse failure return null.
				throw e1;
			}
			catch (Exception e2)
			{
				return result;
			}
		}
		try
		{
			result = loaded;
			stream.close();
			return loaded;
		}
		catch (Exception e1)
		{
		}
		return result;
	}

	public int drawText(TileMap target, char[] chars, int offset, int length, int x, int y, int anchor)
	{
		int underline;
		// Bit 0x80 asks for an underline and bit 0x100 draws it with an inverted-colour shadow;
		// both bits are stripped from the alignment below.
		if ((anchor & 0x80) == 0)
		{
			underline = 0;
		}
		else
		{
			underline = 1;
		}
		int shadow;
		if ((anchor & 0x100) != 0)
		{
			shadow = 1;
		}
		else
		{
			shadow = 0;
		}
		Object[] font = (Object[]) slots[0];
		int[] metrics = (int[]) font[0];
		Object[] fontData = font;
		int spacing = metrics[3];
		int defaultWidth = metrics[4];
		int clipWidth = 0;
		int columns = 0;
		int cellWidth = 0;
		int clipHeight = 0;
		String charset = (String) fontData[1];
		byte[] widths = (byte[]) fontData[2];
		Sprite glyphs = (Sprite) fontData[4];
		int advance = 0;
		int cellHeight = 0;
		int clipY = 0;
		int align = anchor & ~0x180;
		int clipX = 0;
		// without a target only the text width is measured
		if (target != null)
		{
			clipX = target.getClipX();
			clipY = target.getClipY();
			clipWidth = target.getClipWidth();
			clipHeight = target.getClipHeight();
			cellWidth = metrics[0];
			cellHeight = metrics[1];
			columns = glyphs.width / cellWidth;
			// Value 32 shifts the text up by a full cell height, and value 64 shifts it up by the
			// font's metrics[2] offset.
			switch (align & 0x70)
			{
				case 32:
					y -= cellHeight;
					break;
				case 64:
					y -= ((int[]) ((Object[]) slots[0])[0])[2];
					break;
				default:
					break;
			}
			int scale = 2;
			switch (align & 0xd)
			{
				case 1:
					scale = 1;
					// Measuring with a null target returns the advance width; with the scale set
					// to 1, a width of 40 moves x left by 20.
					x -= scale * drawText(null, chars, offset, length, x, y, align) / 2;
					break;
				case 8:
					// In this case the scale stays 2, so x moves left by the full measured width.
					x -= scale * drawText(null, chars, offset, length, x, y, align) / 2;
					break;
				default:
					break;
			}
		}
		int end = offset + length;
		while (offset < end)
		{
			// Characters not in the charset use defaultWidth and draw with glyph -1; a zero width
			// also falls back to defaultWidth but draws nothing.
			int glyph = charset.indexOf(chars[offset], 0);
			int charWidth;
			if (glyph >= 0)
			{
				charWidth = widths[glyph] & 0xff;
			}
			else
			{
				charWidth = defaultWidth;
			}
			if (charWidth != 0)
			{
				if (target != null)
				{
					// The clip is restored before every glyph because clipRect only narrows it
					// further; the cell is then shifted so only this glyph's area shows.
					target.setClip(clipX, clipY, clipWidth, clipHeight);
					int charX = x + advance;
					target.clipRect(charX, y, charWidth, cellHeight);
					target.drawSprite(glyphs, charX - glyph % columns * cellWidth, y - glyph / columns * cellHeight, 20);
				}
			}
			else
			{
				charWidth = defaultWidth;
			}
			offset++;
			// The spacing is added after every character, including the last, so the returned
			// width includes one trailing spacing.
			advance += charWidth + spacing;
		}
		if (target != null)
		{
			target.setClip(clipX, clipY, clipWidth, clipHeight);
			if (underline != 0)
			{
				int color = target.getColor();
				if (shadow != 0)
				{
					target.setColor(color ^ 0xffffff);
					target.fillRect(x + 1, y + cellHeight + 1, advance, 1);
					target.setColor(color);
				}
				target.fillRect(x, y + cellHeight, advance, 1);
			}
		}
		return advance;
	}
}
