package valrarix._engine20;

public final class Cursor
{
  final Animation owner;
  
  //index of the current keyframe
  public int index;
  
  //time within that keyframe
  public int offset;
  
  //positive or negative
  public int count;
  
  /**
   * A new cursor starts at keyframe 0 with zero offset and count; its owner is fixed for life.
   */
  protected Cursor(Animation p_owner)
  {
    owner = p_owner;
    index = 0;
    offset = 0;
    count = 0;
  }
}
