import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads one packed data file from the jar. The file is big-endian, as DataInputStream reads it:
 * <pre>
 * short images;    then per image: int length, then that many bytes of PNG
 * short originX, originY;   the image point that lands on a sheet's draw point
 * short sequences; then per sequence: short length, then that many shorts (frame ids)
 * short frames;    then per frame: short length (4, 8 or 12), then that many shorts
 * </pre>
 * A frame row holds its region of the image (x, y, width, height), then the body box and the hit
 * box (left, top, right, bottom, relative to the draw point). The files are written by
 * src/main/resources/MakeData.java.
 */
public class DataLoader {
    Image[] images;
    int originX, originY;
    short[][] sequences;
    short[][] frames;

    /**
     * Each load replaces the arrays, so sheets built from an earlier load keep theirs.
     */
    public void load(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            images = new Image[in.readShort()];
            for (int index = 0; index < images.length; index++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                images[index] = Image.createImage(png, 0, png.length);
            }
            originX = in.readShort();
            originY = in.readShort();
            sequences = readTable(in);
            frames = readTable(in);
            in.close();
        } catch (Exception e) {
            System.out.println("DataLoader: cannot load " + path);
            e.printStackTrace();
        }
    }

    private short[][] readTable(DataInputStream in) throws java.io.IOException {
        short[][] table = new short[in.readShort()][];
        for (int index = 0; index < table.length; index++) {
            table[index] = new short[in.readShort()];
            for (int value = 0; value < table[index].length; value++) {
                table[index][value] = in.readShort();
            }
        }
        return table;
    }

    public Image getImage(int index) {
        return images[index];
    }
}
