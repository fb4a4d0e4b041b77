import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's placeholder resources beside this file: the packed sprite sheets in
 * DataLoader's format, the stage maps in LevelLayout's format, blank PNGs and short MIDI files.
 * Run it from this folder with: java MakeData.java
 * The art is blank: each sheet is one flat colour, and each frame is a window onto it.
 */
public class MakeData {
    /** A frame: its rect relative to the draw point (left, top, width, height), then boxes. */
    static int[] frame(int left, int top, int width, int height, int... boxes) {
        int[] row = new int[4 + boxes.length];
        row[0] = left;
        row[1] = top;
        row[2] = width;
        row[3] = height;
        System.arraycopy(boxes, 0, row, 4, boxes.length);
        return row;
    }

    static int[] repeat(int frameId, int length) {
        int[] sequence = new int[length];
        java.util.Arrays.fill(sequence, frameId);
        return sequence;
    }

    static int[] range(int first, int last) {
        int[] sequence = new int[last - first + 1];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = first + i;
        }
        return sequence;
    }

    static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * One sheet: the image is the smallest canvas that holds every frame around a shared origin,
     * so a frame row's region is its rect moved by the origin.
     */
    static void sheet(String name, int argb, int[][] sequences, int[][] frames) throws IOException {
        int minX = 0, minY = 0, maxX = 1, maxY = 1;
        for (int[] f : frames) {
            minX = Math.min(minX, f[0]);
            minY = Math.min(minY, f[1]);
            maxX = Math.max(maxX, f[0] + f[2]);
            maxY = Math.max(maxY, f[1] + f[3]);
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(name));
        out.writeShort(1);
        byte[] image = png(maxX - minX, maxY - minY, argb);
        out.writeInt(image.length);
        out.write(image);
        out.writeShort(-minX);
        out.writeShort(-minY);
        out.writeShort(sequences.length);
        for (int[] s : sequences) {
            out.writeShort(s.length);
            for (int v : s) {
                out.writeShort(v);
            }
        }
        out.writeShort(frames.length);
        for (int[] f : frames) {
            out.writeShort(f.length);
            for (int i = 0; i < f.length; i++) {
                out.writeShort(i == 0 ? f[0] - minX : i == 1 ? f[1] - minY : f[i]);
            }
        }
        out.close();
    }

    static void images(String name, int[][] sizes) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(name));
        out.writeShort(sizes.length);
        for (int[] size : sizes) {
            byte[] image = png(size[0], size[1], size[2]);
            out.writeInt(image.length);
            out.write(image);
        }
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.close();
    }

    static int[][] sequences(int count, int[] fill) {
        int[][] table = new int[count][];
        for (int i = 0; i < count; i++) {
            table[i] = fill;
        }
        return table;
    }

    // Actor frames: 0 stands (body box only), 1 strikes (a hit box reaching 56 px ahead).
    static final int[] BODY = {-12, -6, 12, 6};
    static final int[] HIT = {0, -24, 56, 24};

    static int[][] actorFrames() {
        return new int[][]{
                frame(-20, -68, 40, 72, BODY[0], BODY[1], BODY[2], BODY[3]),
                frame(-20, -68, 96, 72, BODY[0], BODY[1], BODY[2], BODY[3],
                        HIT[0], HIT[1], HIT[2], HIT[3])};
    }

    /**
     * Sequences 0 to 32, four frames each unless lengths says otherwise ({action, length}
     * pairs); strikes use frame 1.
     */
    static int[][] actorSequences(int[] strikes, int... lengths) {
        int[][] table = new int[33][];
        for (int action = 0; action < table.length; action++) {
            int length = 4;
            for (int i = 0; i < lengths.length; i += 2) {
                if (lengths[i] == action) {
                    length = lengths[i + 1];
                }
            }
            int frameId = 0;
            for (int strike : strikes) {
                if (strike == action) {
                    frameId = 1;
                }
            }
            table[action] = repeat(frameId, length);
        }
        return table;
    }

    static void map(int chapter, int stage, int width, int height) throws IOException {
        int columns = width / 16;
        int rows = height / 16;
        DataOutputStream out = new DataOutputStream(new FileOutputStream("map/" + chapter + "_" + stage));
        out.writeShort(16);
        out.writeShort(columns);
        out.writeShort(rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                out.writeByte((column / 4 + row / 4) % 2);
            }
        }
        out.close();
    }

    static void midi(String name, int... notes) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        for (int i = 0; i < notes.length; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 80), i * 4));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
        }
        MidiSystem.write(sequence, 0, new File(name));
    }

    public static void main(String[] args) throws Exception {
        new File("map").mkdirs();
        new File("other").mkdirs();
        new File("mid").mkdirs();

        // Intro images 0 to 8 and the sound prompt's logo, 9.
        int[][] logo = new int[10][];
        logo[0] = new int[]{220, 120, 0xff303060};
        for (int i = 1; i < 9; i++) {
            logo[i] = new int[]{48, 48, 0xff6060a0 + i * 0x100010};
        }
        logo[9] = new int[]{200, 60, 0xff804020};
        images("LogoData", logo);

        // Title menu, drawn at the screen centre less 30: background 0 to 3, panel 4, the help and
        // credits titles 5 and 6, and one highlight bar per entry, 7 to 13 (muted) and 14 to 20.
        int[][] menuFrames = new int[21][];
        for (int i = 0; i < 4; i++) {
            menuFrames[i] = frame(-60 + i * 4, -84, 120 - i * 8, 20);
        }
        menuFrames[4] = frame(-70, -24, 140, 146);
        menuFrames[5] = frame(-40, 102, 100, 14);
        menuFrames[6] = frame(-40, 102, 100, 14);
        for (int i = 0; i < 7; i++) {
            menuFrames[7 + i] = frame(-40, -20 + i * 20, 80, 16);
            menuFrames[14 + i] = frame(-50, -20 + i * 20, 100, 16);
        }
        sheet("menuData", 0x80e0c040, new int[][]{range(0, 3), range(7, 13), range(14, 20), {4}},
                menuFrames);

        // Story page: backdrop 1 at the centre, and art 2 to 5 opening over storyArtFrame 0 to 3.
        sheet("UIData", 0xff605040, new int[][]{range(2, 5), range(2, 5), range(2, 5)},
                new int[][]{frame(0, 0, 1, 1), frame(-150, -110, 300, 160),
                        frame(-100, -130, 200, 20), frame(-100, -130, 200, 40),
                        frame(-100, -130, 200, 60), frame(-100, -130, 200, 80)});

        // Combo counter: label 0, and each digit's pop-in 1 to 3.
        sheet("ljData", 0xffe04040, sequences(10, range(1, 3)), new int[][]{
                frame(-60, 0, 40, 16), frame(-4, 4, 8, 12), frame(-6, 2, 12, 16),
                frame(-5, 3, 10, 14)});

        // HUD: panel 0 carries the health and energy bar corners; 1 and 2 are the bars; 3 to 10
        // the pause menu (panel, sound on, sound off, then the highlight per row); 11 and 12 the
        // flashing exit marker of sequence 1.
        sheet("gameUIData", 0xc040a0c0, new int[][]{{11}, {11, 11, 11, 12, 12, 12, 11, 11, 11}},
                new int[][]{frame(0, 0, 130, 32, 40, 8, 120, 14, 40, 20, 120, 26),
                        frame(0, 0, 80, 6), frame(0, 0, 80, 6), frame(-80, -70, 160, 140),
                        frame(50, -25, 16, 16), frame(50, -25, 16, 8), frame(-60, -50, 120, 18),
                        frame(-60, -25, 120, 18), frame(-60, -25, 120, 18),
                        frame(-60, 0, 120, 18), frame(-60, 25, 120, 18),
                        frame(-8, -24, 16, 24), frame(-2, -4, 4, 4)});

        // Digits 10 to 19 and the marker glyphs: 48 small frames.
        int[][] glyphs = new int[48][];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = frame(-4, -6, 8, 12);
        }
        sheet("numberData", 0xffffe080, new int[0][], glyphs);

        // Hit sparks and the special's glow: sequences 0 to 4, growing over four frames.
        sheet("txData", 0xa0ffffff, sequences(5, range(0, 3)), new int[][]{
                frame(-6, -6, 12, 12), frame(-10, -10, 20, 20), frame(-14, -14, 28, 28),
                frame(-18, -18, 36, 36)});

        // Dialogue: portraits 0 to 3 slide in for sequences 3 to 8, drawn at (50, screen height +
        // 50); 6 is a life, 8 the lives panel, 9 to 12 the extra-life glow, 13 to 15 boss icons.
        int[][] dialogFrames = new int[16][];
        for (int i = 0; i < 4; i++) {
            dialogFrames[i] = frame(-40 - (3 - i) * 20, -170, 80, 120);
        }
        dialogFrames[4] = frame(0, 0, 1, 1);
        dialogFrames[5] = frame(0, 0, 1, 1);
        dialogFrames[6] = frame(-10, -80, 20, 20);
        dialogFrames[7] = frame(0, 0, 1, 1);
        dialogFrames[8] = frame(0, -6, 120, 6);
        for (int i = 0; i < 4; i++) {
            dialogFrames[9 + i] = frame(-10 - i * 4, -90, 20 + i * 8, 20);
        }
        for (int i = 13; i < 16; i++) {
            dialogFrames[i] = frame(-40, -40, 40, 40);
        }
        int[][] dialogSequences = sequences(9, range(0, 3));
        dialogSequences[1] = new int[]{9, 10, 11, 12, 9};
        sheet("diaLogData", 0xff507050, dialogSequences, dialogFrames);

        // Level sheets. 000 is the player; 002 holds the items, breakables and effects; the
        // others are the chapters' enemies, bosses and props.
        int[] playerStrikes = {12, 13, 14, 15, 16, 20, 21, 26};
        int[] enemyStrikes = {13, 14, 15};
        sheet("000Data", 0xff2050d0, actorSequences(playerStrikes, 12, 8, 16, 6, 21, 6),
                actorFrames());
        String[] enemies = {"001", "003", "004", "005", "008", "009", "011", "012", "013", "014",
                "015"};
        int colour = 0xffa03020;
        for (String name : enemies) {
            sheet(name + "Data", colour, actorSequences(enemyStrikes), actorFrames());
            colour += 0x000c08;
        }
        // 006 is the chapter 1 boss, whose defeat (16) runs to frame 32; 007 is the chapter 5
        // boss, whose grenade comes every 24 frames.
        sheet("006Data", 0xff802080, actorSequences(enemyStrikes, 16, 33), actorFrames());
        sheet("007Data", 0xff603010, actorSequences(enemyStrikes, 4, 12, 5, 12), actorFrames());

        // 002: breakables in threes (intact 0, breaking 1, debris 2, and so on to 11), items 12
        // to 21, the blast 22 (seven frames) and the grenade 23 (18 frames: the grenade's fuse 0 to
        // 9, whose frame 8 has an inside-out box (left edge 40 px right of its right edge, top 16
        // px below its bottom) that overlaps nothing, so the player can step away; then the blast
        // 10 to 17, each with the box that hurts).
        int[][] itemSequences = new int[33][];
        for (int i = 0; i < 12; i++) {
            itemSequences[i] = repeat(3 + i % 3, 3);
        }
        for (int i = 12; i < 33; i++) {
            itemSequences[i] = repeat(2, 2);
        }
        itemSequences[22] = repeat(6, 7);
        itemSequences[23] = new int[18];
        java.util.Arrays.fill(itemSequences[23], 0, 10, 8);
        java.util.Arrays.fill(itemSequences[23], 10, 18, 7);
        sheet("002Data", 0xffd0a020, itemSequences, new int[][]{
                frame(0, 0, 1, 1), frame(0, 0, 1, 1),
                frame(-8, -16, 16, 16, -10, -6, 10, 6),
                frame(-16, -40, 32, 40, -14, -6, 14, 6),
                frame(-16, -30, 32, 30, -14, -6, 14, 6),
                frame(-16, -10, 32, 10, -14, -6, 14, 6),
                frame(-30, -50, 60, 50),
                frame(-24, -60, 48, 60, -20, -8, 20, 8),
                frame(-6, -12, 12, 12, 20, 8, -20, -8)});

        // One map per stage: as wide as the widest of mapTable's bounds and 80 px past the last start
        // position in scriptTable, rounded up to whole tiles.
        int[][] widths = {{688, 672, 720}, {512, 816}, {752, 688}, {832, 816, 816}, {688, 672},
                {1104, 1168}};
        for (int chapter = 0; chapter < widths.length; chapter++) {
            for (int stage = 0; stage < widths[chapter].length; stage++) {
                map(chapter, stage, widths[chapter][stage], chapter == 5 ? 256 : 128);
            }
        }
        DataOutputStream tiles = new DataOutputStream(new FileOutputStream("map/tiles.png"));
        BufferedImage tileImage = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tileImage.createGraphics();
        g.setColor(new Color(0x9a8a6a));
        g.fillRect(0, 0, 16, 16);
        g.setColor(new Color(0x8a7a5a));
        g.fillRect(16, 0, 16, 16);
        g.dispose();
        ImageIO.write(tileImage, "png", tiles);
        tiles.close();

        new FileOutputStream("other/MAIN.png").write(png(320, 240, 0xff283848));
        new FileOutputStream("other/music.png").write(png(24, 24, 0xffffffff));
        new FileOutputStream("other/006.png").write(png(160, 90, 0xff504030));
        new FileOutputStream("other/moreGame.png").write(png(320, 240, 0xff203020));

        midi("mid/tiger.mid", 60, 64, 67, 72);
        midi("mid/0.mid", 57, 60, 64, 60);
        midi("mid/1.mid", 55, 59, 62, 67);
    }
}
