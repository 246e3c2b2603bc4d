/*
 * Keeps a ring of four frame slots filled from image data and draws the newest one. It renders
 * first into an offscreen framebuffer at a fixed size, then onto the current target through a
 * viewport that keeps that size's aspect ratio. setImageAt writes the slot at frameIndex and
 * advances it, while draw reads the slot just behind it; all slot access shares the object's
 * monitor. surfaceCreated must run before draw or captureBlit, because it creates the framebuffer
 * and drawer they use. processImage separately turns a YUV_420_888 or RGBA_8888 image into a new
 * int buffer with rows and columns swapped.
 */
package com.fenriro.sdk.core.effect;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Size;
import android.view.View;

import com.fenriro.sdk.core.EffectActivationListener;
import com.fenriro.sdk.core.Renderer;
import com.fenriro.sdk.core.ContextInitializer;
import com.fenriro.sdk.core.gl.FrameBundle;
import com.fenriro.sdk.core.gl.Framebuffer;
import com.fenriro.sdk.core.gl.Viewport;
import com.fenriro.sdk.core.gl.blur.GlDrawer;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.ColorFormat;
import com.fenriro.sdk.core.params.ExecutionMode;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FrameRenderer implements Renderer {

  @Override public void setEffectSize(int width, int height) {

  }

  private Size size;
  private Viewport viewport;
  private final float[] identityMatrix = new float[16];
  /**
   * Slots form a ring in which frameIndex is the next slot to write, so the newest filled slot is
   * at frameIndex - 1, wrapping to 3 when frameIndex is 0.
   */
  private final FrameBundle[] bundles = new FrameBundle[4];
  private int frameIndex;

  private Framebuffer framebuffer;
  private final int[] previousFramebuffer = new int[1];
  private GlDrawer drawer;

  /**
   * With mirroring, DEG_90 picks the plain transpose and any other orientation picks the doubly
   * flipped one; without mirroring, flipMapper is used whatever the orientation.
   */
  private PixelIndexMapper pickMapper(FullImageDataParams params) {
    if(params.isRequireMirroring()) {
      return params.getCameraOrientation() == CameraOrientation.DEG_90 ? rotateMapper : flipRotateMapper;
    } else {
      return flipMapper;
    }
  }

  /**
   * Reuses the current slot when its size and format match; otherwise it releases the slot and
   * replaces it, so after a format change each slot is rebuilt as the ring comes round.
   */
  public synchronized FrameBundle obtainBundle(final int width, final int height, final int pixelFormat) {
    FrameBundle frame = bundles[frameIndex];
    if (frame == null) {
      frame = FrameBundle.create(width, height, pixelFormat);
      bundles[frameIndex] = frame;
    } else {
      if (frame.differsFrom(width, height, pixelFormat)) {
        frame.release();
        frame = FrameBundle.create(width, height, pixelFormat);
        bundles[frameIndex] = frame;
      }
    }
    return frame;
  }

  @Override public ByteBuffer processImage(FullImageDataParams imageDataParams, ColorFormat colorFormat, ProcessImageParams processImageParams) {
    if(imageDataParams.getPixelFormat() == ImageFormat.YUV_420_888) {
      int width = imageDataParams.getWidth();
      int height = imageDataParams.getHeight();
      ByteBuffer yPlane = (ByteBuffer) imageDataParams.getPlane0();
      ByteBuffer uPlane = (ByteBuffer) imageDataParams.getPlane1();
      ByteBuffer vPlane = (ByteBuffer) imageDataParams.getPlane2();
      // Four bytes per output pixel. The int view writes with absolute puts, so dst keeps position
      // 0 and is returned ready to read.
      ByteBuffer dst = ByteBuffer.allocate(4 * width * height);
      final IntBuffer intDst = dst.order(ByteOrder.nativeOrder()).asIntBuffer();
      PixelIndexMapper dstIndexMapper = pickMapper(imageDataParams);

      for(int y = 0; y < height; y++) {
        for(int x = 0; x < width; x++) {
          // The chroma planes are subsampled by 2 both ways, so each U/V sample covers a 2×2 block
          // of luma, and the Y index treats the Y pixel stride as 1.
          final int uvy = y >> 1;
          final int uvx = x >> 1;
          final int yi = x + y * imageDataParams.getRowStride0();

          final int ui = uvx * imageDataParams.getPixelStride1() + uvy * imageDataParams.getRowStride1();
          final int vi = uvx * imageDataParams.getPixelStride2() + uvy * imageDataParams.getRowStride2();

          final int Y = (yPlane.get(yi) & 0xff);
          final int U = (uPlane.get(ui) & 0xff);
          final int V = (vPlane.get(vi) & 0xff);

          // BT.601 video-range conversion. For Y=235 and U=V=128, luma = 219 × 1.164 ≈ 254.9 and
          // R, G and B all truncate to 254; Y=16 gives black.
          float luma = Math.max(Y - 16, 0) * 1.164f;
          int R = (int) (luma + 1.596f * (V - 128));
          int G = (int) (luma - 0.813f * (V - 128) - 0.391f * (U - 128));
          int B = (int) (luma + 2.018f * (U - 128));

          R = R < 0 ? 0 : Math.min(R, 0xff);
          G = G < 0 ? 0 : Math.min(G, 0xff);
          B = B < 0 ? 0 : Math.min(B, 0xff);

          // Opaque alpha goes in the top byte, giving 0xAARRGGBB; the byte order in dst follows
          // the native order set above.
          int color = 0xff << 24 | R << 16 | G << 8 | B;
          intDst.put(dstIndexMapper.map(width, height, x, y), color);
        }
      }

      return dst;
    } else
    if(imageDataParams.getPixelFormat() == PixelFormat.RGBA_8888) {
      int width = imageDataParams.getWidth();
      int height = imageDataParams.getHeight();
      ByteBuffer src = (ByteBuffer) imageDataParams.getPlane0();
      ((Buffer) src).rewind();
      final IntBuffer intSrc = src.order(ByteOrder.nativeOrder()).asIntBuffer();
      ByteBuffer dst = ByteBuffer.allocate(4 * width * height);
      final IntBuffer intDst = dst.order(ByteOrder.nativeOrder()).asIntBuffer();
      PixelIndexMapper dstIndexMapper = pickMapper(imageDataParams);

      for(int y = 0; y < height; y++) {
        for(int x = 0; x < width; x++) {
          // rowStride0 counts bytes, so dividing by 4 gives ints per row. Each pixel is copied
          // unchanged and only its position is remapped.
          final int i = x + y * (imageDataParams.getRowStride0()) / 4;
          final int value = intSrc.get(i);
          intDst.put(dstIndexMapper.map(width, height, x, y), value);
        }
      }

      return dst;
    }

    return null;
  }

  @Override public void clearEffects() {

  }

  private interface PixelIndexMapper {
    int map(int width, int height, int x, int y);
  }

  /**
   * Source column x becomes destination row x (row width-1-x for flipRotateMapper), so the output
   * is height pixels wide and width rows tall. For width 4, height 2 and source (3, 1): flipMapper
   * gives 6, rotateMapper gives 7 and flipRotateMapper gives 0.
   */
  final PixelIndexMapper
      flipMapper = (width, height, x, y) -> {
        final int dstHeight = height;
        return x * dstHeight + (dstHeight - 1 - y);
      },
      flipRotateMapper = (width, height, x, y) -> {
        final int dstWidth = width;
        final int dstHeight = height;
        return (dstWidth - 1 - x) * dstHeight + (dstHeight - 1 - y);
      },
      rotateMapper = (width, height, x, y) -> {
        final int dstHeight = height;
        return dstHeight * x + y;
      };

  @Override public void setImage(final FullImageDataParams imageDataParams) {
    setImageAt(imageDataParams, 0);
  }

  @Override public void setImageAt(final FullImageDataParams imageDataParams, final long timestamp) {
    synchronized (this) {
      final FrameBundle frame = obtainBundle(
          imageDataParams.getWidth(), imageDataParams.getHeight(), imageDataParams.getPixelFormat()
      );
      frame.updateFrame(imageDataParams, timestamp);

      advanceIndex();
    }
  }

  @Override public void setCameraConfig(final ExecutionMode mode) {

  }

  @Override public void setFrameParams(final TextOnMaskInfo textOnMaskInfo) {

  }

  @Override public void loadEffect(final String path) {

  }

  @Override public void loadEffectWithListener(final String path, final EffectActivationListener activationListener) {

  }

  @Override public void setParameter(final String effectPath, final String param) {

  }

  @Override public ArEffectInfo getEffect(final String s) {
    return new ArEffectInfo();
  }

  @Override public void reset() {

  }

  static {
    System.loadLibrary("native-core-sdk");
  }

  @Override public ContextInitializer getState() {
    return null;
  }

  @Override public void captureBlit(final int width, final int height) {
    if(size == null) {
      return;
    }

    // Copies the offscreen image to the default framebuffer, scaling from size to width × height
    // with linear filtering. This needs a GLES 3.0 context and leaves the read and draw bindings
    // as set here.
    GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, framebuffer.getFramebufferId());
    GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
    GLES30.glBlitFramebuffer(
        0, 0, size.getWidth(), size.getHeight(), // input
        0, 0, width, height, // output
        GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR
    );
  }


  @Override public View.OnTouchListener getTouchListener() {
    return null;
  }

  @Override public long draw() {
    // Null before the first setImage or after surfaceDestroyed, which draw reports as -1.
    final FrameBundle frame = getLastBundle();
    if(frame == null) {
      return -1;
    } else {
      // Saves the caller's framebuffer so that the second pass draws back into it.
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
      GLES20.glDisable(GLES20.GL_DEPTH_TEST);

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
      GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());

      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      frame.draw();

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
      viewport.apply();

      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      drawer.draw(true, framebuffer.getTextureId(), identityMatrix, identityMatrix);

      // Depth testing is switched back on regardless of its state before draw.
      GLES20.glEnable(GLES20.GL_DEPTH_TEST);

      return frame.getTimestamp();
    }
  }

  public synchronized FrameBundle getLastBundle() {
    int index = frameIndex - 1;
    if(index < 0) {
      index = bundles.length - 1;
    }

    return bundles[index];
  }

  public synchronized void advanceIndex() {
    frameIndex += 1;
    if(frameIndex >= bundles.length) {
      frameIndex = 0;
    }
  }

  @Override public void playbackPause() {

  }

  @Override public void playbackPlay() {

  }

  @Override public void playbackStop() {

  }

  @Override public ByteBuffer readPixels(int width, int height) {
    return null;
  }

  @Override public void setExternalCameraTexture(int textureId, int textureWidth, int textureHeight) {

  }

  @Override public void setUseExtCamTex(boolean touchListener) {

  }

  public FrameRenderer(Size size) {
    this.size = size;
    this.viewport = new Viewport(this.size);

    Matrix.setIdentityM(identityMatrix, 0);
  }

  @Override public void surfaceChanged(int width, int height) {
    // Width that keeps size's aspect ratio at full surface height, centred horizontally. For a
    // 720×1280 size on a 1920×1080 surface, w = 607 and x = (1920 - 607) / 2 = 656; on a narrower
    // surface x goes negative and the image overhangs both sides.
    final int w = (int) ((float) height * ((float) size.getWidth() / (float) size.getHeight()));

    final int x = (width - w) / 2;
    viewport = new Viewport(x, 0, w, height);
  }

  @Override public void surfaceCreated(int width, int height) {
    this.drawer = new GlDrawer(false);
    this.framebuffer = Framebuffer.create(size.getWidth(), size.getHeight());

  }

  @Override public void surfaceDestroyed() {
    if(drawer != null) {
      drawer.release();
      drawer = null;
    }

    if(framebuffer != null) {
      framebuffer.release();
      framebuffer = null;
    }

    synchronized (this) {
      for (int i = 0; i < bundles.length; i++) {
        if (bundles[i] != null) {
          bundles[i].release();
        }

        bundles[i] = null;
      }
    }
  }
}
