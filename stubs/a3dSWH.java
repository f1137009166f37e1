/*
 * Stand-in for the engine behind anfy3dAPI; it is not a renderer. It keeps the scene graph and
 * draws each vertex of the active meshes under the scene root as one white pixel, so that Ring
 * runs and its 2D effects have a frame to draw into.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class a3dSWH extends Canvas implements anfy3dAPI
{
	public static boolean ec;
	private int keys;
	private final HashMap<Integer,Integer> parents=new HashMap<>();
	private final HashMap<Integer,float[]> meshes=new HashMap<>();
	private final HashMap<Integer,float[]> matrices=new HashMap<>();
	private final HashSet<Integer> hidden=new HashSet<>();
	private int root=-1;
	private float camX,camY,camZ;
	private int background=0xff000000;
	private Object painter;
	private BufferedImage frame;
	private int[] screen=new int[0];
	private int screenW,screenH;

	public int[] extGetScreen()
	{
		if(screenW!=getWidth() || screenH!=getHeight())
		{
			screenW=getWidth();
			screenH=getHeight();
			frame=screenW*screenH==0 ? null : new BufferedImage(screenW,screenH,BufferedImage.TYPE_INT_RGB);
			// the frame's own pixels, so what is written into the screen is what endScene draws
			screen=frame==null ? new int[0] : ((DataBufferInt)frame.getRaster().getDataBuffer()).getData();
		}
		return(screen);
	}
	/**
	 * Walks from key up to the scene root, combining each node's matrix, child first. Returns
	 * null when the chain does not reach the root.
	 */
	private float[] toRoot(int key)
	{
		final float[] m=new float[12];
		a3dUTIL.unitMatrix(m);
		Integer node=key;
		while(node!=null)
		{
			final float[] own=matrices.get(node);
			if(own!=null)
			{
				a3dUTIL.concatenateMatrix(m,own,m);
			}
			if(node==root)
			{
				return(m);
			}
			node=parents.get(node);
		}
		return(null);
	}
	public void render()
	{
		final int[] s=extGetScreen();
		Arrays.fill(s,background);
		for(Integer mesh:meshes.keySet())
		{
			final float[] m=hidden.contains(mesh) ? null : toRoot(mesh);
			if(m==null)
			{
				continue;
			}
			final float[] v=meshes.get(mesh);
			for(int i=0;i+2<v.length;i+=3)
			{
				final float x=v[i]*m[0]+v[i+1]*m[3]+v[i+2]*m[6]+m[9]-camX;
				final float y=v[i]*m[1]+v[i+1]*m[4]+v[i+2]*m[7]+m[10]-camY;
				final float z=camZ-(v[i]*m[2]+v[i+1]*m[5]+v[i+2]*m[8]+m[11]);
				if(z<=0)
				{
					continue;
				}
				final int px=screenW/2+(int)(x*screenH/z);
				final int py=screenH/2-(int)(y*screenH/z);
				if(px>=0 && px<screenW && py>=0 && py<screenH)
				{
					s[px+py*screenW]=0xffffffff;
				}
			}
		}
	}
	public void endScene()
	{
		if(!isDisplayable() || screenW*screenH==0)
		{
			return;
		}
		final Graphics g=getGraphics();
		g.drawImage(frame,0,0,null);
		if(painter instanceof Component)
		{
			g.setColor(Color.white);
			((Component)painter).paint(g);
		}
		g.dispose();
	}
	private int newKey()
	{
		return(++keys);
	}
	public int createCamera() { return(newKey()); }
	public int createTransform() { return(newKey()); }
	public int createMaterial() { return(newKey()); }
	public int createTexture() { return(newKey()); }
	public int createLightOmni() { return(newKey()); }
	public int createLightDirectional() { return(newKey()); }
	public int createMesh(float[] vertice,
		int[] idx,
		float[]normal,
		int[] cara,
		float[]color,
		int[]colorface,
		float[]uv,
		int[]texface,
		int[]matface,
		int[]faceshade)
	{
		final int key=newKey();
		meshes.put(key,vertice);
		return(key);
	}
	public int addChild(int parent, int hijo)
	{
		parents.put(hijo,parent);
		return(hijo);
	}
	public void remChild(int key, int hijo)
	{
		parents.remove(hijo);
	}
	public void setMeshActive(int key, boolean active)
	{
		if(active)
		{
			hidden.remove(key);
		}else{
			hidden.add(key);
		}
	}
	public void setSceneRoot(int key) { root=key; }
	public void setTransformMatrix(int key, float[]m) { matrices.put(key,m.clone()); }
	public void setCameraPosition(int key, float x, float y, float z)
	{
		camX=x;
		camY=y;
		camZ=z;
	}
	public void setBackgroundColor(float r, float g, float b)
	{
		background=0xff000000|((int)(r*255)<<16)|((int)(g*255)<<8)|(int)(b*255);
	}
	public void setPaint(Object provider) { painter=provider; }
	public String getLicensed() { return("not licensed"); }
	public String getSystem() { return("a3dSWH stand-in"); }
	public String getVersion() { return("stand-in"); }
	public String getAuthor() { return("stand-in"); }
	public int pick(float x, float y, float z, float x1, float y1, float z1,
		float[]vector, int[]faceIndex, float[]vindex) { return(-1); }
	public int pick(int x, int y, float[] vector, int[] faceIndex, float[] vindex) { return(-1); }
	public float[] getMeshNormalTransformed(int key,int n) { return(null); }
	public float[] getMeshVertexTransformed(int key,int n) { return(null); }
	public void delete(int key) {}
	public void setKeyCode(String keyCode) {}
	public void setMeshNormal(int meshkey, float[]data) {}
	public void setFogActive(boolean active) {}
	public void setMaterialTransparency(int key, float prop) {}
	public void setTextureImage(int key, int[]buffer, int x, int y) {}
	public void setLightColor(int key, float r, float g, float b) {}
	public void setCameraFov(int key, float fov) {}
	public void setMaterialDiffuse(int key, float r, float g, float b) {}
	public void setMeshTexture(int mesh, int texture) {}
	public void setMeshMaterial(int mesh, int material) {}
	public void setCameraPlanes(int key, float near, float far) {}
	public void setMeshColor(int key, float[] data) {}
	public void setCameraMatrix(int key, float[] data) {}
	public void setMeshVertex(int key, float[]v) {}
	public void clearScene() {}
	public void setCameraLookAt(int key, float px, float py, float pz, float lx, float ly, float lz) {}
	public void setMeshMap(int key, float[] data) {}
	public void setLightRadius(int key, float radius) {}
	public void setBilinear(boolean bilinear) {}
	public void setLightIntensity(int key, float prop) {}
	public void setLightActive(int key, boolean active) {}
	public void setLightPosition(int key, float x, float y, float z) {}
	public void setFogLinear(float k1, float k2, float r, float g, float b) {}
	public void setLightAttenuation(int key, float cont, float lin, float cuad) {}
	public void setCameraOrientation(int key, float r, float x, float y, float z) {}
	public void setBackgroundImage(int[] data, int x, int y) {}
	public void setSceneCamera(int key) {}
	public void beginScene() {}
	public void setTextureBilinear(int key, boolean bilinear) {}
	public void setMaterialEmissive(int key, float r, float g, float b) {}
	public void setFilter(int id) {}
	public void setLightDirection(int light, float x, float y, float z) {}
}
