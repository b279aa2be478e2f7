package zalnovio.ann;

/**
 * The 25 contact inputs that the contact net was trained on, for the side with positive counts
 * (moving from index 0 towards 25, its bar at 0) against the side with negative counts. Both
 * sides are read into arrays in their own numbering: index 0 is the side's 1-point, 24 its bar.
 */
public final class ContactFeatures
{
  /** Rolls that pass a 12-point mask of blocks in front of a checker, and the same from the first block on. */
  private static final int[] escapes = new int[4096];
  private static final int[] escapes1 = new int[4096];
  
  static {
    // Bit k of a mask is a block k+1 pips ahead. Each of the 36 ordered rolls counts when its sum
    // lands open and at least one die does, so mask 0 gives 36. Doubles are judged like any other
    // roll, by one die and the sum.
    for ( int mask = 0; mask < 4096; mask++ ) {
      // low is the first block's bit, or 12 when there is none. escapes1 counts only rolls whose
      // sum lands beyond that block.
      int low = 0;
      while ( low < 12 && ( mask & ( 1 << low ) ) == 0 ) low++;
      for ( int a = 1; a <= 6; a++ ) {
        for ( int b = 1; b <= 6; b++ ) {
          int sum = 1 << ( a + b - 1 );
          int both = ( 1 << ( a - 1 ) ) | ( 1 << ( b - 1 ) );
          if ( ( mask & sum ) == 0 && ( mask & both ) != both ) {
            escapes[mask]++;
            if ( mask != 0 && a + b - 1 > low ) escapes1[mask]++;
          }
        }
      }
    }
  }
  
  /** The blocks of side in front of a checker n points away, as a mask for the escape tables. */
  private static int blocks( int[] side, int n )
  {
    // Bit k is set when side holds 2 or more checkers on side[24 + k - n]. Only min(n, 12) points
    // are read, so n = 3 gives a 3-bit mask.
    int mask = 0;
    for ( int k = 0; k < Math.min( n, 12 ); k++ )
      if ( side[24 + k - n] >= 2 ) mask |= 1 << k;
    return mask;
  }
  
  /** Writes the 25 values for board into x from offset on. */
  public static void encode( int[] board, float[] x, int offset )
  {
    // Only some slots are written, e.g. offset + 17 only with a checker on the bar, so x must
    // already hold zeros there.
    int[] own = new int[25];
    int[] opp = new int[25];
    int i, j;
    for ( i = 0; i < 25; i++ ) {
      own[i] = Math.max( board[24 - i], 0 );
      opp[i] = Math.max( -board[i + 1], 0 );
    }
    // oppBack is 23 minus the opposing side's rearmost index. A checker on its index 23 gives 0,
    // and no checkers at all gives 24.
    int oppBack = 24;
    while ( oppBack >= 0 && opp[oppBack] == 0 ) oppBack--;
    oppBack = 23 - oppBack;
    
    int total = 0, moment = 0;
    for ( i = 0; i < 25; i++ ) {
      total += own[i];
      moment += i * own[i];
    }
    
    // 0-2: checkers borne off
    int off = 15 - total;
    // The count is spread over three slots of up to 1 each, e.g. 4 off gives 1, 1/3 and 0.
    if ( off <= 2 ) {
      x[offset] = off / 3f;
    } else if ( off <= 5 ) {
      x[offset] = 1;
      x[offset + 1] = ( off - 3 ) / 3f;
    } else {
      x[offset] = 1;
      x[offset + 1] = 1;
      x[offset + 2] = ( off - 6 ) / 3f;
    }
    
    // 3: pips needed to break contact
    int n = 0;
    for ( i = oppBack + 1; i < 25; i++ ) n += own[i] * ( i + 1 - oppBack );
    x[offset + 3] = n / 167f;
    
    // 4-6: back checker, back anchor, forward anchor
    int back = 24;
    while ( back > 0 && own[back] == 0 ) back--;
    x[offset + 4] = back / 24f;
    int anchor = back == 24 ? 23 : back;
    while ( anchor >= 0 && own[anchor] < 2 ) anchor--;
    x[offset + 5] = anchor / 24f;
    j = 18;
    while ( j <= anchor && own[j] < 2 ) j++;
    if ( j > anchor ) {
      j = 17;
      while ( j >= 12 && own[j] < 2 ) j--;
    }
    x[offset + 6] = j >= 12 ? ( 24 - j ) / 6f : 2;
    
    shots( own, opp, x, offset );
    
    // 10-14: escapes of the back checker and containment
    x[offset + 10] = escapes[blocks( own, 23 - oppBack )] / 36f;
    n = 36;
    for ( i = 15; i < 24 - oppBack; i++ ) n = Math.min( n, escapes[blocks( own, i )] );
    x[offset + 11] = ( 36 - n ) / 36f;
    x[offset + 12] = x[offset + 11] * x[offset + 11];
    for ( i = 15; i <= 23; i++ ) n = Math.min( n, escapes[blocks( own, i )] );
    x[offset + 13] = ( 36 - n ) / 36f;
    x[offset + 14] = x[offset + 13] * x[offset + 13];
    
    // 15: mobility
    n = 0;
    for ( i = 6; i < 25; i++ ) n += own[i] * ( i - 5 ) * escapes[blocks( opp, i )];
    x[offset + 15] = n / 3600f;
    
    // 16: one-sided moment beyond the mean
    int m = ( moment + total - 1 ) / total;
    // m above needs total above 0, since integer division by zero throws. It is the mean index
    // rounded up, e.g. moment 100 over 15 checkers gives 7.
    int count = 0;
    n = 0;
    for ( i = m + 1; i < 25; i++ ) {
      count += own[i];
      n += own[i] * ( i - m ) * ( i - m );
    }
    x[offset + 16] = count == 0 ? 0 : ( ( n + count - 1 ) / count ) / 400f;
    
    // 17-18: entering from the bar
    if ( own[24] > 0 ) {
      boolean two = own[24] > 1;
      int loss = 0;
      for ( i = 0; i < 6; i++ ) {
        for ( j = i + 1; j < 6; j++ ) {
          if ( opp[i] > 1 ) {
            loss += opp[j] > 1 ? 2 * ( i + j + 2 ) : two ? 2 * ( i + 1 ) : 0;
          } else if ( two && opp[j] > 1 ) {
            loss += 2 * ( j + 1 );
          }
        }
        if ( opp[i] > 1 ) loss += 4 * ( i + 1 );
      }
      x[offset + 17] = loss / ( 36 * 49 / 6f );
    }
    n = 0;
    for ( i = 0; i < 6; i++ ) if ( opp[i] > 1 ) n++;
    // n counts opposing points with 2 or more checkers among the first six. 6 such points give 1
    // and 0 give 0.
    x[offset + 18] = ( 36 - ( n - 6 ) * ( n - 6 ) ) / 36f;
    
    // 19: timing
    int t = 24 * own[24];
    int no = own[24];
    m = Math.max( oppBack, 11 );
    // The three loops share i, and each goes on from where the last one stopped.
    for ( i = 23; i > m; i-- ) {
      if ( own[i] > 0 && own[i] != 2 ) {
        int c = own[i] > 2 ? own[i] - 2 : 1;
        no += c;
        t += i * c;
      }
    }
    for ( ; i >= 6; i-- ) {
      no += own[i];
      t += i * own[i];
    }
    for ( ; i >= 0; i-- ) {
      if ( own[i] > 2 ) {
        t += i * ( own[i] - 2 );
        no += own[i] - 2;
      } else if ( own[i] < 2 && no >= 2 - own[i] ) {
        t -= i * ( 2 - own[i] );
        no -= 2 - own[i];
      }
    }
    x[offset + 19] = Math.max( t, 0 ) / 100f;
    
    // 20: backbone
    int pa = 23;
    while ( pa >= 1 && own[pa] < 2 ) pa--;
    int w = 0;
    count = 0;
    for ( i = pa - 1; i >= 1; i-- ) {
      if ( own[i] >= 2 ) {
        int d = pa - i;
        w += ( d <= 6 ? 11 : d <= 11 ? 13 - d : 0 ) * own[pa];
        count += own[pa];
      }
    }
    x[offset + 20] = count == 0 ? 0 : 1 - w / ( count * 11f );
    
    // 21-22: back game
    int a = 0;
    count = 0;
    for ( i = 18; i < 25; i++ ) {
      if ( i < 24 && own[i] > 1 ) a++;
      count += own[i];
    }
    if ( a > 1 ) x[offset + 21] = ( count - 3 ) / 4f;
    else if ( a == 1 ) x[offset + 22] = count / 8f;
    
    // 23: free pips
    n = 0;
    for ( i = 0; i < oppBack; i++ ) n += own[i] * ( i + 1 );
    x[offset + 23] = n / 100f;
    
    // 24: back escapes after the nearest block
    x[offset + 24] = escapes1[blocks( own, 23 - oppBack )] / 36f;
  }
  
  /** Values 7-9: the most pips lost, and the rolls that hit one or two of the opposing blots. */
  private static void shots( int[] own, int[] opp, float[] x, int offset )
  {
    int homePoints = 0;
    for ( int i = 0; i < 6; i++ ) if ( own[i] > 0 ) homePoints++;
    // One set of hitters per way, as bits of own points: single dice, two dice a > b, a double a
    // played k times.
    int[] direct = new int[7];
    int[][] twoDice = new int[7][7];
    int[][] doubles = new int[7][5];
    // j starts at 23 only when own holds 3 or more points among its first six.
    for ( int j = homePoints > 2 ? 23 : 21; j >= 0; j-- ) {
      if ( opp[j] != 1 ) continue;
      for ( int i = 24 - j; i < 25; i++ ) {
        if ( own[i] == 0 || i < 6 && own[i] == 2 ) continue;
        // Distance from own index i to the blot, which sits on own index 23 - j. Example: a blot
        // on opp index 20 and a hitter on 8 give 5.
        int d = i - ( 23 - j );
        if ( d <= 6 ) direct[d] |= 1 << i;
        for ( int a = 2; a <= 6; a++ ) {
          int b = d - a;
          // opp[23 - i + a] is the landing point after the first die. One of the two orders has to
          // land open.
          if ( b >= 1 && b < a && ( opp[23 - i + a] < 2 || opp[23 - i + b] < 2 ) )
            twoDice[a][b] |= 1 << i;
        }
        for ( int a = 1; a <= 6; a++ ) {
          for ( int k = 2; k <= 4; k++ ) {
            if ( k * a != d ) continue;
            int s = a;
            while ( s < d && opp[23 - i + s] < 2 ) s += a;
            if ( s == d ) doubles[a][k] |= 1 << i;
          }
        }
      }
    }
    
    int pipSum = 0, hitOne = 0, hitTwo = 0;
    int[] dist = new int[4];
    int[] set = new int[4];
    for ( int a = 1; a <= 6; a++ ) {
      for ( int b = 1; b <= a; b++ ) {
        int ways, directWays;
        if ( a == b ) {
          ways = 4;
          directWays = 1;
          for ( int k = 0; k < 4; k++ ) {
            dist[k] = ( k + 1 ) * a;
            set[k] = k == 0 ? direct[a] : doubles[a][k + 1];
          }
        } else {
          ways = 3;
          directWays = 2;
          dist[0] = b; set[0] = direct[b];
          dist[1] = a; set[1] = direct[a];
          dist[2] = a + b; set[2] = twoDice[a][b];
        }
        int chequers = 0, pips = 0;
        if ( own[24] == 0 ) {
          int last = -1;
          for ( int w = 0; w < ways; w++ ) {
            if ( set[w] == 0 ) continue;
            // k ends on the highest set bit, the rearmost hitter for that way.
            int k = 24;
            while ( ( set[w] & ( 1 << k ) ) == 0 ) k--;
            pips = Math.max( pips, k - dist[w] + 1 );
            if ( w < directWays ) {
              if ( last != k || own[k] != 1 ) chequers++;
              last = k;
              if ( a == b && set[w] != 1 << k ) chequers++;
            } else {
              chequers = Math.max( chequers, 1 );
              if ( blotOnWay( opp, 23 - k, a, b, w ) ) chequers++;
            }
          }
        } else if ( own[24] == 1 ) {
          boolean entered = false;
          for ( int w = 0; w < ways; w++ ) {
            if ( w < directWays ) {
              for ( int k = 24; k >= 1; k-- ) {
                if ( ( set[w] & ( 1 << k ) ) == 0 ) continue;
                if ( entered && k != 24 ) break;
                if ( k != 24 ) {
                  if ( opp[dist[1 - w] - 1] > 1 ) break;
                } else {
                  entered = true;
                }
                chequers++;
                pips = Math.max( pips, k - dist[w] + 1 );
              }
            } else if ( ( set[w] & ( 1 << 24 ) ) != 0 ) {
              chequers = Math.max( chequers, 1 );
              pips = Math.max( pips, 25 - dist[w] );
              if ( blotOnWay( opp, 1, a, b, w ) ) chequers++;
            }
          }
        } else {
          for ( int w = 0; w < directWays; w++ ) {
            if ( ( set[w] & ( 1 << 24 ) ) != 0 ) {
              chequers++;
              pips = Math.max( pips, 25 - dist[w] );
            }
          }
        }
        // Non-doubles weigh 2 and doubles 1, so the weights over all rolls add up to 36.
        int weight = a == b ? 1 : 2;
        pipSum += weight * pips;
        if ( chequers >= 1 ) hitOne += weight;
        if ( chequers >= 2 ) hitTwo += weight;
      }
    }
    x[offset + 7] = pipSum / 432f;
    x[offset + 8] = hitOne / 36f;
    x[offset + 9] = hitTwo / 36f;
  }
  
  /** Whether opp[base + s] is a blot for a landing point s of indirect way w of the roll a, b. */
  private static boolean blotOnWay( int[] opp, int base, int a, int b, int w )
  {
    if ( a != b ) return opp[base + a] == 1 || opp[base + b] == 1;
    // For way w of a double, the landing points checked run from a up to w·a, e.g. w 2 checks a
    // and 2a, short of the final 3a.
    for ( int s = a; s <= w * a; s += a )
      if ( opp[base + s] == 1 ) return true;
    return false;
  }
}
