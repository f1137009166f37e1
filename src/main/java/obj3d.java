/**
 * One model object as Ring.LoadData reads it from a .3dd file: its points and its coloured
 * triangles.
 */
public class obj3d {

  int posX,posY,posZ;
  int numPoints=0,numPolys=0;
  point3d point[];
  poly3d poly[];

  /**
   * mp and mpl are the numbers of points and polygons that will be added.
   */
  public obj3d(int x,int y,int z,int mp,int mpl) {
      posX=x;
      posY=y;
      posZ=z;
      point=new point3d[mp];
      poly=new poly3d[mpl];
  }

  public void addLocalPoint(int x,int y,int z) {
      point[numPoints++]=new point3d(x,y,z);
  }

  public void addLocalPoly(int a,int b,int c,int red,int green,int blue) {
      poly[numPolys++]=new poly3d(a,b,c,red,green,blue);
  }

  /**
   * Gives every point the smoothed normal of the polygons that use it.
   */
  public void setGNormals() {
      float[] v=new float[numPoints*3];
      int[] idx=new int[numPolys*3];

      for (int i=0;i<numPoints;i++) {
        v[i*3]=point[i].localX;
        v[i*3+1]=point[i].localY;
        v[i*3+2]=point[i].localZ;
      }
      for (int i=0;i<numPolys;i++) {
        idx[i*3]=poly[i].fp;
        idx[i*3+1]=poly[i].fp1;
        idx[i*3+2]=poly[i].fp2;
      }

      float[] n=a3dUTIL.getNormal(a3dUTIL.generateNormals(v,idx,1));

      for (int i=0;i<numPoints;i++) {
        point[i].nX=n[i*3];
        point[i].nY=n[i*3+1];
        point[i].nZ=n[i*3+2];
      }
  }
}

class point3d {
  int localX,localY,localZ;
  float nX,nY,nZ;

  point3d(int x,int y,int z) {
      localX=x;
      localY=y;
      localZ=z;
  }
}

class poly3d {
  int fp,fp1,fp2;
  int red,green,blue;

  poly3d(int a,int b,int c,int r,int g,int bl) {
      fp=a;
      fp1=b;
      fp2=c;
      red=r;
      green=g;
      blue=bl;
  }
}
