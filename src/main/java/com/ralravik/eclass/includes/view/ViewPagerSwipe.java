/*
 * ViewPager whose page swiping can be switched on and off at runtime with setEnableSwipe.
 */
package com.ralravik.eclass.includes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerSwipe extends ViewPager
{

  public boolean swipeEnabled = true;

  public ViewPagerSwipe(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * When swiping is disabled, both touch methods return false, so the pager neither takes events
   * from its children nor consumes them, and no drag changes the page.
   */
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (swipeEnabled)
    {
      return super.onInterceptTouchEvent(event);
    }
    else
    {
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (swipeEnabled)
    {
      return super.onTouchEvent(event);
    }
    else
    {
      return false;
    }
  }

  public void setEnableSwipe(boolean enable)
  {
    this.swipeEnabled = enable;
  }

}
