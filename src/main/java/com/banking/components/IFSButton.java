/*
 * A Button that recolours itself from colour resources when it is built. When button_color differs
 * from FI_Color and the background is a StateListDrawable, every LayerDrawable state gets its
 * ifsBtnBkgrd and ifsBtnStrk layers replaced with rounded shapes in the opaque button colour. The
 * text uses button_text_color while enabled and disabled_btn_text otherwise. This is applied at
 * construction and again on each setEnabled.
 */
package com.banking.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.banking.R;

import java.util.Arrays;

public class IFSButton extends Button {
  /**
   * Field initializers run after the Button constructor and before applyColors, so the resources
   * are available. A 0 dp radius gives square corners, and the 3 dp stroke is 9 px at density 3.
   */
  protected float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
  protected float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
  /**
   * Set only when the background is a StateListDrawable and the colours differ; otherwise it stays
   * null.
   */
  protected StateListDrawable stateDrawable;
  
  protected void applyColors(Context context) {
    final int fiColor = getResources().getColor(R.color.FI_Color);
    final int buttonColor = getResources().getColor(R.color.button_color);
    int buttonTextColor = getResources().getColor(R.color.button_text_color);
    
    // Background layers are only replaced when the button color differs from the FI color.
    if(buttonColor != fiColor) {
      Drawable tempDrawable = this.getBackground();
      
      if(tempDrawable instanceof StateListDrawable) {
        stateDrawable = (StateListDrawable)tempDrawable;
        Drawable.ConstantState constantState = stateDrawable.getConstantState();
        // A StateListDrawable's constant state is a DrawableContainerState, which exposes the
        // drawable for each state.
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState)constantState;
        Drawable[] childDrawables = containerState.getChildren();
        
        for(Drawable d : childDrawables) {
          // In each layered state, replace the fill and the stroke layer
          if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable)d;
            
            // Forces full opacity. Example: 0x00336699 becomes 0xFF336699.
            final int fillColor = 0xFF000000 | buttonColor;

            float outerRadii = cornerRadius;
            float[] radii = new float[8];
            // RoundRectShape takes an x and y radius for each of the four corners, so all eight
            // values are the same.
            Arrays.fill(radii, outerRadii);

            RoundRectShape rr = new RoundRectShape(radii, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
            shapeDrawable.getPaint().setColor(fillColor);

            // Replaces the layer only if this id exists in the state's LayerDrawable; otherwise
            // that state keeps its original layer.
            ld.setDrawableByLayerId(R.id.ifsBtnBkgrd, shapeDrawable);
                        
            outerRadii = cornerRadius;
            radii = new float[8];
            Arrays.fill(radii, outerRadii);
            
            final float strokeValue = strokeWidth;
            
            rr = new RoundRectShape(radii, null, null);
            shapeDrawable = new ShapeDrawable(rr);
            Paint newPaint = shapeDrawable.getPaint();
            // The second shape is drawn as an outline strokeWidth wide, in the same colour as the
            // fill.
            newPaint.setStyle(Paint.Style.STROKE);
            newPaint.setStrokeWidth(strokeValue);
            newPaint.setColor(fillColor);
            
            ld.setDrawableByLayerId(R.id.ifsBtnStrk, shapeDrawable);
          }
        }
      }
    }
    
    // The text colour is applied even when the background was left unchanged.
    applyTextColor(buttonTextColor);
  }
  
  public IFSButton(Context context) {
    super(context);
    applyColors(context);
  }

  public IFSButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyColors(context);
  }

  public IFSButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyColors(context);
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // The text colour is reapplied after the state change because applyTextColor chooses the
    // colour from isEnabled.
    super.setEnabled(enabled);
    int buttonTextColor = getResources().getColor(R.color.button_text_color);
    
    applyTextColor(buttonTextColor);
  }
  
  protected void applyTextColor(int textColor) {
    if(isEnabled()) {
      this.setTextColor(textColor);
    } else {
      this.setTextColor(getResources().getColor(R.color.disabled_btn_text));
    }
  }
}
