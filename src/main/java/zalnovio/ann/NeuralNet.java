package zalnovio.ann;

import javax.microedition.rms.InvalidRecordIDException;

public final class NeuralNet
{
  /**
   * File format, all big-endian ints: layer count, one gain per layer as float bits, then per
   * layer its neuron count and per neuron its input count and weights, then one bias per neuron. A
   * missing resource throws; a truncated one is logged, closed and throws too.
   */
  public NeuralNet( String filename ) throws InvalidRecordIDException
  {
    java.io.InputStream stream = getClass().getResourceAsStream(filename);
    if ( stream != null ) {
      // stream is ready
      java.io.DataInputStream dataIn = new java.io.DataInputStream( stream );
      try {
        // read number of layers
        int layers = dataIn.readInt();
        weights = new float[layers][][];
        gains = new float[layers];
        maxLayerSize = 0;
        
        // read gains
        for ( int layer = 0; layer < layers; layer++ ) {
          gains[layer] = Float.intBitsToFloat( dataIn.readInt() );
        }
        
        // read weights
        for ( int layer = 0; layer < layers; layer++ ) {
          // read layer size
          weights[layer] = new float[dataIn.readInt()][];
          if ( maxLayerSize < weights[layer].length )
            maxLayerSize = weights[layer].length;
          // read weights between layer and its predecessor
          for ( int neuron = 0; neuron < weights[layer].length; neuron++ ) {
            // read layer size and allocate weight space
            weights[layer][neuron] = new float[ dataIn.readInt() ];
            for ( int input = 0; input < weights[layer][neuron].length; input++ ) {
              weights[layer][neuron][input] =
                Float.intBitsToFloat( dataIn.readInt() );
            }
          }
        }
        
        // read biases
        biases = new float[layers][];
        for ( int layer = 0; layer < layers; layer++ ) {
          biases[layer] = new float[ weights[layer].length ];
          for ( int neuron = 0; neuron < weights[layer].length; neuron++ ) {
            biases[layer][neuron] = Float.intBitsToFloat( dataIn.readInt() );
          }
        }
        
        stream.close();
        
        // initialize activation and output buffers
        initBuffers();
      } catch ( java.io.IOException ex ) {
        zalnovio.utils.ConsoleLog.error( "invalid resource " + filename );
        try {
          stream.close();
        } catch ( java.io.IOException closeEx ) {
        }
        throw new InvalidRecordIDException( filename );
      }
    } else {
      throw new InvalidRecordIDException();
    }
  }
  
  private void initBuffers()
  {
    // Both buffers are sized for the widest layer so every layer can reuse them by swapping.
    activations = new float[maxLayerSize];
    nextActivations = new float[maxLayerSize];
    
    for ( int i = 0; i < maxLayerSize; i++ ) {
      activations[i] = 0;
      nextActivations[i] = 0;
    }
    
    // compute epsilon
    minInput = 1.0f;
    // Inputs at or below 0.001 are skipped in feedForward; this speeds up sparse encodings at a
    // small cost in precision.
    minInput /= 1e3;
  }
  
  /**
   * Returns the internal activation buffer, which the next call overwrites; copy it to keep the
   * values. Not safe for concurrent use.
   */
  public final float[] feedForward( float[] inputs )
  {
    int layer, neuron, input;
    float activity;
    float input_value;
    
    // compute first layer
    for ( neuron = 0; neuron < weights[0].length; neuron++ ) {
      activity = biases[0][neuron];
      activations[neuron] = activity;
    }
    
    for ( input = 0; input < weights[0][0].length; input++ ) {
      // iterate inputs
      input_value = inputs[input];
      // bypass negligible inputs
      if ( input_value > minInput ) {
        for ( neuron = 0; neuron < weights[0].length; neuron++ ) {
          // iterate neurons
          activity = input_value * weights[0][neuron][input];
          activations[neuron] += activity;
        }
      }
    }
    for ( neuron = 0; neuron < weights[0].length; neuron++ ) {
      // iterate neurons
      // apply gain
      activations[neuron] *= gains[0];
      // transfer function
      activations[neuron] = sigmoid( activations[neuron] );
    }
    
    // compute remaining layers
    for ( layer = 1; layer < weights.length; layer++ ) {
      // iterate subsequent layers
      for ( neuron = 0; neuron < weights[layer].length; neuron++ ) {
        nextActivations[neuron] = biases[layer][neuron];
      }
      // Input count is taken from neuron 0, so all neurons of a layer must have the same number of
      // inputs.
      for ( input = 0; input < weights[layer][0].length; input++ ) {
        // iterate neurons of previous layer
        // bypass negligible inputs
        if ( activations[input] > minInput ) {
          input_value = activations[input];
          for ( neuron = 0; neuron < weights[layer].length; neuron++ ) {
            // iterate neurons of current layer
            activity = input_value * weights[layer][neuron][input];
            nextActivations[neuron] += activity;
          }
        }
      }
      // process results
      for ( neuron = 0; neuron < weights[layer].length; neuron++ ) {
        // apply gain
        nextActivations[neuron] *= gains[layer];
        // transfer function
        nextActivations[neuron] = sigmoid( nextActivations[neuron] );
      }
      
      // The swap makes this layer's outputs the next layer's inputs without copying.
      float[] tmp = activations;
      activations = nextActivations;
      nextActivations = tmp;
    }
    
    return activations;
  }
  
  private static float sigmoid( float x )
  {
    return (float) (1 / (1 + expApprox(-x)));
  }
  
  // exp(x) by its Taylor series
  private static double expApprox( double x )
  {
    if ( x == 0 ) return 1;
    long cutoff = 50;
    
    
    double negCond = 1;
    if ( x < 0 ) {
      x = -x; negCond = -1;
    }
    
    double sum = 1.0; // 0-th term
    double term = x / 1; // first term = x^1/1!
    for ( long n = 2; n < cutoff; n++ ) {
      sum += term; // n'th term = x^n/n!
      term = term * x / n; // build next term
      
    }
    
    if ( negCond < 0 ) return 1.0/sum;
    return sum;
  }
  
  float[][][] weights;
  private float[][] biases;
  private float[] gains;
  private float[] activations;
  private float[] nextActivations;
  int maxLayerSize;
  private float minInput;
}
