/*
 * Wraps a scrollable child in a FrameLayout and decides, gesture by gesture, whether the nearest
 * ViewPager2 ancestor may take the touch stream. Each event the host sees is first routed through
 * handleParentIntercept. It finds the pager and does nothing if the first child cannot scroll
 * either way along the pager's axis. Otherwise it blocks ancestor interception on down. After the
 * move passes touch slop, it unblocks ancestors for cross-axis drags and for drags the child can
 * no longer follow. interceptAllEvent makes the child count as always scrollable.
 */
package com.transsion.livesports.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class OperateScrollableHost:FrameLayout {
    private var touchDownX =0f
    private  var touchDownY = 0f
    private var interceptAll = false
   private  var   touchSlop  =ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun   canChildScroll(orientation: Int, delta:Float):Boolean{
       if(interceptAll){
           return  true
       }
        // A finger moving toward positive coordinates reveals content before the current position,
        // so the sign is flipped. For example, delta=15 checks direction -1.
        val direction =-sign(delta).toInt()
        val  child =getChild()
        return when(orientation){
            // 0 and 1 match ViewPager2's horizontal and vertical orientation values.
            0 -> child?.canScrollHorizontally(direction)?:false
            1 -> child?.canScrollVertically(direction)?:false
            else -> throw IllegalArgumentException()
        }
    }

    private fun  handleParentIntercept(e:MotionEvent){
      (getParentViewPager())?.let {
          val orientation  =it.orientation
          // If the child cannot scroll in either direction along the pager axis, nothing is
          // disallowed and the pager handles swipes normally.
          val  canChildScroll =(canChildScroll(orientation,-1f) || canChildScroll(orientation,1f))
          if(!canChildScroll){
              return
          }
          when(e.action){
              MotionEvent.ACTION_DOWN->{
                  touchDownX =e.x
                  touchDownY =e.y
                  // Ancestors are blocked from the very first touch, so the decision can wait
                  // until the first real move.
                  parent.requestDisallowInterceptTouchEvent(true)
              }
              MotionEvent.ACTION_MOVE->{
                  val dx=e.x-touchDownX
                  val dy  =e.y-touchDownY
                  val isVpHorizontal =(orientation ==0)

                  // 与 ViewPager2 同方向的位移减半，降低误判
                  var scaledDx = abs(dx)
                  if(isVpHorizontal){
                      scaledDx *=.5f
                  }else{
                      scaledDx *=1f
                  }

                  var scaledDy = abs(dy)
                  if(isVpHorizontal){
                      scaledDy *=1f
                  }else{
                      scaledDy *=.5f
                  }

                  // While both scaled distances stay within touch slop, the block set on down
                  // remains in place.
                  if(scaledDx>touchSlop ||scaledDy>touchSlop){
                      // An ancestor may intercept only when the move runs mainly across the
                      // ViewPager2 axis. Along the axis, interception stays blocked while the child
                      // can still scroll that way. Example: horizontal pager, dx=20 and dy=12 scale
                      // to 10 and 12, so dy wins and ancestors may take over.
                      if(isVpHorizontal==(scaledDy >scaledDx)){
                          parent.requestDisallowInterceptTouchEvent(false)
                      }else{
                          // Along the pager axis, ancestors stay blocked only while the child can
                          // still scroll in the finger's direction. At the child's edge the pager
                          // may take over the swipe.
                          parent.requestDisallowInterceptTouchEvent(canChildScroll(orientation, if (isVpHorizontal) dx else dy))
                      }
                  }
              }

          }

      }

    }

    private fun getChild():View?{
        return if(childCount >0){
            getChildAt(0)
        }else{
            null
        }
    }

    private fun getParentViewPager():ViewPager2?{
        var v =parent as? View
        // Walks up past any non-pager parents. It ends with null when there is no ViewPager2, and
        // handleParentIntercept then does nothing.
        while (v!=null&&v !is ViewPager2){
            v =v.parent as? View
        }
         return v as? ViewPager2
    }

    fun interceptAllEvent(isIntercept:Boolean){
        this.interceptAll =isIntercept
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
         handleParentIntercept(e)
         // The host never steals events from its own child beyond FrameLayout's default; it only
         // steers its ancestors.
         return  super.onInterceptTouchEvent(e)
    }
}
