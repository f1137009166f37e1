/*
 * Drives the Ring applet without a browser. initRing gives it one dynamic proxy acting as both
 * AppletStub and AppletContext, rooted at a folder of model and image files, and calls init inside
 * a displayable Frame. runUntil then starts the animation, waits for a frame count, stops it and
 * checks that the thread ended with no uncaught exception. The other tests build a bare Ring and
 * call its drawing helpers or paint directly, then count the pixels they light.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class RingTest {

  /**
   * showStatus may be called on a thread other than the test's, so a copy-on-write list keeps the
   * test thread's reads consistent.
   */
  final List<String> status=new CopyOnWriteArrayList<>();
  Frame frame=new Frame();

  /**
   * Joins a Ring as its host does: a stub and context whose code and document base is dir, a
   * displayable frame, the size 400x250, then init().
   */
  Ring initRing(File dir) throws Exception {
      // File.toURI ends an existing directory with a slash, so relative names such as ring.3dd
      // resolve inside it.
      URL base=dir.toURI().toURL();
      // One object implements both interfaces, so getAppletContext can return the proxy itself;
      // any method not listed, such as getParameter, answers null.
      Object host=Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[]{AppletStub.class,AppletContext.class},
          (proxy,m,args) -> {
              switch (m.getName()) {
                case "getCodeBase": case "getDocumentBase": return base;
                case "getAppletContext": return proxy;
                case "getImage": return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
                case "showStatus": status.add((String)args[0]); return null;
                case "isActive": return true;
                default: return null;
              }
          });
      Ring ring=new Ring();
      ring.setStub((AppletStub)host);
      // A null layout keeps the 400x250 size set below; the Frame's default BorderLayout would
      // otherwise resize the applet.
      frame.setLayout(null);
      frame.add(ring);
      ring.setSize(400,250);
      // Makes the frame and the applet displayable without showing them, so that createImage and
      // other peer-backed calls work during init; the stub and the size must both be set first.
      frame.addNotify();
      ring.init();
      return ring;
  }

  void runUntil(Ring ring,int frames) throws InterruptedException {
      ring.start();
      Thread kicker=ring.Tkicker;
      List<Throwable> uncaught=new CopyOnWriteArrayList<>();
      kicker.setUncaughtExceptionHandler((t,e) -> uncaught.add(e));
      // Waits for at most 600 × 100 ms. With frames=300 the loop ends once counter reaches 301,
      // which the assertion below requires.
      for (int i=0;i<600 && ring.counter<=frames;i++) Thread.sleep(100);
      ring.stop();
      // The timeout makes a loop that never ends fail the isAlive check instead of hanging the
      // test.
      kicker.join(10000);
      frame.dispose();
      assertTrue("frames run: "+ring.counter,ring.counter>frames);
      // stop lets the loop end by itself after its frame, not by killing the thread mid-frame
      assertFalse(kicker.isAlive());
      assertEquals(List.of(),uncaught);
  }

  /**
   * Ignores alpha: opaque black 0xff000000 counts as unlit, and 0x000001 counts as lit.
   */
  static int lit(int[] pixels) {
      int n=0;
      for (int p:pixels) if ((p&0xffffff)!=0) n++;
      return n;
  }

  @Test
  public void startLoadsModelsAndAnimates() throws Exception {
      Ring ring=initRing(new File("web"));
      // The next test removes the text model; there cnt3 drops to 0 while cnt2 stays 2.
      assertEquals(2,ring.cnt2);
      assertEquals(10,ring.cnt3);
      a3dSWH engine=(a3dSWH)ring.engine;
      // Rendered by hand before any animation thread exists, to show that init already built a
      // scene with visible vertices.
      engine.render();
      assertTrue(lit(engine.extGetScreen())>0);

      runUntil(ring,300);
      assertTrue(status.contains("Mr.Quartz -- The onky ruling Quartz"));
      assertFalse(status.contains("FILE-ERROR"));
      assertTrue(ring.nextText>1);
      assertTrue(lit(engine.extGetScreen())>0);
  }

  @Test
  public void missingTextModelShowsFileErrorAndStillRuns() throws Exception {
      // Only ring.3dd and pic1.gif are copied, so the text model is missing; init reports
      // FILE-ERROR and the run still completes, with nextText never passing 1.
      Path dir=Files.createTempDirectory("ring");
      for (String f:new String[]{"ring.3dd","pic1.gif"}) Files.copy(Path.of("web",f),dir.resolve(f));
      Ring ring=initRing(dir.toFile());
      assertTrue(status.contains("FILE-ERROR"));
      assertEquals(2,ring.cnt2);
      assertEquals(0,ring.cnt3);

      runUntil(ring,170);
      assertEquals(1,ring.nextText);
  }

  /**
   * Uses a Ring that never ran init; it paints onto a black image with white as the current
   * colour, so any caption shows up in lit.
   */
  static int paintAt(int counter) {
      Ring ring=new Ring();
      ring.counter=counter;
      BufferedImage img=new BufferedImage(400,250,BufferedImage.TYPE_INT_RGB);
      Graphics g=img.createGraphics();
      g.setColor(Color.white);
      ring.paint(g);
      return lit(img.getRGB(0,0,400,250,null,0,400));
  }

  @Test
  public void paintDrawsCaptionsOnlyInTheirWindows() {
      assertTrue(paintAt(80)>0);
      assertEquals(0,paintAt(45));
  }

  @Test
  public void rand1StaysInRangeAndClamps() {
      Ring ring=new Ring();
      int high=0,low=255;
      for (int i=0;i<1000;i++) {
        int r=ring.Rand1(128,10);
        assertTrue(r>=123 && r<=132);
        high=Math.max(high,ring.Rand1(250,40));
        low=Math.min(low,ring.Rand1(5,40));
      }
      assertEquals(255,high);
      assertEquals(0,low);
  }

  @Test
  public void nlineDrawsEndNotStartInEveryDirection() {
      // One line per octant plus one of zero length. For {10,10,20,14}, dx=10 beats dy=4, so 10
      // pixels light, (10,10) stays 0 and the end pixel at index 20+14*400 is 0xff643219.
      int[][] lines={{10,10,20,14},{10,14,20,10},{20,10,10,14},{20,14,10,10},
          {10,10,14,20},{14,10,10,20},{10,20,14,10},{14,20,10,10},{10,10,10,10}};
      for (int[] l:lines) {
        Ring ring=new Ring();
        ring.Nline(l[0],l[1],l[2],l[3],400,200,100);
        assertEquals(Math.max(Math.abs(l[2]-l[0]),Math.abs(l[3]-l[1])),lit(ring.buffer));
        assertEquals(0,ring.buffer[l[0]+l[1]*400]);
        if (l[0]!=l[2]) assertEquals(0xff643219,ring.buffer[l[2]+l[3]*400]);
      }
  }

  @Test
  public void nlineClampsAndSkipsPixelsOffTheFrame() {
      Ring ring=new Ring();
      // Only (0,0)..(5,5) are on the frame, 6 pixels; after three draws (5,5) sits at 0xffffffff,
      // which shows it saturates rather than wraps.
      for (int i=0;i<3;i++) ring.Nline(-5,-5,5,5,400,400,400);
      assertEquals(6,lit(ring.buffer));
      assertEquals(0xffffffff,ring.buffer[5+5*400]);

      ring=new Ring();
      // Of x 396..405 on row 100, only 396..399 fit in the 400-wide buffer; the rest are dropped
      // rather than spilling onto row 101.
      ring.Nline(395,100,405,100,400,400,400);
      assertEquals(4,lit(ring.buffer));
  }

  @Test
  public void ncircleLightsEachPixelOncePerTag() {
      Ring ring=new Ring();
      // Every lit pixel is exactly 0xff646464. Repeating the call with tag 7 changes nothing, and
      // with the third argument 0 only the centre lights.
      ring.NCircle(100,100,5,7,400,400,400);
      int[] once=ring.buffer.clone();
      assertTrue(lit(once)>20);
      for (int p:once) assertTrue(p==0 || p==0xff646464);
      ring.NCircle(100,100,5,7,400,400,400);
      assertArrayEquals(once,ring.buffer);

      ring=new Ring();
      ring.NCircle(100,100,0,7,400,400,400);
      assertEquals(1,lit(ring.buffer));
      assertEquals(0xff646464,ring.buffer[100+100*400]);
  }

  @Test
  public void calcMarbleFillsTheMapWithin0To255() {
      int[] map=new Ring().CalcMarble(4,10);
      assertEquals(256*256,map.length);
      for (int v:map) assertTrue(v>=0 && v<=255);
  }
}
