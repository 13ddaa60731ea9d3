/*
 * Turns one JSON color entry into a color that can be drawn or read as a packed ARGB int. The
 * constructor reads the entry's type and its meta object, then picks a BaseColor: a vertical
 * GradientColor only for a background entry whose meta type is gradient, and a SolidColor in every
 * other case. Callers fetch that choice through getColor() and ask it for a Drawable or an int. A
 * gradient answers 0 for the int.
 */
package www.conduit.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppColor {
  private static final String   LOG_TAG          = "AppColor";

  private static final String   ATTR_TYPE        = "type";
  private static final String   TYPE_BACKGROUND    = "background";
  private static final String   TYPE_GRADIENT    = "gradient";
  
  private static final String   ATTR_META        = "meta";

  private static final String   ATTR_LOCATION    = "location";
  private static final String   ATTR_COLOR       = "color";
  
  private String                mType;
  /**
   * Stays null when meta is empty or a required key is missing, so getColor() can return null.
   */
  private BaseColor             mColor;

  public abstract class BaseColor
  {
    public abstract Drawable getDrawable();
    public abstract int getColor();
  }
  
  public AppColor(JSONObject objColor)
  {
    try
    {
      mType = objColor.getString(ATTR_TYPE);
      
      JSONObject objMeta = objColor.getJSONObject(ATTR_META);
      
      // An empty meta object skips building a color entirely.
      if( objMeta.length() > 0 )
      {
        if( mType.equals(TYPE_BACKGROUND) )
        {
          // The meta's own type key is read only for background entries; if it is missing, the
          // exception is logged and mColor stays null. Non-background entries get a SolidColor
          // even when their meta names a gradient.
          if( objMeta.getString( ATTR_TYPE ).equals( TYPE_GRADIENT ) )
          {
            mColor = new GradientColor(objMeta);
          }
          else
          {
            mColor = new SolidColor(objMeta);
          }
        }
        else
        {
          mColor = new SolidColor(objMeta);
        }
      }
    }
    catch( JSONException e )
    {
      Log.w(LOG_TAG, "Problem creating color object." + e.toString());
    }
  }

  public String getType()
  {
    return mType;
  }
  
  public BaseColor getColor()
  {
    return mColor;
  }
  
  public class SolidColor extends BaseColor
  {
    private int     mColor;
    
    public SolidColor(JSONObject objMeta)
    {
      try
      {
        String strColor = objMeta.getString(ATTR_COLOR);
        
        // Color.parseColor throws IllegalArgumentException for an unknown format; the color then
        // stays 0 (transparent), as for a missing one.
        mColor = Color.parseColor(strColor);
      }
      catch( JSONException | IllegalArgumentException e )
      {
        Log.w(LOG_TAG, "Problem creating color object." + e.toString());
      }
    }
    
    @Override
    public Drawable getDrawable()
    {
      return new ColorDrawable(mColor);
    }
    
    @Override
    public int getColor()
    {
      return mColor;
    }
  }
  
  /**
   * Reads a list of stops, each holding a location and a color, into two parallel arrays of equal
   * length, the form LinearGradient takes.
   */
  public class GradientColor extends BaseColor
  {
    private int[]     mColors;
    private float[]   mPositions;

    public GradientColor(JSONObject objMeta)
    {
      try
      {
        JSONArray arrColor = objMeta.getJSONArray(ATTR_COLOR);

        mColors = new int[arrColor.length()];
        mPositions = new float[arrColor.length()];

        // If stop i fails, the loop ends and stops i and later keep color 0 at position 0. For
        // example, three stops with a bad second color give colors {c0, 0, 0}.
        for( int i = 0; i < arrColor.length(); i++ )
        {
          JSONObject objColor = arrColor.getJSONObject(i);

          // The location is narrowed from double to float and used as the stop's relative position
          // along the gradient.
          mPositions[i] = (float)objColor.getDouble(ATTR_LOCATION);
          mColors[i] = Color.parseColor(objColor.getString(ATTR_COLOR));
        }
      }
      catch( JSONException | IllegalArgumentException e )
      {
        Log.w(LOG_TAG, "Problem creating color object." + e.toString());
      }
    }

    @Override
    public Drawable getDrawable()
    {
      return new GradientDrawable();
    }

    @Override
    public int getColor()
    {
      // A gradient has no single color, so int-based users such as text color lists get 0
      // (transparent) from it.
      return 0;
    }

    private class GradientDrawable extends Drawable {
      @Override
      public void draw(Canvas canvas) {
        // Without a valid color array (LinearGradient needs two colors at least) nothing is drawn.
        if( mColors == null || mColors.length < 2 )
        {
          return;
        }
        Rect bounds = getBounds();
        // The gradient runs from the top down over the bounds' height, and CLAMP extends the end
        // colors past it. drawPaint fills the whole clip area with that shader.
        LinearGradient gradient = new LinearGradient(0, 0, 0, bounds.height(), mColors, mPositions,
                                                     Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(gradient);
        canvas.drawPaint(paint);
      }

      @Override
      public void setAlpha(int alpha) {
      }

      @Override
      public void setColorFilter(ColorFilter cf) {
      }

      @Override
      public int getOpacity() {
        return PixelFormat.OPAQUE;
      }
    }
  }
  
  public class ShadowColor
  {
    
  }
}
