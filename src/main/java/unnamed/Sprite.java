/*
 * Loads palette PNG resources as sprites drawn at twice their stored size. load patches the
 * palette bytes so that see-through colours share one magenta key, decodes the result, gives key
 * pixels zero alpha and enlarges the image with Scale2x. While caching is on, it keeps each sprite
 * under its resource name in static tables shared by all callers.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Sprite {

    public Image image;

    public final int halfWidth;

    public final int halfHeight;

    private static boolean cacheEnabled = true;

    private static Hashtable cache = new Hashtable();

    private static Vector cacheKeys = new Vector();

    /**
     * Disabling drops both tables and every cached sprite, and enabling again starts from empty
     * tables.
     */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (cacheEnabled) {
            if (cache == null) cache = new Hashtable();
            if (cacheKeys == null) cacheKeys = new Vector();
        } else {
            cache = null;
            cacheKeys = null;
        }
    }

    public static Sprite load(String resourceName) {
        // While caching is on, repeated loads of one name return the same Sprite object.
        Sprite sprite = (cacheEnabled) ? (Sprite) cache.get(resourceName) : null;
        if (sprite == null) {
            byte[] buffer = TileMap.readResource(resourceName);
            int bufferLength = buffer.length;
            // Patching works on a copy, so the array from readResource is left unchanged.
            byte[] original = buffer;
            buffer = new byte[buffer.length];
            System.arraycopy(original, 0, buffer, 0, original.length);
            // The search starts at 8, just past the PNG signature; the +4+4 offsets below show
            // that it returns the position of the chunk's length field.
            int paletteChunk = TileMap.findChunk(buffer, 8, 0x504C5445 /* "PLTE" */);
            if (paletteChunk == -1) {
                throw new RuntimeException("Not Implemented yet. No palette!");
            }
            int transparencyChunk = TileMap.findChunk(buffer, 8, 0x74524E53 /* "tRNS" */);
            // Without tRNS the length is 0, so every entry counts as opaque and transparencyOffset
            // is never read.
            int transparencyLength = (transparencyChunk != -1) ? TileMap.readIntAt(buffer, transparencyChunk) : 0;
            int paletteLength = TileMap.readIntAt(buffer, paletteChunk);
            int offset = paletteChunk + 4 + 4;
            int numColors = paletteLength / 3;
            int transparencyOffset = transparencyChunk + 4 + 4;
            // Opaque magenta entries are shifted to 0xFE00FE, non-opaque entries become magenta
            for (int i = 0; i < numColors; i++) {
                // A 4-byte read keeps only its top three bytes, the entry's RGB: bytes FF 00 FF 12
                // give 0xFF00FF12 >>> 8 = 0xFF00FF.
                int color = (TileMap.readBigEndianInt(buffer, offset) >>> 8);
                // tRNS may be shorter than the palette, and entries past its end count as opaque;
                // with 2 alpha bytes, entry 5 is opaque.
                boolean opaque = (i >= transparencyLength) || ((buffer[transparencyOffset + i] & 0xFF) == 0xFF);
                if (color == 0xFF00FF) {
                    if (opaque) {
                        buffer[offset    ] = (byte) 0xFE;
                        buffer[offset + 1] = (byte) 0x00;
                        buffer[offset + 2] = (byte) 0xFE;
                    }
                } else if (!opaque) {
                    buffer[offset    ] = (byte) 0xFF;
                    buffer[offset + 1] = 0;
                    buffer[offset + 2] = (byte) 0xFF;
                }
                offset += 3;
            }
            offset = paletteChunk + 4 + 4 + paletteLength;
            // A PNG chunk CRC covers the type and data bytes, so after the palette edit it is
            // recomputed over that span and written just after the data.
            TileMap.writeInt(TileMap.crc32(buffer, paletteChunk + 4, offset), buffer, offset);
            boolean hasAlpha = false;
            if (TileMap.isValidHeader(buffer, 0)) {
                hasAlpha = true;
            }

            Image image = Image.createImage(buffer, 0, bufferLength);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                // Storing 0xFF00FF also zeroes the alpha byte, so key pixels become fully
                // transparent when createRGBImage processes alpha.
                if ((pixels[i] & 0xFFFFFF) == 0xFF00FF) {
                    pixels[i] = 0xFF00FF;
                }
            }
            if (hasAlpha) {
                for (int i = 0; i < pixels.length; i++) {
                    if ((pixels[i] & 0xFFFFFF) == 0xFF00FF) {
                        pixels[i] = 0xFF00FF;
                    }
                }
            }

            // Scale the image 2x with the Scale2x (EPX) filter:
            //   . B .
            //   D E F
            //   . H .
            // Neighbours outside the image take the centre pixel.
            int b, d, e, f, h;
            b = d = e = f = h = 0x000000;

            int newWidth = 2*width;
            int newHeight = 2*height;
            int[] scaled = new int[newWidth*newHeight];
            int target;
            for (int index = 0; index < pixels.length; index++){
                try{
                    // At the edges the centre pixel stands in: the top row for B, the left column
                    // for D, the right column for F and the bottom row for H.
                    b = pixels[(index - width < 0) ? index : index - width];
                    d = pixels[(index % width != 0) ? index - 1 : index];
                    f = pixels[((index + 1) % width == 0) ? index : index + 1];
                    h = pixels[(index + width < pixels.length) ? index + width : index];
                    e = pixels[index];
                }catch (ArrayIndexOutOfBoundsException ex){
                }

                // The pixel at column c, row r maps to the top-left of a 2x2 block at 2c +
                // 2r*newWidth; with width 3, index 4 gives 2 + 12 = 14.
                target = (index % width) * 2 + (index / width) * width * 2 * 2;
                try{
                    // When B≠H and D≠F, each corner takes its two edge neighbours' colour if they
                    // match, else E; with D==B black and E white, the top-left turns black,
                    // smoothing a diagonal.
                    if (b != h && d != f){
                        scaled[target] = (d==b)?d:e;
                        scaled[target+1] = (b==f)?f:e;
                        scaled[target+newWidth] = (d==h)?d:e;
                        scaled[target+newWidth+1] = (h==f)?f:e;
                    }else{
                        scaled[target] = e;
                        scaled[target+1] = e;
                        scaled[target+newWidth] = e;
                        scaled[target+newWidth+1] = e;
                    }
                }catch (ArrayIndexOutOfBoundsException ex){
                }
            }

            image = Image.createRGBImage(scaled, newWidth, newHeight, hasAlpha);
            sprite = new Sprite(image);
            if (cacheEnabled) {
                cache.put(resourceName, sprite);
            }
        }
        return sprite;
    }

    /**
     * Half sizes come from the doubled image by integer division, so a 15-pixel-wide resource
     * gives 30 and a halfWidth of 15.
     */
    private Sprite(Image image) {
        this.image = image;
        halfWidth = image.getWidth() / 2;
        halfHeight = image.getHeight() / 2;
    }

    public static Sprite createBlank(int width, int height) {
        // Sizes are doubled to match loaded sprites, and the result is a mutable, initially white
        // image.
        return new Sprite(Image.createImage(width * 2, height * 2));
    }

    public final TileMap getPainter() {
        // getGraphics works only on mutable images such as those from createBlank, and images
        // built by load are immutable.
        return new TileMap(image.getGraphics());
    }
}
