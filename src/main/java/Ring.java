/*
 * Plays a frame-counted intro animation in an applet. A background thread renders a 3D ring scene
 * through the engine field each frame, then changes the engine's pixel array in place with a
 * marble warp, additive circle sparkles and lines, while paint draws a timed text and picture
 * overlay. init runs first: it fills the trig tables, loads the zipped models through LoadData,
 * builds the marble map with CalcMarble and wires up the transforms, lights and camera. start then
 * launches run, and stop ends it by clearing Tkicker. The counter field picks every phase, and
 * buffer and buffer2 are the shared picxsize by picysize pixel arrays, with buffer2 also holding
 * the per-pixel tags NCircle checks.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

public class Ring extends Applet
             implements Runnable  {

  /**
   * Returns middle plus a random offset from -diff/2 up to diff-1-diff/2, clamped to 0..255. For
   * middle 100 and diff 18 the result lies in 91..108. A diff of 0 returns middle, clamped.
   */
  public int Rand1(int middle, int diff) {
             int r;

              r=middle+(int)(Math.random()*diff)-(diff/2);
              if (r<0) r=0;
              if (r>255) r=255;
        return r;
  }


  /**
   * Draws a line from (x1,y1) to (x2,y2) into buffer with Bresenham stepping, adding a quarter of
   * r, g and b to each pixel and saturating each channel at 255. Every loop steps before it plots,
   * so the start pixel is not drawn. Pixels outside the frame are skipped one at a time. The
   * longer axis picks the branch, and x1Store and y1Store keep the start so the direction tests
   * still hold after x1 and y1 have moved. Equal endpoints draw nothing.
   */
  public void Nline(int x1,int y1,int x2,int y2,int r,int g,int b) {

      int ibit,i2;                              // decision variable and its step

         int temp;

         int x1Store=x1;
         int y1Store=y1;
         int xdiff=x2-x1;

         int ydiff=y2-y1;


         if (xdiff<0) xdiff=-xdiff;
         if (ydiff<=0) ydiff=-ydiff;

         if (xdiff>ydiff) {
            ibit=2*ydiff-xdiff;                  // short goes to long step
         } else {
            ibit=2*xdiff-ydiff;               // long goes to short step
         }

        if (xdiff>ydiff) i2=2*ydiff;             // optimize loops
        else i2=2*xdiff;

        // The x-long loops add temp and the y-long loops subtract it, so both advance the decision
        // value by 2*(short-long) when the short axis also moves.
        temp=2*(ydiff-xdiff);                   // optimize loops
        // Quarter intensity: a caller passing 512 adds 128 per channel per pixel.
        r>>=2;                                  // optimize loops
        g>>=2;                                  // optimize loops
        b>>=2;

        // This branch also takes xdiff==ydiff. Then temp is 0 and ibit starts at xdiff, so every
        // step moves both axes and the line is an exact diagonal.
        if (xdiff>=ydiff) {                      // long step generator, x

            if (x1<x2) {                        // line is left-right

                while (x1<x2) {                  // render

                   if (ibit<=0) {
                      ibit+=i2;                 // update decision var
                      x1++;
                   } else {
                      ibit+=temp;
                      x1++;

                      if (y1Store<y2) y1++;     // line is up-down
                      else y1--;
                   }

                   // Each pixel is split into channels, raised, clamped and repacked with alpha
                   // 255. The same block repeats in all four loops.
                   if ((x1>=0) && (x1<picxsize) && (y1>=0) && (y1<picysize)) {
                     int colR=(buffer[x1+y1*picxsize]>>16)&0xFF;
                     int colG=(buffer[x1+y1*picxsize]>>8)&0xFF;
                     int colB=(buffer[x1+y1*picxsize])&0xFF;

                     colR+=r;
                     colG+=g;
                     colB+=b;

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                       buffer[x1+y1*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;

                   }                  } // left-right
            }
             // Tests the stored start because x1 has already reached x2 if the left-right loop
             // ran.
             if (x1Store>x2) {                        // line is right-left


                while (x1>x2) {                  // render

                   if (ibit<=0) {
                      ibit+=i2;                 // update decision var
                      x1--;
                   } else {
                      ibit+=temp;
                      x1--;

                      if (y1Store<y2) y1++;        // line is up-down
                      else y1--;
                   }

                     if ((x1>=0) && (x1<picxsize) && (y1>=0) && (y1<picysize)) {
                     int colR=(buffer[x1+y1*picxsize]>>16)&0xFF;
                     int colG=(buffer[x1+y1*picxsize]>>8)&0xFF;
                     int colB=(buffer[x1+y1*picxsize])&0xFF;

                     colR+=r;
                     colG+=g;
                     colB+=b;

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                      buffer[x1+y1*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
                     }
                   }
               }     // right-left

               }
      // Strictly greater, so a diagonal drawn above is not drawn a second time here.
      if (ydiff>xdiff) {                        // y long check


            if (y1<y2) {                        // line goes up-down

               while (y1<y2) {                  // render

                  if (ibit<=0) {
                     ibit+=i2;                 // update decision var
                     y1++;
                  } else {
                     ibit-=temp;
                     y1++;

                     if (x1Store>x2) x1--;         // line is right-left
                     else x1++;
                  }

                    if ((x1>=0) && (x1<picxsize) && (y1>=0) && (y1<picysize)) {
                     int colR=(buffer[x1+y1*picxsize]>>16)&0xFF;
                     int colG=(buffer[x1+y1*picxsize]>>8)&0xFF;
                     int colB=(buffer[x1+y1*picxsize])&0xFF;

                     colR+=r;
                     colG+=g;
                     colB+=b;

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                      buffer[x1+y1*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
                     }
               }
            }

               // After the up-down loop y1 equals y2, so this test fails and only one of the two
               // loops runs.
               if (y1>y2) {                     // line goes down-up

               while (y1>y2) {                  // render

                  if (ibit<=0) {
                     ibit+=i2;                 // update decision var
                     y1--;
                  } else {
                     ibit-=temp;
                     y1--;

                      if (x1Store>x2) x1--;     // line is right-left
                      else x1++;
                  }

                  if ((x1>=0) && (x1<picxsize) && (y1>=0) && (y1<picysize)) {
                     int colR=(buffer[x1+y1*picxsize]>>16)&0xFF;
                     int colG=(buffer[x1+y1*picxsize]>>8)&0xFF;
                     int colB=(buffer[x1+y1*picxsize])&0xFF;

                     colR+=r;
                     colG+=g;
                     colB+=b;

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                      buffer[x1+y1*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
                     }
               }
               return;
            }

          }
        }



  /**
   * Draws a circle outline of the given radius around (x,y) with the midpoint algorithm, plotting
   * the eight symmetric points of each step and adding a quarter of r, g and b, clamped at 255.
   * buffer2 holds a tag per pixel. A pixel already tagged coltag is left alone; otherwise it is
   * brightened and tagged. So octant points that coincide, and concentric calls sharing a coltag,
   * add color to a pixel only once. Tests use >0, so column 0 and row 0 are never drawn.
   */
  public void NCircle(int x, int y, int radius,int coltag,int r,int g, int b) {

   // Radius 0 brightens the centre once, since the other seven points find it already tagged, and
   // skips the loop. Radius 1 gives four pixels in a plus shape; its diagonals are never reached.
   int x2 = 0, y2 = radius;
   int d = 1 - radius;

   if ( (x+x2>0) && (x+x2<picxsize) && (y+y2>0) && (y+y2<picysize))
     if (coltag!=buffer2[x+x2+(y+y2)*picxsize]) {
                     int colR=(buffer[x+x2+(y+y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+x2+(y+y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+x2+(y+y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+x2+(y+y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[x+x2+(y+y2)*picxsize]=coltag;
              }

    if ( (x-x2>0) && (x-x2<picxsize) && (y+y2>0) && (y+y2<picysize))
     if (coltag!=buffer2[(x-x2)+(y+y2)*picxsize])  {
                     int colR=(buffer[x-x2+(y+y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-x2+(y+y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-x2+(y+y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-x2+(y+y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-x2)+(y+y2)*picxsize]=coltag;
    }
    if ( (x+x2>0) && (x+x2<picxsize) && (y-y2>0) && (y-y2<picysize))
     if (coltag!=buffer2[(x+x2)+(y-y2)*picxsize]) {
                     int colR=(buffer[x+x2+(y-y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+x2+(y-y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+x2+(y-y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+x2+(y-y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+x2)+(y-y2)*picxsize]=coltag;

    }
    if ( (x-x2>0) && (x-x2<picxsize) && (y-y2>0) && (y-y2<picysize))
     if (coltag!=buffer2[(x-x2)+(y-y2)*picxsize]) {
                     int colR=(buffer[x-x2+(y-y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-x2+(y-y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-x2+(y-y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-x2+(y-y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-x2)+(y-y2)*picxsize]=coltag;
    }
    if ( (x+y2>0) && (x+y2<picxsize) && (y+x2>0) && (y+x2<picysize))
     if (coltag!=buffer2[(x+y2)+(y+x2)*picxsize]) {
                     int colR=(buffer[x+y2+(y+x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+y2+(y+x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+y2+(y+x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+y2+(y+x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+y2)+(y+x2)*picxsize]=coltag;
    }
    if ( (x-y2>0) && (x-y2<picxsize) && (y+x2>0) && (y+x2<picysize))
     if (coltag!=buffer2[(x-y2)+(y+x2)*picxsize]) {
                     int colR=(buffer[x-y2+(y+x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-y2+(y+x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-y2+(y+x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-y2+(y+x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-y2)+(y+x2)*picxsize]=coltag;
    }
    if ( (x+y2>0) && (x+y2<picxsize) && (y-x2>0) && (y-x2<picysize))
     if (coltag!=buffer2[(x+y2)+(y-x2)*picxsize]) {
                     int colR=(buffer[x+y2+(y-x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+y2+(y-x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+y2+(y-x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                buffer[x+y2+(y-x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
                buffer2[(x+y2)+(y-x2)*picxsize]=coltag;
    }
    if ( (x-y2>0) && (x-y2<picxsize) && (y-x2>0) && (y-x2<picysize))
     if (coltag!=buffer2[(x-y2)+(y-x2)*picxsize]) {
                     int colR=(buffer[x-y2+(y-x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-y2+(y-x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-y2+(y-x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

                buffer[x-y2+(y-x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
                buffer2[(x-y2)+(y-x2)*picxsize]=coltag;
    }

   // Each step moves x2 out by one, and y2 moves in when d is not negative. d is then updated from
   // the new values: 2*x2+1, or 2*(x2-y2)+1. For radius 3, d starts at -2. The first step gives
   // x2=1, y2=3, d=1. The second gives x2=2, y2=2, d=2, and the loop ends.
   while(x2 < y2) {
      if(d < 0) x2++;
      else      { x2++; y2--; }

      if(d < 0) d +=  x2 + x2 + 1;
      else      d += (x2 - y2) + (x2 - y2) + 1;

      if ( (x+x2>0) && (x+x2<picxsize) && (y+y2>0) && (y+y2<picysize))
      if (coltag!=buffer2[(x+x2)+(y+y2)*picxsize]) {
                     int colR=(buffer[x+x2+(y+y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+x2+(y+y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+x2+(y+y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+x2+(y+y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+x2)+(y+y2)*picxsize]=coltag;

      }
      if ( (x-x2>0) && (x-x2<picxsize) && (y+y2>0) && (y+y2<picysize))
      if (coltag!=buffer2[(x-x2)+(y+y2)*picxsize]) {
                     int colR=(buffer[x-x2+(y+y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-x2+(y+y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-x2+(y+y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-x2+(y+y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-x2)+(y+y2)*picxsize]=coltag;

      }
      if ( (x+x2>0) && (x+x2<picxsize) && (y-y2>0) && (y-y2<picysize))
      if (coltag!=buffer2[(x+x2)+(y-y2)*picxsize]) {
                     int colR=(buffer[x+x2+(y-y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+x2+(y-y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+x2+(y-y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+x2+(y-y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+x2)+(y-y2)*picxsize]=coltag;

      }
      if ( (x-x2>0) && (x-x2<picxsize) && (y-y2>0) && (y-y2<picysize))
      if (coltag!=buffer2[(x-x2)+(y-y2)*picxsize]) {
                     int colR=(buffer[x-x2+(y-y2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-x2+(y-y2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-x2+(y-y2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-x2+(y-y2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-x2)+(y-y2)*picxsize]=coltag;

      }
      if ( (x+y2>0) && (x+y2<picxsize) && (y+x2>0) && (y+x2<picysize))
      if (coltag!=buffer2[(x+y2)+(y+x2)*picxsize]) {
                     int colR=(buffer[x+y2+(y+x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+y2+(y+x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+y2+(y+x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+y2+(y+x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+y2)+(y+x2)*picxsize]=coltag;

      }
      if ( (x-y2>0) && (x-y2<picxsize) && (y+x2>0) && (y+x2<picysize))
      if (coltag!=buffer2[(x-y2)+(y+x2)*picxsize]) {
                     int colR=(buffer[x-y2+(y+x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-y2+(y+x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-y2+(y+x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-y2+(y+x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-y2)+(y+x2)*picxsize]=coltag;

      }
      if ( (x+y2>0) && (x+y2<picxsize) && (y-x2>0) && (y-x2<picysize))
      if (coltag!=buffer2[(x+y2)+(y-x2)*picxsize]) {
                     int colR=(buffer[x+y2+(y-x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x+y2+(y-x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x+y2+(y-x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x+y2+(y-x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x+y2)+(y-x2)*picxsize]=coltag;
      }
      if ( (x-y2>0) && (x-y2<picxsize) && (y-x2>0) && (y-x2<picysize))
      if (coltag!=buffer2[(x-y2)+(y-x2)*picxsize]) {
                     int colR=(buffer[x-y2+(y-x2)*picxsize]>>16)&0xFF;
                     int colG=(buffer[x-y2+(y-x2)*picxsize]>>8)&0xFF;
                     int colB=(buffer[x-y2+(y-x2)*picxsize])&0xFF;

                     colR+=(r>>2);
                     colG+=(g>>2);
                     colB+=(b>>2);

                      if (colR>255) colR=255;
                      if (colG>255) colG=255;
                      if (colB>255) colB=255;

              buffer[x-y2+(y-x2)*picxsize]=(255<<24)+(colR<<16)+(colG<<8)+colB;
              buffer2[(x-y2)+(y-x2)*picxsize]=coltag;
    }

   }

}


   /**
    * Builds a 256 by 256 map of values in 0..255 by midpoint subdivision. Each pass takes squares
    * of side psize. It sets each centre to the average of the four corners and each edge midpoint
    * to the average of its two corners, all through Rand1 with spread k, then halves psize until
    * it reaches 1. Corners sit at multiples of psize and are only written by earlier passes, so a
    * pass's reads are untouched by its own writes. Reads and writes wrap with &255, so the map
    * tiles.
    */
   public int[] CalcMarble(int rough,int var)
    {
     int buffer[]= new int[256*256];
        int psize,p2size;

        psize=256;

        while (psize>1) {
               p2size=psize/2;

           // Noise shrinks with the square. With rough 4 and var 10, as init passes, k is 1034 on
           // the first pass and 18 on the last pass (psize 2), where values move by -9..+8.
           int k=psize*rough+var;

           for (int y=0;y<256;y+=psize) {
                int p3y=((y+psize) & 255);
            for (int x=0;x<256;x+=psize) {
                int p3x=((x+psize) & 255);

                int xx=x+p2size;
                int yy=y+p2size;

                int col1=buffer[(y<<8)+x]; // read colors
                int col2=buffer[(p3y<<8)+x];
                int col3=buffer[(y<<8)+p3x];
                int col4=buffer[(p3y<<8)+p3x];

                buffer[(yy<<8)+xx]=Rand1((col1+col2+col3+col4)/4,k);

                // The left and top edge midpoints are written here only for the first row or
                // column of squares. Elsewhere they are the right or bottom midpoints of the
                // neighbouring square, written by the next two lines.
                if (y==0) buffer[(yy<<8)+x]=Rand1((col1+col2)/2,k);
                if (x==0) buffer[(y<<8)+xx]=Rand1((col1+col3)/2,k);

                buffer[(p3y<<8)+xx]=Rand1((col2+col4)/2,k);
                buffer[(yy<<8)+p3x]=Rand1((col3+col4)/2,k);

            }
           }

           psize=p2size;
        }

        return buffer;

    }






  /**
   * Sine and cosine per whole degree 0..359, filled by init. Any angle used as an index must stay
   * in that range.
   */
  double Ctab[]=new double[360];
  double Stab[]=new double[360];


  /**
   * cnt2 and cnt3 count the loaded ring and text meshes. They are set to 0 when a model file fails
   * to load, which empties every loop over objs or objs2.
   */
  int cnt2=0,cnt3=0;
  /**
   * Every pixel index is x+y*picxsize, so the array taken from the engine in run must be laid out
   * in rows of this width.
   */
  int picxsize=400,picysize=250;
  int rotateTransform,rotateTransform2,subId,temp;
  boolean pos=true,pos1=true;

  float[] color,color2;
  float[] vertex,vertex2;
  int[] vertexI,vertexI2;
  float[] normals,normals2;

  int cam;
  int[] objs;
  int[] objs2;

  int emptyTransform;

  /**
   * xpos is the sweep position of the sparkles drawn during counters 62..109. It starts at 0 and
   * gains 10 per frame.
   */
  int light,light2,light3,xpos;
  int fps=0;
  int pickID;

  float[] map;

  /**
   * run casts engine to a3dSWH to get the screen array, so it must stay that type.
   */
  anfy3dAPI engine=new a3dSWH();

  float xa,ya,za,da;
  float zpos=20,ypos=7.5f;
  /**
   * flypos is the y of the glow and of the ray starts in run: 125 at first, 25 from counter 190,
   * then 4 less each frame after counter 220.
   */
  int counter=0,flypos=125;

  /**
   * buffer2 serves both as the warp target and as NCircle's tag store. From counter 62, run copies
   * buffer into it each frame.
   */
  int buffer2[]=new int[picxsize*picysize];
  /**
   * Marble map from CalcMarble, indexed by ((y&255)<<8)+(x&255) so it repeats across the frame.
   */
  int cloud[]=new int[256*256];
  float info[]=new float[4];
  int lights[]=new int[2];
  /**
   * Warp progress. It starts at 0 and gains 4 per frame, and the warp stops at 256, so it lasts 64
   * frames.
   */
  int timer;
  /**
   * Replaced each frame by the array extGetScreen returns, so the 2D effects draw into that array.
   */
  int buffer[]=new int[picxsize*picysize];

  float matrix[]=new float[12];
  float matrix2[]=new float[12];
  float matrix3[]=new float[12];

  /**
   * Loads imgfile relative to the document base through a3dUTIL.imgLoad, which fills size; init
   * then reads the width from size[0] and the height from size[1]. Any exception is printed and
   * null is returned.
   */
  private int [] loadImage(String imgfile,int[] size) {
      try {
      return a3dUTIL.imgLoad(new URL(getDocumentBase(), imgfile), size, this);     }
      catch (Exception e) {
          e.printStackTrace();
          return null;
      }
  }


  /**
   * Reads ring.3dd and then text2.3dd from the code base, each the first entry of a zip. It builds
   * obj3d models from them, turns each model into flat arrays scaled by 1/20 and registers it as
   * an engine mesh in objs or objs2. Ring meshes after index 0 share one material and every text
   * mesh shares a second. Shares the applet lock with paint.
   */
  public synchronized void LoadData() {
      int i,m1;

        // Material for ring meshes 1 and up. run later gives these meshes fading materials during
        // counters 256..294.
        m1=engine.createMaterial();
        engine.setMaterialDiffuse(m1 , 1.0f, 1.0f, 1.0f );
        engine.setMaterialTransparency(m1, 1.0f);


        obj3d [] ringModels=new obj3d[1];
        try {
            URL modelfile=new URL(getCodeBase(), "ring.3dd");
            ZipInputStream inzip = new ZipInputStream((InputStream)(modelfile.getContent()));
            inzip.getNextEntry();
            DataInputStream in=new DataInputStream(inzip);

            // The file stores one less than the object count. Each object is a point count and a
            // polygon count, then three ints per point, then six ints per polygon: three vertex
            // indices followed by red, green and blue. On an IOException the status line is set
            // and the count drops to 0, so nothing of a missing or cut short file is used.
            cnt2=in.readInt(); cnt2++;
            ringModels=new obj3d[cnt2];
            objs=new int[cnt2];
            for (int g=0;g<cnt2;g++) {
            int mp=in.readInt();
            int mpl=in.readInt();

            ringModels[g]=new obj3d(0,0,0,mp,mpl);

            for (int i1=0;i1<mp;i1++) {
              int xx1=in.readInt();
              int yy1=in.readInt();
              int zz1=in.readInt();
              ringModels[g].addLocalPoint(xx1,yy1,zz1);
            }
            for (int i1=0;i1<mpl;i1++) {
              int p1=in.readInt();
              int p2=in.readInt();
              int p3=in.readInt();
              int r=in.readInt();
              int gr=in.readInt();
              int b=in.readInt();
              ringModels[g].addLocalPoly(p1,p2,p3,r,gr,b);
            }



          }
         in.close();
    } catch (IOException e) {
          this.getAppletContext().showStatus("FILE-ERROR");
          cnt2=0;
    }


            // Runs on each model before its points' nX, nY and nZ are copied below.
            for (i=0;i<cnt2;i++) {
                ringModels[i].setGNormals(); }


      // After this loop the vertex, vertexI, normals, color and map fields hold only the last ring
      // model's arrays.
      for (int g=0;g<cnt2;g++) {
              vertex=new float[ringModels[g].numPoints*3];
              vertexI=new int[ringModels[g].numPolys*3];
              normals=new float[ringModels[g].numPoints*3];
              color=new float[ringModels[g].numPoints*3];
              map=new float[ringModels[g].numPoints*2];

              for (i=0;i<ringModels[g].numPoints;i++) {
                // Stored coordinates are divided by 20, so a point at 100 becomes 5.0.
                vertex[i*3]=(ringModels[g].point[i].localX/20f);
                vertex[i*3+1]=(ringModels[g].point[i].localY/20f);
                vertex[i*3+2]=(ringModels[g].point[i].localZ/20f);
                normals[i*3]=ringModels[g].point[i].nX;
                normals[i*3+1]=ringModels[g].point[i].nY;
                normals[i*3+2]=ringModels[g].point[i].nZ;
              }
              for (i=0;i<ringModels[g].numPolys;i++) {
                vertexI[i*3]=ringModels[g].poly[i].fp;
                vertexI[i*3+1]=ringModels[g].poly[i].fp1;
                vertexI[i*3+2]=ringModels[g].poly[i].fp2;
                // Colors are per vertex. Each polygon writes its color to its three vertices, so a
                // vertex shared by several polygons keeps the color of the last one in file order.
                // Channels go from 0..255 to 0..1; for example, 128 becomes about 0.502.
                color[ringModels[g].poly[i].fp*3]=ringModels[g].poly[i].red/255f;
                color[ringModels[g].poly[i].fp1*3]=ringModels[g].poly[i].red/255f;
                color[ringModels[g].poly[i].fp2*3]=ringModels[g].poly[i].red/255f;

                color[ringModels[g].poly[i].fp*3+1]=ringModels[g].poly[i].green/255f;
                color[ringModels[g].poly[i].fp1*3+1]=ringModels[g].poly[i].green/255f;
                color[ringModels[g].poly[i].fp2*3+1]=ringModels[g].poly[i].green/255f;

                color[ringModels[g].poly[i].fp*3+2]=ringModels[g].poly[i].blue/255f;
                color[ringModels[g].poly[i].fp1*3+2]=ringModels[g].poly[i].blue/255f;
                color[ringModels[g].poly[i].fp2*3+2]=ringModels[g].poly[i].blue/255f;

              }


              a3dUTIL.generateNormals(vertex, vertexI, 0);

              objs[g]=engine.createMesh(vertex,vertexI,color,null,map,null,normals,null,null,null);

              // Mesh 0 keeps its default material; init gives it the pic1.gif texture.
              if (g!=0) engine.setMeshMaterial(objs[g],m1);           }


         // m1 now refers to the text material; the ring meshes keep the first one.
         m1=engine.createMaterial();
         engine.setMaterialDiffuse(m1 , 0.95f, 0.95f, 0.95f );
         engine.setMaterialTransparency(m1, 0.0f);


        obj3d [] textModels=new obj3d[1];
        try {
            URL modelfile=new URL(getCodeBase(), "text2.3dd");
            ZipInputStream inzip = new ZipInputStream((InputStream)(modelfile.getContent()));
            inzip.getNextEntry();
            DataInputStream in=new DataInputStream(inzip);

            cnt3=in.readInt(); cnt3++;
            textModels=new obj3d[cnt3];
            objs2=new int[cnt3];
            for (int g=0;g<cnt3;g++) {
            int mp=in.readInt();
            int mpl=in.readInt();

            textModels[g]=new obj3d(0,0,0,mp,mpl);

            for (int i1=0;i1<mp;i1++) {
              int xx1=in.readInt();
              int yy1=in.readInt();
              int zz1=in.readInt();
              textModels[g].addLocalPoint(xx1,yy1,zz1);
            }
            for (int i1=0;i1<mpl;i1++) {
              int p1=in.readInt();
              int p2=in.readInt();
              int p3=in.readInt();
              int r=in.readInt();
              int gr=in.readInt();
              int b=in.readInt();
              textModels[g].addLocalPoly(p1,p2,p3,r,gr,b);
            }



          }
         in.close();
        } catch (IOException e) {
          this.getAppletContext().showStatus("FILE-ERROR");
          cnt3=0;
        }


            for (i=0;i<cnt3;i++) {
                textModels[i].setGNormals(); }


        for (int g=0;g<cnt3;g++) {
              // These locals shadow the fields of the same names, which this method leaves
              // untouched.
              float[] vertex2=new float[textModels[g].numPoints*3];
              int[] vertexI2=new int[textModels[g].numPolys*3];
              float[] normals2=new float[textModels[g].numPoints*3];
              float[] color2=new float[textModels[g].numPoints*3];

              for (i=0;i<textModels[g].numPoints;i++) {
                vertex2[i*3]=(textModels[g].point[i].localX/20f);
                vertex2[i*3+1]=(textModels[g].point[i].localY/20f);
                vertex2[i*3+2]=(textModels[g].point[i].localZ/20f);
                normals2[i*3]=textModels[g].point[i].nX;
                normals2[i*3+1]=textModels[g].point[i].nY;
                normals2[i*3+2]=textModels[g].point[i].nZ;
              }
              for (i=0;i<textModels[g].numPolys;i++) {
                vertexI2[i*3]=textModels[g].poly[i].fp;
                vertexI2[i*3+1]=textModels[g].poly[i].fp1;
                vertexI2[i*3+2]=textModels[g].poly[i].fp2;
                color2[textModels[g].poly[i].fp*3]=textModels[g].poly[i].red/255f;
                color2[textModels[g].poly[i].fp1*3]=textModels[g].poly[i].red/255f;
                color2[textModels[g].poly[i].fp2*3]=textModels[g].poly[i].red/255f;

                color2[textModels[g].poly[i].fp*3+1]=textModels[g].poly[i].green/255f;
                color2[textModels[g].poly[i].fp1*3+1]=textModels[g].poly[i].green/255f;
                color2[textModels[g].poly[i].fp2*3+1]=textModels[g].poly[i].green/255f;

                color2[textModels[g].poly[i].fp*3+2]=textModels[g].poly[i].blue/255f;
                color2[textModels[g].poly[i].fp1*3+2]=textModels[g].poly[i].blue/255f;
                color2[textModels[g].poly[i].fp2*3+2]=textModels[g].poly[i].blue/255f;

                // Prints the color of each polygon's first vertex to standard output.
                System.out.println("c1 "+color2[textModels[g].poly[i].fp*3]+" c2 "+color2[textModels[g].poly[i].fp*3+1]+" c3 "+color2[textModels[g].poly[i].fp*3+2]);

              }


              a3dUTIL.generateNormals(vertex2, vertexI2, 0);

              objs2[g]=engine.createMesh(vertex2,vertexI2,color2,null,null,null,normals2,null,null,null);

              engine.setMeshMaterial(objs2[g],m1);

        }



  }


  /**
   * Sets up what run and paint use: trig tables, the engine component, the models, the marble map,
   * the texture, the scene graph, the camera and the picture paint shows. The applet calls it
   * before start, and run relies on cnt2, cnt3, objs, objs2, cloud and the transforms set here.
   */
  public void init() {

    setLayout(null);

    for (int i=0;i<360;i++) {
              Stab[i]=Math.sin(i*Math.PI/180f);
              Ctab[i]=Math.cos(i*Math.PI/180f);
    }

    setFont(new Font("MonoSpaced",Font.PLAIN,1));


    // The engine draws as an AWT component added to this applet at the applet's size. If it is not
    // a component, only a message is printed and setup carries on.
    if (engine instanceof java.awt.Component) {
        Component compo = (Component)engine;
        add(compo);
        compo.resize(size().width, size().height);
    }
    else { System.out.println("error: not a component"); }

    engine.setPaint(this);


    // Must come before the scene setup below, which adds objs and objs2 and reads cnt2 and cnt3.
    LoadData();


    cloud=CalcMarble(4,10);

    int[] texW=new int[2];
    int image[]=loadImage("pic1.gif", texW);
    int tex = engine.createTexture(); // Create a texture object
    engine.setTextureImage(tex, image, texW[0], texW[1]);

    engine.setBilinear(true);
    engine.setFilter(1);


    // set engine's scene properties
    cam = engine.createCamera();
    // rot becomes the scene root, obj2 holds all meshes and is turned each frame by run, and rot2
    // holds the camera.
    int rot=engine.createTransform();
    int obj2=engine.createTransform();
    int rot2=engine.createTransform();
    engine.createTransform();
    emptyTransform=engine.createTransform();


    engine.addChild(rot2,cam);


    int light1=engine.createLightDirectional();
    engine.setLightDirection(light1, 0.0f,-0.2f, 1.0f);
    engine.setLightColor(light1, 1.0f, 1.0f, 1.0f);

    int light2=engine.createLightDirectional();
    engine.setLightDirection(light2, 0.5f,0.4f, 0.0f);
    engine.setLightColor(light2, 1.0f, 1.0f, 1.0f);



      int light3=engine.createLightDirectional();
      engine.setLightDirection(light3, -0.5f,-0.4f, 0.0f);
      engine.setLightColor(light3, 1.0f, 1.0f, 1.0f);



    // Add lights 2 and 3 to the scene root.
    engine.addChild(rot, light2);
    engine.addChild(rot, light3);
    engine.addChild(rot, obj2);
    engine.addChild(rot, rot2);

    engine.addChild(obj2, emptyTransform);

        // Ring meshes are added in file order, and the handle from adding mesh 0 is kept in subId.
        // Text meshes start inactive, and run switches them on one at a time.
        for (int g=0;g<cnt2;g++) {
            if (g==0) subId = engine.addChild(obj2, objs[g]);
            else engine.addChild(obj2, objs[g]); }
        for (int g=0;g<cnt3;g++) {
            engine.addChild(obj2, objs2[g]);
            engine.setMeshActive(objs2[g],false);
        }



    // objs[0] exists only when ring.3dd loaded, so cnt2 guards the texture call.
    if (cnt2>0) engine.setMeshTexture(objs[0],tex);

    // Set the scene root.
    engine.setSceneRoot(rot);
    engine.setSceneCamera(cam);
    engine.setPaint(this);

    // The camera starts 15 units out on z; run moves it to tranz after counter 220.
    engine.setCameraPosition(cam,0f,0f,15.0f);

    rotateTransform=obj2;
    rotateTransform2=rot2;

    // rot2 gets a rotation of 0 about x, and run never changes it.
    a3dUTIL.rotxMatrix(0.0f,matrix);
    engine.setTransformMatrix(rotateTransform2,matrix);

    // MediaTracker blocks until pic1.gif has loaded, so paint can draw it whole. An interrupt only
    // prints its trace.
    Img=getImage(getCodeBase(),"pic1.gif");
    MediaTracker tracker=new MediaTracker(this);
    tracker.addImage(Img,0);
    try {tracker.waitForAll();}
    catch (InterruptedException e) {e.printStackTrace();}

    offImage = createImage(420, 250);
    offGraphics = offImage.getGraphics();


  }

  Thread Tkicker;

  /**
   * Each start makes a new render thread.
   */
  public void start() {
    Tkicker = new Thread(this);
    Tkicker.start();
  }

  /**
   * Clearing Tkicker ends run's loop at its next check; the thread is not interrupted.
   */
  public void stop() {
    Tkicker = null;
  }

  MemoryImageSource source;
  Image Img;

  public Ring() {
  }


        int nextText;
        Image offImage;
        Graphics offGraphics;

  /**
   * Draws the overlay for the current counter: two fixed lines before frame 30, then four lines in
   * separate windows that each grow one point every two frames and slide up-left one pixel per
   * frame, and pic1.gif at counters 188..189 and after 350. At counter 80 the first moving line is
   * 30 points at (20,105). The fourth line is timed from 250, so at counter 261 it appears at 25
   * points at (29,114).
   */
  public synchronized void paint(Graphics g) {

    Font f=new Font("Arial",Font.PLAIN,12);

    if (counter<30) {
     g.drawString("It has been named the most popular",30,10);
     g.drawString("language of 20th century",30,25);
    }

    if ((counter>60) && (counter<100)) {
       g.setFont(new Font("Arial",Font.PLAIN,20+((counter-60)>>1)));
       g.drawString("One scene to find them all",40-(counter-60),125-(counter-60));
    }

  if ((counter>140) && (counter<180)) {
       g.setFont(new Font("Arial",Font.PLAIN,20+((counter-140)>>1)));
       g.drawString("One scene to rule them all",40-(counter-140),125-(counter-140));
    }

  if ((counter>200) && (counter<240)) {
      g.setFont(new Font("Arial",Font.PLAIN,20+((counter-200)>>1)));
      g.drawString("One scene to bring them all",40-(counter-200),125-(counter-200));
   }

 if ((counter>260) && (counter<300)) {
      g.setFont(new Font("Arial",Font.PLAIN,20+((counter-250)>>1)));
      g.drawString("and in the darkness bind them",40-(counter-250),125-(counter-250));
   }

 if ((counter>187) && (counter<190)) {
      g.drawImage(Img,0,0,this);
  }

 if (counter>350) {
      g.drawImage(Img,0,0,this);
  }


    // Restores the 12-point font after the growing text.
    g.setFont(f);

}


  /**
   * Render loop. Each pass renders the 3D scene, takes the engine's pixel array, applies the 2D
   * effects for the current counter and advances counter and the animation values, then ends the
   * scene. Phases are counted in frames, so their speed follows the frame rate.
   */
  public void run() {

    // alpha, about x, starts at 3π/2, and alpha2, about z, starts at π/2.
    float alpha=4.71238897f;
    float alpha2=1.57079633f;
    float tranz=15f;
    float transp=1f;

    // Text activation starts at index 1; this loop never switches on text mesh 0.
    nextText=1;

    while (Tkicker !=null) {

         engine.beginScene();
         // The x and z rotations are combined into one matrix on the mesh group, so all ring and
         // text meshes turn together.
         a3dUTIL.rotxMatrix(alpha,matrix);
         a3dUTIL.rotzMatrix(alpha2,matrix2);
         a3dUTIL.concatenateMatrix(matrix2,matrix,matrix);
         engine.setTransformMatrix(rotateTransform,matrix);

       engine.render();

         buffer=((a3dSWH)engine).extGetScreen();

         // distort the rendered frame by the marble map, fading out as timer grows
         if (timer<256)
                 for (int y=0;y<picysize;y++)   {
                   int yp=y*picxsize;
                   for (int x=0;x<picxsize;x++) {
                        // Looks up the marble value with both coordinates wrapped to 0..255. A
                        // value of 128 gives no shift.
                        int offset = -128+cloud[((y&255)<<8)+(x&255)];
                        // For timer 0 and cloud 255, offset is 127 and shift is 126, so the source
                        // pixel is (x+126, y+63). The >>8 rounds negative offsets toward minus
                        // infinity.
                        int shift = (((255-timer)*offset)>>8);

                        int sx=x+shift;
                        int sy=y+(shift>>1);
                        // The shift is never larger than 128 across or 64 down, so a single wrap
                        // brings it back into the frame.
                        if (sx<0) sx+=picxsize;
                        if (sy<0) sy+=picysize;
                        if (sx>=picxsize) sx-=picxsize;
                        if (sy>=picysize) sy-=picysize;

                       // Reads from buffer and writes to buffer2, so every source pixel comes from
                       // the unwarped frame.
                       buffer2[x+yp]=buffer[sx+sy*picxsize];

                   }}

                  // The last warped frame uses timer 252, a shift of only 3/256 of the offset.
                  if (timer<256) {
                      timer+=4;
                      // Copies the warped image back so the effects below draw on top of it.
                      System.arraycopy(buffer2,0,buffer,0,picxsize*picysize);
                  }


              // Counters 62..109: 70 random sparkle clusters per frame near xpos at y 102..113,
              // each repeated 45 pixels lower. Each cluster is radii 0..5 under one tag, so a
              // pixel gains color once per cluster. The x+1 calls widen the cluster.
              if ((counter>61) && (counter<110)) {
                   for (int h=0;h<70;h++) {
                      int x1=xpos-20+(int)(Math.random()*40);
                      int y1=102+(int)(Math.random()*12);
                      for (int i=0;i<6;i++) {
                       NCircle(x1,y1,i,h,128,128,48);
                       NCircle(x1+1,y1,i,h,128,128,48);
                       NCircle(x1,y1+45,i,h,128,128,48);
                       NCircle(x1+1,y1+45,i,h,128,128,48);
                      }
                   }
                   // The sweep is drawn at x 0 on counter 62 and at 470 on counter 109, so it
                   // crosses the 400-pixel frame.
                   xpos+=10;
              }

         // Counters 110..229: a glow at (200,flypos) from radii 0..31 under tag 1. Smaller radii
         // are drawn first, so a pixel keeps the inner color. Red and green add 512-16i at radius
         // i, clamped to 255, so they saturate through radius 16.
         if (counter>109) if (counter<230) {
             for (int i=0;i<32;i++) {
              NCircle(200,flypos,i,1,2048-(i<<6),2048-(i<<6),768-(i<<4));
              NCircle(201,flypos,i,1,2048-(i<<6),2048-(i<<6),768-(i<<4));
             }
             for (int h=0;h<60;h++) {
                      int x1=180+(int)(Math.random()*90);
                      // The y range narrows and shifts down as x1 moves right. At x1=220 the
                      // random part is 0..19 plus 10, giving flypos-5..flypos+14.
                      int y1=flypos-15+(int)(Math.random()*(40-((x1-180)>>1)))+((x1-180)>>2);

              for (int i=0;i<9;i++) {
                  // Tags h+2 run from 2 to 61, so they never equal the glow's tag 1.
                  NCircle(x1,y1,i,h+2,192-(i<<3),192-(i<<3),48-(i<<2));
                  NCircle(x1+1,y1,i,h+2,192-(i<<3),192-(i<<3),48-(i<<2));
             }
            }
            // Counters 146..229: 80 lines per frame from (200,flypos) to points 80..99 pixels from
            // (200,125). The index (h*50+y+counter*8)%230 stays below 230, inside the tables. At
            // counter 150 with h and y at 0 it is 1200%230 = 50.
            if ((counter<230) && (counter>145))
            for (int h=0;h<4;h++)
             for (int y=0;y<20;y++) {
                int x1=200;
                int y1=flypos;
                int dista=80+(int)(Math.random()*20);
               Nline(x1,y1,200+(int)(dista*Ctab[(h*50+y+(counter<<3))%230]),
                                     125+(int)(dista*-Stab[(h*50+y+(counter<<3))%230]),
                                     512,512,256);
           }
         }


         // From counter 62, buffer2 takes this frame's pixels. This overwrites the tags left by
         // the circles above, so the spoke circles below check against a fresh copy.
         if (counter>61) System.arraycopy(buffer,0,buffer2,0,picxsize*picysize);


          // From counter 160, one more text mesh is switched on every 10 frames, from index 1 up
          // to cnt3-2.
          if ((counter>155) && (counter%10==0) && (nextText<cnt3-1)) {
               engine.setMeshActive(objs2[nextText++],true);

          }

          // At counter 190 the x angle jumps to 1.65π (297 degrees) and the glow moves up to y 25.
          if (counter==190) {
              alpha=5.18362760f;
              flypos=25;
          }

          // After counter 220 the x angle grows 0.03 per frame up to about 1.95π; once there,
          // alpha2 is set to π each frame. From counter 226 the camera backs out 4 units a frame
          // until tranz passes 150 (15 plus 34 steps is 151), and the glow rises 4 pixels a frame.
          if (counter>220) {
                 if (alpha<6.126106f) alpha+=.03f;
                 else alpha2=(float)Math.PI;
                 engine.setCameraPosition(cam,0f,0f,tranz);

                 if ((counter>225) && (tranz<150f)) tranz+=4;

                 flypos-=4;
          }

            // The sparkles per spoke are capped at 30, and the inner radius shrinks 2 pixels per
            // frame down to 90. At counter 250 the values are 12 and 110.
            int spokeSparkles=counter-238;
            int innerRadius=120-((counter-245)<<1);

              if (innerRadius<90) innerRadius=90;
              if (spokeSparkles>30) spokeSparkles=30;
          // From counter 246, 60 spokes 6 degrees apart get sparkles from innerRadius outward,
          // with a spread that grows with h. Tags i*30+h differ for every spoke and sparkle. x
          // uses sine and y uses cosine, so angle 0 points straight down from (200,125).
          for (int i=0;i<360;i+=6)
              if (counter>245) {

                  for (int h=0;h<spokeSparkles;h++) {
                      int d1=innerRadius+(int)(Math.random()*(10+(h>>1)));
                      int ang=(i+(int)(Math.random()*4))%360;
                      int x1=200+(int)(Stab[ang]*d1);
                      int y1=125+(int)(Ctab[ang]*(d1-2));
                      for (int g=0;g<3;g++) {
                  NCircle(x1,y1,g,i*30+h,512,384,196);
                  NCircle(x1+1,y1,g,i*30+h,512,384,196);
                      }
                  }
              }


            // Counters 256..294: 12 spokes 30 degrees apart grow inward from about radius 97,
            // gaining one sparkle per frame. Past 30 frames each spoke is cut to 30-(i>>5)
            // sparkles, which is 20 at 330 degrees.
            if ((counter>255) && (counter<295))
               for (int i=0;i<360;i+=30) {
                int spokeLength=counter-255;
                if (spokeLength>30) spokeLength=30-(i>>5);

                  for (int h=0;h<spokeLength;h++) {
                      int d1=97-h-(int)(Math.random()*4);
                      int ang=(i+(int)(Math.random()*4))%360;
                      int x1=200+(int)(Stab[ang]*d1);
                      int y1=125+(int)(Ctab[ang]*(d1-2));
                      for (int g=0;g<3;g++) {
                  NCircle(x1,y1,g,i*20+h,512,384,196);
                  NCircle(x1,y1,g,i*20+h,512,384,196);

                      }
                  }

          }

          // Over the same frames, ring meshes 1 and up get a new material each frame with
          // transparency transp. transp starts at 1 and falls 0.025 a frame, so the last frame
          // sets about 0.05.
          if ((counter>255) && (counter<295))  {
                  int ma1=engine.createMaterial();
                  engine.setMaterialTransparency(ma1, transp);
                for (int y=1;y<cnt2;y++) engine.setMeshMaterial(objs[y],ma1);

                if (transp>0) transp-=.025f;
          }


        getAppletContext().showStatus("Mr.Quartz -- The onky ruling Quartz");

        // counter advances before the alpha2 test, so that test sees the next frame's number.
        counter++;

        engine.endScene();


        // The z angle turns 0.015 per frame while the new counter is 109..249.
        if ((counter>108) && (counter<250)) alpha2+=.015f;


          // Sleeps 3 ms between frames; an exception only prints its trace.
          try { Thread.sleep(3);} catch (Exception e) {e.printStackTrace();}
    }
  }
}
