package zalnovio.ann;

public final class PositionClassifier
{
  public static int firstPoint;
  public static int lastPoint;
  
  /**
   * Returns 1 when a side has no checkers, 2 while the first positive checker lies below the last
   * negative one (contact), otherwise 3 (race). The points found are also left in the static
   * fields, which ContactFeatures may read, so this is not thread-safe.
   */
  public static int classify( int[] points )
  {
    int fp = 0;
    int lp = 0;
    
    // find the last point with a negative checker and the first with a positive one
    for ( lp = 25; lp >= 0; lp-- ) if ( points[lp] < 0 ) break;
    for ( fp = 0; fp <= 25; fp++ ) if ( points[fp] > 0 ) break;
    
    firstPoint = fp;
    lastPoint = lp;
    if ( fp > 25 || lp < 0 ) {
      return 1; // one side has no checkers left
      } else if ( fp < lp ) {
        return 2; // contact
      } else {
        return 3; // race
      }
  }
}
