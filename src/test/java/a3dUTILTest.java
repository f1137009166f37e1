/*
 * Checks a3dUTIL's math and image helpers against small known inputs. Matrices are 12 floats: the
 * 3x3 part is in entries 0..8 and the translation in 9..11. Quaternions are x,y,z,w, and
 * angle-axis arrays are x,y,z followed by the angle.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class a3dUTILTest
{
	private static final float[] IDENTITY={1,0,0,0,1,0,0,0,1,0,0,0};

	@Test
	public void invertMatrixGivesTheInverseAndIdentityWhenSingular()
	{
		// Doubling the first row and adding a translation means a transpose would not invert it.
		// Passing inv as both input and output checks aliasing; both products must come back as
		// identity.
		final float[] m=new float[12];
		final float[] r=new float[12];
		a3dUTIL.rotationMatrix(1,2,3,0.7f,m);
		m[0]*=2;
		m[1]*=2;
		m[2]*=2;
		m[9]=4;
		m[10]=-5;
		m[11]=6;
		final float[] inv=m.clone();
		a3dUTIL.invertMatrix(inv,inv);
		a3dUTIL.concatenateMatrix(m,inv,r);
		assertArrayEquals(IDENTITY,r,1e-5f);
		a3dUTIL.concatenateMatrix(inv,m,r);
		assertArrayEquals(IDENTITY,r,1e-5f);

		// A singular, all-zero matrix yields exactly identity.
		a3dUTIL.invertMatrix(new float[12],r);
		assertArrayEquals(IDENTITY,r,0);
	}
	@Test
	public void transformMatrixKeepsThePivot()
	{
		final float[] m=new float[12];
		// The assertions read x' = m[0]*x + m[9]: x=0 gives 2 and x=1 gives 4, so m[0] is 2.
		a3dUTIL.transformMatrix(3,0,0, 1,0,0, 0,0,1,0, 2,1,1, 0,0,1,0, m,new float[12]);
		assertEquals(2,m[9],1e-6);
		assertEquals(4,1*m[0]+m[9],1e-6);
	}
	@Test
	public void concatenateMatrixAppliesBacaFirstAndFlipsEc()
	{
		final float[] move=new float[12];
		final float[] scale=new float[12];
		final float[] r=new float[12];
		// concatenateMatrix(a,b,r) applies a before b: moving by 1 and then scaling by 2 puts the
		// translation at 2, while scaling first leaves it at 1.
		a3dUTIL.positionMatrix(1,0,0,move);
		a3dUTIL.scaleMatrix(2,2,2,scale);
		a3dUTIL.concatenateMatrix(move,scale,r);
		assertEquals(2,r[9],0);
		a3dUTIL.concatenateMatrix(scale,move,r);
		assertEquals(1,r[9],0);

		// With ecFlipEnabled set, each concatenation toggles the static a3dSWH.ec. The finally
		// block resets the flag because statics outlive this test.
		a3dSWH.ec=false;
		try
		{
			a3dUTIL.ecFlipEnabled=true;
			a3dUTIL.concatenateMatrix(move,scale,r);
			assertTrue(a3dSWH.ec);
			a3dUTIL.concatenateMatrix(move,scale,r);
			assertFalse(a3dSWH.ec);
			a3dUTIL.ecFlipEnabled=false;
			a3dUTIL.concatenateMatrix(move,scale,r);
			assertFalse(a3dSWH.ec);
		}finally{
			a3dUTIL.ecFlipEnabled=false;
		}
	}
	@Test
	public void rotationMatrixWithoutAxisIsIdentityAndKeepsTranslation()
	{
		final float[] m={9,9,9,9,9,9,9,9,9,7,7,7};
		// An axis of length 1e-9 counts as no axis: all nine rotation entries become identity,
		// while the translation 7,7,7 is kept.
		a3dUTIL.rotationMatrix(0,0,1e-9f,1,m);
		assertArrayEquals(new float[]{1,0,0,0,1,0,0,0,1,7,7,7},m,0);
	}
	@Test
	public void quaternionsAndAngleAxis()
	{
		final float[] q=new float[4];
		// The axis (0,0,2) is normalised, and angle π gives z=sin(π/2)=1 and w=cos(π/2)=0; a zero
		// axis gives the identity quaternion.
		a3dUTIL.angleAxisToQuat(new float[]{0,0,2,(float)Math.PI},q);
		assertArrayEquals(new float[]{0,0,1,0},q,1e-6f);
		a3dUTIL.angleAxisToQuat(new float[]{0,0,0,1},q);
		assertArrayEquals(new float[]{0,0,0,1},q,0);

		final float[] a=new float[4];
		// w=.7071 means a half-angle of π/4, so the result is π/2 about z; the identity quaternion
		// comes back as a zero axis with angle 0.
		a3dUTIL.quatToAngleAxis(new float[]{0,0,.7071f,.7071f},a);
		assertArrayEquals(new float[]{0,0,1,(float)(Math.PI/2)},a,1e-5f);
		a3dUTIL.quatToAngleAxis(new float[]{0,0,0,1},a);
		assertArrayEquals(new float[]{0,0,0,0},a,0);
	}
	@Test
	public void slerpEndsMiddleAndShorterArc()
	{
		// qb turns 90° about z, so t=0.5 must give 45°. The negated qb is the same rotation, and
		// the identical halfway result shows that slerp takes the shorter arc.
		final float h=(float)Math.sqrt(0.5);
		final float[] qa={0,0,0,1};
		final float[] qb={0,0,h,h};
		final float[] halfway={0,0,(float)Math.sin(Math.PI/8),(float)Math.cos(Math.PI/8)};
		final float[] q=new float[4];
		a3dUTIL.slerp(qa,qb,0,q);
		assertArrayEquals(qa,q,1e-6f);
		a3dUTIL.slerp(qa,qb,1,q);
		assertArrayEquals(qb,q,1e-6f);
		a3dUTIL.slerp(qa,qb,0.5f,q);
		assertArrayEquals(halfway,q,1e-6f);
		a3dUTIL.slerp(qa,new float[]{0,0,-h,-h},0.5f,q);
		assertArrayEquals(halfway,q,1e-6f);
	}
	@Test
	public void generateNormalsFlatAndSmooth()
	{
		// Face 0,1,2 lies in z=0 and face 0,2,3 in x=0. Flat mode gives (0,0,-1) and (-1,0,0), the
		// opposite of the cross product a→b × a→c, and indexes each corner to its face. In smooth
		// mode, the shared vertices 0 and 2 get (-h,0,-h).
		final float[] v={0,0,0, 1,0,0, 0,1,0, 0,0,1};
		final int[] idx={0,1,2, 0,2,3};
		final Object flat=a3dUTIL.generateNormals(v,idx,0);
		assertArrayEquals(new float[]{0,0,-1, -1,0,0},a3dUTIL.getNormal(flat),0);
		assertArrayEquals(new int[]{0,0,0,1,1,1},a3dUTIL.getNormalI(flat));

		final Object smooth=a3dUTIL.generateNormals(v,idx,1);
		final float h=(float)Math.sqrt(0.5);
		assertArrayEquals(new float[]{-h,0,-h, 0,0,-1, -h,0,-h, -1,0,0},a3dUTIL.getNormal(smooth),1e-6f);
		assertArrayEquals(idx,a3dUTIL.getNormalI(smooth));
	}
	@Test
	public void convertToTriFansFacesAndReversesWinding()
	{
		// -1 ends a face: the quad fans from its first vertex into 0,1,2 and 0,2,3, and false
		// reverses each triangle's winding.
		final int[] faces={0,1,2,3,-1,4,5,6,-1};
		assertArrayEquals(new int[]{0,1,2, 0,2,3, 4,5,6},a3dUTIL.convertToTri(faces,true));
		assertArrayEquals(new int[]{2,1,0, 3,2,0, 6,5,4},a3dUTIL.convertToTri(faces,false));
	}
	@Test
	public void imgLoadReadsSizeAndPixelsOrGivesNull() throws Exception
	{
		// imgLoad fills size with width and then height, and returns the pixels row by row with
		// alpha 0xff set; a missing file gives null.
		final BufferedImage img=new BufferedImage(3,2,BufferedImage.TYPE_INT_RGB);
		final int[] rgb={0xff0000,0x00ff00,0x0000ff,0x123456,0xffffff,0x000000};
		img.setRGB(0,0,3,2,rgb,0,3);
		final File f=File.createTempFile("img",".png");
		f.deleteOnExit();
		ImageIO.write(img,"png",f);

		final int[] size=new int[2];
		final int[] pixels=a3dUTIL.imgLoad(f.getPath(),size,new Canvas());
		assertArrayEquals(new int[]{3,2},size);
		for(int i=0;i<rgb.length;i++)
		{
			assertEquals(0xff000000|rgb[i],pixels[i]);
		}
		assertNull(a3dUTIL.imgLoad(f.getPath()+".missing",size,new Canvas()));
	}
}
