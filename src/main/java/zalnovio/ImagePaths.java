/*
 * Constant tables of image resource paths, grouped by what they draw, plus one table of integer
 * positions for chips; nothing here loads the images.
 */
package zalnovio;

public final class ImagePaths
{
  /**
   * Eight chip paths in G/B pairs, so index 0 holds "/chipG1.png" and index 1 holds "/chipB1.png".
   */
  public static final String[] chipImages =
  {
    "/chipG1.png",
    "/chipB1.png",
    "/chipG2.png",
    "/chipB2.png",
    "/chipG3.png",
    "/chipB3.png",
    "/chipG4.png",
    "/chipB4.png",
  };
  
  public static final String[] buttonImages =
  {
    "/select.png",
    "/more.png",
    "/roll.png",
    "/back.png",
    "/yes.png",
    "/no.png",
    "/move.png",
  };
  
  /**
   * The frames of a die while it rolls.
   */
  public static final String[] rollingDiceImages =
  {
    "/d/0.png",
    "/d/1.png",
    "/d/2.png",
    "/d/3.png",
    "/d/4.png",
    "/d/5.png",
    "/d/6.png",
    "/d/7.png",
    "/d/8.png",
    "/d/9.png"
  };
  
  public static final String[] highlightImages =
  {
    "/red_highlight1.png",
    "/red_highlight2.png",
    "/white_highlight1.png",
    "/white_highlight2.png",
  };
  
  public static final String[] numberImages =
  {
    "/1.png",
    "/2.png",
    "/3.png",
    "/4.png",
  };
  
  public static final String[] tabImages =
  {
    "/tab1.png",
    "/tab2.png",
  };
  
  /**
   * Six die-face paths; index 0 holds "/d1.png" and index 5 holds "/d6.png".
   */
  public static final String[] diceImages =
  {
    "/d1.png",
    "/d2.png",
    "/d3.png",
    "/d4.png",
    "/d5.png",
    "/d6.png",
  };
  
  /**
   * Six doubling-cube paths, from "/dd2.png" at index 0 up to "/dd64.png" at index 5.
   */
  public static final String[] doubleCubeImages =
  {
    "/dd2.png",
    "/dd4.png",
    "/dd8.png",
    "/dd16.png",
    "/dd32.png",
    "/dd64.png",
  };
  
  /**
   * Thirteen values; the last, 88, breaks the otherwise ascending order.
   */
  public final static int[] chipPositions =
  {
    7,
    20,
    33,
    47,
    59,
    72,
    103,
    116,
    129,
    143,
    155,
    168,
    88,
  };
}
