/*
 * Reports five integer positions, i() to m(), read from a CarouselLayoutManager. Mode 0 gives one
 * set and every other mode gives another, and the superclass is built with 0 as its first argument
 * for mode 1 and 1 for any other mode.
 */
package app.dispatch;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselEdgeHelper extends B0.a_2 {
  public final int mode;
  public final CarouselLayoutManager manager;

  public CarouselEdgeHelper(CarouselLayoutManager carouselLayoutManager, int i5) {
      // The superclass test is mode == 1 while the switches below test mode == 0, so a mode of 2
      // passes 1 to super yet takes every default branch.
      super(i5 == 1 ? 0 : 1, 1);
      this.mode = i5;
      this.manager = carouselLayoutManager;
  }

  @Override
  public final int i() {
      switch (this.mode) {
          case 0:
              return this.manager.o;
          default:
              return this.manager.o - this.manager.C();
      }
  }

  @Override
  public final int j() {
      switch (this.mode) {
          case 0:
              return this.manager.D();
          default:
              return 0;
      }
  }

  @Override
  public final int k() {
      switch (this.mode) {
          case 0:
              return this.manager.n - this.manager.E();
          default:
              return this.manager.n;
      }
  }

  @Override
  public final int l() {
      switch (this.mode) {
          case 0:
              return 0;
          default:
              return this.manager.F0() ? this.manager.n : 0;
      }
  }

  @Override
  public final int m() {
      switch (this.mode) {
          case 0:
              return 0;
          default:
              return this.manager.F();
      }
  }
}
