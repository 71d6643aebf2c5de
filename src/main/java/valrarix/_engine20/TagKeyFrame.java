/*
 * Stores a tag's position, up vector and forward vector for a number of frames, each kept as xyz
 * triples packed into flat arrays of three floats per frame. The protected setters write frame i
 * at offsets 3i to 3i+2; the public getter and toString read frame 0 only.
 */
package valrarix._engine20;

import android.util.Log;

public final class TagKeyFrame
{
  private final float[] positions;
  private final float[] upVectors;
  private final float[] forwardVectors;
  
  private String tagName;
  
  public TagKeyFrame(int p_frameCount)
  {
    positions = new float[ p_frameCount * 3 ];
    upVectors = new float[ p_frameCount * 3 ];
    forwardVectors = new float[ p_frameCount * 3 ];
  }

  
  /**
   * For example, frame 2 writes elements 6, 7 and 8; an index at or past the frame count throws
   * ArrayIndexOutOfBoundsException.
   */
  protected final void setPosition(float p_x, float p_y, float p_z, int p_index)
  {
    positions[p_index*3] = p_x;
    positions[p_index*3+1] = p_y;
    positions[p_index*3+2] = p_z;
  }

  //copies the position of the first frame into the given vector
  public final void getPosition(Vector3 p_targetVector)
  {
    final float[] source = positions;
    // With a frame count of zero the arrays are empty, so the fallback vector (0, 0, 1) is written
    // instead of reading element 0.
    if( source.length <= 0 )
    {
      Log.v("KF Engine", "ERROR: Tried to get tag value on invalid frame 0");
      p_targetVector.y = 0.0f;
      p_targetVector.x = 0.0f;
      p_targetVector.z = 1.0f;
    }
    else
    {
      p_targetVector.x = source[0];
      p_targetVector.y = source[1];
      p_targetVector.z = source[2];
    }
  }

  
  protected final void setTagName(String p_newName)
  {
    tagName = p_newName;
  }

  
  protected final void setUp(float p_x, float p_y, float p_z, int p_index)
  {
    upVectors[p_index*3] = p_x;
    upVectors[p_index*3+1] = p_y;
    upVectors[p_index*3+2] = p_z;
  }

  
  protected final void setForward(float p_x, float p_y, float p_z, int p_index)
  {
    forwardVectors[p_index*3] = p_x;
    forwardVectors[p_index*3+1] = p_y;
    forwardVectors[p_index*3+2] = p_z;
  }
  
  
  @Override
  public final String toString()
  {
    // With zero frames this indexing throws, unlike getPosition.
    String result = "Tag Pos " + positions[0] + " " + positions[1] + " " + positions[2];
    result += "   Up: " + upVectors[0] + " " + upVectors[1] + " " + upVectors[2];
    result += "   Fw: " + forwardVectors[0] + " " + forwardVectors[1] + " " + forwardVectors[2];
    return result;
  }
}
