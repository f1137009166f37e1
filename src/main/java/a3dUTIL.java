/*
 * Static helpers for a small 3D pipeline: they build face or smoothed vertex normals from indexed
 * triangles, load images into ARGB pixel arrays, and build, combine and invert 12-float affine
 * matrices. They also convert between quaternions and angle-axis form, interpolate quaternions
 * with slerp, and split -1-terminated polygons into triangles. Matrices are float[12], with a
 * row-major 3x3 linear part in 0..8 and the translation in 9..11, applied to row vectors, so
 * concatenateMatrix(a, b) transforms by a first and then by b. transformMatrix builds on
 * rotationMatrix, concatenateMatrix and transposeMatrix in that convention. Normal data travels as
 * a two-element Object pack that getNormal and getNormalI read back.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.net.URL;

public class a3dUTIL 
{
	//when set, every concatenateMatrix call toggles a3dSWH.ec
	public static boolean ecFlipEnabled;

	/**
	 * Reads slot 1 of a pack from generateNormals: one int per entry of the input index array,
	 * naming the normal that corner uses.
	 */
	public static final int[] getNormalI(final Object normalsPack)
	{
		return (int[])(((Object[])normalsPack)[1]);
	}
	/**
	 * Reads slot 0 of the pack: normals as flat x,y,z floats, one triple per face or, when
	 * smoothed, one per vertex.
	 */
	public static final float[] getNormal(final Object normalsPack)
	{
		return (float[])(((Object[])normalsPack)[0]);
	}
	/**
	 * Expects vertexes as flat x,y,z triples and vertindex as triangle index triples, so its
	 * length must be a multiple of three; only the sign of smoothing is used. Flat mode stores one
	 * normal per face and points all three corners at it; smooth mode sums each face normal into
	 * its three vertices, then averages and renormalizes, so a vertex used by no face keeps a zero
	 * normal.
	 */
	public static final Object generateNormals(final float[]vertexes,
		final int[]vertindex,
		final float smoothing)
	{
		//a positive value requests smoothed per-vertex normals
		final boolean smooth=(smoothing > 0);
		float[] normalsX=null;
		float[] countSum=null;
		
		final int idxm=vertindex.length;
		final int[] iNorms=new int[idxm];
		final int vcnt=vertexes.length / 3;
		if(smooth)
		{
			normalsX=new float[vertexes.length];
			countSum=new float[vcnt];
		}
		int i,idx;
		
		float x1,y1,z1;
		float x2,y2,z2;
		float x3,y3,z3;
		float ux,uy,uz;
		float vx,vy,vz;
		float nx,ny,nz,vl;
		// Sized by whole triangles: a 6-entry index array gives 2 faces and 6 floats.
		float[] normx=new float[vertindex.length/3*3];
		//generate one normal per face
		idx=0;
		for(i=0;i<idxm;i+=3,idx++)
		{
			//A
			final int vindex1=vertindex[i];
			// (v<<1)+v is v*3, the offset of vertex v's x in the flat array.
			final int vind1=(vindex1 << 1)+vindex1;
			x1=vertexes[vind1];
			y1=vertexes[vind1+1];
			z1=vertexes[vind1+2];
			//B
			final int vindex2=vertindex[i+1];
			final int vind2=(vindex2 << 1)+vindex2;
			x2=vertexes[vind2];
			y2=vertexes[vind2+1];
			z2=vertexes[vind2+2];
			//C
			final int vindex3=vertindex[i+2];
			final int vind3=(vindex3 << 1)+vindex3;
			
			x3=vertexes[vind3];
			y3=vertexes[vind3+1];
			z3=vertexes[vind3+2];

			// b - a
			ux=x2-x1;
			uy=y2-y1;
			uz=z2-z1;
			// c - a
			vx=x3-x1;
			vy=y3-y1;
			vz=z3-z1;
			//Cross Product
			nx=uy*vz-uz*vy;
			ny=uz*vx-ux*vz;
			nz=ux*vy-uy*vx;
			vl=(float)Math.sqrt(nx*nx+ny*ny+nz*nz);
			// A degenerate face with zero area keeps a zero normal instead of dividing by zero.
			// Normals are scaled by -1, so they point opposite to (b-a)x(c-a).
			if(vl!=0)
			{
				vl=-1.0f/vl;
				nx*=vl;
				ny*=vl;
				nz*=vl;
			}
			normx[idx*3]=nx;
			normx[idx*3+1]=ny;
			normx[idx*3+2]=nz;
			// Every corner of face idx points at normal idx, so iNorms has the same shape as
			// vertindex.
			iNorms[i]=idx;
			iNorms[i+1]=idx;
			iNorms[i+2]=idx;
			if(smooth)
			{
				normalsX[vind1]+=nx;
				normalsX[vind1+1]+=ny;
				normalsX[vind1+2]+=nz;
				countSum[vindex1]++;
				normalsX[vind2]+=nx;
				normalsX[vind2+1]+=ny;
				normalsX[vind2+2]+=nz;
				countSum[vindex2]++;
				normalsX[vind3]+=nx;
				normalsX[vind3+1]+=ny;
				normalsX[vind3+2]+=nz;
				countSum[vindex3]++;
			}
		}
		//average and normalize the accumulated per-vertex normals
		if(smooth)
		{
			for(i=0,idx=0;idx<vcnt;i+=3,idx++)
			{
				//A
				nx=normalsX[i];
				ny=normalsX[i+1];
				nz=normalsX[i+2];
				// Dividing by the face count gives the mean; e.g. faces with (0,0,-1) and (-1,0,0)
				// sum to (-1,0,-1), average to (-0.5,0,-0.5) and normalize to about
				// (-0.707,0,-0.707).
				vl=countSum[idx];
				if(vl != 0)
				{
					vl=(1.0f / vl);
					nx *= vl;
					ny *= vl;
					nz *= vl;
				}
				vl=(float)Math.sqrt(nx*nx+ny*ny+nz*nz);
				if(vl != 0)
				{
					vl=1.0f/vl;
					nx *= vl;
					ny *= vl;
					nz *= vl;
				}
				normalsX[i]=nx;
				normalsX[i+1]=ny;
				normalsX[i+2]=nz;
			}
			// Smoothed normals share the vertex numbering, so the normal index array is a copy of
			// the vertex index array.
			System.arraycopy(vertindex,0,iNorms,0,vertindex.length);
			normx=normalsX;
		}
		//regist generated data
		Object[] normPack;
		normPack=new Object[2];
		normPack[0]=normx;
		normPack[1]=iNorms;
		return(normPack);
	}
	/**
	 * Blocks until the tracker finishes with img; returns null if the wait throws or the width or
	 * height is still negative, meaning the size never became known, and otherwise the same image.
	 */
	public static final Image imgWait(final Image img,final Component parent) 
	{
		try
		{
			final MediaTracker mt=new MediaTracker(parent);
			mt.addImage(img,0);
			//requested system resource
			mt.waitForID(0);
			final int w=img.getWidth(null);
			final int h=img.getHeight(null);
			if(w < 0)
				throw new Exception();
			if(h < 0)
				throw new Exception(); 
		}catch(Exception e){
			return(null);
		}
		return(img);
	}
	/**
	 * Loads from a URL through the component's toolkit, waits for it, then grabs the pixels;
	 * dataSize needs room for two ints and receives width and height.
	 */
	public static final int[] imgLoad(final URL url,
		final int[]dataSize,
		final Component parent)
	{
		Image imgTemp=parent.getToolkit().getImage(url);
		imgTemp=imgWait(imgTemp,parent);
		if(imgTemp != null)
		{
			return(imgGrabber(imgTemp,dataSize));
		}else{
			return(null);
		}
	}
	/**
	 * Same as the URL form but hands a file path to Toolkit.getImage.
	 */
	public static final int[] imgLoad(final String file,
		final int[]dataSize,
		final Component parent)
	{
		Image imgTemp=parent.getToolkit().getImage(file);
		imgTemp=imgWait(imgTemp,parent);
		if(imgTemp != null)
		{
			return(imgGrabber(imgTemp,dataSize));
		}else{
			return(null);
		}
	}
	/**
	 * Copies the image into a row-major int array in the default ARGB model, pixel (x,y) at y*w+x;
	 * dataSize[0] and [1] are written before grabbing, so they hold the size even when null is
	 * returned.
	 */
	public static final int[] imgGrabber(final Image img,
		final int[]dataSize)
	{
		final int w=dataSize[0]=img.getWidth(null);
		final int h=dataSize[1]=img.getHeight(null);
		final int[] pixels=new int[w*h];
		final PixelGrabber pg=new PixelGrabber(img,0,0,w,h,pixels,0,w);
		try
		{
			pg.grabPixels();
		}catch(InterruptedException e){
			// Restores the interrupt flag so callers still see the interruption.
			Thread.currentThread().interrupt();
			return(null);
		}
		//an aborted grab returns null
		if((pg.status() & ImageObserver.ABORT) != 0) return(null);
		return(pixels);
	}
	/**
	 * Sets the 3x3 part to identity and the translation 9..11 to zero.
	 */
	public static final void unitMatrix(final float[] aplica)
	{
		aplica[8]=aplica[4]=aplica[0]=1;
		aplica[11]=aplica[10]=aplica[9]=aplica[7]=aplica[6]=aplica[5]=aplica[3]=aplica[2]=aplica[1]=0;
	}
	/**
	 * Inverts the affine transform whose linear rows are (a,b,c),(d,e,f),(g,h,i) and whose
	 * translation is (j,k,l). All inputs are read into locals before buffer is written, so buffer
	 * may be the same array as entrada.
	 */
	public static final void invertMatrix(final float[] entrada,
		final float[] buffer)
	{
		float a1,a2,a3,b1,b2,b3,t0,t1,t2,t3,t4,t5;
		float det;
		final float a,d,g,j,b,e,h,k,c,f,i,l;
		a=entrada[0];
		d=entrada[3];
		g=entrada[6];
		j=entrada[9];
		b=entrada[1];
		e=entrada[4];
		h=entrada[7];
		k=entrada[10];
		c=entrada[2];
		f=entrada[5];
		i=entrada[8];
		l=entrada[11];
		a1=e*i-f*h;
		a2=h*c-b*i;
		a3=b*f-e*c;
		// Determinant by cofactor expansion down the first column; a1..a3, scaled by 1/det, are
		// also the first row of the inverse.
		det=a*a1+d*a2+g*a3;	
		if(det!=0)
		{
			det=1.0f/det;
			//Compute adjoint.
			buffer[0]=a1*det;
			buffer[1]=a2*det;
			buffer[2]=a3*det;
			
			t0=a*det;
			t3=d*det;
			t2=g*det;
			t5=j*det;
			
			buffer[3]=t2*f-t3*i;
			buffer[4]=t0*i-t2*c;
			buffer[5]=t3*c-t0*f;
			b1=t0*e-b*t3;
			b2=t0*h-b*t2;
			b3=t3*h-e*t2;
			t1=t5*b-k*t0;
			t4=t2*k-h*t5;
			t0=t3*k-e*t5;
			
			buffer[6]=b3;
			buffer[7]=-b2;
			buffer[8]=b1;
			
			// The new translation is -T times the inverse 3x3, so a point moved by the input and
			// then by buffer returns to where it started.
			buffer[9]=-(f*t4-i*t0+l*b3);
			buffer[10]=c*t4+i*t1+l*b2;
			buffer[11]=-(c*t0+f*t1+l*b1);
		}else{
			//singular matrix: identity
			buffer[8]=buffer[4]=buffer[0]=1; 
			buffer[11]=buffer[10]=buffer[9]=buffer[7]=buffer[6]=buffer[5]=buffer[3]=buffer[2]=buffer[1]=0; 
		}
		
	}
	public static final void scaleMatrix(final float x, 
		final float y,
		final float z, 
		final float[] aplica)
	{
		unitMatrix(aplica);
			//scaling	
		aplica[0]=x;//A';
	    aplica[4]=y;//E'
	    aplica[8]=z;//I'
	}
	public static final void positionMatrix(final float x,
		final float y,
		final float z,
		final float[] matrix)
	{
		unitMatrix(matrix);
		matrix[9]=x;
		matrix[10]=y;
		matrix[11]=z;
	}
	/**
	 * The angle is in radians, passed straight to Math.cos and Math.sin.
	 */
	public static final void rotyMatrix(final float degarad,
		final float[] matrix)
	{
		unitMatrix(matrix);
		matrix[0]=matrix[8]=(float)Math.cos(degarad);
		matrix[2]=-(matrix[6]=(float)Math.sin(degarad));
	}
	/**
	 * Example: pi/2 gives m[0]=m[4]=0, m[1]=1, m[3]=-1, so the row vector (1,0,0) maps to row 0,
	 * (0,1,0): x turns toward y.
	 */
	public static final void rotzMatrix(final float degarad,
		final float[] matrix)
	{
		unitMatrix(matrix);
		matrix[0]=matrix[4]=(float)Math.cos(degarad);
		matrix[3]=-(matrix[1]=(float)Math.sin(degarad));
	}
	public static final void rotxMatrix(final float degarad,
		final float[] matrix)
	{
		unitMatrix(matrix);
		matrix[4]=matrix[8]=(float)Math.cos(degarad);
		matrix[7]=-(matrix[5]=(float)Math.sin(degarad));
	}
	/**
	 * Writes only the 3x3 part for a rotation of degarad radians about (cx,cy,cz), normalized
	 * first; 9..11 are never touched, which transformMatrix relies on to keep the position it
	 * already stored.
	 */
	public static final void rotationMatrix(final float cx,
		final float cy,
		final float cz,
		final float degarad,
		final float[] matrix)
	{
		float len=(float)Math.sqrt(cx*cx+cy*cy+cz*cz);
		float x,y,z,s,c,xy,xz,yz;
		if(len < 0.00000001)
		{
			//identity rotation, translation part is left untouched
			matrix[0]=1;
			matrix[1]=0;
			matrix[2]=0;
			matrix[3]=0;
			matrix[4]=1;
			matrix[5]=0;
			matrix[6]=0;
			matrix[7]=0;
			matrix[8]=1;
			return;
		}
		len=(1.0f/len);
		x=cx*len;
		y=cy*len;
		z=cz*len;
		// Negating the angle stores the transpose of the usual column-vector matrix, which suits
		// row vectors; axis (0,0,1) with pi/2 gives m[1]=1 and m[3]=-1, the same as rotzMatrix.
		s=(float)Math.sin(-degarad);
		c=(float)Math.cos(-degarad);
		xy=x*y;
		xz=x*z;
		yz=y*z;
		matrix[0]=(1.0f-c)*x*x+c;
		matrix[1]=(1.0f-c)*xy-s*z; 
		matrix[2]=(1.0f-c)*xz+s*y;
		matrix[3]=(1.0f-c)*xy+s*z;
		matrix[4]=(1.0f-c)*y*y+c;
		matrix[5]=(1.0f-c)*yz-s*x;
		matrix[6]=(1.0f-c)*xz-s*y;
		matrix[7]=(1.0f-c)*yz+s*x;
		matrix[8]=(1.0f-c)*z*z+c;
		}		
	
	/**
	 * Builds into aplica a transform that, for a row vector, applies the inverse scale
	 * orientation, the scale, the scale orientation, then the rotation about the pivot
	 * (pcx,pcy,pcz), then the move by (px,py,pz). baca is scratch and is overwritten, so it must
	 * be a different array from aplica.
	 */
	public static final void transformMatrix(final float px,
		final float py,
		final float pz,
		
		final float pcx,final float pcy,final float pcz,
		final float rx,final float ry,final float rz,
		final float pdegarad,
		final float sx,final float sy,final float sz,
		
		final float sor,final float soa,final float sos,
		final float sdegarad,
		
		final float[] aplica,
		final float[] baca)
	{
		unitMatrix(aplica);
		//fill aplica matrix with position		
		aplica[9]=px+pcx;
		aplica[10]=py+pcy;
		aplica[11]=pz+pcz;
		
		//fill rotation
		rotationMatrix(rx,ry,rz,pdegarad,aplica);
			
		// Skipped for the default zero rotation about (0,0,1); otherwise aplica = baca * aplica
		// puts the scale-orientation rotation ahead of the main rotation.
		if(sor != 0 || soa != 0 || sos != 1 || sdegarad != 0)
		{//scale orientation
			rotationMatrix(sor,soa,sos,sdegarad,baca);
			//remove position fill
			baca[9]=0;
			baca[10]=0;
			baca[11]=0;
			concatenateMatrix(baca,aplica,aplica);
		}
		//scalling x,y,z
		if(sx != 1)
		{
			// Scaling rows 0..2 equals multiplying diag(sx,sy,sz) on the left, so the scale acts
			// before the rotations already in aplica.
			aplica[0]*=sx;
			aplica[1]*=sx;
			aplica[2]*=sx;
		}
		if(sy != 1)
		{
			aplica[3]*=sy;
			aplica[4]*=sy;
			aplica[5]*=sy;
		}
		if(sz != 1)
		{
			aplica[6]*=sz;
			aplica[7]*=sz;
			aplica[8]*=sz;
		}
				
		if(sor != 0 || soa != 0 || sos != 1 || sdegarad != 0)
		{//undo scale orientation
			// With zero translation the transpose is the inverse rotation; prepending it completes
			// SO^T * S * SO * R.
			transposeMatrix(baca,baca);
			concatenateMatrix(baca,aplica,aplica);
			}
			
		//pivot offset
		if(pcx != 0 || pcy != 0 || pcz != 0)
		{
			// Sets translation to position + pivot - pivot*M, so the pivot lands on itself plus
			// the position. Example: pivot (1,0,0), 90 degrees about z, zero position: translation
			// (1,0,0)-(0,1,0)=(1,-1,0), and (1,0,0) maps to (0,1,0)+(1,-1,0)=(1,0,0).
			aplica[9]-=(pcx*aplica[0]+pcy*aplica[3]+pcz*aplica[6]);
			aplica[10]-=(pcx*aplica[1]+pcy*aplica[4]+pcz*aplica[7]);
			aplica[11]-=(pcx*aplica[2]+pcy*aplica[5]+pcz*aplica[8]);
		}
	}
	/**
	 * Quaternion layout is x,y,z,w; output is a unit axis in 0..2 and the angle 2*atan2(|xyz|, w)
	 * in 3, within 0..2pi. Example: (0,0,0.707,0.707) gives axis (0,0,1) and angle pi/2. A
	 * near-zero vector part yields a zero axis with the angle still computed.
	 */
	public static final void quatToAngleAxis(final float[] entrada,
		final float[] salida) 
	{
		final float x,y,z,w;
		double scl,am;
		x=entrada[0];
		y=entrada[1];
		z=entrada[2];
		w=entrada[3];
		//rotation axis
		am=Math.sqrt(x*x + y*y + z*z);
		if(am < 0.000001)
		{
			salida[0]=0;
			salida[1]=0;
			salida[2]=0;
			salida[3]=(float)(2.0*Math.atan2(am,w));
			return;
		}
		scl=1.0/am;
		//normalized angle axis (unit)
		salida[0]=(float)(x*scl);
		salida[1]=(float)(y*scl);
		salida[2]=(float)(z*scl);
		salida[3]=(float)(2.0*Math.atan2(am,w));
		
	}
	/**
	 * Inverse of quatToAngleAxis: the axis is normalized and the angle in entrada[3] halved; a
	 * near-zero axis gives the identity quaternion (0,0,0,1).
	 */
	public static final void angleAxisToQuat(final float[] entrada,
		final float salida[])
	{
		final float x,y,z,a;
		final double s;
		float len;
		x=entrada[0];
		y=entrada[1];
		z=entrada[2];
		a=entrada[3];
		len=(float)Math.sqrt(x*x + y*y + z*z);
		if(len < 0.000001)
		{
			salida[0]=0;
			salida[1]=0;
			salida[2]=0;
			salida[3]=1;
			return;
		}
		len=(1.0f/len);
		s=Math.sin(a/2.0);
		salida[3]=(float)Math.cos(a/2.0);
		salida[0]=x*len*(float)s;
		salida[1]=y*len*(float)s;
		salida[2]=z*len*(float)s;
	}
	/**
	 * Transposes the 3x3 part and negates the translation; inputs are copied to locals first, so
	 * result may alias matrix. For a rotation with zero translation the result is its inverse.
	 */
	public static final void transposeMatrix(final float[] matrix,
		final float[] result)
	{
		final float a,b,c,d,e,f,g,h,i,j,k,l;
		a=matrix[0];
		b=matrix[1];
		c=matrix[2];
		d=matrix[3];
		e=matrix[4];
		f=matrix[5];
		g=matrix[6];
		h=matrix[7];
		i=matrix[8];
		j=matrix[9];
		k=matrix[10];
		l=matrix[11];
		result[0]=a;
		result[1]=d;
		result[2]=g;
		result[3]=b;
		result[4]=e;
		result[5]=h;
		result[6]=c;
		result[7]=f;
		result[8]=i;
		result[9]=-j;
		result[10]=-k;
		result[11]=-l;
	}
	/**
	 * Multiplies baca by aplica in the row-vector convention, so a point transformed by result is
	 * moved by baca first and aplica second. Every product is held in locals before result is
	 * written, which lets result be baca or aplica, as transformMatrix does.
	 */
	public static final void concatenateMatrix(final float[] baca,
		final float[] aplica,
		final float[] result)
	{		
		final boolean ec=a3dSWH.ec;
		float nca0,nca1,nca2;
		float ncd0,ncd1,ncd2;
		float nce0,nce1,nce2;
		float ncg0,ncg1,ncg2;
		
		//result = baca * aplica, rows 0..2 rotation, 9..11 translation
		//row0
		nca0=baca[0]*aplica[0]+
		baca[1]*aplica[3]+
		baca[2]*aplica[6];
		nca1=baca[0]*aplica[1]+
		baca[1]*aplica[4]+
		baca[2]*aplica[7];
		nca2=baca[0]*aplica[2]+
		baca[1]*aplica[5]+
		baca[2]*aplica[8];
		//row1
		ncd0=baca[3]*aplica[0]+
		baca[4]*aplica[3]+
		baca[5]*aplica[6];
		ncd1=baca[3]*aplica[1]+
		baca[4]*aplica[4]+
		baca[5]*aplica[7];
		ncd2=baca[3]*aplica[2]+
		baca[4]*aplica[5]+
		baca[5]*aplica[8];
		//row2
		nce0=baca[6]*aplica[0]+
		baca[7]*aplica[3]+
		baca[8]*aplica[6];
		nce1=baca[6]*aplica[1]+
		baca[7]*aplica[4]+
		baca[8]*aplica[7];
		nce2=baca[6]*aplica[2]+
		baca[7]*aplica[5]+
		baca[8]*aplica[8];
		//translation
		ncg0=baca[9]*aplica[0]+
		baca[10]*aplica[3]+
		baca[11]*aplica[6]+
		aplica[9];
		ncg1=baca[9]*aplica[1]+
		baca[10]*aplica[4]+
		baca[11]*aplica[7]+
		aplica[10];
		ncg2=baca[9]*aplica[2]+
		baca[10]*aplica[5]+
		baca[11]*aplica[8]+
		aplica[11];
		
		result[0]=nca0;
		result[1]=nca1;
		result[2]=nca2;
		result[3]=ncd0;
		result[4]=ncd1;
		result[5]=ncd2;
		result[6]=nce0;
		result[7]=nce1;
		result[8]=nce2;
		result[9]=ncg0;
		result[10]=ncg1;
		result[11]=ncg2;
		if(ecFlipEnabled)
		{
			a3dSWH.ec=!ec;
		}
	}
	/**
	 * Interpolates unit quaternions from qa to qb by t into qm; t=0 gives qa and t=1 gives qb or
	 * its negation, the same rotation. Example: qa=(0,0,0,1), qb=(0,0,1,0), t=0.5: c0=0, phi=pi/2,
	 * t1=t2=0.707, qm=(0,0,0.707,0.707).
	 */
	public static final void slerp(final float[] qa,
		final float[] qb,
		final float t,
		final float[] qm )
	{
		float b0,b9,b1,b2,b4,b5,b6,b8,t1,t2,c0,phi,v;
		boolean negated;
			
		b0=qa[0];
		b9=qa[1];
		b1=qa[2];
		b2=qa[3];
		b4=qb[0];
		b5=qb[1];
		b6=qb[2];
		b8=qb[3];
		c0 = b0*b4 + b9*b5 + b1*b6+b2*b8;
		//take the shorter arc
		negated = c0 < 0.0f;
		if(negated)
		{
			c0 = -c0; 
		}
		// Near c0=1, sin(phi) approaches zero, so the threshold avoids dividing by it; the linear
		// result there is not renormalized.
		if(1.0f - c0 > 1e-05f)
		{
			//Use normal slerp
			phi = (float)Math.acos(c0);
			v = (float)Math.sin(phi);
			t1 = (float)Math.sin((1.0f - t) * phi) / v;
			t2 = (float)Math.sin(t * phi) / v;
		}else{
			//nearly identical quaternions: linear interpolation
			t1 = 1.0f -t;
			t2 = t;
		}
		if(negated)
		{
			// Flipping qb's weight interpolates toward -qb, the same rotation along the shorter
			// arc.
			t2 = -t2;
		}
		qm[0]=t1 * b0 + t2 * b4;
		qm[1]=t1 * b9 + t2 * b5;
		qm[2]=t1 * b1 + t2 * b6;
		qm[3]=t1 * b2 + t2 * b8;
	}
	/**
	 * vindex holds polygons, each closed by -1 and with at least three vertices; a first pass
	 * counts n-2 triangles per polygon to size the output, and a second fans each polygon from its
	 * first vertex. Example: [0,1,2,3,-1] gives (0,1,2),(0,2,3), or (2,1,0),(3,2,0) when alpha is
	 * false.
	 */
	public static final int[] convertToTri(final int[] vindex,final boolean alpha)
	{
		int tElem=0;
		int sc=0;
		for(int i=0;i<vindex.length;i++)			
		{
			if(vindex[i] == -1)
			{
				tElem+=(sc-2);
				sc=0;
			}else{
				sc++;
			}	
		}				
		int[] divideIndex=new int[tElem*3];
		int ini;
		ini=0;
		tElem=0;
		while(ini < vindex.length-1)
		{
			//fan around the first vertex of the face
			final int first=vindex[ini++];
			while(vindex[ini+1] != -1)
			{
				divideIndex[tElem++]=first;
				divideIndex[tElem++]=vindex[ini++];
				divideIndex[tElem++]=vindex[ini];
			}
			//skip last vertex and face end
			ini+=2;
		}
		if(!alpha)
		{
			//reverse winding
			for(int p=0;p < divideIndex.length;p+=3)
			{
				final int valor=divideIndex[p+2];
				divideIndex[p+2]=divideIndex[p];
				divideIndex[p]=valor;
			}		
		}
		return(divideIndex);
	}
}
