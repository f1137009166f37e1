/*
 * Checks what obj3d's add methods store, and that setGNormals gives the two points shared by both
 * triangles the combined normal (-h,0,-h).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class obj3dTest {

  @Test
  public void keepsPointsAndPolygonsAndSmoothsNormals() {
      // The capacities match the adds exactly; one more addLocalPoint would throw
      // ArrayIndexOutOfBoundsException.
      obj3d o=new obj3d(0,0,0,4,2);
      o.addLocalPoint(0,0,0);
      o.addLocalPoint(20,0,0);
      o.addLocalPoint(0,20,0);
      o.addLocalPoint(0,0,20);
      o.addLocalPoly(0,1,2,255,128,0);
      o.addLocalPoly(0,2,3,10,20,30);
      o.setGNormals();

      assertEquals(4,o.numPoints);
      assertEquals(2,o.numPolys);
      assertEquals(20,o.point[1].localX,0);
      assertEquals(3,o.poly[1].fp2);
      assertEquals(128,o.poly[0].green);
      // points 0 and 2 are shared by both faces, 1 and 3 belong to one face each
      float h=(float)Math.sqrt(0.5);
      float[][] expected={{-h,0,-h},{0,0,-1},{-h,0,-h},{-1,0,0}};
      for (int i=0;i<4;i++) {
        assertEquals(expected[i][0],o.point[i].nX,1e-5);
        assertEquals(expected[i][1],o.point[i].nY,1e-5);
        assertEquals(expected[i][2],o.point[i].nZ,1e-5);
      }
  }
}
