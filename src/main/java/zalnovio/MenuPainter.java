/*
 * Static drawing helpers that paint onto the Graphics passed in and take screen size and screen
 * state from the shared canvas field, which must be set before any method except loadImage runs.
 * drawMenu paints a full-screen background with a centred list and an optional highlighted row,
 * and drawBottomBar paints the soft-key icons held in Board.buttonImages. drawMessage word-wraps
 * text into at most eight lines and boxes it, either centred or in the lower right, and
 * drawSelectMenu paints a pop-up list resting on the bottom-bar icons. loadImage creates an image
 * only when none is held yet.
 */
package zalnovio;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zalnovio.utils.StringSplitter;

public final class MenuPainter {
        
    /**
     * Read for width, height and screenState by all drawing methods; a null value throws on the
     * first draw.
     */
    public static ZalnovioCanvas canvas;

    /**
     * Draws the background image, or a solid fill when it is null, then every entry centred on
     * rows 16 pixels apart; menuOff is the index to highlight and -1 highlights none.
     */
    static public void drawMenu(Graphics g, String[] menu, int menuOff, Image bkg) {
        g.setFont(GameConstants.font);
        System.out.println("menuState " + canvas.screenState);
        System.out.println("gameState " + canvas.gameState);
        int colBak = g.getColor(), maxWidth, x, y, j;

        Font f = g.getFont();
        final int fontHeight = f.getHeight();

        if (bkg != null) {
            g.drawImage(bkg, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(3, 0, 84);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        g.setColor(0xffffff);

        // First row y is 75, 84 for fewer than five entries and 15 higher for more than eight; so
        // 3 entries start at 84 and 10 entries at 60.
        x = 0;
        y = 75;
        j = 0;
        if (menu.length < 5) {
            y = 84;
        }
        if (menu.length > 8) {
            y -= 15;
        }
        if(menu.length == 1) {
			y = canvas.getHeight() / 2 - 8;
		}

        // Screen state 13 resets the start to 75, but a single entry is then centred anyway at
        // half height minus 10.
        if (canvas.screenState == 13) {
            y = 75;
        }

        System.out.println("length " + menu.length);

        if (menu.length == 1) {
            y = canvas.getHeight() / 2 - 10;
        }

        System.out.println("Y IS " + y);

        g.setColor(0xffffff);


        final int printLength = menu.length;

        for (int i = 0; i < printLength; i++) {
            // j stays 0, so rows map straight onto menu indices and all entries are drawn with no
            // scrolling.
            final String string = menu[j + i];

            // Centres the text, then shifts it 3 pixels left; width 176 and text 60 give (176 -
            // 60) / 2 - 1 - 2 = 55.
            x = (canvas.getWidth() - f.stringWidth(string)) / 2 - 1;
            x -= 2;

            if (j + i != menuOff) {
                g.setColor(0xffffff);
                g.drawString(string, x, y + (i) * 16, Graphics.TOP | Graphics.LEFT);
            } else {
                maxWidth = f.stringWidth(string);

                final int fillHeight = fontHeight;

                final int lineColBak = g.getColor();
                // The highlight is a blue box one font height tall, from 4 pixels left of the text
                // to 2 pixels past its end.
                if (menuOff > -1) {
                    g.setColor(0x0025fc);
                    g.fillRect(x - 4, y + (i) * 16, maxWidth + 6, fillHeight);
                }
                g.setColor(0xffffff);
                g.drawString(string, x, y + (i) * 16, Graphics.TOP | Graphics.LEFT);
                g.setColor(lineColBak);
            }
        }
        g.setColor(colBak);
    }

    /**
     * Returns img as is when already loaded, otherwise creates it from resource path s; on
     * IOException it logs and returns null, so the next call tries again.
     */
    static public Image loadImage(Image img, String s) {

        if (img == null) {
            try {
                img = Image.createImage(s);

            } catch (IOException ex) {
                System.out.println("Image IO exception " + ex.toString() + " " + s);

            }
        }

        return img;

    }

    /**
     * Fills the bottom strip and draws the icons from Board.buttonImages at indices left and right;
     * -1 skips that side. Size 0 gives a zero-height strip, size 1 an 11-pixel black strip; any
     * other size leaves the colour unchanged and the height 0.
     */
    static public void drawBottomBar(Graphics g, int left, int right, int size) {
        int h = 0;
        final int cbak = g.getColor();

        if (size == 0) {
            g.setColor(128, 64, 0);
            h = 0;
        } else if (size == 1) {
            g.setColor(0, 0, 0);
            h = 11;
        }

        final int x1 = 0;
        final int y2 = canvas.getHeight();
        final int x2 = canvas.getWidth();

        // The third and fourth fillRect arguments are width and height, so the strip starts h
        // pixels above the bottom and the rest is clipped.
        g.fillRect(x1, y2 - h, x2 + 1, y2);

        // Icons wait until the first button image is loaded; the right icon is aligned to the
        // right edge, the left one 1 pixel in, both sitting on the bottom edge.
        if (Board.buttonImages[0] != null) {

            if (right > -1) {
                g.drawImage(Board.buttonImages[right], x2 - Board.buttonImages[right].getWidth(), y2 - Board.buttonImages[right].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (left > -1) {
                g.drawImage(Board.buttonImages[left], x1 + 1, y2 - Board.buttonImages[left].getHeight(), Graphics.TOP | Graphics.LEFT);
            }

        }

        g.setColor(cbak);
    }

    /**
     * Splits s on spaces into up to eight lines, sizes a box to them and draws it centred in blue
     * with white text, or in the lower right as a near-white box with black text 12 pixels above
     * the bottom.
     */
    static public void drawMessage(Graphics g, String s, boolean center) {

        int l = 0;
        int lineh = 0;

        int i = 0;
        String[] line = new String[8];


        int w = canvas.getWidth();
        Vector v = StringSplitter.split(s, " ");
        // Text narrower than the width minus 20 stays on one line.
        if (g.getFont().stringWidth(s) < w - 20) {
            line[0] = s;
        } else {

            // Text wider than the width minus 30 but under 1.5 widths wraps at half its width plus
            // 20, giving about two even lines; width 176 and text 200 wrap at 120.
            if ((g.getFont().stringWidth(s) > w - 30) && (g.getFont().stringWidth(s) < w + w / 2)) {
                final int halfWidth = 20 + g.getFont().stringWidth(s) / 2;

                for (int k = 0; k < v.size(); k++) {
                    // Starting from line i, each word goes on the first line that is empty or
                    // still has room, and setting j to line.length ends the search; a word that
                    // fits none of the eight lines is dropped.
                    for (int j = i; j < line.length; j++) {

                        if (i != j) {
                            i = j;
                        }

                        if (line[j] == null) {


                            line[j] = v.elementAt(k) + " ";
                            j = line.length;

                        } else {
                            if (g.getFont().stringWidth(line[j] + v.elementAt(k).toString()) < halfWidth) {
                                line[j] += v.elementAt(k) + " ";
                                j = line.length;
                            }

                        }
                    }
                }

            } else {

                // Longer text fills each line up to the width minus 6.
                for (int k = i; k < v.size(); k++) {
                    for (int j = i; j < line.length; j++) {

                        if (i != j) {
                            i = j;
                        }

                        if (line[j] == null) {


                            line[j] = v.elementAt(k) + " ";
                            j = line.length;

                        } else {
                            if (g.getFont().stringWidth(line[j] + v.elementAt(k).toString()) < w - 6) {
                                line[j] += v.elementAt(k) + " ";
                                j = line.length;
                            }

                        }
                    }
                }
            }

        }



        final int border = 3;

        // Box width is the widest non-empty line plus a 3-pixel border.
        int maxWidth = g.getFont().stringWidth(line[0]);
        if (line[1] != null) {
            if (maxWidth < g.getFont().stringWidth(line[1])) {
                maxWidth = g.getFont().stringWidth(line[1]);
            }
        }

        if (line[2] != null) {
            if (line[2].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[2])) {
                    maxWidth = g.getFont().stringWidth(line[2]);
                }
            }
        }
        if (line[3] != null) {
            if (line[3].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[3])) {
                    maxWidth = g.getFont().stringWidth(line[3]);
                }
            }
        }
        if (line[4] != null) {
            if (line[4].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[4])) {
                    maxWidth = g.getFont().stringWidth(line[4]);
                }
            }
        }
        if (line[5] != null) {
            if (line[5].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[5])) {
                    maxWidth = g.getFont().stringWidth(line[5]);
                }
            }
        }
        if (line[6] != null) {
            if (line[6].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[6])) {
                    maxWidth = g.getFont().stringWidth(line[6]);
                }
            }
        }
        if (line[7] != null) {
            if (line[7].compareTo("") != 0) {
                if (maxWidth < g.getFont().stringWidth(line[7])) {
                    maxWidth = g.getFont().stringWidth(line[7]);
                }
            }
        }
        maxWidth = border + maxWidth;



        // A single line gets the border a second time.
        if (line[1] == null) {
            maxWidth = border + maxWidth;
        }


        // Lines fill in order without gaps, so the count is the index of the last non-null line
        // plus one.
        int lines = 1;
        if (line[1] != null) {
            lines = 2;
        }
        if (line[2] != null) {
            lines = 3;
        }
        if (line[3] != null) {
            lines = 4;
        }
        if (line[4] != null) {
            lines = 5;
        }
        if (line[5] != null) {
            lines = 6;
        }
        if (line[6] != null) {
            lines = 7;
        }
        if (line[7] != null) {
            lines = 8;
        }

        // Each line takes font height plus border, less 2 overall; a 13-pixel font and two lines
        // give (13 + 3) × 2 - 2 = 30.
        final int height = (g.getFont().getHeight() + border) * lines - 2;


        if (center) {

            int x1 = canvas.getWidth() / 2 - maxWidth / 2;
            int y1 = canvas.getHeight() / 2 - height / 2;
                                    
            // A box wider than the screen, or starting left of x = 1, is pinned at x = 1 and set
            // to the screen width minus 1.
            if(maxWidth + 2 > canvas.getWidth() || x1 < 1) {
                x1 = 1;
                maxWidth = canvas.getWidth() - 1;
            }

            if (line[1] == null) {
                maxWidth = border + maxWidth;
            }

            g.setColor(0xffffff);
            // A white frame one pixel larger on each side, then the blue fill, both raised 12
            // pixels and more above the centred y.
            g.fillRect(x1 - 1, y1 - 12 - 3, maxWidth + 1, height + 6);
            g.setColor(0x0025fc);
            g.fillRect(x1, y1 - 12 - 2, maxWidth - 1, height + 4);
            g.setColor(0xffffff);

            y1 -= 2;

            final int b = 2;

            g.drawString(line[0], x1 + border, y1 + b - 12, Graphics.TOP | Graphics.LEFT);
            if (line[1] != null) {
                if (line[1].compareTo("") != 0) {
                    g.drawString(line[1], x1 + border, y1 - 12 + (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[2] != null) {
                if (line[2].compareTo("") != 0) {
                    g.drawString(line[2], x1 + border, y1 - 12 + 2 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[3] != null) {
                if (line[3].compareTo("") != 0) {
                    g.drawString(line[3], x1 + border, y1 - 12 + 3 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[4] != null) {
                if (line[4].compareTo("") != 0) {
                    g.drawString(line[4], x1 + border, y1 - 12 + 4 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[5] != null) {
                if (line[5].compareTo("") != 0) {
                    g.drawString(line[5], x1 + border, y1 - 12 + 5 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[6] != null) {
                if (line[6].compareTo("") != 0) {
                    g.drawString(line[6], x1 + border, y1 - 12 + 6 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[7] != null) {
                if (line[7].compareTo("") != 0) {
                    g.drawString(line[7], x1 + border, y1 - 12 + 7 * (g.getFont().getHeight() + border) + b, Graphics.TOP | Graphics.LEFT);
                }
            }




        } else {
            // A black outline around a near-white box, sized for every wrapped line, with only the
            // first three lines drawn in it.
            g.setColor(0, 0, 0);
            g.fillRect(canvas.getWidth() - maxWidth, canvas.getHeight() - height - 12, maxWidth, height);

            g.setColor(0xfefefe);
            g.fillRect(canvas.getWidth() - maxWidth + 1, canvas.getHeight() - height + 1 - 12, maxWidth - 2, height - 2);

            g.setColor(0, 0, 0);
            g.drawString(line[0], canvas.getWidth() - maxWidth + border, canvas.getHeight() - height + 2 - 12, Graphics.TOP | Graphics.LEFT);
            if (line[1] != null) {
                if (line[1].compareTo("") != 0) {
                    g.drawString(line[1], canvas.getWidth() - maxWidth + border, canvas.getHeight() - height - 12 + (g.getFont().getHeight() + border) + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (line[2] != null) {
                if (line[2].compareTo("") != 0) {
                    g.drawString(line[2], canvas.getWidth() - maxWidth + border, canvas.getHeight() - height - 12 + 2 * (g.getFont().getHeight() + border) + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }


    }

    /**
     * Draws a popup list at the bottom left, above the bottom bar image. The highlighted row is
     * menuOff. Requires Board.buttonImages[0] to be loaded, because its height sets the popup
     * position.
     */
    static public void drawSelectMenu(Graphics g, String[] menu, int menuOff) {

        // Draws a grey-framed white box at the left edge, as wide as the widest entry plus 11,
        // with the row menuOff highlighted.
        final Font f = g.getFont();
        final int fh = f.getHeight();
        int maxWidth = 0;


        for (int i = 0; i < menu.length; i++) {
            maxWidth = Math.max(maxWidth, g.getFont().stringWidth(menu[i]));
        }



        maxWidth += 11;

        // The box bottom sits on top of the bottom-bar icon; 3 entries, a 13-pixel font and a
        // 20-pixel icon on a 208-pixel screen give y1 = 208 - 51 - 20 = 137 and y2 = 188.
        int y1 = canvas.getHeight() - (fh + 4) * menu.length - Board.buttonImages[0].getHeight();
        int y2 = canvas.getHeight() - Board.buttonImages[0].getHeight();

        int left = 0;
        g.setColor(153, 153, 153);
        g.fillRect(left, y1, maxWidth, y2 - y1);
        g.setColor(0xffffff);
        g.fillRect(left + 1, y1 + 1, maxWidth - 2, y2 - y1 - 2);
        
        g.setColor(0, 0, 0);

        for (int j = 0; j < menu.length; j++) {
            // The selected row gets a blue bar and white text, then black is set again for the
            // rows after it.
            if (j == menuOff) {
                g.setColor(0x0025fc);
                g.fillRect(3, y1 + 4 + (fh + 3) * j - 2, maxWidth - 6, fh + 3);
                g.setColor(0xffffff);
                g.drawString(menu[j], 6, y1 + 4 + (fh + 3) * j, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 0);
            } else {
                g.drawString(menu[j], 6, y1 + 4 + (fh + 3) * j, Graphics.TOP | Graphics.LEFT);
            }




        }
    }
}
