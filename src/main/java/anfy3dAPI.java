/**
 * Declares the engine's call surface: the create methods return an int, and the setters, delete,
 * addChild and the mesh and camera calls name their target by a leading int parameter. Global
 * state such as fog, background, filtering and the scene root and camera is set without a target,
 * while geometry, colors, images and matrices are passed as flat float or int arrays. The two pick
 * overloads take either two 3D points or an integer x,y pair, plus caller-supplied arrays.
 */
public interface anfy3dAPI
{
	void delete(int key);
	String getLicensed();
	void setMeshNormal(int meshkey, float[]data);
	int getWidth();
	int createCamera();
	void setFogActive(boolean active);
	void setSceneRoot(int key);
	void setMaterialTransparency(int key, float prop);
	void setTextureImage(int key, int[]buffer, int x, int y);
	void setLightColor(int key, float r, float g, float b);
	void setCameraFov(int key, float fov);
	void setMaterialDiffuse(int key, float r, float g, float b);
	int createTransform();
	void setPaint(Object provider);
	void setMeshTexture(int mesh, int texture);
	int getHeight();
	void setTransformMatrix(int key, float[]m);
	void render();
	void setMeshMaterial(int mesh, int material);
	void setCameraPlanes(int key, float near, float far);
	int pick(float x, float y, float z,
		float x1, float y1, float z1,
		float[]vector,int[]faceIndex,
		float[]vindex);
	void setMeshColor(int key, float[] data);
	void setCameraMatrix(int key, float[] data);
	int pick(int x, int y, float[] vector, int[] faceIndex, float[] vindex);
	void setMeshVertex(int key, float[]v);
	String getSystem();
	float[] getMeshNormalTransformed(int key,int n);
	void clearScene();
	int createMaterial();
	void setCameraPosition(int key, float x, float y, float z);
	void setMeshActive(int key, boolean active);
	void setCameraLookAt(int key,
		float px,
		float py,
		float pz,
		float lx,
		float ly,
		float lz);
	void setMeshMap(int key, float[] data);
	void setLightRadius(int key, float radius);
	int addChild(int parent, int hijo);
	void setBilinear(boolean bilinear);
	void setLightIntensity(int key, float prop);
	float[] getMeshVertexTransformed(int key,int n);
	void setLightActive(int key, boolean active);
	void setLightPosition(int key, float x, float y, float z);
	void setKeyCode(String keyCode);
	void setFogLinear(float k1, float k2, float r, float g, float b);
	int createTexture();
	void setBackgroundColor(float r, float g, float b);
	void setLightAttenuation(int key, float cont, float lin, float cuad);
	/**
	 * Takes the mesh as flat arrays: vertice with its idx array, normal with its cara index array
	 * (the same float/int pair that a3dUTIL.generateNormals packs), color with colorface, uv with
	 * texface, and per-face matface and faceshade.
	 */
	int createMesh(float[] vertice,
		int[] idx,
		float[]normal,
		int[] cara,
		float[]color,
		int[]colorface,
		float[]uv,
		int[]texface,
		int[]matface,
		int[]faceshade);
	void remChild(int key, int hijo);
	void setCameraOrientation(int key, float r, float x, float y, float z);
	int createLightOmni();
	void setBackgroundImage(int[] data, int x, int y);
	void setSceneCamera(int key);
	void beginScene();
	void endScene();
	void setTextureBilinear(int key, boolean bilinear);
	void setMaterialEmissive(int key, float r, float g, float b);
	void setFilter(int id);
	int createLightDirectional();
	void setLightDirection(int light, float x, float y, float z);
	String getVersion();
	String getAuthor();
}
