/*
 * Bundles one mesh's vertex positions, normals, bone indices and bone weights with its triangle
 * index list; the constructor keeps the given array references as they are, without copying or
 * checking them.
 */
package valrarix._engine20;

import java.util.HashMap;

public final class MeshData
{
  //vertex positions
  public final float[] vertices;
  
  //blend indices
  public final byte[] boneIndices;
  
  //vertex normals
  public final float[] normals;
  
  //blend weights
  public final byte[] boneWeights;
  
  //triangle indices
  public final short[] indices;
  /**
   * Taken as passed in; it is not checked against the length of indices.
   */
  public final int indexCount;
  
  public String name;
  public HashMap properties;
  
  public MeshData(float[] p_verts, byte[] p_bindices, float[] p_normals, byte[] p_bweights, short[] p_triangles, int p_indexCount)
  {
    vertices = p_verts;
    boneIndices = p_bindices;
    normals = p_normals;
    boneWeights = p_bweights;
    indices = p_triangles;
    indexCount = p_indexCount;
  }
}
